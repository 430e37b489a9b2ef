/*
 * Shows the plate being built: the food items held on the activity in mainActivity.items, their
 * summed nutrient totals and a sliding nutrition-facts panel. It also sends the plate to a food
 * log chosen by the stored login type. onCreateView reads preferences and inflates the one facts
 * layout that matches the login type. onViewCreated themes the buttons, binds the list adapter and
 * appends any food passed in the arguments. Each list change made here is followed by
 * updateTotalUI, which fills the text fields that the panel later copies into its views. Tracking
 * sends one HTTP request per item for Fitbit and WW, or appends one JSON record to the local
 * offline file for "smartchef" and "supertracker".
 */
package com.telreno.ww.smartfoodscale.PlateBuilder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.Home.HomeFragment;
import com.telreno.ww.smartfoodscale.Home.HomeListener;
import com.telreno.ww.smartfoodscale.Home.HomeRecyclerViewAdapter;
import com.telreno.ww.smartfoodscale.IDUtils.DBManager.DBManager;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.IDUtils.JSONFileManager;
import com.telreno.ww.smartfoodscale.LanguagePicker.LocalizationHelper;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.Models.FoodItem;
import com.telreno.ww.smartfoodscale.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlateFragment extends Fragment implements HomeListener {

    /**
     * loginType selects the theme, the facts layout, the total shown and the tracking path. region
     * first holds PREF_COUNTRY, but both WW URL builders overwrite it with WW_Region.
     */
    String colorTheme,loginType,region;
    NavController navController;
    private SlidingUpPanelLayout mLayout;
    View rootView;
    TextView connectionStatusText,pointsView,nutritionFactsView,totalView;
    /**
     * Public so other screens can refresh the rows. It is bound to mainActivity.items, the list
     * this fragment adds to and sums.
     */
    public HomeRecyclerViewAdapter foodAdapter;
    Button addFoodButton,clearAllButton,trackButton,saveButton,editButton,backButton;
    RecyclerView recyclerView;
    SharedPreferences.Editor editor;
    /**
     * Owns the shared food list, the scale connection state and the home fragment that performs
     * delete, save and clear-all for this screen.
     */
    MainActivity mainActivity;
    /**
     * Compared in submitFoodListFitbit to pick a weight conversion when the unit ID matches none
     * of the listed IDs.
     */
    String unitType;
    public int currentUnitType;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The order below matters. preferences must be set before loginType is read, and loginType
        // must be known before setNutritionFacts picks a layout and panelListener picks which
        // facts to load.
        rootView = inflater.inflate(R.layout.fragment_my_plate, container, false);
        mainActivity = (MainActivity) getActivity();
        preferences = mainActivity.getSharedPreferences(Constant.SMARTCHEF_PREF,Context.MODE_PRIVATE);
        editor = preferences.edit();
        loginType = preferences.getString(Constant.PREF_LOGIN,"");
        connectionStatusText = (TextView) rootView.findViewById(R.id.tvTitle_Alert_info);
        region = preferences.getString(Constant.PREF_COUNTRY,"");

        totalView = rootView.findViewById(R.id.tvTotal_MyPlate);

        //check the items if null
        if (mainActivity.items == null) mainActivity.items = new ArrayList<>();

        setNutritionFacts();
        panelListener();

        // Called only for its side effect; the returned instance is not kept.
        DBManager.getInstance(mainActivity.getApplicationContext());

        //reset the recipe selection
        editor.remove(Constant.SELECT_RECIPE);
        // apply queues the removal and commit then writes it synchronously, so SELECT_RECIPE is
        // gone before the view is returned.
        editor.apply();
        editor.commit();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken from the created view, because the add-food button's listener navigates with this
        // controller.
        navController = Navigation.findNavController(view);

        TextView tvWeightInfo = (TextView) view.findViewById(R.id.tvWeightReading_Info);
        RelativeLayout placeholder = (RelativeLayout) view.findViewById(R.id.landscape_mode_placeholder);

        // Runs before the adapter is built because it sets colorTheme, which the adapter receives.
        // Its final updateTotalUI call uses totalView from onCreateView.
        setColorThemeDisplay();

        recyclerView = view.findViewById(R.id.recycleView_MyPlate);
        recyclerView.setLayoutManager(new LinearLayoutManager(mainActivity));
        foodAdapter = new HomeRecyclerViewAdapter(mainActivity,this,mainActivity.items,colorTheme,loginType);
        recyclerView.setAdapter(foodAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL));

        // Must follow adapter creation, since addFood calls foodAdapter.notifyDataSetChanged.
        loadData();
        // The label starts with the activity's current connection state; later changes arrive
        // through updateBlueToothStatus.
        updateBlueToothStatus(mainActivity.isConnected);
    }

    /**
     * Precondition: the button's background must be a GradientDrawable, or the cast throws
     * ClassCastException. color must be a string Color.parseColor accepts, or it throws
     * IllegalArgumentException. The stroke width (5) and the corner radius (80) are in pixels.
     */
    public static void setRoundedDrawable(Button button,String color){
        GradientDrawable buttonDrawable = (GradientDrawable) button.getBackground();
        buttonDrawable.setStroke(5, Color.parseColor(color));
        buttonDrawable.setCornerRadius(80);
        button.setTextColor(Color.parseColor(color));
    }

    /**
     * Row update, row tap, net and change events from the shared adapter are ignored on this
     * screen.
     */
    @Override
    public void updateClicked(int index) {

    }

    @Override
    public void rowDidClicked(int index) {

    }

    @Override
    public void deleteClicked(int index) {
        // Home's row Delete removes the row and refreshes this list too.
        mainActivity.homeFragment.myPlateFragment = this;
        mainActivity.homeFragment.deleteClicked(index);
        // Recomputes the totals after the row is gone.
        updateTotalUI();
    }

    @Override
    public void netClicked(int index) {

    }

    @Override
    public void changeClicked(int index) {

    }

    /**
     * Appends to the shared list, redraws the rows, then refreshes the totals. A null item is
     * added as is.
     */
    public void addFood(FoodItem item) {
        mainActivity.items.add(item);
        foodAdapter.notifyDataSetChanged();

        updateTotalUI();
    }

    //==============================================================================================
    //Track button method

    public void actionTareZero(){
        // deviceConnected must not be null. The two named devices get no command; any other device
        // is sent "tare" to zero the scale before the next food is weighed.
        String device = mainActivity.deviceConnected;
        if (device.equals("Chipsea-BLE") || device.equals("smartchef")) {
            return;
        }
        mainActivity.sendBTCommand("tare");
    }

    public void actionAddFoodFragment(View view) {
    }

    public void actionTrackHome() {
        // Computed before the empty check. On an empty list it is false, but that path returns
        // first.
        Boolean isAnyItemFilled = isAnyFoodAssigned();

        if (mainActivity.items.size() == 0) {
            IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ATTENTION, Constant.MSG_PUTFOODITEMFIRST);
            return;
        }
        // Dispatch by loginType. "fitbit" and "ww" ask for a meal time first; "smartchef" and
        // "supertracker" log at once unless the anonymous flag is set; any other value only shows
        // a coming-soon toast.
        if (this.loginType.equals("fitbit")) {
            prepareForTrackingFitbit(isAnyItemFilled);
            return;
        }else if (loginType.equals("ww")){
            prepareForTrackingWW(isAnyItemFilled);
            return;
        }else if (loginType.equals("smartchef") || loginType.equals("supertracker")) {
            Boolean isAnonymous = preferences.getBoolean("SmartChef_isAnonymous",false);
            if(isAnonymous){
                IDUtilityManager.showOKAlert(mainActivity,Constant.MSG_ATTENTION,"this feature is not for guest user");
            }else {
                foodLogSmartchef();
            }
        }else{
            Toast.makeText(mainActivity.getApplicationContext(), Constant.TEXT_COMING_SOON, Toast.LENGTH_SHORT).show();
        }
    }

    public void prepareForTrackingFitbit(Boolean isAnyItemFilled) {
        // At least one item must carry a real food name, as checked by isAnyFoodAssigned;
        // otherwise no dialog is shown.
        if (!isAnyItemFilled) {
            IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ATTENTION, LocalizationHelper.getLocalizedString(mainActivity,R.string.TELLFOODITEMISFIRST));
            return;
        }

        // There are seven choices, in the order Fitbit expects. Tapping MSG_LUNCH (index 2) sends
        // meal type "3".
        final CharSequence[] arrMealTimes = {Constant.MSG_BREAKFAST,Constant.MSG_MORNING, Constant.MSG_LUNCH,Constant.MSG_AFTERNOON, Constant.MSG_DINNER, Constant.MSG_AFTERDINNER, Constant.MSG_ANYTIME};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mainActivity);
        builder.setTitle(LocalizationHelper.getLocalizedString(mainActivity,R.string.MEALTIME));
        builder.setItems(arrMealTimes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                //Fitbit meal type ids start at 1
                String mealTypeIndex = String.valueOf(index+1);
                submitFoodListFitbit(mealTypeIndex);
            }
        });
        builder.show();
    }

    public void prepareForTrackingWW(Boolean isAnyItemFilled) {
        // Uses the same rule as Fitbit, with the alert text taken from Constant instead of the
        // localized string.
        if (!isAnyItemFilled) {
            IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ATTENTION, Constant.MSG_TELLFOODITEMISFIRST);
            return;
        }

        // The list index is sent unchanged: 0 to 3 for breakfast, lunch, dinner and snacks.
        // submitFoodListWW turns that index into a time-of-day word.
        final CharSequence[] arrMealTimes = {Constant.MSG_BREAKFAST,Constant.MSG_LUNCH, Constant.MSG_DINNER, Constant.MSG_SNACKS};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mainActivity);
        builder.setTitle(Constant.MSG_CHOOSEMEALTIME);
        builder.setItems(arrMealTimes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                String mealTypeIndex = String.valueOf(index);
                submitFoodListWW(mealTypeIndex);
            }
        });
        builder.show();
    }

    public void submitFoodListFitbit(String mealTypeIndex) {

        // Each item becomes its own request, so a plate of three items makes three independent
        // calls, each with its own alert.
        for (FoodItem item : mainActivity.items) {
            String foodName = item.foodType.foodName;
            // A null foodID becomes "". A null unitID becomes 0, so no unit-ID branch matches; a
            // non-numeric unitID makes Integer.valueOf throw NumberFormatException.
            String foodIdString = item.foodType.foodID != null ? String.valueOf(item.foodType.foodID) : "";
            int unitIdInteger = item.foodType.unitID != null ? Integer.valueOf(item.foodType.unitID) : 0;
            float amount = item.weight;

            // Matching unit IDs take precedence over unitType. For example, weight 100 with unit
            // ID 226 becomes 100 × 0.035274 = 3.5274 and is sent as "3.53".
            if (unitIdInteger == 128 || unitIdInteger == 36655 || unitIdInteger == 37093) {
                amount = (float) (amount * 0.033814);
            } else if (unitIdInteger == 226 || unitIdInteger == 26878) {
                amount = (float) (amount * 0.035274);
            } else if (this.unitType == "g") {
                //grams are sent unchanged
            } else if (this.unitType == "kg") { //kilogram
                amount = (float) (amount * 0.001);
            } else if (this.unitType == "lb") { //pounds
                amount = (float) (amount * 0.00220462);
            } else if (this.unitType == "oz") { //ounces
                amount = (float) (amount * 0.035274);
            }
            // Locale.US keeps a dot as the decimal separator in the query string, whatever the
            // device locale.
            String amountString = String.format(Locale.US, "%.02f", amount);

            foodLogFitbit(foodName, foodIdString, mealTypeIndex, item.foodType.unitID, amountString);
        }
    }

    public void submitFoodListWW(String mealTypeIndex) {
        String accessToken = preferences.getString(Constant.WW_TOKEN,"");
        // With no stored token, nothing is sent. The alert's button moves the user to the food
        // diary tab.
        if (accessToken.isEmpty()) {
            IDUtilityManager.showOKAlertWithAction(mainActivity, Constant.MSG_ERROR, "Login expired, please login again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    mainActivity.gotoBottomNavigation("foodDiary");
                }
            });
            return;
        }

        for (FoodItem item : mainActivity.items) {
            // Maps meal index to time of day: "0" and unknown values give "morning", "1" "midday",
            // "2" "evening", "3" "anytime".
            String timeOfDayString = "morning";
            if (!mealTypeIndex.equals("0")) {
                if (mealTypeIndex.equals("1")){
                    timeOfDayString = "midday";
                }else if (mealTypeIndex.equals("2")){
                    timeOfDayString = "evening";
                }else if (mealTypeIndex.equals("3")){
                    timeOfDayString = "anytime";
                }
            }
            String foodName = item.foodType.foodName;
            String foodIDString = String.valueOf(item.foodType.foodID);
            float weight = item.weight;
            String unitID = item.foodType.unitID;
            String weightString = String.format(Locale.US, "%.02f", weight);
            // WW logging sends points only, taken from the item's spv rounded to 0 places. The
            // weight string built above is passed as the amount but is not part of the request
            // body.
            int points = (int)IDUtilityManager.round(item.foodType.spv,0);
            foodLogWW(foodName, foodIDString, timeOfDayString, weightString,points);
        }
    }

    public void foodLogFitbit(String foodName, String foodId, String mealTypeId, String unitId, String amount) {
        Date todayDate = new Date();
        // The date comes from the device clock in the default time zone, formatted as
        // year-month-day.
        String dateString = new SimpleDateFormat("yyyy-MM-dd").format(todayDate);
        // All values go in the query string; the JSON body below repeats only foodId.
        String urlString = String.format("https://api.fitbit.com/1/user/-/foods/log.json?foodId=%s&mealTypeId=%s&unitId=%s&amount=%s&date=%s", foodId, mealTypeId, unitId, amount, dateString);

        // With no stored token, the header is "Bearer " followed by nothing.
        String authorizationHeader = String.format("Bearer %s", getAccessToken());
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json");

        JSONObject json = new JSONObject();
        try {
            json.put("foodId", foodId);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(Constant.TEXT_LOG, "foodLogFitbit->Error:Parameter" + e.getLocalizedMessage());
        }
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url(urlString)
                .post(body)
                .header("Authorization", authorizationHeader)
                .build();

        // Callbacks run on OkHttp's background thread, so every alert is posted with
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                // As for an answer other than 201: the error alert.
                mainActivity.runOnUiThread(() -> IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ERROR, "Unable to log food"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body().string();
                final int statusCode = response.code();

                try {
                    // Parsed only to make sure the reply is JSON. If it is not, the catch logs the
                    // error and no alert is shown, even on success.
                    new JSONObject(responseBody);
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only HTTP 201 counts as logged; any other code shows the error
                            // alert.
                            if (statusCode == 201) {
                                IDUtilityManager.showOKAlert(mainActivity, Constant.Alert_TRACKINGOK, Constant.Alert_FOODITEMLOGINTOFitbit);
                            } else {
                                IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ERROR, "Unable to log food");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(Constant.TEXT_LOG, "searchFoodQueryFitbit Error: " + e.getMessage());
                }
            }
        });
    }

    void saveFoodLogOffline(JSONObject foodObject) {

        Random rand = new Random();
        // nextInt(100001) gives 0 to 100000, so the id is between 100000 and 200000 inclusive, for
        // example "foodlog-150000".
        int id = rand.nextInt(100001) + 100000;
        String foodId = String.format("%s-%d","foodlog", id);
        // Closes the progress dialog opened by foodLogSmartchef before any file work, so it is
        // hidden even if parsing fails.
        mainActivity.hidepDialog();
        String data = JSONFileManager.getData(mainActivity);
        try {
            Date date = new Date();
            JSONObject rootObject = new JSONObject(data);
            foodObject.put("_id",foodId);
            JSONArray array;
            boolean hasOfflineData = rootObject.has("offlineData");
            // The existing array is read with getString and parsed again. org.json returns a
            // stored array as its JSON text, so earlier rows are kept and the new row is appended
            // at the end.
            if (hasOfflineData){
                array = new JSONArray(rootObject.getString("offlineData"));
            }else {
                array = new JSONArray();
            }

            JSONObject row = new JSONObject();
            row.put("date",date.toString());
            row.put("data",foodObject);
            array.put(row);

            // Replaces the whole root in the file with the updated copy. Keys other than
            // offlineData pass through unchanged.
            rootObject.put("offlineData",array);
            JSONFileManager.saveData(mainActivity,rootObject.toString());

            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.MyAlertDialogStyle);
            builder.setTitle(Constant.MSG_ATTENTION);
            builder.setMessage("The food item(s) is now logged into your Smartchef account");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // The success dialog appears only after saveData returns. A JSONException, for example
            // from file data that is not valid JSON, prints a stack trace and shows nothing.
            builder.show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void foodLogSmartchef() {
        // The progress dialog shown here is hidden in saveFoodLogOffline.
        mainActivity.showpDialog();
        String logDate = IDUtilityManager.getUTCPosixFormateDate(new Date());
        String uidString = preferences.getString("SmartChef_User_ID","");
        String emailString = preferences.getString("SmartChef_User_Email","");
        String device_OS = "";

        ArrayList<JSONObject> foodObjects = new ArrayList<>();

        // One JSON object per plate item, carrying the item's stored nutrient values and its
        // weight in grams rather than its displayed weight.
        for (FoodItem item : mainActivity.items) {
            String foodName = item.foodType.foodName;
            String brandName =  item.foodType.brand;
            String unitName = item.currentUnit;
            String foodIDString = String.valueOf(item.foodType.foodID);
            float weightInGram = item.weightInGrams;
            float calories = item.foodType.calorie;
            float sodiumMg = item.foodType.sodium;
            float cholestrolMg = item.foodType.cholestrol;
            float potassiumMg = item.foodType.potassium;
            float fatGram = item.foodType.fat;
            float carbsGram = item.foodType.carbs;
            float fiberGram = item.foodType.fiber;
            float sugarGram = item.foodType.sugar;
            float proteinGram = item.foodType.protein;

            if (foodIDString == null) {foodIDString = "";};

            // Each item gets the current Joda DateTime in ISO form, while log_date below is
            // formatted once for the whole plate.
            String time = new DateTime().toString();
            JSONObject foodObject = new JSONObject();
            try {
                foodObject.put("foodID", foodIDString);
                foodObject.put("foodName", foodName);
                foodObject.put("unitName", unitName);
                foodObject.put("brand",brandName);
                foodObject.put("quantity", weightInGram);
                foodObject.put("isDeleted", 0);
                foodObject.put("calories", calories);
                foodObject.put("fat", fatGram);
                foodObject.put("cholestrol",cholestrolMg);
                foodObject.put("carbohydrate",carbsGram);
                foodObject.put("fiber",fiberGram);
                foodObject.put("sugars",sugarGram);
                foodObject.put("protein",proteinGram);
                foodObject.put("sodium",sodiumMg);
                foodObject.put("potassium",potassiumMg);
                foodObject.put("time", time);

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(Constant.TEXT_LOG, "foodLogSmartchef->JSON:Error:arrFoods" + e.getLocalizedMessage());
            }
            foodObjects.add(foodObject);
        }

        JSONObject json = new JSONObject();
        try {
            json.put("email", emailString);
            json.put("device_OS", device_OS);
            json.put("log_date", logDate);
            json.put("uid",uidString);
            // foodLog is stored as a string: the list's toString, e.g. "[{...}, {...}]", not as a
            // nested JSON array.
            json.put("foodLog", foodObjects.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(Constant.TEXT_LOG, "foodLogSmartchef->Error:Parameter" + e.getLocalizedMessage());
        }

        IDUtilityManager.isNetworkAvailable(mainActivity);
        //the log is kept in the offline store
        saveFoodLogOffline(json);
    }

    public void foodLogWW(String foodName, String PLUCode, String timeOfDay, String amount, int points) {
        Date todayDate = new Date();
        String dateString = new SimpleDateFormat("yyyy-MM-dd").format(todayDate);
        // Read again here rather than passed in; submitFoodListWW has already refused an empty
        // token.
        String accessToken = preferences.getString(Constant.WW_TOKEN,"");

        // The base URL depends on the WW region and ends with trackedFoods/. Today's date is
        // appended as the last path segment.
        String urlString = String.format("%s%s", getTrackURLWW(),dateString);
        String authorizationHeader = String.format("Bearer %s", accessToken);
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json");

        JSONObject json = new JSONObject();
        try {
            json.put("name", foodName);
            json.put("points", points);
            json.put("timeOfDay", timeOfDay);
            // Each entry is a quick-add of one portion; the food is described by name and points
            // alone.
            json.put("portionSize", "1");
            json.put("isQuickAdd", "true");
            json.put("sourceType", "MEMBERFOODQUICK");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(Constant.TEXT_LOG, "foodLogWW->Error:Parameter" + e.getLocalizedMessage());
        }
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url(urlString)
                .post(body)
                .header("Content-Type", "application/json")
                .header("Authorization", authorizationHeader)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                // As for an answer other than 201: the error alert.
                mainActivity.runOnUiThread(() -> IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ERROR, "Unable to log food"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply body is read and closed but not inspected. The alert depends only on
                // the status code.
                final String responseBody = response.body().string();
                final int statusCode = response.code();

                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (statusCode == 201) {
                            IDUtilityManager.showOKAlert(mainActivity, Constant.Alert_TRACKINGOK, Constant.Alert_FOODITEMLOGINTOWW);
                        } else {
                            IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ERROR, "Unable to log food");
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns "" when no Fitbit token has been stored.
     */
    public String getAccessToken() {
        return preferences.getString(Constant.FITBIT_ACCESS_TOKEN, "");
    }

    public String getTrackURLWW(){
        // Defaults to "United States". This overwrites the region field, which onCreateView set
        // from PREF_COUNTRY.
        region = preferences.getString(Constant.WW_Region, "United States");
        String wwURL = "https://cmx.weightwatchers.com";
        // Each listed region picks a host; an unlisted region keeps the default .com host. "New
        // Zealand" shares the Australian host.
        if (region.equals("USA")) {
            wwURL = "https://cmx.weightwatchers.com";
        }else if (region.equals("United States")) {
            wwURL = "https://cmx.weightwatchers.com";
        } else if (region.equals("Canada-English")) {
            wwURL = "https://cmx.weightwatchers.ca";
        } else if (region.equals("Germany") || region.equals("Deutschland")) {
            wwURL = "https://cmx.weightwatchers.de";
        } else if (region.equals("Australia")) {
            wwURL = "https://cmx.weightwatchers.com.au";
        } else if (region.equals("Belgium - French") || region.equals("Belgique")) {
            wwURL = "https://cmx.fr.weightwatchers.be";
        } else if (region.equals("Belgium - Dutch") || region.equals("Belgi\u00EB")) {
            wwURL = "https://cmx.weightwatchers.be";
        } else if (region.equals("Brazil")) {
            wwURL = "https://cmx.vigilantesdopeso.com.br";
        } else if (region.equals("France")) {
            wwURL = "https://cmx.weightwatchers.fr";
        } else if (region.equals("Netherlands")) {
            wwURL = "https://cmx.weightwatchers.nl";
        } else if (region.equals("New Zealand")) {
            wwURL = "https://cmx.weightwatchers.com.au";
        } else if (region.equals("Spain")) {
            wwURL = "https://cmx.entulinea.es";
        } else if (region.equals("Sweden") || region.equals("\u00d6sterreich")) {
            wwURL = "https://cmx.viktvaktarna.se";
        } else if (region.equals("UK") || region.equals("United Kingdom")) {
            wwURL = "https://cmx.weightwatchers.co.uk";
        }

        // Example: region "France" gives the French host followed by this path, to which foodLogWW
        // appends the date.
        wwURL += "/api/v3/cmx/members/~/trackedFoods/";
        return wwURL;
    }

    public String getURLWW() {
        // Also writes the shared region field. It returns only the host with a trailing slash, and
        // it covers regions the tracking URL does not, such as the Canada-French and Switzerland
        // entries.
        region = preferences.getString(Constant.WW_Region, "United States");
        String wwURL = "https://cmx.weightwatchers.com/";
        if (region.equals("USA")) {
            wwURL = "https://cmx.weightwatchers.com/";
        }else if (region.equals("United States")) {
            wwURL = "https://cmx.weightwatchers.com/";
        } else if (region.equals("Canada-English")) {
            wwURL = "https://cmx.weightwatchers.ca/";
        } else if (region.equals("Canada-French")) {
            wwURL = "https://cmx.weightwatchers.ca/";
        } else if (region.equals("Germany")) {
            wwURL = "https://cmx.weightwatchers.de/";
        } else if (region.equals("Australia")) {
            wwURL = "https://cmx.weightwatchers.com.au/";
        } else if (region.equals("Belgium - French") || region.equals("Belgique")) {
            wwURL = "https://cmx.fr.weightwatchers.be/";
        } else if (region.equals("Belgium - Dutch") || region.equals("Belgi\u00EB")) {
            wwURL = "https://cmx.weightwatchers.be/";
        } else if (region.equals("Belgium")) {
            wwURL = "https://cmx.weightwatchers.be/";
        } else if (region.equals("Brazil")) {
            wwURL = "https://cmx.vigilantesdopeso.com.br/";
        } else if (region.equals("France")) {
            wwURL = "https://cmx.weightwatchers.fr/";
        } else if (region.equals("Netherlands")) {
            wwURL = "https://cmx.weightwatchers.nl/";
        } else if (region.equals("New Zealand")) {
            wwURL = "https://cmx.weightwatchers.com.au/";
        } else if (region.equals("Sweden") || region.equals("\u00d6sterreich")) {
            wwURL = "https://cmx.viktvaktarna.se/";
        } else if (region.equals("UK") || region.equals("United Kingdom")) {
            wwURL = "https://cmx.weightwatchers.co.uk/";
        } else if (region.equals("Switzerland - German") || region.equals("Schweiz")) {
            wwURL = "https://cmx.weightwatchers.ch/";
        } else if (region.equals("Switzerland - French") || region.equals("Suisse")) {
            wwURL = "https://cmx.fr.weightwatchers.ch/";
        }
        return wwURL;
    }

    //==============================================================================================

    public void loadNutritionFacts(){
        // These IDs exist only in the non-WW facts layout, which setNutritionFacts adds whenever
        // loginType is not "ww".
        TextView total = (TextView) rootView.findViewById(R.id.tvValue_Total);
        TextView calories = (TextView) rootView.findViewById(R.id.tvValue_Calories);
        TextView fat = (TextView) rootView.findViewById(R.id.tvValue_TotalFat);
        TextView satFat = (TextView) rootView.findViewById(R.id.tvValue_SatFat);
        TextView transFat = (TextView) rootView.findViewById(R.id.tvValue_TransFat);
        TextView cholestrol = (TextView) rootView.findViewById(R.id.tvValue_Cholestrol);
        TextView sodium = (TextView) rootView.findViewById(R.id.tvValue_Sodium);
        TextView potassium = (TextView) rootView.findViewById(R.id.tvValue_Potassium);
        TextView carbs = (TextView) rootView.findViewById(R.id.tvValue_Carbs);
        TextView fiber = (TextView) rootView.findViewById(R.id.tvValue_Fiber);
        TextView sugars = (TextView) rootView.findViewById(R.id.tvValue_Sugar);
        TextView protein = (TextView) rootView.findViewById(R.id.tvValue_Protein);

        // Copies the strings last built by updateTotalUI; before that method has run they are
        // null.
        total.setText(totalWeightText);
        calories.setText(caloriesText);
        fat.setText(totalFatText);
        satFat.setText(satFatText);
        transFat.setText(transFatText);
        cholestrol.setText(cholesterolText);
        sodium.setText(sodiumText);
        potassium.setText(potassiumText);
        carbs.setText(carbsText);
        fiber.setText(fiberText);
        sugars.setText(sugarText);
        protein.setText(proteinText);
    }

    public void loadNutritionFactsWW(){
        // These IDs exist only in the WW facts layout. panelListener calls this method only for
        // "ww", matching the layout choice in setNutritionFacts.
        TextView calories = (TextView) rootView.findViewById(R.id.tvValue_Calories_WW);
        TextView carb = (TextView) rootView.findViewById(R.id.tvValue_Carbs_WW);
        TextView satFat = (TextView) rootView.findViewById(R.id.tvValue_SatFat_WW);
        TextView sugars = (TextView) rootView.findViewById(R.id.tvValue_Sugar_WW);
        TextView protein = (TextView) rootView.findViewById(R.id.tvValue_Protein_WW);

        calories.setText(caloriesText);
        carb.setText(carbsText);
        satFat.setText(satFatText);
        sugars.setText(sugarText);
        protein.setText(proteinText);
    }

    /**
     * Written by updateTotalUI and read by the two loadNutritionFacts methods, which lets the
     * panel show totals without summing again.
     */
    String totalWeightText,caloriesText,totalFatText,satFatText,transFatText,cholesterolText,sodiumText,potassiumText,carbsText,fiberText,sugarText,
            proteinText;
    /**
     * Set in onCreateView. Every later preference read and editor use depends on it.
     */
    private SharedPreferences preferences;
    /**
     * Rebuilds every total from scratch on each call, so order and repeated calls do not matter.
     * An empty list gives "0.0" for each field and "0" for the total.
     */
    public void updateTotalUI() {
        float totalWeight = 0;
        float totalPoints = 0;
        float calories = 0;
        float fat = 0;
        float satFat = 0;
        float transFat = 0;
        float cholesterol = 0;
        float sodium = 0;
        float potassium = 0;
        float carbs = 0;
        float fiber = 0;
        float sugar = 0;
        float protein = 0;

        //process to calculator sum
        float totalPhe = 0;
        for (FoodItem item : mainActivity.items) {
            // weight is in the item's own unit; the total is in grams. Nutrient values are summed
            // as stored on each food type.
            totalWeight += item.weight * HomeFragment.GRAMS_PER_UNIT[item.weightUnitType];
            // Points are rounded per item before adding, so the result can differ from rounding
            // the sum once.
            totalPoints += IDUtilityManager.round(item.foodType.spv,0);

            //sum of the phe values in the list
            totalPhe += item.foodType.phe;

            calories += item.foodType.calorie;
            fat += item.foodType.fat;
            satFat += item.foodType.fatSat;
            transFat += item.foodType.fatTrans;
            cholesterol += item.foodType.cholestrol;
            sodium += item.foodType.sodium;
            potassium += item.foodType.potassium;
            carbs += item.foodType.carbs;
            fiber += item.foodType.fiber;
            sugar += item.foodType.sugar;
            protein += item.foodType.protein;
        }

        // String.format without a Locale uses the device's default locale, so the decimal
        // separator can be a comma.
        totalWeightText = String.format("%.1f g", totalWeight);
        caloriesText = String.format("%.1f kcal", calories);
        totalFatText = String.format("%.1f g", fat);
        satFatText = String.format("%.1f g", satFat);
        transFatText = String.format("%.1f g", transFat);
        cholesterolText = String.format("%.1f mg", cholesterol);
        sodiumText = String.format("%.1f mg", sodium);
        potassiumText = String.format("%.1f mg", potassium);
        carbsText = String.format("%.1f g", carbs);
        fiberText = String.format("%.1f g", fiber);
        sugarText = String.format("%.1f g", sugar);
        proteinText = String.format("%.1f g", protein);

        String totalPheText = String.format("%.1f mg", totalPhe);
        // The header total shows points for "ww" and calories for every other login type, with no
        // decimals.
        if (loginType.equals("ww")) {
            totalView.setText(String.format("%.0f", totalPoints));
        }else {
            totalView.setText(String.format("%.0f", calories));
        }
    }

    public void panelListener(){
        mLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        // The facts views are refilled on every slide step, so the panel always shows the latest
        // totals once it starts to move.
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (loginType.equals("ww")){
                    loadNutritionFactsWW();
                }else {
                    loadNutritionFacts();
                }
                Log.i(Constant.TEXT_LOG, "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i(Constant.TEXT_LOG, "onPanelStateChanged " + newState);
            }
        });

        // Tapping the faded area over the content collapses the panel.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

    }

    public void setNutritionFacts() {
        // Both layouts are inflated, but only the one matching loginType is attached, so only its
        // view IDs can be found under rootView.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout nutritionFactsLayout= (RelativeLayout)inflater.inflate(R.layout.layout_nutritionfacts, null,false);
        RelativeLayout nutritionFactsLayoutWW= (RelativeLayout)inflater.inflate(R.layout.layout_nutritionfacts_ww, null,false);
        RelativeLayout placeholder = (RelativeLayout) rootView.findViewById(R.id.nFacts_placeholder);

        if (loginType.equals("ww")){
            placeholder.addView(nutritionFactsLayoutWW);
        }else {
            placeholder.addView(nutritionFactsLayout);
        }
    }

    /**
     * Returns true at the first item whose name is neither null nor the "SELECT" placeholder. An
     * empty list, or a list of placeholders only, gives false.
     */
    public boolean isAnyFoodAssigned() {
        for (FoodItem item : mainActivity.items) {
            String foodName = item.foodType.foodName;
            if ("SELECT".equals(foodName) || foodName == null) {
                continue;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * The Boolean is unboxed, so a null argument throws NullPointerException.
     */
    public void updateBlueToothStatus(Boolean isConnected) {
        if (isConnected == true) {
            connectionStatusText.setText(R.string.CONNECTED);
            connectionStatusText.setBackgroundResource(R.color.colorScaleConnect);
        } else {
            connectionStatusText.setText(R.string.DISCONNECTED);
            connectionStatusText.setBackgroundResource(R.color.colorScaleDisconnect);
        }
    }


    public void setColorThemeDisplay(){

        String totalLabel;

        // Only "ww" gets the "Point" label. A login type not listed here leaves colorTheme null
        // until the default below.
        if (loginType.equals("smartchef")) {
            colorTheme = Constant.ColorTheme_SmartChef;
            totalLabel = "Calories";
        } else if (loginType.equals("fitbit")){
            colorTheme = Constant.ColorTheme_Fitbit;
            totalLabel = "Calories";
        } else if (loginType.equals("howmuchphe")){
            colorTheme = Constant.ColorTheme_HowMuchPHE;
            totalLabel = "Calories";
        } else if (loginType.equals("ww")) {
            colorTheme = Constant.ColorTheme_WeightWatchers;
            totalLabel = "Point";
        }  else if (loginType.equals("supertracker")) {
            colorTheme = Constant.ColorTheme_SuperTracker;
            totalLabel = "Calories";
        } else if (loginType.equals("bakingratio")) {
            colorTheme = Constant.ColorTheme_BakingRatios;
            totalLabel = "Calories";
        } else {
            totalLabel = "Calories";
        }

        addFoodButton = (Button) rootView.findViewById(R.id.btnAddFood_MyPlate);
        backButton = (Button) rootView.findViewById(R.id.btnBack_MyPlate);
        editButton = (Button) rootView.findViewById(R.id.btnEdit_MyPlate);
        clearAllButton = (Button) rootView.findViewById(R.id.btnClearAll_MyPlate);
        trackButton = (Button) rootView.findViewById(R.id.btnTrack_MyPlate);
        saveButton = (Button) rootView.findViewById(R.id.btnSave_MyPlate);
        nutritionFactsView = (TextView) rootView.findViewById(R.id.tvNutritionFacts_MyPlate);
        pointsView = (TextView) rootView.findViewById(R.id.tvPoints_MyPlate);
        pointsView.setText(totalLabel);

        // Falls back to the SmartChef theme, so Color.parseColor never receives null.
        if (colorTheme == null)
            colorTheme = Constant.ColorTheme_SmartChef;

        addFoodButton.setBackgroundColor(Color.parseColor(colorTheme));
        nutritionFactsView.setBackgroundColor(Color.parseColor(colorTheme));
        setRoundedDrawable(editButton,colorTheme);
        setRoundedDrawable(clearAllButton,colorTheme);
        setRoundedDrawable(trackButton,colorTheme);
        setRoundedDrawable(saveButton,colorTheme);

        addFoodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroes the scale before leaving, then opens the keyword search with
                // isPlateBuilder set. The chosen food returns through SELECTED_FOOD_JSON, which
                // loadData reads.
                actionTareZero();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isPlateBuilder",true);
                navController.navigate(R.id.action_myPlateFragment_to_keywordSearchFragment,bundle);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IDUtilityManager.hideKeyboard(getActivity());
                // Passes false to hideBottomNavigation before going back.
                mainActivity.hideBottomNavigation(false);
                mainActivity.onBackPressed();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IDUtilityManager.hideKeyboard(getActivity());
                // Saving is done by the home fragment, which works on the same activity-held list.
                mainActivity.homeFragment.actionSaveHome(view);
            }
        });
        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IDUtilityManager.hideKeyboard(getActivity());
                actionTrackHome();
            }
        });
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IDUtilityManager.hideKeyboard(getActivity());
                // The home fragment clears the shared list; this screen then redraws its rows and
                // totals.
                mainActivity.homeFragment.actionClearAllHome(view);
                foodAdapter.notifyDataSetChanged();
                updateTotalUI();
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IDUtilityManager.hideKeyboard(getActivity());
                // The button's own text holds the mode. "edit" reveals Clear All and switches to
                // "done"; any other text hides it and switches back to "edit".
                if ("edit".equals(editButton.getText().toString())) {
                    clearAllButton.setVisibility(rootView.VISIBLE);
                    editButton.setText("done");
                } else {
                    editButton.setText("edit");
                    clearAllButton.setVisibility(rootView.INVISIBLE);
                }
            }
        });

        // Sets the header total once the labels and buttons exist.
        updateTotalUI();
    }

    public void loadData(){
        if (mainActivity == null){
            // Re-fetched in case this runs before onCreateView has set mainActivity.
            mainActivity = (MainActivity) getActivity();
        }
        Bundle bundle = this.getArguments();
        if (bundle != null){
            // A missing or empty SELECTED_FOOD_JSON adds nothing. Otherwise the JSON is parsed
            // into one FoodItem and appended to the plate, once: the argument is then dropped.
            String jsonString = bundle.getString("SELECTED_FOOD_JSON", "");
            if(jsonString != null && jsonString.length() > 0){
                Gson gson = new Gson();
                // A malformed JSON string makes Gson throw, and nothing is added to the plate.
                FoodItem foodItem = gson.fromJson(jsonString, FoodItem.class);
                addFood(foodItem);
                bundle.remove("SELECTED_FOOD_JSON");
            }
        }
    }


}
