/*
 * Fills a single text view from the log's date, time, mass and unit fields, formatted through the
 * log_details string resource.
 */
package com.telreno.ww.smartfoodscale.SmartLogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telreno.ww.smartfoodscale.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one smart log, handed over as JSON in the "SELECT_DATA" argument.
 */
public class LogDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_log_details, container, false);
        TextView detailsText = rootView.findViewById(R.id.tvDetails_log);
        try {
            // Missing fields become empty strings through optString; malformed JSON leaves the
            // layout's text and prints the stack trace.
            JSONObject log = new JSONObject(getArguments().getString("SELECT_DATA"));
            detailsText.setText(getString(R.string.log_details, log.optString("date"), log.optString("time"), log.optString("mass"), log.optString("unit")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootView;
    }
}
