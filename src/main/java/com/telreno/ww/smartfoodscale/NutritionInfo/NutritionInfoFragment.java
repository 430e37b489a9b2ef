/*
 * Shows the nutrition of one selected food scaled to the weight on a connected scale, with each
 * value measured against the user's daily goals. The food arrives as Gson JSON, either in the
 * fragment arguments through getFoodInfo or as a JSON string through loadData, and is copied into
 * foodItem; its per-100 g values are the base for all later scaling. Each new weight in grams is
 * stored in weightReading, whether it comes from an activity callback, a manual entry or a tare.
 * handleWeightEntry then formats it in the selected unit, refreshFoodItem turns it back into grams
 * and rebuilds foodItem, reloadDataWithDV draws goal percentages and updateTotalUI formats the
 * totals. onViewCreated must bind the views and create foodItem before any of this runs, and
 * readings only redraw the screen after it has loaded the goals and set isDataReady.
 */
package com.telreno.ww.smartfoodscale.NutritionInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.telreno.ww.smartfoodscale.ActivityListener;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.LanguagePicker.LocalizationHelper;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.Models.FoodItem;
import com.telreno.ww.smartfoodscale.Models.ManualWeightEntry;
import com.telreno.ww.smartfoodscale.Models.NutritionGoals;
import com.telreno.ww.smartfoodscale.NutritionsGoals.NutritionsGoalsFragment;
import com.telreno.ww.smartfoodscale.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with MainActivity in onCreateView, so scale readings arrive through the
 * ActivityListener callbacks for as long as this fragment is the activity's listener.
 */
public class NutritionInfoFragment extends Fragment implements ActivityListener {


    /**
     * Kept so that setColorThemeDisplay and the nutrition-facts loaders can look up views after
     * onCreateView has returned.
     */
    View rootView;
    TextView connectionStatusView;
    MainActivity mainActivity;
    /**
     * One preferences file holds the nutrition goals, the manual-entry counter and the last chosen
     * unit; the editor below writes to the same file.
     */
    private SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;
    String loginType;

    // Values
    public float calorieDNG, carbsDNG, fatDNG, proteinDNG, fiberDNG, sugarDNG, sodiumDNG, potassiumDNG;
    TextView foodNameView;

    TextView calorieView, fatView, proteinView, carbsView, fiberView, sugarView, sodiumView, potassiumView, weightReadingView;
    DonutProgress calorieProgress, carbsProgress, fatProgress, proteinProgress;

    /**
     * Readings that arrive while isDataReady is false are only stored, not drawn; isPlateBuilder,
     * read from the arguments, stops the select button from navigating.
     */
    Boolean isDataReady = false, isPlateBuilder = false;

    /**
     * Holds the item as scaled to the latest reading. refreshFoodItem replaces it on every
     * reading, and only its foodType100g values carry over unchanged from one reading to the next.
     */
    FoodItem foodItem;
    /**
     * Always grams. Unit conversion happens only for display, and the overload limits in
     * handleWeightEntry compare against this gram value whatever unit is shown.
     */
    float weightReading;
    String currentUnit;
    Button unitButton, backButton, selectButton;
    /**
     * A position in unitNames, and the case number used by every unit switch in this class; the
     * two must stay in the same order.
     */
    int weightUnitIndex;
    String colorTheme;
    /**
     * Only a placeholder until onViewCreated replaces it with the 11-entry localized list, or the
     * 20-entry list for one login type and region, whose positions match the switch cases 0 to 19.
     */
    String[] unitNames = {"g", "kg", "lb", "oz", "ml (water)", "ml (milk)"};

    // Formatted nutrition totals for the selected food
    String weightText,calorieText, fatText, satFatText, transFatText, cholesterolText, sodiumText,
            potassiumText, carbsText, fiberText, sugarText, proteinText;


    /**
     * Returns null when nothing was saved yet, because the preference default is null; the
     * manual-entry click handler then starts a fresh counter.
     */
    private ManualWeightEntry getDataManualWeightEntry(){
        String json = preferences.getString("Manual_Weight_Entry", null);
        return new Gson().fromJson(json,ManualWeightEntry.class);
    }

    /**
     * Fills foodItem from the "SELECTED_FOOD" argument and draws it. At this point in
     * onViewCreated the goal fields have not been loaded yet, so the goal percentages are computed
     * against their default of 0 and zeroed by the NaN and Infinity guards in reloadDataWithDV
     * until the later reading redraws them.
     */
    private void getFoodInfo() {
        Bundle bundle = getArguments();

        // With no arguments the fragment keeps the empty item and the "0g" placeholders set in
        // onViewCreated.
        if (bundle == null) return;

        // A missing key gives a null string, and Gson returns null for null input, so the copy
        // below is skipped.
        String json = bundle.getString("SELECTED_FOOD", null);
        FoodItem selectedFoodItem = new Gson().fromJson(json, FoodItem.class);

        if (selectedFoodItem != null) {
            // The brand is appended after " - " only when present, so a food without a brand shows
            // just its name.
            if(selectedFoodItem.foodType.brand != null){
                foodNameView.setText(selectedFoodItem.foodType.foodName + " - " + selectedFoodItem.foodType.brand);
            }else {
                foodNameView.setText(selectedFoodItem.foodType.foodName);
            }



            // Fields are copied one by one into the existing foodItem instead of replacing it, so
            // values not listed here keep what onViewCreated's new FoodItem gave them.
            foodItem.foodType.foodName = selectedFoodItem.foodType.foodName;
            foodItem.foodType.brand = selectedFoodItem.foodType.brand;
            foodItem.foodType.foodID = selectedFoodItem.foodType.foodID;
            foodItem.foodType.unitID = selectedFoodItem.foodType.unitID;
            foodItem.foodType.versionID = selectedFoodItem.foodType.versionID;

            // The unit fields are taken from the fragment's current state, not from the selected
            // food.
            foodItem.weightUnitType = weightUnitIndex;
            foodItem.currentUnit = currentUnit;

            // foodType and defaultFoodType both start from the selected item's foodType; only
            // foodType is drawn before the first reading rescales everything.
            foodItem.foodType.calorie = selectedFoodItem.foodType.calorie;
            foodItem.foodType.fat = selectedFoodItem.foodType.fat;
            foodItem.foodType.fatSat = selectedFoodItem.foodType.fatSat;
            foodItem.foodType.fatTrans = selectedFoodItem.foodType.fatTrans;
            foodItem.foodType.cholestrol = selectedFoodItem.foodType.cholestrol;
            foodItem.foodType.sodium = selectedFoodItem.foodType.sodium;
            foodItem.foodType.potassium = selectedFoodItem.foodType.potassium;
            foodItem.foodType.carbs = selectedFoodItem.foodType.carbs;
            foodItem.foodType.fiber = selectedFoodItem.foodType.fiber;
            foodItem.foodType.sugar = selectedFoodItem.foodType.sugar;
            foodItem.foodType.protein = selectedFoodItem.foodType.protein;
            foodItem.foodType.spv = selectedFoodItem.foodType.spv;


            foodItem.defaultFoodType.calorie = selectedFoodItem.foodType.calorie;
            foodItem.defaultFoodType.fat = selectedFoodItem.foodType.fat;
            foodItem.defaultFoodType.fatSat = selectedFoodItem.foodType.fatSat;
            foodItem.defaultFoodType.fatTrans = selectedFoodItem.foodType.fatTrans;
            foodItem.defaultFoodType.cholestrol = selectedFoodItem.foodType.cholestrol;
            foodItem.defaultFoodType.sodium = selectedFoodItem.foodType.sodium;
            foodItem.defaultFoodType.potassium = selectedFoodItem.foodType.potassium;
            foodItem.defaultFoodType.carbs = selectedFoodItem.foodType.carbs;
            foodItem.defaultFoodType.fiber = selectedFoodItem.foodType.fiber;
            foodItem.defaultFoodType.sugar = selectedFoodItem.foodType.sugar;
            foodItem.defaultFoodType.protein = selectedFoodItem.foodType.protein;
            foodItem.defaultFoodType.spv = selectedFoodItem.foodType.spv;



            // These per-100 g values are the base that refreshFoodItem scales on every later
            // reading, so a food without them ends up with zero nutrients once a weight arrives.
            foodItem.foodType100g.calorie = selectedFoodItem.foodType100g.calorie;
            foodItem.foodType100g.fat = selectedFoodItem.foodType100g.fat;
            foodItem.foodType100g.fatSat = selectedFoodItem.foodType100g.fatSat;
            foodItem.foodType100g.fatTrans = selectedFoodItem.foodType100g.fatTrans;
            foodItem.foodType100g.cholestrol = selectedFoodItem.foodType100g.cholestrol;
            foodItem.foodType100g.sodium = selectedFoodItem.foodType100g.sodium;
            foodItem.foodType100g.potassium = selectedFoodItem.foodType100g.potassium;
            foodItem.foodType100g.carbs = selectedFoodItem.foodType100g.carbs;
            foodItem.foodType100g.fiber = selectedFoodItem.foodType100g.fiber;
            foodItem.foodType100g.sugar = selectedFoodItem.foodType100g.sugar;
            foodItem.foodType100g.protein = selectedFoodItem.foodType100g.protein;
            foodItem.foodType100g.spv = selectedFoodItem.foodType100g.spv;
            foodItem.foodType100g.alcohol = selectedFoodItem.foodType100g.alcohol;

            // reloadDataWithDV draws the goal rings and per-value texts, and updateTotalUI
            // refreshes the formatted totals for the nutrition-facts views.
            reloadDataWithDV();
            updateTotalUI();

        }
    }

