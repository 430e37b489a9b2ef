/*
 * Runs on the UI thread with what SmartChefBarcodeCallback parsed. A null array means Products was
 * JSON null and opens the fragment's submit-barcode alert. A non-empty one means the product was
 * found without nutrition data, so an alert offers to fill it in; Yes is handled by
 * SmartChefSubmitListener and No inline.
 */
package com.telreno.ww.smartfoodscale.Scanner;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.telreno.ww.smartfoodscale.Models.FoodItem;
import com.telreno.ww.smartfoodscale.R;

import org.json.JSONArray;

class SmartChefBarcodeRunnable implements Runnable {
    /**
     * The listeners reach the fragment through callback and the parsed FoodItem through item.
     */
    final SmartChefBarcodeCallback callback;
    final JSONArray array;
    final String description;
    final FoodItem item;

    SmartChefBarcodeRunnable(SmartChefBarcodeCallback callback, JSONArray array, String description, FoodItem item) {
        this.callback = callback;
        this.array = array;
        this.description = description;
        this.item = item;
    }

    @Override
    public void run() {
        // A non-null but empty array matches neither branch, so no dialog appears.
        if (array != null) {
            if (array.length() > 0) {
                // description is empty when no product had one, which leaves a blank name in the
                // message.
                final String message = String.format("We have found the barcode item :%s  \nbut do not have the nutrition information. Will you help us fill the nutrition info?", description);

                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(callback.fragment.activity, R.style.MyAlertDialogStyle);

                alertDialogBuilder.setTitle("Hello");
                alertDialogBuilder.setMessage(message)
                        .setPositiveButton("Yes", new SmartChefSubmitListener(this))
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // "No" records the miss; the scanner screen stays open.
                                alertDialogBuilder.setCancelable(true);
                                callback.fragment.saveBarcodeNotFoundRestDB(callback.fragment.searchRegion);
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }
        } else {
            callback.fragment.callSubmitBarcodeAlert();
        }
    }
}
