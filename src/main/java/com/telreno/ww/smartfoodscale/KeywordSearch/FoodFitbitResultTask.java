/*
 * Runs on the UI thread with a parsed lookup result. It always hides the progress dialog first.
 * When a 200 reply held at least one match, it saves the food. In every other case, whether the
 * reply was empty or the call failed, it asks the fragment to search Fitbit with the original
 * query.
 */
package com.telreno.ww.smartfoodscale.KeywordSearch;

import android.util.Log;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.Models.FoodItem;

import org.json.JSONArray;

class FoodFitbitResultTask implements Runnable {

    final FoodFitbitCallback callback;
    final int code;
    final JSONArray results;
    final FoodItem food;
    final String body;

    FoodFitbitResultTask(FoodFitbitCallback _callback, int _code, JSONArray _results, FoodItem _food, String _body){
        callback = _callback;
        code = _code;
        results = _results;
        food = _food;
        body = _body;
    }

    @Override
    public void run() {
        // hide progress dialog
        callback.fragment.mainActivity.hidepDialog();
        if (code == 200) {

            if (results.length() > 0) {

                callback.fragment.saveSelectedFood(food);
                Log.d(Constant.TEXT_LOG, "getFoodFitbitRestDB Success: " + body);

            }else{
                callback.fragment.loadNutrientFitbit(callback.query);

            }
        } else {
            callback.fragment.loadNutrientFitbit(callback.query);
            // When the task is built from onFailure, body holds the exception message.
            Log.d(Constant.TEXT_LOG, "getFoodFitbitRestDB Error: " + body);
        }
    }
}
