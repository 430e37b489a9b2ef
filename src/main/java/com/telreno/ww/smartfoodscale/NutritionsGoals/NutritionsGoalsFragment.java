/*
 * Edits and stores daily nutrition goals: total calories, the carb/fat/protein split, and four
 * micronutrient targets. They are kept as one Gson-serialised NutritionGoals JSON string in shared
 * preferences, under Constant.Nutrition_Goals or Constant.Nutrition_Goals_SnackBar. onCreateView
 * binds the views, sets the energy factors and calls getNutritionGoals, which fills the fields
 * from storage and then runs doNutritionCalculation. That calculation reads calories and the carb
 * and fat shares from storage, derives protein as the remainder, converts shares to grams, and
 * rewrites the macro fields for the current mode. The in-memory calorie, share and gram fields are
 * shared by all handlers, and actionSave writes them out. Edit handlers update those fields, then
 * save, recalculate and save again.
 */
package com.telreno.ww.smartfoodscale.NutritionsGoals;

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
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import com.google.gson.Gson;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.LanguagePicker.LocalizationHelper;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.Models.NutritionGoals;
import com.telreno.ww.smartfoodscale.R;

public class NutritionsGoalsFragment extends Fragment {
    View rootView;

    /**
     * Cast from getActivity in onCreateView; hosting this fragment in any other activity type
     * throws ClassCastException there.
     */
    MainActivity activity;

    Button logOutButton;
    EditText caloriesInput;
    EditText carbsInput;
    EditText fatInput;
    EditText proteinInput;
    EditText fiberInput;
    EditText sugarInput;
    EditText sodiumInput;
    EditText potassiumInput;

    TextView carbsLabel;
    TextView fatLabel;
    TextView proteinLabel;

    TextView carbsUnit;
    TextView fatUnit;
    TextView proteinUnit;

    /**
     * Chooses the storage key: true uses Constant.Nutrition_Goals_SnackBar, false
     * Constant.Nutrition_Goals. Each load overwrites it from the IS_SNACKBAR argument when the
     * fragment has arguments.
     */
    Boolean isSnackBar = false;

    SharedPreferences.Editor editor;
    SegmentedButtonGroup segmentedButtonGroup;
    private SharedPreferences preferences;

    /**
     * True when the macro fields hold percentages and the labels show grams (segment 0). False
     * when the fields hold grams and the labels show percentages (segment 1).
     */
    boolean isRatio;

    /**
     * Energy factors in calories per gram, set in onCreateView before the first calculation. The
     * calculation divides by them, so at zero the grams would come out infinite or NaN.
     */
    int carbsCaloriesPerGram;
    int fatCaloriesPerGram;
    int proteinCaloriesPerGram;

    /**
     * Shares on a 0 to 100 scale. actionSave stores these rather than the field text, so edit
     * handlers must update them before saving.
     */
    double carbsPercent;
    double fatPercent;
    double proteinPercent;

    double calories;

    /**
     * Normally derived from calories and shares. The grams-mode carb and fat handlers set one
     * directly before recomputing the shares from it.
     */
    double carbsGrams;
    double fatGrams;
    double proteinGrams;


