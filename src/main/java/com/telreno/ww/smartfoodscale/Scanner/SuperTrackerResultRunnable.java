/*
 * Runs on the UI thread with the items array and the parsed reply from SuperTrackerSearchCallback.
 * Each listed food becomes its own FoodItem keyed by ndbno, and a nutrient request starts for each
 * one, so several matches lead to several requests. A null or empty array starts the OpenFoodFacts
 * search instead. A null array includes the case where the reply held "errors".
 */
package com.telreno.ww.smartfoodscale.Scanner;

import android.util.Log;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.Models.FoodItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SuperTrackerResultRunnable implements Runnable {

    final SuperTrackerSearchCallback callback;
    final JSONArray items;
    final JSONObject result;

    SuperTrackerResultRunnable(SuperTrackerSearchCallback callback, JSONArray items, JSONObject result) {

        this.callback = callback;
        this.items = items;
        this.result = result;
    }

    @Override
    public void run() {
        JSONObject obj;
        if (items != null && items.length() > 0) {

            for (int i = 0; i < items.length(); i++) {
                // A malformed entry is printed and skipped, and the loop continues with the rest.
                try {
                    obj = (JSONObject) items.get(i); //1 element
                    FoodItem foodItem = new FoodItem();

                    // The ndbno serves as both fitbitFoodID and foodID.
                    foodItem.foodType.fitbitFoodID = obj.getString("ndbno");
                    foodItem.foodType.foodName = obj.getString("name");
                    foodItem.foodType.foodID = obj.getString("ndbno");
                    foodItem.weight = Float.valueOf(callback.fragment.weightReceive);
                    foodItem.weightInGrams = Float.valueOf(callback.fragment.weightReceive);
                    callback.fragment.getNutritionSuperTracker(foodItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else {
            //search from OpenFoodFact

            if (result.has("errors")) {
                // This only logs; the fallback below runs whether or not "errors" is present.
                Log.e(Constant.TEXT_LOG, "SuperTracker Barcode: Food Not Found");
            }
            callback.fragment.searchFoodByBarcodeOpenFoodFacts(callback.barcode);
        }
    }
}
