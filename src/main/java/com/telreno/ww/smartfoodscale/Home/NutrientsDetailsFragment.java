/*
 * Shows per-100 g nutrition figures for one food, which reaches the fragment as JSON in the
 * "SELECTED_FOOD" argument. onCreateView finds the views, fills them from that argument when
 * arguments exist, and wires the buttons. It then calls loadData, which parses the same JSON and
 * writes the same values again. Name and brand come from foodType, while every figure comes from
 * foodType100g. All five buttons only go back through the activity, so the screen changes nothing
 * about the food.
 */
package com.telreno.ww.smartfoodscale.Home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.Models.FoodItem;
import com.telreno.ww.smartfoodscale.R;

public class NutrientsDetailsFragment extends Fragment {

    Button buttonBack, btnNet, btnDelete, btnChange, btnUpdate;
    TextView tvTitle, tvSize, tvCalories, tvTotalFat, tvSatFat, tvTransFat, tvCholesterol, tvSodium, tvPotassium, tvCarbs,
            tvFiber, tvSugar, tvProtein;

    /**
     * Hands off to the host activity's back handling, so the screen closes as a system back press
     * would. It needs the fragment attached, because getActivity returns null after detach.
     */
    public void actionBack() {
        Activity activity = getActivity();
        activity.onBackPressed();
    }

    /**
     * Unlike the block in onCreateView, this reads the arguments with no null check. It needs
     * arguments holding "SELECTED_FOOD" and a food whose foodType and foodType100g are non-null.
     * Gson returns null for a null JSON string.
     */
    public void loadData() {
        String json = getArguments().getString("SELECTED_FOOD");
        FoodItem item = new Gson().fromJson(json, FoodItem.class);

        // The title is "name - brand" when a brand is set, so "Oats" with brand "X" shows "Oats -
        // X"; otherwise it is the name alone.
        if (item.foodType.brand != null)
            tvTitle.setText(item.foodType.foodName + " - " + item.foodType.brand);
        else
            tvTitle.setText(item.foodType.foodName);
        // The size label is fixed at 100g because every figure below comes from foodType100g, not
        // from the weighed amount.
        tvSize.setText("100g");
        // Each figure keeps two decimals with its unit attached, so calorie 52.3 shows
        // "52.30Kcal". String.format uses the default locale, so the decimal separator may be a
        // comma.
        tvCalories.setText(String.format("%.2fKcal", item.foodType100g.calorie));
        tvTotalFat.setText(String.format("%.2fg", item.foodType100g.fat));
        tvSatFat.setText(String.format("%.2fg", item.foodType100g.fatSat));
        tvTransFat.setText(String.format("%.2fg", item.foodType100g.fatTrans));
        // Cholesterol, sodium and potassium are shown in milligrams, and the rest in grams.
        tvCholesterol.setText(String.format("%.2fmg", item.foodType100g.cholestrol));
        tvSodium.setText(String.format("%.2fmg", item.foodType100g.sodium));
        tvPotassium.setText(String.format("%.2fmg", item.foodType100g.potassium));
        tvCarbs.setText(String.format("%.2fg", item.foodType100g.carbs));
        tvFiber.setText(String.format("%.2fg", item.foodType100g.fiber));
        tvSugar.setText(String.format("%.2fg", item.foodType100g.sugar));
        tvProtein.setText(String.format("%.2fg", item.foodType100g.protein));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_nutrients_details, container, false);

        buttonBack = rootView.findViewById(R.id.buttonBack_Nutrients);
        btnNet = rootView.findViewById(R.id.btnNet_Nutrients);
        btnDelete = rootView.findViewById(R.id.btnDelete_Nutrients);
        btnChange = rootView.findViewById(R.id.btnChange_Nutrients);
        btnUpdate = rootView.findViewById(R.id.btnUpdate_Nutrients);

        tvTitle = rootView.findViewById(R.id.tvTitle_Nutritents);
        tvSize = rootView.findViewById(R.id.tvValue_Size_Nutrients);
        tvCalories = rootView.findViewById(R.id.tvValue_Calories_Nutrients);
        tvTotalFat = rootView.findViewById(R.id.tvValue_TotalFat_Nutrients);
        tvSatFat = rootView.findViewById(R.id.tvValue_SatFat_Nutrients);
        tvTransFat = rootView.findViewById(R.id.tvValue_TransFat_Nutrients);
        tvCholesterol = rootView.findViewById(R.id.tvValue_Cholestrol_Nutrients);
        tvSodium = rootView.findViewById(R.id.tvValue_Sodium_Nutrients);
        tvPotassium = rootView.findViewById(R.id.tvValue_Potassium_Nutrients);
        tvCarbs = rootView.findViewById(R.id.tvValue_Carbs_Nutrients);
        tvFiber = rootView.findViewById(R.id.tvValue_Fiber_Nutrients);
        tvSugar = rootView.findViewById(R.id.tvValue_Sugar_Nutrients);
        tvProtein = rootView.findViewById(R.id.tvValue_Protein_Nutrients);

        MainActivity activity = (MainActivity) getActivity();
        Bundle bundle = this.getArguments();
        // Without arguments the views keep their layout text for now, but loadData at the end
        // still reads the arguments.
        if (bundle != null) {
            String json = bundle.getString("SELECTED_FOOD");
            FoodItem item = new Gson().fromJson(json, FoodItem.class);

            if (item.foodType.brand != null)
                tvTitle.setText(item.foodType.foodName + " - " + item.foodType.brand);
            else
                tvTitle.setText(item.foodType.foodName);
            tvSize.setText("100g");
            tvCalories.setText(String.format("%.2fKcal", item.foodType100g.calorie));
            tvTotalFat.setText(String.format("%.2fg", item.foodType100g.fat));
            tvSatFat.setText(String.format("%.2fg", item.foodType100g.fatSat));
            tvTransFat.setText(String.format("%.2fg", item.foodType100g.fatTrans));
            tvCholesterol.setText(String.format("%.2fmg", item.foodType100g.cholestrol));
            tvSodium.setText(String.format("%.2fmg", item.foodType100g.sodium));
            tvPotassium.setText(String.format("%.2fmg", item.foodType100g.potassium));
            tvCarbs.setText(String.format("%.2fg", item.foodType100g.carbs));
            tvFiber.setText(String.format("%.2fg", item.foodType100g.fiber));
            tvSugar.setText(String.format("%.2fg", item.foodType100g.sugar));
            tvProtein.setText(String.format("%.2fg", item.foodType100g.protein));
        }
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionBack();
            }
        });
        // Net, delete, change and update all end in actionBack, the same as the back button.
        btnNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionBack();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionBack();
            }
        });
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionBack();
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager();
                actionBack();
            }
        });

        // Runs last because it writes into the view fields found above; it repeats the fill
        // already done from the same argument.
        loadData();
        return rootView;
    }
}