    /**
     * Recomputes the macro split and redraws the macro fields and labels. Calories and the carb
     * and fat shares come from the stored JSON when present, each falling back to its field text
     * when the stored string is empty. Protein is never read, only derived. On non-numeric text,
     * Double.valueOf throws NumberFormatException.
     */
    private void doNutritionCalculation() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.isSnackBar = bundle.getBoolean("IS_SNACKBAR");
        }
        Gson gson = new Gson();
        String savedData = preferences.getString(Constant.Nutrition_Goals, null);

        // With isSnackBar set, only the snack-bar entry is used. If that entry is absent, the
        // method takes the no-data branch even when regular goals exist.
        if (this.isSnackBar && this.isSnackBar != null) {
            savedData = preferences.getString(Constant.Nutrition_Goals_SnackBar, null);
        }

        double carbsPercentage;
        double fatPercentage;

        if (savedData != null) {
            NutritionGoals data = gson.fromJson(savedData, NutritionGoals.class);

            this.calories = Double.valueOf(data.Calories.isEmpty() ? this.caloriesInput.getText().toString() : data.Calories);
            carbsPercentage = Double.valueOf(data.Carbs_Percentage.isEmpty() ? this.carbsInput.getText().toString() : data.Carbs_Percentage);
            fatPercentage = Double.valueOf(data.Fat_Percentage.isEmpty() ? this.fatInput.getText().toString() : data.Fat_Percentage);

        } else {
            // Without stored goals the fields are parsed as percentages, so the mode is forced to
            // ratio to match them.
            isRatio = true;
            this.segmentedButtonGroup.setPosition(0, true);
            this.calories = Double.valueOf(this.caloriesInput.getText().toString());
            carbsPercentage = Double.valueOf(this.carbsInput.getText().toString());
            fatPercentage = Double.valueOf(this.fatInput.getText().toString());
        }

        double calories = this.calories;
        // Shares become fractions here. For example, 50 and 30 turn into 0.5 and 0.3, leaving 0.2
        // for protein.
        carbsPercentage /= 100.0;
        fatPercentage /= 100;
        double proteinPercentage = 1.0 - carbsPercentage - fatPercentage;
        int carbsEnergyRatio = this.carbsCaloriesPerGram;
        double fatEnergyRatio = this.fatCaloriesPerGram;
        double proteinEnergyRatio = this.proteinCaloriesPerGram;

        // Grams are calories times share over the factor. With 2000 calories: 2000 × 0.5 / 4 = 250
        // g carbs, 2000 × 0.3 / 9 ≈ 66.7 g fat, and 2000 × 0.2 / 4 = 100 g protein.
        carbsGrams = calories * carbsPercentage / carbsEnergyRatio;
        fatGrams = calories * fatPercentage / fatEnergyRatio;
        proteinGrams = calories * proteinPercentage / proteinEnergyRatio;

        // Put back on the 0 to 100 scale that actionSave stores.
        this.carbsPercent = carbsPercentage * 100;
        this.fatPercent = fatPercentage * 100;
        this.proteinPercent = proteinPercentage * 100;

        // Fields and labels swap roles by mode. %.0f rounds half-up for display only, so 66.7 g
        // shows as 67 g while the in-memory value keeps full precision.
        if (this.isRatio) {
            this.carbsUnit.setText("%");
            this.fatUnit.setText("%");
            this.proteinUnit.setText("%");

            this.caloriesInput.setText(String.format("%.0f", this.calories));

            this.carbsInput.setText(String.format("%.0f", this.carbsPercent));
            this.fatInput.setText(String.format("%.0f", this.fatPercent));
            this.proteinInput.setText(String.format("%.0f", this.proteinPercent));

            this.carbsLabel.setText(String.format("%.0f g", this.carbsGrams));
            this.fatLabel.setText(String.format("%.0f g", this.fatGrams));
            this.proteinLabel.setText(String.format("%.0f g", this.proteinGrams));
        } else {
            this.carbsUnit.setText("g");
            this.fatUnit.setText("g");
            this.proteinUnit.setText("g");

            this.caloriesInput.setText(String.format("%.0f", this.calories));
            this.carbsInput.setText(String.format("%.0f", this.carbsGrams));
            this.fatInput.setText(String.format("%.0f", this.fatGrams));
            this.proteinInput.setText(String.format("%.0f", this.proteinGrams));

            // %% prints a literal percent sign after the rounded share.
            this.carbsLabel.setText(String.format("%.0f %%", this.carbsPercent));
            this.fatLabel.setText(String.format("%.0f %%", this.fatPercent));
            this.proteinLabel.setText(String.format("%.0f %%", this.proteinPercent));
        }

    }

    /**
     * Restores the mode and segment, copies each non-empty stored string into its field or label,
     * then runs doNutritionCalculation. That call rewrites calories and every macro field and
     * label in the current mode's format, so only the four micronutrient fields keep the stored
     * text verbatim.
     */
    private void getNutritionGoals() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.isSnackBar = bundle.getBoolean("IS_SNACKBAR");
        }
        Gson gson = new Gson();
        String savedData = preferences.getString(Constant.Nutrition_Goals, null);

        if (this.isSnackBar && this.isSnackBar != null) {
            savedData = preferences.getString(Constant.Nutrition_Goals_SnackBar, null);
        }

        if (savedData != null) {
            NutritionGoals data = gson.fromJson(savedData, NutritionGoals.class);

            if (data.isRatio) {
                this.isRatio = true;
                this.segmentedButtonGroup.setPosition(0, true);
            } else {
                this.isRatio = false;
                this.segmentedButtonGroup.setPosition(1, true);
            }

            // An empty stored string leaves the field's current text in place rather than clearing
            // it.
            if (!data.Calories.isEmpty()) {
                this.caloriesInput.setText(data.Calories);
            }
            if (!data.Carbs.isEmpty()) {
                this.carbsLabel.setText(data.Carbs);
            }
            if (!data.Fat.isEmpty()) {
                this.fatLabel.setText(data.Fat);
            }
            if (!data.Protein.isEmpty()) {
                this.proteinLabel.setText(data.Protein);
            }

            if (!data.Fiber.isEmpty()) {
                this.fiberInput.setText(data.Fiber);
            }
            if (!data.Sugar.isEmpty()) {
                this.sugarInput.setText(data.Sugar);
            }
            if (!data.Sodium.isEmpty()) {
                this.sodiumInput.setText(data.Sodium);
            }
            if (!data.Potassium.isEmpty()) {
                this.potassiumInput.setText(data.Potassium);

            }
            if (!data.Carbs_Percentage.isEmpty()) {
                this.carbsInput.setText(data.Carbs_Percentage);
            }
            if (!data.Fat_Percentage.isEmpty()) {
                this.fatInput.setText(data.Fat_Percentage);
            }
            if (!data.Protein_Percentage.isEmpty()) {
                this.proteinInput.setText(data.Protein_Percentage);
            }

        }

        // Runs after the fields are filled, because an empty stored calorie or share string makes
        // the calculation fall back to the field text.
        doNutritionCalculation();

        // Tapping the layout background hides the soft keyboard. Each load sets the listener
        // again, replacing the previous one.
        RelativeLayout main = (RelativeLayout) rootView.findViewById(R.id.layout_Goals);
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IDUtilityManager.hideKeyboard(activity);
            }
        });
    }

    /**
     * Gives the view a rounded-rectangle background with corner radius 80 px, a fixed fill colour
     * and a 5 px stroke in the given colour. Color.parseColor throws IllegalArgumentException if
     * the colour string is unparsable.
     */
    public static void setRoundedDrawable(View view, String color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(80);
        gradientDrawable.setColor(Color.parseColor("#009CD7"));
        gradientDrawable.setStroke(5, Color.parseColor(color));
        view.setBackgroundDrawable(gradientDrawable);
    }

    /**
     * Hides the keyboard, then hands navigation back to the activity.
     */
    public void actionBack() {
        IDUtilityManager.hideKeyboard(activity);
        activity.onBackPressed();
    }

    /**
     * Saves the computed in-memory macro values rather than the text in the macro fields. Fiber,
     * sugar, sodium and potassium are saved as typed; while one of them is empty or no number,
     * nothing is saved, as every goal reader parses them. Doubles are stored through
     * String.valueOf, e.g. "2000.0", which Double.valueOf reads back.
     */
    public void actionSave() {
        IDUtilityManager.hideKeyboard(activity);
        if (!isGoalNumber(fiberInput) || !isGoalNumber(sugarInput) || !isGoalNumber(sodiumInput) || !isGoalNumber(potassiumInput)) return;

        NutritionGoals data = new NutritionGoals();
        // The mode is stored so the next load restores the same segment.
        data.isRatio = this.isRatio;

        // Shares are stored in both modes, since doNutritionCalculation always reads them from
        // storage.
        data.Carbs_Percentage = String.valueOf(this.carbsPercent);
        data.Fat_Percentage = String.valueOf(this.fatPercent);
        data.Protein_Percentage = String.valueOf(this.proteinPercent);

        data.Calories = String.valueOf(this.calories);
        data.Carbs = String.valueOf(this.carbsGrams);
        data.Fat = String.valueOf(this.fatGrams);
        data.Protein = String.valueOf(this.proteinGrams);

        data.Fiber = this.fiberInput.getText().toString();
        data.Sugar = this.sugarInput.getText().toString();
        data.Sodium = this.sodiumInput.getText().toString();
        data.Potassium = this.potassiumInput.getText().toString();

        Gson gson = new Gson();

        String jsonString = gson.toJson(data);

        // Writes to the same key the loaders read, so an edit in one set of goals never touches
        // the other.
        if (this.isSnackBar) {
            this.editor.putString(Constant.Nutrition_Goals_SnackBar, jsonString);
        } else {
            this.editor.putString(Constant.Nutrition_Goals, jsonString);
        }

        // commit writes synchronously on the calling thread; its boolean result is not checked.
        this.editor.commit();
    }

    /**
     * False for empty or non-numeric text, on which Double.valueOf throws; then nothing is saved.
     */
    private boolean isGoalNumber(EditText field) {
        try {
            Double.valueOf(field.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Sets the key choice, then reloads. getNutritionGoals replaces isSnackBar with the
     * IS_SNACKBAR argument whenever the fragment has arguments (false if that key is absent). It
     * also needs onCreateView to have run, for preferences and the views.
     */
    public void loadData(Boolean isSnackBar) {
        this.isSnackBar = isSnackBar;
        getNutritionGoals();
    }

    /**
     * Order matters here: the views, preferences and energy factors must all be ready before
     * getNutritionGoals runs the first calculation. The field listeners are attached after it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nutritions_goals, container, false);

        activity = (MainActivity) getActivity();

        this.caloriesInput = (EditText) rootView.findViewById(R.id.tf_Calorie_nutritionGoals);
        this.carbsInput = (EditText) rootView.findViewById(R.id.tf_Carbs_nutritionGoals);
        this.fatInput = (EditText) rootView.findViewById(R.id.tf_Fat_nutritionGoals);
        this.proteinInput = (EditText) rootView.findViewById(R.id.tf_Protein_nutritionGoals);
        this.fiberInput = (EditText) rootView.findViewById(R.id.tf_Fiber_nutritionGoals);
        this.sugarInput = (EditText) rootView.findViewById(R.id.tf_Sugar_nutritionGoals);
        this.sodiumInput = (EditText) rootView.findViewById(R.id.tf_Sodium_nutritionGoals);
        this.potassiumInput = (EditText) rootView.findViewById(R.id.tf_Potassium_nutritionGoals);

        this.carbsLabel = (TextView) rootView.findViewById(R.id.lbl_carbs_nutritionGoals);
        this.fatLabel = (TextView) rootView.findViewById(R.id.lbl_fat_nutritionGoals);
        this.proteinLabel = (TextView) rootView.findViewById(R.id.lbl_protein_nutritionGoals);


        this.carbsUnit = (TextView) rootView.findViewById(R.id.tv_Unit_Carbs_nutritionGoals);
        this.fatUnit = (TextView) rootView.findViewById(R.id.tv_Unit_Fat_nutritionGoals);
        this.proteinUnit = (TextView) rootView.findViewById(R.id.tv_Unit_Protein_nutritionGoals);


        TextView tvTilte_segment_nutritionGoals = (TextView) rootView.findViewById(R.id.tvTilte_segment_nutritionGoals);
        TextView tvTitle_Macro_NutritionGoals = (TextView) rootView.findViewById(R.id.tvTitle_Macro_NutritionGoals);
        TextView tvTitle_Micro_NutritionGoals = (TextView) rootView.findViewById(R.id.tvTitle_Micro_NutritionGoals);
        TextView tv_coming_soon_nutritionGoals = (TextView) rootView.findViewById(R.id.tv_coming_soon_nutritionGoals);
        TextView tv_title_Calorie_nutritionGoals = (TextView) rootView.findViewById(R.id.tv_title_Calorie_nutritionGoals);
        TextView tv_title_carbs_nutritionGoals = (TextView) rootView.findViewById(R.id.tv_title_carbs_nutritionGoals);
        TextView tv_title_Fat_nutritionGoals = (TextView) rootView.findViewById(R.id.tv_title_Fat_nutritionGoals);
        TextView tv_title_Protein_nutritionGoals = (TextView) rootView.findViewById(R.id.tv_title_Protein_nutritionGoals);
        TextView tvTitle_Goals2_nutritionGoals = (TextView) rootView.findViewById(R.id.tvTitle_Goals2_nutritionGoals);
        TextView tv_title_Fiber_nutritionGoals = (TextView) rootView.findViewById(R.id.tv_title_Fiber_nutritionGoals);
        TextView tv_title_Sugar_nutritionGoals = (TextView) rootView.findViewById(R.id.tv_title_Sugar_nutritionGoals);
        TextView tv_title_Sodium_nutritionGoals = (TextView) rootView.findViewById(R.id.tv_title_Sodium_nutritionGoals);
        TextView tv_title_Potassium_nutritionGoals = (TextView) rootView.findViewById(R.id.tv_title_Potassium_nutritionGoals);

        this.logOutButton = (Button) rootView.findViewById(R.id.btnLogOut_NutritionGols);

        // Ratio mode is the default until stored goals say otherwise.
        this.isRatio = true;
        this.segmentedButtonGroup = (SegmentedButtonGroup) rootView.findViewById(R.id.segmentedButtonGroup_nutritionGoals);
        this.segmentedButtonGroup.setPosition(0, true);
        // Switching modes only flips the flag. The stored shares stay, so the same goals reappear
        // in the other unit.
        this.segmentedButtonGroup.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(int position) {
                // Positions other than 0 and 1 change nothing and save nothing.
                switch (position) {
                    case 0:
                        isRatio = true;
                        break;

                    case 1:
                        isRatio = false;
                        break;

                    default:
                        return;
                }

                // Saves first because the recalculation reads the stored JSON, not the fields, and
                // again so the stored grams are the recalculated ones shown.
                actionSave();
                doNutritionCalculation();
                actionSave();
            }
        });

        CookieManager.getInstance();
        // Every goal read and write goes through this preferences file and the single editor made
        // from it.
        preferences = activity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        preferences.getString(Constant.PREF_LOGIN, "");
        editor = preferences.edit();

        tvTitle_Macro_NutritionGoals.setText(LocalizationHelper.getLocalizedString(activity, R.string.Title_MacroNutrients));
        tvTitle_Micro_NutritionGoals.setText(LocalizationHelper.getLocalizedString(activity, R.string.Title_MicroNutrients));
        tv_coming_soon_nutritionGoals.setText(LocalizationHelper.getLocalizedString(activity, R.string.Title_ComingSoon));
        tvTitle_Goals2_nutritionGoals.setText(LocalizationHelper.getLocalizedString(activity, R.string.Title_Fiber_Sugar_Salt));
        tv_title_Fiber_nutritionGoals.setText(LocalizationHelper.getLocalizedString(activity, R.string.TITLE_DietryFiber));
        tv_title_Sugar_nutritionGoals.setText(LocalizationHelper.getLocalizedString(activity, R.string.TITLE_Sugar));
        tv_title_Sodium_nutritionGoals.setText(LocalizationHelper.getLocalizedString(activity, R.string.TITLE_Sodium));
        tv_title_Potassium_nutritionGoals.setText(LocalizationHelper.getLocalizedString(activity, R.string.TITLE_Potassium));
        tv_title_Calorie_nutritionGoals.setText(LocalizationHelper.getLocalizedString(activity, R.string.TITLE_Calories));
        tv_title_carbs_nutritionGoals.setText(LocalizationHelper.getLocalizedString(activity, R.string.TITLE_TotalCarbs));
        tv_title_Fat_nutritionGoals.setText(LocalizationHelper.getLocalizedString(activity, R.string.TITLE_TotalFat));
        tv_title_Protein_nutritionGoals.setText(LocalizationHelper.getLocalizedString(activity, R.string.TITLE_Protein));
        tvTilte_segment_nutritionGoals.setText(LocalizationHelper.getLocalizedString(activity, R.string.Title_SettingMode));

        this.logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.gotoMemberLoginVC();
            }
        });



        // Standard energy factors: 4 calories per gram for carbs and protein, 9 for fat.
        this.carbsCaloriesPerGram = 4;
        this.fatCaloriesPerGram = 9;
        this.proteinCaloriesPerGram = 4;

        this.logOutButton.setText(LocalizationHelper.getLocalizedString(activity, R.string.Title_LogOut));
        setRoundedDrawable(logOutButton, "#0096FF");

        // First load; it relies on preferences, the views and the energy factors set above.
        getNutritionGoals();

        // set action done button event
        this.caloriesInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled. True consumes it; false leaves the keyboard's
                // default handling in place.
                if ( actionId == EditorInfo.IME_ACTION_DONE){
                    IDUtilityManager.hideKeyboard(activity);
                    // Non-numeric text is dropped without saving, but the action is still
                    // consumed.
                    if (!isGoalNumber(caloriesInput)) return true;
                    // New calories keep the stored shares, so the grams scale. At 2500 calories, a
                    // 50 % carb share gives 2500 × 0.5 / 4 = 312.5 g.
                    calories = Double.valueOf(caloriesInput.getText().toString());
                    actionSave();
                    doNutritionCalculation();
                    actionSave();
                    return true;
                }
                return false;
            }
        });

        this.carbsInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ( actionId == EditorInfo.IME_ACTION_DONE){
                    IDUtilityManager.hideKeyboard(activity);
                    if (!isGoalNumber(carbsInput)) return true;
                    // In ratio mode the typed share is taken as is. Fat stays, and the
                    // recalculation re-derives protein as the remainder.
                    if (isRatio) {
                        carbsPercent = Double.valueOf(carbsInput.getText().toString());
                    } else {
                        // In grams mode, typed grams are turned back into shares of the current
                        // calories. For example, 200 g × 4 = 800 of 2000 calories is 40 %; with
                        // fat at 30 %, protein gets the remaining 30 %.
                        carbsGrams = Double.valueOf(carbsInput.getText().toString());

                        double carbsCals = carbsGrams * carbsCaloriesPerGram;
                        double fatCals = fatGrams * fatCaloriesPerGram;

                        // With calories at 0 these divisions give Infinity or NaN, and those
                        // values are then saved.
                        double carbsPer = carbsCals / calories * 100;
                        double fatPer = fatCals / calories * 100;
                        double proteinPer = 100 - carbsPer - fatPer;

                        carbsPercent = carbsPer;
                        fatPercent = fatPer;
                        proteinPercent = proteinPer;
                    }

                    actionSave();
                    doNutritionCalculation();
                    actionSave();
                    return true;
                }
                return false;
            }
        });

        this.fatInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This handler hides the keyboard for any editor action, not only Done, before
                // checking the action.
                IDUtilityManager.hideKeyboard(activity);
                if ( actionId == EditorInfo.IME_ACTION_DONE){
                    if (!isGoalNumber(fatInput)) return true;
                    if(isRatio){
                        fatPercent = Double.valueOf(fatInput.getText().toString());
                    } else {
                        fatGrams = Double.valueOf(fatInput.getText().toString());

                        double carbsCals = carbsGrams * carbsCaloriesPerGram;
                        double fatCals = fatGrams * fatCaloriesPerGram;

                        double carbsPer = carbsCals / calories * 100;
                        double fatPer = fatCals / calories * 100;
                        double proteinPer = 100 - carbsPer - fatPer;

                        carbsPercent = carbsPer;
                        fatPercent = fatPer;
                        proteinPercent = proteinPer;
                    }

                    actionSave();
                    doNutritionCalculation();
                    actionSave();
                    return true;
                }
                return false;
            }
        });

        this.proteinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                IDUtilityManager.hideKeyboard(activity);
                if ( actionId == EditorInfo.IME_ACTION_DONE){
                    // Only ratio mode parses the typed value, so only it needs the number check.
                    if (isRatio) {
                        if (!isGoalNumber(proteinInput)) return true;
                        proteinPercent = Double.valueOf(proteinInput.getText().toString());
                    } else {

                        // In grams mode the typed protein text is not read. The shares are
                        // recomputed from the current carb and fat grams, with protein taking the
                        // remainder.
                        double carbsCals = carbsGrams * carbsCaloriesPerGram;
                        double fatCals = fatGrams * fatCaloriesPerGram;

                        double carbsPer = carbsCals / calories * 100;
                        double fatPer = fatCals / calories * 100;
                        double proteinPer = 100 - carbsPer - fatPer;

                        carbsPercent = carbsPer;
                        fatPercent = fatPer;
                        proteinPercent = proteinPer;
                    }

                    actionSave();
                    doNutritionCalculation();
                    actionSave();
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }
}