    /**
     * The cast requires the button's background to be a GradientDrawable, and Color.parseColor
     * throws IllegalArgumentException for text it cannot parse. The border is 5 px wide and the
     * text takes the same color as the border.
     */
    public static void setRoundedDrawable(Button button, String color) {
        GradientDrawable background = (GradientDrawable) button.getBackground();
        background.setStroke(5, Color.parseColor(color));
        background.setCornerRadius(80f);
        button.setTextColor(Color.parseColor(color));
    }

    public void actionBack() {
        // The keyboard is hidden first, because a manual-entry field may still hold focus when the
        // screen is left.
        IDUtilityManager.hideKeyboard(mainActivity);
        mainActivity.onBackPressed();
    }

    public void actionTareZeroInfo(View view) {
        // Besides asking the scale to tare, the local reading is zeroed and redrawn right away, so
        // the screen shows 0 without waiting for the next reading from the scale.
        mainActivity.sendBTCommand("tare");
        weightReading = 0f;
        handleWeightEntry();
    }

    /**
     * This dialog saves the chosen position under the last-unit preference key and makes it the
     * activity's unit, which handleWeightEntry shows.
     */
    public void changeUnit() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_select_unitlist, null);
        dialogBuilder.setView(dialogView);

        final ListView listView = (ListView) dialogView.findViewById(R.id.listview);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity,android.R.layout.simple_list_item_1,android.R.id.text1, unitNames);
        listView.setAdapter(adapter);

        final AlertDialog dialog = dialogBuilder.create();
        Window window = dialog.getWindow();
        // The size and gravity are set on the window before show, so the list dialog opens
        // centered at its content size.
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                String selection = (String) listView.getItemAtPosition(position);

                // The list position is stored as the unit index; commit writes synchronously, so
                // the choice is on disk before the activity converts its unit.
                prefsEditor.putInt("com.telreno.ww.smartfoodscale_last_unit",position);
                prefsEditor.commit();
                // The activity's unit must change first, because handleWeightEntry, reached
                // through changeUnit(int), reads weightUnitIndex back from
                // mainActivity.currentUnitType.
                mainActivity.convertUnit(position, false, "");
                changeUnit(position);

                dialog.hide();
            }
        });

        Button buttonCancel = (Button) dialogView.findViewById(R.id.buttoncancellist);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hide();
            }
        });
        dialog.show();

    }

    /**
     * Stores the index, but handleWeightEntry overwrites it with mainActivity.currentUnitType
     * whenever mainActivity is set, so the value stored here only decides the unit when there is
     * no activity.
     */
    public void changeUnit(int index) {
        weightUnitIndex = index;

        switch (weightUnitIndex) {
            default:
                break;
        }

        handleWeightEntry();
    }

    /**
     * Loads the daily goals into the DNG fields that reloadDataWithDV divides by. Saved goals are
     * strings; Float.valueOf throws NumberFormatException, which is not caught here, for any value
     * that is not a number once "g" is removed.
     */
    public void getNutritionGoals() {
        String json = preferences.getString(Constant.Nutrition_Goals, null);
        Gson gson = new Gson();

        if(json != null){
            NutritionGoals nutritionGoals = gson.fromJson(json, NutritionGoals.class);

            calorieDNG = Float.valueOf(nutritionGoals.Calories);
            // Carbs, fat and protein may be stored with a trailing "g": "250g" becomes 250. The
            // other goals are parsed as stored.
            carbsDNG= Float.valueOf(nutritionGoals.Carbs.replace("g",""));
            fatDNG = Float.valueOf(nutritionGoals.Fat.replace("g",""));
            proteinDNG = Float.valueOf(nutritionGoals.Protein.replace("g",""));
            fiberDNG = Float.valueOf(nutritionGoals.Fiber);
            sugarDNG = Float.valueOf(nutritionGoals.Sugar);
            sodiumDNG = Float.valueOf(nutritionGoals.Sodium);
            potassiumDNG = Float.valueOf(nutritionGoals.Potassium);

        }else{
            // Without saved goals these fixed defaults apply, so a 130 kcal portion shows 130 /
            // 2000 × 100 = 6.5% of the calorie goal.
            calorieDNG = 2000f;
            carbsDNG = 250f;
            fatDNG = 67f;
            proteinDNG = 100f;
            fiberDNG = 30;
            sugarDNG = 25;
            sodiumDNG = 1500;
            potassiumDNG = 4700;

        }

    }


    // Converts the current reading to the selected unit and refreshes the display
    public void handleWeightEntry() {
        // Stays 0 for an index with no case, so refreshFoodItem then scales every nutrient to 0.
        float value = 0f;

        if(mainActivity != null){
            // The activity's unit takes priority over the fragment's own index whenever the
            // activity is set.
            weightUnitIndex = mainActivity.currentUnitType;
            // An index past the end of the current list leaves currentUnit as it was; cases 6 to
            // 19 below set their own label anyway.
            if (weightUnitIndex < unitNames.length && unitNames != null) {
                currentUnit = unitNames[weightUnitIndex];
            }
        }else {
            currentUnit = unitNames[weightUnitIndex];
        }

        String readingText = "0";

        // Each case turns grams into the shown unit; refreshFoodItem applies the inverse factor,
        // so a change here needs the matching change there. Example: 250 g with index 1 gives
        // 0.250 and the text "0.250".
        switch (weightUnitIndex) {
            case 0: // g
                value = weightReading;
                readingText = String.format("%d", (int) value);
                // For the two device names checked here, grams show one decimal when
                // readingDecimal is 1 and two decimals for any other value; other devices keep the
                // whole-number text.
                if(mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef")) {
                    if (mainActivity.readingDecimal == 1)
                        readingText = String.format("%.1f", value);
                    else
                        readingText = String.format("%.2f", value);
                }
                break;

            case 1: // kg
                value = weightReading / 1000;
                readingText = String.format("%.3f", value);
                break;
            case 2: // lb
                // 1000 g × 0.0022046 = 2.2046, shown as "2.205" with three decimals.
                value = (float) (weightReading * 0.0022046);
                readingText = String.format("%.3f", value);
                break;
            case 3: // oz
                value = (float) (weightReading * 0.035274);
                readingText = String.format("%.3f", value);
                break;
            // 100 g × 0.033814 = 3.3814, shown as "3.381".
            case 4: // fl oz
                value = (float) (weightReading * 0.033814);
                readingText = String.format("%.3f", value);
                break;
            // The same number as grams, but labelled "ml", with the same decimal rule for the two
            // device names.
            case 5: // ml
                value = weightReading;
                readingText = String.format("%d", (int) value);
                currentUnit = "ml";
                if(mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef")) {
                    if (mainActivity.readingDecimal == 1)
                        readingText = String.format("%.1f", value);
                    else
                        readingText = String.format("%.2f", value);
                }
                break;

            // The reading is divided by 1.035: 1035 g shows as 1000.00 ml.
            case 6: // ml
                value = weightReading / 1.035f;
                readingText = String.format("%.2f", value);
                currentUnit = "ml";
                break;

            // Cases 7 to 19 divide grams by the gram size of one unit, for example 31.1035 g per
            // troy ounce, and set the label themselves instead of taking it from unitNames.
            case 7: // Grains
                value = (float) (weightReading / 0.0647989);
                readingText = String.format("%.3f", value);
                currentUnit = "gn";
                break;

            case 8: // Carats
                value = (float) (weightReading / 0.2);
                readingText = String.format("%.3f", value);
                currentUnit = "ct";
                break;

            case 9: // Troy pennyweight
                value = (float) (weightReading / 1.55517);
                readingText = String.format("%.3f", value);
                currentUnit = "dwt";
                break;

            case 10: // Troy ounces
                value = (float) (weightReading / 31.1035);
                readingText = String.format("%.3f", value);
                currentUnit = "ozt";
                break;

            // Cases 11 to 19 use three regional sizes for each of the three units, such as 5, 3.5
            // and 3.78 g; only the 20-entry unit list, built in onViewCreated, reaches them.
            case 11: // 钱
                value = weightReading / 5f;
                readingText = String.format("%.2f", value);
                currentUnit = "钱";
                break;
            case 12: // 钱
                value = weightReading / 3.5f;
                readingText = String.format("%.2f", value);
                currentUnit = "钱";
                break;
            case 13: // 钱
                value = weightReading / 3.78f;
                readingText = String.format("%.2f", value);
                currentUnit = "钱";
                break;

            case 14: // 兩
                value = weightReading / 50f;
                readingText = String.format("%.2f", value);
                currentUnit = "兩";
                break;
            case 15: // 兩
                value = weightReading / 37.5f;
                readingText = String.format("%.2f", value);
                currentUnit = "兩";
                break;
            case 16: // 兩
                value = weightReading / 37.8f;
                readingText = String.format("%.2f", value);
                currentUnit = "兩";
                break;

            case 17: // 斤
                value = weightReading / 500f;
                readingText = String.format("%.2f", value);
                currentUnit = "斤";
                break;
            case 18: // 斤
                value = weightReading / 600f;
                readingText = String.format("%.2f", value);
                currentUnit = "斤";
                break;
            case 19: // 斤
                value = weightReading / 604.7898f;
                readingText = String.format("%.2f", value);
                currentUnit = "斤";
                break;

            default:
                break;
        }


        // The overload text replaces only the number on screen, and the limits are in grams. For
        // the one device name checked here the limit is 15000 g; for others it depends on
        // readingDecimal: above 4999 g when 0, 3000 g when 1 and 500 g when 2, so 600 g with
        // readingDecimal 2 shows "overload".
        if (mainActivity.deviceConnected.equals("smartchef01")) {
            if (weightReading > 15000)
                readingText = "overload";
        } else {
            if (mainActivity.readingDecimal==0  &&  weightReading > 4999 )
                readingText = "overload";
            else if (mainActivity.readingDecimal==1  &&  weightReading > 3000 )
                readingText = "overload";
            else if (mainActivity.readingDecimal==2  &&  weightReading > 500 )
                readingText = "overload";
        }


        // value is still passed on after an overload, so the nutrients keep scaling with the real
        // reading.
        weightReadingView.setText(readingText);
        unitButton.setText(currentUnit);

        // refreshFoodItem replaces foodItem and redraws the goal rings; updateTotalUI must follow
        // so the formatted totals come from the new item.
        refreshFoodItem(value);
        updateTotalUI();
    }

    /**
     * Builds a fresh FoodItem for the shown value. Example: 0.25 kg gives convertedValue 250, and
     * carbs of 14 g per 100 g give 14 / 100 × 250 = 35 g.
     */
    private void refreshFoodItem(float value) {
        // value converted back to grams, used to scale the per-100g nutrients
        float convertedValue = value;

        // Each case must undo its partner in handleWeightEntry: 3.3814 at index 4 divided by
        // 0.033814 gives 100 g again. An unknown index leaves convertedValue equal to value, which
        // handleWeightEntry has left at 0.
        switch (weightUnitIndex) {
            case 0: // g
                break;
            case 1: // Kg
                convertedValue = value * 1000;
                break;
            case 2: // Lb
                convertedValue = (float) (value / 0.0022046);
                break;
            case 3: // Oz
                convertedValue = (float) (value / 0.035274);
                break;
            case 4: // Fl Oz(Water)
                convertedValue = (float) (value / 0.033814);
                break;
            case 5: // ml
                break;
            case 6: // ml (Milk)
                convertedValue = value * 1.035f;
                break;
            case 7: // Grains
                convertedValue = (float) (value * 0.0647989);
                break;
            case 8: // Carats
                convertedValue = (float) (value * 0.2);
                break;
            case 9: // Troy pennyweight
                convertedValue = (float) (value * 1.55517);
                break;
            case 10: // Troy ounces
                convertedValue = (float) (value * 31.1035);
                break;
            case 11: // 钱
                convertedValue = value * 5f;
                currentUnit = "钱";
                break;
            case 12: // 钱
                convertedValue = value * 3.5f;
                currentUnit ="钱";
                break;
            case 13: // 钱
                convertedValue = value * 3.78f;
                currentUnit = "钱";
                break;
            case 14: // 兩
                convertedValue = value * 50f;
                currentUnit = "兩";
                break;
            case 15: // 兩
                convertedValue = value * 37.5f;
                currentUnit = "兩";
                break;
            case 16: // 兩
                convertedValue = value * 37.8f;
                currentUnit = "兩";
                break;
            case 17: // 斤
                convertedValue = value * 500f;
                currentUnit = "斤";
                break;
            case 18: // 斤
                convertedValue = value * 600f;
                currentUnit = "斤";
                break;
            case 19: // 斤
                convertedValue = value * 604.7898f;
                currentUnit = "斤";
                break;

            default:
                break;
        }

        // The item is rebuilt rather than edited, so any FoodItem field not copied below goes back
        // to its default on each reading.
        FoodItem targetItem = new FoodItem();

        targetItem.weightInGrams = value;
        targetItem.foodType.foodName = foodItem.foodType.foodName;
        targetItem.foodType.brand = foodItem.foodType.brand;
        targetItem.foodType.foodID = foodItem.foodType.foodID;
        targetItem.foodType.unitID = foodItem.foodType.unitID;
        targetItem.foodType.versionID = foodItem.foodType.versionID;

        targetItem.weight = value;
        targetItem.foodType.picSource = foodItem.foodType.picSource;
        targetItem.foodType.fitbitFoodID = foodItem.foodType.fitbitFoodID;
        targetItem.weightUnitType = weightUnitIndex;
        targetItem.currentUnit = currentUnit;

        // Every nutrient is the per-100 g amount scaled to the gram weight, so a reading of 0
        // gives zero nutrients and 200 g gives twice the per-100 g values.
        targetItem.foodType.alcohol = foodItem.foodType100g.alcohol / 100 * convertedValue;
        targetItem.foodType.carbs = foodItem.foodType100g.carbs / 100 * convertedValue;
        targetItem.foodType.fat = foodItem.foodType100g.fat / 100 * convertedValue;
        targetItem.foodType.fatSat = foodItem.foodType100g.fatSat / 100 * convertedValue;
        targetItem.foodType.fatTrans = foodItem.foodType100g.fatTrans / 100 * convertedValue;
        targetItem.foodType.cholestrol = foodItem.foodType100g.cholestrol / 100 * convertedValue;
        targetItem.foodType.sodium = foodItem.foodType100g.sodium / 100 * convertedValue;
        targetItem.foodType.potassium = foodItem.foodType100g.potassium / 100 * convertedValue;
        targetItem.foodType.fiber = foodItem.foodType100g.fiber / 100 * convertedValue;
        targetItem.foodType.protein = foodItem.foodType100g.protein / 100 * convertedValue;
        // sugarAlcohol is filled from the per-100 g sugar value, so it always equals sugar here.
        targetItem.foodType.sugarAlcohol = foodItem.foodType100g.sugar / 100 * convertedValue;
        targetItem.foodType.sugar = foodItem.foodType100g.sugar / 100 * convertedValue;
        targetItem.foodType.calorie = foodItem.foodType100g.calorie / 100 * convertedValue;
        targetItem.foodType.spv = foodItem.foodType100g.spv / 100 * convertedValue;

        // defaultFoodType gets the same scaled amounts, but only for the fields listed; the rest
        // keep FoodItem's defaults.
        targetItem.defaultFoodType.picSource = foodItem.defaultFoodType.picSource;
        targetItem.defaultFoodType.foodName = foodItem.defaultFoodType.foodName;
        targetItem.defaultFoodType.currentUnit = currentUnit;
        targetItem.defaultFoodType.alcohol = foodItem.foodType100g.alcohol / 100 * convertedValue;
        targetItem.defaultFoodType.carbs = foodItem.foodType100g.carbs / 100 * convertedValue;
        targetItem.defaultFoodType.fat = foodItem.foodType100g.fat / 100 * convertedValue;
        targetItem.defaultFoodType.fatSat = foodItem.foodType100g.fatSat / 100 * convertedValue;
        targetItem.defaultFoodType.fiber = foodItem.foodType100g.fiber / 100 * convertedValue;
        targetItem.defaultFoodType.protein = foodItem.foodType100g.protein / 100 * convertedValue;
        targetItem.defaultFoodType.sugarAlcohol = foodItem.foodType100g.sugar / 100 * convertedValue;
        targetItem.defaultFoodType.sugar = foodItem.foodType100g.sugar / 100 * convertedValue;
        targetItem.defaultFoodType.calorie = foodItem.foodType100g.calorie / 100 * convertedValue;
        targetItem.defaultFoodType.spv = foodItem.foodType100g.spv / 100 * convertedValue;

        // The base values are carried over unscaled so the next reading can scale from them again.
        targetItem.foodType100g.calorie = foodItem.foodType100g.calorie;
        targetItem.foodType100g.fat = foodItem.foodType100g.fat;
        targetItem.foodType100g.fatSat = foodItem.foodType100g.fatSat;
        targetItem.foodType100g.fatTrans = foodItem.foodType100g.fatTrans;
        targetItem.foodType100g.cholestrol = foodItem.foodType100g.cholestrol;
        targetItem.foodType100g.sodium = foodItem.foodType100g.sodium;
        targetItem.foodType100g.potassium = foodItem.foodType100g.potassium;
        targetItem.foodType100g.carbs = foodItem.foodType100g.carbs;
        targetItem.foodType100g.fiber = foodItem.foodType100g.fiber;
        targetItem.foodType100g.sugar = foodItem.foodType100g.sugar;
        targetItem.foodType100g.protein = foodItem.foodType100g.protein;
        targetItem.foodType100g.spv = foodItem.foodType100g.spv;
        targetItem.foodType100g.alcohol = foodItem.foodType100g.alcohol;


        // foodItem is replaced on every reading, and the next reading scales again from
        // targetItem.foodType100g.
        foodItem = targetItem;

        reloadDataWithDV();
    }


    /**
     * Takes a JSON string whose "SELECTED_FOOD" value is itself Gson JSON of a FoodItem, and fills
     * foodItem the same way getFoodInfo does. "SELECTED_UNIT" sets currentUnit; "SELECTED_WEIGHT"
     * is only parsed here.
     */
    public void loadData(String jsonString) {
        String json = "";

        try {
            JSONObject jsonResponse = new JSONObject(jsonString);
            // Any JSONException, such as a missing key, leaves json at its initial empty text, and
            // the null check below then decides whether the screen changes.
            json = jsonResponse.getString("SELECTED_FOOD");
            Float selectedValue = Float.valueOf(jsonResponse.getString("SELECTED_WEIGHT"));
            String selectedUnit = jsonResponse.getString("SELECTED_UNIT");
            currentUnit = selectedUnit;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        FoodItem selectedFoodItem = new Gson().fromJson(json, FoodItem.class);


        if (selectedFoodItem != null) {
            if (selectedFoodItem.foodType.brand != null) {
                foodNameView.setText(selectedFoodItem.foodType.foodName + " - " + selectedFoodItem.foodType.brand);
            } else {
                foodNameView.setText(selectedFoodItem.foodType.foodName);
            }

            foodItem.foodType.foodName = selectedFoodItem.foodType.foodName;
            foodItem.foodType.brand = selectedFoodItem.foodType.brand;
            foodItem.foodType.foodID = selectedFoodItem.foodType.foodID;
            foodItem.foodType.unitID = selectedFoodItem.foodType.unitID;
            foodItem.foodType.versionID = selectedFoodItem.foodType.versionID;

            // weightUnitIndex is not touched here, so the item records whatever unit index the
            // fragment already had.
            foodItem.weightUnitType = weightUnitIndex;
            foodItem.currentUnit = currentUnit;

            foodItem.foodType.calorie = selectedFoodItem.foodType.calorie;
            foodItem.foodType.fat = selectedFoodItem.foodType.fat;
            foodItem.foodType.fatSat = selectedFoodItem.foodType.fatSat;
            foodItem.foodType.fatTrans = selectedFoodItem.foodType.fatTrans;
            foodItem.foodType.cholestrol = selectedFoodItem.foodType.cholestrol;
            foodItem.foodType.sodium = selectedFoodItem.foodType.sodium;
            foodItem.foodType.potassium = selectedFoodItem.foodType.potassium;
            foodItem.foodType.carbs = selectedFoodItem.foodType.carbs;
            foodItem.foodType.fiber = selectedFoodItem.foodType.fiber;
            foodItem.foodType.sugar = selectedFoodItem.foodType.sugar;
            foodItem.foodType.protein = selectedFoodItem.foodType.protein;
            foodItem.foodType.spv = selectedFoodItem.foodType.spv;





            foodItem.defaultFoodType.calorie = selectedFoodItem.foodType.calorie;
            foodItem.defaultFoodType.fat = selectedFoodItem.foodType.fat;
            foodItem.defaultFoodType.fatSat = selectedFoodItem.foodType.fatSat;
            foodItem.defaultFoodType.fatTrans = selectedFoodItem.foodType.fatTrans;
            foodItem.defaultFoodType.cholestrol = selectedFoodItem.foodType.cholestrol;
            foodItem.defaultFoodType.sodium = selectedFoodItem.foodType.sodium;
            foodItem.defaultFoodType.potassium = selectedFoodItem.foodType.potassium;
            foodItem.defaultFoodType.carbs = selectedFoodItem.foodType.carbs;
            foodItem.defaultFoodType.fiber = selectedFoodItem.foodType.fiber;
            foodItem.defaultFoodType.sugar = selectedFoodItem.foodType.sugar;
            foodItem.defaultFoodType.protein = selectedFoodItem.foodType.protein;
            foodItem.defaultFoodType.spv = selectedFoodItem.foodType.spv;



            foodItem.foodType100g.calorie = selectedFoodItem.foodType100g.calorie;
            foodItem.foodType100g.fat = selectedFoodItem.foodType100g.fat;
            foodItem.foodType100g.fatSat = selectedFoodItem.foodType100g.fatSat;
            foodItem.foodType100g.fatTrans = selectedFoodItem.foodType100g.fatTrans;
            foodItem.foodType100g.cholestrol = selectedFoodItem.foodType100g.cholestrol;
            foodItem.foodType100g.sodium = selectedFoodItem.foodType100g.sodium;
            foodItem.foodType100g.potassium = selectedFoodItem.foodType100g.potassium;
            foodItem.foodType100g.carbs = selectedFoodItem.foodType100g.carbs;
            foodItem.foodType100g.fiber = selectedFoodItem.foodType100g.fiber;
            foodItem.foodType100g.sugar = selectedFoodItem.foodType100g.sugar;
            foodItem.foodType100g.protein = selectedFoodItem.foodType100g.protein;
            foodItem.foodType100g.spv = selectedFoodItem.foodType100g.spv;
            foodItem.foodType100g.alcohol = selectedFoodItem.foodType100g.alcohol;


            reloadDataWithDV();
            updateTotalUI();
        }
    }

    /**
     * Converts each value of foodItem.foodType into a percentage of its daily goal; a goal of 0
     * gives NaN or Infinity, which the guards below turn into 0.
     */
    private void reloadDataWithDV() {

        FoodItem.FoodType foodType = foodItem.foodType;

        float calorieValue = foodType.calorie;
        // 130 kcal against a 2000 kcal goal: 130 / 2000 × 100 = 6.5.
        float calorieResult = (calorieValue / calorieDNG) * 100f;

        float carbsValue = foodType.carbs;
        float carbsResult = (carbsValue / carbsDNG) * 100f;

        float fatValue = foodType.fat;
        float fatResult = (fatValue / fatDNG) * 100f;

        float proteinValue = foodType.protein;
        float proteinResult = (proteinValue / proteinDNG) * 100f;

        float fiberValue = foodType.fiber;
        float fiberResult = (fiberValue / fiberDNG) * 100f;

        float sugarValue = foodType.sugar;
        float sugarResult = (sugarValue / sugarDNG) * 100f;

        float sodiumValue = foodType.sodium;
        float sodiumResult = (sodiumValue / sodiumDNG) * 100f;

        float potassiumValue = foodType.potassium;
        float potassiumResult = (potassiumValue / potassiumDNG) * 100f;

        // Without these guards, a goal of 0, as before getNutritionGoals has run, would pass NaN
        // or Infinity to the progress views and to the color checks.
        if (Float.isNaN(calorieResult) || Float.isInfinite(calorieResult)) calorieResult = 0f;
        if (Float.isNaN(carbsResult) || Float.isInfinite(carbsResult)) carbsResult = 0f;
        if (Float.isNaN(fatResult) || Float.isInfinite(fatResult)) fatResult = 0f;
        if (Float.isNaN(proteinResult) || Float.isInfinite(proteinResult)) proteinResult = 0f;
        if (Float.isNaN(fiberResult) || Float.isInfinite(fiberResult)) fiberResult = 0f;
        if (Float.isNaN(sugarResult) || Float.isInfinite(sugarResult)) sugarResult = 0f;
        if (Float.isNaN(sodiumResult) || Float.isInfinite(sodiumResult)) sodiumResult = 0f;
        if (Float.isNaN(potassiumResult) || Float.isInfinite(potassiumResult)) potassiumResult = 0f;


        // The int cast truncates, so 6.5 shows as 6; protein goes through IDUtilityManager.round
        // instead.
        calorieProgress.setProgress((int) calorieResult);
        carbsProgress.setProgress((int) carbsResult);
        fatProgress.setProgress((int) fatResult);
        proteinProgress.setProgress((int) IDUtilityManager.round(proteinResult, 0));

        // Values are shown with two decimals and their unit, such as "130.00kcal"; sodium and
        // potassium use mg.
        calorieView.setText(String.format("%.2fkcal", foodItem.foodType.calorie));
        fatView.setText(String.format("%.2fg", foodItem.foodType.fat));
        proteinView.setText(String.format("%.2fg", foodItem.foodType.protein));
        carbsView.setText(String.format("%.2fg", foodItem.foodType.carbs));
        fiberView.setText(String.format("%.2fg", foodItem.foodType.fiber));
        sugarView.setText(String.format("%.2fg", foodItem.foodType.sugar));
        sodiumView.setText(String.format("%.2fmg", foodItem.foodType.sodium));
        potassiumView.setText(String.format("%.2fmg", foodItem.foodType.potassium));

        // Each value's text turns red when it reaches its daily goal (100%), and black otherwise.
        if (calorieResult >= 100) {
            calorieView.setTextColor(Color.RED);
        } else {
            calorieView.setTextColor(Color.BLACK);
        }

        if (carbsResult >= 100) {
            carbsView.setTextColor(Color.RED);
        } else {
            carbsView.setTextColor(Color.BLACK);
        }

        if (fatResult >= 100) {
            fatView.setTextColor(Color.RED);
        } else {
            fatView.setTextColor(Color.BLACK);
        }

        if (proteinResult >= 100) {
            proteinView.setTextColor(Color.RED);
        } else {
            proteinView.setTextColor(Color.BLACK);
        }

        if (fiberResult >= 100) {
            fiberView.setTextColor(Color.RED);
        } else {
            fiberView.setTextColor(Color.BLACK);
        }

        if (sugarResult >= 100) {
            sugarView.setTextColor(Color.RED);
        } else {
            sugarView.setTextColor(Color.BLACK);
        }

        if (sodiumResult >= 100) {
            sodiumView.setTextColor(Color.RED);
        } else {
            sodiumView.setTextColor(Color.BLACK);
        }

        if (potassiumResult >= 100) {
            potassiumView.setTextColor(Color.RED);
        } else {
            potassiumView.setTextColor(Color.BLACK);
        }

    }

    /**
     * The goals fragment is added on top of root_layout rather than replacing it, so this fragment
     * stays underneath. It is put on the back stack, so Back closes it; then the goals are read
     * again.
     */
    private void gotoNutritionGoals() {


        Bundle arg = new Bundle();
        // The goals fragment is told not to show its snackbar when opened from here.
        arg.putBoolean("IS_SNACKBAR", false);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        final Fragment newFragment = new NutritionsGoalsFragment();
        newFragment.setArguments(arg);



        // The child fragment manager is used, so the goals screen lives inside this fragment's
        // view and its back stack.
        ft.add(R.id.root_layout, newFragment, "nutritionsGoals");
        ft.addToBackStack(null);
        ft.commit();
        final FragmentManager manager = getChildFragmentManager();
        // The callback also fires when the add itself is pushed; isAdded is still true then, so
        // the listener waits until the goals fragment has been popped.
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (!newFragment.isAdded()) {
                    // The listener removes itself, so every opening of the goals screen reloads
                    // the goals exactly once, and the current reading is redrawn against them.
                    manager.removeOnBackStackChangedListener(this);
                    getNutritionGoals();
                    handleWeightEntry();
                }
            }
        });
    }


    /**
     * Copies the strings prepared by updateTotalUI into the facts views, so updateTotalUI must
     * have run first or the texts are still unset.
     */
    public void loadNutritionFacts() {
        TextView weightView = (TextView) rootView.findViewById(R.id.tvValue_Total);
        TextView calorieView = (TextView) rootView.findViewById(R.id.tvValue_Calories);
        TextView totalFatView = (TextView) rootView.findViewById(R.id.tvValue_TotalFat);
        TextView satFatView = (TextView) rootView.findViewById(R.id.tvValue_SatFat);
        TextView transFatView = (TextView) rootView.findViewById(R.id.tvValue_TransFat);
        TextView cholestrolView = (TextView) rootView.findViewById(R.id.tvValue_Cholestrol);
        TextView sodiumView = (TextView) rootView.findViewById(R.id.tvValue_Sodium);
        TextView potassiumView = (TextView) rootView.findViewById(R.id.tvValue_Potassium);
        TextView carbsView = (TextView) rootView.findViewById(R.id.tvValue_Carbs);
        TextView fiberView = (TextView) rootView.findViewById(R.id.tvValue_Fiber);
        TextView sugarView = (TextView) rootView.findViewById(R.id.tvValue_Sugar);
        TextView proteinView = (TextView) rootView.findViewById(R.id.tvValue_Protein);

        weightView.setText(weightText);
        calorieView.setText(calorieText);
        totalFatView.setText(fatText);
        satFatView.setText(satFatText);
        transFatView.setText(transFatText);
        cholestrolView.setText(cholesterolText);
        sodiumView.setText(sodiumText);
        potassiumView.setText(potassiumText);
        carbsView.setText(carbsText);
        fiberView.setText(fiberText);
        sugarView.setText(sugarText);
        proteinView.setText(proteinText);
    }

    /**
     * Fills the five views that use a "_WW" id suffix, from the same strings that
     * loadNutritionFacts uses.
     */
    public void loadNutritionFactsWW() {
        TextView wwCalorieView = (TextView) rootView.findViewById(R.id.tvValue_Calories_WW);
        TextView wwCarbsView = (TextView) rootView.findViewById(R.id.tvValue_Carbs_WW);
        TextView wwSatFatView = (TextView) rootView.findViewById(R.id.tvValue_SatFat_WW);
        TextView wwSugarView = (TextView) rootView.findViewById(R.id.tvValue_Sugar_WW);
        TextView wwProteinView = (TextView) rootView.findViewById(R.id.tvValue_Protein_WW);

        wwCalorieView.setText(calorieText);
        wwCarbsView.setText(carbsText);
        wwSatFatView.setText(satFatText);
        wwSugarView.setText(sugarText);
        wwProteinView.setText(proteinText);
    }

    /**
     * Only prepares one-decimal strings such as "35.0 g" from the current foodItem; nothing is
     * drawn until a loadNutritionFacts method copies them into views.
     */
    public void updateTotalUI() {
        weightText = String.format("%.1f g", foodItem.weight);
        calorieText = String.format("%.1f kcal", foodItem.foodType.calorie);
        fatText = String.format("%.1f g", foodItem.foodType.fat);
        satFatText = String.format("%.1f g", foodItem.foodType.fatSat);
        transFatText = String.format("%.1f g", foodItem.foodType.fatTrans);
        cholesterolText = String.format("%.1f mg", foodItem.foodType.cholestrol);
        sodiumText = String.format("%.1f mg", foodItem.foodType.sodium);
        potassiumText = String.format("%.1f mg", foodItem.foodType.potassium);
        carbsText = String.format("%.1f g", foodItem.foodType.carbs);
        fiberText = String.format("%.1f g", foodItem.foodType.fiber);
        sugarText = String.format("%.1f g", foodItem.foodType.sugar);
        proteinText = String.format("%.1f g", foodItem.foodType.protein);
        String pheText = String.format("%.1f mg", foodItem.foodType.phe);
    }

    /**
     * Readings are ignored until an activity is attached; before isDataReady they are stored but
     * not drawn, so the last stored value is the one shown once onViewCreated draws.
     */
    public void notificationWeightReadingUpdate(float value) {

        if (mainActivity != null) {
            weightReading = value;
            if (isDataReady) {
                handleWeightEntry();
            }
        }

    }

    /**
     * The device and reading ids are dropped; every reading is handled the same way.
     */
    @Override
    public void notificationWeightReadingUpdate(float grams, String deviceID, int readingID) {
        notificationWeightReadingUpdate(grams);
    }

    @Override
    public void notificationBatteryStatusUpdate(int drawableId) {
    }

    /**
     * Sets both the label and its background color from resources for the connection state.
     */
    public void updateBlueToothStatus(Boolean isConnected) {
        if (isConnected) {
            connectionStatusView.setText(R.string.CONNECTED);

            connectionStatusView.setBackgroundResource(R.color.colorScaleConnect);

        } else {
            connectionStatusView.setText(R.string.DISCONNECTED);
            connectionStatusView.setBackgroundResource(R.color.colorScaleDisconnect);
        }
    }

    NavController navController;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mainActivity must be set here, before onViewCreated uses it to build the unit list and
        // read the connection state.
        rootView = inflater.inflate(R.layout.fragment_nutrition_info, container, false);
        mainActivity = (MainActivity) getActivity();
        // From here on the activity sends its weight readings to this fragment.
        mainActivity.setActivityListener(this);
        getFragmentManager();
        // A missing login type reads as "", which makes
        // setColorThemeDisplay use its fallback color.
        preferences = mainActivity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        prefsEditor = preferences.edit();
        // A missing login type reads as the empty default, which none of the login-type checks in
        // this class match.
        loginType = preferences.getString(Constant.PREF_LOGIN, "");

        connectionStatusView = (TextView) rootView.findViewById(R.id.tvTitle_Alert_Info);
        String country = preferences.getString(Constant.PREF_COUNTRY,"");


        // The root view has to be focusable in touch mode and hold focus, or it would not receive
        // the hardware Back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // handle back button, once: on the key's release
                    if (event.getAction() == KeyEvent.ACTION_UP) mainActivity.onBackPressed();

                    // Both the press and the release are consumed, so the key is not handled a
                    // second time elsewhere.
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires the view to sit inside a navigation host; the select button navigates with this
        // controller.
        navController = Navigation.findNavController(view);


        foodNameView = (TextView) view.findViewById(R.id.tv_FoodName_Info);
        calorieView = (TextView) view.findViewById(R.id.tvValue_Calorie_Info);
        fatView = (TextView) view.findViewById(R.id.tvValue_Fat_Info);
        proteinView = (TextView) view.findViewById(R.id.tvValue_Protein_Info);
        carbsView = (TextView) view.findViewById(R.id.tvValue_Carbohydrate_Info);
        fiberView = (TextView) view.findViewById(R.id.tvValue_Fiber_Info);
        sugarView = (TextView) view.findViewById(R.id.tvValue_Sugar_Info);
        sodiumView = (TextView) view.findViewById(R.id.tvValue_Sodium_Info);
        potassiumView = (TextView) view.findViewById(R.id.tvValue_Potassium_Info);

        calorieProgress = view.findViewById(R.id.progress_bar1_Info);
        carbsProgress = view.findViewById(R.id.progress_bar2_Info);
        fatProgress = view.findViewById(R.id.progress_bar3_Info);
        proteinProgress = view.findViewById(R.id.progress_bar4_Info);

        weightReadingView = (TextView) view.findViewById(R.id.tvWeightReading_Info);

        RelativeLayout landscapeLayout = ((RelativeLayout) view.findViewById(R.id.landscape_mode_placeholder));
        unitButton = (Button) view.findViewById(R.id.btnUnitChange_Info);
        unitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View target) {
                changeUnit();
            }
        });
        // Placeholder texts shown until a food is loaded or the first reading is drawn.
        foodNameView.setText("");
        calorieView.setText("0kcal");
        fatView.setText("0g");
        proteinView.setText("0g");
        carbsView.setText("0g");
        fiberView.setText("0g");
        sugarView.setText("0g");
        sodiumView.setText("0mg");
        potassiumView.setText("0mg");

        // Must exist before getFoodInfo and the first handleWeightEntry, which write into and read
        // from it.
        foodItem = new FoodItem();

        backButton = (Button)view.findViewById(R.id.btnBack_Info);
        selectButton = (Button)view.findViewById(R.id.btnSelect_Info);

        // Runs after the buttons are found, though it looks them up again from rootView itself.
        setColorThemeDisplay();

        // The order of this list defines the unit indexes: 0 g, 1 kg, 2 lb, 3 oz, 4 fl oz, 5 ml
        // for water, 6 ml for milk, then grains, carats, pennyweight and troy ounces up to 10.
        unitNames = new String[]{LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_GRAM), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_KG), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_LB), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_OZ), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_FLOZ) ,LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_ML_WATER), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_ML_MILK), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_GN), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_CT), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_DWT), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_OZT)};

        if (loginType.equals("smartchef")) {
            if (mainActivity.isChinaSpecific()) {
                // For this login type in the China-specific setup, nine regional units are
                // appended as indexes 11 to 19, which every unit switch in the class handles.
                unitNames = new String[]{LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_GRAM), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_KG), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_LB), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_OZ), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_FLOZ) ,LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_ML_WATER), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_ML_MILK), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_GN), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_CT), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_DWT), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_OZT), "钱（大陆)", "錢（台灣)", "錢（香港)", "兩（大陆)", "兩（台灣)", "兩（香港)", "斤（大陆)", "斤（台灣)", "斤（香港)"};
            }
        }

        // goto nutrition goals

        calorieProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View target) {
                gotoNutritionGoals();
            }
        });
        // Tapping any of the four progress rings opens the goals screen, which reloads the goals
        // when it closes.
        carbsProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View target) {
                gotoNutritionGoals();
            }
        });
        fatProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View target) {
                gotoNutritionGoals();
            }
        });
        proteinProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View target) {
                gotoNutritionGoals();
            }
        });


        // isDataReady is still false here, so this only stores 100 g; the weight taken from the
        // arguments replaces it at the end of this method.
        notificationWeightReadingUpdate(100);



        TextView manualEntry = (TextView)view.findViewById(R.id.tvWeightReading_ManualWeight_NutritionInfo);
        manualEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manual weight entry is limited by a counter saved with the date of its last use.
                ManualWeightEntry entry = getDataManualWeightEntry();

                // A first use starts at 5 with today's date, which the check below treats as
                // today.
                if(entry == null){
                    entry = new ManualWeightEntry();
                    entry.count = 5;
                    entry.date = new Date();
                }

                int count = entry.count;

                // A saved date from an earlier day resets the allowance to 5; a future date is
                // only logged and opens no dialog.
                Boolean isToday = DateUtils.isToday(entry.date.getTime());
                if(isToday == false) {
                    Date current = new Date();

                    if (current.after( entry.date )){
                        showManualWeightEntryAlert(5);
                    } else {
                        Log.d(Constant.TEXT_LOG, "The date is future day, we can't enable feature");
                    }

                } else {
                    // On the same day the stored count is used: 3 opens the dialog with 3 left,
                    // and 0 shows the limit alert instead.
                    if (count > 0) {
                        showManualWeightEntryAlert(entry.count);
                    } else {
                        IDUtilityManager.showOKAlert(getActivity(), Constant.MSG_ATTENTION, "Manual Entry Function can only be used 5 times per day");
                    }
                }


            }
        });


        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View target){
                // foodItem at this point is the item scaled to the latest reading, so the next
                // screen receives the weighed amounts.
                String jsonValue = new Gson().toJson(foodItem);

                Bundle arg = new Bundle();
                arg.putString("SELECTED_FOOD_JSON", jsonValue);

                // In plate-builder mode the button does nothing.
                if (!isPlateBuilder) {
                    navController.navigate(R.id.action_nutritionInfoFragment_to_homeFragment, arg);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
             public void onClick (View target){
                 actionBack();
            }
        });


        // Loads the food before the arguments below are read for weight and unit; both read the
        // same bundle.
        getFoodInfo();

        updateBlueToothStatus(mainActivity.isConnected);

        float weight = 0f;
        float totalWeight = 0f;

        Bundle bundle = getArguments();
        int index = 0;


        if(bundle != null){
            // When arguments exist they must carry "SELECTED_WEIGHT" as numeric text; a missing or
            // non-numeric value makes Float.valueOf throw.
            weight = Float.valueOf(getArguments().getString("SELECTED_WEIGHT"));
            currentUnit = getArguments().getString("SELECTED_UNIT");
            // A unit text not found in unitNames gives a negative index, which the next check
            // treats as grams.
            index = IDUtilityManager.getIndexOf(unitNames, currentUnit);
            isPlateBuilder =  getArguments().getBoolean("isPlateBuilder", false);
        }

        if(index < 0) weightUnitIndex = 0;
        else weightUnitIndex = index;

        totalWeight = weight;


        // Turns the passed weight into grams; these factors multiply by grams per unit, where
        // handleWeightEntry divides by it. Example: 8 oz × 28.3495 = 226.796 g.
        switch (weightUnitIndex) {
            case 0: // G
                break;
            case 1: // Kg
                totalWeight = weight * 1000;
                break;
            case 2: // Lb
                totalWeight = (float) (0.0 + weight * 453.592);
                break;
            case 3: // Oz
                totalWeight = (float) (0.0 + weight * 28.3495);
                break;
            case 4: // Oz(Water)
                totalWeight = (float) (0.0 + weight * 29.5735);
                break;
            case 5: // ml
                break;
            case 6: // ml (Milk)
                totalWeight = weight * 1.035f;
                break;
            case 7: // Grains
                // Grains are divided by grains per gram: 154.324 gn / 15.4324 = 10 g; carats
                // likewise divide by 5.
                totalWeight = (float) (weight / 15.4324);
                break;
            case 8: // Carats
                totalWeight = weight / 5f;
                break;
            case 9: // Troy pennyweight
                totalWeight = (float) (weight / 0.643015);
                break;
            case 10: // Troy ounces
                totalWeight = (float) (weight / 0.0321507);
                break;


            case 11: // 钱
                totalWeight = weight * 5f;
                currentUnit = "钱";
                break;
            case 12: // 钱
                totalWeight = weight * 3.5f;
                currentUnit = "钱";
                break;
            case 13: // 钱
                totalWeight = weight * 3.78f;
                currentUnit = "钱";
                break;
            case 14: // 两
                totalWeight = weight * 50f;
                currentUnit = "兩";
                break;
            case 15: // 两
                totalWeight = weight * 37.5f;
                currentUnit = "兩";
                break;

            case 16: // 两
                totalWeight = weight * 37.8f;
                currentUnit = "兩";
                break;

            case 17: // 斤
                totalWeight = weight * 500f;
                currentUnit = "斤";
                break;

            case 18: // 斤
                totalWeight = weight * 600f;
                currentUnit = "斤";
                break;

            case 19: // 斤
                totalWeight = weight * 604.7898f;
                currentUnit = "斤";
                break;

            default:
                break;
        }

        // Goals must be loaded before isDataReady opens the redraw path, so the first drawn
        // percentages use real goals.
        getNutritionGoals();
        isDataReady = true;
        updateBlueToothStatus(mainActivity.isConnected);
        // The gram weight is drawn in the activity's current unit, because handleWeightEntry reads
        // the unit from the activity rather than from the index found above.
        notificationWeightReadingUpdate(totalWeight);


    }


    /**
     * Each of six known login types takes its theme color from Constant; any other value,
     * including the empty default, takes the fixed green.
     */
    public void setColorThemeDisplay() {
        if (loginType.equals("smartchef")) {
            colorTheme = Constant.ColorTheme_SmartChef;
        }
        else if (loginType.equals("fitbit")) {
            colorTheme = Constant.ColorTheme_Fitbit;
        }
        else if (loginType.equals("howmuchphe")) {
            colorTheme = Constant.ColorTheme_HowMuchPHE;
        }
        else if (loginType.equals("ww")) {
            colorTheme = Constant.ColorTheme_WeightWatchers;
        }
        else if (loginType.equals("supertracker")) {
            colorTheme = Constant.ColorTheme_SuperTracker;
        }
        else if (loginType.equals("bakingratio")) {
            colorTheme = Constant.ColorTheme_BakingRatios;
        }
        else { colorTheme = "#a8ca78"; }

        // Looked up again from rootView, so this method works even when the button fields have not
        // been set yet.
        backButton = (Button) rootView.findViewById(R.id.btnBack_Info);
        selectButton = (Button) rootView.findViewById(R.id.btnSelect_Info);

        IDUtilityManager.colorButtonDrawable(backButton, colorTheme);
        IDUtilityManager.colorButtonDrawable(selectButton, colorTheme);
    }

    /**
     * Writes the counter and date as JSON under the key that getDataManualWeightEntry reads;
     * commit writes synchronously.
     */
    private void saveDataManualWeightEntry(int count, Date date){
        ManualWeightEntry entry = new ManualWeightEntry();
        entry.count = count;
        entry.date = date;

        Gson gson = new Gson();
        String json = gson.toJson(entry);

        prefsEditor.putString("Manual_Weight_Entry", json);
        prefsEditor.commit();
    }


    /**
     * The count passed in is only shown and decremented; the daily checks are done by the caller.
     */
    public void showManualWeightEntryAlert(int freeInputsLeft){
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.alert_manualweight, null);
        final EditText input = (EditText) dialogView.findViewById(R.id.tfManualEntry);
        TextView subTitleText = (TextView) dialogView.findViewById(R.id.tvSubtitle);
        // The count is inserted as a whole number, for example "(5 free daily input left)".
        String remainingInputText = String.format("(%d free daily input left)", freeInputsLeft);



        Button okButton = (Button)dialogView.findViewById(R.id.btnOK);
        Button cancelButton = (Button)dialogView.findViewById(R.id.btnCancel);




        dialogBuilder.setView(dialogView);

        subTitleText.setText(remainingInputText);

        final AlertDialog dialog = dialogBuilder.create();
        // The dialog is shown before the button listeners are set; both buttons live in the
        // inflated layout, not in the builder.
        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty text is logged and the dialog stays open without using up an entry.
                if(!input.getText().toString().isEmpty()){
                    IDUtilityManager.hideKeyboard(getActivity());
                    // One entry is used and saved with today's date, so the next click sees today
                    // and reads this lower count: 5 becomes 4.
                    int remainingInputs = freeInputsLeft - 1;
                    Date currentDate = new Date();

                    saveDataManualWeightEntry(remainingInputs,currentDate );

                    float totalWeight = 0f;
                    float weight;
                    // Text that is no number, such as a lone ".", keeps the dialog open.
                    try {
                        weight = Float.valueOf(input.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return;
                    }

                    // The typed value is read in the fragment's current unit and turned into grams
                    // with the same factors as onViewCreated: 0.5 at index 1 gives 500 g.
                    switch (weightUnitIndex) {
                        case 0: // G
                        case 5: // ml
                            totalWeight = weight;
                            break;
                        case 1: // Kg
                            totalWeight = weight * 1000;
                            break;
                        case 2: // Lb
                            totalWeight = (float) (0.0 + weight * 453.592);
                            break;
                        case 3: // Oz
                            totalWeight = (float) (0.0 + weight * 28.3495);
                            break;
                        case 4: // Oz(Water)
                            totalWeight = (float) (0.0 + weight * 29.5735);
                            break;
                        case 6: // ml (Milk)
                            totalWeight = weight * 1.035f;
                            break;

                        case 7: // Grains
                            totalWeight = (float) (weight / 15.4324);
                            break;

                        case 8: // Carats
                            totalWeight = weight / 5f;
                            break;

                        case 9: // Troy pennyweight
                            totalWeight = (float) (weight / 0.643015);
                            break;

                        case 10: // Troy ounces
                            totalWeight = (float) (weight / 0.0321507);
                            break;


                        case 11: // 钱
                            totalWeight = weight * 5f;
                            currentUnit = "钱";
                            break;
                        case 12: // 钱
                            totalWeight = weight * 3.5f;
                            currentUnit = "钱";
                            break;
                        case 13: // 钱
                            totalWeight = weight * 3.78f;
                            currentUnit = "钱";
                            break;
                        case 14: // 两
                            totalWeight = weight * 50f;
                            currentUnit = "兩";
                            break;
                        case 15: // 两
                            totalWeight = weight * 37.5f;
                            currentUnit = "兩";
                            break;

                        case 16: // 两
                            totalWeight = weight * 37.8f;
                            currentUnit = "兩";
                            break;

                        case 17: // 斤
                            totalWeight = weight * 500f;
                            currentUnit = "斤";
                            break;

                        case 18: // 斤
                            totalWeight = weight * 600f;
                            currentUnit = "斤";
                            break;

                        case 19: // 斤
                            totalWeight = weight * 604.7898f;
                            currentUnit = "斤";
                            break;

                        default:
                            break;
                    }

                    // The gram value is stored on the activity as well as fed in as a reading, so
                    // the screen redraws the same way as for a scale reading.
                    mainActivity.weightInGram = totalWeight;
                    notificationWeightReadingUpdate(totalWeight);

                    dialog.dismiss();

                } else {
                    Log.d(Constant.TEXT_LOG,"cant accept empty string");
                }



            }
        });

        // Cancel closes the dialog without saving, so the daily count is unchanged.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
