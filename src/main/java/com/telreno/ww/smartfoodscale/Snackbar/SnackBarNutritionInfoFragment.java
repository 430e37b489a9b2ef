/*
 * Shows the nutrients of one chosen food scaled to a weight from the scale or typed by hand, both
 * as totals and as percentages of daily goals. onCreateView loads the food from the fragment
 * arguments and the goals from shared preferences, converts the passed weight to grams, registers
 * the fragment as the activity's listener and then pushes that first weight through
 * notificationWeightReadingUpdate. A reading accepted there goes to handleWeightEntry.
 * handleWeightEntry turns the gram weight into the current unit for display, and refreshFoodItem
 * turns it back into grams, rebuilds currentFood from its per-100 g values and calls
 * reloadDataWithDV to redraw the rings and labels. unitIndex, unitLabel, currentWeight and
 * currentFood are shared by these steps, so the unit is settled before the weight is processed.
 * Manual entry is limited by a daily counter stored as JSON in the same preferences.
 */
package com.telreno.ww.smartfoodscale.Snackbar;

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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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
import com.telreno.ww.smartfoodscale.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implements ActivityListener so the activity can push weight readings, battery levels and
 * Bluetooth state here once onCreateView has called setActivityListener(this).
 */
public class SnackBarNutritionInfoFragment extends Fragment implements ActivityListener {
    Button backButton;

    FoodItem currentFood;
    View rootView;
    MainActivity mainActivity;
    /**
     * Last weight received, in grams. handleWeightEntry derives the displayed value and the
     * nutrient scaling from it.
     */
    float currentWeight;
    private SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;
    Button unitChangeButton;
    /**
     * Text shown on unitChangeButton. It is taken from unitNames and then replaced with a short
     * fixed label by several switch cases, for example "ml" for the two millilitre units.
     */
    String unitLabel;
    /**
     * Unit code that every conversion switch keys on. By the inline comments, 0 is grams, 1 kg, 2
     * lb, 3 oz and 11 to 19 are the extra units of the China-specific list. Its value is usually
     * overwritten from mainActivity.currentUnitType.
     */
    int unitIndex;

    /**
     * Daily goal values set by getNutritionGoals and used as divisors in reloadDataWithDV. A goal
     * of zero gives an infinite or NaN percentage, which reloadDataWithDV resets to 0.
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
     * Formatted strings built by updateTotalUI and copied into views by loadNutritionFacts and
     * loadNutritionFactsWW. They stay null until updateTotalUI has run once.
     */
    String totalWeightText;
    String caloriesText;
    String fatText;
    String satFatText;
    String transFatText;
    String cholesterolText;
    String sodiumText;
    String potassiumText;
    String carbsText;
    String fiberText;
    String sugarText;
    String proteinText;

    /**
     * Status from the last notification. onCreateView and the manual-entry dialog pass it back
     * unchanged when they re-post a weight.
     */
    int lastReadingStatus;
    /**
     * IDs of readings seen so far, in arrival order, with no empty IDs and no duplicates. For
     * devices that are matched by ID, the first entry becomes currentReadingId.
     */
    ArrayList<String> recordedReadings;
    /**
     * Empty until a reading ID is adopted. After that, only readings carrying this ID change the
     * weight on the ID-matched path.
     */
    String currentReadingId;
    /**
     * Boxed flag set just before the listener is registered. On the ID-matched path, it decides
     * whether a matching reading redraws the screen or only updates currentWeight.
     */
    Boolean listening=false;
    String themeColor;

    TextView weightReadingText;
    TextView calorieText;
    TextView fatValueText;
    TextView proteinValueText;
    TextView carbsValueText;
    TextView fiberValueText;
    TextView sugarValueText;
    TextView sodiumValueText;
    TextView potassiumValueText;
    TextView foodNameText;
    TextView statusText;

    Button tareButton;
    Button goalsButton;

    /**
     * Rings that show the percentage of the calorie, carbs, fat and protein goals. Each one opens
     * the goals screen when tapped.
     */
    DonutProgress calorieProgress;
    DonutProgress carbsProgress;
    DonutProgress fatProgress;
    DonutProgress proteinProgress;

    /**
     * Replaced in onCreateView by localized names, in the order of the unit codes.
     */
    String[] unitNames={"g","kg","lb","oz","ml (water)","ml (milk)"};

