/*
 * Shows the nutrition details of one food diary entry and lets the user delete it. The entry
 * arrives as a JSON string under the SELECTED_FOOD argument. onCreateView binds every label, reads
 * the stored login type and passes control to one of two parsers. The Fitbit parser reads nested
 * logged-food records and scales them by amount and serving multiplier; the other reads flat
 * records and shows their values as stored. Both parsers fill the same labels, so the views must
 * be bound before either runs. Delete sends the entry's SELECTED_INDEX back to the food diary
 * together with a DELETE_DATA flag.
 */
package com.telreno.ww.smartfoodscale.SmartChef;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FDInfoFragment extends Fragment {
    MainActivity activity;
    Button backButton, deleteButton;
    TextView titleView, sizeView, caloriesView, totalFatView, satFatView, transFatView, cholesterolView, sodiumView;
    TextView potassiumView, carbsView, fiberView, sugarView, proteinView;
    /**
     * Looked up in onViewCreated and used only by the delete button's listener.
     */
    NavController navController;
    /**
     * Read from shared preferences in onCreateView and used once there to pick the parser.
     */
    private String loginType;
    private SharedPreferences preferences;

    public FDInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Parses a Fitbit-shaped entry. food.nutritionalValues holds the base values, loggedFood holds
     * amount, name, brand and unitName, and food.servings holds per-unit multipliers. Each shown
     * nutrient is its base value times factor, and a missing nutrient shows as 0.
     */
    private void loadFitbitNutritionInfo() {
        float quantity;
        float calories, totalFat, satFat, transFat, cholesterol, sodium, potassium, carbs, sugars, dietaryFiber, protein;
        float vitaminA, vitaminC, iron, calcium;
        String name;
        try {
            // A missing required key (food, nutritionalValues, loggedFood, servings, amount, name,
            // brand) throws JSONException. Labels are set only at the end, so any such failure
            // leaves every label as inflated.
            JSONObject selectedFood = new JSONObject(getArguments().getString("SELECTED_FOOD"));
            JSONObject food = selectedFood.getJSONObject("food");
            JSONObject nutritionalValues = food.getJSONObject("nutritionalValues");
            JSONObject loggedFood = selectedFood.getJSONObject("loggedFood");
            JSONObject servings = selectedFood.getJSONObject("food").getJSONObject("servings");
            // amount is stored as a string. Float.valueOf throws NumberFormatException on
            // non-numeric text, and the handler below catches only JSONException.
            quantity = Float.valueOf(loggedFood.getString("amount"));
            // size conversion
            float unitValue = 1.0f;
            // With no known serving unit, factor is the amount itself, as if the multiplier were
            // 1.
            float factor = quantity;
            // Only the first unit found, in the order gram, oz, lb, kg, floz, is used. Example:
            // amount "2" with a gram multiplier of "50" gives factor 100, so a base calories value
            // of 1.2 shows as 120.00kcal.
            if (servings.has("gram")) {
                unitValue = Float.valueOf(servings.getJSONObject("gram").getString("multiplier"));
                factor = quantity * unitValue;
            }
            else if (servings.has("oz")) {
                unitValue = Float.valueOf(servings.getJSONObject("oz").getString("multiplier"));
                factor = quantity * unitValue;
            }
            else if (servings.has("lb")) {
                unitValue = Float.valueOf(servings.getJSONObject("lb").getString("multiplier"));
                factor = quantity * unitValue;
            }
            else if (servings.has("kg")) {
                unitValue = Float.valueOf(servings.getJSONObject("kg").getString("multiplier"));
                factor = quantity * unitValue;
            }
            else if (servings.has("floz")) {
                unitValue = Float.valueOf(servings.getJSONObject("floz").getString("multiplier"));
                factor = quantity * unitValue;
            }
            name = loggedFood.getString("name");
            String brand = loggedFood.getString("brand");
            // brand is required in this format, but an empty one keeps the bare name. Otherwise
            // the title reads "name - brand".
            if (!brand.isEmpty())
                name = String.format("%s - %s", name, brand);
            // parsing nutritional values
            if (nutritionalValues.has("calories"))
                calories =  (float)nutritionalValues.getDouble("calories") * factor;
            else
                calories = 0.0f;
            // Every nutrient follows the same pattern: a present key is scaled by factor, and an
            // absent one becomes 0 so its label still reads 0.00.
            if (nutritionalValues.has("totalFat"))
                totalFat = (float)nutritionalValues.getDouble("totalFat") * factor;
            else
                totalFat = 0;
            if (nutritionalValues.has("saturatedFat"))
                satFat = (float)nutritionalValues.getDouble("saturatedFat") * factor;
            else
                satFat = 0;
            if (nutritionalValues.has("transFat"))
                transFat = (float)nutritionalValues.getDouble("transFat") * factor;
            else
                transFat = 0;
            if (nutritionalValues.has("cholesterol"))
                cholesterol = (float)nutritionalValues.getDouble("cholesterol") * factor;
            else
                cholesterol = 0;
            if (nutritionalValues.has("sodium"))
                sodium = (float)nutritionalValues.getDouble("sodium") * factor;
            else
                sodium = 0;
            if (nutritionalValues.has("potassium"))
                potassium = (float)nutritionalValues.getDouble("potassium") * factor;
            else
                potassium = 0;
            // This format names carbohydrates totalCarbohydrate and saturated fat saturatedFat;
            // the flat parser uses totalCarbs and saturateFat instead.
            if (nutritionalValues.has("totalCarbohydrate"))
                carbs = (float)nutritionalValues.getDouble("totalCarbohydrate") * factor;
            else
                carbs = 0;
            if (nutritionalValues.has("dietaryFiber"))
                dietaryFiber = (float)nutritionalValues.getDouble("dietaryFiber") * factor;
            else
                dietaryFiber = 0;
            if (nutritionalValues.has("sugars"))
                sugars = (float)nutritionalValues.getDouble("sugars") * factor;
            else
                sugars = 0;
            if (nutritionalValues.has("protein"))
                protein = factor * (float) nutritionalValues.getDouble("protein");
            else
                protein = 0;
            if (nutritionalValues.has("vitaminA"))
                vitaminA = (float)nutritionalValues.getDouble("vitaminA");
            if (nutritionalValues.has("vitaminC"))
                vitaminC = (float)nutritionalValues.getDouble("vitaminC");
            if (nutritionalValues.has("iron"))
                iron = (float)nutritionalValues.getDouble("iron");
            if (nutritionalValues.has("calcium"))
                calcium = (float)nutritionalValues.getDouble("calcium");
            String unitName;
            // Without unitName the size label reads, for example, "2.00 unknown".
            if (loggedFood.has("unitName"))
                unitName = loggedFood.getString("unitName");
            else
                unitName = "unknown";
            // set labels
            titleView.setText(name);
            // The size label shows the logged amount, not the scaled factor. String.format uses
            // the default locale, so the decimal separator follows the device setting.
            sizeView.setText(String.format("%.2f %s", quantity, unitName));
            caloriesView.setText(String.format("%.2fkcal", calories));
            totalFatView.setText(String.format("%.2fg", totalFat));
            satFatView.setText(String.format("%.2fg", satFat));
            transFatView.setText(String.format("%.2fg", transFat));
            cholesterolView.setText(String.format("%.2fmg", cholesterol));
            sodiumView.setText(String.format("%.2fmg", sodium));
            potassiumView.setText(String.format("%.2fmg", potassium));
            carbsView.setText(String.format("%.2fg", carbs));
            fiberView.setText(String.format("%.2fg", dietaryFiber));
            sugarView.setText(String.format("%.2fg", sugars));
            proteinView.setText(String.format("%.2fg", protein));
        } catch (JSONException e) {
            // Parse failures are only printed, and the screen stays open with its layout defaults.
            e.printStackTrace();
        }
    }

    /**
     * Parses a flat entry whose nutrient values sit at the top level and are shown without any
     * scaling. Only foodName is required. Every nutrient defaults to 0, and quantity defaults to
     * 100 when absent.
     */
    private void loadNutritionInfo() {
        float quantity;
        float calories, totalFat, satFat, transFat, cholesterol, sodium, potassium, carbs, sugars, dietaryFiber, protein;
        float vitaminA, vitaminC, iron, calcium;
        String name;
        try {
            JSONObject food = new JSONObject(getArguments().getString("SELECTED_FOOD"));
            name = food.getString("foodName");
            // Unlike the Fitbit format, brand is optional here. Both a missing brand and an empty
            // one leave the bare name.
            if (food.has("brand")) {
                String brand = food.getString("brand");
                if (!brand.isEmpty())
                    name = String.format("%s - %s", name, brand);
            }
            if (food.has("calories"))
                calories = (float) food.getDouble("calories");
            else
                calories = 0.0f;
            if (food.has("totalFat"))
                totalFat = (float) food.getDouble("totalFat");
            else
                totalFat = 0;
            if (food.has("saturateFat"))
                satFat = (float) food.getDouble("saturateFat");
            else
                satFat = 0;
            if (food.has("transFat"))
                transFat = (float) food.getDouble("transFat");
            else
                transFat = 0;
            if (food.has("cholesterol"))
                cholesterol = (float) food.getDouble("cholesterol");
            else
                cholesterol = 0;
            if (food.has("sodium"))
                sodium = (float) food.getDouble("sodium");
            else
                sodium = 0;
            if (food.has("potassium"))
                potassium = (float) food.getDouble("potassium");
            else
                potassium = 0;
            if (food.has("totalCarbs"))
                carbs = (float) food.getDouble("totalCarbs");
            else
                carbs = 0;
            if (food.has("dietaryFiber"))
                dietaryFiber = (float) food.getDouble("dietaryFiber");
            else
                dietaryFiber = 0;
            if (food.has("sugars"))
                sugars = (float) food.getDouble("sugars");
            else
                sugars = 0;
            if (food.has("protein"))
                protein = (float) food.getDouble("protein");
            else
                protein = 0;
            if (food.has("vitaminA"))
                vitaminA = (float) food.getDouble("vitaminA");
            if (food.has("vitaminC"))
                vitaminC = (float) food.getDouble("vitaminC");
            if (food.has("iron"))
                iron = (float) food.getDouble("iron");
            if (food.has("calcium"))
                calcium = (float) food.getDouble("calcium");
            String unitName;
            // With neither quantity nor unitName present, the size label reads "100.00 unknown".
            if (food.has("quantity"))
                quantity = (float) food.getDouble("quantity");
            else
                quantity = 100.0f;
            if (food.has("unitName"))
                unitName = food.getString("unitName");
            else
                unitName = "unknown";
            // set labels
            titleView.setText(name);
            sizeView.setText(String.format("%.2f %s", quantity, unitName));
            caloriesView.setText(String.format("%.2fkcal", calories));
            totalFatView.setText(String.format("%.2fg", totalFat));
            satFatView.setText(String.format("%.2fg", satFat));
            transFatView.setText(String.format("%.2fg", transFat));
            cholesterolView.setText(String.format("%.2fmg", cholesterol));
            sodiumView.setText(String.format("%.2fmg", sodium));
            potassiumView.setText(String.format("%.2fmg", potassium));
            carbsView.setText(String.format("%.2fg", carbs));
            fiberView.setText(String.format("%.2fg", dietaryFiber));
            sugarView.setText(String.format("%.2fg", sugars));
            proteinView.setText(String.format("%.2fg", protein));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the activity's back handling. The back button's listener calls this method.
     */
    public void actionBack() {
        getActivity().onBackPressed();
    }

    /**
     * Binds every view first and only then runs a parser, because both parsers write straight into
     * these labels. Parsing therefore happens before onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fdinfo, container, false);
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        activity = (MainActivity) getActivity();

        backButton = view.findViewById(R.id.buttonBack_FDInfo);
        deleteButton = view.findViewById(R.id.btnDelete_FDInfo);
        titleView =  view.findViewById(R.id.tvTitle_FDInfo);
        sizeView =  view.findViewById(R.id.tvValue_Size_FDInfo);
        caloriesView =  view.findViewById(R.id.tvValue_Calories_FDInfo);
        totalFatView =  view.findViewById(R.id.tvValue_TotalFat_FDInfo);
        satFatView =  view.findViewById(R.id.tvValue_SatFat_FDInfo);
        transFatView =  view.findViewById(R.id.tvValue_TransFat_FDInfo);
        cholesterolView =  view.findViewById(R.id.tvValue_Cholestrol_FDInfo);
        sodiumView =  view.findViewById(R.id.tvValue_Sodium_FDInfo);
        potassiumView =  view.findViewById(R.id.tvValue_Potassium_FDInfo);
        carbsView =  view.findViewById(R.id.tvValue_Carbs_FDInfo);
        fiberView =  view.findViewById(R.id.tvValue_Fiber_FDInfo);
        sugarView =  view.findViewById(R.id.tvValue_Sugar_FDInfo);
        proteinView =  view.findViewById(R.id.tvValue_Protein_FDInfo);

        // The same preference file and key are read by the diary adapter, so both screens agree on
        // the record format.
        preferences = activity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        // A value of "fitbit" selects the Fitbit parser and any other value, or none, the flat one.
        loginType = preferences.getString(Constant.PREF_LOGIN, "");

        IDUtilityManager.colorDrawable(deleteButton, "#C54950");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionBack();
            }
        });
        // An exact, case-sensitive match. The "" default means loginType is never null here.
        if (loginType.equals("fitbit"))
            loadFitbitNutritionInfo();
        else
            loadNutritionInfo();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored once the view exists, so the delete listener below can navigate with it.
        navController = Navigation.findNavController(view);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = getArguments();
                // will delete object
                if (args != null) {
                    // Bundle.getInt returns 0 when SELECTED_INDEX was never put, so in that case
                    // the first row is targeted.
                    int selectedIndex = args.getInt("SELECTED_INDEX");
                    Bundle deleteArgs = new Bundle();
                    deleteArgs.putBoolean("DELETE_DATA", true);
                    deleteArgs.putInt("SELECTED_INDEX", selectedIndex);

                    // Only the flag and the index are passed, not the food JSON, so the diary must
                    // still hold the same list order for the index to match.
                    navController.navigate(R.id.action_FDInfoFragment_to_foodDiaryFragment, deleteArgs);
                } else {
                    // Without arguments there is no entry to delete, so the delete button behaves
                    // like back.
                    activity.onBackPressed();
                }
            }
        });
    }
}
