/*
 * Binds a list of MyFoodsObject entries to swipeable rows that show name, portion, calories and a
 * picture. Row taps and the delete, track and share buttons go to a MyFoodsListener. The list is
 * held by reference, so a caller that changes it must call notifyDataSetChanged or reload. Each
 * bind reads the login type again, which sets the calorie label and which buttons show.
 * didSelectItem highlights one row at a time.
 */
package com.telreno.ww.smartfoodscale.MyFood;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.LanguagePicker.LocalizationHelper;
import com.telreno.ww.smartfoodscale.R;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFoodRecyclerViewAdapter extends RecyclerView.Adapter<MyFoodRecyclerViewAdapter.ViewHolder> {

    /**
     * Position drawn with the grey highlight; -1 matches no row, so none is highlighted until
     * didSelectItem is called.
     */
    private int selectedRow;
    private List<MyFoodsObject> dataList;
    private LayoutInflater mInflater;
    private MyFoodsListener listener;
    private SharedPreferences preferences;
    String loginType;
    Context context;

    public MyFoodRecyclerViewAdapter(Context context, List<MyFoodsObject> data, MyFoodsListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.dataList = data;
        this.listener = listener;
        selectedRow = -1;
        preferences = context.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.samplemass_recycleview_row, parent, false);
        return new ViewHolder(view);
    }

    public void didSelectItem(int selectedRow) {
        this.selectedRow = selectedRow;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Read on every bind, so a login change shows up on the next redraw; a missing value gives
        // the empty string, which matches neither special type below.
        loginType = preferences.getString(Constant.PREF_LOGIN, "");
        MyFoodsObject data;

        data = dataList.get(position);

        if (null != data) {

            String name = data.getName();
            float mass = data.getMass();
            float calories = data.getCalories();
            Bitmap image = data.getImage();

            holder.nameView.setText(String.format("Name : %s", name));
            // %.0f rounds to a whole number, e.g. a mass of 152.6 shows as Portion : 153.
            holder.portionView.setText(String.format("Portion : %.0f", mass));
            holder.caloriesView.setText(String.format("Calories : %.0f kcal", calories));

            // A stored bitmap wins; only without one is a picture fetched from the raw record.
            if (image != null) {

                holder.imageView.setImageBitmap(image);

            } else {

                JSONObject foodObj = data.getRawData();

                if (foodObj != null) {

                    try {

                        String recipeImageURL;
                        // recipe_image may be an array, of which only the first entry is used, or
                        // a plain string; an empty array gives an empty name. A missing key throws
                        // JSONException, which is caught below, and the image view is then left as
                        // it was.
                        if (foodObj.get("recipe_image") instanceof JSONArray) {
                            JSONArray recipeImageArray = foodObj.getJSONArray("recipe_image");
                            recipeImageURL = recipeImageArray.length() > 0 ? recipeImageArray.getString(0) : "";
                        } else {
                            recipeImageURL = foodObj.getString("recipe_image");
                        }

                        String imageURL = String.format("https://food-db.example/media/%s", recipeImageURL);

                        RequestOptions requestOptions = new RequestOptions();
                        // The camera drawable shows while Glide loads the picture.
                        requestOptions.placeholder(R.drawable.camera);

                        Glide.with(context).load(imageURL).apply(requestOptions).into(holder.imageView);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }

            // Only the literal ww login switches the calorie line to points and hides track and
            // delete; INVISIBLE keeps their space in the row layout.
            if (loginType.equals("ww")){
                // Overwrites the kcal text set above with the same number at two decimals, e.g.
                // 3.456 becomes Pts : 3.46.
                holder.caloriesView.setText(String.format("Pts : %.2f", calories));
                holder.trackButton.setVisibility(View.INVISIBLE);
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }else {
                holder.trackButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            }

            // Export is offered to one login type only; every other one, including the empty
            // default, hides the share button.
            if (loginType.equals("nutri123")){
                holder.shareButton.setVisibility(View.VISIBLE);
                holder.shareButton.setText(LocalizationHelper.getLocalizedString(context, R.string.Button_EXPORT));
            }else {
                holder.shareButton.setVisibility(View.INVISIBLE);
            }

            // Listeners are set again on each bind and read getAdapterPosition at click time, so
            // they report the row's current position, not the one it was bound at; RecyclerView
            // gives NO_POSITION (-1) while the row is being removed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.rowDidClicked(holder.getAdapterPosition());
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.deleteClicked(holder.getAdapterPosition());
                }
            });

            holder.trackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.updateClicked(holder.getAdapterPosition());
                }
            });

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.shareClicked(holder.getAdapterPosition());
                }
            });

        }

        // Runs even when the entry is null, so a reused row never keeps a stale highlight.
        String selectedColour = "#ffffff";
        if (selectedRow == position) {
            selectedColour = "#d9d9d9";
        }
        holder.itemView.setBackgroundColor(Color.parseColor(selectedColour));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView nameView, portionView, caloriesView, deleteButton, trackButton, shareButton;

        SwipeHorizontalMenuLayout swipeHorizontalMenuLayoutView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_Name);
            portionView = itemView.findViewById(R.id.tv_Unit_sml);
            caloriesView = itemView.findViewById(R.id.tv_Mass_sml);
            imageView = itemView.findViewById(R.id.imgView_sml);
            deleteButton = itemView.findViewById(R.id.btDelete);
            trackButton = itemView.findViewById(R.id.btTrack);
            shareButton = itemView.findViewById(R.id.btnShare);
            swipeHorizontalMenuLayoutView = itemView.findViewById(R.id.sml_samplemass);
        }
    }

    /**
     * Swaps in a new list reference and redraws all rows; the selected position is kept as it is.
     */
    public void reload(List<MyFoodsObject> data) {
        dataList = data;
        notifyDataSetChanged();
    }

    /**
     * BitmapFactory returns null when the bytes are not a decodable
     * image.
     */
    public static Bitmap decodeBase64(String input) {
        // Base64.decode throws IllegalArgumentException on malformed input, so only well-formed
        // Base64 reaches the bitmap decoder.
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

}