    /**
     * Order matters here: preferences, goals and the localized unit names are in place before
     * getFoodInfo draws anything, and the listener is registered before the starting weight is
     * posted. The arguments must carry SELECTED_WEIGHT as a numeric string, because Float.valueOf
     * throws on null or non-numeric text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_snack_bar_nutrition_info, container, false);
        // The cast requires the host activity to be MainActivity. With any other host it throws
        // ClassCastException.
        mainActivity = (MainActivity) getActivity();

        FragmentManager fm=getFragmentManager();

        // Reading-ID tracking restarts with each new view, so the first reading after creation is
        // the one adopted.
        recordedReadings=new ArrayList<String>();
        currentReadingId="";

        // The preferences and their editor are set up before getNutritionGoals, the manual-entry
        // counter and the unit dialog read or write them.
        this.preferences = mainActivity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        prefsEditor = preferences.edit();

        // Initialize my profile defaults and member info
        String username = preferences.getString(Constant.PREF_LOGIN,"");

        statusText=rootView.findViewById(R.id.tvTitle_Alert_snackbarinfo);

        String country = preferences.getString(Constant.PREF_COUNTRY, "");
        // Runs after the inflate because setColorThemeDisplay looks up the back button in rootView
        // itself.
        setColorThemeDisplay();
        // Initialize components
        foodNameText=rootView.findViewById(R.id.tv_FoodName_snackbarinfo);
        calorieText=rootView.findViewById(R.id.tvValue_Calorie_snackbarinfo);
        fatValueText =rootView.findViewById(R.id.tvValue_Fat_snackbarinfo);
        proteinValueText =rootView.findViewById(R.id.tvValue_Protein_snackbarinfo);
        carbsValueText=rootView.findViewById(R.id.tvValue_Carbohydrate_snackbarinfo);
        fiberValueText=rootView.findViewById(R.id.tvValue_Fiber_snackbarinfo);
        sugarValueText=rootView.findViewById(R.id.tvValue_Sugar_snackbarinfo);
        sodiumValueText=rootView.findViewById(R.id.tvValue_Sodium_snackbarinfo);
        potassiumValueText=rootView.findViewById(R.id.tvValue_Potassium_snackbarinfo);
        tareButton=rootView.findViewById(R.id.btn_tare_snackbarinfo);
        goalsButton=rootView.findViewById(R.id.btnGoals_snackbar);

        calorieProgress=rootView.findViewById(R.id.progress_bar1_snackbarinfo);
        carbsProgress=rootView.findViewById(R.id.progress_bar2_snackbarinfo);
        fatProgress=rootView.findViewById(R.id.progress_bar3_snackbarinfo);
        proteinProgress=rootView.findViewById(R.id.progress_bar4_snackbarinfo);

        weightReadingText=rootView.findViewById(R.id.tvWeightReading_snackbarinfo);
        RelativeLayout layout = rootView.findViewById(R.id.landscape_mode_placeholder);
        unitChangeButton=rootView.findViewById(R.id.btnUnitChange_snackbarinfo);
        unitChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                changeUnit();
            }
        });


        // Placeholder texts that stay on screen until getFoodInfo or the first weight replaces
        // them.
        foodNameText.setText("");
        calorieText.setText("0kcal");
        fatValueText.setText("0g");
        proteinValueText.setText("0g");
        carbsValueText.setText("0g");
        fiberValueText.setText("0g");
        sugarValueText.setText("0g");
        sodiumValueText.setText("0mg");
        potassiumValueText.setText("0mg");

        // getFoodInfo writes into the nested objects of currentFood, so this instance has to exist
        // before that call.
        currentFood=new FoodItem();

        // Goals are loaded before any call to reloadDataWithDV, which divides by them.
        getNutritionGoals();

        // Eleven localized names, in unit-code order from grams at index 0 to ozt at index 10. The
        // positions match the cases in handleWeightEntry, and changeUnit stores a list position as
        // a unit code.
        unitNames = new String[]{LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_GRAM),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_KG),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_LB),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_OZ),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_FLOZ),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_ML_WATER),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_ML_MILK),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_GN),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_CT),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_DWT),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_OZT)};
        // The China-specific build appends extra traditional units after the eleven common ones.
        if (mainActivity.isChinaSpecific()){
            // This list has twenty entries. Indices 11 to 19 exist only in this list and line up
            // with cases 11 to 19 in the conversion switches.
            unitNames=new String[]{LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_GRAM),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_KG),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_LB),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_OZ),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_FLOZ),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_ML_WATER),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_ML_MILK),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_GN),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_CT),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_DWT),LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_OZT),"\u94b1\uff08\u5927\u9646)","\u9322\uff08\u53f0\u7063)","\u9322\uff08\u9999\u6e2f)","\u5169\uff08\u5927\u9646)","\u5169\uff08\u53f0\u7063)","\u5169\uff08\u9999\u6e2f)","\u65a4\uff08\u5927\u9646)","\u65a4\uff08\u53f0\u7063)","\u65a4\uff08\u9999\u6e2f)"};
        }
        // All four rings open the goals screen, the same as goalsButton, in snack bar mode.
        final Bundle goalsArgs = new Bundle();
        // One bundle is shared by the four rings and goalsButton. It tells the goals screen to
        // open in snack bar mode.
        goalsArgs.putBoolean("IS_SNACKBAR", true);
        // Tapping the calorie ring opens the goals screen with the shared arguments.
        calorieProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.navController.navigate(R.id.nutritionsGoalsFragment, goalsArgs);
            }
        });
        carbsProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.navController.navigate(R.id.nutritionsGoalsFragment, goalsArgs);
            }
        });
        fatProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.navController.navigate(R.id.nutritionsGoalsFragment, goalsArgs);
            }
        });
        proteinProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.navController.navigate(R.id.nutritionsGoalsFragment, goalsArgs);
            }
        });

        // Posts 100 g before the food and the passed weight are loaded. On the ID-matched path,
        // currentReadingId and the incoming ID are both empty, so the weight is stored, but
        // listening is still false and nothing is redrawn. For the two direct devices,
        // handleWeightEntry runs immediately with the default FoodItem values.
        notificationWeightReadingUpdate(100,currentReadingId,lastReadingStatus);

        // Handle manual weight entry
        TextView manualWeightField=rootView.findViewById(R.id.tvWeightReading_ManualWeight_Nutrition_snackbarinfo);
        // A missing saved entry counts as five tries on today's date. A saved entry from an
        // earlier day allows five tries again. Counts above zero on today's date open the dialog
        // with that count.
        manualWeightField.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Initialize data
                ManualWeightEntry dataManualWeightEntry=getDataManualWeightEntry();
                // With no stored entry, the new entry is dated now, so the isToday check below
                // passes and the dialog opens with 5.
                if (dataManualWeightEntry==null) {
                    dataManualWeightEntry=new ManualWeightEntry();
                    dataManualWeightEntry.count=5;
                    dataManualWeightEntry.date=new Date();
                }

                int savedCount=dataManualWeightEntry.count;
                //  Check 1 : Check if date is today
                Boolean isToday = DateUtils.isToday(dataManualWeightEntry.date.getTime());
                if (isToday) {
                    // The remaining count is passed to the dialog, which saves count minus one
                    // when OK is pressed. At zero, only the attention alert is shown.
                    if (savedCount>0) {
                        showManualWeightEntryAlert(dataManualWeightEntry.count);
                    } else {
                        // Message if run out of tries
                        IDUtilityManager.showOKAlert(getActivity(),Constant.MSG_ATTENTION  ,"Manual Entry Function can only be used 5 times per day");
                    }
                } else {
                    //  Check 2 : Check if date is the future or past day
                    Date date=new Date();
                    // A stored date that is before now but not today means a new day. For example,
                    // an entry from yesterday with 0 tries left opens the dialog with 5.
                    Boolean isPastDay = date.after(dataManualWeightEntry.date);
                    if (isPastDay) {
                        showManualWeightEntryAlert(5);
                    } else {
                        // A stored date later than today, for example after the clock was moved
                        // back, only logs. No dialog is shown.
                        Log.d(Constant.TEXT_LOG,"The date is future day, we can't enable feature");
                    }
                }
            }
        });

        // Assigns the same view that setColorThemeDisplay already found and colored.
        backButton=rootView.findViewById(R.id.btnBack_snackbarinfo);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override  public void onClick(View v) {
                // Returns to the previous navigation destination.
                mainActivity.navController.popBackStack();
            }
        });

        goalsButton.setOnClickListener(new View.OnClickListener() {
            @Override  public void onClick(View v) {

                mainActivity.navController.navigate(R.id.nutritionsGoalsFragment, goalsArgs);
            }
        });

        // Draws the food's nutrient values as they arrive in the arguments, before any weight
        // scaling. The first call to handleWeightEntry later replaces them with values scaled to
        // the weight.
        getFoodInfo();

        // Shows the connection state now. It is shown again after the listener is registered.
        updateBlueToothStatus(mainActivity.isConnected);

        // SELECTED_WEIGHT arrives as text and SELECTED_UNIT as one of the displayed unit names.
        // The name is looked up in unitNames to find its code.
        Float selectedWeight=Float.valueOf(getArguments().getString("SELECTED_WEIGHT"));
        String selectedUnit=getArguments().getString("SELECTED_UNIT");
        unitLabel=selectedUnit;
        // A negative index means the name was not found, and the weight is then treated as grams
        // with unitIndex 0.
        int selectedUnitIndex= IDUtilityManager.getIndexOf(unitNames,selectedUnit);

        if(selectedUnitIndex <0)
            unitIndex=0;
        else
            unitIndex=selectedUnitIndex;
        // Convert the selected weight to grams
        float selectedWeightInGrams=selectedWeight;
        // Converts the passed weight to grams. For example, 2 lb gives 2 × 453.592 = 907.184 g,
        // and 0.5 kg gives 500 g. An index without a case leaves the value as given.
        switch(unitIndex)
        {
            case 0:
                selectedWeightInGrams=selectedWeight;
                break;
            case 1:
                selectedWeightInGrams=selectedWeight*1000;
                break;
            case 2:
                selectedWeightInGrams= (float) (selectedWeight*453.592);
                break;
            case 3:
                selectedWeightInGrams= (float) (selectedWeight*28.3495);
                break;
            case 5:
                selectedWeightInGrams=selectedWeight;
                break;
            case 6:
                selectedWeightInGrams=selectedWeight*1.035f;
                break;
            // The extra-unit cases multiply by a fixed grams-per-unit factor and also set
            // unitLabel to a one-character label for the button.
            case 11://大陸 錢 g
                selectedWeightInGrams=selectedWeight*5.0f;
                unitLabel="\u94b1";
                break;
            case 12://台灣 錢 g
                selectedWeightInGrams=selectedWeight*3.5f;
                unitLabel="\u94b1";
                break;
            case 13://香港 錢 g
                selectedWeightInGrams=selectedWeight*3.78f;
                unitLabel="\u94b1";
                break;
            case 14://大陸 兩 g
                selectedWeightInGrams=selectedWeight*50.0f;
                unitLabel="\u5169";
                break;
            case 15://台灣 兩 g
                selectedWeightInGrams=selectedWeight*37.5f;
                unitLabel="\u5169";
                break;
            case 16://香港 兩 g
                selectedWeightInGrams=selectedWeight*37.8f;
                unitLabel="\u5169";
                break;
            case 17://大陸 斤 g
                selectedWeightInGrams=selectedWeight*500f;
                unitLabel="\u65a4";
                break;
            case 18://台灣 斤 g
                selectedWeightInGrams=selectedWeight*600f;
                unitLabel="\u65a4";
                break;
            case 19://香港 斤 g
                selectedWeightInGrams=selectedWeight*604.7898f;
                unitLabel="\u65a4";
                break;
            default:
                break;
        }

        // Sends the tare command through the activity. Unlike actionTareZeroInfo, it does not zero
        // currentWeight here, so the display changes only when the next reading arrives.
        tareButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mainActivity.sendBTCommand("tare");
            }
        });


        // Set before registration, so that a matching reading, including the starting weight
        // below, reaches handleWeightEntry.
        this.listening=true;
        // From this point the activity delivers readings and connection changes to this fragment.
        mainActivity.setActivityListener(this);



        updateBlueToothStatus(mainActivity.isConnected);


        // Posts the starting weight in grams. With no reading ID adopted yet, the empty ID matches
        // the empty currentReadingId and listening is now true, so the screen is redrawn.
        // notificationWeightReadingUpdate then takes the unit from mainActivity.currentUnitType,
        // so the unit from the arguments only affects the gram conversion above.
        notificationWeightReadingUpdate(selectedWeightInGrams,currentReadingId,lastReadingStatus);

        return rootView;
    }

    /**
     * Loads saved goals as JSON through Gson. Carbs, fat and protein have a "g" suffix removed
     * before parsing, so "250g" becomes 250. Text that still is not numeric makes Float.valueOf
     * throw NumberFormatException. If nothing is saved, fixed defaults apply.
     */
    public void getNutritionGoals() {
        String serializedNutritionGoals = preferences.getString(Constant.Nutrition_Goals_SnackBar, null);
        Gson gson = new Gson();

        if (serializedNutritionGoals!= null) {
            NutritionGoals nutritionGoalsDetails = gson.fromJson(serializedNutritionGoals,NutritionGoals.class);
            // Calories, fiber, sugar, sodium and potassium are parsed without stripping anything,
            // so they must be stored as plain numbers.
            calorieDNG=Float.valueOf(nutritionGoalsDetails.Calories);
            carbsDNG=Float.valueOf(nutritionGoalsDetails.Carbs.replace("g",""));
            fatDNG=Float.valueOf(nutritionGoalsDetails.Fat.replace("g",""));
            proteinDNG=Float.valueOf(nutritionGoalsDetails.Protein.replace("g",""));
            fiberDNG=Float.valueOf(nutritionGoalsDetails.Fiber);
            sugarDNG=Float.valueOf(nutritionGoalsDetails.Sugar);
            sodiumDNG=Float.valueOf(nutritionGoalsDetails.Sodium);
            potassiumDNG=Float.valueOf(nutritionGoalsDetails.Potassium);
        } else {
            // Defaults used when no goals were saved. For example, 130 kcal then shows as 130 /
            // 2000 = 6.5 % on the calorie ring.
            calorieDNG=2000;
            carbsDNG=250;
            fatDNG=67;
            proteinDNG=100;
            fiberDNG=30;
            sugarDNG=25;
            sodiumDNG=1500;
            potassiumDNG=4700;
        }
    }

