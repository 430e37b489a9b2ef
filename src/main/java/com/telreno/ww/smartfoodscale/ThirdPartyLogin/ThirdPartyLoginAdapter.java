/*
 * Grid adapter, built on the dynamic grid base, that shows ThirdPartyLoginObject entries as a name
 * and a drawable looked up by name. It keeps the source list in arrData and the shown subset in
 * filteredData, and getCount, getItem and getView read only filteredData. filter narrows the
 * subset by a name search, and reload replaces the source list and shows all of it.
 */
package com.telreno.ww.smartfoodscale.ThirdPartyLogin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreno.ww.smartfoodscale.R;

import java.util.ArrayList;
import java.util.Locale;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class ThirdPartyLoginAdapter extends BaseDynamicGridAdapter {

    private Context context;
    /**
     * Source list held by reference, and also handed to the base class in the constructor.
     */
    private ArrayList<ThirdPartyLoginObject> arrData;
    private int layoutResourceId;
    /**
     * Entries actually shown. It starts as a full copy of arrData.
     */
    ArrayList<ThirdPartyLoginObject> filteredData;
    boolean isFiltering;

    ThirdPartyLoginAdapter (Context context, ArrayList<ThirdPartyLoginObject> arrData, int layoutResourceId) {
        super(context, arrData, 2);
        this.arrData  = arrData;
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.filteredData = new ArrayList<ThirdPartyLoginObject>();
        this.filteredData.addAll(arrData);
        isFiltering = false;
    }

    /**
     * Returns true when id resolves to a resource name. An unknown id, such as the 0 that
     * getIdentifier returns for a missing name, throws NotFoundException and gives false.
     */
    public static boolean isResource(Context context, int id)
    {
        boolean exists;

        try {
            exists = context != null && context.getResources().getResourceName(id) != null; }
        catch (Resources.NotFoundException err) {
            exists = false;
        }

        return exists;
    }

    /**
     * Case-insensitive name search using the default locale. An empty search restores all entries.
     * searchText must not be null.
     */
    public void filter(String searchText) {
        this.isFiltering = true;
        String query = searchText.toLowerCase(Locale.getDefault());
        filteredData.clear();
        if (query.length() == 0) {
            filteredData.addAll(arrData);
        } else {
            for (ThirdPartyLoginObject model : arrData) {
                if (model.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                    filteredData.add(model);
                }
            }
        }
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        if (convertView == null) {
            // Assumes the context is an Activity, otherwise this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.text);
            holder.imageView = (ImageView)convertView.findViewById(R.id.image);

            // Stores the holder in the tag, so a recycled view skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // A position past the filtered list leaves the view's previous content as it is.
        if (position < filteredData.size()) {
            ThirdPartyLoginObject object = filteredData.get(position);
            if(object!=null){
                holder.nameView.setText(String.valueOf(object.getName()));
                // The object's image string is treated as a drawable name in this app's package,
                // for example "google" becomes R.drawable.google if that exists.
                int resId = context.getResources().getIdentifier(object.getImage(), "drawable", context.getPackageName()); //getting the resource id

                // When the name does not resolve, a recycled view keeps the image it showed
                // before.
                if (isResource(context, resId)) {
                    holder.imageView.setImageResource(resId);
                } else {
                    Log.d("IDLOg", String.format("getView: %d", resId));
                }
            }
        }


        return convertView;
    }

    /**
     * Shows every new entry again and leaves filtering mode.
     */
    public void reload (ArrayList<ThirdPartyLoginObject> arrDataNew) {
        this.filteredData.clear();
        this.arrData = arrDataNew;
        this.filteredData.addAll(arrDataNew);
        isFiltering = false;
        notifyDataSetChanged();
    }

    static class ViewHolder
    {
        TextView nameView;
        ImageView imageView;
    }

    /**
     * Ignores its arguments and only refreshes the grid.
     */
    public void swapElements(int indexOne, int indexTwo, Boolean isAdd) {
        notifyDataSetChanged();
    }
}
