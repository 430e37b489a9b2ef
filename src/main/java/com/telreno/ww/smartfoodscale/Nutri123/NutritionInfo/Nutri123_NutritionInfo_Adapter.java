/*
 * Feeds an AdapterView with rows of two texts, one row per map in the list, read through each
 * map's "name" and "value" keys. reload swaps in a new list and tells attached views to redraw.
 */
package com.telreno.ww.smartfoodscale.Nutri123.NutritionInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreno.ww.smartfoodscale.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Nutri123_NutritionInfo_Adapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> items ;

    public Nutri123_NutritionInfo_Adapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }



    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates a fresh row on every call and ignores the recycled view passed in. It then fills
     * both texts from the map at position i. A position past the end yields a row with the
     * layout's own texts.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        view = inflater.inflate(R.layout.row_nutri123_nutritioninfo,null);
        TextView tvName = (TextView)view.findViewById(R.id.tvTitle_Nutri_Info_Nutri123);
        TextView tvValue = (TextView)view.findViewById(R.id.tvValue_Nutri_Info_Nutri123);
        if(i < items.size()){
            HashMap<String,String> row = items.get(i);
            String name = row.get("name");
            String value = row.get("value");
            tvName.setText(name);
            tvValue.setText(value);
        }
        return view;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list appear after the next
     * redraw.
     */
    public void reload(ArrayList items){
        this.items = items;
        notifyDataSetChanged();
    }
}