    /**
     * Reads the SELECTED_FOOD JSON from the arguments. Gson returns null for a null string, so
     * missing food data leaves the placeholders in place. Otherwise the name, IDs and three
     * nutrient sets are copied into currentFood.
     */
    private void getFoodInfo()
    {

        Bundle bundle = getArguments();
        if (bundle != null) {

            String selectedFoodString = bundle.getString("SELECTED_FOOD", null);

            Gson gson = new Gson();
            FoodItem item = gson.fromJson(selectedFoodString, FoodItem.class);
            if (item!=null) {

                // The brand is appended after " - " when present; otherwise only the name is
                // shown.
                if (item.foodType.brand != null) {
                    foodNameText.setText(item.foodType.foodName + " - " + item.foodType.brand);
                }
                else
                {
                    foodNameText.setText(item.foodType.foodName);
                }

                // Update the UI
                currentFood.foodType.foodName=item.foodType.foodName;
                currentFood.foodType.brand=item.foodType.brand;
                currentFood.foodType.foodID=item.foodType.foodID;
                currentFood.foodType.unitID=item.foodType.unitID;
                currentFood.foodType.versionID=item.foodType.versionID;

                // Copies the unitIndex and unitLabel that the fragment holds at the time of this
                // call.
                currentFood.weightUnitType= unitIndex;
                currentFood.currentUnit= unitLabel ;
                currentFood.foodType.calorie=item.foodType.calorie;
                currentFood.foodType.fat=item.foodType.fat;
                currentFood.foodType.fatSat=item.foodType.fatSat;
                currentFood.foodType.fatTrans=item.foodType.fatTrans;
                currentFood.foodType.cholestrol=item.foodType.cholestrol;
                currentFood.foodType.sodium=item.foodType.sodium;
                currentFood.foodType.potassium=item.foodType.potassium;
                currentFood.foodType.carbs=item.foodType.carbs;
                currentFood.foodType.fiber=item.foodType.fiber;
                currentFood.foodType.sugar=item.foodType.sugar;
                currentFood.foodType.protein=item.foodType.protein;
                currentFood.foodType.spv=item.foodType.spv;

                // defaultFoodType starts as a copy of the unscaled nutrients from the food data.
                currentFood.defaultFoodType.calorie=item.foodType.calorie;
                currentFood.defaultFoodType.fat=item.foodType.fat;
                currentFood.defaultFoodType.fatSat=item.foodType.fatSat;
                currentFood.defaultFoodType.fatTrans=item.foodType.fatTrans;
                currentFood.defaultFoodType.cholestrol=item.foodType.cholestrol;
                currentFood.defaultFoodType.sodium=item.foodType.sodium;
                currentFood.defaultFoodType.potassium=item.foodType.potassium;
                currentFood.defaultFoodType.carbs=item.foodType.carbs;
                currentFood.defaultFoodType.fiber=item.foodType.fiber;
                currentFood.defaultFoodType.sugar=item.foodType.sugar;
                currentFood.defaultFoodType.protein=item.foodType.protein;
                currentFood.defaultFoodType.spv=item.foodType.spv;

                // Keep the per-100g values used to recompute nutrients for a new weight
                currentFood.foodType100g.calorie=item.foodType100g.calorie;
                currentFood.foodType100g.fat=item.foodType100g.fat;
                currentFood.foodType100g.fatSat=item.foodType100g.fatSat;
                currentFood.foodType100g.fatTrans=item.foodType100g.fatTrans;
                currentFood.foodType100g.cholestrol=item.foodType100g.cholestrol;
                currentFood.foodType100g.sodium=item.foodType100g.sodium;
                currentFood.foodType100g.potassium=item.foodType100g.potassium;
                currentFood.foodType100g.carbs=item.foodType100g.carbs;
                currentFood.foodType100g.fiber=item.foodType100g.fiber;
                currentFood.foodType100g.sugar=item.foodType100g.sugar;
                currentFood.foodType100g.protein=item.foodType100g.protein;
                currentFood.foodType100g.spv=item.foodType100g.spv;


                // Draws the rings and labels from the copied, unscaled values and builds the total
                // strings from the same data.
                reloadDataWithDV();
                updateTotalUI();

            }
        }
    }

