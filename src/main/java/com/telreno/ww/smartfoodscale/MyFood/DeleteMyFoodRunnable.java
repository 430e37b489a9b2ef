package com.telreno.ww.smartfoodscale.MyFood;

/**
 * Main-thread step after a delete reply. On 200 it removes the entry from both lists.
 */
class DeleteMyFoodRunnable implements Runnable {

    final DeleteMyFoodCallback callback;
    final int responseCode;

    DeleteMyFoodRunnable(DeleteMyFoodCallback callback, int responseCode) {
        this.callback = callback;
        this.responseCode = responseCode;
    }

    @Override
    public void run() {

        callback.fragment.mainActivity.hidepDialog();

        // Any other status just hides the dialog.
        if (responseCode == 200) {
            callback.fragment.foodItems.remove(callback.position);
            callback.fragment.myFoods.remove(callback.position);
            callback.fragment.myFoodAdapter.notifyDataSetChanged();
        }
    }

}
