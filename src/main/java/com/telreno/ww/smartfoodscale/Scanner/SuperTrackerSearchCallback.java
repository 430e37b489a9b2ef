/*
 * Parses the reply to a SuperTracker barcode search on OkHttp's worker thread and passes the item
 * array to SuperTrackerResultRunnable on the UI thread. The array is null when the reply holds
 * "errors". That runnable, not this class, builds the FoodItems that go on to nutrient requests,
 * or it starts the OpenFoodFacts fallback. A transport failure also falls back to OpenFoodFacts.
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

class SuperTrackerSearchCallback implements Callback {

    final ScannerFragment fragment;
    final String barcode;

    SuperTrackerSearchCallback(ScannerFragment fragment, String barcode) {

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
        // and skips the catch below.
        final String myResponse = response.body().string();
        final int code = response.code();

        try {
            JSONObject result = new JSONObject(myResponse);
            JSONArray items = null;
            JSONObject obj;
            // An "errors" key leaves items null, which the runnable treats as not found.
            if (result.has("errors")) {

                Log.d(Constant.TEXT_LOG, "SuperTracker Barcode: Food Not Found");
            } else {
                //just 1 element
                items = result.getJSONObject("list").getJSONArray("item");
                if (items != null && items.length() > 0) {

                    for (int i = 0; i < items.length(); i++) {
                        obj = (JSONObject) items.get(i); //1 element
                        FoodItem foodItem = new FoodItem();

                        foodItem.foodType.fitbitFoodID = obj.getString("ndbno");
                        foodItem.foodType.foodName = obj.getString("name");
                        foodItem.foodType.foodID = obj.getString("ndbno");
                        foodItem.weight = Float.valueOf(fragment.weightReceive);
                        foodItem.weightInGrams = Float.valueOf(fragment.weightReceive);

                    }

                } else {
                    Log.d(Constant.TEXT_LOG, "SuperTracker Barcode: Food Not Found");
                }
            }

            // Also reached when "item" is an empty array. A missing "list" or "item" key throws
            // into the catch instead, and no fallback is posted from there.
            fragment.activity.runOnUiThread(new SuperTrackerResultRunnable(this, items, result));

            fragment.activity.hidepDialog();

        } catch (Exception ex) {
            // Nothing is posted on this path, so neither a nutrient request nor the OpenFoodFacts
            // search follows.
            fragment.activity.hidepDialog();
            ex.printStackTrace();
            Log.e(Constant.TEXT_LOG, "searchFoodSuperTracker Error: " + ex.getMessage());
        }
    }
}
