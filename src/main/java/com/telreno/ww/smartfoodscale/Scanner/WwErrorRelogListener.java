/*
 * Handles OK on the expired-login alert by calling fragment.gotoWebLogin, which it reaches through
 * the runnable's callback.
 */
package com.telreno.ww.smartfoodscale.Scanner;

import android.content.DialogInterface;

class WwErrorRelogListener implements DialogInterface.OnClickListener {

    final WwErrorRunnable runnable;

    WwErrorRelogListener(WwErrorRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.callback.fragment.gotoWebLogin();
    }
}
