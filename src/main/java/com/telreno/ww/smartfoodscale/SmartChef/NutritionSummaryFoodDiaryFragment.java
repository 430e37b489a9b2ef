/*
 * Shows a bottom sheet that compares the day's nutrient intake with daily goals. When the view is
 * created, the goals are read as JSON from the app's private preferences, or set to fixed
 * defaults. Each consumed amount is then divided by its goal to get a percentage. That percentage
 * drives four donut progress bars and the colour of eight value labels. The consumed amounts are
 * package-visible fields, read as they stand at that moment, while the goal fields are written
 * only by getNutritionGoals.
 */
package com.telreno.ww.smartfoodscale.SmartChef;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.Models.NutritionGoals;
import com.telreno.ww.smartfoodscale.R;

public class NutritionSummaryFoodDiaryFragment extends BottomSheetDialogFragment {

    View rootView;
    /**
     * Cast from getActivity(), so the sheet must be hosted by MainActivity or the cast throws.
     */
    MainActivity activity;

    /**
     * Only calories, carbs, fat and protein get a donut. Fiber, sugar, sodium and potassium are
     * shown as text only.
     */
    DonutProgress caloriesProgress;
    DonutProgress fatProgress;
    DonutProgress proteinProgress;
    DonutProgress carbsProgress;
    TextView caloriesText;
    TextView fatText;
    TextView proteinText;
    TextView carbsText;
    TextView fiberText;
    TextView sugarText;
    TextView sodiumText;
    TextView potassiumText;
    TextView dismissText;

    /**
     * Amounts already eaten, in the units the labels print: kcal for calories, grams for fat,
     * protein, carbs, fiber and sugar, and milligrams for sodium and potassium.
     */
    float consumedCalories;
    float consumedFat;
    float consumedProtein;
    float consumedCarbs;
    float consumedFiber;
    float consumedSugar;
    float consumedSodium;
    float consumedPotassium;
    /**
     * Daily targets in the same units as the consumed amounts. They are filled by
     * getNutritionGoals and are the divisors for every percentage.
     */
    float calorieGoal;
    float fatGoal;
    float proteinGoal;
    float carbsGoal;
    float fiberGoal;
    float sugarGoal;
    float sodiumGoal;
    float potassiumGoal;

