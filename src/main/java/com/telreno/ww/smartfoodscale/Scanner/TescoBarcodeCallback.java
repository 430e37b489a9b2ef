package com.telreno.ww.smartfoodscale.Scanner;

import android.util.Log;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.Models.FoodItem;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * OkHttp callback for a Tesco product lookup. It builds a FoodItem from the first product, scales
 * its nutrients to the scale weight, and hands the result to the UI thread.
 */
class TescoBarcodeCallback implements Callback {

    final ScannerFragment fragment;
    final String barcode;

    TescoBarcodeCallback(ScannerFragment fragment, String barcode) {
        this.fragment = fragment;
        this.barcode = barcode;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // As for a miss: OpenFoodFacts is asked next, and its answer hides the dialog.
        call.cancel();
        fragment.activity.runOnUiThread(() -> fragment.searchFoodByBarcodeOpenFoodFacts(barcode));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // The body can be read only once. This runs on an OkHttp worker thread, so dialogs must go
        // through runOnUiThread.
        final String json = response.body().string();

        try {
            JSONObject json_obj = new JSONObject(json);
            FoodItem item = new FoodItem();
            // getJSONArray throws when "products" is missing, so that case ends in the catch block
            // and no result is shown.
            JSONArray jsonArray = json_obj.getJSONArray("products");
            if (jsonArray != null && jsonArray.length() > 0) {

                // Only the first product is used.
                JSONObject foodItems = jsonArray.getJSONObject(0);

                String foodDescription = foodItems.getString("description");
                item.foodType.fitbitFoodID = "0";
                item.foodType.foodName = foodDescription;
                // weightReceive must parse as a float. Otherwise the lookup ends in the catch
                // block.
                item.weight = Float.valueOf(fragment.weightReceive);
                item.weightInGrams = Float.valueOf(fragment.weightReceive);
                if (foodItems.has("calcNutrition")) {
                    JSONObject calcNutrition = foodItems.getJSONObject("calcNutrition");
                    if (calcNutrition.has("calcNutrients")) {
                        JSONArray calcNutrients = calcNutrition.getJSONArray("calcNutrients");
                        for (int index = 0; index < calcNutrients.length(); index++) {
                            JSONObject calcObj = (JSONObject) calcNutrients.get(index);
                            String name = calcObj.getString("name");
                            String value = calcObj.getString("valuePer100");
                            // Names must match exactly, case included ("saturates (g)" is lower
                            // case). Unknown names are skipped. Example: valuePer100 "250" with a
                            // 40 g reading gives 250 / 100 * 40 = 100 kcal, while foodType100g
                            // keeps 250.
                            if (name.equals("Energy (kcal)")) {
                                float result = Float.valueOf(value);
                                item.foodType.calorie = result / 100 * Float.valueOf(fragment.weightReceive);
                                item.foodType100g.calorie = result;
                            } else if (name.equals("Fat (g)")) {

                                float result = Float.valueOf(value);
                                item.foodType.fat = result / 100 * Float.valueOf(fragment.weightReceive);
                                item.foodType100g.fat = result;
                            } else if (name.equals("saturates (g)")) {

                                float result = Float.valueOf(value);
                                item.foodType.fatSat = result / 100 * Float.valueOf(fragment.weightReceive);
                                item.foodType100g.fatSat = result;
                            } else if (name.equals("Carbohydrate (g)")) {

                                float result = Float.valueOf(value);
                                item.foodType.carbs = result / 100 * Float.valueOf(fragment.weightReceive);
                                item.foodType100g.carbs = result;
                            } else if (name.equals("sugars (g)")) {

                                float result = Float.valueOf(value);
                                item.foodType.sugar = result / 100 * Float.valueOf(fragment.weightReceive);
                                item.foodType100g.sugar = result;
                            } else if (name.equals("Fibre (g)")) {

                                float result = Float.valueOf(value);
                                item.foodType.fiber = result / 100 * Float.valueOf(fragment.weightReceive);
                                item.foodType100g.fiber = result;
                            } else if (name.equals("Protein (g)")) {

                                float result = Float.valueOf(value);
                                item.foodType.protein = result / 100 * Float.valueOf(fragment.weightReceive);
                                item.foodType100g.protein = result;
                            }
                        }
                    }
                }
            } else {
                Log.d(Constant.TEXT_LOG, "Tesco Barcode: Food Not Found");
            }
            // The item is handed over even when no product was found, with the array alongside so
            // the UI side can tell.
            fragment.activity.runOnUiThread(new TescoBarcodeRunnable(this, jsonArray, item));

            fragment.activity.hidepDialog();

        } catch (Exception ex) {
            fragment.activity.hidepDialog();
            ex.printStackTrace();
            Log.d(Constant.TEXT_LOG, "searchFoodTesco Error: " + ex.getMessage());
        }
    }
}
