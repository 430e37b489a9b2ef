/*
 * Runs on the UI thread after the per-100 g barcode lookup and hides the dialog. On a 200 it saves
 * the first record's item, or for an empty array hands the barcode to continueBarcodeSearch. Any
 * other status only logs.
 */
package com.telreno.ww.smartfoodscale.Scanner;

import android.util.Log;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.Models.FoodItem;

import org.json.JSONArray;

class FoodDbBarcodeV4Runnable implements Runnable {
    final FoodDbBarcodeV4Callback callback;
    final int code;
    final FoodItem item;
    final JSONArray foods;
    final String responseBody;

    FoodDbBarcodeV4Runnable(FoodDbBarcodeV4Callback callback, int code, FoodItem item, JSONArray foods, String responseBody) {
        this.callback = callback;
        this.code = code;
        this.item = item;
        this.foods = foods;
        this.responseBody = responseBody;
    }

    public void run() {
        // Hidden before the branch so that every status, including the one that only logs, closes
        // the dialog.
        this.callback.fragment.activity.hidepDialog();
        if (this.code == 200) {
            String gFoodName = this.item.foodType.foodName;
            if (this.foods.length() <= 0) {
                Log.d(Constant.TEXT_LOG, "SmartChef Barcode: Food Not Found");
                this.callback.fragment.continueBarcodeSearch(this.callback.barcode);
                return;
            }
            this.callback.fragment.saveSelectedFood(this.item);
            Log.d(Constant.TEXT_LOG, "getFoodByBarcodeSmartChefV4RestDB Success: " + this.responseBody);
            return;
        }
        // A non-200 answer starts no further search and saves nothing.
        Log.d(Constant.TEXT_LOG, "SmartChef Barcode: Food Not Found");
    }
}
