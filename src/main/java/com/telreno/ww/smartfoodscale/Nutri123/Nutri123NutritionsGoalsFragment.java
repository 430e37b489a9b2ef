/*
 * Builds a settings screen where the user enters a daily calorie target and carb and fat
 * percentages, and the code derives the protein percentage and gram targets. onCreateView binds
 * the views, opens the shared preferences and editor, sets localized titles, restores the weight
 * and energy unit, refills the goal fields through getNutritionGoals, then attaches listeners.
 * Pressing Done on a macro field reruns doNutritionCalculation. actionSave writes every field's
 * text as one JSON string, while unit and food-database choices are committed as soon as they are
 * picked. The action methods use state that onCreateView sets up.
 */
package com.telreno.ww.smartfoodscale.Nutri123;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.LanguagePicker.LocalizationHelper;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.Models.NutritionGoals;
import com.telreno.ww.smartfoodscale.R;

import java.util.ArrayList;

/**
 * Keeps every view reference and the shared preferences in fields so the listeners created in
 * onCreateView and the action methods work on the same state.
 */
public class Nutri123NutritionsGoalsFragment extends Fragment {

    /**
     * Root of the inflated layout; every view lookup in onCreateView searches within it.
     */
    View rootView;
    MainActivity mainActivity;
    EditText carbsPercentageInput;
    EditText fatPercentageInput;
    EditText proteinPercentageInput;
    TextView carbsLabel;
    TextView fatLabel;
    TextView proteinLabel;
    EditText caloriesInput;
    EditText fiberInput;
    EditText sugarInput;
    EditText sodiumInput;
    EditText potassiumInput;

    /**
     * Food-database picker, built by initFoodDBPicker and shown only from the food-database
     * button.
     */
    private OptionsPickerView pvOptions;
    /**
     * The store that saved goals, unit choices and the food database are read from and written to;
     * opened in onCreateView before any read.
     */
    private SharedPreferences preferences;
    /**
     * Localized names shown in the picker. Index i here and index i in foodDatabaseKeys describe
     * the same database, so both lists must keep the same order and length.
     */
    ArrayList<String> foodDatabaseTitles;
    /**
     * Values written to preferences on selection; they are fixed strings that do not depend on the
     * display language.
     */
    ArrayList<String> foodDatabaseKeys;
    Button foodDatabaseButton;
    Button saveButton;
    Button logOutButton, kcalEnergyButton, kjEnergyButton, gramUnitButton, kgUnitButton, lbUnitButton, ozUnitButton;
    Button changePasswordButton;
    /**
     * One editor shared by every save; each writer calls commit right after its put, so changes
     * are written synchronously.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Login value read once at view creation; the value "ww" hides the goals and food-database
     * sections at the end of onCreateView.
     */
    String loginPref;
    RelativeLayout goalsLayout;
    LinearLayout foodDatabaseLayout;

