/*
 * Builds the login-service grid from a persisted list and sends a pick to the matching login
 * screen. onCreateView loads the list from PREF_LOGIN_LIST as JSON, or builds it from the two
 * parallel arrays on first use. It marks as active the entry whose image matches PREF_LOGIN and
 * gives the adapter a copy that may be sorted by count. loginSelected raises the count on an entry
 * object that both lists share, then saves the unsorted list, so sorting never changes the stored
 * order.
 */
package com.telreno.ww.smartfoodscale.ThirdPartyLogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavOptions;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The service grid: one icon per login type (drawable "login_" + type). Picking one counts its
 * use, stores it as PREF_LOGIN and opens its login in place of the grid. With AUTO_ICON_SORT
 * "Auto" the most used come first, otherwise the stored order is kept.
 */
public class ThirdPartyLoginFragment extends Fragment {

    /**
     * The arrays are parallel: index i of LOGIN_TYPES pairs with LOGIN_NAMES[i]. The type forms
     * both the drawable name "login_" + type and the PREF_LOGIN value. Once a saved list exists it
     * replaces these arrays, so entries added here do not reach a user who already has one.
     */
    static final String[] LOGIN_TYPES = {"smartchef", "ww", "fitbit", "supertracker", "howmuchphe", "bakingratio", "nutri123", "myfitnesspal"};
    static final String[] LOGIN_NAMES = {"Smart Chef", "WW", "Fitbit", "SuperTracker", "How Much Phe", "Baking Ratios", "Nutri123", "MyFitnessPal"};
    static final String PREF_LOGIN_LIST = "ThirdPartyLogin_List";

    MainActivity activity;
    SharedPreferences preferences;
    /**
     * The full list in stored order; it is what loginSelected serializes back to preferences.
     */
    ArrayList<ThirdPartyLoginObject> logins;
    ThirdPartyLoginAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_third_party_login, container, false);
        activity = (MainActivity) getActivity();
        preferences = activity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);

        String saved = preferences.getString(PREF_LOGIN_LIST, null);
        if (saved != null) {
            logins = new Gson().fromJson(saved, new TypeToken<ArrayList<ThirdPartyLoginObject>>() { }.getType());
        } else {
            logins = new ArrayList<>();
            for (int i = 0; i < LOGIN_TYPES.length; i++) {
                logins.add(new ThirdPartyLoginObject(LOGIN_NAMES[i], "login_" + LOGIN_TYPES[i], 0, false));
            }
        }
        // The active flag is worked out again from PREF_LOGIN on every open, overriding whatever
        // flag the saved JSON held.
        String current = preferences.getString(Constant.PREF_LOGIN, "");
        for (ThirdPartyLoginObject login : logins) {
            login.setActive(login.getImage().equals("login_" + current));
        }
        // A separate list, so that sorting for display leaves logins, and therefore the saved
        // order, untouched.
        ArrayList<ThirdPartyLoginObject> shown = new ArrayList<>(logins);
        if (preferences.getString(Constant.AUTO_ICON_SORT, "").equals("Auto")) {
            // Sorts by count, highest first; Collections.sort is stable, so equal counts keep
            // their stored order. Example: if only Baking Ratios has count 1, it moves to the
            // front and the rest stay in their saved order.
            Collections.sort(shown, (a, b) -> b.getCount() - a.getCount());
        }

        adapter = new ThirdPartyLoginAdapter(activity, shown, R.layout.row_item_thirdpartylogin);
        GridView gridView = rootView.findViewById(R.id.grid_thirdpartylogin);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Asks the adapter for the item rather than indexing shown, so the position
                // resolves against whatever the adapter currently lists.
                loginSelected((ThirdPartyLoginObject) adapter.getItem(position));
            }
        });
        return rootView;
    }

    void loginSelected(ThirdPartyLoginObject login) {
        // Recovers the type by removing the "login_" prefix that every image name was built with.
        String type = login.getImage().substring("login_".length());
        // Raises the count on the object that logins also holds, so the JSON saved next carries
        // the new count.
        login.setCount(login.getCount() + 1);
        // A synchronous commit, so a login screen opened next already reads the new PREF_LOGIN.
        preferences.edit()
                .putString(PREF_LOGIN_LIST, new Gson().toJson(logins))
                .putString(Constant.PREF_LOGIN, type)
                .commit();
        // The login replaces the grid, so leaving it returns to the screen before the grid.
        NavOptions replaceGrid = new NavOptions.Builder().setPopUpTo(R.id.thirdPartyLoginFragment, true).build();
        if (type.equals("smartchef")) {
            activity.navController.navigate(R.id.loginFragment, null, replaceGrid);
        } else if (type.equals("ww") || type.equals("fitbit")) {
            activity.navController.navigate(R.id.webViewLoginFragment, null, replaceGrid);
        } else {
            // Services without their own login screen only go back to the screen before the grid.
            activity.navController.popBackStack();
        }
    }
}
