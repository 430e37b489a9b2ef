/*
 * Shows a plain list of region names and saves the one tapped. The ListView is built in code and
 * fed by an ArrayAdapter over REGIONS. A tap writes the same name under two preference keys with
 * commit, asks the activity's mAdapter to redraw and then goes back.
 */
package com.telreno.ww.smartfoodscale.ThirdPartyLogin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.MainActivity;

/**
 * The regions the WW host tables know (HomeFragment.getTrackURLWW and getURLWW). A tap stores
 * the region as PREF_COUNTRY and WW_Region and goes back.
 */
public class CountryPickerFragment extends Fragment {

    /**
     * Each entry is both the label shown and the value saved, so changing its spelling changes
     * what is stored.
     */
    static final String[] REGIONS = {"United States", "Canada-English", "Canada-French", "Germany", "Australia",
            "Belgium - French", "Belgium - Dutch", "Brazil", "France", "Netherlands", "New Zealand", "Spain",
            "Sweden", "United Kingdom", "Switzerland - German", "Switzerland - French"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MainActivity activity = (MainActivity) getActivity();
        ListView listView = new ListView(activity);
        // An opaque white background, because this view is created in code without a layout behind
        // it.
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, REGIONS));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // commit writes synchronously, so the value is saved before onBackPressed returns
                // to the previous screen.
                activity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE).edit()
                        .putString(Constant.PREF_COUNTRY, REGIONS[position])
                        .putString(Constant.WW_Region, REGIONS[position])
                        .commit();
                activity.mAdapter.notifyDataSetChanged();
                activity.onBackPressed();
            }
        });
        return listView;
    }
}