    /**
     * Returns null when no counter is stored, because Gson maps a null string to null. The caller
     * then creates a fresh entry.
     */
    private ManualWeightEntry getDataManualWeightEntry() {
        String jsonStr   = preferences.getString("Manual_Weight_Entry", null);
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, ManualWeightEntry.class);
    }

    /**
     * Overwrites the stored counter with a new count and date. commit writes synchronously, so the
     * next getDataManualWeightEntry sees the new value.
     */
    private void saveDataManualWeightEntry(int count,Date date ) {
        ManualWeightEntry entry=new ManualWeightEntry();
        entry.count=count;
        entry.date=date;


        Gson gson = new Gson();
        String json = gson.toJson(entry);
        prefsEditor.putString("Manual_Weight_Entry", json);
        prefsEditor.commit();
    }

    /**
     * The Boolean is unboxed by the if, so a null value would throw NullPointerException.
     */
    @Override
    public void updateBlueToothStatus(Boolean isConnected) {
        if (isConnected) {
            this.statusText.setText(R.string.CONNECTED);
            this.statusText.setBackgroundResource(R.color.colorScaleConnect);
        } else {
            this.statusText.setText(R.string.DISCONNECTED);
            this.statusText.setBackgroundResource(R.color.colorScaleDisconnect);
        }
    }

    /**
     * Opens a list of unitNames. Choosing an entry stores its position as the last unit and passes
     * it to mainActivity.convertUnit. This fragment's unitIndex is not set here. It picks up
     * mainActivity.currentUnitType on the next notificationWeightReadingUpdate or
     * handleWeightEntry.
     */
    public void changeUnit() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity);
        View dialogView = mainActivity.getLayoutInflater().inflate(R.layout.alert_select_unitlist, null);
        dialogBuilder.setView(dialogView);

        final ListView listView = dialogView.findViewById(R.id.listview);

        // Set the Array list adapter
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_list_item_1, android.R.id.text1, unitNames);
        listView.setAdapter(adapter);

        final AlertDialog dialog = dialogBuilder.create();
        Window window = dialog.getWindow();
        // The window size and gravity are set on the created dialog before show is called.
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String value = (String)listView.getItemAtPosition(position);

                // update last selected unit
                prefsEditor.putInt("com.telreno.ww.smartfoodscale_last_unit", position);
                // commit writes synchronously, so the stored last unit is in place before
                // convertUnit runs.
                prefsEditor.commit();

                // The list position is passed on as the unit code, which works because the list
                // order matches the code order of unitNames.
                mainActivity.convertUnit(position, true, "");
                dialog.hide();

            }
        } );


        Button buttonCancel = dialogView.findViewById(R.id.buttoncancellist);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the list without storing or converting anything.
                dialog.hide();
            }
        });

        dialog.show();

    }

    /**
     * Takes a View, so it can serve as a click handler. It sends the tare command and also zeroes
     * currentWeight at once, so all nutrients are redrawn as zero before the next reading arrives.
     */
    public void actionTareZeroInfo(View view) {
        mainActivity.sendBTCommand("tare");

        // Reset current weight information
        this.currentWeight = 0;
        handleWeightEntry();
    }

    /**
     * Sets unitIndex and redraws. handleWeightEntry overwrites unitIndex from
     * mainActivity.currentUnitType whenever mainActivity is set, so the argument takes effect only
     * without an activity.
     */
    public void changeUnit(int newUnit) {
        this.unitIndex = newUnit;

        if (this.unitIndex != 0 && this.unitIndex != 1 && this.unitIndex != 2 && this.unitIndex != 3) {
            // no extra handling for the other units
        }

        this.handleWeightEntry();
    }

    /**
     * Turns a weight in the current unit back into grams and builds a new FoodItem whose nutrients
     * are the per-100 g values times grams / 100. For example, 0.25 kg gives 250 g, and 52 kcal
     * per 100 g gives 130 kcal. The new item replaces currentFood.
     */
    private void refreshFoodItem(float weightInUnit)
    {
        // Calculate new values
        float grams;

        switch (this.unitIndex) {
            case 1://kg
                grams = weightInUnit * 1000;
                break;
            case 2://lb
                // The lb and oz cases divide by the same factors handleWeightEntry multiplies by,
                // so 1.1023 lb returns to about 500 g.
                grams = (float) (weightInUnit / 0.0022046);
                break;
            case 3://oz
                grams = (float) (weightInUnit / 0.035274);
                break;
            case 4://fl oz
                grams = (float) (weightInUnit / 0.033814);
                break;
            case 6://ml of milk
                grams = weightInUnit * 1.035f;
                break;
            // Cases 7 to 10 multiply by grams per unit. For example, 10 ct × 0.2 = 2 g.
            case 7://gn
                grams = (float) (weightInUnit * 0.0647989);
                break;
            case 8://ct
                grams = (float) (weightInUnit * 0.2);
                break;
            case 9://dwt
                grams = (float) (weightInUnit * 1.55517);
                break;
            case 10://ozt
                grams = (float) (weightInUnit * 31.1035);
                break;
            // The extra-unit cases multiply by the factors handleWeightEntry divides by, and they
            // set the button label again.
            case 11://大陸 錢 g
                this.unitLabel = "\u94b1";
                grams = weightInUnit * 5.0f;
                break;
            case 12://台灣 錢 g
                this.unitLabel = "\u94b1";
                grams = weightInUnit * 3.5f;
                break;
            case 13://香港 錢 g
                this.unitLabel = "\u94b1";
                grams = weightInUnit * 3.78f;
                break;
            case 14://大陸 兩 g
                this.unitLabel = "\u5169";
                grams = weightInUnit * 50.0f;
                break;
            case 15://台灣 兩 g
                this.unitLabel = "\u5169";
                grams = weightInUnit * 37.5f;
                break;
            case 16://香港 兩 g
                this.unitLabel = "\u5169";
                grams = weightInUnit * 37.8f;
                break;
            case 17://大陸 斤 g
                this.unitLabel = "\u65a4";
                grams = weightInUnit * 500.0f;
                break;
            case 18://台灣 斤 g
                this.unitLabel = "\u65a4";
                grams = weightInUnit * 600.0f;
                break;
            case 19://香港 斤 g
                this.unitLabel = "\u65a4";
                grams = weightInUnit * 604.7898f;
                break;

            // Grams, ml of water and any code without a case pass the value through unchanged.
            default:
                grams = weightInUnit;
                break;
        }

        // Refresh new values with grams
        FoodItem refreshedItem = new FoodItem();
        refreshedItem.weightInGrams=weightInUnit;

        refreshedItem.foodType.foodName=currentFood.foodType.foodName;
        refreshedItem.foodType.brand=currentFood.foodType.brand;
        refreshedItem.foodType.foodID=currentFood.foodType.foodID;
        refreshedItem.foodType.unitID=currentFood.foodType.unitID;
        refreshedItem.foodType.versionID=currentFood.foodType.versionID;
        refreshedItem.weight=weightInUnit;

        refreshedItem.foodType.picSource=currentFood.foodType.picSource;

        refreshedItem.foodType.fitbitFoodID=currentFood.foodType.fitbitFoodID;

        refreshedItem.weightUnitType= unitIndex;
        refreshedItem.currentUnit= unitLabel;

        // Each nutrient is scaled linearly. For example, carbs of 12 g per 100 g at 250 g gives 12
        // / 100 × 250 = 30 g.
        refreshedItem.foodType.alcohol = currentFood.foodType100g.alcohol / 100 * grams;
        refreshedItem.foodType.carbs = currentFood.foodType100g.carbs / 100 * grams;
        refreshedItem.foodType.fat = currentFood.foodType100g.fat / 100 * grams;
        refreshedItem.foodType.fatSat = currentFood.foodType100g.fatSat / 100 * grams;
        refreshedItem.foodType.fiber = currentFood.foodType100g.fiber / 100 * grams;
        refreshedItem.foodType.protein = currentFood.foodType100g.protein / 100 * grams;
        refreshedItem.foodType.sugarAlcohol = currentFood.foodType100g.sugar / 100 * grams;
        refreshedItem.foodType.sugar = currentFood.foodType100g.sugar / 100 * grams;
        refreshedItem.foodType.calorie = currentFood.foodType100g.calorie / 100 * grams;
        refreshedItem.foodType.spv = currentFood.foodType100g.spv / 100 * grams;
        refreshedItem.foodType.fatTrans = currentFood.foodType100g.fatTrans / 100 * grams;
        refreshedItem.foodType.cholestrol = currentFood.foodType100g.cholestrol / 100 * grams;
        refreshedItem.foodType.sodium = currentFood.foodType100g.sodium / 100 * grams;
        refreshedItem.foodType.potassium = currentFood.foodType100g.potassium / 100 * grams;

        refreshedItem.defaultFoodType.picSource=currentFood.defaultFoodType.picSource;
        refreshedItem.defaultFoodType.foodName=currentFood.defaultFoodType.foodName;
        refreshedItem.defaultFoodType.currentUnit= unitLabel;

        refreshedItem.defaultFoodType.alcohol = currentFood.foodType100g.alcohol / 100 * grams;
        refreshedItem.defaultFoodType.carbs = currentFood.foodType100g.carbs / 100 * grams;
        refreshedItem.defaultFoodType.fat = currentFood.foodType100g.fat / 100 * grams;
        refreshedItem.defaultFoodType.fatSat = currentFood.foodType100g.fatSat / 100 * grams;
        refreshedItem.defaultFoodType.fiber = currentFood.foodType100g.fiber / 100 * grams;
        refreshedItem.defaultFoodType.protein = currentFood.foodType100g.protein / 100 * grams;
        refreshedItem.defaultFoodType.sugarAlcohol = currentFood.foodType100g.sugar / 100 * grams;
        refreshedItem.defaultFoodType.sugar = currentFood.foodType100g.sugar / 100 * grams;
        refreshedItem.defaultFoodType.calorie = currentFood.foodType100g.calorie / 100 * grams;
        refreshedItem.defaultFoodType.spv = currentFood.foodType100g.spv / 100 * grams;

        // The per-100 g values are carried into the new item so that the next reading can be
        // scaled from them again.
        refreshedItem.foodType100g.calorie=currentFood.foodType100g.calorie;
        refreshedItem.foodType100g.fat=currentFood.foodType100g.fat;
        refreshedItem.foodType100g.fatSat=currentFood.foodType100g.fatSat;
        refreshedItem.foodType100g.fatTrans=currentFood.foodType100g.fatTrans;
        refreshedItem.foodType100g.cholestrol=currentFood.foodType100g.cholestrol;
        refreshedItem.foodType100g.sodium=currentFood.foodType100g.sodium;
        refreshedItem.foodType100g.potassium=currentFood.foodType100g.potassium;
        refreshedItem.foodType100g.carbs=currentFood.foodType100g.carbs;
        refreshedItem.foodType100g.fiber=currentFood.foodType100g.fiber;
        refreshedItem.foodType100g.sugar=currentFood.foodType100g.sugar;
        refreshedItem.foodType100g.protein=currentFood.foodType100g.protein;

        // From here on, reloadDataWithDV and updateTotalUI read the rebuilt item.
        this.currentFood = refreshedItem;
        reloadDataWithDV();
    }

    /**
     * Computes each nutrient as a percentage of its goal and redraws the rings and value labels.
     * Division by a zero goal gives Infinity, or NaN for 0 / 0, and such values are reset to 0
     * below.
     */
    private void reloadDataWithDV() {
        // Share of the daily goals reached by the current food, in percent
        float caloriePercent = currentFood.foodType.calorie / calorieDNG * 100;
        float carbsPercent = currentFood.foodType.carbs / carbsDNG * 100;
        float fatPercent = currentFood.foodType.fat / fatDNG * 100;
        float proteinPercent = currentFood.foodType.protein / proteinDNG * 100;
        float fiberPercent = currentFood.foodType.fiber / fiberDNG * 100;
        float sugarPercent = currentFood.foodType.sugar / sugarDNG * 100;
        float sodiumPercent = currentFood.foodType.sodium / sodiumDNG * 100;
        float potassiumPercent = currentFood.foodType.potassium / potassiumDNG * 100;

        if (Float.isNaN(caloriePercent) || Float.isInfinite(caloriePercent)) {
            caloriePercent = 0;
        }
        if (Float.isNaN(carbsPercent) || Float.isInfinite(carbsPercent)) {
            carbsPercent = 0;
        }
        if (Float.isNaN(fatPercent) || Float.isInfinite(fatPercent)) {
            fatPercent = 0;
        }
        if (Float.isNaN(proteinPercent) || Float.isInfinite(proteinPercent)) {
            proteinPercent = 0;
        }
        if (Float.isNaN(fiberPercent) || Float.isInfinite(fiberPercent)) {
            fiberPercent = 0;
        }
        if (Float.isNaN(sugarPercent) || Float.isInfinite(sugarPercent)) {
            sugarPercent = 0;
        }
        if (Float.isNaN(sodiumPercent) || Float.isInfinite(sodiumPercent)) {
            sodiumPercent = 0;
        }
        if (Float.isNaN(potassiumPercent) || Float.isInfinite(potassiumPercent)) {
            potassiumPercent = 0;
        }

        // The int casts truncate, so 6.9 % shows as 6. Protein instead goes through
        // IDUtilityManager.round with 0 digits before its cast.
        calorieProgress.setProgress((int) caloriePercent);
        carbsProgress.setProgress((int) carbsPercent);
        fatProgress.setProgress((int) fatPercent);
        proteinProgress.setProgress((int) IDUtilityManager.round(proteinPercent, 0));

        // String.format uses the default locale, so the decimal separator follows the device
        // language. For example, 130 kcal shows as "130.00kcal" in an English locale.
        calorieText.setText(String.format("%.2fkcal", currentFood.foodType.calorie));
        fatValueText.setText(String.format("%.2fg", currentFood.foodType.fat));
        proteinValueText.setText(String.format("%.2fg", currentFood.foodType.protein));
        carbsValueText.setText(String.format("%.2fg", currentFood.foodType.carbs));
        fiberValueText.setText(String.format("%.2fg", currentFood.foodType.fiber));
        sugarValueText.setText(String.format("%.2fg", currentFood.foodType.sugar));
        sodiumValueText.setText(String.format("%.2fmg", currentFood.foodType.sodium));
        potassiumValueText.setText(String.format("%.2fmg", currentFood.foodType.potassium));

        // Values at or above the goal are shown in red
        if (caloriePercent >= 100) {
            // A percentage of exactly 100 already turns the text red. For example, 2000 kcal
            // against a 2000 kcal goal.
            calorieText.setTextColor(Color.RED);
        } else {
            calorieText.setTextColor(Color.BLACK);
        }
        if (carbsPercent >= 100) {
            carbsValueText.setTextColor(Color.RED);
        } else {
            carbsValueText.setTextColor(Color.BLACK);
        }
        if (fatPercent >= 100) {
            fatValueText.setTextColor(Color.RED);
        } else {
            fatValueText.setTextColor(Color.BLACK);
        }
        if (proteinPercent >= 100) {
            proteinValueText.setTextColor(Color.RED);
        } else {
            proteinValueText.setTextColor(Color.BLACK);
        }
        if (fiberPercent >= 100) {
            fiberValueText.setTextColor(Color.RED);
        } else {
            fiberValueText.setTextColor(Color.BLACK);
        }
        if (sugarPercent >= 100) {
            sugarValueText.setTextColor(Color.RED);
        } else {
            sugarValueText.setTextColor(Color.BLACK);
        }
        if (sodiumPercent >= 100) {
            sodiumValueText.setTextColor(Color.RED);
        } else {
            sodiumValueText.setTextColor(Color.BLACK);
        }
        if (potassiumPercent >= 100) {
            potassiumValueText.setTextColor(Color.RED);
        } else {
            potassiumValueText.setTextColor(Color.BLACK);
        }
    }

    /**
     * Converts currentWeight from grams into the current unit, formats it, applies the overload
     * limits, updates the weight and unit texts and then rescales the nutrients. The value passed
     * on to refreshFoodItem is in the unit, not in grams.
     */
    public void handleWeightEntry() {
        // Reset unit index
        if (mainActivity!=null) {
            // The unit is taken from the activity every time. unitLabel only follows it when the
            // index has a name in unitNames.
            this.unitIndex = mainActivity.currentUnitType;
            if ( unitIndex < unitNames.length && unitNames != null)
            {
                unitLabel = unitNames[this.unitIndex];
            }
        }
        else
        {
            unitLabel = unitNames[this.unitIndex];
        }

        // Extract weight information
        String displayedWeight;
        // Holds the weight in the selected unit once the switch has run, not grams.
        // refreshFoodItem converts it back to grams. For example, in kg, 250 g from the scale
        // becomes 0.25, which is shown as "0.250" and then turned back into 250 g.
        float weightInUnit = 0;
        switch (this.unitIndex) {
        case 0:
            // grams
            weightInUnit = currentWeight;
            // Grams are shown as a whole number. For the two device names checked, the activity's
            // readingDecimal switches this to one or two decimals, so 12.34 g shows as "12" or
            // "12.34".
            displayedWeight = String.format("%d", (int) weightInUnit);
            if (mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef")) {
                if (mainActivity.readingDecimal==1) {
                    // 1-decimal scale
                    displayedWeight = String.format("%.1f", weightInUnit);
                } else {
                    // 2-decimal scale
                    displayedWeight = String.format("%.2f", weightInUnit);
                }
            }
            break;
        case 1:
            // For example, 250 g shows as 0.25 kg, formatted "0.250".
            weightInUnit = currentWeight / 1000;
            displayedWeight = String.format("%.3f", weightInUnit);
            break;
        case 2:
            // For example, 500 g × 0.0022046 = 1.1023, shown as "1.102" lb.
            weightInUnit = (float) (currentWeight * 0.0022046);
            displayedWeight = String.format("%.3f", weightInUnit);
            break;
        case 3:
            weightInUnit = (float) (currentWeight * 0.035274);
            displayedWeight = String.format("%.3f", weightInUnit);
            break;
        case 4:
            weightInUnit = (float) (currentWeight * 0.033814);
            displayedWeight = String.format("%.3f", weightInUnit);
            break;
        case 5: //  ml of water
            weightInUnit = currentWeight;
            displayedWeight = String.format("%d", (int) weightInUnit);
            // Both millilitre units show "ml" on the button rather than their list names.
            unitLabel = "ml";
            if (mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef")) {
                if (mainActivity.readingDecimal == 1) {
                    // 1 decimal
                    displayedWeight = String.format("%.1f", weightInUnit);
                } else {
                    // 2 decimal
                    displayedWeight = String.format("%.2f", weightInUnit);
                }
            }
            break;
        case 6://ml of milk
            // Milk is taken as 1.035 g per ml, so 103.5 g shows as "100.00" ml.
            weightInUnit = currentWeight / 1.035f;
            displayedWeight = String.format("%.2f", weightInUnit);
            unitLabel = "ml";
            break;
        case 7://gn
            // Cases 7 to 10 divide by grams per unit. For example, 2 g / 0.2 = 10 ct, shown as
            // "10.000".
            weightInUnit =  (float) (currentWeight/0.0647989);
            displayedWeight = String.format("%.3f", weightInUnit);
            unitLabel = "gn";
            break;
        case 8://ct
            weightInUnit =  (float) (currentWeight/0.2);
            displayedWeight = String.format("%.3f", weightInUnit);
            unitLabel = "ct";
            break;
        case 9://dwt
            weightInUnit =  (float) (currentWeight / 1.55517);
            displayedWeight = String.format("%.3f", weightInUnit);
            unitLabel = "dwt";
            break;
        case 10://ozt
            weightInUnit =  (float) (currentWeight / 31.1035);
            displayedWeight = String.format("%.3f", weightInUnit);
            unitLabel = "ozt";
            break;
        // The extra units divide by the same factors that refreshFoodItem multiplies by, so the
        // nutrients come back to the original grams. For example, 100 g / 50 = 2, shown as "2.00"
        // in case 14.
        case 11://大陸 錢 g
            unitLabel = "\u94b1";
            weightInUnit = currentWeight / 5.0f;
            displayedWeight = String.format("%.2f", weightInUnit);
            break;
        case 12://台灣 錢 g
            unitLabel = "\u94b1";
            weightInUnit = currentWeight / 3.5f;
            displayedWeight = String.format("%.2f", weightInUnit);
            break;
        case 13://香港 錢 g
            unitLabel = "\u94b1";
            weightInUnit = currentWeight / 3.78f;
            displayedWeight = String.format("%.2f", weightInUnit);
            break;
        case 14://大陸 兩 g
            unitLabel = "\u5169";
            weightInUnit = currentWeight / 50.0f;
            displayedWeight = String.format("%.2f", weightInUnit);
            break;
        case 15://台灣 兩 g
            unitLabel = "\u5169";
            weightInUnit = currentWeight / 37.5f;
            displayedWeight = String.format("%.2f", weightInUnit);
            break;
        case 16://香港 兩 g
            unitLabel = "\u5169";
            weightInUnit = currentWeight / 37.8f;
            displayedWeight = String.format("%.2f", weightInUnit);
            break;
        case 17://大陸 斤 g
            unitLabel = "\u65a4";
            weightInUnit = currentWeight / 500.0f;
            displayedWeight = String.format("%.2f", weightInUnit);
            break;
        case 18://台灣 斤 g
            unitLabel = "\u65a4";
            weightInUnit = currentWeight / 600.0f;
            displayedWeight = String.format("%.2f", weightInUnit);
            break;
        case 19://香港 斤 g
            unitLabel = "\u65a4";
            weightInUnit = currentWeight / 604.7898f;
            displayedWeight = String.format("%.2f", weightInUnit);
            break;
        // An index without a case shows "0" and leaves weightInUnit at 0, so all nutrients drop
        // to zero.
        default:
            displayedWeight = "0";
            break;
        }

        // Test value for overload
        if (mainActivity.deviceConnected.equals("smartchef01")) {
            if (currentWeight > 15000) {
                displayedWeight = "overload";
            }
        } else {
            if (0 == mainActivity.readingDecimal) {
                if (currentWeight > 4999) {
                    displayedWeight = "overload";
                }
            } else if (1 == mainActivity.readingDecimal)
            {
                if (currentWeight > 3000) {
                    displayedWeight = "overload";
                }
            }
            else if (2 == mainActivity.readingDecimal)
            {
                if (currentWeight > 500) {
                    displayedWeight = "overload";
                }
            }
        }

        // Shows the formatted value or "overload".
        this.weightReadingText.setText(displayedWeight);

        // Updates the unit button, which may have been relabelled by the switch.
        this.unitChangeButton.setText(unitLabel);

        // Update nutrition info
        this.refreshFoodItem(weightInUnit);
        updateTotalUI();

    }

    /**
     * Receives a weight in grams from the activity or from the fragment itself. It reads the unit
     * from the activity and records the reading ID. For the two direct devices every reading is
     * applied; for others only readings with the adopted ID are applied, and the Bluetooth label
     * is refreshed at the end.
     */
    @Override
    public void notificationWeightReadingUpdate(float weight,String readingId, int status)
    {

        // Returns early before onCreateView has set mainActivity.
        if (mainActivity==null)
            return;

        // The unit follows the activity's current unit type when it has a name here.
        if (this.unitNames != null && mainActivity.currentUnitType < this.unitNames.length)
        {
            this.unitIndex=mainActivity.currentUnitType;
            unitLabel=unitNames[unitIndex];
        }

        this.lastReadingStatus = status;
        // Empty or repeated IDs are not recorded, so the list keeps the first-seen order.
        if (readingId!=null && readingId.length()>0 && !recordedReadings.contains(readingId)) {
            recordedReadings.add(readingId);
        }

        // These two device names skip ID matching, so every reading is applied and redrawn at
        // once.
        if (mainActivity.deviceConnected.equals("nutridisk") || mainActivity.deviceConnected.equals("nutriscale"))
        {
            currentWeight = weight;
            handleWeightEntry();
        }
        else
        {
            // Adopts the first recorded ID while applying this reading's weight. After readings
            // "A" then "B", only "A" updates the weight; "B" is recorded but ignored.
            if (this.currentReadingId.length()==0 && recordedReadings.size()>0){
                this.currentReadingId=recordedReadings.get(0);
                this.currentWeight = weight;
                handleWeightEntry();
            } else if (this.currentReadingId.equals(readingId))
            {
                this.currentWeight = weight;
                // Without listening, the weight is stored but not drawn until a later call to
                // handleWeightEntry.
                if (this.listening)
                {
                    handleWeightEntry();
                }
            }
        }

        // The connection label is refreshed on every notification that gets past the null check,
        // including ignored readings.
        this.updateBlueToothStatus(mainActivity.isConnected);
    }

    /**
     * Battery updates are accepted as part of ActivityListener and have no effect on this screen.
     */
    @Override
    public void notificationBatteryStatusUpdate(int batteryPercent)
    {

    }

    /**
     * Copies the strings built by updateTotalUI into the nutrition-facts views. Called before
     * updateTotalUI has run, it passes null, which TextView shows as empty text.
     */
    public void loadNutritionFacts() {
        TextView totalWeightField = (TextView) rootView.findViewById(R.id.tvValue_Total);
        TextView caloriesField = (TextView) rootView.findViewById(R.id.tvValue_Calories);
        TextView fatField = (TextView) rootView.findViewById(R.id.tvValue_TotalFat);
        TextView satFatField = (TextView) rootView.findViewById(R.id.tvValue_SatFat);
        TextView transFatField = (TextView) rootView.findViewById(R.id.tvValue_TransFat);
        TextView cholestrolField = (TextView) rootView.findViewById(R.id.tvValue_Cholestrol);
        TextView sodiumField = (TextView) rootView.findViewById(R.id.tvValue_Sodium);
        TextView potassiumField = (TextView) rootView.findViewById(R.id.tvValue_Potassium);
        TextView carbsField = (TextView) rootView.findViewById(R.id.tvValue_Carbs);
        TextView fiberField = (TextView) rootView.findViewById(R.id.tvValue_Fiber);
        TextView sugarField = (TextView) rootView.findViewById(R.id.tvValue_Sugar);
        TextView proteinField = (TextView) rootView.findViewById(R.id.tvValue_Protein);

        totalWeightField.setText(totalWeightText);
        caloriesField.setText(caloriesText);
        fatField.setText(fatText);
        satFatField.setText(satFatText);
        transFatField.setText(transFatText);
        cholestrolField.setText(cholesterolText);
        sodiumField.setText(sodiumText);
        potassiumField.setText(potassiumText);
        carbsField.setText(carbsText);
        fiberField.setText(fiberText);
        sugarField.setText(sugarText);
        proteinField.setText(proteinText);
    }

    /**
     * Copies five of the strings built by updateTotalUI into the second set of views, whose IDs
     * end in _WW.
     */
    public void loadNutritionFactsWW() {
        TextView caloriesField = (TextView) rootView.findViewById(R.id.tvValue_Calories_WW);
        TextView carbsField = (TextView) rootView.findViewById(R.id.tvValue_Carbs_WW);
        TextView satFatField = (TextView) rootView.findViewById(R.id.tvValue_SatFat_WW);
        TextView sugarField = (TextView) rootView.findViewById(R.id.tvValue_Sugar_WW);
        TextView proteinField = (TextView) rootView.findViewById(R.id.tvValue_Protein_WW);

        caloriesField.setText(caloriesText);
        carbsField.setText(carbsText);
        satFatField.setText(satFatText);
        sugarField.setText(sugarText);
        proteinField.setText(proteinText);
    }

    /**
     * The button background must be a GradientDrawable, or the cast throws ClassCastException. The
     * color string must be a form Color.parseColor accepts, such as "#RRGGBB", or it throws
     * IllegalArgumentException. The stroke is 5 px wide and the corner radius is 80 px.
     */
    public static void setRoundedDrawable (Button button, String color){
        GradientDrawable bgShape = (GradientDrawable)button.getBackground();
        bgShape.setStroke(5, Color.parseColor(color));
        bgShape.setCornerRadius(80.f);
        button.setTextColor(Color.parseColor(color));
    }


    /**
     * Runs during onCreateView before the back button's own lookup, so it finds the button itself.
     */
    public void setColorThemeDisplay() {
        themeColor="#a8ca78";

        backButton = rootView.findViewById(R.id.btnBack_snackbarinfo);
        IDUtilityManager.colorButtonDrawable(backButton, themeColor);
    }

    /**
     * Builds one-decimal strings from currentFood for loadNutritionFacts. totalWeightText takes
     * currentFood.weight, which refreshFoodItem sets to the value in the current unit.
     */
    public void updateTotalUI() {
        totalWeightText = String.format("%.1f g", currentFood.weight);

        caloriesText = String.format("%.1f kcal", currentFood.foodType.calorie);
        fatText = String.format("%.1f g",currentFood.foodType.fat);
        satFatText = String.format("%.1f g", currentFood.foodType.fatSat);
        transFatText = String.format("%.1f g",currentFood.foodType.fatTrans);
        cholesterolText = String.format("%.1f mg", currentFood.foodType.cholestrol);
        sodiumText = String.format("%.1f mg",currentFood.foodType.sodium);
        potassiumText = String.format("%.1f mg",currentFood.foodType.potassium);
        carbsText = String.format("%.1f g", currentFood.foodType.carbs);
        fiberText = String.format("%.1f g", currentFood.foodType.fiber);
        sugarText = String.format("%.1f g", currentFood.foodType.sugar);
        proteinText = String.format("%.1f g",currentFood.foodType.protein);
        String pheText = String.format("%.1f mg",currentFood.foodType.phe);



    }

    /**
     * Shows a dialog for a typed weight in the current unit, with the remaining daily count in its
     * subtitle. OK saves count minus one with the current date, converts the entry to grams and
     * posts it like a scale reading. Cancel leaves the counter unchanged.
     */
    public void showManualWeightEntryAlert(int savedCount) {
        final int count=savedCount;


        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogView = getLayoutInflater().inflate(R.layout.alert_manualweight, null);
        final EditText manualEntryField = (EditText) dialogView.findViewById(R.id.tfManualEntry);
        TextView subtitle = (TextView) dialogView.findViewById(R.id.tvSubtitle);
        // For example, a count of 3 gives "(3 free daily input left)".
        String subtitleText= String.format("(%d free daily input left)",count);
        Button okButton = (Button) dialogView.findViewById(R.id.btnOK);
        Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);

        dialogBuilder.setView(dialogView);

        subtitle.setText(subtitleText);

        final AlertDialog dialog = dialogBuilder.create();
        // The dialog is shown before the listeners are attached. The clicks are handled on the
        // main thread after this method returns, so none are missed.
        dialog.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field only logs, and the dialog stays open.
                if (!manualEntryField.getText().toString().isEmpty()) {


                    IDUtilityManager.hideKeyboard(getActivity());
                    // With 5 tries, the first OK stores 4. When 0 is stored, the next tap on the
                    // weight field shows the attention alert instead of this dialog.
                    int newCount=count-1;
                    // save data
                    saveDataManualWeightEntry(newCount,new Date());
                    // Non-numeric text, such as a lone separator, is rejected here and leaves the
                    // dialog open.
                    float manualWeight;
                    try {
                        manualWeight=Float.valueOf(manualEntryField.getText().toString());
                    } catch (NumberFormatException e) {
                        Log.d(Constant.TEXT_LOG,"cant accept non-numeric string");
                        return;
                    }

                    // Convert the entered value from the current unit back to grams
                    float weightInGrams=0;

                    // Converts the typed value from unitIndex to grams. For example, 2 oz ×
                    // 28.3495 = 56.699 g, and 10 ct / 5 = 2 g. An index without a case leaves
                    // weightInGrams at 0.
                    switch (unitIndex)
                    {
                        case 0://g
                        case 5://ml of water is taken as grams
                            weightInGrams=manualWeight;
                            break;
                        case 1://kg
                            weightInGrams=manualWeight*1000;
                            break;
                        case 2://lb
                            weightInGrams=(float) (manualWeight*453.592);
                            break;
                        case 3:
                            weightInGrams=(float)(manualWeight*28.3495);
                            break;
                        case 4://ml of water

                            // Multiplies by 29.5735, so 1 unit becomes 29.5735 g.
                            weightInGrams=(float)(manualWeight*29.5735);
                            break;
                        case 6:
                            weightInGrams=manualWeight*1.035f;
                            break;
                        case 7:
                            // Cases 7, 9 and 10 divide by the number of units per gram, which is
                            // the inverse of the multipliers in refreshFoodItem. For example,
                            // 15.4324 gn / 15.4324 = 1 g.
                            weightInGrams=(float)(manualWeight/15.4324);
                            break;

                        case 8:
                            weightInGrams=manualWeight/5.0f;
                            break;

                        case 9://dwt
                            weightInGrams=(float)(manualWeight/0.643015);
                            break;

                        case 10://ozt
                            weightInGrams=(float)(manualWeight/0.0321507);
                            break;

                        // The extra units multiply by the same factors used in refreshFoodItem and
                        // reset the button label.
                        case 11://大陸 錢
                            unitLabel = "\u94b1";
                            weightInGrams = manualWeight * 5.0f;
                            break;

                        case 12://台灣 錢
                            unitLabel = "\u94b1";
                            weightInGrams = manualWeight * 3.5f;
                            break;

                        case 13://香港 錢
                            unitLabel = "\u94b1";
                            weightInGrams = manualWeight * 3.78f;
                            break;

                        case 14://大陸 兩
                            unitLabel = "\u5169";
                            weightInGrams = manualWeight * 50.0f;
                            break;

                        case 15://台灣 兩
                            unitLabel = "\u5169";
                            weightInGrams = manualWeight * 37.5f;
                            break;

                        case 16://香港 兩
                            unitLabel = "\u5169";
                            weightInGrams = manualWeight * 37.8f;
                            break;

                        case 17://大陸 斤
                            unitLabel = "\u65a4";
                            weightInGrams = manualWeight * 500.0f;
                            break;

                        case 18://台灣 斤
                            unitLabel = "\u65a4";
                            weightInGrams = manualWeight * 600.0f;
                            break;

                        case 19://香港 斤
                            unitLabel = "\u65a4";
                            weightInGrams = manualWeight * 604.7898f;
                            break;


                    }

                    // The activity's gram weight is set to the typed value as well.
                    mainActivity.weightInGram=weightInGrams;
                    // Passing currentReadingId makes the typed weight match the ID check, so it is
                    // drawn like a scale reading. The next scale reading with the same ID replaces
                    // it.
                    notificationWeightReadingUpdate(weightInGrams,currentReadingId,lastReadingStatus);

                    // The dialog closes only after a value has been parsed and posted.
                    dialog.dismiss();
                } else {
                    Log.d(Constant.TEXT_LOG,"cant accept empty string");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog without touching the saved counter.
                dialog.dismiss();
            }
        });
    }





}
