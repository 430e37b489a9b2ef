/*
 * Loads one day's food log entries into a list that the adapter shows directly, and keeps that
 * list in step with deletions. onCreateView reads the login type once, gives the adapter the same
 * dataList instance, records any delete request from its arguments and starts loadDiary. The
 * network callback parses off the UI thread and swaps dataList only inside runOnUiThread, where a
 * recorded delete then runs through deleteClicked. request builds every call for the chosen
 * backend, and nutrient turns each entry into an amount that total sums for the summary.
 */
package com.telreno.ww.smartfoodscale.SmartChef;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.Home.HomeListener;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Today's food diary. A "fitbit" login reads the Fitbit food log, any other the food server's
 * logs. A row opens FDInfoFragment with the entry as "SELECTED_FOOD" and its "SELECTED_INDEX";
 * FDInfoFragment's Delete comes back here with "DELETE_DATA" and that index, and the swipe
 * menu's Delete removes a row directly. Removed entries are deleted on the server too. The
 * summary button shows the day's totals in NutritionSummaryFoodDiaryFragment.
 */
public class FoodDiaryFragment extends Fragment implements HomeListener {
    MainActivity activity;
    /**
     * The adapter holds this same instance, so it is cleared and refilled in place rather than
     * replaced, and each change is followed by notifyDataSetChanged.
     */
    ArrayList<JSONObject> dataList = new ArrayList<>();
    FoodDiaryRecyclerViewAdapter adapter;
    /**
     * Read once per view; backend, request paths and JSON keys are all chosen from it, so a new
     * login takes effect only when the view is created again.
     */
    private String loginType;
    private SharedPreferences preferences;
    /** Index FDInfoFragment asked to delete, removed once the day's list has loaded; -1 for none. */
    private int pendingDelete = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_food_diary, container, false);
        activity = (MainActivity) getActivity();
        preferences = activity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        // A missing or empty value takes the food server branch, since only the exact "fitbit"
        // selects Fitbit.
        loginType = preferences.getString(Constant.PREF_LOGIN, "");

        RecyclerView recyclerView = view.findViewById(R.id.rv_FoodDiary);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new FoodDiaryRecyclerViewAdapter(activity, this, dataList);
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.btnSummary_FoodDiary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSummary();
            }
        });

        // The delete cannot run yet because dataList is still empty, so the index waits until the
        // load finishes. Removing the flag stops the same arguments from deleting a second row if
        // the view is created again.
        Bundle args = getArguments();
        if (args != null && args.getBoolean("DELETE_DATA")) {
            pendingDelete = args.getInt("SELECTED_INDEX");
            args.remove("DELETE_DATA");
        }
        loadDiary();
        return view;
    }

    private boolean isFitbit() {
        return loginType.equals("fitbit");
    }

    /**
     * Returns an unbuilt builder so the caller picks the method: loadDiary keeps the default GET
     * and deleteClicked adds delete(). Fitbit paths follow the log segment and carry the stored
     * token as a bearer header; food server paths are appended straight to the logs address, so
     * they begin with "?" or "/".
     */
    private Request.Builder request(String path) {
        if (isFitbit()) {
            String token = preferences.getString(Constant.FITBIT_ACCESS_TOKEN, "");
            return new Request.Builder().url("https://api.fitbit.com/1/user/-/foods/log/" + path)
                    .header("Authorization", "Bearer " + token);
        }
        return new Request.Builder().url("https://food-db.example/diary/logs" + path);
    }

    private void loadDiary() {
        // Locale.US keeps the date digits ASCII whatever the device language; the day is taken in
        // the device's time zone.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Fitbit gets "date/<day>.json"; the food server gets "?date=<day>&uid=<id>", where a
        // guest login sends an empty uid.
        Request request = request(isFitbit() ? "date/" + today + ".json"
                : "?date=" + today + "&uid=" + preferences.getString("SmartChef_User_ID", "")).build();
        activity.showpDialog();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.hidepDialog();
                showError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Hidden before anything else so neither the error paths nor the success path
                // leave the dialog up.
                activity.hidepDialog();
                String body = response.body().string();
                // A failed status shows the raw body as the alert text and leaves the current list
                // unchanged.
                if (!response.isSuccessful()) {
                    showError(body);
                    return;
                }
                final ArrayList<JSONObject> entries = new ArrayList<>();
                try {
                    // A missing "foods" or "logs" key throws and is reported like malformed JSON,
                    // again leaving the list as it was.
                    JSONArray list = new JSONObject(body).getJSONArray(isFitbit() ? "foods" : "logs");
                    for (int i = 0; i < list.length(); i++) {
                        entries.add(list.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    showError(e.getMessage());
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces rather than appends, so reloading never duplicates rows.
                        dataList.clear();
                        dataList.addAll(entries);
                        adapter.notifyDataSetChanged();
                        // The index from FDInfoFragment is applied to the freshly loaded list;
                        // deleteClicked ignores it when out of range, and the reset makes it run
                        // once.
                        if (pendingDelete >= 0) {
                            deleteClicked(pendingDelete);
                            pendingDelete = -1;
                        }
                    }
                });
            }
        });
    }

    private void showError(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IDUtilityManager.showOKAlert(activity, Constant.MSG_ERROR, message);
            }
        });
    }

    /**
     * The entry's amount of a nutrient as FDInfoFragment shows it: Fitbit values are per unit and
     * scaled by the logged amount and the first serving multiplier, flat entries are as stored.
     */
    private float nutrient(JSONObject entry, String key) {
        // Flat entries store carbohydrates as "totalCarbs", so the Fitbit key is renamed; a
        // missing value counts as 0.
        if (!isFitbit()) {
            return (float) entry.optDouble(key.equals("totalCarbohydrate") ? "totalCarbs" : key, 0);
        }
        try {
            JSONObject food = entry.getJSONObject("food");
            JSONObject servings = food.getJSONObject("servings");
            // Example: amount "2" and a gram multiplier "0.5" give factor 1, so 200 calories per
            // unit yields 200. Units are tried in this order and only the first one present is
            // used; with none, the amount alone scales.
            float factor = Float.valueOf(entry.getJSONObject("loggedFood").getString("amount"));
            for (String unit : new String[]{"gram", "oz", "lb", "kg", "floz"}) {
                if (servings.has(unit)) {
                    factor *= Float.valueOf(servings.getJSONObject(unit).getString("multiplier"));
                    break;
                }
            }
            return (float) food.getJSONObject("nutritionalValues").optDouble(key, 0) * factor;
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Sums over the current dataList, so rows already deleted drop out of the summary.
     */
    private float total(String key) {
        float sum = 0;
        for (JSONObject entry : dataList) {
            sum += nutrient(entry, key);
        }
        return sum;
    }

    private void showSummary() {
        // Keys follow Fitbit's names; nutrient maps them for flat entries.
        NutritionSummaryFoodDiaryFragment summary = new NutritionSummaryFoodDiaryFragment();
        summary.consumedCalories = total("calories");
        summary.consumedFat = total("totalFat");
        summary.consumedProtein = total("protein");
        summary.consumedCarbs = total("totalCarbohydrate");
        summary.consumedFiber = total("dietaryFiber");
        summary.consumedSugar = total("sugars");
        summary.consumedSodium = total("sodium");
        summary.consumedPotassium = total("potassium");
        summary.show(activity.getSupportFragmentManager(), "NutritionSummaryFoodDiaryFragment");
    }

    @Override
    public void rowDidClicked(int position) {
        // Ignores positions that no longer exist, such as a stale adapter position.
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        Bundle bundle = new Bundle();
        // The entry travels as a JSON string; the index is what FDInfoFragment sends back with
        // DELETE_DATA.
        bundle.putString("SELECTED_FOOD", dataList.get(position).toString());
        bundle.putInt("SELECTED_INDEX", position);
        activity.navController.navigate(R.id.FDInfoFragment, bundle);
    }

    @Override
    public void deleteClicked(int position) {
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        // The row goes before the server is asked; if the call fails the row is not restored, only
        // an alert is shown.
        JSONObject entry = dataList.remove(position);
        adapter.notifyDataSetChanged();
        // Fitbit deletes by "<logId>.json", the food server by "/<id>"; for example id "42" is
        // appended as "/42".
        String path = isFitbit() ? entry.optString("logId") + ".json" : "/" + entry.optString("id");
        new OkHttpClient().newCall(request(path).delete().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closed to release the connection; the status is not checked, so a rejected
                // delete shows no error.
                response.close();
            }
        });
    }

    /**
     * The other HomeListener actions have no effect on this screen.
     */
    @Override
    public void netClicked(int position) {
    }

    @Override
    public void changeClicked(int position) {
    }

    @Override
    public void updateClicked(int position) {
    }
}
