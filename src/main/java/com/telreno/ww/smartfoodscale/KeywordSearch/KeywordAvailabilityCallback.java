/*
 * Checks whether a keyword query has another page of results. The reply body is parsed as a JSON
 * array and passed with its status to KeywordAvailabilityResultTask on the UI thread, which pages
 * the search or ends it.
 */
package com.telreno.ww.smartfoodscale.KeywordSearch;

import android.util.Log;

import com.telreno.ww.smartfoodscale.Constant;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;

class KeywordAvailabilityCallback implements Callback {

    final String query;
    final KeywordSearchFragment fragment;

    KeywordAvailabilityCallback(KeywordSearchFragment fragment, String query) {
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // cancel the call
        call.cancel();
        fragment.mainActivity.hidepDialog();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        String responseStr = response.body().string();
        int code = response.code();
        try {
            // The status is not checked here, so a non-200 reply with an array body still reaches
            // the task, while a body that is not an array ends in the catch.
            final JSONArray results = new JSONArray(responseStr);
            fragment.mainActivity.runOnUiThread(new KeywordAvailabilityResultTask(this,code, results,responseStr));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(Constant.TEXT_LOG, "getKeywordAvailabilityRestDB Error: " + e.getMessage());
            fragment.mainActivity.hidepDialog();
        }
    }
}
