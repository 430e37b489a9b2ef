package com.telreno.ww.smartfoodscale.Scanner;

import android.util.Log;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.Models.FoodItem;

import org.json.JSONArray;

/**
 * UI-thread half of the lookup. It saves the food on a non-empty 200 result and continues the
 * barcode search on an empty one.
 */
class FoodDbBarcodeV4Runnable implements Runnable {
    final FoodDbBarcodeV4Callback this$1;
    final int val$code;
    final FoodItem val$gFoodItem;
    final JSONArray val$jFoodArray;
    final String val$myResponse;

    FoodDbBarcodeV4Runnable(FoodDbBarcodeV4Callback scannerFragment1, int i, FoodItem foodItem, JSONArray jSONArray, String str) {
        this.this$1 = scannerFragment1;
        this.val$code = i;
        this.val$gFoodItem = foodItem;
        this.val$jFoodArray = jSONArray;
        this.val$myResponse = str;
    }

    public void run() {
        this.this$1.this$0.activity.hidepDialog();
        if (this.val$code == 200) {
            String gFoodName = this.val$gFoodItem.foodType.foodName;
            if (this.val$jFoodArray.length() <= 0) {
                Log.d(Constant.TEXT_LOG, "SmartChef Barcode: Food Not Found");
                this.this$1.this$0.continueBarcodeSearch(this.this$1.val$barcode);
                return;
            }
            this.this$1.this$0.saveSelectedFood(this.val$gFoodItem);
            Log.d(Constant.TEXT_LOG, "getFoodByBarcodeSmartChefV4RestDB Success: " + this.val$myResponse);
            return;
        }
        // Any other status only logs. No further search is started and nothing is saved.
        Log.d(Constant.TEXT_LOG, "SmartChef Barcode: Food Not Found");
    }
}
