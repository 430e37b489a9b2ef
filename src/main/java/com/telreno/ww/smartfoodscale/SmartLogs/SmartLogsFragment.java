/*
 * Records readings from a connected food scale into a SQLite table and shows them as a list the
 * user can export, delete or send to a diet-tracking account. The hosting MainActivity pushes each
 * reading in through notificationWeightReadingUpdate, which passes it to handleWeightEntry. That
 * method converts the gram value to the current unit, checks it against an overload limit, and may
 * store it through saveToDataBase, which reloads the shared logEntries list behind the
 * RecyclerView adapter. A manual-entry dialog, limited by a daily count kept as JSON in
 * SharedPreferences, converts typed values back to grams and feeds them through the same path as a
 * scale reading. The account choice also lives in SharedPreferences, and trackClicked reads it to
 * open either a web login or the Smart Chef login on top of this screen.
 */
package com.telreno.ww.smartfoodscale.SmartLogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.opencsv.CSVWriter;
import com.telreno.ww.smartfoodscale.ActivityListener;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.DBManager.DBManager;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.LanguagePicker.LocalizationHelper;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.Models.ManualWeightEntry;
import com.telreno.ww.smartfoodscale.R;
import com.telreno.ww.smartfoodscale.SmartChef.LoginFragment;
import com.telreno.ww.smartfoodscale.WebViewLogin.WebViewLoginFragment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the adapter's row callback (SmartLogListener) and as the activity's scale callback
 * (ActivityListener). All state lives in fields that onCreateView fills before the listener is
 * registered.
 */
public class SmartLogsFragment extends Fragment implements SmartLogListener, ActivityListener {

    /**
     * Kept so onViewCreated can give it focus and attach the hardware back-key listener.
     */
    View rootView;

    //******************* Basic Settings Controls *********************//
    MainActivity mainActivity;
    /**
     * One editor is shared by every write in this class, and each write is followed by commit() so
     * it is stored at once.
     */
    SharedPreferences.Editor prefsEditor;
    private SharedPreferences preferences;
    //******************* UI Controls ********************//
    Button tareButton;
    Button unitChangeButton;
    ImageButton backButton;
    Button editButton, dietAccountButton;
    Button clearAllButton, exportButton, startButton;
    ImageView blueStatusImage;
    TextView headerText;
    RecyclerView logRecyclerView;
    SmartLogRecyclerViewAdapter logAdapter;
    /**
     * This six-name default is replaced in onCreateView by eleven localized names, whose indexes
     * 0-10 match the unit cases in handleWeightEntry.
     */
    String[] unitNames = {"g","kg","lb","oz","ml (water)","ml (milk)"};
    NavController navController;

    //******************* Weight reading related variables ********************//
    public int currentUnitType;
    public String currentUnitString;
    /**
     * currentWeight is the raw reading in grams. lastWeight holds the previous reading in whatever
     * unit was active then, and it feeds the change test in handleWeightEntry.
     */
    float currentWeight, lastWeight = 0;
    /**
     * When false, readings still update the unit label but nothing is written to the database.
     */
    Boolean recordingEnabled;
    /**
     * Scale names in the order they were first seen; the first one becomes currentName and filters
     * later readings.
     */
    ArrayList<String> savedNames;
    String currentName;
    /**
     * Last index reported by the activity, passed back unchanged when a manual value is injected.
     */
    int readingIndex;
    /**
     * Time of the last stored row; it starts at view creation, so no reading is stored in the
     * first four seconds.
     */
    Date lastRecordDate;

    //******************* DBManager  *******************//
    DBManager dbManager;
    /**
     * The same list instance is handed to the adapter, so it is only cleared and refilled in
     * place, never reassigned after setup.
     */
    ArrayList<HashMap<String, String>> logEntries;
    /**
     * Holds "ww", "fitbit", "smartchef" or empty, and picks the account button caption and the
     * target of trackClicked.
     */
    String smartLogLogin;

    /**
     * Setup order matters here. logEntries and logAdapter must exist before loadLogDataBase runs
     * and before the activity can deliver readings, because handleWeightEntry can reach
     * saveToDataBase, which reloads through the adapter.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_smart_logs, container, false);

        //**************** get MainActivity instance and enable drawer menu   ****************//
        mainActivity = (MainActivity) getActivity();
        // Unlocks the navigation drawer while this screen is shown.
        mainActivity.setDrawerLocked(false);