    private SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.fragment_nutrition_summary_food_diary, container, false);

        activity = (MainActivity)getActivity();

        caloriesProgress = rootView.findViewById(R.id.progress_bar1_NutritionSummary);
        carbsProgress = rootView.findViewById(R.id.progress_bar2_NutritionSummary);
        fatProgress = rootView.findViewById(R.id.progress_bar3_NutritionSummary);
        proteinProgress = rootView.findViewById(R.id.progress_bar4_NutritionSummary);

        // Has to be assigned before getNutritionGoals, which reads the stored goals through this
        // field.
        preferences = activity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);

        // Loads the goals before reloadDataWithDV divides by them. Otherwise every goal would
        // still be 0 and every percentage would collapse to 0.
        getNutritionGoals();

        caloriesText = rootView.findViewById(R.id.tvValue_Calorie_NutritionSummary);
        fatText = rootView.findViewById(R.id.tvValue_Fat_NutritionSummary);
        proteinText = rootView.findViewById(R.id.tvValue_Protein_NutritionSummary);
        carbsText = rootView.findViewById(R.id.tvValue_Carbohydrate_NutritionSummary);
        fiberText =  rootView.findViewById(R.id.tvValue_Fiber_NutritionSummary);
        sugarText = rootView.findViewById(R.id.tvValue_Sugar_NutritionSummary);
        sodiumText = rootView.findViewById(R.id.tvValue_Sodium_NutritionSummary);
        potassiumText = rootView.findViewById(R.id.tvValue_Potassium_NutritionSummary);

        dismissText = rootView.findViewById(R.id.tvNutritionSummary_NutritionSummary);

        // Tapping this label closes the bottom sheet.
        dismissText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dismiss(); }
        });

        // Placeholder texts; reloadDataWithDV overwrites them straight away with formatted values.
        caloriesText.setText("0kcal");
        fatText.setText("0g");
        proteinText.setText("0g");
        carbsText.setText("0g");
        fiberText.setText("0g");
        sugarText.setText("0g");
        sodiumText.setText("0mg");
        potassiumText.setText("0mg");

        reloadDataWithDV();

        return rootView;
    }

    /**
     * Turns each consumed/goal pair into a percentage of the goal, for example 50 g carbs against
     * a 250 g goal gives 50/250*100 = 20. It then pushes the values into the donuts, labels and
     * label colours.
     */
    private void reloadDataWithDV() {
        float caloriesPercent = (consumedCalories /calorieGoal)*100;
        float carbsPercent = (consumedCarbs /carbsGoal)*100;
        float fatPercent = consumedFat/fatGoal *100;
        float proteinPercent = (consumedProtein/ proteinGoal) *100;
        float fiberPercent = (consumedFiber/fiberGoal)*100;
        float sugarPercent = (consumedSugar /sugarGoal)*100;
        float sodiumPercent = (consumedSodium/sodiumGoal)*100;
        float potassiumPercent = (consumedPotassium/ potassiumGoal)*100;

        // Float division by a zero goal does not throw; it gives NaN (0/0) or infinity
        // (positive/0). Both are mapped to 0 so the bars and colour checks get a finite value, and
        // a zero goal therefore never turns its label red.
        caloriesPercent = Float.isNaN(caloriesPercent) || Float.isInfinite(caloriesPercent) ? 0 : caloriesPercent;
        carbsPercent = Float.isNaN(carbsPercent) || Float.isInfinite(carbsPercent) ? 0 : carbsPercent;
        fatPercent = Float.isNaN(fatPercent) || Float.isInfinite(fatPercent) ? 0 : fatPercent;
        proteinPercent = Float.isNaN(proteinPercent) || Float.isInfinite(proteinPercent) ? 0 : proteinPercent;
        fiberPercent = Float.isNaN(fiberPercent) || Float.isInfinite(fiberPercent) ? 0 : fiberPercent;
        sugarPercent = Float.isNaN(sugarPercent) || Float.isInfinite(sugarPercent) ? 0 : sugarPercent;
        sodiumPercent = Float.isNaN(sodiumPercent) || Float.isInfinite(sodiumPercent) ? 0 : sodiumPercent;
        potassiumPercent = Float.isNaN(potassiumPercent) || Float.isInfinite(potassiumPercent) ? 0 : potassiumPercent;

        // The int cast truncates rather than rounds, so 1999 of 2000 kcal gives 99.95 and the bar
        // shows 99.
        caloriesProgress.setProgress((int) caloriesPercent);
        carbsProgress.setProgress((int) carbsPercent);
        fatProgress.setProgress((int) fatPercent);
        // Protein alone passes through IDUtilityManager.round with 0 before the cast, unlike the
        // other three bars.
        proteinProgress.setProgress((int) IDUtilityManager.round(proteinPercent, 0));

        // String.format without a Locale uses the device's default locale, so the decimal
        // separator can differ between devices.
        caloriesText.setText(String.format("%.2fkcal", consumedCalories ));
        fatText.setText(String.format("%.2fg",consumedFat));
        proteinText.setText(String.format("%.2fg",consumedProtein));
        carbsText.setText(String.format("%.2fg",consumedCarbs));
        fiberText.setText(String.format("%.2fg",consumedFiber));
        sugarText.setText(String.format("%.2fg",consumedSugar));
        sodiumText.setText(String.format("%.2fmg",consumedSodium));
        potassiumText.setText(String.format("%.2fmg",consumedPotassium));


        // A label turns red once intake reaches its goal, for example 2000 of 2000 kcal gives
        // exactly 100. Anything below stays black, and the colour is reset on every call.
        if (caloriesPercent >= 100)
        {
            caloriesText.setTextColor(Color.RED);
        }
        else
        {
            caloriesText.setTextColor(Color.BLACK);
        }

        if (carbsPercent >= 100)
        {
            carbsText.setTextColor(Color.RED);
        }
        else
        {
            carbsText.setTextColor(Color.BLACK);
        }

        if (fatPercent >= 100)
        {
            fatText.setTextColor(Color.RED);
        }
        else
        {
            fatText.setTextColor(Color.BLACK);
        }

        if (proteinPercent >= 100)
        {
            proteinText.setTextColor(Color.RED);
        }
        else
        {
            proteinText.setTextColor(Color.BLACK);
        }

        if (fiberPercent >= 100)
        {
            fiberText.setTextColor(Color.RED);
        }
        else
        {
            fiberText.setTextColor(Color.BLACK);
        }

        if (sugarPercent >= 100)
        {
            sugarText.setTextColor(Color.RED);
        }
        else
        {
            sugarText.setTextColor(Color.BLACK);
        }

        if (sodiumPercent >= 100)
        {
            sodiumText.setTextColor(Color.RED);
        }
        else
        {
            sodiumText.setTextColor(Color.BLACK);
        }

        if (potassiumPercent >= 100)
        {
            potassiumText.setTextColor(Color.RED);
        }
        else
        {
            potassiumText.setTextColor(Color.BLACK);
        }

    }

    public void getNutritionGoals() {
        // Goals are stored as a JSON string under Constant.Nutrition_Goals. A missing entry falls
        // through to the built-in defaults below.
        String goals = preferences.getString(Constant.Nutrition_Goals, null);
        Gson gson = new Gson();
        if (goals != null) {
            NutritionGoals nutritionGoals = gson.fromJson(goals, NutritionGoals.class);
            calorieGoal = Float.valueOf(nutritionGoals.Calories);
            // Carbs, fat and protein have a trailing "g" stripped before parsing, so "250g"
            // becomes 250. The other fields are parsed as they are, and any value that is not a
            // number makes Float.valueOf throw NumberFormatException.
            carbsGoal = Float.valueOf(nutritionGoals.Carbs.replace("g", ""));
            fatGoal = Float.valueOf(nutritionGoals.Fat.replace("g", ""));
            proteinGoal = Float.valueOf(nutritionGoals.Protein.replace("g", ""));
            fiberGoal = Float.valueOf(nutritionGoals.Fiber);
            sugarGoal = Float.valueOf(nutritionGoals.Sugar);
            sodiumGoal = Float.valueOf(nutritionGoals.Sodium);
            potassiumGoal = Float.valueOf(nutritionGoals.Potassium);
        }
        else{
            // Defaults used when no goals have been saved. Their units match the labels: kcal,
            // grams, and milligrams for sodium and potassium.
            calorieGoal = 2000;
            carbsGoal = 250;
            fatGoal = 67;
            proteinGoal = 100;
            fiberGoal = 30;
            sugarGoal = 25;
            sodiumGoal = 1500;
            potassiumGoal = 4700;
        }
    }
}
