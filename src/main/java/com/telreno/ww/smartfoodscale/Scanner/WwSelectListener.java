/*
 * Handles Select on the result dialog by passing the runnable's FoodItem to
 * fragment.saveSelectedFood.
 */
package com.telreno.ww.smartfoodscale.Scanner;

import android.content.DialogInterface;

class WwSelectListener implements DialogInterface.OnClickListener {
    final WwResultRunnable runnable;

    WwSelectListener(WwResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        runnable.callback.fragment.saveSelectedFood(runnable.item);
    }
}
