/*
 * Handles the server reply to a delete request for one saved food at a fixed list position. A
 * network failure, or a reply whose body does not parse as a JSON object, only closes the progress
 * dialog. Any JSON reply is passed with its status code to DeleteMyFoodRunnable on the UI thread,
 * which decides whether the row goes.
 */
package com.telreno.ww.smartfoodscale.MyFood;

import android.util.Log;

import com.telreno.ww.smartfoodscale.Constant;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

class DeleteMyFoodCallback implements Callback {

    final MyFoodsFragment fragment;
    final int position;

    DeleteMyFoodCallback(MyFoodsFragment fragment, int position) {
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

        String body = response.body().string();
        final int statusCode = response.code();

        try {

            // fails if the response is not a JSON object
            new JSONObject(body);

            fragment.mainActivity.runOnUiThread(new DeleteMyFoodRunnable(this, statusCode));

        } catch (Exception e) {
            fragment.mainActivity.hidepDialog();
            e.printStackTrace();
            Log.d(Constant.TEXT_LOG, "updateMyFoodRestDB Error: " + e.getMessage());
        }
    }

}
