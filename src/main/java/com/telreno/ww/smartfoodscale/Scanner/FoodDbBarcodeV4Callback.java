/*
 * Handles the HTTP answer to a barcode lookup whose records carry per-100 g values. It builds a
 * FoodItem in grams from the first element of a JSON array body, scaled to the fragment's received
 * weight. It parses the body whatever the status, then posts the code, item, array and body on the
 * UI thread as a FoodDbBarcodeV4Runnable, which saves the item or continues the search. A body
 * that is not a JSON array, or a record missing its name or id, ends in the catch block, which
 * hides the dialog and posts nothing.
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

class FoodDbBarcodeV4Callback implements Callback {
    /**
     * Supplies the activity, the received weight and, through the runnable, the search to
     * continue.
     */
    final ScannerFragment fragment;
    /**
     * Passed on to continueBarcodeSearch when the array is empty.
     */
    final String barcode;

    FoodDbBarcodeV4Callback(ScannerFragment fragment, String barcode) {
        this.fragment = fragment;
        this.barcode = barcode;
    }

    /**
     * A transport failure ends as a non-200 answer does: the dialog is hidden, nothing else runs.
     */
    public void onFailure(Call call, IOException e) {
        call.cancel();
        fragment.activity.hidepDialog();
    }

    public void onResponse(Call call, Response response) throws IOException {
        // The body string is kept for the success log in the runnable.
        String myResponse = response.body().string();
        int code = response.code();
        JSONArray jFoodArray;
        FoodItem gFoodItem;

        try {
            // Unlike FoodDbBarcodeCallback, this parses the body for every status. An error body
            // that is a JSON object rather than an array throws and is handled in the catch block.
            jFoodArray = new JSONArray(myResponse);
            gFoodItem = new FoodItem();

            if (jFoodArray.length() > 0) {
                JSONObject jCurrentFood = jFoodArray.getJSONObject(0);
                if (jCurrentFood != null) {

                    // foodName and _id are read with getString and so are required. _id fills both
                    // id fields.
                    gFoodItem.foodType.foodName = jCurrentFood.getString("foodName");
                    gFoodItem.foodType.foodID = jCurrentFood.getString("_id");
                    gFoodItem.foodType.fitbitFoodID = jCurrentFood.getString("_id");
                    gFoodItem.weight = Float.valueOf(fragment.weightReceive);    // weight in weight measurement
                    gFoodItem.weightInGrams = Float.valueOf(fragment.weightReceive); // weight in grams
                    // Values are per 100 g, so the unit is fixed to grams and no conversion factor
                    // is applied.
                    gFoodItem.currentUnit = "g";

                    // Each nutrient is optional, so a missing key leaves its field as FoodItem set
                    // it instead of failing the record. Example: calories100g "250" with weight 40
                    // gives 2.5 per gram, 100 for the portion and 250 for 100 g.
                    if (jCurrentFood.has("calories100g")) {
                        float calorie1g = Float.valueOf(jCurrentFood.getString("calories100g")) / 100;
                        // Only text that parses to NaN is skipped here. Text that is not a number
                        // throws and reaches the catch block.
                        if (!Float.isNaN(calorie1g)) {
                            gFoodItem.foodType.calorie = calorie1g * Float.valueOf(fragment.weightReceive);
                            gFoodItem.foodType100g.calorie = calorie1g * 100;
                        }
                    }
                    if (jCurrentFood.has("totalFat100g")) {
                        float fat1g = Float.valueOf(jCurrentFood.getString("totalFat100g")) / 100;
                        if (!Float.isNaN(fat1g)) {
                            gFoodItem.foodType.fat = fat1g * Float.valueOf(fragment.weightReceive);
                            gFoodItem.foodType100g.fat = fat1g * 100;
                        }
                    }
                    if (jCurrentFood.has("saturatedFat100g")) {
                        float fatSat1g = Float.valueOf(jCurrentFood.getString("saturatedFat100g")) / 100;
                        if (!Float.isNaN(fatSat1g)) {
                            gFoodItem.foodType.fatSat = fatSat1g * Float.valueOf(fragment.weightReceive);
                            gFoodItem.foodType100g.fatSat = fatSat1g * 100;
                        }
                    }
                    if (jCurrentFood.has("transFat100g")) {
                        float fatTrans1g = Float.valueOf(jCurrentFood.getString("transFat100g")) / 100;
                        if (!Float.isNaN(fatTrans1g)) {
                            gFoodItem.foodType.fatTrans = fatTrans1g * Float.valueOf(fragment.weightReceive);
                            gFoodItem.foodType100g.fatTrans = fatTrans1g * 100;
                        }
                    }
                    if (jCurrentFood.has("cholesterol100g")) {
                        float cholestrol1g = Float.valueOf(jCurrentFood.getString("cholesterol100g")) / 100;
                        if (!Float.isNaN(cholestrol1g)) {
                            gFoodItem.foodType.cholestrol = cholestrol1g * Float.valueOf(fragment.weightReceive);
                            gFoodItem.foodType100g.cholestrol = cholestrol1g * 100;
                        }
                    }
                    if (jCurrentFood.has("sodium100g")) {
                        float sodium1g = Float.valueOf(jCurrentFood.getString("sodium100g")) / 100;
                        if (!Float.isNaN(sodium1g)) {
                            gFoodItem.foodType.sodium = sodium1g * Float.valueOf(fragment.weightReceive);
                            gFoodItem.foodType100g.sodium = sodium1g * 100;
                        }
                    }
                    if (jCurrentFood.has("potassium100g")) {
                        float potassium1g = Float.valueOf(jCurrentFood.getString("potassium100g")) / 100;
                        if (!Float.isNaN(potassium1g)) {
                            gFoodItem.foodType.potassium = potassium1g * Float.valueOf(fragment.weightReceive);
                            gFoodItem.foodType100g.potassium = potassium1g * 100;
                        }
                    }
                    if (jCurrentFood.has("totalCarbs100g")) {
                        float carbs1g = Float.valueOf(jCurrentFood.getString("totalCarbs100g")) / 100;
                        if (!Float.isNaN(carbs1g)) {
                            gFoodItem.foodType.carbs = carbs1g * Float.valueOf(fragment.weightReceive);
                            gFoodItem.foodType100g.carbs = carbs1g * 100;
                        }
                    }
                    if (jCurrentFood.has("dietaryFiber100g")) {
                        float fiber1g = Float.valueOf(jCurrentFood.getString("dietaryFiber100g")) / 100;
                        if (!Float.isNaN(fiber1g)) {
                            gFoodItem.foodType.fiber = fiber1g * Float.valueOf(fragment.weightReceive);
                            gFoodItem.foodType100g.fiber = fiber1g * 100;
                        }
                    }
                    if (jCurrentFood.has("sugars100g")) {
                        float sugar1g = Float.valueOf(jCurrentFood.getString("sugars100g")) / 100;
                        if (!Float.isNaN(sugar1g)) {
                            gFoodItem.foodType.sugar = sugar1g * Float.valueOf(fragment.weightReceive);
                            gFoodItem.foodType100g.sugar = sugar1g * 100;
                        }
                    }
                    if (jCurrentFood.has("protein100g")) {
                        float protein1g = Float.valueOf(jCurrentFood.getString("protein100g")) / 100;
                        if (!Float.isNaN(protein1g)) {
                            gFoodItem.foodType.protein = protein1g * Float.valueOf(fragment.weightReceive);
                            gFoodItem.foodType100g.protein = protein1g * 100;
                        }
                    }
                }
            }

            // Posted for every status and for an empty array, because the runnable acts only on a
            // 200.
            fragment.activity.runOnUiThread(new FoodDbBarcodeV4Runnable(this,code, gFoodItem, jFoodArray, myResponse));

        } catch (Exception e) {
            // No runnable is posted, so neither saving nor the continued search happens.
            fragment.activity.hidepDialog();
            e.printStackTrace();
            Log.d(Constant.TEXT_LOG, "getFoodByBarcodeSmartChefV4RestDB Error: " + e.getMessage());
        }
    }
}
