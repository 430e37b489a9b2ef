/*
 * Handles the answer to a barcode lookup on the OkHttp thread. A failure goes straight to the
 * fragment's submit-barcode alert. A response is parsed, the first product with a non-empty
 * description fills a FoodItem, and a SmartChefBarcodeRunnable is posted to the UI thread to pick
 * the dialog. Every path hides the progress dialog, and a parse error is only logged.
 */
package com.telreno.ww.smartfoodscale.Scanner;

import android.util.Log;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.Models.FoodItem;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

class SmartChefBarcodeCallback implements Callback {

    final ScannerFragment fragment;

    SmartChefBarcodeCallback(ScannerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        call.cancel();
        fragment.activity.hidepDialog();
        fragment.activity.runOnUiThread(fragment::callSubmitBarcodeAlert);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String json = response.body().string();
        try {
            JSONArray array = null;
            String barcode_name = "";
            FoodItem item = new FoodItem();
            JSONObject json_obj = new JSONObject(json);

            // The outer Products array holds objects that each carry their own Products list. Only
            // the first of those objects is read, and an empty outer array makes get(0) throw into
            // the catch.
            if (!json_obj.isNull("Products")) {
                array = json_obj.getJSONArray("Products");
                if (array != null) {
                    JSONObject json_object = (JSONObject) array.get(0);
                    JSONArray products = json_object.getJSONArray("Products");
                    // Example: [{Description:"", …}, {Description:"Milk", Stockcode:"42"}] logs a
                    // miss, then sets the name to Milk and the ID to 42 and stops. If no
                    // description is non-empty, barcode_name ends as the last empty one and item
                    // keeps its initial fields.
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject product = (JSONObject) products.get(i);
                        String description = product.getString("Description");
                        barcode_name = description;
                        if (description.length() > 0) {
                            String stockCode = product.getString("Stockcode");
                            item.foodType.fitbitFoodID = stockCode;
                            item.foodType.foodName = barcode_name;
                            break;
                        } else {
                            Log.d(Constant.TEXT_LOG, "WoolWorth Barcode: " + "Food Not Found");
                        }
                    }
                }
            } else {
                Log.d(Constant.TEXT_LOG, "WoolWorth Barcode: Food Not Found");
            }
            fragment.activity.hidepDialog();
            // array stays null only when Products is JSON null, which the runnable treats as not
            // found.
            fragment.activity.runOnUiThread(new SmartChefBarcodeRunnable(this, array, barcode_name, item));
            fragment.activity.hidepDialog();
        } catch (Exception ex) {
            fragment.activity.hidepDialog();
            ex.printStackTrace();
            Log.d(Constant.TEXT_LOG, "searchFoodByBarcodeSmartChef Error: " + ex.getMessage());
        }
    }
}
