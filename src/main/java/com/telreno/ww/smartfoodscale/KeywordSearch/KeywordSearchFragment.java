/*
 * Drives the food search: a submitted keyword resets pageIndex to 0, and searchFoodQuerySolr fills
 * the foods list that the adapter shows and filters as text is typed. When the adapter reports its
 * last row drawn, pageDidScroll asks for the following page through KeywordAvailabilityCallback,
 * with isLoadingPage keeping a second request from starting meanwhile. Picking a row runs
 * loadNutrient, and saveSelectedFood hands the food, weight and unit to the next screen. OkHttp
 * replies are passed to runOnUiThread before any list or view is touched. showFoods and
 * saveSelectedFood do nothing once onDestroyView has cleared rootView.
 */
package com.telreno.ww.smartfoodscale.KeywordSearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.google.gson.Gson;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.Models.FoodItem;
import com.telreno.ww.smartfoodscale.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The food search screen, opened from Home's "SELECT" rows and the plate builder. A keyword is
 * searched on the app's food server page by page (pageIndex), in the order saved by the sort
 * screen; typing filters the listed foods. A picked food's nutrients come from the food server,
 * or from Fitbit's food search when the server has none, scaled to the weight received.
 */
public class KeywordSearchFragment extends Fragment implements KeywordSearchListener {

    /**
     * pageRequest and loadNutrient append their paths directly to this base, so it must end with a
     * slash.
     */
    static final String FOOD_SERVER = "https://food-db.example/";
    /**
     * Rows asked for per page; the server gets this as the rows parameter alongside the page
     * number.
     */
    static final int PAGE_ROWS = 10;

    View rootView;
    MainActivity mainActivity;
    /**
     * Weight text from the arguments ("0" if the key is absent), shown beside unitReceive and
     * passed on unchanged. loadNutrientFitbit parses it as grams.
     */
    String weightReceive;
    String unitReceive;
    Boolean isPlateBuilder = false;
    /**
     * Page read by searchFoodQuerySolr; 0 means the list is replaced rather than extended.
     * Submitting a keyword resets it.
     */
    int pageIndex;
    /** True from the availability check until its page is listed, so a page is asked once. */
    boolean isLoadingPage;
    /**
     * Last submitted keyword, trimmed. While it is empty, pageDidScroll does not page and no
     * no-match message shows.
     */
    String keyword = "";
    String colorTheme;

    /**
     * Kept on the fragment rather than the view, so results survive onDestroyView and are handed
     * to the new adapter when the view is rebuilt.
     */
    ArrayList<KeywordSearchObject> foods = new ArrayList<>();
    KeywordSearchAdapter adapter;
    EditText keywordInput;
    TextView messageView;
    private SharedPreferences preferences;
    /**
     * One client serves every request of this fragment, so OkHttp can reuse its connections.
     */
    final OkHttpClient client = new OkHttpClient();

    /**
     * The sort settings saved under SEL_SORTFUNCTION as "field asc|desc" pairs in the sort
     * screen's order, leaving out the switched-off fields. Nothing saved sorts every field
     * ascending.
     */
    String sortParameter() {
        // The two arrays run in parallel: entry i of switches turns entry i of fields on or off,
        // so both must keep the same order and length.
        String[] fields = {"foodName", "brandName", "calories", "protein", "totalFat", "totalCarbs"};
        String[] switches = {"isFoodName_Enabled", "isBrandName_Enabled", "isCalories_Enabled", "isProtein_Enabled", "isTotalFat_Enabled", "isTotalCarbs_Enabled"};
        StringBuilder sort = new StringBuilder();
        try {
            JSONObject settings = new JSONObject(preferences.getString(Constant.SEL_SORTFUNCTION, "{}"));
            for (int i = 0; i < fields.length; i++) {
                // A missing switch counts as on and a missing direction as 1. With nothing saved,
                // the result is all six fields ascending: "foodName asc,brandName
                // asc,...,totalCarbs asc".
                if (settings.optBoolean(switches[i], true)) {
                    // The comma goes in only after the first included field. With brandName
                    // switched off and calories set to -1, the text starts "foodName asc,calories
                    // desc,protein asc".
                    sort.append(sort.length() > 0 ? "," : "").append(fields[i]).append(settings.optInt(fields[i], 1) == -1 ? " desc" : " asc");
                }
            }
        } catch (JSONException e) {
            // Only parsing the saved text can throw here (the opt calls do not), so unreadable
            // settings give an empty sort string.
            e.printStackTrace();
        }
        return sort.toString();
    }

