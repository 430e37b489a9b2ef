/*
 * Binds a list of FoodItem rows into a scrolling list. Each row shows its number, name, weight,
 * and either points or calories, and has a swipe menu of four buttons. Every tap on a row or a
 * menu button is passed to the HomeListener with the holder's current adapter position, so the
 * listener decides what each action does. The colour theme and app mode given at construction
 * apply to every row.
 */
package com.telreno.ww.smartfoodscale.Home;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.Models.FoodItem;
import com.telreno.ww.smartfoodscale.R;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import java.util.ArrayList;

public class HomeRecyclerViewAdapter extends RecyclerView.Adapter<HomeRecyclerViewAdapter.ViewHolder> {


    private LayoutInflater mInflater;
    private ArrayList<FoodItem> dataList;
    /**
     * Colour string handed to Color.parseColor for every name, such as "#RRGGBB"; a value it
     * cannot parse throws while binding.
     */
    private String colorTheme;
    private HomeListener homeListener;
    /**
     * Must be non-null: "ww" shows the food's spv value, and any other mode shows calories.
     */
    String appMode;


    // data is passed into the constructor
    public HomeRecyclerViewAdapter(Context context, HomeListener listener, ArrayList<FoodItem> array, String color, String mode) {
        this.mInflater = LayoutInflater.from(context);
        this.dataList = array;
        colorTheme = color;
        homeListener = listener;
        appMode = mode;
    }

    /**
     * Rounds up to the next multiple of 0.5: 2.1 gives ceil(4.2)/2 = 2.5, 2.5 stays 2.5, and -0.7
     * gives ceil(-1.4)/2 = -0.5.
     */
    public static float roundToHalf(float value) {
        return (float) (Math.ceil(value * 2) / 2);
    }


    // total number of rows
    @Override
    public int getItemCount() {
        return dataList.size();
    }


    // binds the data to the views of each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        FoodItem item = dataList.get(position);
        // A null entry is skipped, so the recycled holder keeps the text and listeners from its
        // last bind.
        if (item != null) {
            if (item.foodType.brand != null)
                holder.tvName.setText(item.foodType.foodName + " - " + item.foodType.brand);
            else
                holder.tvName.setText(item.foodType.foodName);
            holder.tvName.setTextColor(Color.parseColor(colorTheme));
            // Row numbers start at 1, so position 0 shows "1".
            holder.tvNum.setText(String.format("%d", position + 1));
            // In "ww" mode, points keep two decimals, so 3.456 shows "3.46". Otherwise calories
            // pass through IDUtilityManager.round with 0 places and print with no decimals.
            if (appMode.equals("ww"))
                holder.tvPoints.setText(String.format("%.2f", item.foodType.spv));
            else
                holder.tvPoints.setText(String.format("%.0f", IDUtilityManager.round(item.foodType.calorie, 0)));
            // Grams print as whole numbers, so 152.4 g shows "152 g"; any other unit keeps two
            // decimals, so 5.376 oz shows "5.38 oz". Calling equals on the literal sends a null
            // unit to the else branch instead of throwing.
            if ("g".equals(item.currentUnit)) {
                holder.tvWeight.setText(String.format("%.0f", item.weight) + " " + item.currentUnit);
            } else {
                holder.tvWeight.setText(String.format("%.2f", item.weight) + " " + item.currentUnit);
            }

            // Listeners are set again on every bind and read getAdapterPosition at click time, so
            // a moved row reports where it is now. A row being removed reports
            // RecyclerView.NO_POSITION (-1).
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    homeListener.rowDidClicked(holder.getAdapterPosition());
                }
            });

            holder.btDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each menu button closes the swipe menu before calling the listener, so the
                    // row ends up closed whatever the listener does.
                    holder.swipeMenuLayout.smoothCloseMenu();
                    homeListener.deleteClicked(holder.getAdapterPosition());
                }
            });

            holder.btChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.swipeMenuLayout.smoothCloseMenu();
                    homeListener.changeClicked(holder.getAdapterPosition());
                }
            });

            holder.btUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.swipeMenuLayout.smoothCloseMenu();
                    homeListener.updateClicked(holder.getAdapterPosition());
                }
            });

            holder.btNet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.swipeMenuLayout.smoothCloseMenu();
                    homeListener.netClicked(holder.getAdapterPosition());
                }
            });
        }
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        View view = mInflater.inflate(R.layout.home_recycleview_row, parent, false);
        return new ViewHolder(view);
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNum;
        TextView tvName;
        TextView tvWeight;
        TextView tvPoints;

        /**
         * Buttons in the swipe menu held by swipeMenuLayout; each one maps to one HomeListener
         * callback.
         */
        View btDelete, btChange, btUpdate, btNet;
        SwipeHorizontalMenuLayout swipeMenuLayout;


        ViewHolder(View itemView) {
            super(itemView);
            tvNum = itemView.findViewById(R.id.tvNum);
            tvName = itemView.findViewById(R.id.tv_Name);
            tvWeight = itemView.findViewById(R.id.tvWeight);
            tvPoints = itemView.findViewById(R.id.tvPoints);

            btDelete = itemView.findViewById(R.id.btDelete);
            btChange = itemView.findViewById(R.id.btChange);
            btUpdate = itemView.findViewById(R.id.btUpdate);
            btNet = itemView.findViewById(R.id.btNet);
            swipeMenuLayout = itemView.findViewById(R.id.sml);
        }
    }
}
