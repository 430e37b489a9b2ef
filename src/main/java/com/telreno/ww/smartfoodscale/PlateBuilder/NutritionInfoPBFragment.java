/*
 * Shows one food's nutrition for the weight currently on the scale or typed in, and lets the user
 * send the scaled food back to the plate screen. Every weight in grams enters through
 * notificationWeightReadingUpdate, either from the activity's listener callback or from the
 * manual-entry dialog. handleWeightEntry formats it in the chosen unit. refreshFoodItem then
 * rebuilds foodItem from its per-100 g values, and reloadDataWithDV and updateTotalUI turn the
 * scaled nutrients into donut percentages, colored values and the strings the sliding panel shows.
 * Goals, login type, manual-entry quota and last unit all live in the preferences file opened in
 * onCreateView, which must set mainActivity, preferences and foodItem before any of this runs.
 */
package com.telreno.ww.smartfoodscale.PlateBuilder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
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
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.telreno.ww.smartfoodscale.ActivityListener;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.Home.HomeFragment;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.LanguagePicker.LocalizationHelper;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.Models.FoodItem;
import com.telreno.ww.smartfoodscale.Models.ManualWeightEntry;
import com.telreno.ww.smartfoodscale.Models.NutritionGoals;
import com.telreno.ww.smartfoodscale.NutritionsGoals.NutritionsGoalsFragment;
import com.telreno.ww.smartfoodscale.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Date;

/**
 * Registered as the activity's ActivityListener at the end of onCreateView, so scale readings
 * reach this screen through notificationWeightReadingUpdate(float, String, int) and battery
 * updates through notificationBatteryStatusUpdate.
 */
public class NutritionInfoPBFragment extends Fragment implements ActivityListener {


    // Controller
    MainActivity mainActivity;
    /**
     * Inflated root; the panel, theme and facts methods all search it with findViewById, so it
     * must be set before setColorThemeDisplay, setNutritionFacts or panelListener run.
     */
    View rootView;

    /**
     * Filled by handleWeightEntry, reloadDataWithDV, getFoodInfo and updateBlueToothStatus; each
     * is looked up once in onCreateView.
     */
    TextView connectionStatusText, weightReadingText,
            foodNameText,calorieText,fatText,proteinInfoText,carbsInfoText,fiberInfoText,sugarInfoText,sodiumInfoText,potassiumInfoText;
    /**
     * tareButton is looked up in setColorThemeDisplay rather than in onCreateView.
     */
    Button unitChangeButton,tareButton;
    /**
     * Hex color string chosen from loginType in setColorThemeDisplay and passed to
     * Color.parseColor.
     */
    String colorTheme;
    private SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Read once in onCreateView from PREF_LOGIN with an empty default; it decides the theme color,
     * which facts layout is added and which loader the panel calls.
     */
    String loginType;
    /**
     * Index into unitLabels and both conversion switches; handleWeightEntry and
     * notificationWeightReadingUpdate reload it from mainActivity.currentUnitType.
     */
    int unitType;
    /**
     * Label shown on the unit button and copied into foodItem; several switch cases overwrite it
     * with a fixed literal instead of a localized label.
     */
    String unitName;
    /**
     * Summary strings from here to proteinText are filled by updateTotalUI with one decimal and
     * read only when the panel slides; handleWeightEntry declares a local weightText that shadows
     * this field.
     */
    String weightText;
    String calorieSummaryTextValue;
    String fatSummaryTextValue;
    String saturatedFatTextValue;
    String transFatText;
    String cholesterolText;
    String sodiumText;
    String potassiumText;
    String carbsText;
    String fiberText;
    String sugarText;
    String proteinText;
    private SlidingUpPanelLayout mLayout;
    TextView nutritionFactsTitleView;

    /**
     * Starting list only; onCreateView replaces it with eleven localized labels whose positions
     * match cases 0 to 10 of handleWeightEntry.
     */
    String[] unitLabels = { "g", "kg", "lb", "oz" ,"ml (water)", "ml (milk)"};

    /**
     * Each donut shows its nutrient as a percent of the daily goal; clicking any of them opens the
     * goals screen.
     */
    DonutProgress calorieProgress,carbsProgress,fatProgress,proteinProgress;

    /**
     * Last weight in grams, from the scale, the manual dialog or tare; handleWeightEntry converts
     * it for display and scales the food by it.
     */
    float weightReading;

    /**
     * Daily goals that reloadDataWithDV divides by; they stay 0 until getNutritionGoals runs,
     * which in onCreateView comes after the first weight update.
     */
    public float calorieDNG;
    public float carbsDNG;
    public float fatDNG;
    public float proteinDNG;
    public float fiberDNG;
    public float sugarDNG;
    public float sodiumDNG;
    public float potassiumDNG;

    /**
     * Food being shown; refreshFoodItem replaces it with a fresh object on every weight update, so
     * references taken earlier go stale.
     */
    FoodItem foodItem;
    /**
     * Set in onViewCreated, after onCreateView has returned; only the Add button's click handler
     * uses it.
     */
    NavController navController;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment returns this view for the framework to
        // add.
        rootView = inflater.inflate(R.layout.fragment_nutrition_info_pb, container, false);

        // The cast assumes the host is MainActivity; its fields currentUnitType, deviceConnected,
        // readingDecimal and isConnected are read throughout.
        mainActivity = (MainActivity)getActivity();

        MyPlateFragment mainFragment = (MyPlateFragment)getFragmentManager().findFragmentByTag("myplate");
        foodNameText = rootView.findViewById(R.id.tv_FoodName_Info);
        calorieText = rootView.findViewById(R.id.tvValue_Calorie_Info);
        fatText = rootView.findViewById(R.id.tvValue_Fat_Info);
        proteinInfoText = rootView.findViewById(R.id.tvValue_Protein_Info);
        carbsInfoText = rootView.findViewById(R.id.tvValue_Carbohydrate_Info);
        fiberInfoText = rootView.findViewById(R.id.tvValue_Fiber_Info);
        sugarInfoText = rootView.findViewById(R.id.tvValue_Sugar_Info);
        sodiumInfoText = rootView.findViewById(R.id.tvValue_Sodium_Info);
        potassiumInfoText = rootView.findViewById(R.id.tvValue_Potassium_Info);

        calorieProgress = rootView.findViewById(R.id.progress_bar1_Info);
        carbsProgress = rootView.findViewById(R.id.progress_bar2_Info);
        fatProgress = rootView.findViewById(R.id.progress_bar3_Info);
        proteinProgress = rootView.findViewById(R.id.progress_bar4_Info);