        //*********************** Reading Data From Sqlite DB and To Set Into Table  ************************//
        dbManager = DBManager.getInstance((mainActivity));
        preferences = mainActivity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        prefsEditor = preferences.edit();
        preferences.getString(Constant.PREF_LOGIN, "");
        // An empty default sends the account button to its "Press to Select" caption below.
        smartLogLogin = preferences.getString(Constant.SMARTLOG_LOGIN, "");

        //**************** Unit button actions ****************//
        tareButton = rootView.findViewById(R.id.btnTare_smartlogs);
        unitChangeButton = rootView.findViewById(R.id.btnUnitChange_smartlogs);
        backButton = rootView.findViewById(R.id.btnBack_smartlogs);
        editButton = rootView.findViewById(R.id.btnEdit_smartlogs);
        clearAllButton = rootView.findViewById(R.id.btnClearAll_smartlogs);
        exportButton = rootView.findViewById(R.id.btnExport_smartlogs);
        dietAccountButton = rootView.findViewById(R.id.btnDietAccount_smartlogs);

        blueStatusImage = rootView.findViewById(R.id.img_blueStatus_smartlogs);

        startButton = rootView.findViewById(R.id.btnStart_smartlogs);
        headerText = rootView.findViewById(R.id.tvHeader_smartlogs);
        logRecyclerView = rootView.findViewById(R.id.recycleView_smartlogs);

        // Tapping the header opens the manual-entry dialog, subject to a per-day count stored
        // under "Manual_Weight_Entry".
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // retrieve last enrty from pref
                ManualWeightEntry manualWeightEntry = getDataManualWeightEntry();

                //if last entry is empty, then set default value and date
                if (manualWeightEntry == null){
                    manualWeightEntry = new ManualWeightEntry();
                    manualWeightEntry.count = 5;
                    manualWeightEntry.date = new Date();
                }

                //remaining manual entries
                int count = manualWeightEntry.count;

