/*
 * Runs the scale's home screen. Readings arrive through notificationWeightReadingUpdate;
 * handleWeightEntry takes off any software tare, converts grams to the chosen unit, updates the
 * portrait and landscape displays and may speak the value. The plate is mainActivity.items, a list
 * shared with HomeRecyclerViewAdapter and, when set, the MyPlate screen; add, change, update, net
 * and delete rewrite its rows, and updateTotalUI recomputes the totals after each change. Track
 * and Save send the plate on by loginType: Fitbit, WW or Google Fit requests, an offline JSON log
 * for smartchef, or a recipe saved remotely or in the local database. onCreateView must run first,
 * since it opens the preferences and reads loginType, which later steps depend on; onViewCreated
 * then binds the views, unit lists, adapter and battery timer, and onDestroyView cancels that
 * timer.
 */
package com.telreno.ww.smartfoodscale.Home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.gson.Gson;
import com.telreno.ww.smartfoodscale.ActivityListener;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.DBManager.DBManager;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.IDUtils.JSONFileManager;
import com.telreno.ww.smartfoodscale.KeywordSearch.KeywordSearchFragment;
import com.telreno.ww.smartfoodscale.LanguagePicker.LocalizationHelper;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.Models.FoodItem;
import com.telreno.ww.smartfoodscale.Models.ManualWeightEntry;
import com.telreno.ww.smartfoodscale.Models.NutritionGoals;
import com.telreno.ww.smartfoodscale.MyFood.MyFoodsFragment;
import com.telreno.ww.smartfoodscale.PlateBuilder.MyPlateFragment;
import com.telreno.ww.smartfoodscale.PlateBuilder.NutritionInfoPBFragment;
import com.telreno.ww.smartfoodscale.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements HomeListener, ActivityListener {

    // Properties
    View rootView;
    /**
     * Singleton fetched in onCreateView; in this class only saveRecipetoDB uses it, passing it
     * whole SQL statements built as strings.
     */
    DBManager dbManager;
    /**
     * Host activity, cast from getActivity in onCreateView. It owns the shared plate list items,
     * indexPathSelected, the connected device name, readingDecimal and the speaker flag, so most
     * methods here read or change its fields rather than state of their own.
     */
    MainActivity mainActivity;
    /**
     * Found from the view in onViewCreated; callKeyWordSearch and rowDidClicked navigate with it,
     * so neither can work before the view has been created.
     */
    NavController navController;
    LayoutInflater layoutInflater;
    /**
     * Opened in onCreateView under Constant.SMARTCHEF_PREF. Login type, tokens, regions, goals and
     * flags are all read from it, so any method that touches it needs onCreateView to have run
     * first.
     */
    private SharedPreferences preferences;
    /**
     * Kept for the fragment's life. The writes in this class use commit, which saves synchronously
     * and returns only after the write is done.
     */
    SharedPreferences.Editor preferencesEditor;

    // Properties for LandScape Mode
    ImageButton speakerButtonLandscape, menuButtonLandscape, batteryStatusButtonLandscape;
    /**
     * Landscape text views, bound in setUpLandscapeMode. The three unit labels also hold state:
     * handleWeightEntry reads their text back through unitLabels.indexOf to learn which unit each
     * landscape display is set to.
     */
    TextView topRightTextView, unitLeftDualTextView, unitRightDualTextView, unitRightModeTextView;
    /**
     * Values for the single landscape display and the two dual-mode halves; changeUnitDualMode
     * writes them.
     */
    TextView leftDualWeightTextView, rightDualWeightTextView, weightReadingRightTextView;
    /**
     * Tappable unit areas; each opens the unitLabels picker for its own display.
     */
    LinearLayout unitViewLandscape, leftDualUnitView, rightDualUnitView;
    /**
     * landscapeModePlaceholder sits inside the portrait layout and onConfigurationChanged shows or
     * hides it; landscapeLayout is the inflated landscape content added into it.
     */
    RelativeLayout landscapeModePlaceholder, landscapeLayout;
    /**
     * Landscape tare reuses actionTareZeroHome; the dual-mode button's text doubles as its on/off
     * state.
     */
    Button tareButtonLandscape, dualModeButton;

    // Properties for Normal Mode
    ImageButton menuButton, batteryStatusButton;
    /**
     * Lives in the landscape layout; updateBlueToothStatus swaps its icon between connected and
     * disconnected.
     */
    ImageView blueStatusImageView;
    /**
     * weightReadingInfoTextView shows the main reading and also opens the manual entry dialog when
     * tapped.
     */
    TextView blueToothStatusTextView, weightReadingInfoTextView;
    /**
     * Portrait buttons, bound in setColorThemeDisplay and again in setUpButtonActions, which
     * attaches their click handlers.
     */
    Button unitChangeButton, addFoodButton, tareZeroButton, editButton, clearAllButton, trackButton, saveButton, foodDiaryButton;
    /**
     * totalTextView shows the plate total: whole points for ww logins, whole calories for every
     * other login type.
     */
    TextView totalTextView, nutritionFactsTitle, pointsTextView, massLabelTextView, foodLabelTextView;
    /**
     * Formatted totals built by updateTotalUI and copied into the sliding nutrition panel by
     * loadNutritionFacts or loadNutritionFactsWW on each slide; they stay null until updateTotalUI
     * first runs, which onViewCreated does at its end.
     */
    String totalWeightText, totalCaloriesText, totalFatText, satFatText, transFatText, cholesterolText, sodiumText, potassiumText, totalCarbsText, fiberText, sugarText, proteinText;

    /**
     * rawWeight is the last scale reading in grams before any software tare. convertedWeight is
     * that reading after tare, in the current unit: e.g. 250 g raw with a 50 g offset in kilograms
     * gives 0.2. handleWeightEntry sets it; addFoodHome and updateClicked read it.
     */
    float rawWeight, convertedWeight;
    /**
     * Empty until a reading with a non-empty id arrives; after that
     * notificationWeightReadingUpdate accepts readings only from this id, unless the device is a
     * nutridisk or nutriscale.
     */
    String currentDeviceId;
    /**
     * The readingID of the latest reading; the manual entry dialog passes it back in with its own
     * value.
     */
    int readingId;
    /**
     * Device ids seen so far, each once, in the order they first arrived; its first entry becomes
     * currentDeviceId.
     */
    ArrayList<String> deviceIdList;

    // Properties for My Plate ....
    public MyFoodsFragment myFoodsFragment;
    /**
     * When myPlateFragment is set, deleteClicked, netClicked and updateClicked also refresh its
     * adapter, since it shows the same plate rows.
     */
    public MyPlateFragment myPlateFragment;
    public KeywordSearchFragment keywordSearchFragment;
    public NutritionInfoPBFragment nutritionInfoPBFragment;
    /**
     * Created in onViewCreated over mainActivity.items itself, so each change to that list must be
     * followed by notifyDataSetChanged for the rows to redraw.
     */
    public HomeRecyclerViewAdapter foodAdapter;
    /**
     * Set true by changeClicked when a row is sent to the search screen for a new food.
     */
    public Boolean isChangeClicked = false;
    RecyclerView recyclerView;

    /**
     * Daily nutrition goals, filled by getNutritionGoals from the saved goals or from fixed
     * defaults.
     */
    public float calorieDNG, carbsDNG, fatDNG, proteinDNG, fiberDNG, sugarDNG, sodiumDNG, potassiumDNG;

    /**
     * The sliding panel that holds the nutrition facts; bound in panelListener.
     */
    private SlidingUpPanelLayout mLayout;
    /**
     * colorTheme is a color string Color.parseColor accepts, "#a8ca78" until setColorThemeDisplay
     * picks one by loginType. country is overwritten on each call to getTrackURLWW or getURLWW.
     * loginType is read once in onCreateView and decides branches across the class.
     */
    String colorTheme, country, loginType;

    // Unit Management
    public int currentUnitType;
    /**
     * currentUnitType is the unit code: an index into unitTypes and the case label of every
     * conversion switch (0 gram, 1 kilogram, 2 pound, 3 ounce and so on in unitTypes order).
     * currentUnitString is the short label on the unit button. unitTypes is null until
     * onViewCreated fills it with 11 entries, or 20 in China mode.
     */
    public String currentUnitString, unitTypes[] = null;

    // for speech
    float lastSpokenWeight;
    /**
     * Grams taken off every reading for Chipsea-BLE and smartchef devices; other devices tare
     * inside the scale after a command, so this stays unused for them.
     */
    float tareOffset;
    /**
     * Time of the last spoken reading; with lastSpokenWeight it gates speech in handleWeightEntry.
     */
    Date lastSpeechDate;
    /**
     * The 29 labels offered by the landscape pickers; a picked position is used directly as the
     * unit code for changeUnitDualMode.
     */
    ArrayList<String> unitLabels;
    /**
     * The battery request timer of the current view, cancelled when the view is destroyed.
     */
    Timer myTimer;

    //region :Functions for Manual Weight Entry
    private ManualWeightEntry getDataManualWeightEntry() {

        // Reads back the JSON stored by saveDataManualWeightEntry. When nothing is stored the
        // string is null and Gson returns null, which the click handler in onViewCreated replaces
        // with a fresh entry of 5 uses.
        Gson gson = new Gson();
        String json = preferences.getString("Manual_Weight_Entry", null);

        return gson.fromJson(json, ManualWeightEntry.class);
    }

    /**
     * Stores the remaining count and the time of last use as JSON under the key
     * getDataManualWeightEntry reads; onViewCreated compares that date with today to decide
     * whether the count still applies.
     */
    private void saveDataManualWeightEntry(int count, Date date) {

        ManualWeightEntry data = new ManualWeightEntry();
        data.count = count;
        data.date = date;

        Gson gson = new Gson();
        String json = gson.toJson(data);
        preferencesEditor.putString("Manual_Weight_Entry", json);
        preferencesEditor.commit();
    }
    //endregion

    //region :Functions for Recent Foods

    private void saveRecentFood(FoodItem data) {

        // Appends the food, serialized by Gson, to the "recent" array in the app's JSON file and
        // rewrites the whole file. Each element is a JSON string holding the food's JSON rather
        // than a nested object, so a reader must parse each element again. Any other keys in the
        // file are kept. If the file text is not a JSON object, the JSONException is caught and
        // nothing is written.
        Gson gson = new Gson();
        String strFoodItem = gson.toJson(data);
        String jsonStr = JSONFileManager.getData(mainActivity);

        try {
            JSONObject obj = new JSONObject(jsonStr);

            // The existing array is copied element by element and rebuilt with the new entry last,
            // so the list runs from oldest to newest.
            if (obj.has("recent")) {

                JSONArray jArray = obj.getJSONArray("recent");
                ArrayList<String> listRecent = new ArrayList<String>();
                if (jArray != null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        listRecent.add(jArray.getString(i));
                    }
                }

                // Each call adds one entry; repeated picks of the same food give repeated entries.
                listRecent.add(strFoodItem);
                obj.put("recent", new JSONArray(listRecent));

                jsonStr = obj.toString();
                JSONFileManager.saveData(mainActivity, jsonStr);

            } else {
                // First recent food: the array is created with this single entry.
                ArrayList<String> listRecent = new ArrayList<String>();
                listRecent.add(strFoodItem);
                obj.put("recent", new JSONArray(listRecent));

                jsonStr = obj.toString();
                JSONFileManager.saveData(mainActivity, jsonStr);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region //Round UI Related Functions
    public static void setRoundedDrawable(Button owner, String color) {
        // Restyles the button's own background drawable in place: a 5-pixel stroke and an 80-pixel
        // corner radius in the theme color, with the text in the same color. The background must
        // be a GradientDrawable or the cast throws ClassCastException, and the color must parse,
        // e.g. "#a8ca78", or parseColor throws IllegalArgumentException.
        GradientDrawable shape = (GradientDrawable) owner.getBackground();
        shape.setStroke(5, Color.parseColor(color));
        shape.setCornerRadius(80);
        owner.setTextColor(Color.parseColor(color));
    }
    //endregion

    //region //HelpCrunch Related Functions
    private void updateDataToHelpCrunch() {

        // Builds a timestamp of month, day, two-digit year and time, stored under a last-login key
        // chosen by loginType; each of the four known login types fills exactly one key.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy-HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());
        HashMap<String, Object> customData = new HashMap<>();

        if (loginType.equals("fitbit")) {
            customData.put("login_last_fitbit", currentDateandTime);
        } else if (loginType.equals("myfitnesspal")) {
            customData.put("login_last_mfp", currentDateandTime);
        } else if (loginType.equals("ww")) {
            customData.put("login_last_ww", currentDateandTime);
        } else if (loginType.equals("smartchef")) {
            customData.put("login_last_sc", currentDateandTime);
        }

        // An unknown loginType leaves the map empty and nothing further runs; for a known one only
        // the network check follows.
        if (customData.size() > 0) {
            IDUtilityManager.isNetworkAvailable(mainActivity);
        }
    }
    //endregion

    // region :Action Functions For Home View
    public void actionClearAllHome(View sender) {

        // Clears the shared plate list in place, so the adapter, which holds the same list, sees
        // the empty plate on notify; updateTotalUI then shows zero totals.
        mainActivity.items.clear();
        foodAdapter.notifyDataSetChanged();
        updateTotalUI();
    }

    /**
     * Toggles edit mode by the button's current text. When it equals the localized EDIT string,
     * Clear All appears and the text becomes "done"; any other text restores EDIT and hides Clear
     * All. The button must therefore start with the localized EDIT text, which
     * setColorThemeDisplay sets.
     */
    public void actionEditHome(View sender) {

        String strTitle = editButton.getText().toString();
        String strTitleEdit = LocalizationHelper.getLocalizedString(mainActivity, R.string.Button_EDIT);

        if (strTitle.equals(strTitleEdit)) {
            clearAllButton.setVisibility(View.VISIBLE);
            editButton.setText("done");
        } else {
            editButton.setText(strTitleEdit);
            clearAllButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the left navigation drawer owned by the host activity.
     */
    public void actionMenuClickHome(View sender) {

        mainActivity.drawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Asks for a recipe name and saves the whole plate as a recipe: ww logins go to the remote
     * service through saveRecipeWW, every other login type to the local database through
     * saveRecipetoDB. Plates with zero or one row stop at the reminder.
     */
    public void actionSaveHome(View sender) {

        //If food items in plate is less than 2, we can not save the current food items.
        if (mainActivity.items.size() < 2) {
            String strReminder = LocalizationHelper.getLocalizedString(mainActivity, R.string.REMINDER);
            String strRecipeNeedTwoFood = LocalizationHelper.getLocalizedString(mainActivity, R.string.SAVERECIPENEEDTWOFOOD);
            IDUtilityManager.showOKAlert(mainActivity, strReminder, strRecipeNeedTwoFood);
            return;
        }

        // The dialog comes from the alert_textfield layout with its own OK and Cancel buttons, so
        // their listeners are wired after show instead of through the builder.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
        View dialogView = getLayoutInflater().inflate(R.layout.alert_textfield, null);

        final EditText editText = (EditText) dialogView.findViewById(R.id.tfText_Alert);
        final TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle_Alert_info);
        final Button okButton = (Button) dialogView.findViewById(R.id.btnOK_Alert);
        final Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel_Alert);

        okButton.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Button_OK));
        cancelButton.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Button_CANCEL));

        // strAlertTitle and strAlertTitleNewRecipe hold the same localized text; the title view
        // shows the second.
        String strAlertTitle = LocalizationHelper.getLocalizedString(mainActivity, R.string.NEWRECIPE);
        String strAlertTitleNewRecipe = LocalizationHelper.getLocalizedString(mainActivity, R.string.NEWRECIPE);
        String strAlertHintRecipeName = LocalizationHelper.getLocalizedString(mainActivity, R.string.RECIPENAME);

        tvTitle.setText(strAlertTitleNewRecipe);
        editText.setHint(strAlertHintRecipeName);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        alertDialogBuilder.setView(dialogView);

        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // An empty name just closes the dialog without saving; any other text, even
                // spaces, is used as the recipe name as typed.
                if (!editText.getText().toString().isEmpty()) {
                    final String strRecipeName = editText.getText().toString();
                    if (loginType.equals("ww")) {
                        saveRecipeWW(strRecipeName);
                    } else {
                        saveRecipetoDB(strRecipeName);
                    }

                }
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                dialog.dismiss();
            }
        });
    }

    /**
     * Only shows a fixed notice; no blender logic runs.
     */
    public void actionSmartBlenderHome(View sender) {

        String strTitle = "new function";
        String strMsg = "Smart Blender coming soon!";
        IDUtilityManager.showOKAlert(mainActivity, strTitle, strMsg);
    }

    /**
     * Tares in software for Chipsea-BLE and smartchef by keeping the current raw reading as
     * tareOffset: raw 120 gives offset 120 and a display of 0, and a next raw reading of 150 then
     * shows 30. Every other device is sent the "tare" command instead. handleWeightEntry at the
     * end redraws every display at once.
     */
    public void actionTareZeroHome(View sender) {

        //Need to programmatically control tare and zero for Chipsea models

        if (mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef")) {
            // A zero or negative reading clears the offset, so pressing tare with an empty pan
            // returns to untared readings.
            if ((rawWeight < 0) || (rawWeight == 0)) {
                tareOffset = 0;
            } else {
                tareOffset = rawWeight;
            }

        } else {
            mainActivity.sendBTCommand("tare");
            // rawWeight is set to 0 so the display reads zero at once, before the next reading
            // arrives; a software tare reads zero already, as rawWeight less tareOffset.
            rawWeight = 0;
        }

        handleWeightEntry();
    }

    /**
     * Routes the plate to tracking by loginType, after an alert for an empty plate.
     * bAnyFoodAssigned is passed on and each prepareForTracking method checks it, so a plate
     * holding only "SELECT" placeholders stops there with its own alert.
     */
    public void actionTrackHome() {

        Boolean bAnyFoodAssigned = isAnyFoodAssigned();
        if (mainActivity.items.size() == 0) {
            IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ATTENTION, Constant.MSG_PUTFOODITEMFIRST);

        } else {
            if (loginType.equals("fitbit")) {
                prepareForTrackingFitbit(bAnyFoodAssigned);
            } else if (loginType.equals("ww")) {
                prepareForTrackingWW(bAnyFoodAssigned);
            } else if (loginType.equals("smartchef") || loginType.equals("supertracker")) {
                // For smartchef and supertracker, guests (SmartChef_isAnonymous true) are blocked.
                // Others get the offline log from foodLogSmartchef and, when Google Fit was
                // authorized, a second log to Google Fit.
                Boolean isAnonymous = preferences.getBoolean("SmartChef_isAnonymous", false);
                if (!isAnonymous) {
                    foodLogSmartchef();
                    if (preferences.getBoolean(Constant.AUTH_GOOGLEFIT, false)) {
                        prepareForTrackingGoogleFit(bAnyFoodAssigned);
                    }
                } else {
                    String strTitle = Constant.MSG_ATTENTION;
                    String strMsg = "this feature is not for guest user";
                    IDUtilityManager.showOKAlert(mainActivity, strTitle, strMsg);
                }
            } else {
                // Login types not listed above only see the coming-soon toast.
                Toast.makeText(mainActivity.getApplicationContext(), Constant.TEXT_COMING_SOON, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows unitTypes as a pick list. The tapped position is stored under the last-unit key and
     * handed to mainActivity.convertUnit. This fragment's own currentUnitType is re-read from
     * mainActivity.currentUnitType on the next reading in notificationWeightReadingUpdate.
     */
    public void actionUnitChangeHome(View sender) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = mainActivity.getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.alert_select_unitlist, null);
        alertDialogBuilder.setView(dialogView);

        ListView listView = (ListView) dialogView.findViewById(R.id.listview);
        final Button cancelButton = (Button) dialogView.findViewById(R.id.buttoncancellist);
        final TextView title_Alert = (TextView) dialogView.findViewById(R.id.title_Alert);

        // The adapter wraps the unitTypes array current when the button is tapped, so China mode
        // shows its 20 entries, positions 0 to 19.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                mainActivity,
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                unitTypes);

        listView.setAdapter(adapter);

        final AlertDialog dialog = alertDialogBuilder.create();
        final Window window = dialog.getWindow();
        // The dialog window is sized to its content and centered before it is shown.
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

                String strOption = (String) listView.getItemAtPosition(position);
                // The stored value is the list position, which is also the unit code used by the
                // conversion switches.
                preferencesEditor.putInt("com.telreno.ww.smartfoodscale_last_unit", position);
                preferencesEditor.commit();
                mainActivity.convertUnit(position, true, "");
                dialog.hide();
            }
        });

        String strSelectUnit = LocalizationHelper.getLocalizedString(mainActivity, R.string.SELECTUNIT);
        cancelButton.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Button_CANCEL));
        title_Alert.setText(strSelectUnit);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                dialog.hide();
            }
        });

        dialog.show();
    }

    /**
     * Writes a food chosen on the search screen into the row at mainActivity.indexPathSelected,
     * changing that row object's fields rather than inserting a new row. The work is posted to the
     * UI thread. With no selected index the chosen food is dropped and the plate is unchanged.
     */
    public void addFood(final FoodItem selectedFood) {

        //Adding new food item.

        mainActivity.runOnUiThread(new Runnable() {

            public void run() {

                if (null != mainActivity.indexPathSelected) {

                    // The row object itself is edited, so any other holder of it, such as the
                    // MyPlate adapter, sees the new values.
                    FoodItem destinationFood = mainActivity.items.get(mainActivity.indexPathSelected);

                    destinationFood.foodType.foodName = selectedFood.foodType.foodName;
                    destinationFood.foodType.brand = selectedFood.foodType.brand;
                    destinationFood.foodType.foodID = selectedFood.foodType.foodID;
                    destinationFood.foodType.unitID = selectedFood.foodType.unitID;
                    destinationFood.foodType.versionID = selectedFood.foodType.versionID;

                    // Weight and unit are also taken from the chosen food, so the row ends with
                    // the weight the search screen sent back.
                    destinationFood.weightInGrams = selectedFood.weightInGrams;
                    destinationFood.weight = selectedFood.weight;
                    destinationFood.weightUnitType = selectedFood.weightUnitType;

                    destinationFood.foodType.calorie = selectedFood.foodType.calorie;
                    destinationFood.foodType.fat = selectedFood.foodType.fat;
                    destinationFood.foodType.fatSat = selectedFood.foodType.fatSat;
                    destinationFood.foodType.fatTrans = selectedFood.foodType.fatTrans;
                    destinationFood.foodType.cholestrol = selectedFood.foodType.cholestrol;
                    destinationFood.foodType.sodium = selectedFood.foodType.sodium;
                    destinationFood.foodType.potassium = selectedFood.foodType.potassium;
                    destinationFood.foodType.carbs = selectedFood.foodType.carbs;
                    destinationFood.foodType.fiber = selectedFood.foodType.fiber;
                    destinationFood.foodType.sugar = selectedFood.foodType.sugar;
                    destinationFood.foodType.protein = selectedFood.foodType.protein;

                    //for weight watchers
                    destinationFood.foodType.spv = selectedFood.foodType.spv;
                    destinationFood.foodType.is100gMFP = selectedFood.foodType.is100gMFP;

                    // defaultFoodType gets the same nutrient values as foodType; updateClicked
                    // falls back to it for any nutrient that has dropped to zero.
                    destinationFood.defaultFoodType.calorie = selectedFood.foodType.calorie;
                    destinationFood.defaultFoodType.fat = selectedFood.foodType.fat;
                    destinationFood.defaultFoodType.fatSat = selectedFood.foodType.fatSat;
                    destinationFood.defaultFoodType.fatTrans = selectedFood.foodType.fatTrans;
                    destinationFood.defaultFoodType.cholestrol = selectedFood.foodType.cholestrol;
                    destinationFood.defaultFoodType.sodium = selectedFood.foodType.sodium;
                    destinationFood.defaultFoodType.potassium = selectedFood.foodType.potassium;
                    destinationFood.defaultFoodType.carbs = selectedFood.foodType.carbs;
                    destinationFood.defaultFoodType.fiber = selectedFood.foodType.fiber;
                    destinationFood.defaultFoodType.sugar = selectedFood.foodType.sugar;
                    destinationFood.defaultFoodType.protein = selectedFood.foodType.protein;
                    destinationFood.defaultFoodType.spv = selectedFood.foodType.spv;

                    // foodType100g is copied from the chosen food's own per-100 g block, not from
                    // its foodType values.
                    destinationFood.foodType100g.calorie = selectedFood.foodType100g.calorie;
                    destinationFood.foodType100g.fat = selectedFood.foodType100g.fat;
                    destinationFood.foodType100g.fatSat = selectedFood.foodType100g.fatSat;
                    destinationFood.foodType100g.fatTrans = selectedFood.foodType100g.fatTrans;
                    destinationFood.foodType100g.cholestrol = selectedFood.foodType100g.cholestrol;
                    destinationFood.foodType100g.sodium = selectedFood.foodType100g.sodium;
                    destinationFood.foodType100g.potassium = selectedFood.foodType100g.potassium;
                    destinationFood.foodType100g.carbs = selectedFood.foodType100g.carbs;
                    destinationFood.foodType100g.fiber = selectedFood.foodType100g.fiber;
                    destinationFood.foodType100g.sugar = selectedFood.foodType100g.sugar;
                    destinationFood.foodType100g.protein = selectedFood.foodType100g.protein;

                    // set puts back the same object that was edited above; the notify then redraws
                    // the list.
                    mainActivity.items.set(mainActivity.indexPathSelected, destinationFood);
                    foodAdapter.notifyDataSetChanged();
                    // Once written, the food is recorded in the recent list and the totals are
                    // recomputed.
                    saveRecentFood(destinationFood);
                    updateTotalUI();
                }
            }
        });
    }

    public void addFoodHome(View sender) {

        // Adds a placeholder row for the current reading. Its name is "SELECT" and foodID "0", so
        // rowDidClicked sends it to keyword search and isAnyFoodAssigned skips it. weight and
        // weightInGrams both hold convertedWeight in the current unit: e.g. 0.25 kg gives 0.25 in
        // both, with unit code 1.
        if (this.convertedWeight > 0) {

            FoodItem food = new FoodItem();
            food.foodType.foodName = "SELECT";
            food.foodType.foodID = "0";
            food.weight = this.convertedWeight;
            food.weightInGrams = this.convertedWeight;
            food.weightUnitType = this.currentUnitType;
            food.currentUnit = this.currentUnitString;
            mainActivity.items.add(food);

            Log.d(Constant.TEXT_LOG, String.valueOf(this.convertedWeight));
            foodAdapter.notifyDataSetChanged();

            // The list holds at least the new row here; the scroll brings that last row into view.
            if (mainActivity.items.size() > 0) {
                recyclerView.scrollToPosition(mainActivity.items.size() - 1);
            }

            updateTotalUI();
        } else {
            // A zero or negative converted weight, e.g. an empty pan or a reading below the tare,
            // adds nothing and shows an alert.
            Log.d(Constant.TEXT_LOG, "Home: cannot record a zero weight");
            IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ATTENTION, "unable to record weight");
        }

    }

    public void addMyPlateFood(FoodItem food) {
    }
    // endregion :Action Functions With Home View

    public void callKeyWordSearch(float weightInGram, int weightUnitType) {

        // Opens keyword search with the weight and the unit's label as bundle strings.
        // weightUnitType must be a valid index into unitTypes (0 to 10, or 0 to 19 in China mode),
        // or the array lookup throws. E.g. 250 with code 0 sends "250.0" and the localized gram
        // label.
        String strWeightUnit = unitTypes[weightUnitType];

        JSONObject obj = new JSONObject();
        try {
            obj.put("SELECT_WEIGHT_READING", String.valueOf(weightInGram));
            obj.put("SELECT_WEIGHT_UNIT", strWeightUnit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The search screen reads these two keys; a food picked there returns through the
        // arguments read by loadData.
        Bundle bundle = new Bundle();
        bundle.putString("SELECT_WEIGHT_READING", String.valueOf(weightInGram));
        bundle.putString("SELECT_WEIGHT_UNIT", strWeightUnit);

        navController.navigate(R.id.action_homeFragment_to_keywordSearchFragment, bundle);
    }

    @Override
    public void changeClicked(int indexPathRow) {

        mainActivity.indexPathSelected = indexPathRow;
        isChangeClicked = true;

        FoodItem selectedItem = mainActivity.items.get(indexPathRow);
        float weightInGram = selectedItem.weightInGrams;
        int weightUnitType = selectedItem.weightUnitType;
        callKeyWordSearch(weightInGram, weightUnitType);
    }

    public void changeClickedNutrientsDetails() {

        // Same as changeClicked for the row already selected, e.g. from a details screen;
        // isChangeClicked is not set here.
        FoodItem foodSelected = mainActivity.items.get(mainActivity.indexPathSelected);
        callKeyWordSearch(foodSelected.weightInGrams, foodSelected.weightUnitType);
    }

    /**
     * Sets the unit code, and the button label for codes 5 to 19, then redraws. Codes 0 to 4 keep
     * the label as it was, except that leaving code 5 or 6 first sets "ml": e.g. going from 6 to 2
     * leaves "ml" on the button.
     */
    public void changeUnit(int weightUnitType) {

        int oldWeightUnitType = this.currentUnitType;
        this.currentUnitType = weightUnitType;

        if (oldWeightUnitType == 5 || oldWeightUnitType == 6) {
            this.currentUnitString = "ml";
        }

        switch (this.currentUnitType) {
            case 5:
            case 6:
                this.currentUnitString = "ml";
                break;
            case 7:
                this.currentUnitString = "gn";
                break;
            case 8:
                this.currentUnitString = "ct";
                break;
            case 9:
                this.currentUnitString = "dwt";
                break;
            case 10:
                this.currentUnitString = "ozt";
                break;
            case 11:
            case 12:
            case 13:
                this.currentUnitString = "钱";
                break;
            case 14:
            case 15:
            case 16:
                this.currentUnitString = "兩";
                break;
            case 17:
            case 18:
            case 19:
                this.currentUnitString = "斤";
                break;
            default:
                break;
        }

        // The latest reading is converted to the new unit at once rather than on the next reading.
        handleWeightEntry();
    }

    /**
     * Converts the latest reading into weightUnitType, a position in unitLabels, and writes the
     * value and label into one landscape display chosen by strMode: "right", "left", or any other
     * text for the single display. Codes 20 to 28 divide by a per-cup or per-tablespoon weight:
     * e.g. 454 g at code 20 gives 454 / 227 = "2.000".
     */
    public void changeUnitDualMode(int weightUnitType, String strMode) {

        String strValue = "0";
        int index = 0;

        // -1 comes from indexOf when a label's text is not in unitLabels; the label then falls
        // back to position 0 while the switch's default case leaves the value "0".
        if (weightUnitType != -1 && weightUnitType <= unitLabels.size()) {
            index = weightUnitType;
        }

        String strUnit = unitLabels.get(index);
        // A local copy, so taking off the tare never changes the rawWeight field.
        float rawWeight = this.rawWeight;

        if (mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef")) {
            rawWeight = this.rawWeight - tareOffset;
        }

        // The factors match handleWeightEntry's, but precision differs: code 6 shows three
        // decimals here and two there, and code 5 on other devices rounds here with %.0f while
        // handleWeightEntry truncates with %d, so 99.7 shows "100" here and "99" there.
        double weight;

        switch (weightUnitType) {
            case 1:
                weight = rawWeight / 1000.0f;
                strValue = String.format("%.3f", weight);
                break;
            case 2:
                weight = (float) (rawWeight * 0.0022046);
                strValue = String.format("%.3f", weight);
                break;
            case 3:
                weight = (float) (rawWeight * 0.035274);
                strValue = String.format("%.3f", weight);
                break;

            // Gram precision depends on the device: Chipsea-BLE or smartchef with readingDecimal 1
            // shows one decimal, with any other value two; every other device shows whole grams.
            case 0:
                weight = rawWeight;

                if (mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef")) {
                    if (mainActivity.readingDecimal == 1) {
                        strValue = String.format("%.1f", weight);
                    } else {
                        strValue = String.format("%.2f", weight);
                    }
                } else {
                    strValue = String.format("%.0f", weight);
                }
                break;
            case 5:
                weight = rawWeight;

                if (mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef")) {
                    if (mainActivity.readingDecimal == 1) {
                        strValue = String.format("%.1f", weight);
                    } else {
                        strValue = String.format("%.2f", weight);
                    }
                } else {
                    strValue = String.format("%.0f", weight);
                }

                // This writes the shared currentUnitString, which handleWeightEntry also puts on
                // the portrait unit button, so a landscape pick among codes 5 to 19 changes that
                // label too.
                currentUnitString = "ml";
                break;
            case 6:
                weight = rawWeight / 1.035f;
                strValue = String.format("%.3f", weight);
                currentUnitString = "ml";
                break;
            case 7:
                weight = (float) (rawWeight / 0.0647989);
                strValue = String.format("%.3f", weight);
                currentUnitString = "gn";
                break;
            case 8:
                weight = (float) (rawWeight / 0.2);
                strValue = String.format("%.3f", weight);
                currentUnitString = "ct";
                break;
            case 9:
                weight = (float) (rawWeight / 1.55517);
                strValue = String.format("%.3f", weight);
                currentUnitString = "dwt";
                break;
            case 10:
                weight = (float) (rawWeight / 31.1035);
                strValue = String.format("%.3f", weight);
                currentUnitString = "ozt";
                break;
            case 4:
                weight = (float) (rawWeight * 0.033814);
                strValue = String.format("%.3f", weight);
                break;
            case 11:
                weight = rawWeight / 5;
                strValue = String.format("%.2f", weight);
                currentUnitString = "钱";
                break;
            case 12:
                weight = rawWeight / 3.5f;
                strValue = String.format("%.2f", weight);
                currentUnitString = "钱";
                break;
            case 13:
                weight = rawWeight / 3.78f;
                strValue = String.format("%.2f", weight);
                currentUnitString = "钱";
                break;
            case 14:
                weight = rawWeight / 50;
                strValue = String.format("%.2f", weight);
                currentUnitString = "兩";
                break;
            case 15:
                weight = rawWeight / 37.5f;
                strValue = String.format("%.2f", weight);
                currentUnitString = "兩";
                break;
            case 16:
                weight = rawWeight / 37.8f;
                strValue = String.format("%.2f", weight);
                currentUnitString = "兩";
                break;
            case 17:
                weight = rawWeight / 500;
                strValue = String.format("%.2f", weight);
                currentUnitString = "斤";
                break;
            case 18:
                weight = rawWeight / 600.0f;
                strValue = String.format("%.2f", weight);
                currentUnitString = "斤";
                break;
            case 19:
                weight = rawWeight / 604.7898f;
                strValue = String.format("%.2f", weight);
                currentUnitString = "斤";
                break;
            // Codes 20 to 28 pair with the cup labels in unitLabels order: 227 for butter, 128 for
            // both all-purpose flour and confectioners sugar, 136 bread flour, 85 rolled oats, 150
            // white sugar, 220 brown sugar, 21.5 per tablespoon and 340 per cup of honey, molasses
            // and syrup. None of them touch currentUnitString.
            case 20:
                weight = rawWeight / 227.0f;
                strValue = String.format("%.3f", weight);
                break;
            case 21:
                weight = rawWeight / 128.0f;
                strValue = String.format("%.2f", weight);
                break;
            case 22:
                weight = rawWeight / 128.0f;
                strValue = String.format("%.3f", weight);
                break;
            case 23:
                weight = rawWeight / 136.0f;
                strValue = String.format("%.3f", weight);
                break;
            case 24:
                weight = rawWeight / 85.0f;
                strValue = String.format("%.3f", weight);
                break;
            case 25:
                weight = rawWeight / 150.0f;
                strValue = String.format("%.3f", weight);
                break;
            case 26:
                weight = rawWeight / 220.0f;
                strValue = String.format("%.3f", weight);
                break;
            case 27:
                weight = (float) (rawWeight / 21.5);
                strValue = String.format("%.3f", weight);
                break;
            case 28:
                weight = rawWeight / 340.0f;
                strValue = String.format("%.3f", weight);
                break;
            default:
                break;
        }

        // The value and its label go to the same display, so a picked unit's text stays in its
        // label for handleWeightEntry to read back.
        if (strMode.equals("right")) {
            rightDualWeightTextView.setText(strValue);
            unitRightDualTextView.setText(strUnit);
        } else if (strMode.equals("left")) {
            leftDualWeightTextView.setText(strValue);
            unitLeftDualTextView.setText(strUnit);
        } else {
            weightReadingRightTextView.setText(strValue);
            unitRightModeTextView.setText(strUnit);
        }
    }

    @Override
    public void deleteClicked(int indexPath) {

        // An index at or past the end is ignored, e.g. index 3 on a plate of 3 rows. After a
        // removal later rows shift down by one, so stored indexes such as indexPathSelected refer
        // to the row now at that place.
        if (indexPath < mainActivity.items.size()) {
            mainActivity.items.remove(indexPath);
            foodAdapter.notifyDataSetChanged();
            updateTotalUI();

            //MyPlate screen
            if (null != myPlateFragment) {
                // The MyPlate screen shows the same list, so it only needs a redraw.
                myPlateFragment.foodAdapter.notifyDataSetChanged();
            }
        }
    }

    public void deleteClickedNutrientsDetails() {

        deleteClicked(mainActivity.indexPathSelected);
    }

    /**
     * Logs one food to the Fitbit food log. submitFoodListFitbit calls it once per row, so a plate
     * of n rows gives n requests and n alerts.
     */
    public void foodLogFitbit(String strFoodName, String strFoodID, String strMealType, String strUnitType, String strQuantityType) {

        // The log date is the device's local day in yyyy-MM-dd form; with no token stored the
        // header becomes "Bearer " with nothing after it.
        Date today = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = formatDate.format(today);
        String strAccessToken = String.format("Bearer %s", getAccessToken());

        String strURL = "https://api.fitbit.com/1/user/-/foods/log.json";

        OkHttpClient client = new OkHttpClient();
        JSONObject postData = new JSONObject();
        try {

            postData.put("foodId", strFoodID);
            postData.put("amount", strQuantityType);
            postData.put("date", strDate);
            postData.put("mealTypeId", strMealType);
            postData.put("unitId", strUnitType);
        } catch (JSONException e) {

            e.printStackTrace();
            Log.d(Constant.TEXT_LOG, "foodLogFitbit->Error:Parameter" + e.getLocalizedMessage());
        }

        MediaType JSON
                = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(postData.toString(), JSON);

        // The request is sent form-encoded, with the same five fields as the JSON object above.
        RequestBody formBody = new FormBody.Builder()
                .add("foodId", strFoodID)
                .add("amount", strQuantityType)
                .add("date", strDate)
                .add("mealTypeId", strMealType)
                .add("unitId", strUnitType)
                .build();

        Request request = new Request.Builder()
                .url(strURL)
                .post(formBody)
                .header("Authorization", strAccessToken)
                .build();

        // enqueue returns at once and runs the callbacks on OkHttp's background threads, which is
        // why each alert is posted to the UI thread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is shown as a refused log is.
                call.cancel();
                mainActivity.runOnUiThread(new Runnable() {

                    public void run() {
                        IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ERROR, "Unable to log food");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read whole as a string and then parsed as JSON before the alert is
                // posted.
                String strResult = response.body().string();
                final int nStatusCode = response.code();

                try {

                    final JSONObject jResultObject = new JSONObject(strResult);

                    mainActivity.runOnUiThread(new Runnable() {

                        public void run() {

                            String strTitle = Constant.MSG_ERROR;
                            String strMsg = "Unable to log food";

                            // Only status 201 counts as logged; any other status logs the response
                            // and shows the error alert.
                            if (nStatusCode == 201) {

                                strTitle = Constant.Alert_TRACKINGOK;
                                strMsg = Constant.Alert_FOODITEMLOGINTOFitbit;
                            } else {
                                Log.d(Constant.TEXT_LOG, "searchFoodQueryFitbit Error: " + String.valueOf(jResultObject));
                            }

                            IDUtilityManager.showOKAlert(mainActivity, strTitle, strMsg);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(Constant.TEXT_LOG, "searchFoodQueryFitbit Error: " + e.getMessage());
                }
            }
        });
    }

    public void foodLogSmartchef() {

        // Packs every plate row into one log and hands it to saveOfflineData, which stores it in
        // the JSON file and closes the progress dialog opened here. No request is made from this
        // method.
        mainActivity.showpDialog();

        String strDate = IDUtilityManager.getUTCPosixFormateDate(new Date());
        String strSmartchefUserID = preferences.getString("SmartChef_User_ID", "");
        String strSmartchefUserEmail = preferences.getString("SmartChef_User_Email", "");

        ArrayList<JSONObject> jArrayItem = new ArrayList<JSONObject>();

        for (FoodItem food : mainActivity.items) {

            String strFoodName = food.foodType.foodName;
            String strBrand = food.foodType.brand;
            String strUnitType = food.currentUnit;
            String strFoodID = String.valueOf(food.foodType.foodID);
            // The quantity field sends weightInGrams, which addFoodHome and updateClicked set to
            // the row's weight in its own unit.
            float weightInGram = food.weightInGrams;

            float dCalories = food.foodType.calorie;
            float dFat = food.foodType.fat;
            float dCarbo = food.foodType.carbs;
            float dCholestrol = food.foodType.cholestrol;
            float dFiber = food.foodType.fiber;
            float dSugar = food.foodType.sugar;
            float dProtein = food.foodType.protein;
            float dSodium = food.foodType.sodium;
            float dPotassium = food.foodType.potassium;

            if (strFoodID == null) {
                strFoodID = "";
            }

            // Each row gets its own timestamp from Joda's DateTime.toString, an ISO 8601 text with
            // the zone offset.
            String strTime = new DateTime().toString();

            JSONObject jObject = new JSONObject();
            try {
                jObject.put("foodID", strFoodID);
                jObject.put("foodName", strFoodName);
                jObject.put("unitName", strUnitType);

                jObject.put("brand", strBrand);
                jObject.put("quantity", weightInGram);
                jObject.put("isDeleted", 0);

                jObject.put("calories", dCalories);
                jObject.put("fat", dFat);
                jObject.put("cholestrol", dCholestrol);
                jObject.put("carbohydrate", dCarbo);
                jObject.put("fiber", dFiber);
                jObject.put("sugars", dSugar);
                jObject.put("protein", dProtein);
                jObject.put("sodium", dSodium);
                jObject.put("potassium", dPotassium);
                jObject.put("time", strTime);

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(Constant.TEXT_LOG, "foodLogSmartchef->JSON:Error:arrFoods" + e.getLocalizedMessage());
            }

            jArrayItem.add(jObject);

        }

        // The log id is "foodlog-" and a random number from 100000 to 200000 inclusive, since
        // nextInt(100001) gives 0 to 100000; two logs can draw the same number.
        Random rand = new Random();
        int n = rand.nextInt(100001) + 100000;
        String strLogID = String.format("foodlog-%d", n);

        JSONObject postData = new JSONObject();
        try {

            postData.put("email", strSmartchefUserEmail);
            postData.put("device_OS", "Android");
            postData.put("log_date", strDate);
            postData.put("uid", strSmartchefUserID);
            postData.put("_id", strLogID);
            // foodLog holds the ArrayList's toString, the objects' JSON texts joined by ", "
            // inside brackets, stored as one string rather than a nested array.
            postData.put("foodLog", jArrayItem.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(Constant.TEXT_LOG, "foodLogSmartchef->Error:Parameter" + e.getLocalizedMessage());
        }

        // The log is stored offline whether or not a connection is available
        IDUtilityManager.isNetworkAvailable(mainActivity);
        saveOfflineData(postData);
    }

    /**
     * Quick-adds one food to the ww track day by its name and whole points, posting JSON to the
     * regional track URL with the local date in yyyy-MM-dd appended. A plate of n rows gives n
     * requests and n alerts through submitFoodListWW.
     */
    public void foodLogWW(String strTitle, String strFoodID, String strMealType, String strQuantityType, int points) {

        Date today = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = formatDate.format(today);
        String strAccessToken = String.format("Bearer %s", preferences.getString(Constant.WW_TOKEN, ""));

        // portionSize "1", isQuickAdd and sourceType are fixed values; points carries the whole
        // number passed in.
        String strPortionId = "1";
        String strMemberFoodQuickSourceType = "MEMBERFOODQUICK";

        OkHttpClient client = new OkHttpClient();
        JSONObject postData = new JSONObject();
        try {

            postData.put("name", strTitle);
            postData.put("points", points);
            postData.put("timeOfDay", strMealType);
            postData.put("portionSize", strPortionId);
            postData.put("isQuickAdd", "true");
            postData.put("sourceType", strMemberFoodQuickSourceType);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(Constant.TEXT_LOG, "foodLogWW->Error:Parameter" + e.getLocalizedMessage());
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), postData.toString());

        // getTrackURLWW ends with a slash, so the date is appended straight after it.
        String strTrackDayURL = getTrackURLWW();
        String strURL = String.format("%s%s", strTrackDayURL, strDate);

        Request request = new Request.Builder()
                .url(strURL)
                .post(body)
                .header("Content-Type", "application/json")
                .header("Authorization", strAccessToken)
                .build();

        // Callbacks arrive on a background thread; each alert is posted to the UI thread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is shown as a refused log is.
                call.cancel();
                mainActivity.runOnUiThread(new Runnable() {

                    public void run() {
                        IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ERROR, "Unable to log food");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String strResult = response.body().string();
                final int nStatusCode = response.code();

                mainActivity.runOnUiThread(new Runnable() {

                    public void run() {

                        String strTitle = Constant.MSG_ERROR;
                        String strMsg = "Unable to log food";

                        // Only status 201 counts as logged; anything else shows the error alert
                        // without reading the body.
                        if (nStatusCode == 201) {

                            strTitle = Constant.Alert_TRACKINGOK;
                            strMsg = Constant.Alert_FOODITEMLOGINTOWW;
                        }

                        IDUtilityManager.showOKAlert(mainActivity, strTitle, strMsg);
                    }
                });
            }
        });
    }

    public String getAccessToken() {
        // Empty string when no Fitbit token has been stored.
        return preferences.getString(Constant.FITBIT_ACCESS_TOKEN, "");
    }

    public FoodItem getNutrientsDetails() {

        // Returns the row at mainActivity.indexPathSelected; the index must be set and inside the
        // list, or the lookup throws.
        FoodItem selectedFood = mainActivity.items.get(mainActivity.indexPathSelected);

        if (mainActivity.items != null) {
            selectedFood = mainActivity.items.get(mainActivity.indexPathSelected);
        }

        return selectedFood;
    }

    //region :DailyNutritionGoals

    public void getNutritionGoals() {

        // Reads the saved goals JSON. Carbs, Fat and Protein may carry a "g" suffix, which is
        // removed ("250g" gives 250); the other fields are parsed as they are, and any text
        // Float.valueOf cannot parse throws NumberFormatException.
        String strNutritionGoals = preferences.getString(Constant.Nutrition_Goals, null);
        Gson gson = new Gson();

        if (strNutritionGoals != null) {

            NutritionGoals goals = gson.fromJson(strNutritionGoals, NutritionGoals.class);

            this.calorieDNG = Float.valueOf(goals.Calories);
            this.carbsDNG = Float.valueOf(goals.Carbs.replace("g", ""));
            this.fatDNG = Float.valueOf(goals.Fat.replace("g", ""));
            this.proteinDNG = Float.valueOf(goals.Protein.replace("g", ""));
            this.fiberDNG = Float.valueOf(goals.Fiber);
            this.sugarDNG = Float.valueOf(goals.Sugar);
            this.sodiumDNG = Float.valueOf(goals.Sodium);
            this.potassiumDNG = Float.valueOf(goals.Potassium);
        } else {

            // Defaults used when no goals have been saved.
            this.calorieDNG = 2000;
            this.carbsDNG = 250;
            this.fatDNG = 67;
            this.proteinDNG = 100;
            this.fiberDNG = 30;
            this.sugarDNG = 25;
            this.sodiumDNG = 1500;
            this.potassiumDNG = 4700;
        }
    }
    //endregion

    public String getTrackURLWW() {

        String strTrackDayURL = "https://cmx.weightwatchers.com.au";
        // Region comes from the saved WW region, "United States" when none is stored; the value is
        // also left in the country field.
        String strWWRegion = preferences.getString(Constant.WW_Region, "United States");

        country = strWWRegion;
        String strURLPath = "/api/v3/cmx/members/~/trackedFoods/";

        // Each region name selects a host; unmatched names fall to the same host as "United
        // States". "Australia" and "New Zealand" share one host. The result is host plus the
        // tracked-foods path ending in "/".
        if (country.equals("USA") || country.equals("United States")) {

            strTrackDayURL = "https://cmx.weightwatchers.com";
        } else if (country.equals("Canada-English")) {

            strTrackDayURL = "https://cmx.weightwatchers.ca";
        } else if (country.equals("Germany") || country.equals("Deutschland")) {

            strTrackDayURL = "https://cmx.weightwatchers.de";
        } else if (country.equals("Australia")) {

            strTrackDayURL = "https://cmx.weightwatchers.com.au";
        } else if (country.equals("Belgium - French") || country.equals("Belgique")) {

            strTrackDayURL = "https://cmx.fr.weightwatchers.be";
        } else if (country.equals("Belgium - Dutch") || country.equals("België")) {

            strTrackDayURL = "https://cmx.weightwatchers.be";
        } else if (country.equals("Brazil")) {

            strTrackDayURL = "https://cmx.vigilantesdopeso.com.br";
        } else if (country.equals("France")) {

            strTrackDayURL = "https://cmx.weightwatchers.fr";
        } else if (country.equals("Netherlands")) {

            strTrackDayURL = "https://cmx.weightwatchers.nl";
        } else if (country.equals("New Zealand")) {

            strTrackDayURL = "https://cmx.weightwatchers.com.au";
        } else if (country.equals("Spain")) {

            strTrackDayURL = "https://cmx.entulinea.es";
        } else if (country.equals("Sweden") || country.equals("Österreich")) {

            strTrackDayURL = "https://cmx.viktvaktarna.se";
        } else if (country.equals("UK") || country.equals("United Kingdom")) {

            strTrackDayURL = "https://cmx.weightwatchers.co.uk";
        } else {
            strTrackDayURL = "https://cmx.weightwatchers.com";
        }

        return String.format("%s%s", strTrackDayURL, strURLPath);
    }

    public String getURLWW() {

        // Returns a bare host with a trailing slash; saveRecipeWW appends a path without a leading
        // slash. Its region names differ from getTrackURLWW's: only this one knows
        // "Canada-French", "Belgium" and the two Switzerland variants, and only that one knows
        // "Spain" and "Deutschland", which fall to the default host here.
        String strWWRegion = preferences.getString(Constant.WW_Region, "United States");
        country = strWWRegion;
        String strURL = "https://cmx.weightwatchers.com/";

        if (country.equals("USA") || country.equals("United States")) {

            strURL = "https://cmx.weightwatchers.com/";
        } else if (country.equals("Canada-English") || country.equals("Canada-French")) {

            strURL = "https://cmx.weightwatchers.ca/";
        } else if (country.equals("Germany")) {

            strURL = "https://cmx.weightwatchers.de/";
        } else if (country.equals("Australia")) {

            strURL = "https://cmx.weightwatchers.com.au/";
        } else if (country.equals("Belgium - French") || country.equals("Belgique")) {

            strURL = "https://cmx.fr.weightwatchers.be/";
        } else if (country.equals("Belgium - Dutch") || country.equals("België") || country.equals("Belgium")) {

            strURL = "https://cmx.weightwatchers.be/";
        } else if (country.equals("Brazil")) {

            strURL = "https://cmx.vigilantesdopeso.com.br/";
        } else if (country.equals("France")) {

            strURL = "https://cmx.weightwatchers.fr/";
        } else if (country.equals("Netherlands")) {

            strURL = "https://cmx.weightwatchers.nl/";
        } else if (country.equals("New Zealand")) {

            strURL = "https://cmx.weightwatchers.com.au/";

        } else if (country.equals("Sweden") || country.equals("Österreich")) {

            strURL = "https://cmx.viktvaktarna.se/";
        } else if (country.equals("UK") || country.equals("United Kingdom")) {

            strURL = "https://cmx.weightwatchers.co.uk/";
        } else if (country.equals("Switzerland - German") || country.equals("Schweiz")) {

            strURL = "https://cmx.weightwatchers.ch/";
        } else if (country.equals("Switzerland - French") || country.equals("Suisse")) {

            strURL = "https://cmx.fr.weightwatchers.ch/";
        } else {
            strURL = "https://cmx.weightwatchers.com/";
        }

        return strURL;
    }

    public void handleWeightEntry() {

        // Central redraw after a new reading, a unit change or a tare: take off the tare, convert,
        // check overload, update views, maybe speak, then refresh the landscape displays. It reads
        // rawWeight, currentUnitType and tareOffset and writes convertedWeight, currentUnitString
        // and the speech state.
        double weight = 0;
        String strValue = "0", strUnit = "";

        float rawWeight = this.rawWeight;
        // Software tare applies to these two device names only; other scales report readings
        // already tared.
        if (mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef")) {
            rawWeight = this.rawWeight - tareOffset;
        }

        // An unlisted code leaves weight 0 and the display "0".
        switch (this.currentUnitType) {
            case 1:
                weight = rawWeight / 1000.0f;
                strValue = String.format("%.3f", weight);
                strUnit = "kilogram";
                break;
            case 2:
                weight = (float) (rawWeight * 0.0022046);
                strValue = String.format("%.3f", weight);
                strUnit = "pound";
                break;
            case 3:
                weight = (float) (rawWeight * 0.035274);
                strValue = String.format("%.3f", weight);
                strUnit = "ounce";
                break;
            // Chipsea-BLE or smartchef show one decimal when readingDecimal is 1 and two
            // otherwise; other devices show whole grams rounded by %.0f, so 12.6 shows "13".
            case 0:
                weight = rawWeight;

                if (mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef")) {
                    if (mainActivity.readingDecimal == 1) {
                        strValue = String.format("%.1f", weight);
                    } else {
                        strValue = String.format("%.2f", weight);
                    }
                } else {
                    strValue = String.format("%.0f", weight);
                }

                if (mainActivity.isChinaSpecific()) {
                    strUnit = "公克";
                } else {
                    strUnit = "gram";
                }

                break;
            case 5:
                weight = rawWeight;

                if (mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef")) {

                    if (mainActivity.readingDecimal == 1) {
                        strValue = String.format("%.1f", weight);
                    } else {
                        strValue = String.format("%.2f", weight);
                    }

                } else {
                    // %d on the int cast truncates, so 99.7 shows "99".
                    strValue = String.format("%d", (int) weight);
                }

                strUnit = "mililitre water";
                this.currentUnitString = "ml";
                break;
            case 6:
                // Dividing by 1.035 turns grams into millilitres of milk: 207 g gives 200.00.
                weight = rawWeight / 1.035f;
                strValue = String.format("%.2f", weight);

                if (mainActivity.isChinaSpecific()) {
                    strUnit = "毫升牛奶";
                } else {
                    strUnit = "mililitre milk";
                }

                this.currentUnitString = "ml";
                break;
            case 7:
                weight = (float) (rawWeight / 0.0647989);
                strValue = String.format("%.3f", weight);
                strUnit = "grain";
                this.currentUnitString = "gn";
                break;
            case 8:
                weight = (float) (rawWeight / 0.2);
                strValue = String.format("%.3f", weight);
                strUnit = "carat";
                this.currentUnitString = "ct";
                break;
            case 9:
                weight = (float) (rawWeight / 1.55517);
                strValue = String.format("%.3f", weight);
                strUnit = "pennyweight";
                this.currentUnitString = "dwt";
                break;
            case 10:
                weight = (float) (rawWeight / 31.1035);
                strValue = String.format("%.3f", weight);
                strUnit = "troy ounce";
                this.currentUnitString = "ozt";
                break;
            case 4:
                weight = (float) (rawWeight * 0.033814);
                strValue = String.format("%.3f", weight);
                strUnit = "fluid ounce";
                break;
            // Codes 11 to 19 set no spoken unit, so speech says the number followed only by a
            // space.
            case 11:
                // 1 money = 5 グラム
                weight = rawWeight / 5;
                strValue = String.format("%.2f", weight);
                this.currentUnitString = "钱";
                break;
            case 12:
                // 1 money Taiwan = 3.5グラム
                weight = rawWeight / 3.5f;
                strValue = String.format("%.2f", weight);
                this.currentUnitString = "钱";
                break;
            case 13:
                weight = rawWeight / 3.78f;
                strValue = String.format("%.2f", weight);
                this.currentUnitString = "钱";

                break;
            case 14:
                // 1 tael PRC = 50 グラム
                weight = rawWeight / 50;
                strValue = String.format("%.2f", weight);
                this.currentUnitString = "兩";
                break;
            case 15:
                // 1 tael Taiwan (兩) = 37.5 グラム
                weight = rawWeight / 37.5f;
                strValue = String.format("%.2f", weight);
                this.currentUnitString = "兩";
                break;
            case 16:
                // 1 tael Hong Kong = 37.8 グラム
                weight = rawWeight / 37.8f;
                strValue = String.format("%.2f", weight);
                this.currentUnitString = "兩";
                break;
            case 17:
                // 1 catty PRC = 500 gram
                weight = rawWeight / 500;
                strValue = String.format("%.2f", weight);
                this.currentUnitString = "斤";
                break;
            case 18:
                // 1 catty taiwan = 600 gram
                weight = rawWeight / 600.0f;
                strValue = String.format("%.2f", weight);
                this.currentUnitString = "斤";
                break;
            case 19:
                weight = rawWeight / 604.7898f;
                strValue = String.format("%.2f", weight);
                this.currentUnitString = "斤";
                break;
            default:
                break;
        }

        // convertedWeight is stored before the overload check, so an overloaded reading still sets
        // it and Add Food can record it.
        this.convertedWeight = (float) weight;

        // Overload limits apply to the untared scale reading
        if (mainActivity.readingDecimal == 0) {
            // readingDecimal picks the limit on the untared reading: 0 means above 4999 g, 1 above
            // 3000, 2 above 500; other values have no limit. Only the shown text changes, and
            // speech then says "overload" with the unit.
            if (this.rawWeight > 4999) strValue = "overload";
        } else if (mainActivity.readingDecimal == 1) {
            if (this.rawWeight > 3000) strValue = "overload";
        } else if (mainActivity.readingDecimal == 2) {
            if (this.rawWeight > 500) strValue = "overload";
        }

        final String strDisplayValue = strValue;
        // runOnUiThread runs at once when already on the UI thread and otherwise posts, so the
        // views are never written from a device thread.
        mainActivity.runOnUiThread(new Runnable() {

            public void run() {

                weightReadingInfoTextView.setText(strDisplayValue);
                unitChangeButton.setText(currentUnitString);
                // The top-right corner shows the untared reading in whole grams by int cast: 12.9
                // shows "12 g".
                topRightTextView.setText(String.format("%d %s", (int) HomeFragment.this.rawWeight, "g"));
                weightReadingRightTextView.setText(strDisplayValue);
            }
        });

        // The spoken text adds the long unit name, e.g. "0.250 kilogram".
        strValue = strValue + " " + strUnit;

        // Speech needs more than 2 seconds since the last speech, as measured by
        // IDUtilityManager.secondsBetween, and a change from the last spoken weight of over 2 g or
        // under 1 g that is not exactly zero. With 100 last spoken: 103 is spoken, 101.5 is
        // neither spoken nor recorded, 100.4 is spoken, and 100 is recorded but not spoken.
        if (mainActivity.isSpeakerEnabled == true) {

            Date currentDate = new Date();
            long timeDifference = IDUtilityManager.secondsBetween(lastSpeechDate, currentDate);
            Log.d(Constant.TEXT_LOG, "timeDifference :" + timeDifference);

            double weightDifference = rawWeight - lastSpokenWeight;
            Log.d(Constant.TEXT_LOG, "weightDifference :" + weightDifference);

            weightDifference = Math.abs(weightDifference);

            if (timeDifference > 2) {

                if ((weightDifference > 2) || (weightDifference < 1)) {

                    // An exact repeat still resets the time and weight, so the next check starts
                    // from this moment.
                    Boolean isEqual = rawWeight == lastSpokenWeight ? true : false;
                    lastSpokenWeight = rawWeight;
                    lastSpeechDate = currentDate;

                    if (isEqual == false) {
                        mainActivity.textToSpeech(strValue);
                    }
                }
            }
        } else {
            // With the speaker off the weight is still tracked, so turning it on does not speak a
            // reading that has not changed; lastSpeechDate is left alone.
            lastSpokenWeight = rawWeight;
        }


        // Each landscape display's unit is recovered from its label text, so those labels must
        // hold exact unitLabels entries; any other text gives -1.
        int rightModeUnitType = unitLabels.indexOf(unitRightModeTextView.getText().toString());
        int leftDualUnitType = unitLabels.indexOf(unitLeftDualTextView.getText().toString());
        int rightDualUnitType = unitLabels.indexOf(unitRightDualTextView.getText().toString());

        // All three displays are refreshed on every reading, whether or not dual mode is showing.
        changeUnitDualMode(rightModeUnitType, "dual");
        changeUnitDualMode(rightDualUnitType, "right");
        changeUnitDualMode(leftDualUnitType, "left");
    }

    public boolean isAnyFoodAssigned() {

        // True once any row's name is non-null and not "SELECT"; an empty plate gives false.
        boolean bCheckAny = false;

        for (FoodItem fItem : mainActivity.items) {

            String strCheckFood = fItem.foodType.foodName;
            if (!"SELECT".equals(strCheckFood) && strCheckFood != null) {

                bCheckAny = true;
                break;
            }
        }

        return bCheckAny;
    }

    public void loadData(String tag) {

        // The host activity is fetched here when not yet set.
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }

        // The selection is taken out of the arguments once used, so a later view creation
        // doesn't replay it into the row at indexPathSelected.
        Bundle bundle = this.getArguments();
        if (bundle != null) {

            String strFoodItemKey = "SELECTED_FOOD_JSON";
            // The key holds a whole FoodItem as JSON, written by the screen that navigated back
            // here.
            String strJSONFoodTypeSelected = bundle.getString(strFoodItemKey, "");

            // An empty or missing string leaves the plate unchanged; otherwise addFood writes the
            // food into the row at indexPathSelected.
            if (strJSONFoodTypeSelected != null && strJSONFoodTypeSelected.length() > 0) {
                Gson gson = new Gson();
                FoodItem selectedFood = gson.fromJson(strJSONFoodTypeSelected, FoodItem.class);
                addFood(selectedFood);
                bundle.remove(strFoodItemKey);
            }
        }
    }

    public void loadNutritionFacts() {

        // Copies the strings built by updateTotalUI into the standard facts layout. The views are
        // looked up on every call and exist only when setNutritionFacts added that layout, which
        // panelListener ensures by choosing the loader with the same loginType test.
        TextView tvValue_Total = (TextView) rootView.findViewById(R.id.tvValue_Total);
        TextView tvValue_Calories = (TextView) rootView.findViewById(R.id.tvValue_Calories);
        TextView tvValue_TotalFat = (TextView) rootView.findViewById(R.id.tvValue_TotalFat);
        TextView tvValue_SatFat = (TextView) rootView.findViewById(R.id.tvValue_SatFat);
        TextView tvValue_TransFat = (TextView) rootView.findViewById(R.id.tvValue_TransFat);

        TextView tvValue_Cholestrol = (TextView) rootView.findViewById(R.id.tvValue_Cholestrol);
        TextView tvValue_Sodium = (TextView) rootView.findViewById(R.id.tvValue_Sodium);
        TextView tvValue_Potassium = (TextView) rootView.findViewById(R.id.tvValue_Potassium);

        TextView tvValue_Carbs = (TextView) rootView.findViewById(R.id.tvValue_Carbs);
        TextView tvValue_Fiber = (TextView) rootView.findViewById(R.id.tvValue_Fiber);
        TextView tvValue_Sugar = (TextView) rootView.findViewById(R.id.tvValue_Sugar);
        TextView tvValue_Protein = (TextView) rootView.findViewById(R.id.tvValue_Protein);

        tvValue_Total.setText(totalWeightText);
        tvValue_Calories.setText(totalCaloriesText);
        tvValue_TotalFat.setText(totalFatText);
        tvValue_SatFat.setText(satFatText);
        tvValue_TransFat.setText(transFatText);

        tvValue_Cholestrol.setText(cholesterolText);
        tvValue_Sodium.setText(sodiumText);
        tvValue_Potassium.setText(potassiumText);

        tvValue_Carbs.setText(totalCarbsText);
        tvValue_Fiber.setText(fiberText);
        tvValue_Sugar.setText(sugarText);
        tvValue_Protein.setText(proteinText);
    }

    public void loadNutritionFactsWW() {

        // The ww layout shows five totals only: calories, carbs, saturated fat, sugar and protein.
        TextView tvValue_Calories = (TextView) rootView.findViewById(R.id.tvValue_Calories_WW);
        TextView tvValue_Carbs = (TextView) rootView.findViewById(R.id.tvValue_Carbs_WW);
        TextView tvValue_SatFat = (TextView) rootView.findViewById(R.id.tvValue_SatFat_WW);
        TextView tvValue_Sugar = (TextView) rootView.findViewById(R.id.tvValue_Sugar_WW);
        TextView tvValue_Protein = (TextView) rootView.findViewById(R.id.tvValue_Protein_WW);

        tvValue_Calories.setText(totalCaloriesText);
        tvValue_Carbs.setText(totalCarbsText);
        tvValue_SatFat.setText(satFatText);
        tvValue_Sugar.setText(sugarText);
        tvValue_Protein.setText(proteinText);
    }

    void saveOfflineData(JSONObject obj) {

        // Closes the progress dialog first, then appends an entry of date and data to the
        // "offlineData" array in the JSON file, keeping earlier entries; the date is Date.toString
        // in the device's time zone. The confirmation shows only after the file is saved; a
        // JSONException skips both.
        mainActivity.hidepDialog();

        String jsonStr = JSONFileManager.getData(mainActivity);
        try {
            Date date = new Date();

            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray;
            if (jsonObject.has("offlineData")) {
                // getString on an array value returns its JSON text, which is parsed again into a
                // new array, so a stored array or string both work.
                jsonArray = new JSONArray(jsonObject.getString("offlineData"));
            } else {
                jsonArray = new JSONArray();
            }

            // The posted object is nested whole under "data"; the date beside it marks when it was
            // queued.
            JSONObject parentObject = new JSONObject();
            parentObject.put("date", date.toString());
            parentObject.put("data", obj);

            jsonArray.put(parentObject);

            jsonObject.put("offlineData", jsonArray);
            jsonStr = jsonObject.toString();

            JSONFileManager.saveData(mainActivity, jsonStr);

            String strTitle = Constant.MSG_ATTENTION;
            String strMsg = "The food item(s) is now logged into your Smartchef account";
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(mainActivity, R.style.MyAlertDialogStyle);
            alertDialog.setTitle(strTitle);
            alertDialog.setMessage(strMsg);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialog.show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the current untared reading off the row's weight and scales its nutrients in the same
     * proportion: a 300 g row with 450 kcal and a reading of 120 becomes 180 g with 450 / 300 ×
     * 180 = 270 kcal. The row's unit code must be 0 to 19 to index GRAMS_PER_UNIT.
     */
    @Override
    public void netClicked(int indexPath) {

        FoodItem food = mainActivity.items.get(indexPath);

        float oldCalorie = food.foodType.calorie;
        // Works in grams, like updateClicked: the row's weight in grams less the untared
        // rawWeight, not the displayed value.
        float oldWeight = food.weight * GRAMS_PER_UNIT[food.weightUnitType];
        float newWeight = oldWeight - rawWeight;

        // A reading heavier than the row stops here with an alert and leaves the row unchanged.
        if (newWeight < 0) {

            String strTitle = Constant.MSG_ATTENTION;
            String strMsg = "Negative weight detected. Net function can not be executed.";
            IDUtilityManager.showOKAlert(mainActivity, strTitle, strMsg);
            return;
        }

        // The row takes the current unit, as with Update.
        food.weight = newWeight / GRAMS_PER_UNIT[this.currentUnitType];
        // weightInGrams takes the same value as weight, as in addFoodHome, so both are in the
        // current unit: 180 g in kilograms gives 0.18 in each.
        food.weightInGrams = food.weight;
        food.weightUnitType = this.currentUnitType;
        food.currentUnit = this.currentUnitString;

        // Each nutrient is divided by the old grams and multiplied by the new; spv scales too, so
        // points shrink with the weight.
        food.foodType.calorie = (oldCalorie / oldWeight) * newWeight;
        food.foodType.alcohol = (food.foodType.alcohol / oldWeight) * newWeight;
        food.foodType.carbs = (food.foodType.carbs / oldWeight) * newWeight;
        food.foodType.fat = (food.foodType.fat / oldWeight) * newWeight;
        food.foodType.fatSat = (food.foodType.fatSat / oldWeight) * newWeight;
        food.foodType.fatTrans = (food.foodType.fatTrans / oldWeight) * newWeight;
        food.foodType.cholestrol = (food.foodType.cholestrol / oldWeight) * newWeight;
        food.foodType.sodium = (food.foodType.sodium / oldWeight) * newWeight;
        food.foodType.potassium = (food.foodType.potassium / oldWeight) * newWeight;
        food.foodType.fiber = (food.foodType.fiber / oldWeight) * newWeight;
        food.foodType.protein = (food.foodType.protein / oldWeight) * newWeight;
        food.foodType.sugarAlcohol = (food.foodType.sugarAlcohol / oldWeight) * newWeight;
        food.foodType.sugar = (food.foodType.sugar / oldWeight) * newWeight;
        food.foodType.spv = (food.foodType.spv / oldWeight) * newWeight;

        // set puts back the same row object; the notifies redraw this list and, when present,
        // MyPlate.
        mainActivity.items.set(indexPath, food);
        foodAdapter.notifyDataSetChanged();
        updateTotalUI();

        //MyPlate screen
        if (null != myPlateFragment) {
            myPlateFragment.foodAdapter.notifyDataSetChanged();
        }
    }

    public void netClickedNutrientsDetails() {

        // Same as netClicked for the row already selected, e.g. from a details screen.
        netClicked(mainActivity.indexPathSelected);
    }

    @Override
    public void notificationBatteryStatusUpdate(int imageResouceID) {

        // The same icon goes to the portrait and landscape buttons; either may be null before its
        // setup has run.
        if (batteryStatusButton != null) {
            batteryStatusButton.setImageResource(imageResouceID);
        }

        if (batteryStatusButtonLandscape != null) {
            batteryStatusButtonLandscape.setImageResource(imageResouceID);
        }
    }

    /**
     * Entry point for scale readings. showManualWeightEntryAlert also calls it. The unit is
     * re-synced from mainActivity.currentUnitType on every reading.
     */
    @Override
    public void notificationWeightReadingUpdate(float weightReading, String deviceID, int readingID) {

        // Readings are ignored until the host activity is known.
        if (mainActivity != null) {
            // The unit code is copied from mainActivity each time, together with its unitTypes
            // label.
            if (this.currentUnitType < this.unitTypes.length) {
                if (this.unitTypes != null) {
                    this.currentUnitType = mainActivity.currentUnitType;
                    this.currentUnitString = this.unitTypes[this.currentUnitType];
                }
            }

            // Kept so the manual entry dialog can pass the same id back.
            this.readingId = readingID;

            // Non-empty ids are recorded once each, in order of arrival.
            if (deviceID != null) {
                if (deviceID.length() > 0) {
                    if (!deviceIdList.contains(deviceID)) {
                        deviceIdList.add(deviceID);
                    }
                }
            }

            // Which readings are shown: nutridisk and nutriscale accept any reading; otherwise the
            // first recorded id is locked in and only readings with that id pass. E.g. readings
            // from A then B: A is locked and B's readings are dropped.
            if (mainActivity.deviceConnected.equals("nutridisk") || mainActivity.deviceConnected.equals("nutriscale")) {

                rawWeight = weightReading;
                handleWeightEntry();

            } else if ((currentDeviceId.length() == 0) && (deviceIdList.size() > 0)) {

                // The first id seen becomes the locked device, and this same reading is shown.
                currentDeviceId = deviceIdList.get(0);
                rawWeight = weightReading;
                handleWeightEntry();

            } else if (currentDeviceId.equals(deviceID)) {

                // A reading passes when its id equals the locked one. While none is locked and no
                // id has been seen, an empty id equals the empty currentDeviceId and passes too.
                rawWeight = weightReading;
                handleWeightEntry();
            }

            // The connection status is refreshed on every reading, shown or not.
            updateBlueToothStatus(this.mainActivity.isConnected);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Landscape shows the placeholder over the portrait content and hides the bottom
        // navigation; portrait reverses both. The fragment and its views stay the same, only
        // visibility changes.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            this.landscapeModePlaceholder.setVisibility(View.VISIBLE);
            mainActivity.hideBottomNavigation(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            this.landscapeModePlaceholder.setVisibility(View.INVISIBLE);
            mainActivity.hideBottomNavigation(false);

        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Sets up the state other callbacks read: host activity, a fresh device list, preferences,
        // loginType, and registration as the activity's listener and homeFragment.
        mainActivity = (MainActivity) getActivity();
        // Full-sensor orientation lets device rotation switch into the landscape display.
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        mainActivity.setDrawerLocked(false);

        // Each new view starts with no device locked, so the next reading's id is locked afresh.
        deviceIdList = new ArrayList<String>();
        currentDeviceId = "";

        totalTextView = (TextView) rootView.findViewById(R.id.tvTotal);
        weightReadingInfoTextView = (TextView) rootView.findViewById(R.id.tvWeightReading_Info);
        // Default theme until setColorThemeDisplay chooses one by loginType.
        colorTheme = "#a8ca78";
        panelListener();
        dbManager = DBManager.getInstance(mainActivity);
        preferences = mainActivity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // "" when no login is stored; every branch compares against this string with equals.
        loginType = preferences.getString(Constant.PREF_LOGIN, "");

        // Registering as listener routes readings, battery and Bluetooth updates to this fragment;
        // homeFragment lets the activity reach it directly.
        if (mainActivity != null) {
            mainActivity.setActivityListener(this);
            mainActivity.homeFragment = this;
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the battery timer started in onViewCreated; a Timer runs on its own thread until
        // it is cancelled.
        myTimer.cancel();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Builds the screen in the order later steps need: theme (which binds the buttons,
        // including foodDiaryButton that setUpButtonActions wires), facts layout, unit lists,
        // landscape views before the first status update, adapter, goals, timer, then any pending
        // selected food and totals.
        navController = Navigation.findNavController(view);
        // The status text uses the tvTitle_Alert_info id, looked up in this fragment's layout.
        blueToothStatusTextView = (TextView) rootView.findViewById(R.id.tvTitle_Alert_info);

        // Later replaced by getTrackURLWW or getURLWW when either runs.
        country = preferences.getString(Constant.PREF_COUNTRY, "");

        setColorThemeDisplay();
        setNutritionFacts();
        panelListener();

        // Unit resets to gram each time the view is created; the next reading copies
        // mainActivity's unit code back in.
        currentUnitType = 0;
        currentUnitString = "g";
        // Starts the speech clock now, so no reading is spoken in the first seconds.
        lastSpeechDate = new Date();

        // The order fixes codes 0 to 10 for every conversion switch and for GRAMS_PER_UNIT.
        unitTypes = new String[]{
                LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_GRAM),
                LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_KG),
                LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_LB),
                LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_OZ),
                LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_FLOZ),
                LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_ML_WATER),
                LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_ML_MILK),
                LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_GN),
                LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_CT),
                LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_DWT),
                LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_OZT)
        };

        // Positions 0–10 match unitTypes, 11–19 are the Chinese units and 20–28 the cups: a
        // landscape pick is used as the unit code.
        unitLabels = new ArrayList<String>();
        unitLabels.add(LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_GRAM));
        unitLabels.add(LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_KG));
        unitLabels.add(LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_LB));
        unitLabels.add(LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_OZ));
        unitLabels.add(LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_FLOZ));
        unitLabels.add(LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_ML_WATER));
        unitLabels.add(LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_ML_MILK));
        unitLabels.add(LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_GN));
        unitLabels.add(LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_CT));
        unitLabels.add(LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_DWT));
        unitLabels.add(LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_OZT));

        unitLabels.add("钱（大陆)");
        unitLabels.add("錢（台灣)");
        unitLabels.add("錢（香港)");
        unitLabels.add("兩（大陆)");
        unitLabels.add("兩（台灣)");
        unitLabels.add("兩（香港)");
        unitLabels.add("斤（大陆)");
        unitLabels.add("斤（台灣)");
        unitLabels.add("斤（香港)");

        // Positions 20 to 28 have no unitTypes entry; only the landscape pickers reach them
        // through changeUnitDualMode.
        unitLabels.add("Cup - Butter");
        unitLabels.add("Cup - All purpose flour");
        unitLabels.add("Cup - Confectioners Sugar");
        unitLabels.add("Cup - Bread Flour");
        unitLabels.add("Cup - Rolled Oats");
        unitLabels.add("Cup - White Sugar (Granulated)");
        unitLabels.add("Cup - Packed Brown Sugar");
        unitLabels.add("Tbsp - Honey, Molasses & Syrup");
        unitLabels.add("Cup - Honey, Molasses & Syrup");

        // SmartChef users in China mode also get the Chinese units, codes 11–19, in the portrait
        // picker.
        if (loginType.equals("smartchef") && mainActivity.isChinaSpecific()) {

            // China mode list: the same 11 entries plus the nine labels for codes 11 to 19, 20
            // entries in all.
            unitTypes = new String[]{
                    LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_GRAM),
                    LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_KG),
                    LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_LB),
                    LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_OZ),
                    LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_FLOZ),
                    LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_ML_WATER),
                    LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_ML_MILK),
                    LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_GN),
                    LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_CT),
                    LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_DWT),
                    LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_OZT),
                    "钱（大陆)",
                    "錢（台灣)",
                    "錢（香港)",
                    "兩（大陆)",
                    "兩（台灣)",
                    "兩（香港)",
                    "斤（大陆)",
                    "斤（台灣)",
                    "斤（香港)",
            };
        }


        // Tapping the reading opens manual entry, limited to a daily number of uses stored in
        // preferences.
        weightReadingInfoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ManualWeightEntry manualEntry = getDataManualWeightEntry();

                // No stored record counts as today with 5 uses.
                if (manualEntry == null) {
                    manualEntry = new ManualWeightEntry();
                    manualEntry.count = 5;
                    manualEntry.date = new Date();
                }

                int count = manualEntry.count;

                Date today = new Date();
                Date dateFromDB = manualEntry.date;
                // DateUtils.isToday compares with the current day in the device's time zone.
                Boolean isRecordFromToday = DateUtils.isToday(dateFromDB.getTime());

                // Today with uses left shows the dialog with the stored count; with 0 left, an
                // alert. A record from an earlier day offers 5 again whatever count it holds, e.g.
                // 0 yesterday gives 5. A future date only logs.
                if (isRecordFromToday) {
                    //Is today date
                    if (count > 0) {
                        showManualWeightEntryAlert(manualEntry.count);
                    } else {
                        IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ATTENTION, "Manual Entry Function can only be used 5 times per day");
                    }
                } else {
                    if (today.after(dateFromDB)) {
                        //Past day
                        showManualWeightEntryAlert(5);
                    } else {
                        //Future day
                        Log.d(Constant.TEXT_LOG, "The date is future day, we can't enable feature");
                    }
                }
            }
        });

        // The placeholder is bound before setUpLandscapeMode adds the landscape layout into it.
        landscapeModePlaceholder = (RelativeLayout) rootView.findViewById(R.id.landscape_mode_placeholder);
        setUpLandscapeMode();

        //RecyclerView
        if (mainActivity.items == null) {
            // The plate list is created when the activity has none, so the adapter never gets
            // null.
            mainActivity.items = new ArrayList<>();
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mainActivity));
        // The adapter keeps a reference to the list itself, so changes made elsewhere appear after
        // a notify.
        foodAdapter = new HomeRecyclerViewAdapter(this.mainActivity, this, mainActivity.items, this.colorTheme, loginType);
        recyclerView.setAdapter(foodAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        // Goals are loaded before the buttons are wired and before any totals are drawn.
        getNutritionGoals();
        setUpButtonActions();

        // Runs after setUpLandscapeMode, so the landscape status icon exists.
        updateBlueToothStatus(this.mainActivity.isConnected);

        //GoogleFit Auth
        Boolean isGoogleFitAuthorized = preferences.getBoolean(Constant.AUTH_GOOGLEFIT, false);
        // Google Fit authorization is requested again each time the view is created while the
        // saved flag is set.
        if (isGoogleFitAuthorized) {
            mainActivity.doGoolgeFitAuth();
        }

        // Requests battery status every second, starting at once, for nutridisk and nutriscale
        // only. It runs on the Timer's own thread until the view is destroyed.
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                if ((mainActivity.deviceConnected.contains("nutridisk")) || (mainActivity.deviceConnected.contains("nutriscale"))) {
                    mainActivity.sendBTCommand("battery");
                }
            }
        }, 0, 1000);

        // The pending selected food is applied after the adapter exists, so addFood's notify
        // reaches it; the totals follow.
        loadData("");
        updateTotalUI();

        // The activity is asked to handle any queued offline entries each time this view is
        // created.
        mainActivity.prepareToPostOfflineData();
    }

    public void panelListener() {

        // Called from onCreateView and onViewCreated; each call adds one more slide listener to
        // the same panel.
        mLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

                // The facts are refreshed on every slide callback, which fires many times during
                // one drag.
                if (loginType.equals("ww")) {
                    loadNutritionFactsWW();
                } else {
                    loadNutritionFacts();
                }

                Log.i(Constant.TEXT_LOG, "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                Log.i(Constant.TEXT_LOG, "onPanelStateChanged " + newState);

            }
        });

        // Tapping the faded area collapses the panel.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
    }

    //region //Tracking
    public void prepareForTrackingFitbit(Boolean bAnyFoodAssigned) {

        // Asks for a meal and sends every row to Fitbit with mealTypeId set to the list index plus
        // one: Breakfast gives "1", Lunch at index 2 gives "3", Anytime gives "7".
        if (!bAnyFoodAssigned) {
            IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ATTENTION, LocalizationHelper.getLocalizedString(mainActivity, R.string.TELLFOODITEMISFIRST));
        } else {

            ArrayList<String> mList = new ArrayList<String>();

            // The trailing numbers are list indexes; the sent id is one higher.
            mList.add(Constant.MSG_BREAKFAST);   //0
            mList.add(Constant.MSG_MORNING);     //1
            mList.add(Constant.MSG_LUNCH);       //2
            mList.add(Constant.MSG_AFTERNOON);   //3
            mList.add(Constant.MSG_DINNER);      //4
            mList.add(Constant.MSG_AFTERDINNER); //5
            mList.add(Constant.MSG_ANYTIME);     //6

            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            builder.setTitle(LocalizationHelper.getLocalizedString(mainActivity, R.string.CHOOSEMEALTIME));

            String[] items = mList.toArray(new String[0]);
            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {

                    String strMealType = String.valueOf(item + 1);
                    submitFoodListFitbit(strMealType);
                }
            });

            builder.show();
        }
    }

    public void prepareForTrackingGoogleFit(Boolean bAnyFoodAssigned) {

        // Without a Google Fit client this only offers to reconnect; neither answer logs food, so
        // the user must track again after connecting.
        if (mainActivity.mApiClient == null) {

            String strTitle = Constant.MSG_ATTENTION;
            String strMsg = "Would you like to keep Google Fit connection";
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(mainActivity, R.style.MyAlertDialogStyle);
            alertDialog.setTitle(strTitle);
            alertDialog.setMessage(strMsg);
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    // Ok starts the activity's authorization flow.
                    mainActivity.doGoolgeFitAuth();
                }
            });
            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    // No leaves the client unset, so the next Track asks again.
                    mainActivity.mApiClient = null;
                }
            });
            alertDialog.create().show();

        } else {

            // Connected: a plate with no named food stops at an alert.
            if (!bAnyFoodAssigned) {
                IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ATTENTION, Constant.MSG_TELLFOODITEMISFIRST);
            } else {

                final CharSequence[] items = {
                        Constant.MSG_BREAKFAST,
                        Constant.MSG_LUNCH,
                        Constant.MSG_DINNER,
                        Constant.MSG_SNACKS
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setTitle(Constant.MSG_CHOOSEMEALTIME);
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {

                        // Meal type is the index plus one: Breakfast 1, Lunch 2, Dinner 3, Snacks
                        // 4.
                        int mealIndex = item + 1;
                        String strMealType = String.valueOf(mealIndex);
                        submitFoodListGoogleFit(mealIndex);
                    }
                });
                builder.show();
            }
        }
    }

    public void prepareForTrackingWW(Boolean bAnyFoodAssigned) {

        // A plate with no named food stops at an alert before the meal list appears.
        if (!bAnyFoodAssigned) {
            IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ATTENTION, Constant.MSG_TELLFOODITEMISFIRST);
        } else {

            final CharSequence[] items = {
                    Constant.MSG_BREAKFAST,
                    Constant.MSG_LUNCH,
                    Constant.MSG_DINNER,
                    Constant.MSG_SNACKS
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            builder.setTitle(Constant.MSG_CHOOSEMEALTIME);

            builder.setItems(items, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int item) {
                    // The index is sent as "0" to "3"; submitFoodListWW turns it into a
                    // time-of-day name.
                    String strMealType = String.valueOf(item);
                    submitFoodListWW(strMealType);
                }
            });

            builder.show();
        }
    }
    //endregion

    @Override
    public void rowDidClicked(int indexPath) {

        // The index is stored before the bounds check, so an index past the end is still saved
        // even though nothing opens.
        mainActivity.indexPathSelected = indexPath;

        if (mainActivity.indexPathSelected < mainActivity.items.size()) {

            FoodItem fItem = mainActivity.items.get(indexPath);
            String foodName = fItem.foodType.foodName;
            Gson gson = new Gson();
            String strFoodJson = gson.toJson(fItem);

            Bundle bundle = new Bundle();
            bundle.putString("SELECTED_FOOD", strFoodJson);

            // Placeholder rows, or rows with no name, go to keyword search to pick a food; named
            // rows open the details screen with the row as JSON, in its ww variant for ww logins.
            if ("SELECT".equals(foodName) || foodName == null) {

                callKeyWordSearch(fItem.weightInGrams, fItem.weightUnitType);

            } else {

                if (loginType.equals("ww")) {
                    navController.navigate(R.id.action_homeFragment_to_nutrientsDetailsWWFragment, bundle);
                } else {
                    navController.navigate(R.id.action_homeFragment_to_nutrientsDetailsFragment, bundle);
                }
            }
        }
    }

    public void saveRecipeWW(String strRecipeName) {

        // Sends the plate to the ww custom-recipes endpoint as one recipe with one serving, one
        // ingredient per row in plate order. The progress dialog opened here is hidden in the
        // failure callback and again at the end of a response.
        mainActivity.showpDialog();

        ArrayList<JSONObject> itemJObject = new ArrayList<JSONObject>();

        for (int i = 0; i < mainActivity.items.size(); i++) {

            FoodItem fItem = mainActivity.items.get(i);

            // Each ingredient keeps the row's food id and version id; its unitID is sent as the
            // portion id.
            String strItemId = fItem.foodType.foodID;
            String strItemVersionId = fItem.foodType.versionID;
            String strPortionId = fItem.foodType.unitID;
            float dWeightInGram = fItem.weightInGrams;

            String strItemType = "WWFOOD";

            // Locale.US keeps a dot as the decimal mark: 150 gives "150.00" whatever the device
            // locale.
            String strGram = String.format(Locale.US, "%.2f", dWeightInGram);

            String strIsZeroPoints = "false";
            // A row with spv exactly 0 is flagged as zero points, sent as the string "true".
            if (fItem.foodType.spv == 0) {
                strIsZeroPoints = "true";
            }

            // Sequence numbers start at 1 in plate order.
            String strItemSequence = String.format("%d", (i + 1));

            JSONObject jsObject = new JSONObject();
            try {

                jsObject.put("itemId", strItemId);
                jsObject.put("itemVersionId", strItemVersionId);
                jsObject.put("itemType", strItemType);
                jsObject.put("portionId", strPortionId);
                jsObject.put("quantity", strGram);
                jsObject.put("note", "diced");
                jsObject.put("itemSequence", strItemSequence);
                jsObject.put("isZeroPoints", strIsZeroPoints);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            itemJObject.add(jsObject);
        }

        // getURLWW ends with a slash, so this path starts without one.
        String strURLPath = "api/v3/cmx/members/~/custom-foods/recipes";
        String strURL = getURLWW();
        String strFullURL = String.format("%s%s", strURL, strURLPath);

        JSONObject postData = new JSONObject();
        try {

            JSONArray arrIngredients = new JSONArray(itemJObject);
            JSONArray arrInstructions = new JSONArray();

            JSONObject objParent = new JSONObject();
            objParent.put("itemType", "WWFOOD");

            postData.put("name", strRecipeName);
            // Fixed recipe fields: one serving, no instructions or times, and a parent marked
            // WWFOOD.
            postData.put("servingSize", 1);
            postData.put("ingredients", arrIngredients);
            postData.put("instructions", arrInstructions);
            postData.put("preparationTime", "");
            postData.put("cookTime", "");
            postData.put("difficultyLevel", "NA");
            postData.put("isBlended", false);
            postData.put("description", "");
            postData.put("note", "");
            postData.put("parent", objParent
            );

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(Constant.TEXT_LOG, "saveRecipeWW->Error:Parameter" + e.getLocalizedMessage());
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), postData.toString());

        OkHttpClient client = new OkHttpClient();

        // An empty stored token gives an Authorization header of "Bearer " alone.
        String strWWToken = preferences.getString(Constant.WW_TOKEN, "");
        String strAccessToken = String.format("Bearer %s", strWWToken);

        Request request = new Request.Builder()
                .url(strFullURL)
                .post(body)
                .header("Content-Type", "application/json")
                .header("Authorization", strAccessToken)
                .build();

        // Both callbacks run on OkHttp's background threads; the success alert is posted to the UI
        // thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                call.cancel();
                mainActivity.hidepDialog();
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {

                String strJson = response.body().string();
                // Only status 201 shows the success alert; any other status is logged and the user
                // sees no message.
                if (response.code() == 201) {

                    try {

                        final JSONObject jResultObject = new JSONObject(strJson);
                        mainActivity.runOnUiThread(new Runnable() {

                            public void run() {

                                String strTitle = Constant.MSG_ATTENTION;
                                String strMsg = "Food saved successfully";

                                android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(mainActivity, R.style.MyAlertDialogStyle);
                                alertDialog.setTitle(strTitle);
                                alertDialog.setMessage(strMsg);
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                                alertDialog.create().show();

                                Log.d(Constant.TEXT_LOG, "Response FoodSave:" + strJson);
                            }
                        });

                    } catch (Exception e) {
                        mainActivity.hidepDialog();
                        e.printStackTrace();
                        Log.d(Constant.TEXT_LOG, "saveRecipeWW Error: " + e.getMessage());
                    }

                } else {
                    Log.d(Constant.TEXT_LOG, "saveRecipeWW Error: " + strJson);
                }

                // Reached after every response, so the progress dialog closes whether or not the
                // save succeeded.
                mainActivity.hidepDialog();
            }
        });
    }

    // Doubles single quotes so a value can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        // E.g. it's becomes it''s; null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    public void saveRecipetoDB(String recipeName) {

        // Saves the plate as a local recipe: one recipeIngredients row per plate row, then one
        // recipeName row listing the ingredients that were inserted.
        int nCount = dbManager.getDataFromDB("SELECT * FROM recipeName").size();

        // recipeId comes from the number of stored recipes: 0 when there are none, otherwise that
        // count plus one, e.g. 3 stored gives 4.
        int recipeId = nCount == 0 ? 0 : nCount + 1;
        float recipeWeight = 0;

        ArrayList<HashMap<String, String>> ingredients = new ArrayList<HashMap<String, String>>();
        for (int n = 0; n < mainActivity.items.size(); n++) {

            FoodItem fItem = mainActivity.items.get(n);

            String strName = fItem.foodType.foodName;
            // The weightInGram column takes fItem.weight, the row's weight in its own unit.
            float dWeightInGram = fItem.weight;

            float dCalories = fItem.foodType.calorie;
            float dFat = fItem.foodType.fat;
            float dFatSat = fItem.foodType.fatSat;
            float dFatTrans = fItem.foodType.fatTrans;
            float dCholestrol = fItem.foodType.cholestrol;
            float dSodium = fItem.foodType.sodium;
            float dPotassium = fItem.foodType.potassium;
            float dCarbo = fItem.foodType.carbs;
            float dFiber = fItem.foodType.fiber;
            float dSugar = fItem.foodType.sugar;
            float dProtein = fItem.foodType.protein;
            String picSource = fItem.foodType.picSource;

            String strID = fItem.foodType.foodID;
            // A row with no food id is stored with the id "1212".
            if (strID == null) {
                strID = "1212";
            }

            // Locale.US makes every %f use a dot; text values go through escapeSql so a quote
            // cannot end the SQL string early.
            String strInsertSql = String.format(Locale.US, "insert into recipeIngredients(ingredientNameID, ingredientID, name, weightInGram,calories,totalFat,saturatedFat,transFat,cholesterol,sodium,potassium,totalCarbs,dietaryFiber,sugars,protein,image) values(null,'%s','%s',%f,%f,%f,%f,%f,%f,%f,%f,%f,%f,%f,%f,'%s')", escapeSql(strID), escapeSql(strName), dWeightInGram, dCalories, dFat, dFatSat, dFatTrans, dCholestrol, dSodium, dPotassium, dCarbo, dFiber, dSugar, dProtein, escapeSql(picSource));
            boolean bSuccess = dbManager.executeQuery(strInsertSql);
            // Only rows whose insert succeeded join the recipe's lists and weight; failed rows are
            // logged and skipped.
            if (bSuccess) {

                HashMap<String, String> ingredientInfo = new HashMap<String, String>();
                Log.d(Constant.TEXT_LOG, "insert Ingredients: success:" + strName);
                ingredientInfo.put("IngredientsID", fItem.foodType.foodID);
                ingredientInfo.put("IngredientsName", strName);
                ingredientInfo.put("IngredientsCalorie", String.format("%f", dCalories));

                recipeWeight = recipeWeight + fItem.weight;
                ingredients.add(ingredientInfo);
            } else {
                Log.d(Constant.TEXT_LOG, "insert Ingredients: fail");
            }
        }

        // Each list gets "~" after every entry, trailing one included: ids 12 and 34 give
        // "12~34~". Calories use %f, e.g. "120.000000~".
        StringBuffer ingredientsID = new StringBuffer();
        StringBuffer ingredientsName = new StringBuffer();
        StringBuffer ingredientsCalorie = new StringBuffer();

        for (int i = 0; i < ingredients.size(); i++) {

            HashMap<String, String> ingredientInfo = ingredients.get(i);
            String strID = ingredientInfo.get("IngredientsID");
            String strName = ingredientInfo.get("IngredientsName");
            String strCalorie = ingredientInfo.get("IngredientsCalorie");

            ingredientsID.append(strID + "~");
            ingredientsName.append(strName + "~");
            ingredientsCalorie.append(strCalorie + "~");
        }

        String strIngredientsID = ingredientsID.toString();
        String strIngredientsName = ingredientsName.toString();
        String strIngredientsCalorie = ingredientsCalorie.toString();
        int nIngredientsCount = ingredients.size();

        // The recipe row stores the joined lists, the count of inserted ingredients, their summed
        // weight, and "none" for image and notes.
        String strInsertSql = String.format(Locale.US, "insert into recipeName(recipeNameID,recipeID, name,ingredientsID,ingredientsName,ingredientsNum,IngredientsCalorie,weightInGram,image,notes) values(null,%d,'%s','%s','%s',%d,'%s',%f,'%s','%s')", recipeId, escapeSql(recipeName), escapeSql(strIngredientsID), escapeSql(strIngredientsName), nIngredientsCount, strIngredientsCalorie, recipeWeight, "none", "none");
        Boolean bSuccess = dbManager.executeQuery(strInsertSql);

        // The success alert appears only when the recipe row itself was inserted.
        if (bSuccess == true) {

            Log.d(Constant.TEXT_LOG, "insert Ingredients: success");
            String strTitle = LocalizationHelper.getLocalizedString(mainActivity, R.string.RECIPESAVED);
            String strMsg = LocalizationHelper.getLocalizedString(mainActivity, R.string.RECIPEAVAILABLEFORSELECTION);
            IDUtilityManager.showOKAlert(mainActivity, strTitle, strMsg);
        } else {
            Log.d(Constant.TEXT_LOG, "insert Ingredients: fail");
        }
    }

    public void setColorThemeDisplay() {

        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        String currentTimeStamp = Long.valueOf(currentTimeSeconds).toString();
        String strKeyTitle = LocalizationHelper.getLocalizedString(mainActivity, R.string.TITLE_Calories);

        // Theme color by loginType; types not listed keep the default set in onCreateView.
        if (loginType.equals("smartchef")) {
            colorTheme = Constant.ColorTheme_SmartChef;
        } else if (loginType.equals("fitbit")) {
            colorTheme = Constant.ColorTheme_Fitbit;
        } else if (loginType.equals("howmuchphe")) {
            colorTheme = Constant.ColorTheme_HowMuchPHE;
        } else if (loginType.equals("ww")) {
            colorTheme = Constant.ColorTheme_WeightWatchers;
            // ww logins label the total as points instead of calories.
            strKeyTitle = LocalizationHelper.getLocalizedString(mainActivity, R.string.SMARTPOINTS);
        } else if (loginType.equals("supertracker")) {
            colorTheme = Constant.ColorTheme_SuperTracker;
        } else if (loginType.equals("bakingratio")) {
            colorTheme = Constant.ColorTheme_BakingRatios;
        }

        // Binds the portrait buttons; setUpButtonActions wires foodDiaryButton from this lookup,
        // so this method must run first.
        addFoodButton = (Button) rootView.findViewById(R.id.btnAddFood);
        tareZeroButton = (Button) rootView.findViewById(R.id.btnTareZero);
        editButton = (Button) rootView.findViewById(R.id.btnEdit);
        clearAllButton = (Button) rootView.findViewById(R.id.btnClearAll);
        trackButton = (Button) rootView.findViewById(R.id.btnTrack);
        saveButton = (Button) rootView.findViewById(R.id.btnSave);

        nutritionFactsTitle = (TextView) rootView.findViewById(R.id.tvNutritionFacts);
        pointsTextView = (TextView) rootView.findViewById(R.id.tvPoints_home);
        massLabelTextView = (TextView) rootView.findViewById(R.id.tvMass_home);
        foodLabelTextView = (TextView) rootView.findViewById(R.id.tvFood_home);
        foodDiaryButton = (Button) rootView.findViewById(R.id.btnFoodDiary);

        // Button and label texts come from LocalizationHelper, so they follow the app's chosen
        // language.
        addFoodButton.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Button_ADDFOOD));
        tareZeroButton.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Button_TAREZERO));
        editButton.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Button_EDIT));
        clearAllButton.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Button_CLEAR));
        trackButton.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Button_TRACK));
        saveButton.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Button_SAVE));
        nutritionFactsTitle.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.TITLE_NutritionFacts_N));
        foodLabelTextView.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.TITLE_FOOD));
        massLabelTextView.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.TITLE_MASS));

        // The food diary button stays hidden on this screen.
        foodDiaryButton.setVisibility(View.GONE);
        pointsTextView.setText(strKeyTitle);

        IDUtilityManager.colorButtonDrawable(addFoodButton, colorTheme);
        IDUtilityManager.colorButtonDrawable(tareZeroButton, colorTheme);
        IDUtilityManager.colorButtonDrawable(foodDiaryButton, colorTheme);

        // The facts title takes the theme color at 70% opacity.
        nutritionFactsTitle.setBackgroundColor(Color.parseColor(colorTheme));
        nutritionFactsTitle.setAlpha(0.7f);

        // The four rounded buttons share the theme color for stroke and text.
        setRoundedDrawable(editButton, colorTheme);
        setRoundedDrawable(clearAllButton, colorTheme);
        setRoundedDrawable(trackButton, colorTheme);
        setRoundedDrawable(saveButton, colorTheme);
    }

    public void setNutritionFacts() {

        // Both facts layouts are inflated, but only the one matching loginType is added; the
        // loaders in panelListener use the same test.
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout nutritionFactsLayout = (RelativeLayout) inflater.inflate(R.layout.layout_nutritionfacts, null, false);
        RelativeLayout nutritionFactsLayout_WW = (RelativeLayout) inflater.inflate(R.layout.layout_nutritionfacts_ww, null, false);

        RelativeLayout facts_placeholder = (RelativeLayout) rootView.findViewById(R.id.nFacts_placeholder);

        if (loginType.equals("ww")) {
            facts_placeholder.addView(nutritionFactsLayout_WW);
        } else {
            facts_placeholder.addView(nutritionFactsLayout);
        }
    }

    // region :Set Up Action Buttons For Normal Mode
    public void setUpButtonActions() {

        // Rebinds the portrait buttons and attaches each action; foodDiaryButton is not looked up
        // here.
        unitChangeButton = (Button) rootView.findViewById(R.id.btnUnitChangeHome);
        addFoodButton = (Button) rootView.findViewById(R.id.btnAddFood);
        tareZeroButton = (Button) rootView.findViewById(R.id.btnTareZero);
        editButton = (Button) rootView.findViewById(R.id.btnEdit);
        clearAllButton = (Button) rootView.findViewById(R.id.btnClearAll);
        trackButton = (Button) rootView.findViewById(R.id.btnTrack);
        saveButton = (Button) rootView.findViewById(R.id.btnSave);

        // Menu and battery buttons exist in the portrait layout only; the landscape ones are wired
        // in setUpLandscapeMode.
        menuButton = (ImageButton) rootView.findViewById(R.id.btnMenu_home);
        batteryStatusButton = (ImageButton) rootView.findViewById(R.id.btn_batterystatus_home);

        unitChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionUnitChangeHome(unitChangeButton);
            }
        });

        addFoodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFoodHome(addFoodButton);
            }
        });

        tareZeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionTareZeroHome(tareZeroButton);
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionEditHome(editButton);
            }
        });

        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionClearAllHome(clearAllButton);
            }
        });

        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionTrackHome();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionSaveHome(saveButton);
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionMenuClickHome(menuButton);
            }
        });

        // The handler only acts for guests, who see an alert.
        foodDiaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Boolean isAnonymous = preferences.getBoolean("SmartChef_isAnonymous", false);
                if (isAnonymous) {

                    String strTitle = Constant.MSG_ATTENTION;
                    String strMsg = "this feature is not for guest user";
                    IDUtilityManager.showOKAlert(mainActivity, strTitle, strMsg);
                }
            }
        });

        batteryStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The battery query is sent only when the device name contains nutridisk or
                // nutriscale; other scales get an explanation.
                if ((mainActivity.deviceConnected.contains("nutridisk")) || (mainActivity.deviceConnected.contains("nutriscale"))) {
                    mainActivity.sendBTCommand("battery");
                } else {

                    String strTitle = Constant.MSG_ATTENTION;
                    String strMsg = "Battery Status is not supported with this scale. Please check the battery indicator on display of the scale.";
                    IDUtilityManager.showOKAlert(mainActivity, strTitle, strMsg);
                }
            }
        });
    }
    //endregion

    //region :HomeFragment UI For LandScape Mode

    public void setUpLandscapeMode() {

        // Inflates the landscape layout, adds it to the placeholder, binds its views and wires the
        // speaker, tare, menu, battery, dual-mode and three unit pickers.
        layoutInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        landscapeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.right_landscape_mode, null, false);

        // The layout is added into rootView's tree first, so the lookups on rootView below find
        // its views.
        landscapeModePlaceholder.addView(landscapeLayout);
        weightReadingRightTextView = (TextView) rootView.findViewById(R.id.tvWeightReading_right);

        unitRightModeTextView = (TextView) rootView.findViewById(R.id.tv_unit_right_mode);
        unitLeftDualTextView = (TextView) rootView.findViewById(R.id.tv_unit_left_dual);
        unitRightDualTextView = (TextView) rootView.findViewById(R.id.tv_unit_right_dual);

        topRightTextView = (TextView) rootView.findViewById(R.id.tv_Top_right);
        leftDualWeightTextView = (TextView) rootView.findViewById(R.id.tv_weight_left_dual);
        rightDualWeightTextView = (TextView) rootView.findViewById(R.id.tv_weight_right_dual);

        unitViewLandscape = (LinearLayout) rootView.findViewById(R.id.viewUnit_home_landscape);
        leftDualUnitView = (LinearLayout) rootView.findViewById(R.id.view_unit_left_dual);
        rightDualUnitView = (LinearLayout) rootView.findViewById(R.id.view_unit_right_dual);

        dualModeButton = (Button) rootView.findViewById(R.id.btn_bright_display);
        blueStatusImageView = (ImageView) rootView.findViewById(R.id.img_blue_status);

        menuButtonLandscape = (ImageButton) rootView.findViewById(R.id.btnMenu_landscape);
        tareButtonLandscape = (Button) rootView.findViewById(R.id.btnTare_home_landscape);
        batteryStatusButtonLandscape = (ImageButton) rootView.findViewById(R.id.btn_batterystatus_home_landscape);
        speakerButtonLandscape = (ImageButton) rootView.findViewById(R.id.btnSpeakerMode_home_landscape);

        // The speaker flag lives on mainActivity and handleWeightEntry reads it on each reading.
        speakerButtonLandscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mainActivity.isSpeakerEnabled == false) {
                    mainActivity.isSpeakerEnabled = true;
                    speakerButtonLandscape.setImageResource(R.drawable.speaker_active);
                } else {
                    mainActivity.isSpeakerEnabled = false;
                    speakerButtonLandscape.setImageResource(R.drawable.speaker_noactive);
                }
            }
        });

        // The icon is set to active only when speech is already on; otherwise the layout's own
        // image stays.
        if (mainActivity.isSpeakerEnabled == true) {
            speakerButtonLandscape.setImageResource(R.drawable.speaker_active);
        }

        // Only the dual-mode handler uses these two views, through its closure.
        LinearLayout centerView = (LinearLayout) rootView.findViewById(R.id.view_dualModeCentre);
        TextView line = (TextView) rootView.findViewById(R.id.tv_Line);

        menuButtonLandscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionMenuClickHome(menuButtonLandscape);
            }
        });

        tareButtonLandscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionTareZeroHome(tareButtonLandscape);
            }
        });

        // setOnClickListener replaces the handler set above; both open the drawer.
        menuButtonLandscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionMenuClickHome(tareButtonLandscape);
            }
        });

        dualModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button text is the mode state, so the layout must start it as exactly "Dual
                // Mode: Off"; any other text takes the switch-off branch.
                String strDualModeButton = (String) dualModeButton.getText();

                if (strDualModeButton.equals("Dual Mode: Off")) {

                    //Go to Dual Mode Display...
                    dualModeButton.setText("Dual Mode: On");

                    // Dual mode hides the single display and its unit and shows the center view,
                    // both halves and the dividing line.
                    weightReadingRightTextView.setVisibility(View.INVISIBLE);
                    unitViewLandscape.setVisibility(View.INVISIBLE);

                    centerView.setVisibility(View.VISIBLE);
                    leftDualUnitView.setVisibility(View.VISIBLE);
                    rightDualUnitView.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);


                } else {
                    //Back to Normal Mode...
                    dualModeButton.setText("Dual Mode: Off");

                    // Leaving dual mode restores the single display and hides the dual views.
                    weightReadingRightTextView.setVisibility(View.VISIBLE);
                    unitViewLandscape.setVisibility(View.VISIBLE);

                    centerView.setVisibility(View.INVISIBLE);
                    leftDualUnitView.setVisibility(View.INVISIBLE);
                    rightDualUnitView.setVisibility(View.INVISIBLE);
                    line.setVisibility(View.INVISIBLE);
                }
            }
        });

        batteryStatusButtonLandscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if ((mainActivity.deviceConnected.contains("nutridisk")) || (mainActivity.deviceConnected.contains("nutriscale"))) {
                    mainActivity.sendBTCommand("battery");
                } else {
                    String strTitle = Constant.MSG_ATTENTION;
                    String strMsg = "Battery Status is not supported with this scale. Please check the battery indicator on display of the scale.";
                    IDUtilityManager.showOKAlert(mainActivity, strTitle, strMsg);
                }
            }
        });

        // Unit picker for the single landscape display, listing all 29 unitLabels.
        unitViewLandscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
                LayoutInflater inflater = mainActivity.getLayoutInflater();

                View dialogView = inflater.inflate(R.layout.alert_select_unitlist, null);
                alertDialogBuilder.setView(dialogView);

                ListView listView = (ListView) dialogView.findViewById(R.id.listview);
                // Same labels as the other two pickers, so a position means the same unit code in
                // each.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        mainActivity,
                        android.R.layout.simple_list_item_1,
                        android.R.id.text1,
                        unitLabels);

                listView.setAdapter(adapter);

                final AlertDialog dialog = alertDialogBuilder.create();
                final Window window = dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

                        // The position is used as the unit code; changeUnitDualMode also writes
                        // the label, which handleWeightEntry reads back on each reading.
                        changeUnitDualMode(position, "dual");
                        dialog.hide();
                    }
                });

                final Button cancelButton = (Button) dialogView.findViewById(R.id.buttoncancellist);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        dialog.hide();
                    }
                });

                dialog.show();
            }
        });

        // Unit picker for the left dual-mode half.
        leftDualUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
                LayoutInflater inflater = mainActivity.getLayoutInflater();

                View dialogView = inflater.inflate(R.layout.alert_select_unitlist, null);
                alertDialogBuilder.setView(dialogView);

                ListView listView = (ListView) dialogView.findViewById(R.id.listview);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        mainActivity,
                        android.R.layout.simple_list_item_1,
                        android.R.id.text1,
                        unitLabels);

                listView.setAdapter(adapter);

                final AlertDialog dialog = alertDialogBuilder.create();
                final Window window = dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

                        String strOption = (String) listView.getItemAtPosition(position);
                        // Sets the left half's value and label from the latest reading.
                        changeUnitDualMode(position, "left");
                        dialog.hide();
                    }
                });

                final Button cancelButton = (Button) dialogView.findViewById(R.id.buttoncancellist);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        dialog.hide();
                    }
                });

                dialog.show();
            }
        });

        // Unit picker for the right dual-mode half.
        rightDualUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
                LayoutInflater inflater = mainActivity.getLayoutInflater();

                View dialogView = inflater.inflate(R.layout.alert_select_unitlist, null);
                alertDialogBuilder.setView(dialogView);

                ListView listView = (ListView) dialogView.findViewById(R.id.listview);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        mainActivity,
                        android.R.layout.simple_list_item_1,
                        android.R.id.text1,
                        unitLabels);

                listView.setAdapter(adapter);

                final AlertDialog dialog = alertDialogBuilder.create();
                final Window window = dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

                        String strOption = (String) listView.getItemAtPosition(position);
                        // Sets the right half's value and label from the latest reading.
                        changeUnitDualMode(position, "right");
                        dialog.hide();
                    }
                });

                final Button cancelButton = (Button) dialogView.findViewById(R.id.buttoncancellist);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        dialog.hide();
                    }
                });

                dialog.show();
            }
        });
    }
    //endregion

    //Manual Weight Entry
    public void showManualWeightEntryAlert(int freeCount) {

        // Manual weight entry dialog. freeCount is the number of free uses left today and appears
        // in the subtitle.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
        // The dialog's OK handler converts the typed value into grams using the unit shown now and
        // feeds it through the normal reading path.
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_manualweight, null);

        EditText editText = (EditText) dialogView.findViewById(R.id.tfManualEntry);
        TextView tvSubtitle = (TextView) dialogView.findViewById(R.id.tvSubtitle);
        // E.g. freeCount 3 shows "(3 free daily input left)".
        String strSubTitle = String.format("(%d free daily input left)", freeCount);

        Button okButton = (Button) dialogView.findViewById(R.id.btnOK);
        Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
        okButton.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Button_OK));
        cancelButton.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.Button_CANCEL));

        alertDialogBuilder.setView(dialogView);
        tvSubtitle.setText(strSubTitle);

        final AlertDialog dialog = alertDialogBuilder.create();
        // Shown before its buttons are wired, so listeners are attached to the views inside it.
        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Empty text keeps the dialog open and only logs.
                if (!editText.getText().toString().isEmpty()) {

                    IDUtilityManager.hideKeyboard(mainActivity);

                    // The count less one is stored with the current time as soon as the text is
                    // non-empty: freeCount 5 stores 4.
                    int nCount = freeCount - 1;
                    Date date = new Date();
                    saveDataManualWeightEntry(nCount, date);

                    float weight;
                    // Text that is no number, such as a lone ".", keeps the dialog open.
                    try {
                        weight = Float.valueOf(editText.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return;
                    }
                    double weightInGrams = 0, ratio = 0;

                    // Converts the typed value into grams
                    switch (currentUnitType) {
                        // Gram and millilitre of water pass through unchanged; the other cases
                        // undo handleWeightEntry's factors, e.g. 2 lb gives 2 × 453.592 = 907.184
                        // g.
                        case 0:
                            weightInGrams = (double) weight;
                            break;
                        case 5:
                            weightInGrams = (double) weight;
                            break;
                        case 1:
                            // Kilograms times 1000: 0.25 gives 250 g.
                            weightInGrams = (double) weight * 1000.0f;
                            break;
                        case 2:
                            weightInGrams = (double) weight * 453.592;
                            break;
                        case 3:
                            weightInGrams = (double) weight * 28.3495;
                            break;
                        case 6:
                            weightInGrams = weight * 1.035f;
                            break;
                        case 7:
                            ratio = 15.4324;
                            // Grains divided by 15.4324 grains per gram: 100 gives about 6.48 g.
                            weightInGrams = (double) weight / ratio;
                            break;
                        case 8:
                            // Carats divided by 5, the same as times 0.2: 10 gives 2 g.
                            weightInGrams = weight / 5.0f;
                            break;
                        case 9:
                            ratio = 0.643015;
                            weightInGrams = (double) weight / ratio;
                            break;
                        case 10:
                            ratio = 0.0321507;
                            weightInGrams = (double) weight / ratio;
                            break;
                        case 4:
                            weightInGrams = (double) weight * 29.5735;
                            break;
                        case 11:
                            // 1 money = 5 グラム
                            ratio = 5;
                            weightInGrams = (double) weight * ratio;
                            currentUnitString = "钱";
                            break;
                        case 12:
                            // 1 money Taiwan = 3.5グラム
                            ratio = 3.5f;
                            weightInGrams = (double) weight * ratio;
                            currentUnitString = "钱";
                            break;
                        case 13:
                            weightInGrams = weight * 3.78f;
                            currentUnitString = "钱";
                            break;
                        case 14:
                            // 1 tael PRC = 50 グラム
                            ratio = 50;
                            weightInGrams = (double) weight * ratio;
                            currentUnitString = "兩";
                            break;
                        case 15:
                            // 1 tael Taiwan (兩) = 37.5 グラム
                            ratio = 37.5f;
                            weightInGrams = (double) weight * ratio;
                            currentUnitString = "兩";
                            break;
                        case 16:
                            // 1 tael Hong Kong = 37.8 グラム
                            ratio = 37.8f;
                            weightInGrams = (double) weight * ratio;
                            currentUnitString = "兩";
                            break;
                        case 17:
                            // 1 catty PRC = 500 gram
                            ratio = 500;
                            weightInGrams = (double) weight * ratio;
                            currentUnitString = "斤";
                            break;
                        case 18:
                            // 1 catty Taiwan = 600 gram
                            ratio = 600;
                            weightInGrams = (double) weight * ratio;
                            currentUnitString = "斤";
                            break;
                        case 19:
                            weightInGrams = weight * 604.7898f;
                            currentUnitString = "斤";
                            break;

                        default:
                            break;
                    }

                    // A unit code not listed leaves the weight at 0.
                    float newWeight = (float) weightInGrams;
                    // The value is stored on the activity as well before it enters the reading
                    // path.
                    mainActivity.weightInGram = newWeight;
                    // The locked device id is passed, so the entry passes the device check; with
                    // no device yet, both ids are empty and it passes too. For Chipsea-BLE and
                    // smartchef the tare offset is still taken off in handleWeightEntry.
                    notificationWeightReadingUpdate(newWeight, currentDeviceId, readingId);
                    dialog.dismiss();

                } else {
                    Log.d(Constant.TEXT_LOG, "cant accept empty string");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void submitFoodListFitbit(String mealType) {

        // Sends each row to foodLogFitbit as its own request, so a plate of n rows gives n
        // requests and n alerts.
        for (FoodItem fItem : mainActivity.items) {

            String foodName = fItem.foodType.foodName;

            String strFoodID = fItem.foodType.foodID;
            if (strFoodID != null) {
                strFoodID = String.valueOf(strFoodID);
            } else {
                strFoodID = "";
            }

            String strUnitType = fItem.foodType.unitID;
            int nUnitType = 0;
            if (strUnitType != null) {
                // unitID must be numeric, or Integer.valueOf throws NumberFormatException.
                nUnitType = Integer.valueOf(strUnitType);
            }

            float quantity = fItem.weight;
            float dQuantity = quantity;

            // Units 128, 36655 and 37093 scale by the same factor as code 4 in handleWeightEntry;
            // 226 and 26878 by the ounce factor of code 3. E.g. 250 with unit 226 gives 8.8185,
            // sent as "8.82".
            if (nUnitType == 128 || nUnitType == 36655 || nUnitType == 37093) {
                dQuantity = (float) (quantity * 0.033814);
            } else if (nUnitType == 226 || nUnitType == 26878) {
                dQuantity = (float) (quantity * 0.035274);
            } else {

                // Other unit ids take one chosen by the current unit's label: "g" sends 147 with
                // the quantity unchanged, "kg", "lb" and "oz" send their ids with the quantity
                // scaled. Any other label keeps the row's unitID, or 0, and the quantity as it is.
                String strCurrentUnit = currentUnitString;
                if (strCurrentUnit.equals("g")) {
                    nUnitType = 147;
                } else if (strCurrentUnit.equals("kg")) {
                    nUnitType = 389;
                    dQuantity = (float) (quantity * 0.001);
                } else if (strCurrentUnit.equals("lb")) {
                    nUnitType = 180;
                    dQuantity = (float) (quantity * 0.00220462);
                } else if (strCurrentUnit.equals("oz")) {
                    nUnitType = 226;
                    dQuantity = (float) (quantity * 0.035274);
                }
            }

            // "%.02f" with Locale.US gives two decimals with a dot.
            String strQuantityType = String.format(Locale.US, "%.02f", dQuantity);

            foodLogFitbit(foodName, strFoodID, mealType, String.valueOf(nUnitType), strQuantityType);
        }
    }

    public void submitFoodListGoogleFit(int mealType) {

        // Writes one Google Fit nutrition data set per row, all with the same timestamp, and shows
        // the progress dialog opened here until a callback arrives.
        mainActivity.showpDialog();

        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        // The timestamp is taken once, so every row is logged at the same moment.
        cal.setTime(now);

        ArrayList<DataSet> datasetList = new ArrayList<>();

        for (FoodItem fItem : mainActivity.items) {

            String foodID = fItem.foodType.foodID;
            String foodName = fItem.foodType.foodName;
            String brand = fItem.foodType.brand;

            // Food name and brand join as "name - brand" when a brand is present.
            if (brand != null && brand.length() > 0) {
                foodName = foodName + " - " + brand;
            }

            float weightInGrams = fItem.weightInGrams;
            float calorie = fItem.foodType.calorie;
            float fat_total = fItem.foodType.fat;
            float fat_sat = fItem.foodType.fatSat;
            float cholesterol = fItem.foodType.cholestrol;
            float carbs_total = fItem.foodType.carbs;
            float fiber = fItem.foodType.fiber;
            float sugar = fItem.foodType.sugar;
            float protein = fItem.foodType.protein;
            float sodium = fItem.foodType.sodium;
            float potassium = fItem.foodType.potassium;

            // Each row gets its own raw data source named after the food, under this app's
            // package.
            DataSource fitnessDataSource = new DataSource.Builder()
                    .setDataType(DataType.TYPE_NUTRITION)
                    .setType(DataSource.TYPE_RAW)
                    .setStreamName(foodName)
                    .setAppPackageName(mainActivity.getPackageName())
                    .build();

            DataSet fitnessDataSet = DataSet.create(fitnessDataSource);
            DataPoint fitnessDataPoint = DataPoint.create(fitnessDataSource);
            fitnessDataPoint.setTimestamp(cal.getTimeInMillis(), TimeUnit.MILLISECONDS);

            fitnessDataPoint.getValue(Field.FIELD_FOOD_ITEM).setString(foodName);
            fitnessDataPoint.getValue(Field.FIELD_MEAL_TYPE).setInt(mealType);

            fitnessDataPoint.getValue(Field.FIELD_NUTRIENTS).setKeyValue(Field.NUTRIENT_CALORIES, calorie);
            fitnessDataPoint.getValue(Field.FIELD_NUTRIENTS).setKeyValue(Field.NUTRIENT_TOTAL_FAT, fat_total);
            // Unsaturated fat is sent as total fat less saturated fat: 10 and 4 give 6.
            fitnessDataPoint.getValue(Field.FIELD_NUTRIENTS).setKeyValue(Field.NUTRIENT_UNSATURATED_FAT, fat_total - fat_sat);
            fitnessDataPoint.getValue(Field.FIELD_NUTRIENTS).setKeyValue(Field.NUTRIENT_SATURATED_FAT, fat_sat);
            fitnessDataPoint.getValue(Field.FIELD_NUTRIENTS).setKeyValue(Field.NUTRIENT_CHOLESTEROL, cholesterol);
            fitnessDataPoint.getValue(Field.FIELD_NUTRIENTS).setKeyValue(Field.NUTRIENT_SODIUM, sodium);
            fitnessDataPoint.getValue(Field.FIELD_NUTRIENTS).setKeyValue(Field.NUTRIENT_POTASSIUM, potassium);
            fitnessDataPoint.getValue(Field.FIELD_NUTRIENTS).setKeyValue(Field.NUTRIENT_TOTAL_CARBS, carbs_total);
            fitnessDataPoint.getValue(Field.FIELD_NUTRIENTS).setKeyValue(Field.NUTRIENT_DIETARY_FIBER, fiber);
            fitnessDataPoint.getValue(Field.FIELD_NUTRIENTS).setKeyValue(Field.NUTRIENT_SUGAR, sugar);
            fitnessDataPoint.getValue(Field.FIELD_NUTRIENTS).setKeyValue(Field.NUTRIENT_PROTEIN, protein);
            fitnessDataSet.add(fitnessDataPoint);

            String itemName = foodName;
            // Each insert runs separately; every callback hides the dialog, and each success shows
            // its own alert, so a plate of n rows can give n alerts.
            PendingResult<Status> gfPendingResult = Fitness.HistoryApi.insertData(mainActivity.mApiClient, fitnessDataSet);
            gfPendingResult.setResultCallback(new ResultCallback<Status>() {

                @Override
                public void onResult(@NonNull Status status) {

                    // Success logs the item and tells the user; failure only logs the item name
                    // and id.
                    if (status.isSuccess()) {

                        Log.i(Constant.TEXT_LOG, String.format("GoogleFit: %s data foodlog succesfully.", itemName));
                        mainActivity.hidepDialog();

                        String strTitle = Constant.MSG_SUCCESS;
                        String strMsg = "The food item(s) is now logged into your GoogleFit and/or Smart Chef account.";
                        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(mainActivity, R.style.MyAlertDialogStyle);
                        alertDialog.setTitle(strTitle);
                        alertDialog.setMessage(strMsg);
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        alertDialog.create().show();
                    } else {
                        // Failures show no message to the user.
                        Log.i(Constant.TEXT_LOG, String.format("GoogleFit: %s data foodlog failed. (FoodID:%s)", itemName, foodID));
                        mainActivity.hidepDialog();
                    }
                }
            });

        }
    }

    public void submitFoodListWW(String mealType) {

        // Sends each row to foodLogWW when a ww token is stored; otherwise the user is sent to the
        // food diary tab to log in again.
        String strToken = preferences.getString(Constant.WW_TOKEN, "");
        // An empty token means no login; the alert's action switches the bottom navigation.
        if (strToken.isEmpty()) {

            IDUtilityManager.showOKAlertWithAction(mainActivity, Constant.MSG_ERROR, "Login expired, please login again",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mainActivity.gotoBottomNavigation("foodDiary");
                        }
                    });

        } else {

            // One request per row, each with the same meal time.
            for (FoodItem fItem : mainActivity.items) {

                // "0" maps to morning, "1" midday, "2" evening, "3" anytime, and any other value
                // to morning.
                String strTimeOfDay = mealType.equals("0") ? "morning" : ((mealType.equals("1")) ? "midday" : ((mealType.equals("2")) ? "evening" : ((mealType.equals("3")) ? "anytime" : "morning")));
                // The food name is what gets logged as the title.
                String foodName = fItem.foodType.foodName;

                String strFoodID = String.valueOf(fItem.foodType.foodID);
                float dFoodQuantityType = fItem.weight;
                String strUnitType = fItem.foodType.unitID;

                //Points
                int points = (int) IDUtilityManager.round(fItem.foodType.spv, 0);

                String strQuantityType = String.format("%.02f", dFoodQuantityType);

                foodLogWW(foodName, strFoodID, strTimeOfDay, strQuantityType, points);
            }
        }
    }

    @Override
    public void updateBlueToothStatus(Boolean status) {

        // Connected shows the localized text with the connect color and the blue icon;
        // disconnected shows the red icon.
        if (status) {

            if (null != blueToothStatusTextView) {
                blueToothStatusTextView.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.CONNECTED));
                blueToothStatusTextView.setBackgroundResource(R.color.colorScaleConnect);
            }

            // The icon exists only after setUpLandscapeMode; until then only the text is updated.
            if (blueStatusImageView == null) {
                return;
            }

            blueStatusImageView.setImageResource(R.drawable.blue_connect);

        } else {

            if (null != blueToothStatusTextView) {
                blueToothStatusTextView.setText(LocalizationHelper.getLocalizedString(mainActivity, R.string.DISCONNECTED));
                blueToothStatusTextView.setBackgroundResource(R.color.colorScaleDisconnect);
            }

            if (blueStatusImageView == null) {
                return;
            }

            blueStatusImageView.setImageResource(R.drawable.red_disconnect);
        }
    }

    @Override
    public void updateClicked(int indexPathRow) {

        // Replaces the row's weight with the current reading and scales its nutrients by new grams
        // over old grams: a 200 g row with 300 kcal and a reading of 0.5 kg gives 500 / 200 = 2.5
        // and 750 kcal.
        FoodItem updateFood = mainActivity.items.get(indexPathRow);
        float calorie = updateFood.foodType.calorie;
        float item_weight = updateFood.weight;
        float newConvertedWeight = this.convertedWeight;

        // Turns the converted reading back into grams by the current unit; gram and millilitre of
        // water need no change.
        switch (currentUnitType) {
            case 0:
                break;
            case 1:
                newConvertedWeight = newConvertedWeight * 1000.0f;
                break;
            case 2:
                newConvertedWeight = (float) (newConvertedWeight / 0.0022046);
                break;
            case 3:
                newConvertedWeight = (float) (newConvertedWeight / 0.035274);
                break;
            case 6:
                newConvertedWeight = newConvertedWeight * 1.035f;
                break;
            case 7:
                newConvertedWeight = (float) (newConvertedWeight * 0.0647989);
                break;
            case 8:
                newConvertedWeight = (float) (newConvertedWeight * 0.2);
                break;
            case 9:
                newConvertedWeight = (float) (newConvertedWeight * 1.55517);
                break;
            case 10:
                newConvertedWeight = (float) (newConvertedWeight * 31.1035);
                break;
            case 4:
                newConvertedWeight = (float) (newConvertedWeight / 0.033814);
                break;
            case 11:
                // 1 money = 5 グラム
                newConvertedWeight = newConvertedWeight * 5;
                break;
            case 12:
                // 1 money Taiwan = 3.5グラム
                newConvertedWeight = newConvertedWeight * 3.5f;
                break;
            case 13:
                newConvertedWeight = newConvertedWeight * 3.78f;
                break;
            case 14:
                newConvertedWeight = newConvertedWeight * 50;
                break;
            case 15:
                newConvertedWeight = newConvertedWeight * 37.5f;
                break;
            case 16:
                newConvertedWeight = newConvertedWeight * 37.8f;
                break;
            case 17:
                // Mainland catty (1斤) = 500 gram
                newConvertedWeight = newConvertedWeight * 500;
                break;
            case 18:
                // 1 catty Taiwan = 600 gram
                newConvertedWeight = newConvertedWeight * 600;
                break;
            case 19:
                newConvertedWeight = newConvertedWeight * 604.7898f;
                break;
            default:
                break;
        }

        int foodUnitIndex = IDUtilityManager.getIndexOf(this.unitTypes, updateFood.currentUnit);
        // Turns the row's stored weight into grams by the row's own unit code; codes outside 0 to
        // 19 leave it as stored.
        switch (updateFood.weightUnitType) {
            case 1:
                item_weight = updateFood.weight * 1000;
                break;
            case 2:
                item_weight = (float) (updateFood.weight / 0.0022046);
                break;
            case 3:
                item_weight = (float) (updateFood.weight / 0.035274);
                break;
            case 4:
                item_weight = (float) (updateFood.weight / 0.033814);
                break;
            case 0:
                item_weight = updateFood.weight;
                break;
            case 5:
                item_weight = updateFood.weight;
                break;
            case 6:
                item_weight = updateFood.weight * 1.035f;
                break;
            case 7:
                item_weight = (float) (updateFood.weight * 0.0647989);
                break;
            case 8:
                item_weight = (float) (updateFood.weight * 0.2);
                break;
            case 9:
                item_weight = (float) (updateFood.weight * 1.55517);
                break;
            case 10:
                item_weight = (float) (updateFood.weight * 31.1035);
                break;
            case 11:
                item_weight = updateFood.weight * 5;
                break;
            case 12:
                item_weight = updateFood.weight * 3.5f;
                break;
            case 13:
                item_weight = updateFood.weight * 3.78f;
                break;
            case 14:
                item_weight = updateFood.weight * 50;
                break;
            case 15:
                item_weight = updateFood.weight * 37.5f;
                break;
            case 16:
                item_weight = updateFood.weight * 37.8f;
                break;
            case 17:
                item_weight = updateFood.weight * 500;
                break;
            case 18:
                item_weight = updateFood.weight * 600;
                break;
            case 19:
                item_weight = updateFood.weight * 604.7898f;
                break;
            default:
                break;
        }

        float zoomRatio;
        // A row stored at 0 gets the reading's grams divided by themselves, a ratio of 1 for any
        // non-zero reading.
        if (item_weight == 0) {
            zoomRatio = newConvertedWeight / newConvertedWeight;
        } else {
            zoomRatio = newConvertedWeight / item_weight;
        }

        // A negative reading stops here with an alert, before the row is changed.
        if (newConvertedWeight < 0) {

            String strTitle = Constant.MSG_ATTENTION;
            String strMsg = "Negative weight detected. Update function can not be executed.";
            IDUtilityManager.showOKAlert(mainActivity, strTitle, strMsg);
            return;
        }

        // The row takes the reading and the current unit; weightInGrams holds the same value as
        // weight, as in addFoodHome.
        updateFood.weight = this.convertedWeight;
        updateFood.weightInGrams = this.convertedWeight;
        updateFood.weightUnitType = this.currentUnitType;
        updateFood.currentUnit = this.currentUnitString;

        // Non-zero nutrients scale from their current value; a nutrient at zero is rebuilt from
        // defaultFoodType instead: e.g. calories 0 with a default of 120 and a ratio of 2.5 gives
        // 300.
        if (calorie != 0) {
            updateFood.foodType.calorie = updateFood.foodType.calorie * zoomRatio;
        } else {
            updateFood.foodType.calorie = updateFood.defaultFoodType.calorie * zoomRatio;
        }

        if (updateFood.foodType.alcohol != 0) {
            updateFood.foodType.alcohol = updateFood.foodType.alcohol * zoomRatio;
        } else {
            updateFood.foodType.alcohol = updateFood.defaultFoodType.alcohol * zoomRatio;
        }

        if (updateFood.foodType.carbs != 0) {
            updateFood.foodType.carbs = updateFood.foodType.carbs * zoomRatio;
        } else {
            updateFood.foodType.carbs = updateFood.defaultFoodType.carbs * zoomRatio;
        }

        if (updateFood.foodType.fat != 0) {
            updateFood.foodType.fat = updateFood.foodType.fat * zoomRatio;
        } else {
            updateFood.foodType.fat = updateFood.defaultFoodType.fat * zoomRatio;
        }

        if (updateFood.foodType.fatSat != 0) {
            updateFood.foodType.fatSat = updateFood.foodType.fatSat * zoomRatio;
        } else {
            updateFood.foodType.fatSat = updateFood.defaultFoodType.fatSat * zoomRatio;
        }

        if (updateFood.foodType.fatTrans != 0) {
            updateFood.foodType.fatTrans = updateFood.foodType.fatTrans * zoomRatio;
        } else {
            updateFood.foodType.fatTrans = updateFood.defaultFoodType.fatTrans * zoomRatio;
        }

        if (updateFood.foodType.cholestrol != 0) {
            updateFood.foodType.cholestrol = updateFood.foodType.cholestrol * zoomRatio;
        } else {
            updateFood.foodType.cholestrol = updateFood.defaultFoodType.cholestrol * zoomRatio;
        }

        if (updateFood.foodType.sodium != 0) {
            updateFood.foodType.sodium = updateFood.foodType.sodium * zoomRatio;
        } else {
            updateFood.foodType.sodium = updateFood.defaultFoodType.sodium * zoomRatio;
        }

        if (updateFood.foodType.potassium != 0) {
            updateFood.foodType.potassium = updateFood.foodType.potassium * zoomRatio;
        } else {
            updateFood.foodType.potassium = updateFood.defaultFoodType.potassium * zoomRatio;
        }

        if (updateFood.foodType.fiber != 0) {
            updateFood.foodType.fiber = updateFood.foodType.fiber * zoomRatio;
        } else {
            updateFood.foodType.fiber = updateFood.defaultFoodType.fiber * zoomRatio;
        }

        if (updateFood.foodType.protein != 0) {
            updateFood.foodType.protein = updateFood.foodType.protein * zoomRatio;
        } else {
            updateFood.foodType.protein = updateFood.defaultFoodType.protein * zoomRatio;
        }

        if (updateFood.foodType.sugarAlcohol != 0) {
            updateFood.foodType.sugarAlcohol = updateFood.foodType.sugarAlcohol * zoomRatio;
        } else {
            updateFood.foodType.sugarAlcohol = updateFood.defaultFoodType.sugarAlcohol * zoomRatio;
        }

        if (updateFood.foodType.sugar != 0) {
            updateFood.foodType.sugar = updateFood.foodType.sugar * zoomRatio;
        } else {
            updateFood.foodType.sugar = updateFood.defaultFoodType.sugar * zoomRatio;
        }

        if (updateFood.foodType.spv != 0) {
            updateFood.foodType.spv = updateFood.foodType.spv * zoomRatio;
        } else {
            updateFood.foodType.spv = updateFood.defaultFoodType.spv * zoomRatio;
        }

        // set puts back the same object; both lists then redraw.
        mainActivity.items.set(indexPathRow, updateFood);
        foodAdapter.notifyDataSetChanged();
        updateTotalUI();

        //MyPlate screen
        if (null != myPlateFragment) {
            // MyPlate shows the same rows, so only a redraw is needed.
            myPlateFragment.foodAdapter.notifyDataSetChanged();
        }
    }

    public void updateClickedNutrientsDetails() {

        // Same as updateClicked for the row already selected, e.g. from a details screen.
        updateClicked(mainActivity.indexPathSelected);
    }

    /** Grams in one of each unit code, the inverse of handleWeightEntry's conversions. */
    public static final float[] GRAMS_PER_UNIT = {1, 1000, 1 / 0.0022046f, 1 / 0.035274f, 1 / 0.033814f, 1, 1.035f, 0.0647989f, 0.2f,
            1.55517f, 31.1035f, 5, 3.5f, 3.78f, 50, 37.5f, 37.8f, 500, 600, 604.7898f};

    public void updateTotalUI() {

        // Sums every row into the totals, builds the texts the facts panel shows, and sets the
        // headline total.
        float totalWeight = 0;
        float totalCalories = 0;
        float totalFat = 0;
        float totalSatFat = 0;
        float totalTransFat = 0;
        float totalCholestrol = 0;
        float totalSodium = 0;
        float totalPotassium = 0;
        float totalCarbs = 0;
        float totalFiber = 0;
        float totalSugar = 0;
        float totalProtein = 0;
        float totalPHE = 0;
        float totalPoints = 0;


        // An empty plate leaves every total at 0.
        for (FoodItem fItem : mainActivity.items) {

            // weight is in the row's own unit; the total is in grams.
            totalWeight += fItem.weight * GRAMS_PER_UNIT[fItem.weightUnitType];
            // Each row's spv is rounded to a whole number before it is added, so the total is a
            // sum of rounded rows rather than a rounded sum.
            totalPoints += IDUtilityManager.round(fItem.foodType.spv, 0);
            // PHE is summed alongside the other nutrients.
            totalPHE += fItem.foodType.phe;

            totalCalories += fItem.foodType.calorie;
            totalFat += fItem.foodType.fat;
            totalSatFat += fItem.foodType.fatSat;
            totalTransFat += fItem.foodType.fatTrans;

            totalCholestrol += fItem.foodType.cholestrol;
            totalSodium += fItem.foodType.sodium;
            totalPotassium += fItem.foodType.potassium;

            totalCarbs += fItem.foodType.carbs;
            totalFiber += fItem.foodType.fiber;
            totalSugar += fItem.foodType.sugar;
            totalProtein += fItem.foodType.protein;
        }

        // One decimal in the device's default locale, e.g. rows of 150 g and 0.2 kg give "350.0
        // g". The texts reach the panel only on its next slide.
        totalWeightText = String.format("%.1f g", totalWeight);
        totalCaloriesText = String.format("%.1f kcal", totalCalories);
        totalFatText = String.format("%.1f g", totalFat);
        satFatText = String.format("%.1f g", totalSatFat);
        transFatText = String.format("%.1f g", totalTransFat);

        cholesterolText = String.format("%.1f mg", totalCholestrol);
        sodiumText = String.format("%.1f mg", totalSodium);
        potassiumText = String.format("%.1f mg", totalPotassium);

        totalCarbsText = String.format("%.1f g", totalCarbs);
        fiberText = String.format("%.1f g", totalFiber);
        sugarText = String.format("%.1f g", totalSugar);
        proteinText = String.format("%.1f g", totalProtein);

        String totalPheText = String.format("%.1f mg", totalPHE);

        // The headline shows points with no decimals for ww logins and calories with no decimals
        // for every other login.
        if (loginType.equals("ww")) {
            totalTextView.setText(String.format("%.0f", totalPoints));
        } else {
            totalTextView.setText(String.format("%.0f", totalCalories));
        }

    }

}
