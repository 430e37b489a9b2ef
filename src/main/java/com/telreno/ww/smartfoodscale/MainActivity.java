/*
 * Applies the saved language, builds the side menu and bottom navigation, and starts Bluetooth
 * discovery when the adapter is already on. The discovery result is matched against the supported
 * scale names, and the first match is joined over a socket. A daemon thread reads that socket line
 * by line and parses each line off the UI thread. The parsed results are then posted to the UI
 * thread, where the shared reading fields change and activityListener hears of them. closeScale
 * tears the link down in onDestroy, after a failed connect and when the reader ends, and it
 * reports a disconnect only when a connection was up. Menu callbacks either navigate or become
 * single command lines through sendBTCommand, and stored offline food logs are posted and then
 * trimmed from the file by the number sent.
 */
package com.telreno.ww.smartfoodscale;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telreno.ww.smartfoodscale.CustomClass.DiscoveryBTActivity;
import com.telreno.ww.smartfoodscale.Home.BottomNavigationViewHelper;
import com.telreno.ww.smartfoodscale.Home.HomeFragment;
import com.telreno.ww.smartfoodscale.Home.HomePopUpFragment;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.IDUtils.JSONFileManager;
import com.telreno.ww.smartfoodscale.LanguagePicker.LocalizationHelper;
import com.telreno.ww.smartfoodscale.Menu.MenuListener;
import com.telreno.ww.smartfoodscale.Menu.MenuObject;
import com.telreno.ww.smartfoodscale.Menu.Menu_ListAdapter;
import com.telreno.ww.smartfoodscale.Models.FoodItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The launcher activity and the host of every fragment. It keeps the scale connection (found
 * through DiscoveryBTActivity, joined over an RFCOMM socket), turns the scale's lines into
 * readings for the registered ActivityListener, and holds the plate, the side menu and the
 * bottom navigation.
 *
 * Scale lines (one per reading, '\n' ended): "W,deviceId,readingId,grams" is a weight in grams;
 * "B,percent" is the battery level. Commands sent to the scale are single lines such as "tare",
 * "battery", "unit:1", "shutoff:2", "buzzer", "transmission:1".
 */
public class MainActivity extends AppCompatActivity implements MenuListener {

    /**
     * Request code for DiscoveryBTActivity; onActivityResult keeps this code for itself and
     * forwards every other code to the nav host's fragments.
     */
    public static final int REQUEST_DISCOVERY = 1001;
    /** Serial port profile: the service the scales offer. */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** Names under which the supported scales are found. */
    static final List<String> SCALE_NAMES = Arrays.asList("nutriscale", "nutridisk", "smartchef", "smartchef01", "Chipsea-BLE");

    // The plate
    public ArrayList<FoodItem> items = new ArrayList<>();
    public Integer indexPathSelected;
    // The Home the plate screens reach for its plate actions; set as Home's view is made
    public HomeFragment homeFragment;

    // The scale
    public Boolean isConnected = false;
    /**
     * Set only on a successful connect; closeScale does not clear it, so it still holds the last
     * scale's name after a disconnect.
     */
    public String deviceConnected = "";
    /**
     * Decimal places seen in the last weight text, capped at 2; e.g. "12.345" gives 2 and "12"
     * gives 0.
     */
    public int readingDecimal = 0;
    /**
     * Restored in onCreate from the last-unit key; convertUnit changes it but does not save it.
     */
    public int currentUnitType = 0;
    /**
     * Last weight in grams, kept so convertUnit can hand it on again in a new unit.
     */
    public float weightInGram;
    public boolean isSpeakerEnabled = false;

    public DrawerLayout drawerLayout;
    public NavController navController;
    public GoogleApiClient mApiClient;
    public BaseAdapter mAdapter;

