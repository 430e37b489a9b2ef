/*
 * Shows a bottom sheet with a three-column grid of mode tiles and turns a tile tap into navigation
 * in the host MainActivity. onCreateView builds the tile list, hands it to Home_PopUp_Adapter and
 * registers itself as the adapter's click listener. onItemClick then closes the sheet and picks an
 * action by tile position. The Mixer tile is added only when the saved login preference is not
 * "ww", so the list holds two or three tiles.
 */
package com.telreno.ww.smartfoodscale.Home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.R;

import java.util.ArrayList;

public class HomePopUpFragment extends BottomSheetDialogFragment implements Home_PopUp_Adapter.ItemClickListener {

    RecyclerView recyclerView;
    Button btnClose;
    View rootView;
    /**
     * Host activity; both navigation actions use its navController through this field.
     */
    MainActivity activity;
    /**
     * Tile order here sets the positions that onItemClick switches on.
     */
    ArrayList<HomePopUpData> items;
    private SharedPreferences preferences;

    public void actionHomePage() {
        activity.navController.navigate(R.id.homeFragment);
    }

    public void actionMyPlate() {
        // Hides the bottom navigation before opening the plate screen; actionHomePage leaves it as
        // it is.
        activity.hideBottomNavigation(Boolean.TRUE);
        activity.navController.navigate(R.id.myPlateFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_pop_up, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView_Home_PopUp);

        recyclerView.setHasFixedSize(true); //to improve the performance

        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3); //Integer is span count
        recyclerView.setLayoutManager(gridLayoutManager);

        activity = (MainActivity) getActivity();

        preferences = activity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        // A missing login preference reads as an empty string, which is not "ww", so the Mixer
        // tile is shown in that case.
        String login = preferences.getString(Constant.PREF_LOGIN, "");

        items = new ArrayList<>();
        items.add(new HomePopUpData("Speed Mode", "speedmode"));
        items.add(new HomePopUpData("MyPlate", "myfood_mode"));
        if (!login.equals("ww"))
            items.add(new HomePopUpData("Mixer", "mixer_mode"));

        Home_PopUp_Adapter adapter = new Home_PopUp_Adapter(activity, items);
        recyclerView.setAdapter(adapter);
        // The adapter checks for a listener at click time, so setting it after setAdapter still
        // catches every tap.
        adapter.setItemClickListener(this);

        btnClose = rootView.findViewById(R.id.btnClose_Home_PopUp);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Closes the sheet first, so it is not left open over the screen that follows.
        dismiss();
        // Positions follow the order of items: 0 (Speed Mode) goes to the home screen, 1 (MyPlate)
        // opens the plate screen, and any other position, which can only be the Mixer tile at 2,
        // shows an alert instead of navigating.
        if (position == 0)
            actionHomePage();
        else if (position == 1)
            actionMyPlate();
        else
            IDUtilityManager.showOKAlert(activity, "new function", "Smart Blender coming soon!");
    }


    /**
     * Inner class, so each instance needs an enclosing fragment; it holds a tile's label and the
     * drawable name the adapter looks up.
     */
    public class HomePopUpData {

        private String name;
        /**
         * Drawable resource name, such as "speedmode", resolved by name in
         * Home_PopUp_Adapter.onBindViewHolder.
         */
        private String image;

        public HomePopUpData(String name, String image) {
            this.name = name;
            this.image = image;
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
