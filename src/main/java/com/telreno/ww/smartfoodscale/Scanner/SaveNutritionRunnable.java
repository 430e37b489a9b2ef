/*
 * Runs on the UI thread once NutritionSuperTrackerCallback has filled the item, storing it under
 * source "supertracker" and then selecting it.
 */
package com.telreno.ww.smartfoodscale.Scanner;

class SaveNutritionRunnable implements Runnable {

    final NutritionSuperTrackerCallback callback;

    SaveNutritionRunnable(NutritionSuperTrackerCallback callback) {

        this.callback = callback;
    }

    @Override
    public void run() {

        callback.fragment.saveFoodByBarcodeToRestDB(callback.item, "supertracker");
        callback.fragment.saveSelectedFood(callback.item);
    }
}
