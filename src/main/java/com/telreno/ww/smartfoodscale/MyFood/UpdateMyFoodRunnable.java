/*
 * Applies an update reply on the main thread. It always closes the progress dialog. On status 200
 * it removes the entry at the callback's position from both fragment lists and refreshes the
 * adapter. It logs the body either way.
 */
package com.telreno.ww.smartfoodscale.MyFood;

import android.util.Log;

import com.telreno.ww.smartfoodscale.Constant;

class UpdateMyFoodRunnable implements Runnable {

    final UpdateMyFoodCallback callback;
    final int responseCode;
    final String body;

    UpdateMyFoodRunnable(UpdateMyFoodCallback callback, int responseCode, String body) {
        this.callback = callback;
        this.responseCode = responseCode;
        this.body = body;
    }

    @Override
    public void run() {

        callback.fragment.mainActivity.hidepDialog();

        if (responseCode == 200) {
            // Both lists are indexed alike, so the same position is removed from each.
            callback.fragment.foodItems.remove(callback.position);
            callback.fragment.myFoods.remove(callback.position);
            callback.fragment.myFoodAdapter.notifyDataSetChanged();
            Log.d(Constant.TEXT_LOG, "updateMyFoodRestDB:Success :" + body);
        } else {
            Log.d(Constant.TEXT_LOG, "updateMyFoodRestDB:Error :" + body);
        }
    }

}
