/*
 * Handles the reply to a Freshop barcode lookup, running on OkHttp's worker thread. A transport
 * failure and a reply with no items both end in the OpenFoodFacts search. The first goes there
 * directly, and the second goes through FreshopBarcodeRunnable, which re-checks the same parsed
 * JSON. The weighed amounts use the fragment's weightReceive as read while this reply is parsed.
 * Any parse error ends in the catch block, which hides the progress dialog and posts nothing, so
 * neither a save nor a fallback search follows.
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

/**
 * Reads the first Freshop item and converts its per-serving nutrients to amounts for the weighed
 * grams and per 100 g. It then passes the result to FreshopBarcodeRunnable on the UI thread.
 */
class FreshopBarcodeCallback implements Callback {

    /**
     * Gives access to the hosting activity, for UI-thread posting and the progress dialog, and to
     * weightReceive and the follow-up search and save methods.
     */
    final ScannerFragment fragment;
    /**
     * Kept so that both the fallback search and the built item carry the scanned code.
     */
    final String barcode;

    FreshopBarcodeCallback(ScannerFragment fragment, String barcode) {

        this.fragment = fragment;
        this.barcode = barcode;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        call.cancel();
        // As for a miss: OpenFoodFacts is asked next, and its answer hides the dialog.
        fragment.activity.runOnUiThread(() -> fragment.searchFoodByBarcodeOpenFoodFacts(barcode));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // The body is read before the try, so an IOException here leaves through the throws clause
        // rather than through the catch below.
        final String myResponse = response.body().string();


        try {
            JSONObject result = new JSONObject(myResponse);
            JSONArray items = null;
            JSONObject obj;

            // Created before any check so that an item, blank when nothing matched, can be handed
            // to the runnable on every parsed path.
            FoodItem item = new FoodItem();
            // Hidden as soon as the JSON parses; the later hide calls on the same paths repeat it.
            fragment.activity.hidepDialog();

            if (result.has("items")) {
                items = result.getJSONArray("items");
                // Only the first item is used. With no items the FoodItem stays blank, and the
                // runnable then asks OpenFoodFacts.
                if (items != null && items.length() > 0) {
                    obj = (JSONObject) items.get(0); //1 element

                    // getString throws when a key is absent, which sends control to the catch, so
                    // no runnable is posted for that product.
                    String name = obj.getString("name");
                    String id = obj.getString("id");
                    String brand = obj.getString("brand");

                    // The same id fills both foodID and fitbitFoodID.
                    item.foodType.foodID = id;
                    item.foodType.fitbitFoodID = id;
                    item.foodType.foodName = name;
                    item.foodType.brand = brand;
                    item.foodType.barcode = barcode;
                    // The scale reading is stored as both weight and weightInGrams, so it is
                    // treated as grams.
                    item.weight = Float.valueOf(fragment.weightReceive);
                    item.weightInGrams = Float.valueOf(fragment.weightReceive);

                    //get nutrition info from nutritions
                    JSONArray array = obj.getJSONArray("nutritions");
                    // Only the first nutrition entry is read; an empty array makes get(0) throw
                    // into the catch.
                    JSONObject nutritionObj = (JSONObject) array.get(0);

                    String servingSizeUnit = nutritionObj.getString("metric_serving_size_uom");
                    float servingSizePerServing = (float) nutritionObj.getDouble("metric_serving_size_per_serving");
                    // Any unit other than the three below, such as g or ml, counts as one gram per
                    // unit; floz uses millilitres per fluid ounce as grams.
                    float gramsPerUnit = 1F;

                    if (servingSizeUnit.equals("oz")) {
                        gramsPerUnit = 28.35F;
                    } else if (servingSizeUnit.equals("floz")) {
                        gramsPerUnit = 29.5735F;
                    } else if (servingSizeUnit.equals("lb")) {
                        gramsPerUnit = 453.592F;
                    }

                    float calorie = (float) nutritionObj.getDouble("calories_per_serving");
                    // Example: 140 calories for a 1 oz serving gives 140 / 28.35 = 4.938 per gram,
                    // so 50 g weighed gives 246.9 and 100 g gives 493.8. A serving size of 0 makes
                    // the float division yield Infinity or NaN rather than throw.
                    float calorie1g = calorie / (servingSizePerServing * gramsPerUnit);
                    item.foodType.calorie = calorie1g * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.calorie = calorie1g * 100;

                    // Each nutrient below repeats the same per-gram scaling, with only the JSON
                    // key and the target field changing.
                    float carbs = (float) nutritionObj.getDouble("carbo_per_serving");
                    float carbs1g = carbs / (servingSizePerServing * gramsPerUnit);
                    item.foodType.carbs = carbs1g * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.carbs = carbs1g * 100;

                    float chol = (float) nutritionObj.getDouble("cholesterol_per_serving");
                    float chol1g = chol / (servingSizePerServing * gramsPerUnit);
                    item.foodType.cholestrol = chol1g * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.cholestrol = chol1g * 100;

                    float fat = (float) nutritionObj.getDouble("total_fat_per_serving");
                    float fat1g = fat / (servingSizePerServing * gramsPerUnit);
                    item.foodType.fat = fat1g * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.fat = fat1g * 100;

                    float fatSat = (float) nutritionObj.getDouble("saturated_fat_per_serving");
                    float fatSat1g = fatSat / (servingSizePerServing * gramsPerUnit);
                    item.foodType.fatSat = fatSat1g * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.fatSat = fatSat1g * 100;

                    float fatTrans = (float) nutritionObj.getDouble("trans_fat_per_serving");
                    float fatTrans1g = fatTrans / (servingSizePerServing * gramsPerUnit);
                    item.foodType.fatTrans = fatTrans1g * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.fatTrans = fatTrans1g * 100;

                    float protein = (float) nutritionObj.getDouble("protein_per_serving");
                    float protein1g = protein / (servingSizePerServing * gramsPerUnit);
                    item.foodType.protein = protein1g * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.protein = protein1g * 100;

                    float sodium = (float) nutritionObj.getDouble("sodium_per_serving");
                    float sodium1g = sodium / (servingSizePerServing * gramsPerUnit);
                    item.foodType.sodium = sodium1g * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.sodium = sodium1g * 100;

                    float sugar = (float) nutritionObj.getDouble("sugar_per_serving");
                    float sugar1g = sugar / (servingSizePerServing * gramsPerUnit);
                    item.foodType.sugar = sugar1g * Float.valueOf(fragment.weightReceive);
                    item.foodType100g.sugar = sugar1g * 100;

                } else {
                    // The items key is present but empty, so the item stays blank and the runnable
                    // will fall back to OpenFoodFacts.
                    Log.d(Constant.TEXT_LOG, "Freshop Barcode: Food Not Found");
                }
            } else {
                // Here items stays null; the runnable tests result itself, not this local.
                fragment.activity.hidepDialog();
                Log.d(Constant.TEXT_LOG, "Freshop Barcode: Food Not Found");
            }

            // Posted only when parsing reached this point; the runnable later runs on the UI
            // thread with this same result and item.
            fragment.activity.runOnUiThread(new FreshopBarcodeRunnable(this, result, item));

            fragment.activity.hidepDialog();

        } catch (Exception ex) {
            // Any JSON or number error lands here, and since nothing is posted, the item is
            // neither saved nor searched elsewhere.
            fragment.activity.hidepDialog();
            ex.printStackTrace();
            Log.d(Constant.TEXT_LOG, "Freshop Barcode: Error: " + ex.getMessage());
        }
    }
}