    /**
     * Derives the protein percentage as whatever 100 minus carbs and fat leaves, writes it into
     * the protein field, then fills the three gram labels. Example: 2000 kcal, 50% carbs and 30%
     * fat give protein 20%, carbs 250 g, fat 67 g (66.7 rounded) and protein 100 g. Any protein
     * percentage the user typed is overwritten. If carbs and fat exceed 100, protein goes
     * negative: 70 and 40 give -10% and -50 g.
     */
    private void doNutritionCalculation() {

        String caloriesString = this.caloriesInput.getText().toString();
        String carbsPercentageString = this.carbsPercentageInput.getText().toString();
        String fatPercentageString = this.fatPercentageInput.getText().toString();

        // An empty field counts as 0. Any other non-numeric text, such as a lone "." or "-",
        // leaves the protein percentage and the gram labels as they are.
        caloriesString = caloriesString.isEmpty() ? "0" : caloriesString;
        carbsPercentageString = carbsPercentageString.isEmpty() ? "0" : carbsPercentageString;
        fatPercentageString = fatPercentageString.isEmpty() ? "0" : fatPercentageString;

        // Float.valueOf accepts decimals such as "12.5"; the fields are read only when this method
        // is called, not while the user types.
        Float calories, carbsPercentage, fatPercentage;
        try {
            calories = Float.valueOf(caloriesString);
            carbsPercentage = Float.valueOf(carbsPercentageString);
            fatPercentage = Float.valueOf(fatPercentageString);
        } catch (NumberFormatException e) {
            return;
        }

        // Carbs and protein have 4 kcal per gram, fat 9. For example, 2000 kcal gives 500, so 50%
        // carbs shows "250 g".
        float gramsAtFourKcal = calories / 4;

        // Percentages are parts of this whole of 100.
        int totalPercent = 100;
        // The cast truncates toward zero, so fractional inputs lose their remainder: 33.3 and 33.3
        // leave 33.4, shown as 33.
        int remainPercent = (int) (totalPercent - carbsPercentage - fatPercentage);

        proteinPercentageInput.setText(String.format("%d", remainPercent));

        // Carbs and protein share the 4 kcal per gram base; fat is divided by 9 from the raw
        // calories instead.
        Float carbsGrams = carbsPercentage * gramsAtFourKcal / totalPercent;
        Float fatGrams = fatPercentage * calories / 9 / totalPercent;
        Float proteinGrams = gramsAtFourKcal * remainPercent / totalPercent;

        // %.0f rounds to the nearest gram with halves going up, so 66.67 shows as "67 g".
        carbsLabel.setText(String.format("%.0f g", carbsGrams));
        fatLabel.setText(String.format("%.0f g", fatGrams));
        proteinLabel.setText(String.format("%.0f g", proteinGrams));
    }