    /**
     * Lists page pageIndex of the foods matching query; page 0 replaces the list.
     */
    public void searchFoodQuerySolr(final String query) {
        // The progress dialog shown here is hidden on both the failure path and the response path.
        mainActivity.showpDialog();
        // pageIndex is read here to build the request. The response handler reads it again on the
        // main thread to decide whether to clear the list.
        client.newCall(pageRequest(query, pageIndex)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                mainActivity.hidepDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread, since reading it can block; only the
                // resulting text is handed to the main thread.
                final String body = response.body().string();
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.hidepDialog();
                        // Cleared here so pageDidScroll may request another page once this one is
                        // listed.
                        isLoadingPage = false;
                        // Page 0 is a fresh search, so old results are removed before the new ones
                        // are added; later pages append.
                        if (pageIndex == 0) {
                            foods.clear();
                        }
                        // A body that is not a JSON array adds nothing but still refreshes the
                        // list. An entry missing foodName or foodID stops the loop, and the
                        // entries added before it stay.
                        try {
                            JSONArray results = new JSONArray(body);
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject food = results.getJSONObject(i);
                                // foodName and foodID are required. The other fields default to
                                // empty text, except calories, which defaults to "0".
                                foods.add(new KeywordSearchObject(food.getString("foodName"), food.getString("foodID"), food.optString("brand"),
                                        food.optString("unitID"), food.optString("calories", "0"), food.optString("servingSize"),
                                        food.optString("unit"), food.optString("source"), true));
                            }
                        } catch (JSONException e) {
                            Log.d(Constant.TEXT_LOG, "searchFoodQuerySolr Error: " + body);
                        }
                        showFoods();
                    }
                });
            }
        });
    }

    /**
     * HttpUrl encodes each value, so a keyword with spaces or '&' arrives as a single q parameter.
     * The sort order is read from preferences on each call, so a change on the sort screen applies
     * to the next page.
     */
    Request pageRequest(String query, int page) {
        HttpUrl url = HttpUrl.parse(FOOD_SERVER + "solr/foods").newBuilder()
                .addQueryParameter("q", query)
                .addQueryParameter("page", String.valueOf(page))
                .addQueryParameter("rows", String.valueOf(PAGE_ROWS))
                .addQueryParameter("sort", sortParameter())
                .build();
        return new Request.Builder().url(url).build();
    }

    void showFoods() {
        // A reply can land after onDestroyView, when the list view no longer exists, so nothing is
        // refreshed then.
        if (rootView == null) {
            return;
        }
        adapter.reload(true);
        // The no-match text shows only when a non-empty keyword has no results; an empty list with
        // no keyword shows nothing.
        if (foods.isEmpty() && !keyword.isEmpty()) {
            messageView.setText(getString(R.string.KEYWORD_NO_MATCH, keyword));
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * The last listed row was drawn: asks whether the next page has foods.
     */
    @Override
    public void pageDidScroll() {
        // Skips while a page request is outstanding or before any keyword is submitted, so
        // repeated scrolling cannot stack requests.
        if (isLoadingPage || keyword.isEmpty()) {
            return;
        }
        isLoadingPage = true;
        mainActivity.showpDialog();
        // Asks for the page after pageIndex without changing pageIndex here. The callback receives
        // this fragment and the keyword as it is now.
        client.newCall(pageRequest(keyword, pageIndex + 1)).enqueue(new KeywordAvailabilityCallback(this, keyword));
    }

    /**
     * Asks the food server for the picked food's nutrients; FoodFitbitCallback falls back to
     * loadNutrientFitbit with the food's name.
     */
    void loadNutrient(KeywordSearchObject item) {
        mainActivity.showpDialog();
        HttpUrl url = HttpUrl.parse(FOOD_SERVER + "api/foods/detail").newBuilder()
                .addQueryParameter("foodID", item.getFoodID()).build();
        // The foodID goes in the URL; the food's name goes to the callback for the Fitbit
        // fallback.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new FoodFitbitCallback(this, item.getFoodName()));
    }

    /**
     * Fitbit's food search: the first food found gives the calories per its default serving, so
     * the food keeps calories only. Nothing found says so.
     */
    public void loadNutrientFitbit(final String query) {
        mainActivity.showpDialog();
        HttpUrl url = HttpUrl.parse("https://api.fitbit.com/1/foods/search.json").newBuilder()
                .addQueryParameter("query", query).build();
        // With no stored Fitbit token, the header carries an empty Bearer value.
        Request request = new Request.Builder().url(url)
                .header("Authorization", "Bearer " + preferences.getString(Constant.FITBIT_ACCESS_TOKEN, "")).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                mainActivity.hidepDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.hidepDialog();
                        try {
                            JSONArray found = new JSONObject(body).getJSONArray("foods");
                            // An empty result shows an alert naming the query and leaves this
                            // screen in place.
                            if (found.length() == 0) {
                                IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ATTENTION, getString(R.string.KEYWORD_NO_NUTRIENTS, query));
                                return;
                            }
                            JSONObject first = found.getJSONObject(0);
                            FoodItem food = new FoodItem();
                            food.foodType.foodName = first.getString("name");
                            // An empty or missing brand is stored as null rather than as empty
                            // text.
                            food.foodType.brand = first.optString("brand").isEmpty() ? null : first.optString("brand");
                            food.foodType.foodID = first.getString("foodId");
                            food.foodType.fitbitFoodID = first.getString("foodId");
                            food.foodType.unitID = first.getJSONObject("defaultUnit").getString("id");
                            // Both weight fields take the received number as grams; unitReceive is
                            // not used in this calculation.
                            food.weight = Float.valueOf(weightReceive);
                            food.weightInGrams = Float.valueOf(weightReceive);
                            // Calories per unit of the default serving. For 200 kcal over a
                            // serving of 50, perUnit is 4, giving 400 per 100 and 600 for a
                            // reading of 150.
                            float perUnit = (float) (first.getDouble("calories") / first.getDouble("defaultServingSize"));
                            food.foodType100g.calorie = perUnit * 100;
                            food.foodType.calorie = perUnit * food.weightInGrams;
                            saveSelectedFood(food);
                        } catch (JSONException e) {
                            // A reply without a foods array, or without a required field, ends
                            // with only a log line; the dialog is already hidden.
                            Log.d(Constant.TEXT_LOG, "loadNutrientFitbit Error: " + body);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the food at the received weight: the plate builder's info screen in plate-builder
     * mode, otherwise the nutrition info screen that returns it to Home.
     */
    public void saveSelectedFood(FoodItem food) {
        // Navigation needs the view, so a reply that arrives after the view is destroyed does
        // nothing.
        if (rootView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The food is sent as Gson JSON text under SELECTED_FOOD, so the receiving screen gets
        // text rather than the object.
        bundle.putString("SELECTED_FOOD", new Gson().toJson(food));
        bundle.putString("SELECTED_WEIGHT", weightReceive);
        bundle.putString("SELECTED_UNIT", unitReceive);
        bundle.putBoolean("isPlateBuilder", isPlateBuilder);
        Navigation.findNavController(rootView).navigate(isPlateBuilder
                ? R.id.action_keywordSearchFragment_to_nutritionInfoPBFragment
                : R.id.action_keywordSearchFragment_to_nutritionInfoFragment, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_keyword_search, container, false);
        // The progress-dialog calls throughout this class rely on this cast to MainActivity.
        mainActivity = (MainActivity) getActivity();
        preferences = mainActivity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);

        // The defaults apply only to keys missing from a bundle that is present; without a bundle,
        // the fields keep their current values.
        Bundle bundle = getArguments();
        if (bundle != null) {
            weightReceive = bundle.getString("SELECT_WEIGHT_READING", "0");
            unitReceive = bundle.getString("SELECT_WEIGHT_UNIT", "g");
            isPlateBuilder = bundle.getBoolean("isPlateBuilder", false);
        }
        ((TextView) rootView.findViewById(R.id.tvWeight_keywordSearch)).setText(weightReceive + " " + unitReceive);

        String loginType = preferences.getString(Constant.PREF_LOGIN, "");
        // Fitbit and ww logins get their own theme colour; any other login, including none, gets a
        // fixed green.
        colorTheme = loginType.equals("fitbit") ? Constant.ColorTheme_Fitbit
                : loginType.equals("ww") ? Constant.ColorTheme_WeightWatchers : "#4E7D1E";

        messageView = (TextView) rootView.findViewById(R.id.tvMessage_keywordSearch);
        ListView listView = (ListView) rootView.findViewById(R.id.lvFoods_keywordSearch);
        // a list that came back complete stays complete when the view is built again
        boolean lastPage = adapter != null && adapter.lastPage;
        // A new adapter is built for each new view over the same foods list. The old adapter's
        // lastPage is read first because this line replaces that adapter.
        adapter = new KeywordSearchAdapter(mainActivity, this, foods, colorTheme);
        listView.setAdapter(adapter);
        if (!foods.isEmpty()) {
            adapter.reload(true);
            // Set after reload(true), so the carried-over value is the one left in place.
            adapter.lastPage = lastPage;
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the row as selected and hides the keyboard, then fetches the nutrients of
                // the item at that position.
                adapter.didSelectItem(position);
                IDUtilityManager.hideKeyboard(mainActivity);
                loadNutrient(adapter.getSelectedItem(position));
            }
        });

        keywordInput = (EditText) rootView.findViewById(R.id.tfKeyword_keywordSearch);
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action starts a fresh search at page 0. isLoadingPage is cleared so
                // an unfinished page request from the previous keyword does not block paging of
                // the new one.
                keyword = keywordInput.getText().toString().trim();
                IDUtilityManager.hideKeyboard(mainActivity);
                pageIndex = 0;
                isLoadingPage = false;
                searchFoodQuerySolr(keyword);
                // Returning true consumes the action, so the keyboard's default handling does not
                // also run.
                return true;
            }
        });
        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the listed foods locally; no request is sent until an
                // editor action.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        rootView.findViewById(R.id.btnBack_keywordSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before leaving so it does not stay open over the previous
                // screen.
                IDUtilityManager.hideKeyboard(mainActivity);
                mainActivity.onBackPressed();
            }
        });
        rootView.findViewById(R.id.btnSort_keywordSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(rootView).navigate(R.id.action_keywordSearchFragment_to_sortFilterFunctionFragment);
            }
        });
        // The barcode scanner comes with its own screen.
        rootView.findViewById(R.id.btnScanner_keywordSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner receives the same weight and unit, under the same keys, that this
                // screen received.
                Bundle scan = new Bundle();
                scan.putString("SELECT_WEIGHT_READING", weightReceive);
                scan.putString("SELECT_WEIGHT_UNIT", unitReceive);
                Navigation.findNavController(rootView).navigate(R.id.scannerFragment, scan);
            }
        });
        // Colours the back, sort and scanner buttons with the theme chosen above.
        for (Button button : new Button[]{rootView.findViewById(R.id.btnBack_keywordSearch), rootView.findViewById(R.id.btnSort_keywordSearch), rootView.findViewById(R.id.btnScanner_keywordSearch)}) {
            IDUtilityManager.colorButtonDrawable(button, colorTheme);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so showFoods and saveSelectedFood skip replies that arrive later. foods and
        // adapter remain for the next onCreateView.
        rootView = null;
    }
}
