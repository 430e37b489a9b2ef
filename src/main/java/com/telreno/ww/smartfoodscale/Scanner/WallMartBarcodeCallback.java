/*
 * Parses a WallMart barcode lookup reply on OkHttp's worker thread. The item built here carries
 * only a name and parentItemId, with no nutrients or weight, and WallMartBarcodeRunnable uses it
 * to ask the user to supply nutrition data. The items array passed on is null when the reply lacks
 * the key and empty when it lists nothing, and the runnable handles those two cases differently.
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

class WallMartBarcodeCallback implements Callback {

    final ScannerFragment fragment;

    WallMartBarcodeCallback(ScannerFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        call.cancel();
        // As for an unlisted barcode, but no miss is recorded: the barcode may be listed.
        fragment.activity.hidepDialog();
        fragment.activity.runOnUiThread(fragment::callSubmitBarcodeAlert);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // The body is read before the try, so an IOException here leaves through the throws clause
        // and skips the catch below.
        final String myResponse = response.body().string();


        try {
            JSONObject result = new JSONObject(myResponse);
            JSONArray items = null;
            JSONObject obj;
            // Starts empty so that the runnable always receives a non-null name, even when no item
            // matched.
            String productName = "";



            FoodItem item = new FoodItem();
            fragment.activity.hidepDialog();

            if (result.has("items")) {
                items = result.getJSONArray("items");
                if (items != null && items.length() > 0) {
                    // Only the first listed product is used.
                    obj = (JSONObject) items.get(0); //1 element

                    // A missing key throws into the catch, so the user then sees no prompt at all.
                    String parentItemId = obj.getString("parentItemId");
                    productName = obj.getString("name");

                    item.foodType.fitbitFoodID = parentItemId;
                    item.foodType.foodName = productName;

                } else {
                    Log.d(Constant.TEXT_LOG, "WallMart Barcode: Food Not Found");

                    if (fragment.searchRegion.equals("United States")) {

                    }
                }
            } else {
                // Here items stays null, which makes the runnable record the barcode as not found.
                fragment.activity.hidepDialog();
                Log.d(Constant.TEXT_LOG, "Wallmart Barcode: Food Not Found");
            }

            // Posted on every path that parsed; whether items is null, empty or filled decides the
            // outcome in the runnable.
            fragment.activity.runOnUiThread(new WallMartBarcodeRunnable(this, items, productName, item));

            fragment.activity.hidepDialog();

        } catch (Exception ex) {
            // Nothing is posted on this path, so no dialog, alert or not-found record follows.
            fragment.activity.hidepDialog();
            ex.printStackTrace();
            Log.d(Constant.TEXT_LOG, "searchFoodWallMart Error: " + ex.getMessage());
        }
    }
}
