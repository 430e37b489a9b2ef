/*
 * Supplies food diary rows to a RecyclerView from a list of JSON entries, formatting each row
 * according to the login type stored in shared preferences. Fitbit entries are read from a nested
 * loggedFood object; other entries are read from flat foodName, brand, calories and time keys. A
 * row tap or a tap on the swipe menu's delete button first closes the menu. It then reports the
 * row's current adapter position to the HomeListener, which decides what happens next.
 */
package com.telreno.ww.smartfoodscale.SmartChef;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.Home.HomeListener;
import com.telreno.ww.smartfoodscale.R;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodDiaryRecyclerViewAdapter extends RecyclerView.Adapter<FoodDiaryRecyclerViewAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * The caller's list is kept by reference, so changes to it appear only after the caller
     * notifies the adapter.
     */
    private ArrayList<JSONObject> dataList;
    private HomeListener homeListener;
    private String colorTheme;
    private SharedPreferences preferences;
    String loginType;

    // data is passed into the constructor
    FoodDiaryRecyclerViewAdapter(Context context, HomeListener listener, ArrayList<JSONObject> data) {
        this.mInflater = LayoutInflater.from(context);
        this.dataList = data;
        this.colorTheme = this.colorTheme;
        this.homeListener = listener;
        preferences = context.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.fooddiary_recycleview_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        JSONObject object = dataList.get(position);
        // Re-read on every bind, so a change of login type applies to any row bound afterwards.
        loginType = preferences.getString(Constant.PREF_LOGIN, "");
        // A null entry is skipped entirely: no text and no listeners are set for that row.
        if (object != null) { // null protection
            // Rows are numbered from 1, so position 0 shows "1".
            holder.numberView.setText(String.format("%d", position + 1));
            try {
                if (loginType.equals("fitbit")) {
                    // A placeholder time that is shown when the entry has no loggedFood object.
                    String time = "0:0";
                    if (object.has("loggedFood")) {
                        JSONObject loggedFood = object.getJSONObject("loggedFood");
                        String foodName = loggedFood.getString("name");
                        String brand = loggedFood.getString("brand");
                        // mealType fills the time column as given, and calories is shown as its
                        // raw string with no formatting.
                        time = loggedFood.getString("mealType");
                        String calories = loggedFood.getString("calories");
                        if (!brand.isEmpty())
                            foodName = String.format("%s - %s", foodName, brand);
                        else
                            foodName = String.format("%s", foodName);
                        holder.foodView.setText(foodName);
                        holder.caloriesView.setText(calories);
                        holder.timeView.setText(time);
                    } else {
                        holder.foodView.setText(object.getString("foodName"));
                        holder.caloriesView.setText("0");
                        holder.timeView.setText(time);
                    }
                }
                else {
                    String data = object.getString("foodName");
                    if (object.has("brand")) {
                        String brand = object.getString("brand");
                        if (!brand.isEmpty()) {
                            data = String.format("%s - %s", data, brand);
                        }
                    }
                    // calories is required in this format. getDouble throws JSONException when it
                    // is missing or non-numeric, which leaves this row's food, calories and time
                    // text unset.
                    float calories = (float) object.getDouble("calories");
                    holder.foodView.setText(data);
                    holder.caloriesView.setText(String.format("%.2f", calories));
                    data = object.getString("time");
                    // "0:0" marks an entry with no timestamp and is shown as is. Any other value
                    // must be ISO-8601 with milliseconds and an offset. It is shown as HH:mm in
                    // the device's default time zone.
                    if (!data.equals("0:0")) {
                        DateFormat timeFormat = new SimpleDateFormat("HH:mm");
                        DateTimeFormatter isoFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        data = timeFormat.format(isoFormatter.parseDateTime(data).toDate());
                    }
                    holder.timeView.setText(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.swipeLayout.smoothCloseMenu();
                    // The position is read at click time rather than captured at bind, so it stays
                    // correct after inserts or removals. It is -1 (NO_POSITION) while the row is
                    // being removed.
                    homeListener.rowDidClicked(holder.getAdapterPosition());
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.swipeLayout.smoothCloseMenu();
                    homeListener.deleteClicked(holder.getAdapterPosition());
                }
            });
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return dataList.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView numberView, timeView, foodView, caloriesView;
        View deleteButton;
        SwipeHorizontalMenuLayout swipeLayout ;

        ViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.tvNum_FoodDiary_List);
            timeView = itemView.findViewById(R.id.tvTime_FoodDiary_List);
            foodView = itemView.findViewById(R.id.tvFood_FoodDiary_List);
            caloriesView = itemView.findViewById(R.id.tvCalories_FoodDiary_List);
            deleteButton = itemView.findViewById(R.id.btDelete);
            swipeLayout = itemView.findViewById(R.id.sml_FoodDiary);
        }
    }

    /**
     * Rounds up to the next multiple of 0.5 by doubling, taking the ceiling and halving. For
     * example, 2.1 becomes 4.2, then 5, then 2.5; 2.5 stays 2.5; -1.3 becomes -1.0.
     */
    public static float roundToHalf(float value) {
        return (float)(Math.ceil(value*2) / 2);
    }
}
