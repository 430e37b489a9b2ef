/*
 * Shows a sort screen with six nutrition fields (food name, brand name, calories, protein, fat,
 * carbs), each with a two-position segment for the direction and a switch to turn the field on or
 * off. All choices live in one shared JSONObject, sortSettings, which the segment and switch
 * listeners update in place. When the sort button is tapped, the whole object is written as a
 * string to shared preferences and the screen closes. onCreateView must bind the switches and
 * segments before loadSavedData runs, because loadSavedData pushes the stored values into those
 * views.
 */
package com.telreno.ww.smartfoodscale.KeywordSearch.SortFilterFunction;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SortFilterFunctionFragment extends Fragment {

    View rootView;
    MainActivity mainActivity;

    Button sortButton;

    SegmentedButtonGroup foodNameSegment, brandNameSegment, caloriesSegment, proteinSegment, fatSegment, carbsSegment;

    Switch foodNameSwitch, brandNameSwitch, caloriesSwitch, proteinSwitch, fatSwitch, carbsSwitch;

    /**
     * Holds one entry per field: a direction key ("foodName", "brandName", "calories", "protein",
     * "totalFat", "totalCarbs") with 1 or -1, and an optional boolean "is…_Enabled" key. It is
     * null until loadSavedData assigns it, and every listener writes into it.
     */
    JSONObject sortSettings = null;

    /**
     * Assigned in onCreateView from the SMARTCHEF_PREF file, before loadSavedData or the sort
     * button read it.
     */
    private SharedPreferences preferences;

    /**
     * Builds sortSettings from the saved string, or from defaults when nothing is saved, then
     * moves the views to match it.
     */
    private void loadSavedData(){
        String savedString = preferences.getString(Constant.SEL_SORTFUNCTION, "");

        // getString returns the "" fallback when the key is absent, so a first visit lands here
        // and every field defaults to direction 1.
        if(savedString.length() < 1){
            sortSettings = new JSONObject();
            try {
                sortSettings.put("foodName", 1);
                sortSettings.put("brandName", 1);
                sortSettings.put("calories", 1);
                sortSettings.put("protein", 1);
                sortSettings.put("totalFat", 1);
                sortSettings.put("totalCarbs", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                // If the saved text is not valid JSON, the exception is only printed and
                // sortSettings keeps its earlier value. On a first load that value is null, so the
                // view update below is skipped.
                sortSettings = new JSONObject(savedString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(sortSettings != null){
            try {
                // getInt throws if any of the six direction keys is missing or not numeric. That
                // jumps to the catch and skips every later segment and switch update.
                int foodName_Value = sortSettings.getInt("foodName");
                int brandName_Value = sortSettings.getInt("brandName");
                int calories_Value = sortSettings.getInt("calories");
                int protein_Value = sortSettings.getInt("protein");
                int totalFat_Value = sortSettings.getInt("totalFat");
                int totalCarbs_Value = sortSettings.getInt("totalCarbs");

                // Only -1 selects the second segment. Any other number, such as 1 or 0, selects
                // the first. For example, {"calories":-1} puts the calories segment at position 1.
                if(foodName_Value == -1){
                    foodNameSegment.setPosition(1, true);
                }else{
                    foodNameSegment.setPosition(0, true);
                }

                if(brandName_Value == -1){
                    brandNameSegment.setPosition(1, true);
                }else{
                    brandNameSegment.setPosition(0, true);
                }

                if(calories_Value == -1){
                    caloriesSegment.setPosition(1, true);
                }else{
                    caloriesSegment.setPosition(0, true);
                }

                if(protein_Value == -1){
                    proteinSegment.setPosition(1, true);
                }else{
                    proteinSegment.setPosition(0, true);
                }

                if(totalFat_Value == -1){
                    fatSegment.setPosition(1, true);
                }else{
                    fatSegment.setPosition(0, true);
                }

                if(totalCarbs_Value == -1){
                    carbsSegment.setPosition(1, true);
                }else{
                    carbsSegment.setPosition(0, true);
                }

                // Set the on off value for switches
                if(sortSettings.has("isFoodName_Enabled")){
                    Boolean isEnabled = sortSettings.getBoolean("isFoodName_Enabled");
                    foodNameSwitch.setChecked(isEnabled);
                }else{
                    foodNameSwitch.setChecked(true);
                }

                if(sortSettings.has("isBrandName_Enabled")){
                    Boolean isEnabled = sortSettings.getBoolean("isBrandName_Enabled");
                    brandNameSwitch.setChecked(isEnabled);
                }else{
                    brandNameSwitch.setChecked(true);
                }

                if(sortSettings.has("isCalories_Enabled")){
                    Boolean isEnabled = sortSettings.getBoolean("isCalories_Enabled");
                    caloriesSwitch.setChecked(isEnabled);
                }else{
                    caloriesSwitch.setChecked(true);
                }

                if(sortSettings.has("isProtein_Enabled")){
                    Boolean isEnabled = sortSettings.getBoolean("isProtein_Enabled");
                    proteinSwitch.setChecked(isEnabled);
                }else{
                    proteinSwitch.setChecked(true);
                }

                if(sortSettings.has("isTotalFat_Enabled")){
                    Boolean isEnabled = sortSettings.getBoolean("isTotalFat_Enabled");
                    fatSwitch.setChecked(isEnabled);
                }else{
                    fatSwitch.setChecked(true);
                }

                if(sortSettings.has("isTotalCarbs_Enabled")){
                    Boolean isEnabled = sortSettings.getBoolean("isTotalCarbs_Enabled");
                    carbsSwitch.setChecked(isEnabled);
                }else{
                    carbsSwitch.setChecked(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the six segment groups in rootView, so rootView must already be inflated. Each
     * listener turns the tapped position into a direction and stores it under that field's key.
     */
    private void setUpSegments(){
        foodNameSegment = (SegmentedButtonGroup) rootView.findViewById(R.id.segFoodName_sortfilter);
        brandNameSegment = (SegmentedButtonGroup) rootView.findViewById(R.id.segBrandName_sortfilter);
        caloriesSegment = (SegmentedButtonGroup) rootView.findViewById(R.id.segCalories_sortfilter);
        proteinSegment = (SegmentedButtonGroup) rootView.findViewById(R.id.segProtein_sortfilter);
        fatSegment = (SegmentedButtonGroup) rootView.findViewById(R.id.segFat_sortfilter);
        carbsSegment = (SegmentedButtonGroup) rootView.findViewById(R.id.segCarbs_sortfilter);

        foodNameSegment.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(int position) {
                try {
                    // Position 0 maps to 1 and position 1 maps to -1. Any other position keeps the
                    // starting value of 1. For example, tapping the second protein segment stores
                    // "protein": -1.
                    int value = 1;
                    switch (position){
                        case 0:
                            value = 1;
                            break;
                        case 1:
                            value = -1;
                            break;
                    }

                        // put replaces the existing value, so repeated taps leave exactly one
                        // entry per field. The listener depends on sortSettings being non-null
                        // when a tap arrives.
                        sortSettings.put("foodName", value);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        brandNameSegment.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(int position) {
                try {
                    int value = 1;
                    switch (position){
                        case 0:
                            value = 1;
                            break;
                        case 1:
                            value = -1;
                            break;
                    }

                        sortSettings.put("brandName", value);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        caloriesSegment.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(int position) {
                try {
                    int value = 1;
                    switch (position){
                        case 0:
                            value = 1;
                            break;
                        case 1:
                            value = -1;
                            break;
                    }

                        sortSettings.put("calories", value);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        proteinSegment.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(int position) {
                try {
                    int value = 1;
                    switch (position){
                        case 0:
                            value = 1;
                            break;
                        case 1:
                            value = -1;
                            break;
                    }

                        sortSettings.put("protein", value);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        fatSegment.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(int position) {
                try {
                    int value = 1;
                    switch (position){
                        case 0:
                            value = 1;
                            break;
                        case 1:
                            value = -1;
                            break;
                    }

                        sortSettings.put("totalFat", value);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        carbsSegment.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(int position) {
                try {
                    int value = 1;
                    switch (position){
                        case 0:
                            value = 1;
                            break;
                        case 1:
                            value = -1;
                            break;
                    }

                        sortSettings.put("totalCarbs", value);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up the six switches in rootView and makes each toggle store its checked state under
     * the matching "is…_Enabled" key that loadSavedData reads back.
     */
    private void setUpSwitches(){
        foodNameSwitch = (Switch) rootView.findViewById(R.id.switchFoodName_sortfilter);
        brandNameSwitch = (Switch) rootView.findViewById(R.id.switchBrandName_sortfilter);
        caloriesSwitch = (Switch) rootView.findViewById(R.id.switchCalories_sortfilter);
        proteinSwitch = (Switch) rootView.findViewById(R.id.switchProtein_sortfilter);
        fatSwitch = (Switch) rootView.findViewById(R.id.switchFat_sortfilter);
        carbsSwitch = (Switch) rootView.findViewById(R.id.switchCarbs_sortfilter);

        foodNameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // Stores a real boolean, so loadSavedData's getBoolean reads it back directly.
                    sortSettings.put("isFoodName_Enabled", isChecked);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        brandNameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    sortSettings.put("isBrandName_Enabled", isChecked);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        caloriesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    sortSettings.put("isCalories_Enabled", isChecked);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        proteinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    sortSettings.put("isProtein_Enabled", isChecked);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        fatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    sortSettings.put("isTotalFat_Enabled", isChecked);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        carbsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    sortSettings.put("isTotalCarbs_Enabled", isChecked);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing when the fragment was not attached to a MainActivity. Otherwise it hides the
     * keyboard before leaving.
     */
    public void actionBack(){
        if(mainActivity != null){
            IDUtilityManager.hideKeyboard(mainActivity);
            mainActivity.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_sort_filter_function, container, false);

        // The cast requires the host activity to be a MainActivity. The preferences lookup below
        // also depends on it.
        mainActivity = (MainActivity) getActivity();
        getFragmentManager();
        preferences = mainActivity.getSharedPreferences(Constant.SMARTCHEF_PREF, mainActivity.MODE_PRIVATE);

        sortButton = (Button) rootView.findViewById(R.id.btnLetsSort_sortfilter);

        // Saves the whole sortSettings object, including keys the user never touched, then leaves
        // the screen.
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(Constant.SEL_SORTFUNCTION, sortSettings.toString());

                // commit writes synchronously, so the new settings are stored before actionBack
                // leaves the screen.
                editor.commit();

                actionBack();
            }
        });

        // Set up switches
        setUpSwitches();

        setUpSegments();

        // Must run after both setup calls, because it uses the view fields they fill. Running it
        // earlier would leave those fields null.
        loadSavedData();

        return rootView;
    }
}
