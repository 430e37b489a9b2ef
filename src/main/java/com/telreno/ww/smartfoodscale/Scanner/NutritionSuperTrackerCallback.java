/*
 * Fills in the nutrients of a FoodItem it is given, from a SuperTracker report reply, on OkHttp's
 * worker thread. The code treats each "gm" value as the amount per 100 g. It divides that value by
 * 100 to get a per-gram figure, then multiplies the result by the fragment's weightReceive for the
 * weighed amount and by 100 for the per-100 g copy. Once the loop ends, SaveNutritionRunnable is
 * posted to the UI thread to store and select the item.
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

class NutritionSuperTrackerCallback implements Callback {

    final ScannerFragment fragment;
    /**
     * Changed in place here and then handed by reference, through this callback, to
     * SaveNutritionRunnable.
     */
    final FoodItem item;

    NutritionSuperTrackerCallback(ScannerFragment fragment, FoodItem item) {

        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        call.cancel();
        // Only the dialog is hidden, with no fallback search, so the item built by the caller is
        // neither saved nor selected.
        fragment.activity.hidepDialog();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // The body is read before the try, so an IOException here leaves through the throws clause
        // and skips the catch below.
        final String myResponse = response.body().string();
        try {
            JSONObject json = new JSONObject(myResponse);


            // Only the first food of the report is read; a missing key or an empty foods array
            // throws into the catch.
            JSONArray array = json.getJSONObject("report").getJSONArray("foods");
            JSONArray nutrients = ((JSONObject) array.get(0)).getJSONArray("nutrients");
            // Nutrients are matched by exact name. An unknown name is skipped and leaves its field
            // untouched, and a repeated name overwrites the earlier value.
            for (int i = 0; i < nutrients.length(); i++) {
                JSONObject itemObject = (JSONObject) nutrients.get(i);
                String nutrient = itemObject.getString("nutrient");
                // The value is kept as a string so that a non-numeric entry can be caught for that
                // one nutrient.
                String gm = itemObject.getString("gm");

                if (nutrient.equals("Energy")) {
                    Float calorie;
                    try {
                        // Example: Energy "52" gives 0.52 per gram, so 150 g weighed gives 78 and
                        // the per-100 g copy gives 52.
                        calorie = Float.valueOf(gm) / 100.00F;
                    } catch (NumberFormatException ex) {
                        // An unparsable value becomes 0, so one bad entry does not stop the other
                        // nutrients.
                        calorie = 0F;
                    }
                    // Converting weightReceive sits outside the inner try, so a failure here
                    // aborts the whole reply through the outer catch.
                    item.foodType.calorie = calorie * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.calorie = 100 * calorie;
                } else if (nutrient.equals("Total lipid (fat)")) {

                    // Same scaling as Energy; this branch and every one below differ only in the
                    // matched name and the target field.
                    Float fat;
                    try {
                        fat = Float.valueOf(gm) / 100.00F;
                    } catch (NumberFormatException ex) {
                        fat = 0F;
                    }
                    item.foodType.fat = fat * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.fat = 100 * fat;
                } else if (nutrient.equals("Fatty acids, total saturated")) {

                    Float fatSat;
                    try {
                        fatSat = Float.valueOf(gm) / 100.00F;
                    } catch (NumberFormatException ex) {
                        fatSat = 0F;
                    }
                    item.foodType.fatSat = fatSat * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.fatSat = 100 * fatSat;
                } else if (nutrient.equals("Fatty acids, total trans")) {

                    Float fatTrans;
                    try {
                        fatTrans = Float.valueOf(gm) / 100.00F;
                    } catch (NumberFormatException ex) {
                        fatTrans = 0F;
                    }
                    item.foodType.fatTrans = fatTrans * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.fatTrans = 100 * fatTrans;
                } else if (nutrient.equals("Cholesterol")) {

                    Float cholestrol;
                    try {
                        cholestrol = Float.valueOf(gm) / 100.00F;
                    } catch (NumberFormatException ex) {
                        cholestrol = 0F;
                    }
                    item.foodType.cholestrol = cholestrol * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.cholestrol = 100 * cholestrol;
                } else if (nutrient.equals("Sodium, Na")) {

                    Float sodium;
                    try {
                        sodium = Float.valueOf(gm) / 100.00F;
                    } catch (NumberFormatException ex) {
                        sodium = 0F;
                    }
                    item.foodType.sodium = sodium * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.sodium = 100 * sodium;
                } else if (nutrient.equals("Potassium, K")) {

                    Float potassium;
                    try {
                        potassium = Float.valueOf(gm) / 100.00F;
                    } catch (NumberFormatException ex) {
                        potassium = 0F;
                    }
                    item.foodType.potassium = potassium * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.potassium = 100 * potassium;
                } else if (nutrient.equals("Carbohydrate, by difference")) {

                    Float carbs;
                    try {
                        carbs = Float.valueOf(gm) / 100.00F;
                    } catch (NumberFormatException ex) {
                        carbs = 0F;
                    }
                    item.foodType.carbs = carbs * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.carbs = 100 * carbs;
                } else if (nutrient.equals("Sugars, total")) {

                    Float sugar;
                    try {
                        sugar = Float.valueOf(gm) / 100.00F;
                    } catch (NumberFormatException ex) {
                        sugar = 0F;
                    }
                    item.foodType.sugar = sugar * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.sugar = 100 * sugar;
                } else if (nutrient.equals("Fiber, total dietary")) {

                    Float fiber;
                    try {
                        fiber = Float.valueOf(gm) / 100.00F;
                    } catch (NumberFormatException ex) {
                        fiber = 0F;
                    }
                    item.foodType.fiber = fiber * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.fiber = 100 * fiber;
                } else if (nutrient.equals("Protein")) {

                    Float protein;
                    try {
                        protein = Float.valueOf(gm) / 100.00F;
                    } catch (NumberFormatException ex) {
                        protein = 0F;
                    }
                    item.foodType.protein = protein * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.protein = 100 * protein;
                }
            }

            // Posted only after all nutrients are set, so the save sees the finished item.
            fragment.activity.runOnUiThread(new SaveNutritionRunnable(this));

            fragment.activity.hidepDialog();
        } catch (Exception e) {
            // Nothing is posted on this path, so the item is not saved.
            fragment.activity.hidepDialog();
            e.printStackTrace();
            Log.d(Constant.TEXT_LOG, "getNutritionSuperTracker Error: " + e.getMessage());
        }
    }
}
