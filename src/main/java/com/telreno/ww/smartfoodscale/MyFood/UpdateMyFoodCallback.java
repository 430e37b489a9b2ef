/*
 * Handles the server reply to an update request for the saved food at a given list position, in
 * the same way as the delete flow. A network failure or a non-JSON body only closes the progress
 * dialog. A JSON body goes with its status code and text to UpdateMyFoodRunnable on the UI thread.
 */
package com.telreno.ww.smartfoodscale.MyFood;

import android.util.Log;

import com.telreno.ww.smartfoodscale.Constant;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

class UpdateMyFoodCallback implements Callback {

    final MyFoodsFragment fragment;
    final int position;

    UpdateMyFoodCallback(MyFoodsFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        call.cancel();
        fragment.mainActivity.hidepDialog();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // The body can be read only once, so it is kept as a string for both the JSON check and
        // the later log line.
        String body = response.body().string();
        final int statusCode = response.code();

        try {

            // fails if the response is not a JSON object
            new JSONObject(body);

            fragment.mainActivity.runOnUiThread(new UpdateMyFoodRunnable(this, statusCode, body));

        } catch (Exception e) {
            fragment.mainActivity.hidepDialog();
            e.printStackTrace();
            Log.d(Constant.TEXT_LOG, "updateMyFoodRestDB Error: " + e.getMessage());
        }
    }

}
