/*
 * Handles the HTTP answer to a barcode lookup off the UI thread. It turns the first element of a
 * JSON array body into a FoodItem whose nutrients are scaled to the weight the fragment has
 * received. It posts the status code, the item, the parsed array and the raw body through
 * runOnUiThread as a FoodDbBarcodeRunnable, which either saves the item or falls back to a search
 * for the selected region. A transport failure posts the same runnable with code 0 and no data, so
 * it also takes the fallback path. A body that cannot be parsed, or lacks a required key, ends in
 * the catch block, which hides the dialog and posts nothing.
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

class FoodDbBarcodeCallback implements Callback {
    /**
     * Gives access to the activity that posts the runnable, and to weightReceive, which scales
     * every nutrient.
     */
    final ScannerFragment fragment;
    /**
     * Kept so the runnable can pass the same code to the fallback search.
     */
    final String barcode;

    FoodDbBarcodeCallback(ScannerFragment fragment, String barcode) {
        this.fragment = fragment;
        this.barcode = barcode;
    }

    /**
     * A transport failure goes the way of a non-200 answer: the runnable hides the dialog and
     * starts the region's search.
     */
    public void onFailure(Call call, IOException e) {
        call.cancel();
        // Code 0 with a null item, array and body does no harm, because the runnable reads those
        // only when the code is 200.
        fragment.activity.runOnUiThread(new FoodDbBarcodeRunnable(this, 0, null, null, null));
    }

    public void onResponse(Call call, Response response) throws IOException {
        String myResponse = response.body().string();
        int code = response.code();
        JSONArray jFoodArray;
        FoodItem gFoodItem;

        try {
            // Only a 200 body is parsed, so any other status reaches the fallback search. A 200
            // body that is not a JSON array ends in the catch block, which skips it.
            jFoodArray = code == 200 ? new JSONArray(myResponse) : new JSONArray();
            // The item is created even for an empty array, so on this path the runnable always
            // gets a non-null item.
            gFoodItem = new FoodItem();

            if (jFoodArray.length() > 0) {
                JSONObject jCurrentFood = jFoodArray.getJSONObject(0);
                if (jCurrentFood != null) {
                    // Grams per unit named by the "unit" key. oz, floz and lb are converted, and
                    // any other unit keeps 1.
                    float unitValueWeightInGram = 1.0f;

                    if ("oz".equals(jCurrentFood.getString("unit")))
                        unitValueWeightInGram = 28.35f;
                    else if ("floz".equals(jCurrentFood.getString("unit")))
                        unitValueWeightInGram = 29.5735f;
                    else if ("lb".equals(jCurrentFood.getString("unit")))
                        unitValueWeightInGram = 453.592f;

                    // getString throws JSONException when a key is missing, so every key read here
                    // is required, nutrients included. One missing key sends the whole answer to
                    // the catch block.
                    gFoodItem.foodType.foodName = jCurrentFood.getString("foodName");
                    gFoodItem.foodType.foodID = jCurrentFood.getString("foodID");
                    gFoodItem.foodType.fitbitFoodID = jCurrentFood.getString("foodID");
                    gFoodItem.foodType.unitID = jCurrentFood.getString("weightID");
                    gFoodItem.foodType.versionID = jCurrentFood.getString("versionId");
                    gFoodItem.weight = Float.valueOf(fragment.weightReceive);    // weight in weight measurement
                    gFoodItem.weightInGrams = Float.valueOf(fragment.weightReceive); // weight in grams
                    gFoodItem.currentUnit = jCurrentFood.getString("unit");

                    // Each nutrient is divided by the unit weight times 100 to get a per-gram
                    // figure, then multiplied by the scale weight and by 100. Example: with unit
                    // oz, calories "100" and weight 50, the per-gram figure is 100 / 2835 =
                    // 0.03527, the portion is 1.76 and 100 g is 3.53.
                    float calorie1g = Float.valueOf(jCurrentFood.getString("calories")) / (unitValueWeightInGram * 100);
                    // A value whose text parses to NaN is skipped, and that field keeps what
                    // FoodItem set. Text that does not parse at all throws and reaches the catch
                    // block.
                    if (!Float.isNaN(calorie1g)) {
                        gFoodItem.foodType.calorie = calorie1g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.calorie = calorie1g * 100;
                    }

                    float fat1g = Float.valueOf(jCurrentFood.getString("totalFat")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(fat1g)) {
                        gFoodItem.foodType.fat = fat1g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.fat = fat1g * 100;
                    }

                    float fatSat1g = Float.valueOf(jCurrentFood.getString("saturatedFat")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(fatSat1g)) {
                        gFoodItem.foodType.fatSat = fatSat1g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.fatSat = fatSat1g * 100;
                    }

                    float fatTrans1g = Float.valueOf(jCurrentFood.getString("transFat")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(fatTrans1g)) {
                        gFoodItem.foodType.fatTrans = fatTrans1g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.fatTrans = fatTrans1g * 100;
                    }

                    float cholestrol1g = Float.valueOf(jCurrentFood.getString("cholesterol")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(cholestrol1g)) {
                        gFoodItem.foodType.cholestrol = cholestrol1g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.cholestrol = cholestrol1g * 100;
                    }

                    float sodium1g = Float.valueOf(jCurrentFood.getString("sodium")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(sodium1g)) {
                        gFoodItem.foodType.sodium = sodium1g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.sodium = sodium1g * 100;
                    }

                    float potassium1g = Float.valueOf(jCurrentFood.getString("potassium")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(potassium1g)) {
                        gFoodItem.foodType.potassium = potassium1g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.potassium = potassium1g * 100;
                    }

                    float carbs1g = Float.valueOf(jCurrentFood.getString("totalCarbs")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(carbs1g)) {
                        gFoodItem.foodType.carbs = carbs1g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.carbs = carbs1g * 100;
                    }

                    float fiber1g = Float.valueOf(jCurrentFood.getString("dietaryFiber")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(fiber1g)) {
                        gFoodItem.foodType.fiber = fiber1g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.fiber = fiber1g * 100;
                    }

                    float sugar1g = Float.valueOf(jCurrentFood.getString("sugars")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(sugar1g)) {
                        gFoodItem.foodType.sugar = sugar1g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.sugar = sugar1g * 100;
                    }

                    float protein1g = Float.valueOf(jCurrentFood.getString("protein")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(protein1g)) {
                        gFoodItem.foodType.protein = protein1g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.protein = protein1g * 100;
                    }
                }
            }

            // Posted even when the array is empty or the status is not 200, because the runnable
            // chooses between saving and the fallback.
            fragment.activity.runOnUiThread(new FoodDbBarcodeRunnable(this,code, gFoodItem, jFoodArray, myResponse));

        } catch (Exception e) {
            // When this path is taken, no runnable is posted, so no fallback search starts.
            fragment.activity.hidepDialog();
            e.printStackTrace();
            Log.d(Constant.TEXT_LOG, "getFoodByBarcodeRestDB Error: " + e.getMessage());
        }
    }
}
