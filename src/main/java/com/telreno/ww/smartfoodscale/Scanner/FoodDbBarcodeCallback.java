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
 * OkHttp callback for a barcode lookup whose response is a JSON array of foods. Nutrient values
 * are scaled to the weight in weightReceive.
 */
class FoodDbBarcodeCallback implements Callback {
    final ScannerFragment fragment;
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
        fragment.activity.runOnUiThread(new FoodDbBarcodeRunnable(this, 0, null, null, null));
    }

    public void onResponse(Call call, Response response) throws IOException {
        // string() reads the whole body and closes it, so the body is read once here and passed
        // along.
        String myResponse = response.body().string();
        int code = response.code();
        JSONArray jFoodArray;
        FoodItem gFoodItem;

        try {
            // Only a 200 body is parsed, so any other status reaches the fallback search. A 200
            // body that is not a JSON array ends in the catch block, which skips it.
            jFoodArray = code == 200 ? new JSONArray(myResponse) : new JSONArray();
            gFoodItem = new FoodItem();

            if (jFoodArray.length() > 0) {
                // Only the first match is used.
                JSONObject jCurrentFood = jFoodArray.getJSONObject(0);
                if (jCurrentFood != null) {
                    // Grams per unit. Any unit other than oz, floz or lb is taken as grams.
                    float unitValueWeightInGram = 1.0f;

                    if ("oz".equals(jCurrentFood.getString("unit")))
                        unitValueWeightInGram = 28.35f;
                    else if ("floz".equals(jCurrentFood.getString("unit")))
                        unitValueWeightInGram = 29.5735f;
                    else if ("lb".equals(jCurrentFood.getString("unit")))
                        unitValueWeightInGram = 453.592f;

                    // getString throws if a key is missing, so one absent field aborts the whole
                    // lookup through the catch block.
                    gFoodItem.foodType.foodName = jCurrentFood.getString("foodName");
                    gFoodItem.foodType.foodID = jCurrentFood.getString("foodID");
                    gFoodItem.foodType.fitbitFoodID = jCurrentFood.getString("foodID");
                    gFoodItem.foodType.unitID = jCurrentFood.getString("weightID");
                    gFoodItem.foodType.versionID = jCurrentFood.getString("versionId");
                    gFoodItem.weight = Float.valueOf(fragment.weightReceive);    // weight in weight measurement
                    gFoodItem.weightInGrams = Float.valueOf(fragment.weightReceive); // weight in grams
                    gFoodItem.currentUnit = jCurrentFood.getString("unit");

                    // Per-gram value is the field divided by grams per unit and by 100. With unit
                    // "oz", calories "56.7" and weight 50: 56.7 / (28.35 * 100) = 0.02, so calorie
                    // = 1.0 and the 100 g value = 2.0.
                    float calorie100g = Float.valueOf(jCurrentFood.getString("calories")) / (unitValueWeightInGram * 100);
                    // The divisor is never zero, so NaN only comes from a field that parses to
                    // NaN. A non-numeric field throws instead and is caught.
                    if (!Float.isNaN(calorie100g)) {
                        gFoodItem.foodType.calorie = calorie100g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.calorie = calorie100g * 100;
                    }

                    float fat100g = Float.valueOf(jCurrentFood.getString("totalFat")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(fat100g)) {
                        gFoodItem.foodType.fat = fat100g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.fat = fat100g * 100;
                    }

                    float fatSat100g = Float.valueOf(jCurrentFood.getString("saturatedFat")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(fatSat100g)) {
                        gFoodItem.foodType.fatSat = fatSat100g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.fatSat = fatSat100g * 100;
                    }

                    float fatTrans100g = Float.valueOf(jCurrentFood.getString("transFat")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(fatTrans100g)) {
                        gFoodItem.foodType.fatTrans = fatTrans100g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.fatTrans = fatTrans100g * 100;
                    }

                    float cholestrol100g = Float.valueOf(jCurrentFood.getString("cholesterol")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(cholestrol100g)) {
                        gFoodItem.foodType.cholestrol = cholestrol100g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.cholestrol = cholestrol100g * 100;
                    }

                    float sodium100g = Float.valueOf(jCurrentFood.getString("sodium")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(sodium100g)) {
                        gFoodItem.foodType.sodium = sodium100g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.sodium = sodium100g * 100;
                    }

                    float potassium100g = Float.valueOf(jCurrentFood.getString("potassium")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(potassium100g)) {
                        gFoodItem.foodType.potassium = potassium100g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.potassium = potassium100g * 100;
                    }

                    float carbs100g = Float.valueOf(jCurrentFood.getString("totalCarbs")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(carbs100g)) {
                        gFoodItem.foodType.carbs = carbs100g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.carbs = carbs100g * 100;
                    }

                    float fiber100g = Float.valueOf(jCurrentFood.getString("dietaryFiber")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(fiber100g)) {
                        gFoodItem.foodType.fiber = fiber100g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.fiber = fiber100g * 100;
                    }

                    float sugar100g = Float.valueOf(jCurrentFood.getString("sugars")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(sugar100g)) {
                        gFoodItem.foodType.sugar = sugar100g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.sugar = sugar100g * 100;
                    }

                    float protein100g = Float.valueOf(jCurrentFood.getString("protein")) / (unitValueWeightInGram * 100);
                    if (!Float.isNaN(protein100g)) {
                        gFoodItem.foodType.protein = protein100g * Float.valueOf(fragment.weightReceive);
                        gFoodItem.foodType100g.protein = protein100g * 100;
                    }
                }
            }

            // onResponse runs off the UI thread. The status, the food and the parsed array go to
            // the UI thread, which decides between saving and searching elsewhere.
            fragment.activity.runOnUiThread(new FoodDbBarcodeRunnable(this,code, gFoodItem, jFoodArray, myResponse));

        } catch (Exception e) {
            fragment.activity.hidepDialog();
            e.printStackTrace();
            Log.d(Constant.TEXT_LOG, "getFoodByBarcodeRestDB Error: " + e.getMessage());
        }
    }
}
