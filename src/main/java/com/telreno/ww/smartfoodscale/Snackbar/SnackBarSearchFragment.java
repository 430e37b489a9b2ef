/*
 * Builds a searchable list of snack-bar foods and turns a tapped record into a FoodItem for the
 * nutrition screen. onCreateView wires up the RecyclerView, the adapter and the search field, then
 * loadSnackBar fetches the records on OkHttp's background thread. The records are handed to the
 * adapter on the UI thread, and any filter text typed during the load is applied again.
 * onItemClick receives positions into the adapter's filteredData, so a position always refers to
 * the filtered list. Network and JSON failures go through showError, which posts an alert on the
 * UI thread.
 */
package com.telreno.ww.smartfoodscale.Snackbar;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.LanguagePicker.LocalizationHelper;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.Models.FoodItem;
import com.telreno.ww.smartfoodscale.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Snack-bar search: lists the food server's snack-bar records, filters them by the typed name
 * and opens SnackBarNutritionInfoFragment for the picked one with "SELECTED_FOOD" (a FoodItem as
 * JSON), "SELECTED_WEIGHT" (the scale's weight) and "SELECTED_UNIT" (grams).
 */
public class SnackBarSearchFragment extends Fragment implements SnackBarRecyclerViewAdapter.ItemClickListener {
    /**
     * Set in onCreateView and used by every later step for the progress dialog, UI-thread posting,
     * the scale weight and navigation.
     */
    MainActivity activity;
    SnackBarRecyclerViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_snack_bar_search, container, false);
        activity = (MainActivity) getActivity();

        RecyclerView recyclerView = view.findViewById(R.id.rv_SnackBar);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Starts empty; the loaded records replace this list when the request completes.
        adapter = new SnackBarRecyclerViewAdapter(activity, new ArrayList<JSONObject>());
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        final EditText searchField = view.findViewById(R.id.tfSearch_SnackBar);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit filters again, so the list always matches the current text.
                adapter.filter(s.toString());
            }
        });
        loadSnackBar(searchField);
        return view;
    }

    private void loadSnackBar(final EditText searchField) {
        // Every callback hides the dialog shown here, including the failure and JSON-error paths.
        activity.showpDialog();
        Request request = new Request.Builder().url("https://food-db.example/diary/snackbar").build();
        // enqueue returns at once and calls back on a background thread, so everything that
        // touches views below is posted with runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.hidepDialog();
                showError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                activity.hidepDialog();
                final ArrayList<JSONObject> records = new ArrayList<>();
                try {
                    // Expects a JSON object with a "foods" array. A body that is not JSON, or has
                    // no such array, throws JSONException, shows an alert and leaves the adapter's
                    // data as it was.
                    JSONArray list = new JSONObject(response.body().string()).getJSONArray("foods");
                    for (int i = 0; i < list.length(); i++) {
                        records.add(list.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    showError(e.getMessage());
                    return;
                }
                // The records are built off the UI thread, and the adapter is changed only inside
                // this runnable.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.updateData(records);
                        // Applies the text already in the search field so that text typed before
                        // the data arrived still filters it.
                        adapter.filter(searchField.getText().toString());
                    }
                });
            }
        });
    }

    /**
     * Callable from any thread, because the alert is always shown through runOnUiThread.
     */
    private void showError(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IDUtilityManager.showOKAlert(activity, Constant.MSG_ERROR, message);
            }
        });
    }

    /**
     * The record's nutrients are per serving of servingUnitGram grams; the food item keeps them
     * per serving and per 100 g, which SnackBarNutritionInfoFragment scales to the weight.
     */
    @Override
    public void onItemClick(View view, int position) {
        // Drops a tap that carries RecyclerView.NO_POSITION (-1).
        if (position < 0) {
            return;
        }
        // Indexes filteredData, not the full list, because positions come from the filtered rows.
        JSONObject record = adapter.filteredData.get(position);
        FoodItem item = new FoodItem();
        item.foodType.foodName = record.optString("foodName");
        // The brand stays null when the key is absent, rather than taking optString's empty
        // fallback.
        item.foodType.brand = record.has("brandName") ? record.optString("brandName") : null;
        item.foodType.foodID = record.optString("id");
        // Factor from one serving to 100 g; a missing servingUnitGram falls back to 100, giving a
        // factor of 1. Example: 45 g per serving gives 100/45 ≈ 2.222, so 235 kcal per serving
        // becomes about 522.2 kcal per 100 g. A servingUnitGram of 0 gives Infinity.
        float per100g = 100f / (float) record.optDouble("servingUnitGram", 100);
        // optDouble without a fallback returns NaN for a missing key, and the NaN carries into the
        // per-100 g value below.
        item.foodType.calorie = (float) record.optDouble("calories");
        item.foodType.fat = (float) record.optDouble("totalFat");
        item.foodType.fatSat = (float) record.optDouble("saturatedFat");
        item.foodType.fatTrans = (float) record.optDouble("transFat");
        item.foodType.cholestrol = (float) record.optDouble("cholesterol");
        item.foodType.sodium = (float) record.optDouble("sodium");
        item.foodType.potassium = (float) record.optDouble("potassium");
        item.foodType.carbs = (float) record.optDouble("totalCarbs");
        item.foodType.fiber = (float) record.optDouble("dietaryFiber");
        item.foodType.sugar = (float) record.optDouble("sugars");
        item.foodType.protein = (float) record.optDouble("protein");
        item.foodType100g.calorie = item.foodType.calorie * per100g;
        item.foodType100g.fat = item.foodType.fat * per100g;
        item.foodType100g.fatSat = item.foodType.fatSat * per100g;
        item.foodType100g.fatTrans = item.foodType.fatTrans * per100g;
        item.foodType100g.cholestrol = item.foodType.cholestrol * per100g;
        item.foodType100g.sodium = item.foodType.sodium * per100g;
        item.foodType100g.potassium = item.foodType.potassium * per100g;
        item.foodType100g.carbs = item.foodType.carbs * per100g;
        item.foodType100g.fiber = item.foodType.fiber * per100g;
        item.foodType100g.sugar = item.foodType.sugar * per100g;
        item.foodType100g.protein = item.foodType.protein * per100g;

        Bundle bundle = new Bundle();
        // Bundle values are strings here, so the whole item travels as Gson JSON and is parsed
        // again by the receiving screen.
        bundle.putString("SELECTED_FOOD", new Gson().toJson(item));
        // The weight is read at tap time, so the info screen starts from the scale's latest gram
        // reading.
        bundle.putString("SELECTED_WEIGHT", String.valueOf(activity.weightInGram));
        bundle.putString("SELECTED_UNIT", LocalizationHelper.getLocalizedString(activity, R.string.UNIT_GRAM));
        activity.navController.navigate(R.id.snackBarNutritionInfoFragment, bundle);
    }
}
