/*
 * Binds each map in the shared list to an inflated smartlog row. onCreateViewHolder inflates the
 * row and ViewHolder looks up its views once. onBindViewHolder fills the four texts from the map
 * keys "date", "time", "mass" and "unit", and attaches three click listeners that pass the
 * holder's current adapter position to the SmartLogListener. getItemCount reads the same list, so
 * changes to it reach the screen only after the owner notifies the adapter.
 */
package com.telreno.ww.smartfoodscale.SmartLogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telreno.ww.smartfoodscale.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the smart log rows (date, time, mass, unit) and reports row, delete and track taps to the
 * listener. The list is kept by reference, so the fragment changes it in place and notifies.
 */
public class SmartLogRecyclerViewAdapter extends RecyclerView.Adapter<SmartLogRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; every bind and count reads whatever the owner has put in it.
     */
    private ArrayList<HashMap<String, String>> dataList;
    private LayoutInflater mInflater;
    private SmartLogListener listener;

    public SmartLogRecyclerViewAdapter(Context context, SmartLogListener listener, ArrayList<HashMap<String, String>> data) {
        this.mInflater = LayoutInflater.from(context);
        this.listener = listener;
        this.dataList = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.smartlog_recycleview_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A row map without one of the four keys yields null from get for that text.
        HashMap<String, String> row = dataList.get(position);
        holder.dateText.setText(row.get("date"));
        holder.timeText.setText(row.get("time"));
        holder.massText.setText(row.get("mass"));
        holder.unitText.setText(row.get("unit"));

        // Listeners are set again on every bind, so a recycled holder drops the previous row's
        // handlers. The position is read when the click happens, not captured at bind time, so it
        // stays right after rows above are inserted or removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
                // removed; the listener receives it unchecked.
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
                listener.trackClicked(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Caches the row's views so binding does not search the layout on every scroll.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView dateText, timeText, massText, unitText;
        View deleteButton, trackButton;

        ViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_Date_smartlog);
            timeText = itemView.findViewById(R.id.tv_Time_smartlog);
            massText = itemView.findViewById(R.id.tv_Mass_smartlog);
            unitText = itemView.findViewById(R.id.tv_Unit_smartlog);
            deleteButton = itemView.findViewById(R.id.btDelete);
            trackButton = itemView.findViewById(R.id.btTrack);
        }
    }
}
