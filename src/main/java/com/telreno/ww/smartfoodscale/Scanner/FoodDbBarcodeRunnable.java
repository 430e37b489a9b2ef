/*
 * Runs on the UI thread after a barcode lookup and hides the progress dialog. It saves the found
 * food when the answer was a 200 with a non-empty array. Otherwise it starts the barcode search of
 * the region the fragment has selected, or shows the submit-barcode alert for a region not listed.
 */
package com.telreno.ww.smartfoodscale.Scanner;

import android.util.Log;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.Models.FoodItem;

import org.json.JSONArray;

class FoodDbBarcodeRunnable implements Runnable {
    /**
     * Supplies both the fragment and the barcode that the fallback search receives.
     */
    final FoodDbBarcodeCallback callback;
    final int code;
    /**
     * item and foods are null when posted from onFailure, and they are read only when code is 200.
     */
    final FoodItem item;
    final JSONArray foods;
    final String responseBody;

    FoodDbBarcodeRunnable(FoodDbBarcodeCallback callback, int code, FoodItem item, JSONArray foods, String responseBody) {
        this.callback = callback;
        this.code = code;
        this.item = item;
        this.foods = foods;
        this.responseBody = responseBody;
    }

    public void run() {
        // Hidden first on every path, before any follow-up search starts.
        this.callback.fragment.activity.hidepDialog();
        if (this.code == 200) {
            String gFoodName = this.item.foodType.foodName;
            if (this.foods.length() > 0) {
                this.callback.fragment.saveSelectedFood(this.item);
                Log.d(Constant.TEXT_LOG, "getFoodFitbitRestDB Success: " + this.responseBody);
                return;
            }
            // A 200 with an empty array takes the same region fallback as any other status.
            Log.d(Constant.TEXT_LOG, "SmartChef Barcode: Food Not Found");
            // Fall back to the food database of the selected region
            if (this.callback.fragment.searchRegion.equals("fitbit")) {
                this.callback.fragment.searchFoodByBarcodeFitbit(this.callback.barcode);
            } else if (this.callback.fragment.searchRegion.equals("United States")) {
                this.callback.fragment.searchFoodSuperTracker(this.callback.barcode);
            } else if (this.callback.fragment.searchRegion.equals("United Kingdom")) {
                this.callback.fragment.searchFoodTesco(this.callback.barcode);
            } else if (this.callback.fragment.searchRegion.equals("Australia")) {
                this.callback.fragment.searchFoodWoolworths(this.callback.barcode);
            } else {
                this.callback.fragment.callSubmitBarcodeAlert();
            }
        } else {
            // Also reached with code 0 after a transport failure.
            Log.d(Constant.TEXT_LOG, "SmartChef Barcode: Food Not Found");
            if (this.callback.fragment.searchRegion.equals("fitbit")) {
                this.callback.fragment.searchFoodByBarcodeFitbit(this.callback.barcode);
            } else if (this.callback.fragment.searchRegion.equals("United States")) {
                this.callback.fragment.searchFoodSuperTracker(this.callback.barcode);
            } else if (this.callback.fragment.searchRegion.equals("United Kingdom")) {
                this.callback.fragment.searchFoodTesco(this.callback.barcode);
            } else if (this.callback.fragment.searchRegion.equals("Australia")) {
                this.callback.fragment.searchFoodWoolworths(this.callback.barcode);
            } else {
                this.callback.fragment.callSubmitBarcodeAlert();
            }
        }
    }
}
