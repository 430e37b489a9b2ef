/*
 * Handles the No button of the dialog that WallMartBarcodeRunnable shows for a product listed
 * without nutrition data.
 */
package com.telreno.ww.smartfoodscale.Scanner;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * "No" button: calls saveBarcodeNotFoundRestDB with the fragment's searchRegion, and gotoSubmitBarcodeFood is
 * not called.
 */
class WallMartNoListener implements DialogInterface.OnClickListener {

    final WallMartBarcodeRunnable runnable;
    final AlertDialog.Builder builder;

    WallMartNoListener(WallMartBarcodeRunnable runnable, AlertDialog.Builder builder) {

        this.runnable = runnable;
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        builder.setCancelable(true);
        // The region is read when the button is clicked, not when the barcode was scanned.
        runnable.callback.fragment.saveBarcodeNotFoundRestDB(runnable.callback.fragment.searchRegion);
    }
}
