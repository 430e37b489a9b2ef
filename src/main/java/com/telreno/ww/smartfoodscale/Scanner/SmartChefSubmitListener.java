/*
 * Handles Yes on the found-without-nutrition alert by passing the runnable's FoodItem, which holds
 * the product name and stock code, to fragment.gotoSubmitBarcodeFood.
 */
package com.telreno.ww.smartfoodscale.Scanner;

import android.content.DialogInterface;

class SmartChefSubmitListener implements DialogInterface.OnClickListener {
    final SmartChefBarcodeRunnable runnable;

    SmartChefSubmitListener(SmartChefBarcodeRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        runnable.callback.fragment.gotoSubmitBarcodeFood(runnable.item);
    }
}