        weightReadingText = rootView.findViewById(R.id.tvWeightReading_Info);
        // Order must follow the unit index used by mainActivity.currentUnitType, both conversion
        // switches and HomeFragment.GRAMS_PER_UNIT; inserting a label would shift every unit after
        // it.
        unitLabels = new String[] {
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_GRAM),  // g
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_KG), //kg
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_LB), //lb
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_OZ), //oz
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_FLOZ), //flOz
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_ML_WATER),//"ml(Water)",
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_ML_MILK),// "ml(Milk)",
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_GN), //gn
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_CT), //ct
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_DWT), //dwt
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_OZT)  //ozt
        };

        RelativeLayout landscapeModePlaceHolder = rootView.findViewById(R.id.landscape_mode_placeholder);

        unitChangeButton = rootView.findViewById(R.id.btnUnitChange_Info);

        // Zero placeholders until the first refresh writes real values.
        foodNameText.setText("");
        calorieText.setText("0kcal");
        fatText.setText("0g");
        proteinInfoText.setText("0g");
        carbsInfoText.setText("0g");
        fiberInfoText.setText("0g");
        sugarInfoText.setText("0g");
        sodiumInfoText.setText("0mg");
        potassiumInfoText.setText("0mg");

        // Created before the first weight update below, because refreshFoodItem copies fields out
        // of foodItem.
        foodItem = new FoodItem();

        // The same file holds goals, login type, manual-entry quota and last chosen unit; the
        // editor is kept so later saves can commit without reopening it.
        preferences = mainActivity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        loginType = preferences.getString(Constant.PREF_LOGIN,"");
        connectionStatusText = rootView.findViewById(R.id.tvTitle_Alert_Info);

        preferences.getString(Constant.PREF_COUNTRY,"");

        // These three read loginType, so they must follow its load above; setColorThemeDisplay
        // also wires the tare button.
        setColorThemeDisplay();

        setNutritionFacts();

        panelListener();

        // All four donuts open the same goals screen.
        calorieProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNutritionGoals();
            }
        });
        carbsProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNutritionGoals();
            }
        });
        fatProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNutritionGoals();
            }
        });
        proteinProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNutritionGoals();
            }
        });

        //  Assuming default weight
        notificationWeightReadingUpdate(100);

        // Manual entry is limited by a count and date stored as JSON; with no stored record, the
        // handler builds one with count 5 dated now, so it behaves as a fresh day.
        TextView manualEntryButtonView = rootView.findViewById(R.id.tvWeightReading_ManualWeight_PBInfo);
        manualEntryButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ManualWeightEntry weightEntryObj = getDataManualWeightEntry();
                if (weightEntryObj == null){
                    weightEntryObj = new ManualWeightEntry();
                    weightEntryObj.count = 5;
                    weightEntryObj.date = new Date();
                }

                // Remaining entries for the stored day; a stored 0 with today's date leads to the
                // limit alert instead of the dialog.
                int countManualWeightEntryFreeToday = 0 + weightEntryObj.count;

                // A stored date of today means the stored count applies. For example, count 3
                // saved this morning opens the dialog showing 3 left.
                Boolean isToday = DateUtils.isToday(weightEntryObj.date.getTime());
                if (isToday){
                    if (countManualWeightEntryFreeToday > 0) {
                        showManualWeightEntryAlert(weightEntryObj.count);
                    } else {
                        IDUtilityManager.showOKAlert(getActivity(), Constant.MSG_ATTENTION, "Manual Entry Function can only be used 5 times per day");
                    }
                } else {
                    // A stored date that is not today but in the past starts a new day, so the
                    // quota restarts at 5 whatever count was stored. A stored date later than now
                    // only logs and opens nothing.
                    Boolean isPastDay = new Date().after(weightEntryObj.date);
                    if (isPastDay) {
                        showManualWeightEntryAlert(5);
                    } else {
                        Log.d(Constant.TEXT_LOG,"The date is future day, we can't enable feature");
                    }
                }

            }
        });

        // Opens the unit picker dialog; the chosen index is handed to MainActivity.convertUnit.
        unitChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeUnit();
            }
        });

        Button backButton = rootView.findViewById(R.id.btnBack_Info);
        Button addButton = rootView.findViewById(R.id.btnAdd_Info);

        // Serializes foodItem, already scaled to the last weight, and passes it as
        // SELECTED_FOOD_JSON to the plate screen through the navigation action.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Return  to meal plate builder
                getFragmentManager().findFragmentByTag("KeywordSearchFragment");
                Gson gson = new Gson();
                String jsonSelectedFood = gson.toJson(foodItem);
                Bundle bundle = new Bundle();
                bundle.putString("SELECTED_FOOD_JSON", jsonSelectedFood);
                navController.navigate(R.id.action_nutritionInfoPBFragment_to_myPlateFragment,bundle);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBack();
            }
        });

        // Goals load only after the first weight update above, so that update divides by zero
        // goals; reloadDataWithDV maps the resulting NaN or infinite shares to 0 until the next
        // refresh.
        getNutritionGoals();
        // Passes null, so only a SELECTED_FOOD argument can supply the food; with no argument,
        // foodItem keeps the empty values scaled by the first update.
        getFoodInfo(null);
        // isConnected is passed as a Boolean and must not be null, because updateBlueToothStatus
        // unboxes it in its if.
        updateBlueToothStatus(mainActivity.isConnected);
        // Registered last, after views, goals and food are in place, so the first reading the
        // activity sends here finds them set.
        mainActivity.setActivityListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up once here; the Add button's click handler relies on it.
        navController = Navigation.findNavController(view);
    }

    /**
     * Hides the soft keyboard, then delegates to the activity's back handling to leave this
     * screen.
     */
    public void actionBack() {
        IDUtilityManager.hideKeyboard(mainActivity);
        this.getActivity().onBackPressed();
    }

    /**
     * Sends tare to the scale and zeroes the local reading at once, so the display shows 0 and the
     * food scales to 0 g without waiting for the next reading.
     */
    public void actionTareZeroInfo(View v){
            mainActivity.sendBTCommand("tare");
            weightReading = 0.0f;
        handleWeightEntry();
    }

    //region Nutrition Goals

    private void gotoNutritionGoals()
    {
            // Uses add rather than replace, so this fragment stays in place under the goals screen
            // in root_layout; its goal fields change only when getNutritionGoals runs again.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            NutritionsGoalsFragment nutritionFragment = new NutritionsGoalsFragment();
            transaction.add(R.id.root_layout, nutritionFragment, "nutritionsGoals");
            transaction.commit();
    }


    /**
     * Fills the eight goal fields from the saved JSON, or from built-in defaults when nothing is
     * saved.
     */
    public void getNutritionGoals()
    {
        String serializedNutritionsGoals = preferences.getString(Constant.Nutrition_Goals, null);
        Gson gson = new Gson();

        if (serializedNutritionsGoals != null)
        {
            NutritionGoals nutritionGoals  = gson.fromJson(serializedNutritionsGoals, NutritionGoals.class);
            calorieDNG = Float.valueOf(nutritionGoals.Calories);
            // Carbs, fat and protein goals are stored with a trailing g, which is stripped before
            // parsing, so "250g" becomes 250; the other goals are parsed as stored, and any text
            // left in them makes Float.valueOf throw NumberFormatException.
            carbsDNG = Float.valueOf(nutritionGoals.Carbs.replace("g", ""));
            fatDNG = Float.valueOf(nutritionGoals.Fat.replace("g", ""));
            proteinDNG = Float.valueOf(nutritionGoals.Protein.replace("g", ""));
            fiberDNG = Float.valueOf(nutritionGoals.Fiber);
            sugarDNG = Float.valueOf(nutritionGoals.Sugar);
            sodiumDNG = Float.valueOf(nutritionGoals.Sodium);
            potassiumDNG = Float.valueOf(nutritionGoals.Potassium);

        }
        else
        {
            // Defaults: 2000 kcal, 250 g carbs, 67 g fat, 100 g protein, 30 g fiber, 25 g sugar,
            // 1500 mg sodium and 4700 mg potassium.
            calorieDNG = 2000 ;
            carbsDNG = 250;
            fatDNG = 67;
            proteinDNG = 100;

            fiberDNG = 30 ;
            sugarDNG = 25;
            sodiumDNG = 1500;
            potassiumDNG = 4700;
        }
    }

    /**
     * Rebuilds foodItem from the per-100 g base, scaled to the given weight. For example, 250 kcal
     * per 100 g at 40 g gives (250 / 100) * 40 = 100 kcal. Its weight is kept in the shown unit,
     * as on Home's rows. The result replaces foodItem, so only the fields copied here survive into
     * the next call.
     */
    private void refreshFoodItem(float weightInGrams){

        // Starts from an empty item; identity fields, unit and the per-100 g base are copied
        // across so the next call can scale again.
        FoodItem scaledItem = new FoodItem();
        scaledItem.weightInGrams = weightInGrams;
        scaledItem.foodType.foodID = foodItem.foodType.foodID;
        scaledItem.foodType.foodName = foodItem.foodType.foodName;
        scaledItem.foodType.brand = foodItem.foodType.brand;
        scaledItem.foodType.unitID = foodItem.foodType.unitID;
        scaledItem.foodType.versionID = foodItem.foodType.versionID;
        // Weight in the selected unit: grams divided by HomeFragment's grams-per-unit entry for
        // unitType, so unitType must be a valid index into that table.
        scaledItem.weight = weightInGrams / HomeFragment.GRAMS_PER_UNIT[unitType];
        scaledItem.foodType.picSource = foodItem.foodType.picSource;
        scaledItem.foodType.fitbitFoodID = foodItem.foodType.fitbitFoodID;
        scaledItem.weightUnitType = unitType;
        scaledItem.currentUnit = unitName;

        // Each nutrient is its per-100 g value divided by 100, times grams; at 0 g every nutrient
        // becomes 0.
        scaledItem.foodType.alcohol =  (foodItem.foodType100g.alcohol / 100) * weightInGrams;
        scaledItem.foodType.carbs =  (foodItem.foodType100g.carbs / 100) * weightInGrams;
        scaledItem.foodType.fat =  (foodItem.foodType100g.fat / 100) * weightInGrams;
        scaledItem.foodType.fatSat =  (foodItem.foodType100g.fatSat / 100) * weightInGrams;
        scaledItem.foodType.fiber =  (foodItem.foodType100g.fiber / 100) * weightInGrams;
        scaledItem.foodType.protein =  (foodItem.foodType100g.protein / 100) * weightInGrams;
        scaledItem.foodType.sugarAlcohol =  (foodItem.foodType100g.sugar / 100) * weightInGrams;
        scaledItem.foodType.sugar =  (foodItem.foodType100g.sugar / 100) * weightInGrams;
        scaledItem.foodType.calorie =  (foodItem.foodType100g.calorie / 100) * weightInGrams;
        scaledItem.foodType.spv =  (foodItem.foodType100g.spv / 100) * weightInGrams;
        scaledItem.foodType.fatTrans =  (foodItem.foodType100g.fatTrans / 100) * weightInGrams;
        scaledItem.foodType.cholestrol =  (foodItem.foodType100g.cholestrol / 100) * weightInGrams;
        scaledItem.foodType.sodium =  (foodItem.foodType100g.sodium / 100) * weightInGrams;
        scaledItem.foodType.potassium =  (foodItem.foodType100g.potassium / 100) * weightInGrams;

        // defaultFoodType gets the same scaled values, the name and picture, and the current unit
        // label.
        scaledItem.defaultFoodType.picSource = foodItem.defaultFoodType.picSource;
        scaledItem.defaultFoodType.foodName = foodItem.defaultFoodType.foodName;
        scaledItem.defaultFoodType.alcohol =  (foodItem.foodType100g.alcohol / 100) * weightInGrams;
        scaledItem.defaultFoodType.carbs =  (foodItem.foodType100g.carbs / 100) * weightInGrams;
        scaledItem.defaultFoodType.fat =  (foodItem.foodType100g.fat / 100) * weightInGrams;
        scaledItem.defaultFoodType.fatSat =  (foodItem.foodType100g.fatSat / 100) * weightInGrams;
        scaledItem.defaultFoodType.fiber =  (foodItem.foodType100g.fiber / 100) * weightInGrams;
        scaledItem.defaultFoodType.protein =  (foodItem.foodType100g.protein / 100) * weightInGrams;
        scaledItem.defaultFoodType.sugarAlcohol =  (foodItem.foodType100g.sugar / 100) * weightInGrams;
        scaledItem.defaultFoodType.sugar =  (foodItem.foodType100g.sugar / 100) * weightInGrams;
        scaledItem.defaultFoodType.calorie =  (foodItem.foodType100g.calorie / 100) * weightInGrams;
        scaledItem.defaultFoodType.spv =  (foodItem.foodType100g.spv / 100) * weightInGrams;
        scaledItem.defaultFoodType.currentUnit = unitName;
        
        // The base is copied unchanged; this is what lets every later call rescale from per-100 g
        // rather than from an already scaled value.
        scaledItem.foodType100g.calorie = foodItem.foodType100g.calorie;
        scaledItem.foodType100g.fat = foodItem.foodType100g.fat;
        scaledItem.foodType100g.fatSat = foodItem.foodType100g.fatSat;
        scaledItem.foodType100g.fatTrans = foodItem.foodType100g.fatTrans;
        scaledItem.foodType100g.cholestrol = foodItem.foodType100g.cholestrol;
        scaledItem.foodType100g.sodium = foodItem.foodType100g.sodium;
        scaledItem.foodType100g.potassium = foodItem.foodType100g.potassium;
        scaledItem.foodType100g.carbs = foodItem.foodType100g.carbs;
        scaledItem.foodType100g.fiber = foodItem.foodType100g.fiber;
        scaledItem.foodType100g.sugar = foodItem.foodType100g.sugar;
        scaledItem.foodType100g.protein = foodItem.foodType100g.protein;
        scaledItem.foodType100g.spv = foodItem.foodType100g.spv;
        scaledItem.foodType100g.alcohol = foodItem.foodType100g.alcohol;

        // The swap happens before reloadDataWithDV, which reads the new foodItem.
        foodItem = scaledItem;

        reloadDataWithDV();
    }

    /**
     * Turns scaled nutrients into percent of the daily goal and colors each value. For example,
     * 500 kcal against a 2000 kcal goal gives 25, and 30 g fiber against 30 g gives 100, which
     * turns red.
     */
    private void reloadDataWithDV() {



        float calorieDV = (foodItem.foodType.calorie / calorieDNG) * 100;
        float carbsDV = (foodItem.foodType.carbs / carbsDNG) * 100;
        float fatDV = (foodItem.foodType.fat/ fatDNG) * 100;
        float proteinDV = (foodItem.foodType.protein / proteinDNG) * 100;

        float fiberDV = (foodItem.foodType.fiber / fiberDNG) * 100;
        float sugarDV = (foodItem.foodType.sugar / sugarDNG) * 100;
        float sodiumDV = (foodItem.foodType.sodium / sodiumDNG) * 100;
        float potassiumDV = (foodItem.foodType.potassium / potassiumDNG) * 100;

        // A zero goal yields infinity, or NaN when the nutrient is also 0; both become 0 so the
        // progress and color logic get a finite number.
        if (Float.isNaN(calorieDV) || Float.isInfinite(calorieDV))
        {
            calorieDV = 0;
        }
        if (Float.isNaN(carbsDV) || Float.isInfinite(carbsDV))
        {
            carbsDV = 0;
        }
        if (Float.isNaN(fatDV) || Float.isInfinite(fatDV))
        {
            fatDV = 0;
        }
        if (Float.isNaN(proteinDV) || Float.isInfinite(proteinDV))
        {
            proteinDV = 0;
        }

        if (Float.isNaN(fiberDV) || Float.isInfinite(fiberDV))
        {
            fiberDV = 0;
        }
        if (Float.isNaN(sugarDV) || Float.isInfinite(sugarDV))
        {
            sugarDV = 0;
        }

        if (Float.isNaN(sodiumDV) || Float.isInfinite(sodiumDV))
        {
            sodiumDV = 0;
        }
        if (Float.isNaN(potassiumDV) || Float.isInfinite(potassiumDV))
        {
            potassiumDV = 0;
        }

        // The cast truncates, so 24.9 shows 24; protein instead goes through
        // IDUtilityManager.round with 0 places before its cast.
        calorieProgress.setProgress((int)calorieDV);
        carbsProgress.setProgress((int)carbsDV);
        fatProgress.setProgress((int)fatDV);
        proteinProgress.setProgress((int)IDUtilityManager.round(proteinDV,0));

        // Values show two decimals here, unlike the one-decimal panel strings from updateTotalUI.
        calorieText.setText(String.format("%.2fkcal", foodItem.foodType.calorie));
        fatText.setText(String.format("%.2fg", foodItem.foodType.fat));
        proteinInfoText.setText(String.format("%.2fg", foodItem.foodType.protein));
        carbsInfoText.setText(String.format("%.2fg", foodItem.foodType.carbs));
        fiberInfoText.setText(String.format("%.2fg", foodItem.foodType.fiber));
        sugarInfoText.setText(String.format("%.2fg", foodItem.foodType.sugar));
        sodiumInfoText.setText(String.format("%.2fmg", foodItem.foodType.sodium));
        potassiumInfoText.setText(String.format("%.2fmg", foodItem.foodType.potassium));

        // Change Color


        // calorie
        if (calorieDV >= 100){
            // show red
            calorieText.setTextColor(Color.RED);
        } else {
            calorieText.setTextColor(Color.BLACK);
        }

        // As with calories just above, the text turns red once the share reaches 100 or more. For
        // example, 300 g carbs against a 250 g goal gives 120; shares reset to 0 above keep the
        // text black.
        if (carbsDV >= 100){
            // show red
            carbsInfoText.setTextColor(Color.RED);
        } else {
            carbsInfoText.setTextColor(Color.BLACK);
        }

        if (fatDV >= 100){
            // show red
            fatText.setTextColor(Color.RED);
        } else {
            fatText.setTextColor(Color.BLACK);
        }

        if (proteinDV >= 100){
            // show red
            proteinInfoText.setTextColor(Color.RED);
        } else {
            proteinInfoText.setTextColor(Color.BLACK);
        }

        if (fiberDV >= 100){
            // show red
            fiberInfoText.setTextColor(Color.RED);
        } else {
            fiberInfoText.setTextColor(Color.BLACK);
        }

        if (sugarDV >= 100){
            // show red
            sugarInfoText.setTextColor(Color.RED);
        } else {
            sugarInfoText.setTextColor(Color.BLACK);
        }

        if (sodiumDV >= 100){
            // show red
            sodiumInfoText.setTextColor(Color.RED);
        } else {
            sodiumInfoText.setTextColor(Color.BLACK);
        }

        if (potassiumDV >= 100){
            // show red
            potassiumInfoText.setTextColor(Color.RED);
        } else {
            potassiumInfoText.setTextColor(Color.BLACK);
        }
    }

    //endregion

    //region HowMuchPheFeature

    // Manual Entry Weight Button

    private ManualWeightEntry getDataManualWeightEntry(){

        // Returns the stored quota record, or null when none has been saved yet, which the click
        // handler treats as a fresh day.
        String serializedWeightManualEntry = preferences.getString("Manual_Weight_Entry", null);
        Gson gson = new Gson();

        if (serializedWeightManualEntry != null)
        {
            return gson.fromJson(serializedWeightManualEntry, ManualWeightEntry.class);
        }
        return null;
    }

    /**
     * Overwrites the single quota record with the given count and date; commit writes
     * synchronously, so the record is stored before the dialog continues.
     */
    private void saveDataManualWeightEntry(int count, Date date){

        ManualWeightEntry entry  = new ManualWeightEntry();
        entry.count = count;
        entry.date = date;

        Gson gson = new Gson();
        String serializedWeightManualEntry = gson.toJson(entry);

        preferencesEditor.putString("Manual_Weight_Entry", serializedWeightManualEntry);
        preferencesEditor.commit();

    }

    /**
     * Formats weightReading for the chosen unit and checks the device's overload limit. It then
     * writes the reading and unit button before rescaling the food and the summary strings.
     */
    public void handleWeightEntry() {

        if (mainActivity != null){

            // The unit comes from the activity when it exists, overriding any unitType set
            // directly; the label is taken only when the index is within unitLabels.
            unitType = mainActivity.currentUnitType;
            if (unitType < unitLabels.length && unitLabels != null){
                unitName = unitLabels[unitType];
            }
        } else {
            unitName = unitLabels[unitType];
        }

        // Local text that shadows the weightText field filled by updateTotalUI.
        String weightText = "0";

        float weightInUnit = 0;
        // For example, 250 g in lb gives 250 × 0.0022046 = 0.55115, shown as 0.551; in ml (milk)
        // it gives 250 / 1.035 ≈ 241.55. An index outside 0 to 10 leaves the text at 0.
        switch (unitType) {
            case 0: //g
                weightText = String.format("%d", (int)weightReading);
                weightInUnit = (weightReading);
                // Chipsea and Smartchef got decimal point
                if (mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef")){
                    // For these two devices, grams show one decimal when readingDecimal is 1 and
                    // two otherwise; other devices show whole grams.
                    if (mainActivity.readingDecimal == 1){
                        weightText =  String.format("%.1f",weightReading);
                    } else {
                        weightText =  String.format("%.2f",weightReading);
                    }
                }
                break;
            case 1: //kg
                weightInUnit = (weightReading) / 1000;
                weightText = String.format("%.3f",weightInUnit);
                break;
            case 2: //lb
                weightInUnit = (float)(weightReading * 0.0022046 );
                weightText = String.format("%.3f",weightInUnit);
                break;
            case 3: //oz
                weightInUnit = (float)(weightReading * 0.035274 );
                weightText = String.format("%.3f",weightInUnit);
                break;
            case 4: //FLOZ
                weightInUnit = (float)(weightReading * 0.033814 );
                weightText = String.format("%.3f",weightInUnit);
                break;
            case 5: //"ml(Water)"
                weightInUnit = weightReading;
                weightText = String.format("%d", (int)weightInUnit);
                break;
            case 6: //"ml(Milk)"
                weightInUnit = weightReading / 1.035f;
                weightText = String.format("%.2f", weightInUnit);
                break;
            case 7: //"gn"
                // Cases 7 to 10 divide by grams per unit and replace the localized label with a
                // fixed short name.
                weightInUnit = (float)(weightReading / 0.0647989 );
                weightText = String.format("%.3f",weightInUnit);
                unitName = "gn";
                break;
            case 8: //"ct"
                weightInUnit = (float)(weightReading / 0.2 );
                weightText = String.format("%.3f",weightInUnit);
                unitName = "ct";
                break;
            case 9: //"dwt"
                weightInUnit = (float)(weightReading / 1.55517 );
                weightText = String.format("%.3f",weightInUnit);
                unitName = "dwt";
                break;
            case 10: //"ozt"
                weightInUnit = (float)(weightReading / 31.1035 );
                weightText = String.format("%.3f",weightInUnit);
                unitName = "ozt";
                break;

        }

        // The limit depends on device and resolution: 15000 g for smartchef01, otherwise 4999,
        // 3000 or 500 g for readingDecimal 0, 1 or 2; other readingDecimal values have no limit.
        // For example, 3200 g at readingDecimal 1 shows overload. Only the text changes; the food
        // is still scaled by the full reading.
        if (mainActivity.deviceConnected.equals("smartchef01")){
                if (weightReading > 15000) {
                    weightText = "overload";
                }
        } else {
            if (mainActivity.readingDecimal == 0){
                if (weightReading > 4999) {
                    weightText = "overload";
                }
            } else if (mainActivity.readingDecimal == 1){
                if (weightReading > 3000) {
                    weightText = "overload";
                }
            } else if (mainActivity.readingDecimal == 2) {
                if (weightReading > 500) {
                    weightText = "overload";
                }
            }
        }

        // Update UI
        weightReadingText.setText(weightText);
        unitChangeButton.setText(unitName);

        // Passes grams, not weightInUnit; refreshFoodItem does its own unit division.
        refreshFoodItem(weightReading);

        // Runs after refreshFoodItem so the summary strings reflect the new foodItem.
        updateTotalUI();
    }

    public void changeUnit()
    {
        // Shows unitLabels in a list dialog; picking a row stores the index and hands it to
        // MainActivity.convertUnit.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        View customView = mainActivity.getLayoutInflater().inflate(R.layout.alert_select_unitlist,null);
        builder.setView(customView);
        final ListView unitList = customView.findViewById(R.id.listview);
        ArrayAdapter<String> listAdapter;
        // Row position is used as the unit index, so the list must stay in unitLabels order.
        listAdapter = new ArrayAdapter<>(mainActivity,android.R.layout.simple_list_item_1, android.R.id.text1, unitLabels);

        unitList.setAdapter(listAdapter);

        final AlertDialog dialog = builder.create();
        Window dialogWindow = dialog.getWindow();
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setLayout(width, height);
        dialogWindow.setGravity(Gravity.CENTER);

        unitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String)(unitList.getItemAtPosition(position));

                // The position is saved as the last unit under this key before the conversion
                // request.
                preferencesEditor.putInt("com.telreno.ww.smartfoodscale_last_unit",position);
                preferencesEditor.commit();

                mainActivity.convertUnit(position,true,"");

                dialog.hide();

            }
        });

        Button cancelListButton = customView.findViewById(R.id.buttoncancellist);
        cancelListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hide();
            }
        });

        dialog.show();
    }

    /**
     * Stores the index, then redraws; handleWeightEntry reloads unitType from the activity
     * whenever mainActivity is set, so the stored value only takes effect when it is null.
     */
    public void changeUnit(int unitType)
    {
        this.unitType = unitType;
        handleWeightEntry();
    }

    /**
     * Opens the weight input dialog; remainingEntries is shown in the subtitle and, on OK with
     * text, stored minus one together with the current time.
     */
    public void showManualWeightEntryAlert(final int remainingEntries) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View customView = getLayoutInflater().inflate(R.layout.alert_manualweight, null);

        final EditText manualEntryInput = (EditText)customView.findViewById(R.id.tfManualEntry);
        TextView subTitleView = (TextView)customView.findViewById(R.id.tvSubtitle);
        // The subtitle uses a fixed English format, so 5 gives (5 free daily input left).
        String subTitle = String.format("(%d free daily input left)",remainingEntries);

        final Button btnOk = (Button)customView.findViewById(R.id.btnOK);
        final Button btnCancel = (Button)customView.findViewById(R.id.btnCancel);

        builder.setView(customView);

        subTitleView.setText(subTitle);

        // create alert dialog
        final AlertDialog alertDialog = builder.create();

        // show it
        alertDialog.show();

        // OK converts the typed value from the current unit to grams and sends it through the same
        // path as a scale reading; empty input only logs and keeps the dialog open.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if (!manualEntryInput.getText().toString().isEmpty()){
                     IDUtilityManager.hideKeyboard(getActivity());

                     // Saving Logic in Here
                     int weightEntryFreeLeft = remainingEntries - 1;

                     // The quota is saved before parsing, so text that fails to parse still uses
                     // up one input and leaves the dialog open.
                     Date now = new Date();
                     saveDataManualWeightEntry(weightEntryFreeLeft,now);

                     float weightInGram = 0.0f;
                     float weightInput;
                     try {
                         weightInput = Float.valueOf(manualEntryInput.getText().toString());
                     } catch (NumberFormatException e) {
                         Log.d(Constant.TEXT_LOG,"cant accept non-numeric string");
                         return;
                     }

                     // unitType is whatever the last update set. For example, 2 in lb gives 2 ×
                     // 453.592 = 907.184 g, and 10 in ct gives 2 g. An index with no case leaves
                     // weightInGram at 0.
                     switch (unitType){
                          case 0:
                          case 5:{
                              weightInGram = weightInput;
                              break;
                          }

                         case 1:{
                             weightInGram = weightInput * 1000.0f;
                             break;
                         }

                         case 2:{
                             weightInGram = (float) (weightInput * 453.592);
                             break;
                         }

                         case 3:{
                             weightInGram = (float) (weightInput * 28.3495);
                             break;
                         }

                         case 4:{
                             weightInGram = (float) (weightInput * 29.5735);
                             break;
                         }

                         case 6:{
                             // 1.035 g per ml, the inverse of the division handleWeightEntry uses
                             // for display.
                             weightInGram = 1.035f * weightInput;
                             break;
                         }

                         // Cases 11 to 19 multiply by a fixed grams-per-unit factor and set
                         // unitName to the literal shown; handleWeightEntry replaces it from
                         // unitLabels only when the index is within that array, otherwise the
                         // literal stays.
                         case 17:{
                             weightInGram = 500.0f * weightInput;
                             unitName = "斤";
                             break;
                         }

                         case 18:{
                             weightInGram = 600.0f * weightInput;
                             unitName = "斤";
                             break;
                         }

                         case 19:{
                             weightInGram = 604.7898f * weightInput;
                             unitName = "斤";
                             break;
                         }

                         case 14:{
                             weightInGram = 50.0f * weightInput;
                             unitName = "兩";
                             break;
                         }

                         case 15:{
                             weightInGram = 37.5f * weightInput;
                             unitName = "兩";
                             break;
                         }

                         case 16:{
                             weightInGram = 37.8f * weightInput;
                             unitName = "兩";
                             break;
                         }

                         case 12:{
                             weightInGram = 3.5f * weightInput;
                             unitName = "钱";
                             break;
                         }

                         case 13:{
                             weightInGram = 3.78f * weightInput;
                             unitName = "钱";
                             break;
                         }

                         case 11:{
                             weightInGram = weightInput * 5.0f;
                             unitName = "钱";
                             break;
                         }

                         // ct divides by 5, matching the display's division by 0.2.
                         case 8:{
                             weightInGram = weightInput / 5.0f;
                             break;
                         }

                         // Cases 7, 9 and 10 divide by units per gram, the reverse of the display
                         // conversions above.
                         case 7:{
                             //gn
                             weightInGram = (float) (weightInput / 15.4324);
                             break;
                         }

                         case 9:{
                             //dwt
                             weightInGram = (float) (weightInput / 0.643015);
                             break;
                         }

                         case 10:{
                             //ozt
                             weightInGram = (float) (weightInput / 0.0321507);
                             break;
                         }

                     }

                     // Stored on the activity as well as passed on below.
                     mainActivity.weightInGram = weightInGram;

                     // Same entry point as a scale reading, so the unit lookup, overload check and
                     // food scaling all apply.
                     notificationWeightReadingUpdate(weightInGram);

                     alertDialog.dismiss();
                } else {
                     Log.d(Constant.TEXT_LOG,"cant accept empty string");
                 }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Entry point for every weight in grams; it does nothing while mainActivity is null.
     */
    public void notificationWeightReadingUpdate(float weightInput){

        if (mainActivity != null){

            // The same unit reload is repeated inside handleWeightEntry.
            unitType = mainActivity.currentUnitType;
            if (unitType < unitLabels.length && unitLabels != null){
                unitName = unitLabels[unitType];
            }

            weightReading = weightInput;
            handleWeightEntry();
        }
    }

    //endregion

    //region FoodItem

    public void getFoodInfo(String serializedFoodItem){

        // A SELECTED_FOOD argument takes priority over the parameter; when arguments exist but
        // lack the key, the parameter is replaced by null and nothing loads.
        Bundle bundle = this.getArguments();

        if (bundle != null){
            serializedFoodItem = bundle.getString("SELECTED_FOOD",null);
        }


        if (serializedFoodItem != null){

            Gson gson = new Gson();
            FoodItem selectedFood = gson.fromJson(serializedFoodItem, FoodItem.class);
            if (selectedFood != null) {

                // The name shows as name - brand when a brand exists.
                if (selectedFood.foodType.brand != null) {
                    foodNameText.setText(selectedFood.foodType.foodName + " - " + selectedFood.foodType.brand);
                } else {
                    foodNameText.setText(selectedFood.foodType.foodName);
                }

                // let's do a dead copy here
                foodItem.foodType.foodName = selectedFood.foodType.foodName;
                foodItem.foodType.brand = selectedFood.foodType.brand;
                foodItem.foodType.foodID = selectedFood.foodType.foodID;
                foodItem.foodType.unitID = selectedFood.foodType.unitID;
                foodItem.foodType.versionID = selectedFood.foodType.versionID;
                foodItem.foodType.fitbitFoodID = selectedFood.foodType.fitbitFoodID;
                // Unit and label come from the last weight update, which in onCreateView has
                // already run.
                foodItem.weightUnitType = unitType;
                foodItem.currentUnit = unitName;
                foodItem.foodType.calorie = selectedFood.foodType.calorie;
                foodItem.foodType.fat = selectedFood.foodType.fat;
                foodItem.foodType.fatSat = selectedFood.foodType.fatSat;
                foodItem.foodType.fatTrans = selectedFood.foodType.fatTrans;
                foodItem.foodType.cholestrol = selectedFood.foodType.cholestrol;
                foodItem.foodType.sodium = selectedFood.foodType.sodium;
                foodItem.foodType.potassium = selectedFood.foodType.potassium;
                foodItem.foodType.carbs = selectedFood.foodType.carbs;
                foodItem.foodType.fiber = selectedFood.foodType.fiber;
                foodItem.foodType.sugar = selectedFood.foodType.sugar;
                foodItem.foodType.protein = selectedFood.foodType.protein;
                foodItem.foodType.spv = selectedFood.foodType.spv;

                // let's do a dead copy here also default foodType
                foodItem.defaultFoodType.calorie = selectedFood.foodType.calorie;
                foodItem.defaultFoodType.fat = selectedFood.foodType.fat;
                foodItem.defaultFoodType.fatSat = selectedFood.foodType.fatSat;
                foodItem.defaultFoodType.fatTrans = selectedFood.foodType.fatTrans;
                foodItem.defaultFoodType.cholestrol = selectedFood.foodType.cholestrol;
                foodItem.defaultFoodType.sodium = selectedFood.foodType.sodium;
                foodItem.defaultFoodType.potassium = selectedFood.foodType.potassium;
                foodItem.defaultFoodType.carbs = selectedFood.foodType.carbs;
                foodItem.defaultFoodType.fiber = selectedFood.foodType.fiber;
                foodItem.defaultFoodType.sugar = selectedFood.foodType.sugar;
                foodItem.defaultFoodType.protein =selectedFood.foodType.protein;
                foodItem.defaultFoodType.spv =selectedFood.foodType.spv;

                // 100 Gram Food Type base data
                foodItem.foodType100g.calorie = selectedFood.foodType100g.calorie;
                // The per-100 g block is what refreshFoodItem scales from; when it is left at
                // zero, every later weight update zeroes every nutrient.
                foodItem.foodType100g.fat = selectedFood.foodType100g.fat;
                foodItem.foodType100g.fatSat = selectedFood.foodType100g.fatSat;
                foodItem.foodType100g.fatTrans = selectedFood.foodType100g.fatTrans;
                foodItem.foodType100g.cholestrol = selectedFood.foodType100g.cholestrol;
                foodItem.foodType100g.sodium = selectedFood.foodType100g.sodium;
                foodItem.foodType100g.potassium = selectedFood.foodType100g.potassium;
                foodItem.foodType100g.carbs = selectedFood.foodType100g.carbs;
                foodItem.foodType100g.fiber = selectedFood.foodType100g.fiber;
                foodItem.foodType100g.sugar = selectedFood.foodType100g.sugar;
                foodItem.foodType100g.protein = selectedFood.foodType100g.protein;
                foodItem.foodType100g.spv = selectedFood.foodType100g.spv;
                foodItem.foodType100g.alcohol = selectedFood.foodType100g.alcohol;

                // Shows the nutrients as given in the JSON, not rescaled to the current weight,
                // until the next weight update runs refreshFoodItem.
                reloadDataWithDV();
                updateTotalUI();
            }
        }
    }

    //endregion

    @Override
    public void notificationWeightReadingUpdate(float grams, String deviceID, int readingID) {
        // Device ID and reading ID are ignored; only grams are used.
        notificationWeightReadingUpdate(grams);
    }

    /**
     * Battery updates are not shown on this screen.
     */
    @Override
    public void notificationBatteryStatusUpdate(int drawableId) {
    }

    /**
     * Sets the status banner text and background color from the connection flag.
     */
    public void updateBlueToothStatus(Boolean connected)
    {
        if (connected)
        {
            connectionStatusText.setText(R.string.CONNECTED);
            connectionStatusText.setBackgroundResource(R.color.colorScaleConnect);
        }
        else
        {
            connectionStatusText.setText(R.string.DISCONNECTED);
            connectionStatusText.setBackgroundResource(R.color.colorScaleDisconnect);
        }
    }

    //region Layout
    public void panelListener(){
        // Every slide step rewrites the facts views from the cached summary strings, using the
        // loader that matches the layout setNutritionFacts added.
        mLayout = rootView.findViewById(R.id.sliding_layout);
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

                // This branch must match setNutritionFacts: the _WW view ids exist only in the
                // layout added for loginType ww.
                if (loginType.equals("ww")){
                    loadNutritionFactsWW();
                } else {
                    // Other Nutrition Facts
                    loadNutritionFacts();
                }

                Log.i(Constant.TEXT_LOG, "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i(Constant.TEXT_LOG, "onPanelStateChanged " + newState);
            }
        });

        // Tapping the faded area collapses the panel.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
    }

    /**
     * Maps loginType to a theme color, with ColorTheme_SmartChef for any unknown or empty type,
     * then tints the facts title and the tare button.
     */
    public void setColorThemeDisplay(){

        // Check which login type
        if (loginType.equals("smartchef")) {
            colorTheme = Constant.ColorTheme_SmartChef;
        } else if ( loginType.equals("fitbit") ) {
            colorTheme = Constant.ColorTheme_Fitbit;
        } else if ( loginType.equals("howmuchphe")) {
            colorTheme = Constant.ColorTheme_HowMuchPHE;
        } else if ( loginType.equals("ww")) {
            colorTheme = Constant.ColorTheme_WeightWatchers;
        } else if ( loginType.equals("supertracker") ) {
            colorTheme = Constant.ColorTheme_SuperTracker;
        } else if ( loginType.equals("bakingratio") ) {
            colorTheme = Constant.ColorTheme_BakingRatios;
        } else {
            colorTheme = Constant.ColorTheme_SmartChef;
        }

        tareButton = rootView.findViewById(R.id.btn_tare_zero_Info);
        nutritionFactsTitleView = rootView.findViewById(R.id.tvNutritionFacts_Info);

        // Summary Views
        nutritionFactsTitleView.setBackgroundColor(Color.parseColor(colorTheme));

        // Color.parseColor throws IllegalArgumentException for a malformed string, so each theme
        // constant must be a valid color.
        DrawableCompat.setTint(tareButton.getBackground(), Color.parseColor(colorTheme));
        // This tare only sends the command, and the reading changes when the scale reports back;
        // actionTareZeroInfo also zeroes the reading locally.
        tareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.sendBTCommand("tare");
            }
        });
    }

    /**
     * The button's background must be a GradientDrawable, or the cast throws ClassCastException. A
     * 5 px stroke and 80 px corners are drawn in the given color, which is also used for the text.
     */
    public static void setRoundedDrawable(Button button, String color){
        GradientDrawable gradientDrawable = (GradientDrawable)button.getBackground();
        gradientDrawable.setStroke(5, Color.parseColor(color));
        gradientDrawable.setCornerRadius(80);
        button.setTextColor(Color.parseColor(color));
    }

    /**
     * Inflates both facts layouts but attaches only the one matching loginType; the other is
     * dropped.
     */
    public void setNutritionFacts(){
        LayoutInflater inflater = ( LayoutInflater )mainActivity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layoutNutritionFull = (RelativeLayout) inflater.inflate(R.layout.layout_nutritionfacts, null, false);
        RelativeLayout layoutNutritionWW = (RelativeLayout) inflater.inflate(R.layout.layout_nutritionfacts_ww, null, false);

        RelativeLayout nfPlaceholder = rootView.findViewById(R.id.nFacts_placeholder);
        if (loginType.equals("ww")){
            nfPlaceholder.addView(layoutNutritionWW);
        } else {
            nfPlaceholder.addView(layoutNutritionFull);
        }
    }

    /**
     * Caches one-decimal strings for the sliding panel from the current foodItem. The weight uses
     * weightInGrams, so the panel shows grams whatever unit is selected; 250 g shows as 250.0 g.
     */
    public void updateTotalUI(){


        weightText = String.format("%.1f g", this.foodItem.weightInGrams);
        calorieSummaryTextValue = String.format("%.1f kcal", foodItem.foodType.calorie);
        fatSummaryTextValue = String.format("%.1f g", foodItem.foodType.fat);
        saturatedFatTextValue = String.format("%.1f g",foodItem.foodType.fatSat);
        transFatText = String.format("%.1f g",foodItem.foodType.fatTrans);
        cholesterolText = String.format("%.1f mg",foodItem.foodType.cholestrol);
        sodiumText = String.format("%.1f mg",foodItem.foodType.sodium);
        potassiumText= String.format("%.1f mg",foodItem.foodType.potassium);
        carbsText = String.format("%.1f g",foodItem.foodType.carbs);
        fiberText = String.format("%.1f g",foodItem.foodType.fiber);
        sugarText = String.format("%.1f g",foodItem.foodType.sugar);
        proteinText = String.format("%.1f g",foodItem.foodType.protein);
        String pheText = String.format("%.1f mg",foodItem.foodType.phe);
    }

    /**
     * Copies the cached strings into the full facts layout; the values are as of the last
     * updateTotalUI call.
     */
    public void loadNutritionFacts(){

        TextView totalText = rootView.findViewById(R.id.tvValue_Total);
        TextView caloriesText = rootView.findViewById(R.id.tvValue_Calories);
        TextView totalFatText = rootView.findViewById(R.id.tvValue_TotalFat);
        TextView fatSaturatedText = rootView.findViewById(R.id.tvValue_SatFat);
        TextView fatTransText = rootView.findViewById(R.id.tvValue_TransFat);
        TextView cholestrolText = rootView.findViewById(R.id.tvValue_Cholestrol);
        TextView sodiumView = rootView.findViewById(R.id.tvValue_Sodium);
        TextView potassiumView = rootView.findViewById(R.id.tvValue_Potassium);
        TextView carbsView = rootView.findViewById(R.id.tvValue_Carbs);
        TextView fiberView = rootView.findViewById(R.id.tvValue_Fiber);
        TextView sugarView = rootView.findViewById(R.id.tvValue_Sugar);
        TextView proteinView = rootView.findViewById(R.id.tvValue_Protein);

        totalText.setText(weightText);
        caloriesText.setText(calorieSummaryTextValue);
        totalFatText.setText(fatSummaryTextValue);
        fatSaturatedText.setText(saturatedFatTextValue);
        fatTransText.setText(transFatText);
        cholestrolText.setText(cholesterolText);
        sodiumView.setText(sodiumText);
        potassiumView.setText(potassiumText);
        carbsView.setText(carbsText);
        fiberView.setText(fiberText);
        sugarView.setText(sugarText);
        proteinView.setText(proteinText);

    }

    /**
     * Fills the shorter WW layout, covering calories, carbs, saturated fat, sugar and protein,
     * from the same cached strings.
     */
    public void loadNutritionFactsWW(){

        TextView caloriesText = rootView.findViewById(R.id.tvValue_Calories_WW);
        TextView carbsView = rootView.findViewById(R.id.tvValue_Carbs_WW);
        TextView fatSaturatedText = rootView.findViewById(R.id.tvValue_SatFat_WW);
        TextView sugarView = rootView.findViewById(R.id.tvValue_Sugar_WW);
        TextView proteinView = rootView.findViewById(R.id.tvValue_Protein_WW);
        caloriesText.setText(calorieSummaryTextValue);
        carbsView.setText(carbsText);
        fatSaturatedText.setText(saturatedFatTextValue);
        sugarView.setText(sugarText);
        proteinView.setText(proteinText);

    }

    //endregion
}
