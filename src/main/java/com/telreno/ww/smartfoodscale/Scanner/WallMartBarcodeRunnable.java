/*
 * Runs on the UI thread and picks one of three outcomes from the items array. A null array records
 * the barcode as not found for the fragment's searchRegion and shows the submit-barcode alert. A
 * non-empty array shows a Yes/No dialog naming the product. An empty array does nothing, so the
 * user sees no prompt.
 */
package com.telreno.ww.smartfoodscale.Scanner;

import android.app.AlertDialog;

import com.telreno.ww.smartfoodscale.Models.FoodItem;
import com.telreno.ww.smartfoodscale.R;

import org.json.JSONArray;

class WallMartBarcodeRunnable implements Runnable {

    final WallMartBarcodeCallback callback;
    final JSONArray items;
    final String productName;
    final FoodItem item;

    WallMartBarcodeRunnable(WallMartBarcodeCallback callback, JSONArray items, String productName, FoodItem item) {

        this.callback = callback;
        this.items = items;
        this.productName = productName;
        this.item = item;
    }

    @Override
    public void run() {

        if (items != null) {

            if (items.length() > 0) {

                // productName comes from the first listed product, as set by
                // WallMartBarcodeCallback.
                String msg = "We have found the barcode item :" + productName + "  \n" + "but do not have the nutrition information. Will you help us fill the nutrition info?";

                AlertDialog.Builder builder = new AlertDialog.Builder(callback.fragment.activity, R.style.MyAlertDialogStyle);
                builder.setTitle("Hello");
                builder.setMessage(msg);
                builder.setPositiveButton("Yes",
                        new WallMartYesListener(this));
                // The builder is handed to the No listener, which sets it cancelable when clicked.
                builder.setNegativeButton("No", new WallMartNoListener(this, builder));
                AlertDialog alert = builder.create();

                alert.show();
            }
        } else {
            callback.fragment.saveBarcodeNotFoundRestDB(callback.fragment.searchRegion);
            callback.fragment.callSubmitBarcodeAlert();
        }
    }
}