                //check if last entry date is on today or future date
                Boolean isToday = DateUtils.isToday(manualWeightEntry.date.getTime());
                if (isToday){
                    if (count > 0){
                        showManualWeightEntryAlert(manualWeightEntry.count);
                    }
                    else{
                        IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ATTENTION, "Manual Entry Function can only be used 5 times per day");
                    }
                }
                else{
                    Date date = new Date();
                    // if todays date is later then future day
                    if (date.after(manualWeightEntry.date)){
                        manualWeightEntry = new ManualWeightEntry();
                        manualWeightEntry.count = 5;
                        manualWeightEntry.date = new Date();

                        showManualWeightEntryAlert(manualWeightEntry.count);

                    }
                    else{
                        // A stored date later than now leaves the feature disabled and only logs.
                        Log.d(Constant.TEXT_LOG,"The date is future day, we can't enable feature");
                    }
                }


            }
        });

        //**************** Weight Variable Initialisation Works ****************//
        savedNames = new ArrayList<>();
        currentName = "";
        unitNames = new String[]{LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_GRAM), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_KG), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_LB), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_OZ), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_FLOZ), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_ML_WATER), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_ML_MILK), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_GN), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_CT), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_DWT), LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_OZT)};
        currentUnitType = 0;
        currentUnitString = "g";
        // Recording is on by default, independent of the Start button's initial caption.
        recordingEnabled = true;
        lastRecordDate = new Date();

        // Draws the three action buttons as green outlined pills; it needs GradientDrawable
        // backgrounds from the layout.
        setRoundedDrawable(editButton, "#00A45A");
        setRoundedDrawable(clearAllButton, "#00A45A");
        setRoundedDrawable(exportButton, "#00A45A");

        // The caption reflects the stored account. Unknown or empty values fall to the selection
        // prompt.
        if (this.smartLogLogin.equals("ww")) {
            dietAccountButton.setText("Diet Tracking Account: WeightWatchers");
        }else if (this.smartLogLogin.equals("fitbit")) {
            dietAccountButton.setText("Diet Tracking Account: Fitbit");
        } else if (this.smartLogLogin.equals("smartchef")){
            dietAccountButton.setText("Diet Tracking Account: Smart Chef");
        }else{
            dietAccountButton.setText("Press to Select a Diet Tracking Account");
        }

        // Sends a tare command to the scale and zeroes the local reading straight away. The new
        // difference is zero minus the old value, never above 1, so this refresh never stores a
        // row, and lastWeight restarts from 0.
        tareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.sendBTCommand("tare");
                currentWeight = 0;
                handleWeightEntry();
            }
        });

        // ************ if tapped on unit change button ************ //
        unitChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionUnitChangeCafe(unitChangeButton);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDUtilityManager.hideKeyboard(mainActivity);
                mainActivity.onBackPressed();
            }
        });
        // The toggle depends on the button's text. It shows Clear All only while the caption reads
        // "done".
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editButton.getText().toString().equals("edit")) {
                    clearAllButton.setVisibility(View.VISIBLE);
                    editButton.setText("done");
                }
                else {
                    editButton.setText("edit");
                    clearAllButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every stored row, then empties the in-memory list directly instead of
                // reloading from the database.
                dbManager.executeQuery("DELETE FROM smartLogs");
                logEntries.clear();
                logAdapter.notifyDataSetChanged();
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes a header row and every stored row to smartlogs.csv in the app's folder.
                // The file is always overwritten.
                String exportPath = IDUtilityManager.getSmartchefFolderPath() + "smartlogs.csv";
                try {
                    CSVWriter csvWriter = new CSVWriter(new FileWriter(exportPath));
                    List<String[]> data = new ArrayList<>();
                    data.add(new String[]{"Date", "Time", "Mass", "Unit"});
                    // Rows are read fresh from the table rather than from logEntries, so the
                    // export matches the database.
                    List<HashMap> storedRows = dbManager.getDataFromDB("select * from smartLogs");
                    for (int i = 0; i < storedRows.size(); i++) {
                        HashMap row = storedRows.get(i);
                        data.add(new String[]{(String) row.get("date"), (String) row.get("time"), (String)row.get("mass"), (String)row.get("unit")});
                    }
                    csvWriter.writeAll(data);
                    csvWriter.close();
                    // Sharing happens only after close() has flushed the file. An IOException logs
                    // the error and skips sharing.
                    shareCSV(exportPath);
                } catch (IOException e) {
                    Log.d(Constant.TEXT_LOG,"btnExport :" + e.getLocalizedMessage());
                    e.printStackTrace();
                }

            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String caption = startButton.getText().toString();
                // The caption decides the state. "Start" turns recording on and shows a red Stop;
                // any other caption turns it off and shows a green Start.
                if(caption.equals("Start")) {
                    startButton.setText("Stop");
                    recordingEnabled = true;
                    startButton.setBackgroundColor(Color.parseColor("#DF002C"));
                }
                else {
                    startButton.setText("Start");
                    recordingEnabled = false;
                    startButton.setBackgroundColor(Color.parseColor("#00A45A"));
                }
            }
        });

        dietAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDietAccountAlert();
            }
        });

        //************* set adapter to recyclerView ******************//
        logEntries = new ArrayList<HashMap<String, String>>();
        logRecyclerView.setLayoutManager(new LinearLayoutManager(mainActivity));
        logAdapter = new SmartLogRecyclerViewAdapter(mainActivity,this,logEntries);
        logRecyclerView.setAdapter(logAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        logRecyclerView.addItemDecoration(dividerItemDecoration);

        // After this, the activity delivers weight and connection updates to this fragment.
        if (mainActivity!=null) {
            mainActivity.setActivityListener(this);
        }

        // Fills the list from the table, then shows the activity's current Bluetooth state.
        loadLogDataBase();

        updateBlueToothStatus(mainActivity.isConnected);

        return rootView;
    }


    /**
     * The NavController is taken here from the created view; rowDidClicked needs it to open the
     * detail screen.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navController = Navigation.findNavController(view);

        //****************** if user wants to go to back by tapping hardware back key  ******************//
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    // The key's down and up both arrive here; only the up goes back, once.
                    if (event.getAction() == KeyEvent.ACTION_UP) mainActivity.onBackPressed();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Adds a 5-pixel stroke and an 80-pixel corner radius to the button's existing background. It
     * throws ClassCastException if that background is not a GradientDrawable.
     */
    public static void setRoundedDrawable(Button button, String colorString) {
        GradientDrawable gd = (GradientDrawable) button.getBackground();
        gd.setStroke(5, Color.parseColor(colorString));
        gd.setCornerRadius(80);
        button.setTextColor(Color.parseColor(colorString));
    }

    private void shareCSV(String exportPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/csv");
        File fileWithinMyDir = new File(exportPath);

        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(mainActivity, "com.telreno.ww.smartfoodscale.provider", fileWithinMyDir);
        } else {
            uri = Uri.fromFile(fileWithinMyDir);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without holding storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "smartlogs.csv"));
    }

    /**
     * Shows the unit list in a centered dialog. A choice is stored in preferences and handed to
     * the activity, and this fragment's label changes when handleWeightEntry next runs.
     */
    public void actionUnitChangeCafe(View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        View view = mainActivity.getLayoutInflater().inflate(R.layout.alert_select_unitlist, null);
        builder.setView(view);
        final ListView listView = (ListView) view.findViewById(R.id.listview);

        ArrayAdapter adapter = new ArrayAdapter(mainActivity,
                android.R.layout.simple_list_item_1, android.R.id.text1, unitNames);

        listView.setAdapter(adapter);
        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final String value = (String)listView.getItemAtPosition(position);
                prefsEditor.putInt("com.telreno.ww.smartfoodscale_last_unit", position);
                prefsEditor.commit();
                // The activity applies the new unit. The true and "" arguments are passed as
                // given.
                mainActivity.convertUnit(position, true,"");
                // hide() keeps the dialog object alive, so a new dialog is built on every button
                // press.
                dialog.hide();
            }});

        Button btnCancel = view.findViewById(R.id.buttoncancellist);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hide();
            }
        });

        dialog.show();
    }

    /**
     * Converts currentWeight from grams into the active unit, formats it, applies the overload
     * limit, and may store a row. It ends by showing the unit name on the unit button.
     */
    public void handleWeightEntry() {

        //*** get current weight and unit string ***//
        if (mainActivity != null) {
            // The localized name is used only when the activity's index fits the eleven-name list;
            // otherwise the previous string stays.
            currentUnitType = mainActivity.currentUnitType;

            if (currentUnitType < unitNames.length && unitNames != null) {
                currentUnitString = unitNames[currentUnitType];
            }
        }
        else {
            currentUnitString = unitNames[currentUnitType];
        }
        String weightStr = "0";
        float converted = 0;

        // Each case divides or multiplies grams by a fixed factor. For example, 1250 g in kg (case
        // 1) gives 1.250, and in lb (case 2) gives 1250 × 0.0022046 = 2.756.
        switch(currentUnitType) {
            case 0:
                converted = currentWeight;
                weightStr = String.format("%d", (int)converted);
                // Grams are shown with one decimal when the activity reports readingDecimal 1, and
                // with two otherwise.
                if (mainActivity.readingDecimal == 1)
                    weightStr = String.format("%.1f", converted);
                else
                    weightStr = String.format("%.2f", converted);
                break;
            case 1:
                converted = currentWeight / 1000;
                weightStr = String.format("%.3f", converted);
                break;
            case 2: // lb
                converted = (float) (currentWeight * 0.0022046);
                weightStr = String.format("%.3f", converted);
                break;
            case 3: // oz
                converted = (float) (currentWeight * 0.035274);
                weightStr = String.format("%.3f", converted);
                break;
            case 4: //fl oz
                converted = (float) (currentWeight * 0.033814);
                weightStr = String.format("%.3f", converted);
                break;
            case 5: //ml
                converted = currentWeight;
                weightStr = String.format("%d", (int)converted);
                // Only these two device names get decimal ml values; other devices keep the
                // whole-number string.
                if (mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef")) {
                    if (mainActivity.readingDecimal == 1)
                        weightStr = String.format("%.1f", converted);
                    else
                        weightStr = String.format("%.2f", converted);
                }
                currentUnitString = "ml";
                break;
            case 6: //ml milk
                // Milk volume divides grams by a density of 1.035. For example, 103.5 g becomes
                // 100.0 ml.
                converted = currentWeight / 1.035F;
                weightStr = String.format("%.2f", converted);
                if (mainActivity.readingDecimal == 1)
                    weightStr = String.format("%.1f", converted);
                else
                    weightStr = String.format("%.2f", converted);
                currentUnitString = "ml";
                break;
            case 7: //gn
                // These trade units divide grams by the grams in one unit. For example, 1 g is 1 /
                // 0.2 = 5.000 ct.
                converted = (float) (currentWeight / 0.0647989);
                weightStr = String.format("%.3f", converted);
                currentUnitString = "gn";
                break;
            case 8: // ct
                converted = (float) (currentWeight / 0.200);
                weightStr = String.format("%.3f", converted);
                currentUnitString = "ct";
                break;
            case 9: // dwt
                converted = (float) (currentWeight / 1.55517);
                weightStr = String.format("%.3f", converted);
                currentUnitString = "dwt";
                break;
            case 10: // ozt
                converted = (float) (currentWeight / 31.1035);
                weightStr = String.format("%.3f", converted);
                currentUnitString = "ozt";
                break;
        }

        // The overload limit is checked on the raw gram reading, so it ignores the display unit.
        // smartchef01 allows up to 15000 g; other devices allow 4999, 3000 or 500 g for
        // readingDecimal 0, 1 or 2.
        if (mainActivity.deviceConnected.equals("smartchef01")) {
            if (currentWeight > 15000) {
                weightStr = "overload";
            }
        } else {
            if (mainActivity.readingDecimal == 0) {
                if (currentWeight > 4999) {
                    weightStr = "overload";
                }
            } else if (mainActivity.readingDecimal == 1) {
                if (currentWeight > 3000) {
                    weightStr = "overload";
                }
            } else if (mainActivity.readingDecimal == 2) {
                if (currentWeight > 500) {
                    weightStr = "overload";
                }
            }
        }

        if (recordingEnabled) {
            // Date and time are stored as separate MM/dd/yy and HH:mm:ss strings, the same columns
            // the CSV export writes.
            Date currentDate=new Date();
            SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy");
            String strDate = dateformat.format(currentDate);
            SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm:ss");
            String strtime = timeformat.format(currentDate);
            HashMap<String, String> entry = new HashMap<String, String>();
            entry.put("date", strDate);
            entry.put("time", strtime);
            entry.put("mass", weightStr);
            entry.put("unit", currentUnitString);

            // Whole seconds since the last stored row.
            long timeDifference=secondsBetween(lastRecordDate, currentDate);
            Log.d(Constant.TEXT_LOG,"timeDifference :" + timeDifference);
            // The change is measured in the active unit and truncated toward zero. For example,
            // 100 g followed by 104.5 g gives 4.
            int weightDifference = (int)(converted - lastWeight);
            Log.d(Constant.TEXT_LOG,"weightDifference :" + weightDifference);

            int w = Math.abs(weightDifference);
            // lastWeight moves on every reading, stored or not, so each comparison is with the
            // previous reading, not with the last stored row.
            lastWeight = converted;

            // Since w is the absolute value of a difference that must already exceed 1, this
            // stores a row only on a rise of at least 3 whole units, at least 4 seconds after the
            // last stored row. For example, 100 → 104.5 g stores a row after 4 s. Any drop, such
            // as removing food or taring, is never stored.
            if (weightDifference > 1 && timeDifference > 3  && w > 2){
                lastRecordDate = currentDate;
                saveToDataBase(entry);
            }
        }


        unitChangeButton.setText(currentUnitString);
    }

    /**
     * Appends one row to smartLogs with the next free logID. On success it reloads the list so the
     * new row appears.
     */
    public void saveToDataBase(HashMap<String, String> entry){

        int id = 0;
        // The next logID is one past the highest stored, so each row keeps its own id.
        List<HashMap> storedRows = dbManager.getDataFromDB("select * from smartLogs");

        // For example, stored logIDs "0", "1" and "5" give 6, and an empty table gives 0. parseInt
        // throws if a logID is not numeric text.
        for (HashMap row : storedRows) {
            id = Math.max(id, Integer.parseInt((String) row.get("logID")) + 1);
        }

        String date = entry.get("date");
        String time = entry.get("time");
        String mass = entry.get("mass");
        String unit = entry.get("unit");

        // logNameID is null and the five trailing text columns are empty. An empty logTo is what
        // trackClicked treats as not yet tracked.
        String query = String.format("insert into smartLogs(logNameID,logID, date,time,mass,unit,name,logTo,loggedDate,image,notes) values(null,%d,'%s','%s','%s','%s','%s','%s','%s','%s','%s')",id,date,time,mass,unit,"","","","","");
        if (dbManager.executeQuery(query) ){
            loadLogDataBase();
            Log.d(Constant.TEXT_LOG,"SmartLog: Saved Successfully");
        }else{
            Log.d(Constant.TEXT_LOG,"SmartLog: unable to save");
        }
    }

    /**
     * Clears and refills the list the adapter holds, then redraws it; replacing the list object
     * would leave the adapter showing the old one.
     */
    public void loadLogDataBase(){

        List<HashMap> storedRows = dbManager.getDataFromDB("select * from smartLogs");
        logEntries.clear();
        for (int i = 0; i < storedRows.size(); i++) {
            HashMap row = storedRows.get(i);
            logEntries.add(row);
        }
        logAdapter.notifyDataSetChanged();
    }

    /**
     * Integer division truncates. For example, 3999 ms gives 3 and 4000 ms gives 4. The result is
     * negative when d2 is before d1.
     */
    public long secondsBetween(Date d1, Date d2){
        return((d2.getTime() - d1.getTime()) / 1000);
    }

    /**
     * Sends one row's mass and unit on to the chosen diet-tracking login. A row can be sent only
     * while its logTo is empty.
     */
    @Override
    public void trackClicked(int position) {
        HashMap<String, String> row = logEntries.get(position);
        String logTo = row.get("logTo");

        String smartLogMass = row.get("mass");
        String smartLogUnit = row.get("unit");
        // Mass and unit are stored before the logTo check, so they are written even when the row
        // turns out to be already tracked.
        prefsEditor.putString(Constant.SMARTLOG_MASS, smartLogMass);
        prefsEditor.putString(Constant.SMARTLOG_UNIT, smartLogUnit);
        prefsEditor.commit();

        if (logTo.length() > 0){
            IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ATTENTION, "Each weight record can only be tracked one time.");
            return;
        }



        // The account is read again because the dialog may have changed it since onCreateView.
        smartLogLogin = preferences.getString(Constant.SMARTLOG_LOGIN, "");
        if (smartLogLogin.equals("ww") || smartLogLogin.equals("fitbit")) {
            // WeightWatchers and Fitbit share the web login, so the chosen account is copied into
            // PREF_LOGIN just before it opens.
            prefsEditor.putString(Constant.PREF_LOGIN, smartLogLogin);
            prefsEditor.commit();
            gotoWebLogin();
        }else if(smartLogLogin.equals("smartchef")){
            // go to smartchef
            gotoLogin();
        }else{
            // With no account stored, only the prompt caption is restored and nothing opens.
            dietAccountButton.setText("Press to Select a Diet Tracking Account");
        }
    }


    @Override
    public void updateBlueToothStatus(Boolean isConnected) {
        if (isConnected) {
            blueStatusImage.setImageResource(R.drawable.blue_connect);
        } else {
            blueStatusImage.setImageResource(R.drawable.red_disconnect);
        }
    }

    /**
     * The row map is turned into JSON and passed as a string under "SELECT_DATA" to the detail
     * screen.
     */
    @Override
    public void rowDidClicked(int position) {
        HashMap<String, String> row = logEntries.get(position);
        JSONObject jsonObject = new JSONObject(row);
        gotoLogDetail(jsonObject);
    }

    public void gotoLogDetail(JSONObject data){
        Bundle bundle = new Bundle();
        bundle.putString("SELECT_DATA", data.toString());
        navController.navigate(R.id.action_smartLogsFragment_to_logDetailsFragment,bundle);
    }

    @Override
    public void deleteClicked(int position) {
        // A position at or past the end of the list is ignored.
        if( position < logEntries.size()) {
            // Remove deleted log entry from database; deleteLogDB reloads the list
            HashMap<String, String> row = logEntries.get(position);
            deleteLogDB(row.get("logID"));

        }
    }



    private void deleteLogDB(String ID){

        // The logID is placed in the statement unquoted, so it must be numeric text. On success
        // the list is reloaded from the table.
        String query = String.format("DELETE FROM smartLogs WHERE logID=%s",ID);
        if (dbManager.executeQuery(query)){
            loadLogDataBase();
            Log.d(Constant.TEXT_LOG,"SmartLog: delete Successfully");
        }else{
            Log.d(Constant.TEXT_LOG,"SmartLog: unable to delete");
        }
    }

    /**
     * Lets the user pick Fitbit, WeightWatchers or Smart Chef and updates the account button
     * caption to match.
     */
    public void showDietAccountAlert() {
        final CharSequence[] accountChoices = {"Fitbit", "WeightWatchers", "Smart Chef", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.MyAlertDialogStyle);
        builder.setTitle("Select a Diet Tracking Accoun");

        // Item indexes follow the order of accountChoices. Each account choice writes both login keys at
        // once.
        builder.setItems(accountChoices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    prefsEditor.putString(Constant.SMARTLOG_LOGIN, "fitbit");
                    prefsEditor.putString(Constant.PREF_LOGIN, "fitbit");
                    prefsEditor.commit();
                    dietAccountButton.setText("Diet Tracking Account: Fitbit");
                } else if (item == 1) {
                    prefsEditor.putString(Constant.SMARTLOG_LOGIN, "ww");
                    prefsEditor.putString(Constant.PREF_LOGIN, "ww");
                    prefsEditor.commit();
                    dietAccountButton.setText("Diet Tracking Account: WeightWatchers");
                } else if (item == 2) {
                    prefsEditor.putString(Constant.SMARTLOG_LOGIN, "smartchef");
                    prefsEditor.putString(Constant.PREF_LOGIN, "smartchef");
                    prefsEditor.commit();
                    dietAccountButton.setText("Diet Tracking Account: Smartchef");
                } else if (item == 3) {
                    // Cancel resets the caption only; the stored account keys stay as they were.
                    dietAccountButton.setText("Press to Select a Diet Tracking Account");
                }
            }
        });

        builder.show();
    }

    /**
     * Opens the Smart Chef login on top of this screen.
     */
    public void gotoLogin() {

        // add LoginFragment.

        IDUtilityManager.hideKeyboard(mainActivity);
        LoginFragment loginFragment = new LoginFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // add() places the login over this fragment inside root_layout instead of replacing it,
        // and the back stack entry lets Back remove it again.
        ft.add(R.id.root_layout, loginFragment, "LoginSmartChef");
        ft.addToBackStack(null);
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, at the cost of that change not being restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Opens the web-based login on top of this screen the same way gotoLogin does, using the tag
     * "webviewLogin".
     */
    private void gotoWebLogin() {

        // add WebViewLoginFragment.
        WebViewLoginFragment loginFragment = new WebViewLoginFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.root_layout, loginFragment, "webviewLogin");
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Stores the remaining daily count and its date as Gson JSON, replacing any earlier value.
     */
    private void saveDataManualWeightEntry(int count, Date date){

        ManualWeightEntry entry = new ManualWeightEntry();
        entry.count = count;
        entry.date = date;

        Gson gson = new Gson();
        String entryJson = gson.toJson(entry);
        prefsEditor.putString("Manual_Weight_Entry", entryJson);
        prefsEditor.commit();
    }
    /**
     * Returns null when nothing has been stored yet, which the header handler turns into a fresh
     * count of 5.
     */
    private ManualWeightEntry getDataManualWeightEntry(){
        String entryJson = preferences.getString("Manual_Weight_Entry", null);
        if (entryJson != null) {
            Gson gson = new Gson();
            return gson.fromJson(entryJson, ManualWeightEntry.class);

        }
        return null;
    }

    /**
     * Shows a dialog for typing a weight in the current unit. On OK it uses one daily entry,
     * converts the value to grams and injects it as a scale reading.
     */
    public void showManualWeightEntryAlert(int count) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        View view = getLayoutInflater().inflate(R.layout.alert_manualweight, null);

        final int autocount = count;
        final EditText tfEntry = (EditText) view.findViewById(R.id.tfManualEntry);
        final TextView tvSubtitle = (TextView) view.findViewById(R.id.tvSubtitle);
        final String subtitle = String.format("(%d free daily input left)",autocount);

        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

        builder.setView(view);
        tvSubtitle.setText(subtitle);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        //handle OK ACTION
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text keeps the dialog open and uses no entry.
                if (!tfEntry.getText().toString().isEmpty()){
                    IDUtilityManager.hideKeyboard(mainActivity);
                    // The count is saved before the text is parsed. Because autocount is fixed for
                    // this dialog, repeated tries in one dialog all save the same decremented
                    // value.
                    int count = autocount - 1;
                    final Date date = new Date();
                    saveDataManualWeightEntry(count,date);
                    float val;
                    try {
                        val = Float.valueOf(tfEntry.getText().toString());
                    } catch (NumberFormatException e) {
                        // Text that is not a number keeps the dialog open for another try.
                        Log.d(Constant.TEXT_LOG,"cant accept " + e.getLocalizedMessage());
                        return;
                    }
                    float converted = 0.0f;
                    // Each case reverses the gram-to-unit factor. For example, 2 lb becomes 2 ×
                    // 453.592 = 907.184 g, and 10 ct becomes 10 / 5 = 2 g.
                    switch (currentUnitType){
                        case 0: // gram
                            converted = val;
                            break;
                        case 1: // kg
                            converted = val * 1000;
                            break;
                        case 2: // lb
                            converted = (float) (val * 453.592);
                            break;
                        case 3: // oz
                            converted = (float) (val * 28.3495);
                            break;
                        case 4: //fl oz
                            converted = (float) (val * 29.5735);
                            break;
                        case 5: //ml
                            converted = val;
                            break;
                        case 6: //ml milk
                            converted = val * 1.035F;
                            break;
                        case 7: //gn
                            converted = (float) (val / 15.4324);
                            break;
                        case 8: // ct
                            converted = val / 5.0F;
                            break;
                        case 9: // dwt
                            converted = (float) (val / 0.643015);
                            break;
                        case 10: // ozt
                            converted = (float) (val / 0.0321507);
                            break;
                        // Cases 11-19 also set the unit label directly, since the localized list
                        // has no names at those indexes.
                        case 11: // qian
                            converted = val * 5.0F;
                            currentUnitString = "\u94b1";
                            break;
                        case 12: // qian
                            converted = val * 3.5F;
                            currentUnitString = "\u94b1";
                            break;
                        case 13: // qian
                            converted = val * 3.78F;
                            currentUnitString = "\u94b1";
                            break;
                        case 14: // liang
                            converted = val * 50.0F;
                            currentUnitString = "\u5169";
                            break;
                        case 15: // liang
                            converted = val * 37.5F;
                            currentUnitString = "\u5169";
                            break;
                        case 16: // liang
                            converted = val * 37.8F;
                            currentUnitString = "\u5169";
                            break;
                        case 17: // jin
                            converted = val * 500.0F;
                            currentUnitString = "\u65a4";
                            break;
                        case 18: // jin
                            converted = val * 600.0F;
                            currentUnitString = "\u65a4";
                            break;
                        case 19: // jin
                            converted = val * 604.7898F;
                            currentUnitString = "\u65a4";
                            break;
                    }

                    // Publishes the gram value to the activity.
                    mainActivity.weightInGram = converted;

                    // Passing currentName back matches the name filter in
                    // notificationWeightReadingUpdate, so the typed value goes through
                    // handleWeightEntry and its save rule like a live reading.
                    notificationWeightReadingUpdate(converted, currentName, readingIndex);

                    alertDialog.dismiss();
                }
                else{
                    Log.d(Constant.TEXT_LOG,"cant accept empty string");
                }

            }
        });
        //handle CANCEL ACTION
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void notificationWeightReadingUpdate(float weight, String name, int index) {
        if (mainActivity != null) {
            // The activity's unit type is range-checked before it indexes the localized list.
            currentUnitType = mainActivity.currentUnitType;
            if (currentUnitType < unitNames.length && unitNames != null) {
                currentUnitString = unitNames[currentUnitType];
            }


            readingIndex = index;

            // Only non-empty names not seen before are added, so savedNames keeps first-seen order
            // without duplicates.
            if (name != null && name.length() > 0 && !savedNames.contains(name)) {
                savedNames.add(name);
            }

            // For these two device types every reading is used, whatever its name.
            if (mainActivity.deviceConnected.equals("nutridisk") || mainActivity.deviceConnected.equals("nutriscale")) {
                currentWeight = weight;
                handleWeightEntry();
            } else {
                // For other devices, the first saved name becomes the current scale, and later
                // readings with any other name are dropped. If no name has been seen, an empty
                // name still matches the empty currentName.
                if (currentName.length() == 0 && savedNames.size() > 0) {
                    currentName = savedNames.get(0);
                    currentWeight = weight;
                    handleWeightEntry();
                } else if (currentName.equals(name)) {
                    currentWeight = weight;
                    handleWeightEntry();
                }
            }

            updateBlueToothStatus(mainActivity.isConnected);
        }
    }

    /**
     * Battery updates from the activity have no effect on this screen.
     */
    @Override
    public void notificationBatteryStatusUpdate(int drawableId) {

    }
}