    /**
     * Restores the last saved goals from preferences into the fields. A field whose saved text is
     * empty keeps the layout's initial value. When anything was saved, the final recalculation
     * replaces the restored protein percentage and the three gram labels with values derived from
     * the restored calories and carb and fat percentages. Those four saved strings stay visible
     * only if the recalculation returns early on unparseable input.
     */
    private void getNutritionGoals() {
        Gson gson = new Gson();

        // Null means nothing was ever saved; then the fields keep their layout values and no
        // calculation runs.
        String json = this.preferences.getString(Constant.Nutrition_Goals_Nutri123, null);
        if (json != null) {
            NutritionGoals savedGoals = gson.fromJson(json, NutritionGoals.class);
            if (!savedGoals.Calories.isEmpty()) {
                this.caloriesInput.setText(savedGoals.Calories);
            }
            if (!savedGoals.Carbs.isEmpty()) {
                // Labels hold formatted text such as "250 g", because actionSave stores the label
                // text as it was shown.
                this.carbsLabel.setText(savedGoals.Carbs);
            }
            if (!savedGoals.Fat.isEmpty()) {
                this.fatLabel.setText(savedGoals.Fat);
            }
            if (!savedGoals.Protein.isEmpty()) {
                this.proteinLabel.setText(savedGoals.Protein);
            }
            if (!savedGoals.Fiber.isEmpty()) {
                this.fiberInput.setText(savedGoals.Fiber);
            }
            if (!savedGoals.Sugar.isEmpty()) {
                this.sugarInput.setText(savedGoals.Sugar);
            }
            if (!savedGoals.Sodium.isEmpty()) {
                this.sodiumInput.setText(savedGoals.Sodium);
            }
            if (!savedGoals.Potassium.isEmpty()) {
                this.potassiumInput.setText(savedGoals.Potassium);
            }
            if (!savedGoals.Carbs_Percentage.isEmpty()) {
                this.carbsPercentageInput.setText(savedGoals.Carbs_Percentage);
            }
            if (!savedGoals.Fat_Percentage.isEmpty()) {
                this.fatPercentageInput.setText(savedGoals.Fat_Percentage);
            }
            if (!savedGoals.Protein_Percentage.isEmpty()) {
                this.proteinPercentageInput.setText(savedGoals.Protein_Percentage);
            }

            // Runs after all fields are restored, so it reads the loaded calories and percentages
            // rather than the layout defaults.
            this.doNutritionCalculation();
        }


        // Registered whether or not goals were found; tapping empty space in the goals area closes
        // the keyboard.
        goalsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDUtilityManager.hideKeyboard(mainActivity);
            }
        });
    }

    /**
     * Builds the picker over the localized titles. It must run after foodDatabaseTitles and
     * foodDatabaseKeys are filled, because setPicker takes the titles list and the listener
     * indexes both lists.
     */
    private void initFoodDBPicker() {

        // Options picker for choosing the food database
        pvOptions = new OptionsPickerBuilder(mainActivity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Only the first column is used; options1 picks the same position in both lists,
                // so the stored key and the shown title match.
                String title = foodDatabaseTitles.get(options1);
                String databaseKey = foodDatabaseKeys.get(options1);
                // The key, not the localized title, is stored, so the choice does not depend on
                // the language in use when it was made.
                prefsEditor.putString(Constant.NUTRI123_FOOD_DATABASE, databaseKey);
                prefsEditor.commit();
                // The button shows the localized title here, while onCreateView shows the stored
                // key text on the next start.
                foodDatabaseButton.setText(title);
            }
        })
                .setTitleText("Select Option")
                .build();

        pvOptions.setPicker(foodDatabaseTitles);
    }

    /**
     * Gives a view a rounded outline with no fill color set. The color must be a string
     * Color.parseColor accepts, such as "#0096FF", or it throws IllegalArgumentException. Radius
     * 80 and stroke 5 are in pixels, so their look varies with screen density.
     */
    public static void setRoundedDrawable(View view, String color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(80);
        shape.setStroke(5, Color.parseColor(color));
        view.setBackgroundDrawable(shape);
    }


    public void actionBack() {
        IDUtilityManager.hideKeyboard(mainActivity);
        mainActivity.onBackPressed();
    }

    /**
     * Saves the text of every field exactly as shown. Nothing is parsed or validated, so gram
     * values keep their " g" suffix and empty fields save as empty strings. The gram labels and
     * protein percentage reflect the last doNutritionCalculation run, which may be older than the
     * current inputs if Done was not pressed. The JSON replaces whatever was stored under the same
     * key.
     */
    public void actionSave() {
        IDUtilityManager.hideKeyboard(mainActivity);
        String carbsPercentageString = this.carbsPercentageInput.getText().toString();
        String fatPercentageString = this.fatPercentageInput.getText().toString();
        String proteinPercentageString = this.proteinPercentageInput.getText().toString();
        String calorieString = this.caloriesInput.getText().toString();
        String carbsGoalString = this.carbsLabel.getText().toString();
        String fatGoalString = this.fatLabel.getText().toString();
        String proteinGoalString = this.proteinLabel.getText().toString();

        String fiberString = this.fiberInput.getText().toString();
        String sugarString = this.sugarInput.getText().toString();
        String sodiumString = this.sodiumInput.getText().toString();
        String potassiumString = this.potassiumInput.getText().toString();

        NutritionGoals nutritionGoals = new NutritionGoals();
        nutritionGoals.Carbs_Percentage = carbsPercentageString;
        nutritionGoals.Fat_Percentage = fatPercentageString;
        nutritionGoals.Protein_Percentage = proteinPercentageString;
        nutritionGoals.Calories = calorieString;
        nutritionGoals.Carbs = carbsGoalString;
        nutritionGoals.Fat = fatGoalString;
        nutritionGoals.Protein = proteinGoalString;
        nutritionGoals.Fiber = fiberString;
        nutritionGoals.Sugar = sugarString;
        nutritionGoals.Sodium = sodiumString;
        nutritionGoals.Potassium = potassiumString;

        Gson gson = new Gson();
        String json = gson.toJson(nutritionGoals);
        // getNutritionGoals reads this same key back when the view is next created.
        prefsEditor.putString(Constant.Nutrition_Goals_Nutri123, json);
        prefsEditor.commit();
    }

    /**
     * 1 (kcal) and 2 (kJ) restyle the two buttons. Any other value leaves their look unchanged
     * but is still stored.
     */
    public void actionSegmentDidClickEnergyUnit(int selected) {
        if (selected == 1) {
            kcalEnergyButton.setBackgroundResource(R.drawable.segment_bg_selected);
            kcalEnergyButton.setTextColor(Color.WHITE);

            kjEnergyButton.setBackgroundResource(R.drawable.segment_bg_border);
            kjEnergyButton.setTextColor(Color.BLACK);
        } else if (selected == 2) {
            kjEnergyButton.setBackgroundResource(R.drawable.segment_bg_selected);
            kjEnergyButton.setTextColor(Color.WHITE);

            kcalEnergyButton.setBackgroundResource(R.drawable.segment_bg_border);
            kcalEnergyButton.setTextColor(Color.BLACK);
        }
        // Stored as a string, unlike the default unit's int, and onCreateView parses it back with
        // Integer.parseInt.
        prefsEditor.putString(Constant.SmartChef_EnergyUnit, String.valueOf(selected));
        prefsEditor.commit();
    }

    /**
     * 1 to 4 (g, kg, lb, oz) restyle the unit buttons; 0, nothing saved yet, changes no styling
     * but is still stored as the default unit.
     */
    public void actionSegmentDidClickUnits(int selected) {
        // Each branch marks one button selected and resets the other three, so exactly one looks
        // selected after any value from 1 to 4.
        if (selected == 1) {
            gramUnitButton.setBackgroundResource(R.drawable.segment_bg_selected);
            gramUnitButton.setTextColor(Color.WHITE);

            kgUnitButton.setBackgroundResource(R.drawable.segment_bg_border);
            kgUnitButton.setTextColor(Color.BLACK);

            lbUnitButton.setBackgroundResource(R.drawable.segment_bg_border);
            lbUnitButton.setTextColor(Color.BLACK);

            ozUnitButton.setBackgroundResource(R.drawable.segment_bg_border);
            ozUnitButton.setTextColor(Color.BLACK);
        } else if (selected == 2) {
            kgUnitButton.setBackgroundResource(R.drawable.segment_bg_selected);
            kgUnitButton.setTextColor(Color.WHITE);

            gramUnitButton.setBackgroundResource(R.drawable.segment_bg_border);
            gramUnitButton.setTextColor(Color.BLACK);

            lbUnitButton.setBackgroundResource(R.drawable.segment_bg_border);
            lbUnitButton.setTextColor(Color.BLACK);

            ozUnitButton.setBackgroundResource(R.drawable.segment_bg_border);
            ozUnitButton.setTextColor(Color.BLACK);
        } else if (selected == 3) {
            lbUnitButton.setBackgroundResource(R.drawable.segment_bg_selected);
            lbUnitButton.setTextColor(Color.WHITE);

            kgUnitButton.setBackgroundResource(R.drawable.segment_bg_border);
            kgUnitButton.setTextColor(Color.BLACK);

            gramUnitButton.setBackgroundResource(R.drawable.segment_bg_border);
            gramUnitButton.setTextColor(Color.BLACK);

            ozUnitButton.setBackgroundResource(R.drawable.segment_bg_border);
            ozUnitButton.setTextColor(Color.BLACK);
        } else if (selected == 4) {
            ozUnitButton.setBackgroundResource(R.drawable.segment_bg_selected);
            ozUnitButton.setTextColor(Color.WHITE);

            kgUnitButton.setBackgroundResource(R.drawable.segment_bg_border);
            kgUnitButton.setTextColor(Color.BLACK);

            lbUnitButton.setBackgroundResource(R.drawable.segment_bg_border);
            lbUnitButton.setTextColor(Color.BLACK);

            gramUnitButton.setBackgroundResource(R.drawable.segment_bg_border);
            gramUnitButton.setTextColor(Color.BLACK);
        }
        // Stored as an int and read back with getInt; a value stored under this key with another
        // type would make that read throw ClassCastException.
        prefsEditor.putInt(Constant.SmartChef_DefaultUnit, selected);
        prefsEditor.commit();
    }

    /**
     * Sets up the screen in order: binds views, opens preferences, applies localized texts,
     * restores unit styling, restores goals, attaches Done listeners, builds the food-database
     * picker, then shows or hides sections by login. Later steps use fields set by earlier ones:
     * preferences must exist before actionSegmentDidClickUnits and getNutritionGoals, and both
     * lists before initFoodDBPicker.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nutri123_nutritions_goals, container, false);

        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        mainActivity = (MainActivity) getActivity();
        this.caloriesInput = (EditText) rootView.findViewById(R.id.tf_Calorie_nutritionGoals_Nutri123);

        this.carbsPercentageInput = (EditText) rootView.findViewById(R.id.tf_Carbs_nutritionGoals_Nutri123);
        this.fatPercentageInput = (EditText) rootView.findViewById(R.id.tf_Fat_nutritionGoals_Nutri123);
        this.proteinPercentageInput = (EditText) rootView.findViewById(R.id.tf_Protein_nutritionGoals_Nutri123);

        this.fiberInput = (EditText) rootView.findViewById(R.id.tf_Fiber_nutritionGoals_Nutri123);
        this.sugarInput = (EditText) rootView.findViewById(R.id.tf_Sugar_nutritionGoals_Nutri123);
        this.sodiumInput = (EditText) rootView.findViewById(R.id.tf_Sodium_nutritionGoals_Nutri123);
        this.potassiumInput = (EditText) rootView.findViewById(R.id.tf_Potassium_nutritionGoals_Nutri123);

        this.carbsLabel = (TextView) rootView.findViewById(R.id.lbl_carbs_nutritionGoals_Nutri123);
        this.fatLabel = (TextView) rootView.findViewById(R.id.lbl_fat_nutritionGoals_Nutri123);
        this.proteinLabel = (TextView) rootView.findViewById(R.id.lbl_protein_nutritionGoals_Nutri123);

        logOutButton = (Button) rootView.findViewById(R.id.btnLogOut_Nutri123);
        changePasswordButton = (Button) rootView.findViewById(R.id.btnChangePassword_Nutri123);
        foodDatabaseButton = (Button) rootView.findViewById(R.id.btn_FoodDatabase_Nutri123);

        gramUnitButton = (Button) rootView.findViewById(R.id.btn_Gram_DefaultUnit_Nutri123);
        kgUnitButton = (Button) rootView.findViewById(R.id.btn_Kg_DefaultUnit_Nutri123);
        lbUnitButton = (Button) rootView.findViewById(R.id.btn_Lb_DefaultUnit_Nutri123);
        ozUnitButton = (Button) rootView.findViewById(R.id.btn_Oz_DefaultUnit_Nutri123);

        kcalEnergyButton = (Button) rootView.findViewById(R.id.btn_Kcal_EnergyUnit_Nutri123);
        kjEnergyButton = (Button) rootView.findViewById(R.id.btn_Kj_EnergyUnit_Nutri123);
        goalsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_Goals_Nutri123);
        foodDatabaseLayout = (LinearLayout) rootView.findViewById(R.id.layout_FoodDatabase_Nutri123);

        // Private preference file opened by name; it must be open before any method that reads or
        // writes goals or units runs.
        preferences = mainActivity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        // Empty string when no login is stored, which keeps both sections visible.
        loginPref = preferences.getString(Constant.PREF_LOGIN, "");
        prefsEditor = preferences.edit();

        saveButton = (Button) rootView.findViewById(R.id.btnSave_nutritionGoals_Nutri123);

        // Header
        TextView tvHeader = rootView.findViewById(R.id.tvHeader_Nutri123);
        TextView tvAppSettings = rootView.findViewById(R.id.tvAppSettings_Nutri123);
        TextView tvNutritionalGoals = rootView.findViewById(R.id.tvNutritionalGoals_Nutri123);

        TextView textDefaultUnit = rootView.findViewById(R.id.txtTitle_DefaultUnit_Nutri123);
        TextView textEnergyUnit = rootView.findViewById(R.id.txtTitle_EnergyUnit_Nutri123);
        TextView textFoodDatabase = rootView.findViewById(R.id.txtTitle_FoodDatabase_Nutri123);

        TextView tvMacro = rootView.findViewById(R.id.tvTitle_Macro_Nutri123);
        TextView tvCalories = rootView.findViewById(R.id.tv_title_Calorie_nutritionGoals_Nutri123);
        TextView tvCarbs = rootView.findViewById(R.id.tv_title_carbs_nutritionGoals_Nutri123);
        TextView tvFat = rootView.findViewById(R.id.tv_title_Fat_nutritionGoals_Nutri123);
        TextView tvProtein = rootView.findViewById(R.id.tv_title_Protein_nutritionGoals_Nutri123);

        TextView tvMicro = rootView.findViewById(R.id.tvTitle_Micro_nutritionGoals_Nutri123);
        TextView tvFiberSugarSalt = rootView.findViewById(R.id.tvTitle_nutritionGoals_Nutri123);
        TextView tvFiber = rootView.findViewById(R.id.tv_title_Fiber_nutritionGoals_Nutri123);
        TextView tvSugar = rootView.findViewById(R.id.tv_title_Sugar_nutritionGoals_Nutri123);
        TextView tvSodium = rootView.findViewById(R.id.tv_title_Sodium_nutritionGoals_Nutri123);
        TextView tvPotassium = rootView.findViewById(R.id.tv_title_Potassium_nutritionGoals_Nutri123);
        TextView tvComingSoon = rootView.findViewById(R.id.tv_coming_soon_nutritionGoals_Nutri123);

        // Every title is set from LocalizationHelper, replacing whatever text the layout holds.
        tvHeader.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Title_PersonalSetting));
        tvAppSettings.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Title_AppSetting));
        tvNutritionalGoals.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Title_NutritionalGoals));

        tvMacro.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Title_MacroNutrients));
        tvMicro.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Title_MicroNutrients));
        tvFiberSugarSalt.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Title_Fiber_Sugar_Salt));
        tvCalories.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.TITLE_Calories));
        tvCarbs.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.TITLE_TotalCarbs));
        tvFat.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.TITLE_TotalFat));
        tvProtein.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.TITLE_Protein));
        tvFiber.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.TITLE_DietryFiber));
        tvSugar.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.TITLE_Sugar));
        tvSodium.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.TITLE_Sodium));
        tvPotassium.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.TITLE_Potassium));
        tvComingSoon.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Title_ComingSoon));

        textDefaultUnit.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.MENU_DEFAULTUNIT));
        textEnergyUnit.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.MENU_ENERGYUNIT));
        textFoodDatabase.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Title_FoodDatabase));

        logOutButton.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Title_LogOut));
        changePasswordButton.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Title_ChangePassword));
        // Goals are saved only from this button; edits are not written while typing.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                actionSave();
            }
        });

        // Defaults of 0 and "0" stand for nothing saved; with them both action methods change no
        // styling but still commit the value.
        int defaultUnit = preferences.getInt(Constant.SmartChef_DefaultUnit, 0);
        String energyUnitString = preferences.getString(Constant.SmartChef_EnergyUnit, "0");
        // Integer.parseInt throws NumberFormatException if the stored text is not an integer; text
        // written by actionSegmentDidClickEnergyUnit comes from String.valueOf of an int, so it
        // parses.
        int energyUnit = Integer.parseInt(energyUnitString);
        // Restyles the segments from stored values and also commits them back unchanged.
        actionSegmentDidClickUnits(defaultUnit);
        actionSegmentDidClickEnergyUnit(energyUnit);

        // Unit buttons map to 1 gram, 2 kg, 3 lb and 4 oz; these numbers are what gets stored.
        gramUnitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSegmentDidClickUnits(1);
            }
        });
        kgUnitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSegmentDidClickUnits(2);
            }
        });
        lbUnitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSegmentDidClickUnits(3);
            }
        });
        ozUnitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSegmentDidClickUnits(4);
            }
        });
        // Energy buttons map to 1 kcal and 2 kJ.
        kcalEnergyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSegmentDidClickEnergyUnit(1);
            }
        });
        kjEnergyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSegmentDidClickEnergyUnit(2);
            }
        });
        // Needs the views and preferences bound above; it fills the fields and recalculates
        // without any of the Done listeners below.
        this.getNutritionGoals();

        // Recalculation happens only on the keyboard Done action; typing alone does not update the
        // gram labels or protein percentage.
        this.caloriesInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Returning true consumes the action, so the framework's default Done handling
                // does not run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doNutritionCalculation();
                    handled = true;
                }
                return handled;
            }
        });

        this.carbsPercentageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doNutritionCalculation();
                    handled = true;
                }
                return handled;
            }
        });

        this.fatPercentageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doNutritionCalculation();
                    handled = true;
                }
                return handled;
            }
        });

        // Done here also recalculates, which replaces the typed protein value with 100 minus carbs
        // and fat.
        this.proteinPercentageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doNutritionCalculation();
                    handled = true;
                }
                return handled;
            }
        });

        // Order must match foodDatabaseKeys below: position 0 is the same database in both lists.
        foodDatabaseTitles = new ArrayList<String>();
        foodDatabaseTitles.add(LocalizationHelper.getLocalizedString(mainActivity, R.string.Title_USDA));
        foodDatabaseTitles.add(LocalizationHelper.getLocalizedString(mainActivity, R.string.Title_Japan_Standard));
        foodDatabaseTitles.add(LocalizationHelper.getLocalizedString(mainActivity, R.string.Title_SmartChef_Community));


        // Fixed key strings stored in preferences and shown on the button as-is at the next start.
        foodDatabaseKeys = new ArrayList<String>();
        foodDatabaseKeys.add("USDA");
        foodDatabaseKeys.add("Japan Standard Nutrition");
        foodDatabaseKeys.add("Smart chef Community");

        this.initFoodDBPicker();

        // Outline colors; colorDrawable below is applied to the same two blue buttons.
        setRoundedDrawable(logOutButton, "#0096FF");
        setRoundedDrawable(changePasswordButton, "#0096FF");
        setRoundedDrawable(foodDatabaseButton, "#747574");

        IDUtilityManager.colorDrawable(changePasswordButton, "#0096FF");
        IDUtilityManager.colorDrawable(logOutButton, "#0096FF");

        // The localized community title is only the fallback when no key is stored; otherwise the
        // button shows the stored key text itself, for example "USDA", not its localized title.
        String foodDatabaseText = LocalizationHelper.getLocalizedString(mainActivity, R.string.Title_SmartChef_Community);
        foodDatabaseText = this.preferences.getString(Constant.NUTRI123_FOOD_DATABASE, foodDatabaseText);
        foodDatabaseButton.setText(foodDatabaseText);

        logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves for the login screen through the host activity; nothing is cleared from
                // preferences here.
                mainActivity.gotoMemberLoginVC();
            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Change password shows only an alert with the coming-soon text.
                IDUtilityManager.showOKAlert(mainActivity, Constant.TEXT_COMING_SOON, "");
            }
        });

        foodDatabaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initFoodDBPicker ran above, so pvOptions is already built by the time this
                // button can be clicked.
                pvOptions.show();
            }
        });

        // Only the exact login value "ww" hides the goals and food-database sections; any other
        // value, including empty, shows them.
        int visibility = loginPref.equals("ww") ? View.INVISIBLE : View.VISIBLE;
        goalsLayout.setVisibility(visibility);
        foodDatabaseLayout.setVisibility(visibility);

        return rootView;
    }
}
