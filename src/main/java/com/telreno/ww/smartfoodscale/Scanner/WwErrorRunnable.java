/*
 * Shows, on the UI thread, the alert for an answer that carried errorCode. Status 401 gets a fixed
 * expired-login text whose OK opens web login through WwErrorRelogListener. Any other status shows
 * the body's message field, or "Unknown Error" when it is absent.
 */
package com.telreno.ww.smartfoodscale.Scanner;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;

import org.json.JSONException;
import org.json.JSONObject;

class WwErrorRunnable implements Runnable {
    final WwBarcodeCallback callback;
    final int code;
    final JSONObject object;

    WwErrorRunnable(WwBarcodeCallback callback, int code, JSONObject object) {
        this.callback = callback;
        this.code = code;
        this.object = object;
    }

    @Override
    public void run() {
        if (code == 401) {
            IDUtilityManager.showOKAlertWithAction(callback.fragment.activity, Constant.MSG_ERROR, "Login expired, please login again",
                    new WwErrorRelogListener(this));
        } else {
            String message = "Unknown Error";
            if (object.has("message")) {
                try {
                    // If getString fails, the default text stays.
                    message = object.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            IDUtilityManager.showOKAlert(callback.fragment.activity, Constant.MSG_ERROR, message);
        }
    }
}
