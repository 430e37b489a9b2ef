/*
 * Supplies the grid of postal carrier choices: the constructor pairs each title with the drawable
 * at the same index into row objects, and getView binds those rows into inflated item layouts,
 * recycled through a ViewHolder stored as the view's tag. The public title array also lets callers
 * map a clicked position back to a carrier name.
 */
package com.telreno.ww.smartfoodscale.PostalScale;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreno.ww.smartfoodscale.R;

import java.util.ArrayList;

public class PostalScaleAdapter extends BaseAdapter {
    /**
     * Positions here match grid positions, so reordering entries changes which cell a caller's
     * title lookup selects; arrImageId must be at least as long, because the constructor reads
     * both arrays with the same index.
     */
    public String[] arrTitle = {"USPS", "Canada Post", "UPS", "Settings"};
    private Integer[] arrImageId = {R.drawable.usps_icon, R.drawable.canada_post_icon, R.drawable.ups_icon, R.drawable.settings_icon};
    ArrayList<rowData> rows;

    private Context context;
    private int layoutResourceId;

    PostalScaleAdapter(Context context, int layoutResourceId) {
        rows = new ArrayList<rowData>();
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        for (int i = 0; i < arrTitle.length; i++) {
            rowData row = new rowData(arrImageId[i], arrTitle[i]);
            rows.add(row);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must tell rows apart by position, not by id.
        return 0;
    }

    class rowData {
        int imageId;
        String title;

        rowData(int imageId, String title) {
            this.imageId = imageId;
            this.title = title;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // The context given to the constructor must be an Activity, or this cast throws a
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.text);
            holder.iconView = convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position past the row list leaves the recycled view's old title and icon in place.
        if (position < rows.size()) {
            rowData row = rows.get(position);
            holder.titleView.setText(row.title);
            holder.iconView.setImageResource(row.imageId);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
        ImageView iconView;
    }
}
