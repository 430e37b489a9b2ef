/*
 * Handles Cancel on the food result dialog the same way as the not-found one: the builder is set
 * cancelable, then fragment.finish() runs, so nothing is saved.
 */
package com.telreno.ww.smartfoodscale.Scanner;

import android.app.AlertDialog;
import android.content.DialogInterface;

class WwResultCancelListener implements DialogInterface.OnClickListener {
    final WwResultRunnable runnable;
    final AlertDialog.Builder builder;

    WwResultCancelListener(WwResultRunnable runnable, AlertDialog.Builder builder) {
        this.runnable = runnable;
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        builder.setCancelable(true);
        runnable.callback.fragment.finish();
    }
}
