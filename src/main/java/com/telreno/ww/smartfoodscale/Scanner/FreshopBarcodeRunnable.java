package com.telreno.ww.smartfoodscale.Scanner;

import com.telreno.ww.smartfoodscale.Models.FoodItem;

import org.json.JSONObject;

/**
 * Runs on the UI thread. A non-empty "items" array decides between saving under source "freshop" and
 * the OpenFoodFacts fallback.
 */
class FreshopBarcodeRunnable implements Runnable {

    final FreshopBarcodeCallback callback;
    final JSONObject result;
    final FoodItem item;

    FreshopBarcodeRunnable(FreshopBarcodeCallback callback, JSONObject result, FoodItem item) {

        this.callback = callback;
        this.result = result;
        this.item = item;
    }

    @Override
    public void run() {

        if (result.has("items") && result.optJSONArray("items").length() > 0) {
            callback.fragment.saveFoodByBarcodeToRestDB(item, "freshop");
            callback.fragment.saveSelectedFood(item);
        } else {
            callback.fragment.searchFoodByBarcodeOpenFoodFacts(callback.barcode);
        }
    }
}
