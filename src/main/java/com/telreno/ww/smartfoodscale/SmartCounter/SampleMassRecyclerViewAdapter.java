/*
 * Shows a list of JSON entries as swipeable rows, each with name, unit and unit-mass text plus an
 * optional base64 photo. Row taps, delete taps and track taps go to a SmartCounterListener as
 * adapter positions. The list passed to the constructor is kept as the same object, so edits made
 * to it appear once the adapter is notified. One row can be marked selected through didSelectItem,
 * which redraws every row so the old highlight clears and the new one turns grey.
 */
package com.telreno.ww.smartfoodscale.SmartCounter;

import android.content.Context;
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

import com.telreno.ww.smartfoodscale.R;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleMassRecyclerViewAdapter extends RecyclerView.Adapter<SampleMassRecyclerViewAdapter.ViewHolder> {

    private ArrayList<JSONObject> dataList;
    private LayoutInflater mInflater;
    private SmartCounterListener listener;
    /**
     * Index of the highlighted row, or -1 for none; -1 never equals a bound position, so a new
     * adapter starts with every row white.
     */
    private int selectedRow;
    // data is passed into the constructor
    public SampleMassRecyclerViewAdapter(Context context, ArrayList<JSONObject> data, SmartCounterListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.dataList = data;
        this.listener = listener;
        this.selectedRow = -1;
    }

    /**
     * Decodes with the DEFAULT flags (0); decodeByteArray returns null when the bytes are not a
     * supported image, so callers check for null, and malformed base64 makes Base64.decode throw
     * IllegalArgumentException rather than JSONException.
     */
    public static Bitmap decodeBase64(String input)
    {
        byte[] decodedBytes = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.samplemass_recycleview_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Takes an adapter position, and a value outside the list such as -1 clears the highlight; a
     * full refresh is used because both the old and the new selected rows must be rebound.
     */
    public void didSelectItem(int item){
        this.selectedRow = item;
        notifyDataSetChanged();
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final JSONObject rowInfo = dataList.get(position);

        // A null entry skips all binding, so the recycled row keeps its earlier text, listeners
        // and background.
        if(rowInfo != null) {
            try {
                // Each field has its own fallback label, so a missing key blanks only that line;
                // getString coerces numbers, so Mass 12.5 with Unit g shows "Unit Mass : 12.5 g".
                if (rowInfo.has("Name")){
                    holder.nameText.setText("Name - " + String.format("%s", rowInfo.getString("Name")));
                } else {
                    holder.nameText.setText("Name -");
                }

                if (rowInfo.has("Unit/Sample")){
                    holder.unitText.setText("Unit - " + String.format("%s", rowInfo.getString("Unit/Sample")));
                } else {
                    holder.unitText.setText("Unit -");
                }

                if (rowInfo.has("Unit") && rowInfo.has("Mass")){
                    holder.massText.setText("Unit Mass : " + String.format("%s %s", rowInfo.getString("Mass"), rowInfo.getString("Unit")));
                } else {
                    holder.massText.setText("Unit Mass :");
                }

                // A recycled row may still show an earlier entry's photo.
                holder.photoView.setImageDrawable(null);
                if (rowInfo.has("Image")) {
                    Bitmap myBitmap = decodeBase64(rowInfo.getString("Image"));
                    if(myBitmap != null)
                        holder.photoView.setImageBitmap(myBitmap);
                }
            } catch (JSONException e) {
                // A key holding JSON null makes getString throw, which stops the remaining fields
                // for this row, but the listeners and background below are still set.
                e.printStackTrace();
            }

            // Listeners read the position at click time rather than capturing position, so rows
            // shifted by inserts or removals report their current index; it can be NO_POSITION
            // (-1) while a layout is pending.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.rowDidClicked(holder.getAdapterPosition());
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.deleteClicked(holder.getAdapterPosition());
                }
            });

            holder.trackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.updateClicked(holder.getAdapterPosition());
                }
            });

            // The background is set on every bind in both cases, so a recycled view never carries
            // another row's grey highlight.
            String selectedColor = "#ffffff";
            if(selectedRow == position){
                selectedColor = "#d9d9d9";
            }
            holder.itemView.setBackgroundColor(Color.parseColor(selectedColor));
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return dataList.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;
        TextView unitText;
        TextView massText;
        ImageView photoView;
        View deleteButton;
        View trackButton;
        ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_Name);
            unitText = itemView.findViewById(R.id.tv_Unit_sml);
            massText = itemView.findViewById(R.id.tv_Mass_sml);
            photoView = itemView.findViewById(R.id.imgView_sml);
            deleteButton = itemView.findViewById(R.id.btDelete);
            trackButton = itemView.findViewById(R.id.btTrack);
            SwipeHorizontalMenuLayout sml = itemView.findViewById(R.id.sml_samplemass);
        }
    }
}
