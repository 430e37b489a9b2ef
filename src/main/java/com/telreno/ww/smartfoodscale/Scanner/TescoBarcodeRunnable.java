/*
 * Runs on the UI thread after a Tesco lookup. A non-empty items array saves the prepared item
 * under source "tesco" and selects it, and an empty one starts the OpenFoodFacts search. A null
 * array would throw, so callers must pass an array.
 */
package com.telreno.ww.smartfoodscale.Scanner;

import com.telreno.ww.smartfoodscale.Models.FoodItem;

import org.json.JSONArray;

class TescoBarcodeRunnable implements Runnable {

    final TescoBarcodeCallback  callback;
    final JSONArray items;
    final FoodItem item;

    TescoBarcodeRunnable(TescoBarcodeCallback callback, JSONArray items, FoodItem item) {

        this.callback = callback;
        this.items = items;
        this.item = item;
    }

    @Override
    public void run() {

        if (items.length() > 0) {

            callback.fragment.saveFoodByBarcodeToRestDB(item, "tesco");
            callback.fragment.saveSelectedFood(item);
        } else {
            //search from OpenFoodFacts
            callback.fragment.searchFoodByBarcodeOpenFoodFacts(callback.barcode);
        }
    }
}
