/*
 * Shows the carrier grid and routes taps. onCreateView inflates the layout, attaches the adapter,
 * locks the activity to portrait and wires the grid and back button, while onViewCreated fetches
 * the navigation controller the tap handler relies on. A tap looks up the title at the tapped
 * position: USPS navigates to its own screen, and every other entry, Settings included, shows a
 * coming-soon alert.
 */
package com.telreno.ww.smartfoodscale.PostalScale;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.R;

public class PostalScaleFragment extends Fragment {
    View rootView;
    GridView gridView;
    ImageButton backButton;
    PostalScaleAdapter adapter;
    NavController navController;
    MainActivity mainActivity;
    private SharedPreferences preferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_postal_scale, container, false);
        // getActivity is cast to MainActivity, so this fragment works only when hosted by that
        // activity; the same reference serves as the adapter's context and as the owner of the
        // alert.
        mainActivity = (MainActivity) getActivity();

        gridView = rootView.findViewById(R.id.gridView_PostalScale);
        adapter = new PostalScaleAdapter(mainActivity, R.layout.thirdparty_customgrid);
        gridView.setAdapter(adapter);

        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Dispatch depends on the title's exact spelling, so renaming "USPS" in the
                // adapter would send that cell to the alert branch.
                if(adapter.arrTitle[position].equals("USPS")) {
                    navController.navigate(R.id.action_postalScaleFragment_to_USPSFragment);
                } else {
                    IDUtilityManager.showOKAlert(mainActivity, "", Constant.TEXT_COMING_SOON);
                }
            }
        });

        backButton = rootView.findViewById(R.id.btnBack_PostalScale);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs right after onCreateView returns, before any tap can reach the grid listener,
        // so the click handler finds the controller already set.
        navController = Navigation.findNavController(view);
    }
}
