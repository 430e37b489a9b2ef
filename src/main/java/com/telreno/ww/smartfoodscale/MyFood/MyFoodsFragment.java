/*
 * Fetches the saved foods or recipes from the food server, as chosen by the isRecipe argument, and
 * rebuilds the list on the UI thread from the reply. foodItems and myFoods are cleared and
 * refilled together, so one row position indexes both. The adapter reports row actions back
 * through the MyFoodsListener methods. Delete and Track send the record at that position and hand
 * the position to their callbacks, while Export shares the row as CSV without any request.
 * MainActivity's progress dialog is shown before each request, and loadMyFoods' callbacks hide it
 * again.
 */
package com.telreno.ww.smartfoodscale.MyFood;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.LanguagePicker.LocalizationHelper;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The saved foods and recipes screen, opened from the side menu ("isRecipe" picks recipes). The
 * list comes from the food server; foodItems holds the server's records, index-aligned with the
 * rows in myFoods. Delete removes a record on the server, Track logs it there and takes it off
 * the list; both go through their callbacks, which drop the row on a 200 reply.
 */
public class MyFoodsFragment extends Fragment implements MyFoodsListener {

    static final String MY_FOODS_URL = "https://food-db.example/api/myfoods";

    public MainActivity mainActivity;
    public ArrayList<MyFoodsObject> myFoods = new ArrayList<>();
    /**
     * Raw server records in the same order as myFoods; a row index finds the record whose "id"
     * builds the delete and track URLs.
     */
    public ArrayList<JSONObject> foodItems = new ArrayList<>();
    public MyFoodRecyclerViewAdapter myFoodAdapter;
    boolean isRecipe;
    /**
     * One client shared by load, delete and track.
     */
    final OkHttpClient client = new OkHttpClient();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_foods, container, false);
        mainActivity = (MainActivity) getActivity();
        // Missing arguments mean foods, not recipes.
        isRecipe = getArguments() != null && getArguments().getBoolean("isRecipe", false);

        TextView title = rootView.findViewById(R.id.tvTitle_myfoods);
        // The title is in the saved language, read through LocalizationHelper rather than the
        // current resources.
        title.setText(LocalizationHelper.getLocalizedString(mainActivity, isRecipe ? R.string.Title_MyRecipes : R.string.Title_MyFoods));

        RecyclerView recyclerView = rootView.findViewById(R.id.rv_myfoods);
        recyclerView.setLayoutManager(new LinearLayoutManager(mainActivity));
        myFoodAdapter = new MyFoodRecyclerViewAdapter(mainActivity, myFoods, this);
        recyclerView.setAdapter(myFoodAdapter);
        // A fetch starts each time the view is made; the rows from earlier stay until showMyFoods
        // clears them.
        loadMyFoods();
        return rootView;
    }

    void loadMyFoods() {
        mainActivity.showpDialog();
        // The type query is "recipe" or "food".
        Request request = new Request.Builder().url(MY_FOODS_URL + "?type=" + (isRecipe ? "recipe" : "food")).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainActivity.hidepDialog();
                Log.d(Constant.TEXT_LOG, "loadMyFoods Error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any reply is parsed, whatever its status; a body that is not JSON or has no
                // "myfoods" array leaves the list unchanged and is only logged.
                String body = response.body().string();
                mainActivity.hidepDialog();
                try {
                    final JSONArray records = new JSONObject(body).getJSONArray("myfoods");
                    // Parsing happens on OkHttp's thread; only the list rebuild is posted to the
                    // UI thread.
                    mainActivity.runOnUiThread(() -> showMyFoods(records));
                } catch (JSONException e) {
                    Log.d(Constant.TEXT_LOG, "loadMyFoods Error: " + e.getMessage());
                }
            }
        });
    }

    void showMyFoods(JSONArray records) {
        myFoods.clear();
        foodItems.clear();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            // Missing name or unit become empty strings, and missing mass or calories become 0.
            foodItems.add(record);
            myFoods.add(new MyFoodsObject(record.optString("name"), record.optString("unit"), (float) record.optDouble("mass", 0),
                    (float) record.optDouble("calories", 0), null, record));
        }
        myFoodAdapter.notifyDataSetChanged();
    }

    @Override
    public void rowDidClicked(int selectedRow) {
        myFoodAdapter.didSelectItem(selectedRow);
    }

    @Override
    public void deleteClicked(int selectedRow) {
        // A negative row means nothing is selected, so no request is sent.
        if (selectedRow < 0) {
            return;
        }
        mainActivity.showpDialog();
        // The record's "id" forms the URL path; the callback gets the row so it can remove it.
        Request request = new Request.Builder().url(MY_FOODS_URL + "/" + foodItems.get(selectedRow).optString("id")).delete().build();
        client.newCall(request).enqueue(new DeleteMyFoodCallback(this, selectedRow));
    }

    @Override
    public void updateClicked(int selectedRow) {
        if (selectedRow < 0) {
            return;
        }
        mainActivity.showpDialog();
        JSONObject record = foodItems.get(selectedRow);
        // The whole record is posted as the track body.
        RequestBody body = RequestBody.create(record.toString(), MediaType.parse("application/json"));
        Request request = new Request.Builder().url(MY_FOODS_URL + "/" + record.optString("id") + "/track").post(body).build();
        client.newCall(request).enqueue(new UpdateMyFoodCallback(this, selectedRow));
    }

    /**
     * Export ("nutri123"): the row as a CSV line handed to the share sheet.
     */
    @Override
    public void shareClicked(int selectedRow) {
        if (selectedRow < 0) {
            return;
        }
        MyFoodsObject food = myFoods.get(selectedRow);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/csv");
        // Locale.US keeps '.' as the decimal separator; e.g. mass 120 and calories 52.25 give
        // "120.0,52.3". Only the name is quoted.
        intent.putExtra(Intent.EXTRA_TEXT, String.format(java.util.Locale.US, "name,unit,mass,calories\n\"%s\",%s,%.1f,%.1f\n",
                food.getName(), food.getUnit(), food.getMass(), food.getCalories()));
        startActivity(Intent.createChooser(intent, LocalizationHelper.getLocalizedString(mainActivity, R.string.Button_EXPORT)));
    }
}
