/*
 * Turns the reply of a food lookup for one query into a FoodItem and hands it to
 * FoodFitbitResultTask on the UI thread, which either saves the food or falls back to a Fitbit
 * search. Only the first array element is read. Each nutrient value is divided by 100 times the
 * grams in the item's unit, then scaled by the scale reading held by the fragment, and separately
 * multiplied by 100 for a per-100 figure. The fragment is read on OkHttp's callback thread for the
 * weight and to post the task.
 */
package com.telreno.ww.smartfoodscale.KeywordSearch;

import android.util.Log;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.Models.FoodItem;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

class FoodFitbitCallback implements Callback {

    /**
     * Search text kept so the result task can run the Fitbit search with it.
     */
    final String query;
    /**
     * Supplies the scale weight, the activity that shows the progress dialog, and the save and
     * fallback methods.
     */
    final KeywordSearchFragment fragment;

    FoodFitbitCallback(KeywordSearchFragment fragment, String query) {
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // cancel the call
        call.cancel();
        // No answer is taken as a non-200 one: the task hides the dialog and asks Fitbit.
        fragment.mainActivity.runOnUiThread(new FoodFitbitResultTask(this, 0, null, null, e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // The body is read once, before the status, since OkHttp's string() consumes it; a read
        // failure throws out of this method before the try.
        String responseStr = response.body().string();
        int code = response.code();
        // Only a 200 body is parsed, so any other status reaches the task's fallback. A parse error
        // lands in the catch and no result task runs: a body that is not an array, a missing key or
        // a non-numeric value.
        try {
            final JSONArray results = code == 200 ? new JSONArray(responseStr) : new JSONArray();
            // A FoodItem is built even when nothing matched; the task saves it only when the array
            // is non-empty.
            final FoodItem food = new FoodItem();


            if (results.length() > 0) {

                // Only the first match is used; further elements are ignored.
                JSONObject jsonObject = results.getJSONObject(0);

                if(jsonObject != null)
                {

                    String unit = jsonObject.getString("unit");
                    // Any unit other than oz, floz or lb, such as grams, keeps a factor of 1, so
                    // its values are read as they stand.
                    float gramsPerUnit = 1;
                    if("oz".equals(unit))
                    {
                        gramsPerUnit = (float)28.35;//g
                    }
                    else if("floz".equals(unit))
                    {
                        gramsPerUnit = (float)29.5735;//ml

                    }
                    else if("lb".equals(unit))
                    {
                        gramsPerUnit = (float)453.592;//g
                    }

                    food.foodType.foodName = jsonObject.getString("foodName");
                    food.foodType.foodID = jsonObject.getString("foodID");
                    // The same id goes into both foodID and fitbitFoodID.
                    food.foodType.fitbitFoodID = jsonObject.getString("foodID");

                    String stringUnitID = jsonObject.getString("unitID");

                    // An empty unitID keeps whatever unitID the FoodItem already held.
                    if (!stringUnitID.isEmpty()) {
                        food.foodType.unitID = stringUnitID;
                    }

                    // Both weight fields take the same raw reading, with no unit conversion.
                    food.weight = Float.valueOf(fragment.weightReceive);
                    food.weightInGrams = Float.valueOf(fragment.weightReceive);

                    food.currentUnit = unit;

                    Float calories = Float.valueOf(jsonObject.getString("calories"));
                    // Worked example with unit g (factor 1): calories "250" gives average 2.5, a
                    // per-100 value of 250, and for a reading of 40 a calorie value of 100. With
                    // unit oz the same 250 gives 250 / 2835, about 0.088, so the per-100 value is
                    // about 8.8.
                    Float average = calories / (100 * gramsPerUnit);

                    // The divisor is never zero, so this only rejects values that Float.valueOf
                    // parsed as "NaN" or "Infinity"; the field then keeps the value FoodItem gave
                    // it.
                    if (!Float.isNaN(average) && !Float.isInfinite(average)){
                        food.foodType.calorie = average * Float.valueOf(fragment.weightReceive);

                        // average is reused: after this line it holds the per-100 value, and the
                        // next nutrient overwrites it.
                        average = average * 100;
                        food.foodType100g.calorie = average;
                    }

                    // Each nutrient below repeats the calorie steps with its own JSON key and its
                    // own pair of target fields.
                    Float total_Fat = Float.valueOf(jsonObject.getString("totalFat"));
                    average = total_Fat / (100 * gramsPerUnit);

                    if (!Float.isNaN(average) && !Float.isInfinite(average)){
                        food.foodType.fat = average * Float.valueOf(fragment.weightReceive);
                        average = average * 100;
                        food.foodType100g.fat = average;
                    }

                    Float sat_Fat = Float.valueOf(jsonObject.getString("saturatedFat"));
                    average = sat_Fat / (100 * gramsPerUnit);

                    if (!Float.isNaN(average) && !Float.isInfinite(average)){
                        food.foodType.fatSat = average * Float.valueOf(fragment.weightReceive);
                        average = average * 100;
                        food.foodType100g.fatSat = average;
                    }

                    Float trans_Fat = Float.valueOf(jsonObject.getString("transFat"));
                    average = trans_Fat / (100 * gramsPerUnit);

                    if (!Float.isNaN(average) && !Float.isInfinite(average)){
                        food.foodType.fatTrans = average * Float.valueOf(fragment.weightReceive);
                        average = average * 100;
                        food.foodType100g.fatTrans = average;
                    }

                    Float cholestrol = Float.valueOf(jsonObject.getString("cholesterol"));
                    average = cholestrol / (100 * gramsPerUnit);

                    if (!Float.isNaN(average) && !Float.isInfinite(average)){
                        food.foodType.cholestrol = average * Float.valueOf(fragment.weightReceive);
                        average = average * 100;
                        food.foodType100g.cholestrol = average;
                    }

                    Float sodium = Float.valueOf(jsonObject.getString("sodium"));
                    average = sodium / (100 * gramsPerUnit);

                    if (!Float.isNaN(average) && !Float.isInfinite(average)){
                        food.foodType.sodium= average * Float.valueOf(fragment.weightReceive);
                        average = average * 100;
                        food.foodType100g.sodium = average;
                    }

                    Float potassium = Float.valueOf(jsonObject.getString("potassium"));
                    average = potassium / (100 * gramsPerUnit);

                    if (!Float.isNaN(average) && !Float.isInfinite(average)){
                        food.foodType.potassium= average * Float.valueOf(fragment.weightReceive);
                        average = average * 100;
                        food.foodType100g.potassium = average;
                    }

                    Float carbs = Float.valueOf(jsonObject.getString("totalCarbs"));
                    average = carbs / (100 * gramsPerUnit);

                    if (!Float.isNaN(average) && !Float.isInfinite(average)){
                        food.foodType.carbs= average * Float.valueOf(fragment.weightReceive);
                        average = average * 100;
                        food.foodType100g.carbs = average;
                    }

                    Float fiber = Float.valueOf(jsonObject.getString("dietaryFiber"));
                    average = fiber / (100 * gramsPerUnit);

                    if (!Float.isNaN(average) && !Float.isInfinite(average)){
                        food.foodType.fiber= average * Float.valueOf(fragment.weightReceive);
                        average = average * 100;
                        food.foodType100g.fiber = average;
                    }

                    Float sugar = Float.valueOf(jsonObject.getString("sugars"));
                    average = sugar / (100 * gramsPerUnit);

                    if (!Float.isNaN(average) && !Float.isInfinite(average)){
                        food.foodType.sugar= average * Float.valueOf(fragment.weightReceive);
                        average = average * 100;
                        food.foodType100g.sugar = average;
                    }

                    Float protein = Float.valueOf(jsonObject.getString("protein"));
                    average = protein / (100 * gramsPerUnit);

                    if (!Float.isNaN(average) && !Float.isInfinite(average)){
                        food.foodType.protein= average * Float.valueOf(fragment.weightReceive);
                        average = average * 100;
                        food.foodType100g.protein = average;
                    }

                }

            }

            // The task gets the status, array and raw body so it can choose between saving and the
            // fallback on the UI thread.
            fragment.mainActivity.runOnUiThread(new FoodFitbitResultTask(this,code, results,food,responseStr));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(Constant.TEXT_LOG, "getFoodFitbitRestDB Error: " + e.getMessage());
            fragment.mainActivity.hidepDialog();
        }
    }
}
