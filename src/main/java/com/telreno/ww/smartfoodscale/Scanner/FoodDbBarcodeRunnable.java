package com.telreno.ww.smartfoodscale.Scanner;

import android.util.Log;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.Models.FoodItem;

import org.json.JSONArray;

/**
 * Runs on the UI thread with the result of a barcode lookup, then either saves the food found or
 * passes the barcode to another search.
 */
class FoodDbBarcodeRunnable implements Runnable {
    final FoodDbBarcodeCallback this$1;
    final int val$code;
    final FoodItem val$gFoodItem;
    final JSONArray val$jFoodArray;
    final String val$myResponse;

    FoodDbBarcodeRunnable(FoodDbBarcodeCallback scannerFragment1, int i, FoodItem foodItem, JSONArray jSONArray, String str) {
        this.this$1 = scannerFragment1;
        this.val$code = i;
        this.val$gFoodItem = foodItem;
        this.val$jFoodArray = jSONArray;
        this.val$myResponse = str;
    }

    public void run() {
        // The dialog is hidden before any branch, including the branches that start another
        // search.
        this.this$1.this$0.activity.hidepDialog();
        // A 200 with a non-empty array saves the parsed food. An empty array or any other status
        // falls through to the same region-based search.
        if (this.val$code == 200) {
            String gFoodName = this.val$gFoodItem.foodType.foodName;
            if (this.val$jFoodArray.length() > 0) {
                this.this$1.this$0.saveSelectedFood(this.val$gFoodItem);
                Log.d(Constant.TEXT_LOG, "getFoodFitbitRestDB Success: " + this.val$myResponse);
                return;
            }
            Log.d(Constant.TEXT_LOG, "SmartChef Barcode: Food Not Found");
            // Fall back to the food database of the selected region
            if (this.this$1.this$0.Z.equals("fitbit")) {
                this.this$1.this$0.searchFoodByBarcodeFitbit(this.this$1.val$barcode);
            } else if (this.this$1.this$0.Z.equals("United States")) {
                this.this$1.this$0.searchFoodSuperTracker(this.this$1.val$barcode);
            } else if (this.this$1.this$0.Z.equals("United Kingdom")) {
                this.this$1.this$0.searchFoodTesco(this.this$1.val$barcode);
            } else if (this.this$1.this$0.Z.equals("Australia")) {
                this.this$1.this$0.t0(this.this$1.val$barcode);
            } else {
                this.this$1.this$0.callSubmitBarcodeAlert();
            }
        } else {
            Log.d(Constant.TEXT_LOG, "SmartChef Barcode: Food Not Found");
            if (this.this$1.this$0.Z.equals("fitbit")) {
                this.this$1.this$0.searchFoodByBarcodeFitbit(this.this$1.val$barcode);
            } else if (this.this$1.this$0.Z.equals("United States")) {
                this.this$1.this$0.searchFoodSuperTracker(this.this$1.val$barcode);
            } else if (this.this$1.this$0.Z.equals("United Kingdom")) {
                this.this$1.this$0.searchFoodTesco(this.this$1.val$barcode);
            } else if (this.this$1.this$0.Z.equals("Australia")) {
                this.this$1.this$0.t0(this.this$1.val$barcode);
            } else {
                this.this$1.this$0.callSubmitBarcodeAlert();
            }
        }
    }
}
