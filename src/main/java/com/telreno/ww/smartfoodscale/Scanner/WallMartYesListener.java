/*
 * Handles the Yes button of WallMartBarcodeRunnable's dialog by passing its item, which holds only
 * the product name and parentItemId, to gotoSubmitBarcodeFood.
 */
package com.telreno.ww.smartfoodscale.Scanner;

import android.content.DialogInterface;

class WallMartYesListener implements DialogInterface.OnClickListener {

    final WallMartBarcodeRunnable runnable;

    WallMartYesListener(WallMartBarcodeRunnable runnable) {

        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        runnable.callback.fragment.gotoSubmitBarcodeFood(runnable.item);
    }
}