    BottomNavigationView bottomNavigationView;
    SharedPreferences preferences;
    ActivityListener activityListener;
    BluetoothSocket bluetoothSocket;
    OutputStream scaleOutput;
    /**
     * Device id and reading id of the last weight line; convertUnit reuses them when it replays a
     * reading.
     */
    String lastDeviceId = "";
    int lastReadingId;
    /**
     * Built lazily by showpDialog and reused for every later show and hide.
     */
    ProgressDialog pDialog;
    TextToSpeech tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        // The language goes on before setContentView, so the inflated layout and the string arrays
        // read below come from that language; a missing or empty code leaves the resources as they
        // are.
        LocalizationHelper.setLocale(this, preferences.getString(Constant.PREF_LANG_CODE, null));
        setContentView(R.layout.activity_main);
        // Unit 0 when nothing was saved under this key.
        currentUnitType = preferences.getInt("com.telreno.ww.smartfoodscale_last_unit", 0);

        drawerLayout = findViewById(R.id.drawer_layout);
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        navController = navHostFragment.getNavController();

        Menu_ListAdapter menuAdapter = new Menu_ListAdapter(this, this);
        // One entry per header plus one per row; e.g. 4 headers and 9 rows give 13 entries, of
        // which positions 0, 5, 8 and 10 become headers.
        int count = getResources().getStringArray(R.array.menu_headers).length + getResources().getStringArray(R.array.menu_rows).length;
        // Rows keep the positions Menu_ListAdapter expects: headers at 0, 5, 8 and 10.
        for (int position = 0; position < count; position++) {
            if (position == 0 || position == 5 || position == 8 || position == 10) {
                // Names start empty; showLabels fills them from the string arrays, telling headers
                // apart by view type.
                menuAdapter.addSectionHeaderItem(new MenuObject(""));
            } else {
                menuAdapter.addItem(new MenuObject(""));
            }
        }
        mAdapter = menuAdapter;
        ((ListView) findViewById(R.id.left_drawer)).setAdapter(mAdapter);

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // showLabels reads both mAdapter and bottomNavigationView, so it can run only after both
        // are assigned.
        showLabels();
        // The language picker refreshes the menu after applying a language: the labels follow.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showLabels();
            }
        });
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
        // Mode and Tools open a dialog and return false, so the selected item stays as it was;
        // Food Diary maps to its fragment, and any other item id is used directly as a
        // destination, so those menu ids must equal destination ids.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.navigation_mode) {
                new HomePopUpFragment().show(getSupportFragmentManager(), "HomePopUpFragment");
                return false;
            }
            if (id == R.id.navigation_tools) {
                showTools();
                return false;
            }
            navController.navigate(id == R.id.navigation_foodDiary ? R.id.foodDiaryFragment : id);
            return true;
        });

        // Restores the keep-screen-on choice that preventPhoneLockWhileActiveClicked toggles.
        if (preferences.getBoolean(Constant.PREF_PREVENTAUTOLOCK, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Created once here and released in onDestroy; textToSpeech sets the voice and rate on
        // each call.
        tts = new TextToSpeech(this, status -> {
        });

        // Discovery starts only when Bluetooth exists and is already on; otherwise the app runs
        // without a scale, and sendBTCommand drops every command.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            startActivityForResult(new Intent(this, DiscoveryBTActivity.class), REQUEST_DISCOVERY);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeScale();
        tts.shutdown();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result carries two index-aligned lists, BTMAC and BTNAME; a cancelled result or one
        // without data leaves the app unconnected.
        if (requestCode == REQUEST_DISCOVERY) {
            if (resultCode == RESULT_OK && data != null) {
                connectToFoundScale(data.getStringArrayListExtra("BTMAC"), data.getStringArrayListExtra("BTNAME"));
            }
            return;
        }
        // Camera, gallery and scanner results go to the screen that asked for them.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Every child fragment gets every result, so each must check the request code it used
        // itself.
        for (Fragment fragment : navHostFragment.getChildFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    //region :The scale
    public void setActivityListener(ActivityListener listener) {
        // Only one listener is held; setting a new one silences the previous screen, and null
        // silences all readings.
        this.activityListener = listener;
    }

    /**
     * Joins the first found device whose name is a supported scale.
     */
    void connectToFoundScale(ArrayList<String> macs, ArrayList<String> names) {
        // Either list missing means discovery returned nothing usable.
        if (macs == null || names == null) {
            return;
        }
        // Names are matched exactly, case included; e.g. "SmartChef" does not match "smartchef".
        // names must be at least as long as macs.
        for (int i = 0; i < macs.size(); i++) {
            if (SCALE_NAMES.contains(names.get(i))) {
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macs.get(i));
                connectScale(device, names.get(i));
                return;
            }
        }
    }

    void connectScale(BluetoothDevice device, String name) {
        try {
            bluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // connect() blocks the calling thread until the link is made or fails.
            bluetoothSocket.connect();
            // The stream and the reader are taken before isConnected is set, so by the time a
            // connection is reported, sendBTCommand has a stream to write to.
            scaleOutput = bluetoothSocket.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(bluetoothSocket.getInputStream(), StandardCharsets.UTF_8));
            deviceConnected = name;
            isConnected = true;
            notifyConnection();
            Thread readThread = new Thread(() -> readScale(reader), "scale-reader");
            // A daemon thread does not keep the process alive; it owns the reader for as long as
            // the connection lasts.
            readThread.setDaemon(true);
            readThread.start();
        } catch (IOException e) {
            Log.e(Constant.TEXT_LOG, "Scale connection failed", e);
            // Drops any half-made socket; if no earlier connection was up, isConnected is still
            // false and no disconnect is reported.
            closeScale();
        }
    }

    private void readScale(BufferedReader reader) {
        try {
            String line;
            // readLine returns null when the scale closes the stream, and it throws when the
            // socket drops or is closed here; either way the loop ends.
            while ((line = reader.readLine()) != null) {
                handleScaleLine(line.trim());
            }
        } catch (IOException e) {
            Log.i(Constant.TEXT_LOG, "Scale connection ended: " + e.getMessage());
        }
        // closeScale changes state the UI reads and calls the listener, so it is posted to the UI
        // thread instead of running on this thread.
        runOnUiThread(this::closeScale);
    }

    /**
     * One line from the scale, on the reading thread; the listener hears of it on the UI thread.
     */
    void handleScaleLine(String line) {
        // Splits on every comma, e.g. "W,abc,7,12.5" gives four parts and "B,80" gives two. Any
        // other prefix or part count is dropped silently.
        String[] parts = line.split(",");
        try {
            if (parts[0].equals("W") && parts.length == 4) {
                String deviceId = parts[1];
                int readingId = Integer.parseInt(parts[2]);
                int dot = parts[3].indexOf('.');
                // Decimals are counted from the text, not the float: "12.50" gives 2, "3.1" gives
                // 1, "100" gives 0, and "1.2345" is capped at 2.
                int decimals = dot < 0 ? 0 : Math.min(2, parts[3].length() - dot - 1);
                float grams = Float.parseFloat(parts[3]);
                // The four fields change together on the UI thread, so UI code reading them sees
                // one reading, never a mix of two.
                runOnUiThread(() -> {
                    readingDecimal = decimals;
                    weightInGram = grams;
                    lastDeviceId = deviceId;
                    lastReadingId = readingId;
                    if (activityListener != null) {
                        activityListener.notificationWeightReadingUpdate(grams, deviceId, readingId);
                    }
                });
            } else if (parts[0].equals("B") && parts.length == 2) {
                // The percent is mapped to a drawable here; only the drawable id crosses to the UI
                // thread.
                int drawableId = batteryDrawable(Integer.parseInt(parts[1]));
                runOnUiThread(() -> {
                    if (activityListener != null) {
                        activityListener.notificationBatteryStatusUpdate(drawableId);
                    }
                });
            }
        } catch (NumberFormatException e) {
            // A bad number in the reading id, grams or percent loses just this line; the reader
            // keeps going.
            Log.w(Constant.TEXT_LOG, "Unreadable scale line: " + line);
        }
    }

    /**
     * Bands are below 10, 10–34, 35–59, 60–84, and 85 or more; e.g. 60 gives battery_3, and 100 or
     * more gives battery_4, and any negative percent gives battery_0.
     */
    static int batteryDrawable(int percent) {
        if (percent < 10) return R.drawable.battery_0;
        if (percent < 35) return R.drawable.battery_1;
        if (percent < 60) return R.drawable.battery_2;
        if (percent < 85) return R.drawable.battery_3;
        return R.drawable.battery_4;
    }

    private void notifyConnection() {
        if (activityListener != null) {
            activityListener.updateBlueToothStatus(isConnected);
        }
    }

    private void closeScale() {
        // A second run finds no socket and, with isConnected already false, reports nothing.
        boolean wasConnected = isConnected;
        isConnected = false;
        // Once this is null, later sendBTCommand calls return without writing.
        scaleOutput = null;
        if (bluetoothSocket != null) {
            try {
                // A failing close is ignored; the reference is dropped either way.
                bluetoothSocket.close();
            } catch (IOException ignored) {
            }
            bluetoothSocket = null;
        }
        if (wasConnected) {
            notifyConnection();
        }
    }

    /**
     * Sends one command line to the scale; nothing happens without a connection.
     */
    public synchronized void sendBTCommand(String command) {
        // Synchronized, so whole lines from different callers never interleave in the stream;
        // without a stream the command is dropped, not queued.
        if (scaleOutput == null) {
            return;
        }
        try {
            // Each command ends with '\n', the same line framing the scale uses for its readings.
            scaleOutput.write((command + "\n").getBytes(StandardCharsets.UTF_8));
            scaleOutput.flush();
        } catch (IOException e) {
            Log.e(Constant.TEXT_LOG, "Scale command failed: " + command, e);
        }
    }

    /**
     * Makes unitType the current unit. With refresh, the last reading is handed on again so the
     * screen shows it in the new unit at once.
     */
    public void convertUnit(int unitType, boolean refresh, String deviceID) {
        // Only the field changes here; nothing is sent to the scale.
        currentUnitType = unitType;
        if (refresh && activityListener != null) {
            // deviceID must not be null; an empty one falls back to the last reading's device, and
            // the last reading id is sent along.
            activityListener.notificationWeightReadingUpdate(weightInGram, deviceID.isEmpty() ? lastDeviceId : deviceID, lastReadingId);
        }
    }

    public boolean isChinaSpecific() {
        // True for any saved code starting with "zh", such as "zh_CN"; false when no language was
        // saved.
        return preferences.getString(Constant.PREF_LANG_CODE, "").startsWith("zh");
    }
    //endregion

    //region :Screens
    public void hideBottomNavigation(boolean hide) {
        // GONE also gives the bar's space to the screen above it.
        bottomNavigationView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * The scale tools, one line each: name and destination. The bottom navigation's Tools item
     * offers them in a list.
     */
    void showTools() {
        // Rows appear in this order, and the dialog's index picks a row here, so each label stays
        // paired with its destination.
        final int[][] tools = {
                {R.string.tool_smart_logs, R.id.smartLogsFragment},
                {R.string.tool_piece_counter, R.id.smartCounterFragment},
                {R.string.tool_offline_display, R.id.offlineModeFragment},
                {R.string.tool_smart_cafe, R.id.smartCafeFragment},
                {R.string.tool_postal_scale, R.id.postalScaleFragment},
        };
        String[] names = new String[tools.length];
        for (int i = 0; i < tools.length; i++) {
            names[i] = getString(tools[i][0]);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.nav_tools)
                .setItems(names, (dialog, which) -> navController.navigate(tools[which][1]))
                .show();
    }

    /**
     * Labels the side menu rows and the bottom navigation in the resources' current language.
     */
    void showLabels() {
        // Walks the entries in order, taking the next header for view type 1 and the next row
        // otherwise; each array must be at least as long as the matching entries built in
        // onCreate, or the walk runs past its end.
        String[] headers = getResources().getStringArray(R.array.menu_headers);
        String[] rows = getResources().getStringArray(R.array.menu_rows);
        int header = 0, row = 0;
        for (int position = 0; position < mAdapter.getCount(); position++) {
            ((MenuObject) mAdapter.getItem(position)).setName(mAdapter.getItemViewType(position) == 1 ? headers[header++] : rows[row++]);
        }
        // Pairs of menu id and label; every id must exist in the bottom menu, since findItem
        // returns null for an unknown id.
        int[][] navigationItems = {{R.id.homeFragment, R.string.nav_home}, {R.id.navigation_mode, R.string.nav_mode},
                {R.id.navigation_tools, R.string.nav_tools}, {R.id.navigation_foodDiary, R.string.nav_food_diary},
                {R.id.snackBarSearchFragment, R.string.nav_snack_bar}};
        for (int[] item : navigationItems) {
            bottomNavigationView.getMenu().findItem(item[0]).setTitle(getString(item[1]));
        }
    }

    public void setDrawerLocked(boolean locked) {
        // LOCKED_CLOSED also keeps the user from swiping the drawer open.
        drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Selects the bottom navigation item named by tag, e.g. "foodDiary".
     */
    public void gotoBottomNavigation(String tag) {
        // The id is resolved by name at run time, e.g. "foodDiary" becomes
        // R.id.navigation_foodDiary, and an unknown tag resolves to 0 and does nothing. Selecting
        // the item runs the same listener as a tap, so "mode" and "tools" open their dialogs.
        int id = getResources().getIdentifier("navigation_" + tag, "id", getPackageName());
        if (id != 0) {
            bottomNavigationView.setSelectedItemId(id);
        }
    }

    /**
     * Logs out (the login type, its tokens and the member's id are forgotten) and opens the
     * service grid to pick a login again. A login's Log Out screen is replaced by the grid.
     */
    public void gotoMemberLoginVC() {
        drawerLayout.closeDrawer(GravityCompat.START);
        // Read before the keys are removed below, because it decides how the grid is reached.
        boolean loggedIn = !preferences.getString(Constant.PREF_LOGIN, "").isEmpty();
        preferences.edit().remove(Constant.PREF_LOGIN).remove(Constant.WW_TOKEN).remove(Constant.FITBIT_ACCESS_TOKEN)
                .remove("SmartChef_User_ID").remove("SmartChef_User_Email").remove("SmartChef_isAnonymous").apply();
        // With a login, the current destination is popped inclusively, so Back does not return to
        // it; without one, the grid is simply pushed.
        navController.navigate(R.id.thirdPartyLoginFragment, null, !loggedIn ? null
                : new NavOptions.Builder().setPopUpTo(navController.getCurrentDestination().getId(), true).build());
    }

    /**
     * Google Fit's sign-in can't be had here (stubs/: Google Fit stand-in): it is refused, so
     * mApiClient stays null and the plate is not logged there.
     */
    public void doGoolgeFitAuth() {
        IDUtilityManager.showOKAlert(this, Constant.MSG_ATTENTION, getString(R.string.google_fit_unavailable));
    }

    public void showpDialog() {
        // Posted to the UI thread so network callbacks can call it; the dialog is built once and
        // is not cancellable, and show is skipped while it is showing, so overlapping calls still
        // show one dialog.
        runOnUiThread(() -> {
            if (pDialog == null) {
                pDialog = new ProgressDialog(this);
                pDialog.setMessage(getString(R.string.please_wait));
                pDialog.setCancelable(false);
            }
            if (!pDialog.isShowing()) {
                pDialog.show();
            }
        });
    }

    public void hidepDialog() {
        // A single hide closes the dialog, however many shows came before it.
        runOnUiThread(() -> {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        });
    }

    /**
     * A permission was refused: offers the app's settings page.
     */
    public void showSettingsDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_message)
                .setPositiveButton(R.string.permission_settings, (dialog, which) -> {
                    dialog.cancel();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package URI makes the settings screen open this app's own details page.
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .show();
    }

    public void textToSpeech(String text) {
        // Rate and voice are read from preferences on each call, so a changed setting applies to
        // the next announcement. The gender is lowercased into the voice name, e.g. "Male" gives
        // "…#male_2-local".
        tts.setSpeechRate(preferences.getFloat(Constant.VOICE_SPEED, 0.8f));
        String gender = preferences.getString(Constant.VOICE_GENDER, "Female").toLowerCase(Locale.US);
        tts.setVoice(new Voice("en-us-x-sfg#" + gender + "_2-local", Locale.getDefault(), Voice.QUALITY_HIGH, Voice.LATENCY_LOW, true, Collections.singleton(gender)));
        tts.setLanguage(Locale.getDefault());
        // QUEUE_FLUSH drops whatever is still queued or playing, so only the newest text is
        // spoken.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "weight");
    }
    //endregion

    //region :Offline food logs
    /**
     * Posts the food logs kept in the JSON file's "offlineData" to the food server; what was
     * posted is removed from the file once the server took it.
     */
    public void prepareToPostOfflineData() {
        final JSONArray posted;
        try {
            JSONObject root = new JSONObject(JSONFileManager.getData(this));
            posted = root.optJSONArray("offlineData");
        } catch (JSONException e) {
            // File contents that are not a JSON object end the post quietly; nothing is sent.
            return;
        }
        // With nothing to send or no network, the method returns without a request.
        if (posted == null || posted.length() == 0 || !IDUtilityManager.isNetworkAvailable(this)) {
            return;
        }
        // The whole array is sent as one JSON body.
        RequestBody body = RequestBody.create(posted.toString(), MediaType.parse("application/json"));
        Request request = new Request.Builder().url("https://food-db.example/api/foodlogs").post(body).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(Constant.TEXT_LOG, "Offline food logs not posted: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is never read; the status code stays available after close.
                response.close();
                if (response.isSuccessful()) {
                    // Only the count posted is passed on, and removal drops that many entries from
                    // the front, so logs appended to the file after the post began stay in it.
                    runOnUiThread(() -> removePostedOfflineData(posted.length()));
                }
            }
        });
    }

    private void removePostedOfflineData(int count) {
        try {
            JSONObject root = new JSONObject(JSONFileManager.getData(this));
            JSONArray all = root.optJSONArray("offlineData");
            JSONArray rest = new JSONArray();
            // Copies the entries from index count onward; e.g. 3 posted out of 5 stored keeps
            // entries 3 and 4. A missing array is replaced by an empty one.
            for (int i = count; all != null && i < all.length(); i++) {
                rest.put(all.get(i));
            }
            root.put("offlineData", rest);
            // The trimmed root replaces the file's contents whole.
            JSONFileManager.saveData(this, root.toString());
        } catch (JSONException e) {
            Log.e(Constant.TEXT_LOG, "Offline food logs not cleared", e);
        }
    }
    //endregion

    //region :MenuListener
    @Override
    public void myfoodClicked(Boolean isRecipe) {
        drawerLayout.closeDrawer(GravityCompat.START);
        Bundle bundle = new Bundle();
        // MyFoodsFragment reads this argument to choose between foods and recipes.
        bundle.putBoolean("isRecipe", isRecipe);
        navController.navigate(R.id.myFoodsFragment, bundle);
    }

    @Override
    public void defaultUnitClicked(int unit) {
        // The number goes to the scale as is, e.g. 1 becomes "unit:1"; currentUnitType is left
        // unchanged.
        sendBTCommand("unit:" + unit);
    }

    @Override
    public void shutOffTimerClicked(int option) {
        sendBTCommand("shutoff:" + option);
    }

    @Override
    public void preventPhoneLockWhileActiveClicked() {
        // Flips the saved choice and applies it to this window at once.
        boolean on = !preferences.getBoolean(Constant.PREF_PREVENTAUTOLOCK, false);
        preferences.edit().putBoolean(Constant.PREF_PREVENTAUTOLOCK, on).apply();
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // This lets the rows redraw the new setting, and the observer registered in onCreate
        // relabels the menu and navigation too.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void tansmissionModeClicked(int mode) {
        sendBTCommand("transmission:" + mode);
    }

    @Override
    public void memberLoginClicked() {
        // With a login, the row opens the member's settings screen, whose Log Out forgets it;
        // without one, the service grid.
        if (!preferences.getString(Constant.PREF_LOGIN, "").isEmpty()) {
            drawerLayout.closeDrawer(GravityCompat.START);
            navController.navigate(R.id.nutri123NutritionsGoalsFragment);
            return;
        }
        gotoMemberLoginVC();
    }

    @Override
    public void buzzerControlClicked() {
        sendBTCommand("buzzer");
    }

    @Override
    public void regionClicked() {
        drawerLayout.closeDrawer(GravityCompat.START);
        navController.navigate(R.id.regionalSettingsFragment);
    }

    @Override
    public void languageClicked() {
        drawerLayout.closeDrawer(GravityCompat.START);
        navController.navigate(R.id.languagePickerFragment);
    }
    //endregion
}
