/*
 * Scans a product barcode, looks it up over HTTP in a chain of food services until one knows it,
 * and opens the nutrition screen with the food scaled to the weighed amount. onCreate fills the
 * shared state (loginType, searchRegion, weightReceive, weightUnit) before it starts the scan, and
 * onActivityResult sets barcode before the first lookup, because later steps read these fields
 * rather than taking parameters. Each GET goes through get, which shows the progress dialog, so
 * each callback has to hide it. Foods found outside the app's own database are posted back to it
 * with per-100 g keys.
 */
package com.telreno.ww.smartfoodscale.Scanner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.Models.FoodItem;
import com.telreno.ww.smartfoodscale.R;
import com.telreno.ww.smartfoodscale.WebViewLogin.WebViewLoginFragment;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The barcode scanner, opened from the search screen's scan button with the arguments
 * SELECT_WEIGHT_READING (grams on the scale) and SELECT_WEIGHT_UNIT. It opens the camera at once;
 * the scanned barcode is looked up in the app's barcode database, then in the service of the
 * login or region (searchRegion: "fitbit", "United States", "United Kingdom", "Australia"), then
 * OpenFoodFacts. A "ww" login asks WW's member lookup instead. The food found goes, scaled to the
 * weight, to the nutrition screen, as a keyword pick does.
 */
public class ScannerFragment extends Fragment {

    /**
     * Base of the app's own barcode database: GET "barcode/v4/" and "barcode/" lookups, POST
     * "barcode" for found foods and "barcode/notfound" for misses.
     */
    private static final String FOOD_DB = "https://food-db.example/";

