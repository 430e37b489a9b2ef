package com.telreno.ww.smartfoodscale.Home;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telreno.ww.smartfoodscale.R;

import java.util.ArrayList;

/**
 * Grid adapter for the popup entries; each cell shows a label and the drawable named by that
 * entry.
 */
public class Home_PopUp_Adapter extends RecyclerView.Adapter<Home_PopUp_Adapter.ViewHolder> {
    //Array
    private ArrayList<HomePopUpFragment.HomePopUpData> items;

    //define our Item Click listener
    private Home_PopUp_Adapter.ItemClickListener mClickListener;

    private Context context;

    //Constructor of this class
    public Home_PopUp_Adapter(Context context, ArrayList<HomePopUpFragment.HomePopUpData> items) {
        super();

        //getting the arraylist and context
        this.items = items;
        this.context = context;

    }

    // allows clicks events to be caught
    void setItemClickListener(Home_PopUp_Adapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    //Overriden method to return the size
    @Override
    public int getItemCount() {
        return items.size();
    }

    //Method to check in drawable
    public static boolean isResource(Context context, int resId) {
        if (context != null) {
            try {
                return context.getResources().getResourceName(resId) != null;
            } catch (Resources.NotFoundException ex) {
                // not a valid resource id
            }
        }
        return false;
    }

    //Overriden method to bind our data to the ViewHolder which is defined below
    @Override
    public void onBindViewHolder(Home_PopUp_Adapter.ViewHolder holder, int position) {
        //Getting the current item for the specified position
        HomePopUpFragment.HomePopUpData data = items.get(position);

        //Setting values
        int resourceId = context.getResources().getIdentifier(data.getImage(), "drawable", context.getPackageName());
        // getIdentifier returns 0 for an unknown drawable name; the check then fails, the image is
        // left unset and only the id is logged.
        if (isResource(context, resourceId)) {
            holder.img_android.setImageResource(resourceId);
        } else {
            Log.d("IDLOg", String.format("getView: %d", resourceId));
        }
        holder.tv_android.setText(data.getName());
    }

    //This method will inflate our layout
    //Returns the view inflated
    @Override
    public Home_PopUp_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_home_popup_adapter, parent, false);
        return new Home_PopUp_Adapter.ViewHolder(v);
    }

    //View Holder class
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_android;
        private ImageView img_android;

        //In this constructor we are getting the view and attaching the listener
        public ViewHolder(View itemView) {
            super(itemView);
            tv_android = itemView.findViewById(R.id.tv_row_home_popup);
            img_android = itemView.findViewById(R.id.img_row_home_popup);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            //only notify when a click listener has been set
            if (mClickListener != null) {
                // getAdapterPosition can be NO_POSITION (-1) while the row is being removed; the
                // listener receives that value unchanged.
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }

    }

    //Click interface for item selection
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
