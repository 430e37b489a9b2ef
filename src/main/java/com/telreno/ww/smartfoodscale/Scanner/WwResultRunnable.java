/*
 * Shows, on the UI thread, the outcome posted by WwBarcodeCallback. An empty food list gives an
 * attention dialog with Rescan and Cancel. Otherwise a result dialog lists the food name and
 * per-100 g calories, saturated fat, protein and sugar, with Rescan, Select through
 * WwSelectListener and Cancel through WwResultCancelListener. Each run builds, creates and shows
 * exactly one dialog.
 */
package com.telreno.ww.smartfoodscale.Scanner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.Models.FoodItem;
import com.telreno.ww.smartfoodscale.R;

import org.json.JSONArray;

class WwResultRunnable implements Runnable {
    final WwBarcodeCallback callback;
    final JSONArray array;
    /**
     * item is what Select saves, and its per-100 g fields are the values shown in the message.
     */
    final FoodItem item;

    WwResultRunnable(WwBarcodeCallback callback, JSONArray array, FoodItem item) {
        this.callback = callback;
        this.array = array;
        this.item = item;
    }

    @Override
    public void run() {
        String message;
        AlertDialog alertDialog;
        // array is never null here. WwBarcodeCallback starts it as an empty JSONArray and replaces
        // it only with arrays it read.
        if (array.length() == 0) {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(callback.fragment.activity, R.style.MyAlertDialogStyle);
            alertDialogBuilder.setTitle(Constant.MSG_ATTENTION);
            alertDialogBuilder.setMessage(R.string.UNABLETOLOCATEFOOD)
                    .setPositiveButton(R.string.Button_RESCAN, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Rescan opens the camera again after 2 s. The button click itself
                            // dismisses the dialog and the scanner stays open.
                            final Handler handler = new Handler();
                            final Runnable r = new Runnable() {
                                public void run() {
                                    callback.fragment.scanBarcode();
                                }
                            };
                            handler.postDelayed(r, 2000);
                        }
                    })
                    .setNegativeButton(R.string.Button_CANCEL, new WwNotFoundCancelListener(this, alertDialogBuilder));

            alertDialog = alertDialogBuilder.create();
        } else {
            // Values are formatted to two decimals first, so 12.3456 shows as 12.35. String.format
            // uses the default locale, so the decimal separator may be a comma. Lines break on
            // \r\n and on a bare \r.
            message = String.format("Food Name: %s\r\n Per 100 gram \r\n Calories:%s\r Saturated Fat:%s\r Protein:%s\r Sugar:%s\r ",
                    item.foodType.foodName,
                    String.format("%.02f", item.foodType100g.calorie),
                    String.format("%.02f", item.foodType100g.fatSat),
                    String.format("%.02f", item.foodType100g.protein),
                    String.format("%.02f", item.foodType100g.sugar));

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(callback.fragment.activity, R.style.MyAlertDialogStyle);

            alertDialogBuilder.setTitle(R.string.SEARCHRESULT);
            alertDialogBuilder.setMessage(message)
                    .setPositiveButton(R.string.Button_RESCAN,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    // Same delayed rescan as in the not-found dialog. new
                                    // Handler() binds to the UI thread's looper because this click
                                    // runs there.
                                    final Handler handler = new Handler();
                                    final Runnable r = new Runnable() {
                                        public void run() {
                                            callback.fragment.scanBarcode();
                                        }
                                    };
                                    handler.postDelayed(r, 2000);
                                }
                            })
                    .setNeutralButton(R.string.Button_SELECT, new WwSelectListener(this))
                    .setNegativeButton(R.string.Button_CANCEL, new WwResultCancelListener(this, alertDialogBuilder));
            alertDialog = alertDialogBuilder.create();
        }
        alertDialog.show();
    }
}