    MainActivity activity;
    SharedPreferences preferences;
    /**
     * Read once in onCreate. "ww" sends the first lookup to the member barcode service, and
     * "fitbit" also fixes searchRegion.
     */
    String loginType;
    /** The region or source the lookups fall back on. */
    String searchRegion;
    /**
     * Kept as text and parsed with Float.valueOf wherever a weight is needed, so it must hold a
     * number. The default "0" gives every portion as 0.
     */
    String weightReceive;
    String weightUnit;
    /** The barcode being looked up. */
    String barcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        preferences = activity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        loginType = preferences.getString(Constant.PREF_LOGIN, "");
        // A "fitbit" login ignores the country preference. Otherwise an unset country gives "",
        // which no region branch matches, so a miss ends at the submit alert.
        searchRegion = loginType.equals("fitbit") ? "fitbit" : preferences.getString(Constant.PREF_COUNTRY, "");
        Bundle arg = getArguments();
        // Without arguments the weight is "0" and the unit "g", and the scan still runs.
        weightReceive = arg == null ? "0" : arg.getString("SELECT_WEIGHT_READING", "0");
        weightUnit = arg == null ? "g" : arg.getString("SELECT_WEIGHT_UNIT", "g");
        // The camera opens from onCreate, before the view exists. The scan button in onCreateView
        // only starts it again.
        scanBarcode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scanner, container, false);
        rootView.findViewById(R.id.btnScan_Scanner).setOnClickListener(v -> scanBarcode());
        return rootView;
    }

    /** Opens the camera; MainActivity hands its result to onActivityResult. */
    public void scanBarcode() {
        // Only product-code formats are scanned, with the beep turned off.
        new IntentIntegrator(activity).setBeepEnabled(false).initiateScan(IntentIntegrator.PRODUCT_CODE_TYPES);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A null result means the request code was not the scanner's, and null contents means the
        // scan was cancelled. In both cases nothing is looked up.
        if (result == null || result.getContents() == null) {
            return;
        }
        // Stored before any request, because newItem, the save methods and both alerts read this
        // field.
        barcode = result.getContents();
        // Any other login starts with the v4 database lookup. An empty 200 answer there goes on to
        // continueBarcodeSearch and then to the region's search.
        if (loginType.equals("ww")) {
            get(getURLWW() + "api/v3/cmx/members/~/barcodes/" + barcode, preferences.getString(Constant.WW_TOKEN, ""),
                    new WwBarcodeCallback(this));
        } else {
            get(FOOD_DB + "barcode/v4/" + barcode, null, new FoodDbBarcodeV4Callback(this, barcode));
        }
    }

    /** After a miss in the barcode database: the app's food database by barcode. */
    public void continueBarcodeSearch(String barcode) {
        get(FOOD_DB + "barcode/" + barcode, null, new FoodDbBarcodeCallback(this, barcode));
    }

    /**
     * Searches by the barcode text. getNutritionSuperTracker then fetches the nutrient report by
     * the foodID of a result.
     */
    public void searchFoodSuperTracker(String barcode) {
        get("https://api.nal.usda.gov/ndb/search/?format=json&q=" + barcode, null, new SuperTrackerSearchCallback(this, barcode));
    }

    public void getNutritionSuperTracker(FoodItem item) {
        get("https://api.nal.usda.gov/ndb/V2/reports?type=b&format=json&ndbno=" + item.foodType.foodID, null,
                new NutritionSuperTrackerCallback(this, item));
    }

    public void searchFoodTesco(String barcode) {
        get("https://dev.tescolabs.com/product/?gtin=" + barcode, null, new TescoBarcodeCallback(this, barcode));
    }

    /** The Australian lookup (Woolworths): a product found there has no nutrition. */
    public void searchFoodWoolworths(String barcode) {
        get("https://www.woolworths.com.au/apis/ui/Search/products?searchTerm=" + barcode, null, new SmartChefBarcodeCallback(this));
    }

    public void searchFoodWallMart(String barcode) {
        get("https://api.walmartlabs.com/v1/items?upc=" + barcode, null, new WallMartBarcodeCallback(this));
    }

    public void searchFoodFreshop(String barcode) {
        get("https://api.freshop.com/1/products?identifier=" + barcode, null, new FreshopBarcodeCallback(this, barcode));
    }

    /** Fitbit's food search by barcode: foods[0] with calories per defaultServingSize grams; a miss goes to Freshop. */
    public void searchFoodByBarcodeFitbit(final String barcode) {
        get("https://api.fitbit.com/1/foods/search.json?query=" + barcode, preferences.getString(Constant.FITBIT_ACCESS_TOKEN, ""),
                new FoundCallback() {
                    @Override
                    FoodItem parse(JSONObject json) throws JSONException {
                        JSONArray foods = json.getJSONArray("foods");
                        // No foods means the barcode is unknown. parse returns null, and missed
                        // passes the barcode on.
                        if (foods.length() == 0) return null;
                        JSONObject food = foods.getJSONObject(0);
                        FoodItem item = newItem(food.getString("name"), food.getString("foodId"));
                        item.foodType.brand = food.optString("brand", null);
                        // Calories are scaled from the default serving to 100 g. With calories 150
                        // and defaultServingSize 50: 150 * 100 / 50 = 300 per 100 g, and at weight
                        // "40" the portion is 120.
                        item.foodType100g.calorie = (float) (food.getDouble("calories") * 100 / food.getDouble("defaultServingSize"));
                        item.foodType.calorie = portion(item.foodType100g.calorie);
                        return item;
                    }

                    @Override
                    void found(FoodItem item) {
                        // Posted before navigating, under the same per-100 g keys that the v4
                        // database lookup reads.
                        saveFoodByBarcodeToRestDB(item, "fitbit");
                        saveSelectedFood(item);
                    }

                    @Override
                    void missed() {
                        searchFoodFreshop(barcode);
                    }
                });
    }

    /** OpenFoodFacts: product with nutriments per 100 g; a miss ends the chain. */
    public void searchFoodByBarcodeOpenFoodFacts(final String barcode) {
        get("https://world.openfoodfacts.org/api/v0/product/" + barcode + ".json", null, new FoundCallback() {
            @Override
            FoodItem parse(JSONObject json) throws JSONException {
                // Any status other than 1, including an absent one (optInt gives 0), counts as a
                // miss.
                if (json.optInt("status") != 1) return null;
                JSONObject product = json.getJSONObject("product");
                JSONObject n = product.getJSONObject("nutriments");
                // The barcode doubles as the food ID, since this source's ID is not read.
                FoodItem item = newItem(product.getString("product_name"), barcode);
                item.foodType.brand = product.optString("brands", null);
                // optDouble turns each absent nutrient into 0 instead of aborting. Trans fat,
                // cholesterol and potassium are not read and keep FoodItem's values.
                item.foodType100g.calorie = (float) n.optDouble("energy-kcal_100g", 0);
                item.foodType.calorie = portion(item.foodType100g.calorie);
                item.foodType100g.fat = (float) n.optDouble("fat_100g", 0);
                item.foodType.fat = portion(item.foodType100g.fat);
                item.foodType100g.fatSat = (float) n.optDouble("saturated-fat_100g", 0);
                item.foodType.fatSat = portion(item.foodType100g.fatSat);
                item.foodType100g.carbs = (float) n.optDouble("carbohydrates_100g", 0);
                item.foodType.carbs = portion(item.foodType100g.carbs);
                item.foodType100g.sugar = (float) n.optDouble("sugars_100g", 0);
                item.foodType.sugar = portion(item.foodType100g.sugar);
                item.foodType100g.fiber = (float) n.optDouble("fiber_100g", 0);
                item.foodType.fiber = portion(item.foodType100g.fiber);
                item.foodType100g.protein = (float) n.optDouble("proteins_100g", 0);
                item.foodType.protein = portion(item.foodType100g.protein);
                item.foodType100g.sodium = (float) n.optDouble("sodium_100g", 0);
                item.foodType.sodium = portion(item.foodType100g.sodium);
                return item;
            }

            @Override
            void found(FoodItem item) {
                saveFoodByBarcodeToRestDB(item, "openfoodfacts");
                saveSelectedFood(item);
            }

            @Override
            void missed() {
                // A United States region tries one more retailer. Any other region records the
                // miss and offers the submit form.
                if (searchRegion.equals("United States")) {
                    searchFoodWallMart(barcode);
                } else {
                    saveBarcodeNotFoundRestDB(searchRegion);
                    callSubmitBarcodeAlert();
                }
            }
        });
    }

    /** Saves a food found elsewhere to the app's barcode database, per 100 g, with its source. */
    public void saveFoodByBarcodeToRestDB(FoodItem item, String source) {
        JSONObject json = new JSONObject();
        try {
            // The scanned field is used, not item.foodType.barcode, so the post needs the current
            // scan.
            json.put("barcode", barcode);
            json.put("source", source);
            json.put("foodName", item.foodType.foodName);
            // The float widens to double. JSONObject.put rejects NaN or infinite numbers with a
            // JSONException, which skips the post.
            json.put("calories100g", item.foodType100g.calorie);
            json.put("totalFat100g", item.foodType100g.fat);
            json.put("saturatedFat100g", item.foodType100g.fatSat);
            json.put("transFat100g", item.foodType100g.fatTrans);
            json.put("cholesterol100g", item.foodType100g.cholestrol);
            json.put("sodium100g", item.foodType100g.sodium);
            json.put("potassium100g", item.foodType100g.potassium);
            json.put("totalCarbs100g", item.foodType100g.carbs);
            json.put("dietaryFiber100g", item.foodType100g.fiber);
            json.put("sugars100g", item.foodType100g.sugar);
            json.put("protein100g", item.foodType100g.protein);
        } catch (JSONException e) {
            Log.d(Constant.TEXT_LOG, "saveFoodByBarcodeToRestDB Error: " + e.getMessage());
            return;
        }
        // Fire and forget: the post shows no dialog, and its outcome is ignored.
        post(FOOD_DB + "barcode", json);
    }

    /** Records that the scanned barcode was not found, with the region or source that missed it. */
    public void saveBarcodeNotFoundRestDB(String source) {
        JSONObject json = new JSONObject();
        try {
            json.put("barcode", barcode);
            json.put("source", source);
        } catch (JSONException e) {
            return;
        }
        post(FOOD_DB + "barcode/notfound", json);
    }

    /** Hands the food on to the nutrition screen at the weighed amount, as a keyword pick does. */
    public void saveSelectedFood(FoodItem item) {
        Bundle arg = new Bundle();
        // The whole item is serialised with Gson. Weight and unit go alongside as the argument
        // strings, not from the item.
        arg.putString("SELECTED_FOOD", new Gson().toJson(item));
        arg.putString("SELECTED_WEIGHT", weightReceive);
        arg.putString("SELECTED_UNIT", weightUnit);
        activity.navController.navigate(R.id.action_scannerFragment_to_nutritionInfoFragment, arg);
    }

    /** Not found anywhere: offers the submit form. */
    public void callSubmitBarcodeAlert() {
        // Yes opens the submit form with a blank FoodItem. No only closes the alert.
        new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                .setTitle(Constant.MSG_ATTENTION)
                .setMessage(getString(R.string.BARCODE_NOT_FOUND, barcode))
                .setPositiveButton(R.string.Button_YES, (dialog, which) -> gotoSubmitBarcodeFood(new FoodItem()))
                .setNegativeButton(R.string.Button_NO, null)
                .show();
    }

    /** The submit form: name and nutrition per 100 g, saved to the app's barcode database and selected. */
    public void gotoSubmitBarcodeFood(final FoodItem item) {
        // The name field starts from the item's name, which is empty for the blank item the alert
        // passes.
        final View form = getLayoutInflater().inflate(R.layout.alert_submit_barcode, null);
        ((EditText) form.findViewById(R.id.etFoodName_Submit)).setText(item.foodType.foodName);
        new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                .setTitle(getString(R.string.SUBMIT_NUTRITION, barcode))
                .setView(form)
                .setPositiveButton(R.string.Button_SUBMIT, (dialog, which) -> {
                    item.foodType.foodName = ((EditText) form.findViewById(R.id.etFoodName_Submit)).getText().toString();
                    item.foodType.barcode = barcode;
                    // Weight comes from the scale reading and is taken as grams.
                    item.weight = Float.valueOf(weightReceive);
                    item.weightInGrams = item.weight;
                    // Only calories, fat, carbs and protein come from the form. Each per-100 g
                    // value is converted to the weighed portion by portion.
                    item.foodType100g.calorie = number(form, R.id.etCalories_Submit);
                    item.foodType.calorie = portion(item.foodType100g.calorie);
                    item.foodType100g.fat = number(form, R.id.etFat_Submit);
                    item.foodType.fat = portion(item.foodType100g.fat);
                    item.foodType100g.carbs = number(form, R.id.etCarbs_Submit);
                    item.foodType.carbs = portion(item.foodType100g.carbs);
                    item.foodType100g.protein = number(form, R.id.etProtein_Submit);
                    item.foodType.protein = portion(item.foodType100g.protein);
                    // Saved with source "user", then selected like any found food.
                    saveFoodByBarcodeToRestDB(item, "user");
                    saveSelectedFood(item);
                })
                .setNegativeButton(R.string.Button_CANCEL, null)
                .show();
    }

    /** WW's login for a new token, over this screen (Back returns here). */
    public void gotoWebLogin() {
        WebViewLoginFragment loginFragment = new WebViewLoginFragment();
        // Added over root_layout with a back-stack entry, so Back removes the login and shows the
        // scanner again. commitAllowingStateLoss lets the commit go ahead even after the fragment
        // state is saved.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.root_layout, loginFragment, "webviewLogin");
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /** Closes the scanner screen. */
    public void finish() {
        activity.navController.popBackStack();
    }

    String getURLWW() {
        // Defaults to "United States". Both "UK" and "United Kingdom" map to the UK host, and any
        // name starting with "Canada" maps to the Canadian one.
        String region = preferences.getString(Constant.WW_Region, "United States");
        if (region.equals("UK") || region.equals("United Kingdom")) return "https://cmx.weightwatchers.co.uk/";
        if (region.equals("Australia") || region.equals("New Zealand")) return "https://cmx.weightwatchers.com.au/";
        if (region.startsWith("Canada")) return "https://cmx.weightwatchers.ca/";
        return "https://cmx.weightwatchers.com/";
    }

    private static float number(View form, int id) {
        // Text field to float through IDUtilityManager.
        return IDUtilityManager.floatFromString(((EditText) form.findViewById(id)).getText().toString());
    }

    FoodItem newItem(String name, String id) {
        // Each food from a FoundCallback starts here: grams as the unit, and weight and
        // weightInGrams both from the scale reading, so parse only fills in nutrients.
        FoodItem item = new FoodItem();
        item.foodType.foodName = name;
        item.foodType.foodID = id;
        item.foodType.fitbitFoodID = id;
        item.foodType.barcode = barcode;
        item.weight = Float.valueOf(weightReceive);
        item.weightInGrams = item.weight;
        item.currentUnit = "g";
        return item;
    }

    /** The amount in the weighed grams of a value per 100 g. */
    float portion(float per100g) {
        // With per100g 250 and weightReceive "40": 250 / 100 * 40 = 100.
        return per100g / 100 * Float.valueOf(weightReceive);
    }

    private void get(String url, String token, Callback callback) {
        // Every GET shows the dialog, and every callback path that ends a lookup is expected to
        // hide it.
        activity.showpDialog();
        Request.Builder request = new Request.Builder().url(url);
        // A null token sends no Authorization header. An empty stored token still sends "Bearer "
        // with nothing after it.
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        // enqueue runs the callback on an OkHttp background thread, so UI work in callbacks has to
        // go through runOnUiThread.
        new OkHttpClient().newCall(request.build()).enqueue(callback);
    }

    private void post(String url, JSONObject json) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
        // A new client is built for each request, as in get.
        new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is never read, and closing the response releases its connection.
                response.close();
            }
        });
    }

    /** A lookup answering with one JSON object: parse off the UI thread, then found or missed on it. */
    abstract class FoundCallback implements Callback {

        /** The food, or null when the service does not know the barcode. */
        abstract FoodItem parse(JSONObject json) throws JSONException;

        /**
         * Called on the UI thread with the parsed food.
         */
        abstract void found(FoodItem item);

        /**
         * Called on the UI thread when parse returns null. It decides the next source or ends the
         * chain.
         */
        abstract void missed();

        @Override
        public void onFailure(Call call, IOException e) {
            // A transport failure stops the chain here: neither found nor missed runs.
            activity.hidepDialog();
            call.cancel();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // string() reads and closes the body, so it is read once. The HTTP status is not
            // checked, and any JSON object body goes to parse.
            String body = response.body().string();
            activity.hidepDialog();
            FoodItem item;
            try {
                // A body that is not a JSON object, or a required key that parse does not find,
                // lands in the catch and ends the lookup without missed.
                item = parse(new JSONObject(body));
            } catch (JSONException e) {
                Log.d(Constant.TEXT_LOG, "Barcode lookup Error: " + e.getMessage());
                return;
            }
            final FoodItem finalItem = item;
            // found navigates and missed may show an alert, so both are posted to the UI thread.
            activity.runOnUiThread(() -> {
                if (finalItem != null) {
                    found(finalItem);
                } else {
                    missed();
                }
            });
        }
    }
}
