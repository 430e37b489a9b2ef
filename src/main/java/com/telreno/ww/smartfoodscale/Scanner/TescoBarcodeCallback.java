/*
 * Parses a barcode lookup answer on the OkHttp thread. The first entry of products names the food.
 * Each recognised per-100 g nutrient in its calcNutrition list is stored twice: as given in
 * foodType100g, and scaled to fragment.weightReceive in foodType. The FoodItem and the products
 * array are then posted to TescoBarcodeRunnable on the UI thread, while a network failure hands
 * the barcode on to the fragment's next search method.
 */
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

class TescoBarcodeCallback implements Callback {

    final ScannerFragment fragment;
    /**
     * Kept only so a failed request can pass the same barcode to the next search.
     */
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

        final String json = response.body().string();

        try {
            JSONObject json_obj = new JSONObject(json);
            FoodItem item = new FoodItem();
            // A missing products key throws here, so the catch hides the dialog and logs, and no
            // runnable is posted.
            JSONArray products = json_obj.getJSONArray("products");
            if (products != null && products.length() > 0) {

                JSONObject product = products.getJSONObject(0);

                String foodDescription = product.getString("description");
                item.foodType.fitbitFoodID = "0";
                item.foodType.foodName = foodDescription;
                item.weight = Float.valueOf(fragment.weightReceive);
                item.weightInGrams = Float.valueOf(fragment.weightReceive);
                // calcNutrition and calcNutrients are optional. Without them the item keeps its
                // name and weights, and its nutrient fields stay as FoodItem created them.
                if (product.has("calcNutrition")) {
                    JSONObject calcNutrition = product.getJSONObject("calcNutrition");
                    if (calcNutrition.has("calcNutrients")) {
                        JSONArray calcNutrients = calcNutrition.getJSONArray("calcNutrients");
                        // Names are matched exactly, case included, and unmatched names are
                        // skipped. A valuePer100 that Float.valueOf cannot parse throws, and the
                        // catch drops the whole result.
                        for (int index = 0; index < calcNutrients.length(); index++) {
                            JSONObject calcObj = (JSONObject) calcNutrients.get(index);
                            String name = calcObj.getString("name");
                            String value = calcObj.getString("valuePer100");
                            if (name.equals("Energy (kcal)")) {
                                float per100g = Float.valueOf(value);
                                // Example: valuePer100 "250" with weightReceive 40 gives calorie
                                // 250 / 100 * 40 = 100, while the per-100 g calorie stays 250.
                                item.foodType.calorie = per100g / 100 * Float.valueOf(fragment.weightReceive);
                                item.foodType100g.calorie = per100g;
                            } else if (name.equals("Fat (g)")) {

                                float per100g = Float.valueOf(value);
                                item.foodType.fat = per100g / 100 * Float.valueOf(fragment.weightReceive);
                                item.foodType100g.fat = per100g;
                            } else if (name.equals("saturates (g)")) {

                                float per100g = Float.valueOf(value);
                                item.foodType.fatSat = per100g / 100 * Float.valueOf(fragment.weightReceive);
                                item.foodType100g.fatSat = per100g;
                            } else if (name.equals("Carbohydrate (g)")) {

                                float per100g = Float.valueOf(value);
                                item.foodType.carbs = per100g / 100 * Float.valueOf(fragment.weightReceive);
                                item.foodType100g.carbs = per100g;
                            } else if (name.equals("sugars (g)")) {

                                float per100g = Float.valueOf(value);
                                item.foodType.sugar = per100g / 100 * Float.valueOf(fragment.weightReceive);
                                item.foodType100g.sugar = per100g;
                            } else if (name.equals("Fibre (g)")) {

                                float per100g = Float.valueOf(value);
                                item.foodType.fiber = per100g / 100 * Float.valueOf(fragment.weightReceive);
                                item.foodType100g.fiber = per100g;
                            } else if (name.equals("Protein (g)")) {

                                float per100g = Float.valueOf(value);
                                item.foodType.protein = per100g / 100 * Float.valueOf(fragment.weightReceive);
                                item.foodType100g.protein = per100g;
                            }
                        }
                    }
                }
            } else {
                Log.d(Constant.TEXT_LOG, "Tesco Barcode: Food Not Found");
            }
            // Posted for hits and misses alike, with an empty products array on a miss.
            // hidepDialog runs right after posting, not after the runnable has run.
            fragment.activity.runOnUiThread(new TescoBarcodeRunnable(this, products, item));

            fragment.activity.hidepDialog();

        } catch (Exception ex) {
            fragment.activity.hidepDialog();
            ex.printStackTrace();
            Log.d(Constant.TEXT_LOG, "searchFoodTesco Error: " + ex.getMessage());
        }
    }
}
