package com.telreno.ww.smartfoodscale.KeywordSearch;

import android.util.Log;

import com.telreno.ww.smartfoodscale.Constant;

import org.json.JSONArray;

/**
 * Runs on the UI thread after the keyword availability check. A 200 with a non-empty array raises
 * pageIndex and then searches with the same query; an empty one ends the paging, so the last food
 * shows in place of the loading row. Every other case is only logged.
 */
class KeywordAvailabilityResultTask implements Runnable {

        final KeywordAvailabilityCallback callback;
        final int code;
        final JSONArray results;
        final String body;

        KeywordAvailabilityResultTask(KeywordAvailabilityCallback _callback, int _code, JSONArray _results, String _body){
        callback = _callback;
        code = _code;
        results = _results;
        body = _body;
        }

        @Override
        public void run() {
        // hide progress dialog
        callback.fragment.mainActivity.hidepDialog();
        if (code == 200) {

        if (results.length() > 0) {

        //increment the page index
        callback.fragment.pageIndex++;
        //search for food based on key word from the callback
        callback.fragment.searchFoodQuerySolr(callback.query);
        } else {

        callback.fragment.adapter.lastPage = true;
        callback.fragment.adapter.notifyDataSetChanged();
        Log.d(Constant.TEXT_LOG, "getKeywordAvailabilityRestDB Error: " + body);
        }
        } else {

        Log.d(Constant.TEXT_LOG, "getKeywordAvailabilityRestDB Error: " + body);
        }
        }
        }
