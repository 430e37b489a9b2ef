/*
 * Shows live scale readings and turns them into coffee brewing amounts. MainActivity delivers
 * readings through notificationWeightReadingUpdate, which filters them by reading id, stores the
 * gross weight in rawWeight and calls handleWeightEntry. That method subtracts the tare, converts
 * the result to the current unit, checks the overload limits and writes the text to the main
 * reading field. actionSet parses that displayed text back and multiplies it by the seek bar ratio
 * and by brewFactor to get the water and the yield, which changeUnit(int, String) later reformats.
 * A manual entry dialog, limited per day by a JSON record in SharedPreferences, converts typed
 * input to grams and sends it down the same reading path.
 */
package com.telreno.ww.smartfoodscale.SmartCafe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import com.google.gson.Gson;
import com.telreno.ww.smartfoodscale.ActivityListener;
import com.telreno.ww.smartfoodscale.ChatActivity;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.LanguagePicker.LocalizationHelper;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.Models.ManualWeightEntry;
import com.telreno.ww.smartfoodscale.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Registers itself with MainActivity as the ActivityListener only at the end of onViewCreated,
 * after onCreateView has bound every view and field that the callbacks touch.
 */
public class SmartCafeFragment extends Fragment implements ActivityListener {

    /**
     * The array position is the unit index used everywhere: handleWeightEntry, both changeUnit
     * overloads, the manual entry conversion and the saved "last unit" preference. onCreateView
     * replaces these strings with localized ones in the same order, so only the labels change and
     * never the index meaning.
     */
    String[] unitNames = {"g", "kg", "lb", "oz", "fl oz", "ml (water)", "ml (milk)"};
    /**
     * Label shown on the main unit button. actionSet prints whole numbers only when this equals
     * "g", and uses one decimal otherwise.
     */
    public String currentUnitString;
    TextView tvStatus;
    /**
     * Index into unitNames, copied from mainActivity.currentUnitType whenever a reading arrives or
     * handleWeightEntry runs.
     */
    public int currentUnitType;

    /**
     * Reading ids in the order they were first seen, with no duplicates; the first one becomes
     * activeReadingId for most devices.
     */
    ArrayList<String> readingHistory;
    /**
     * Must be non-null, because notificationWeightReadingUpdate calls length() on it; onCreateView
     * starts it as "" so that the first recorded id is adopted.
     */
    String activeReadingId;

    /**
     * rawWeight is the last gross reading in grams, and tareValue is subtracted from it before
     * display. brewFactor is the yield per unit of water; its default 0.84 matches segment
     * position 1, which onCreateView selects.
     */
    float tareValue, rawWeight, brewFactor = 0.84F;

    /** The water and the yield that actionSet worked out, for changeUnit. */
    float water, brew;

    /**
     * Opened in onCreateView from MainActivity's private preference file, and holds the manual
     * entry record and the last chosen unit.
     */
    private SharedPreferences preferences;

    /**
     * Single editor shared by every save in the fragment; commit() writes to disk synchronously.
     */
    SharedPreferences.Editor prefsEditor;

    /**
     * Set in onCreateView. It supplies the unit type, device name, readingDecimal and connection
     * state that the display logic reads.
     */
    MainActivity mainActivity;
    View rootView;

    Button btSet, btTareZero, btUnitChange, btWaterUnitChange, btCoffeeUnitChange, btSave, btRecipes, btStartBrewing;
    TextView tvWeightReading_Info, tvWeightReading_water, tvWeightReading_coffee, tvWeightReading_ratio;
    ImageButton btnWaterInfo, btnCoffeeInfo, btnRatioInfo, btnGrindInfo, btnMenu;

    SeekBar ratioSeekBar;
    SegmentedButtonGroup segmentedRatioGroup;

    /**
     * Last position received with a reading; it is passed back unchanged when a manual entry is
     * injected as a reading.
     */
    int readingIndex;

    /**
     * Flips on every actionSet call, whether or not a value was set.
     */
    Boolean actionToggled = false;

    /**
     * Only available after onViewCreated, so gotoBrewingFragment depends on the view already being
     * attached to its navigation host.
     */
    NavController navController;

    /**
     * Returns null when no record has been stored yet, because Gson maps a null JSON string to
     * null; the manual entry click handler treats that as five entries for today.
     */
    private ManualWeightEntry getDataManualWeightEntry() {
        Gson gson = new Gson();
        String json = preferences.getString("Manual_Weight_Entry", null);
        return gson.fromJson(json, ManualWeightEntry.class);
    }

    /**
     * Overwrites the single stored record, so only the latest count and date survive. Example: 5
     * left becomes a record of count 4 with the current time.
     */
    private void saveDataManualWeightEntry(int count, Date date) {
        ManualWeightEntry entry = new ManualWeightEntry();
        entry.count = count;
        entry.date = date;

        Gson gson = new Gson();
        String json = gson.toJson(entry);

        prefsEditor.putString("Manual_Weight_Entry", json);
        prefsEditor.commit();
    }

    /**
     * Works from the displayed reading text, not from rawWeight, so the input is already tared and
     * expressed in the current display unit. Example: "20" with ratio "1:15" gives water 20 × 15 =
     * 300 and a yield of 300 × 0.84 = 252, shown as "300" and "252" when the unit is "g".
     */
    public void actionSet(final View v) {
        String strWeightInfo = tvWeightReading_Info.getText().toString();

        // The reading is formatted in the default locale, so a decimal comma is read as a point:
        // "0,500" parses as 0.5. An "overload" reading counts as negative, so nothing is set.
        if (strWeightInfo.contains(",")) {
            strWeightInfo = strWeightInfo.replace(",", ".");
        }
        float fWeightInfo = strWeightInfo.equals("overload") ? -1 : Float.valueOf(strWeightInfo);


        // Negative net readings, meaning below the tare, are skipped in the same way as
        // "overload", and both output fields keep their old text.
        if (fWeightInfo >= 0.0) {
            String strRatio = tvWeightReading_ratio.getText().toString();

            // Commas are dropped here rather than turned into points, because the ratio label
            // holds whole numbers only.
            if (strRatio.contains(",")) {
                strRatio = strRatio.replace(",", "");
            }

            // Only the last part after ":" is used. "1:15" splits into ["1", "15"], so r is 15. A
            // label without a colon would be parsed whole.
            String[] ratio = strRatio.split(":");
            int n = ratio.length;
            float r = Float.valueOf(ratio[n - 1]);

            // Stored in the field as well as shown, so changeUnit can later reformat the same
            // value without parsing it again.
            water = fWeightInfo * r;
            if (currentUnitString.equals("g")) {
                tvWeightReading_water.setText(String.format("%.0f", water));
            } else {
                tvWeightReading_water.setText(String.format("%.1f", water));
            }

            // Uses brewFactor as it stands at the time of the call. Changing the grind segment
            // afterwards does not update the shown yield until Set is pressed again.
            brew = water * brewFactor;
            if (currentUnitString.equals("g")) {
                tvWeightReading_coffee.setText(String.format("%.0f", brew));
            } else {
                tvWeightReading_coffee.setText(String.format("%.1f", brew));
            }
        } else {
            Log.d(Constant.TEXT_LOG, "WeightReading is not good");
        }

        // toggle the action state
        actionToggled = actionToggled ? false : true;
    }

    /**
     * Changes the unit of the main reading. The picked position is saved as the last unit and
     * handed to mainActivity.convertUnit, and the water and yield fields are left alone.
     */
    public void actionUnitChangeCafe(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.alert_select_unitlist, null);
        builder.setView(dialogView);

        ListView listView = (ListView) dialogView.findViewById(R.id.listview);
        // Built over the current unitNames, so a list position equals the unit index the rest of
        // the code expects.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_list_item_1,
                android.R.id.text1, unitNames);

        listView.setAdapter(adapter);

        AlertDialog dialog = builder.create();


        // The window size and gravity are set on the created dialog before show(), so the dialog
        // first appears already centred.
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                String itemValue = (String) listView.getItemAtPosition(position);

                prefsEditor.putInt("com.telreno.ww.smartfoodscale_last_unit", position);
                prefsEditor.commit();

                mainActivity.convertUnit(position, true, "");

                // hide() rather than dismiss(); every button tap builds a fresh dialog, so a
                // hidden one is never shown again.
                dialog.hide();

            }

        });

        Button buttonCancel = (Button) dialogView.findViewById(R.id.buttoncancellist);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hide();
            }
        });

        dialog.show();
    }

    /**
     * Relabels only the yield field. Neither the saved unit preference nor the main reading is
     * affected.
     */
    public void actionUnitChangeCoffee(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.alert_select_unitlist, null);
        builder.setView(dialogView);

        ListView listView = (ListView) dialogView.findViewById(R.id.listview);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_list_item_1,
                android.R.id.text1, unitNames);

        listView.setAdapter(adapter);

        AlertDialog dialog = builder.create();


        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                changeUnit(position, "coffee");

                dialog.hide();

            }

        });

        Button buttonCancel = (Button) dialogView.findViewById(R.id.buttoncancellist);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hide();
            }
        });

        dialog.show();
    }

    /**
     * Same dialog as the yield picker, but the choice is routed to changeUnit with mode "water"
     * and so changes only the water field and its unit button.
     */
    public void actionUnitChangeWater(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.alert_select_unitlist, null);
        builder.setView(dialogView);

        ListView listView = (ListView) dialogView.findViewById(R.id.listview);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_list_item_1,
                android.R.id.text1, unitNames);

        listView.setAdapter(adapter);

        AlertDialog dialog = builder.create();


        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                changeUnit(position, "water");

                dialog.hide();

            }

        });

        Button buttonCancel = (Button) dialogView.findViewById(R.id.buttoncancellist);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hide();
            }
        });

        dialog.show();
    }

    /**
     * Sets the index and re-renders the main reading. handleWeightEntry then reads currentUnitType
     * from mainActivity again whenever mainActivity is set.
     */
    public void changeUnit(int unitIndex) {
        currentUnitType = unitIndex;
        handleWeightEntry();
    }

    /**
     * Converts the field's own amount, the water or the yield from actionSet, with the main
     * reading's factors. Example: 500 gives "500", "0.500", "1.102", "17.637", "16.907", "500"
     * and "483.09" for indexes 0 to 6.
     */
    public void changeUnit(int unitIndex, final String mode) {
        // unitIndex has to be between 0 and 6: anything else fails on this array access before the
        // switch default is reached.
        String newUnit = unitNames[unitIndex];
        String newWeight = "";
        // Any mode other than "coffee" takes the water figure, but only "coffee" and "water" go on
        // to write any text.
        float amount = mode.equals("coffee") ? brew : water;
        // Index 0 and index 5 both print the amount unchanged as a whole number, because the
        // water-ml case treats grams as millilitres one to one.
        switch (unitIndex) {
            case 0:
            case 5:
                newWeight = String.format("%.0f", amount);
                break;
            case 1:
                newWeight = String.format("%.3f", amount / 1000f);
                break;
            case 2:
                newWeight = String.format("%.3f", (float) (amount * 0.0022046));
                break;
            case 3:
                newWeight = String.format("%.3f", (float) (amount * 0.035274));
                break;
            case 4:
                newWeight = String.format("%.3f", (float) (amount * 0.033814));
                break;
            case 6:
                newWeight = String.format("%.2f", amount / 1.035f);
                break;

            default:
                newWeight = "0";
                break;
        }

        if (mode.equals("coffee")) {
            tvWeightReading_coffee.setText(newWeight);
            btCoffeeUnitChange.setText(newUnit);
        } else if (mode.equals("water")) {
            tvWeightReading_water.setText(newWeight);
            btWaterUnitChange.setText(newUnit);
        } else {
            // For any other mode the formatted value is discarded and no view changes.
            return;
        }

    }

    /**
     * Passes the water amount as its displayed text, already rounded and in the water field's
     * chosen unit, together with the current tare for the brewing screen.
     */
    public void gotoBrewingFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("WATER", tvWeightReading_water.getText().toString());
        bundle.putFloat("TareValue", tareValue);

        navController.navigate(R.id.action_smartCafeFragment_to_brewingFragment, bundle);
    }

    /**
     * Net weight is rawWeight minus tareValue, converted with fixed factors from grams. Example:
     * raw 1250 with tare 250 gives 1000, shown as "1000" in g, "1.000" in kg and "2.205" in lb
     * (1000 × 0.0022046). The overload checks use rawWeight, not the net value, so taring does not
     * raise the limit.
     */
    public void handleWeightEntry() {

        if (mainActivity != null) {
            currentUnitType = mainActivity.currentUnitType;
            // If the index falls outside the list, the previous label is kept while the switch
            // below falls through to "0".
            if (currentUnitType < unitNames.length && unitNames != null) {
                currentUnitString = unitNames[currentUnitType];
            }
        } else {
            currentUnitString = unitNames[currentUnitType];
        }

        float newWeight = 0.0F;
        String displayText = "";

        newWeight = rawWeight - tareValue;

        switch (currentUnitType) {
            case 0:
                // Grams are shown as whole numbers by default; for the two named devices the value
                // gets one decimal when readingDecimal is 1 and two decimals otherwise.
                displayText = String.format("%d", (int) newWeight);
                if (mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef")) {
                    if (mainActivity.readingDecimal == 1) {
                        displayText = String.format("%.1f", newWeight);
                    } else {
                        displayText = String.format("%.2f", newWeight);
                    }
                }

                break;
            case 1:
                displayText = String.format("%.3f", newWeight / 1000f);
                break;
            case 2:
                displayText = String.format("%.3f", (float) (newWeight * 0.0022046));
                break;
            case 3:
                displayText = String.format("%.3f", (float) (newWeight * 0.035274));
                break;
            case 4:
                displayText = String.format("%.3f", (float) (newWeight * 0.033814));
                break;
            case 5:
                displayText = String.format("%d", (int) newWeight);
                if (mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef")) {
                    if (mainActivity.readingDecimal == 1) {
                        displayText = String.format("%.1f", newWeight);
                    } else {
                        displayText = String.format("%.2f", newWeight);
                    }
                }
                // Both millilitre entries use the short label "ml" on the button instead of the
                // list text.
                currentUnitString = "ml";

                break;
            case 6:
                // Milk millilitres are the grams divided by 1.035, so 1035 g shows as "1000.00",
                // or "1000.0" when readingDecimal is 1.
                newWeight = newWeight / 1.035f;

                displayText = String.format("%.2f", newWeight);

                if (mainActivity.readingDecimal == 1) {
                    displayText = String.format("%.1f", newWeight);
                } else {
                    displayText = String.format("%.2f", newWeight);
                }

                currentUnitString = "ml";
                break;
            default:
                displayText = "0";
        }

        // The overload text replaces any converted value. Device "smartchef01" allows up to 15000;
        // other devices allow 4999, 3000 or 500 for readingDecimal 0, 1 or 2, and any other
        // readingDecimal value is not checked. actionSet recognises the exact text "overload".
        if (mainActivity.deviceConnected.equals("smartchef01")) {
            if (rawWeight > 15000f) {
                displayText = "overload";
            }
        } else {
            if (mainActivity.readingDecimal == 0) {
                if (rawWeight > 4999f) {
                    displayText = "overload";
                }

            } else if (mainActivity.readingDecimal == 1) {
                if (rawWeight > 3000f) {
                    displayText = "overload";
                }
            } else if (mainActivity.readingDecimal == 2) {
                if (rawWeight > 500f) {
                    displayText = "overload";
                }
            }
        }

        tvWeightReading_Info.setText(displayText);

        btUnitChange.setText(currentUnitString);
    }

    /**
     * For "nutridisk" and "nutriscale" every reading is accepted whatever its id. For other
     * devices only readings whose id equals activeReadingId are accepted, and that id is the first
     * one ever recorded. Example: ids "A" then "B" make "A" active, so later "B" readings are
     * ignored. While activeReadingId is still "", a reading with id "" also passes, because
     * "".equals("") is true.
     */
    @Override
    public void notificationWeightReadingUpdate(float newWeight, String readingId, int position) {
        if (mainActivity == null) {
            return;
        }
        // Checked before indexing so that an unknown unit index from MainActivity leaves the
        // current unit unchanged.
        if (mainActivity.currentUnitType < unitNames.length && unitNames != null) {
            currentUnitType = mainActivity.currentUnitType;
            currentUnitString = unitNames[currentUnitType];
        }

        readingIndex = position;

        if (readingId != null && readingId.length() > 0 && !readingHistory.contains(readingId)) {
            readingHistory.add(readingId);
        }

        if (mainActivity.deviceConnected.equals("nutridisk")) {
            rawWeight = newWeight;

            handleWeightEntry();
        } else if (mainActivity.deviceConnected.equals("nutriscale")) {
            rawWeight = newWeight;

            handleWeightEntry();
        } else {
            if (activeReadingId.length() == 0 && readingHistory.size() > 0) {
                activeReadingId = readingHistory.get(0);

                rawWeight = newWeight;

                handleWeightEntry();
            } else if (activeReadingId.equals(readingId)) {
                rawWeight = newWeight;
                handleWeightEntry();
            }
        }

        // Runs for every notification, including ignored ones, so the status label follows the
        // connection state.
        updateBlueToothStatus(mainActivity.isConnected);
    }

    /**
     * Battery level is not shown on this screen; the callback exists only to satisfy
     * ActivityListener.
     */
    @Override
    public void notificationBatteryStatusUpdate(int newLevel) {

    }


    /**
     * Binds the views and sets the initial state. It must finish before any ActivityListener
     * callback, which is guaranteed because registration happens in onViewCreated.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_smart_cafe, container, false);
        mainActivity = (MainActivity) getActivity();
        mainActivity.setDrawerLocked(false);

        // Same seven units in the same order as the field initializer, now in the app's chosen
        // language.
        unitNames = new String[]{
                LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_GRAM),
                LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_KG),
                LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_LB),
                LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_OZ),
                LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_FLOZ),
                LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_ML_WATER),
                LocalizationHelper.getLocalizedString(mainActivity, R.string.UNIT_ML_MILK)
        };

        preferences = mainActivity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        prefsEditor = preferences.edit();

        String username = preferences.getString(Constant.PREF_LOGIN, "");

        tvStatus = (TextView) rootView.findViewById(R.id.tvTitle_Alert_info);

        String country = preferences.getString(Constant.PREF_COUNTRY, "");

        // A new history and an empty active id on each view creation, so the first id recorded
        // after that becomes the active one again.
        readingHistory = new ArrayList<>();

        activeReadingId = "";

        btSet = (Button) rootView.findViewById(R.id.btnSet_cafe);
        btTareZero = (Button) rootView.findViewById(R.id.btnTareZero_cafe);
        btUnitChange = (Button) rootView.findViewById(R.id.btnUnitChange_cafe);
        btWaterUnitChange = (Button) rootView.findViewById(R.id.btnChangeUnit_water);
        btCoffeeUnitChange = (Button) rootView.findViewById(R.id.btnChangeUnit_coffee);
        btnWaterInfo = (ImageButton) rootView.findViewById(R.id.btn_water);
        btnCoffeeInfo = (ImageButton) rootView.findViewById(R.id.btn_coffee);
        btnRatioInfo = (ImageButton) rootView.findViewById(R.id.btn_ratio);
        btnGrindInfo = (ImageButton) rootView.findViewById(R.id.btn_grind);
        btSave = (Button) rootView.findViewById(R.id.btnSave_cafe);
        btRecipes = (Button) rootView.findViewById(R.id.btnRecipes_cafe);
        tvWeightReading_water = (TextView) rootView.findViewById(R.id.tvWeightReading_water);
        tvWeightReading_coffee = (TextView) rootView.findViewById(R.id.tvWeightReading_coffee);
        tvWeightReading_ratio = (TextView) rootView.findViewById(R.id.tvWeightReading_ratio);
        ratioSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        btStartBrewing = (Button) rootView.findViewById(R.id.btnStartBrewing);

        segmentedRatioGroup = (SegmentedButtonGroup) rootView.findViewById(R.id.segmentedButtonGroup);
        // Selects position 1 to match the default brewFactor of 0.84. The click listener is
        // attached afterwards and does not fire for this call.
        segmentedRatioGroup.setPosition(1, true);
        tareValue = 0.0f;

        segmentedRatioGroup.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(int position) {
                // Positions 0 to 4 map to factors from 0.85 down to 0.81, lowering by 0.01 each
                // step; any other position keeps the previous factor.
                switch (position) {
                    case 0:
                        brewFactor = 0.85f;
                        break;
                    case 1:
                        brewFactor = 0.84f;
                        break;
                    case 2:
                        brewFactor = 0.83f;
                        break;
                    case 3:
                        brewFactor = 0.82f;
                        break;
                    case 4:
                        brewFactor = 0.81f;
                        break;

                    default:
                        break;
                }
            }
        });

        // The text is set by hand because the seek bar listener is attached only afterwards, and
        // it has to match progress 15.
        tvWeightReading_ratio.setText("1:15");
        ratioSeekBar.setProgress(15);

        ratioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the bar directly; progress 0 gives "1:0", which makes
                // actionSet compute water 0.
                tvWeightReading_ratio.setText(String.format("1:%d", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Must be bound before this method returns, since handleWeightEntry, actionSet and the
        // tare button all write to or read this view.
        tvWeightReading_Info = (TextView) rootView.findViewById(R.id.tvWeightReading_Info);

        TextView tvWeightReading_ManualWeight = (TextView) rootView.findViewById(R.id.tvWeightReading_ManualWeight_cafe);

        // Enforces the daily quota. With no stored record, five entries for today are assumed. A
        // record from today with a count above 0 opens the dialog with that count, and a count of
        // 0 shows a limit notice. A record from an earlier day resets the quota to 5, while a
        // record dated in the future only logs.
        tvWeightReading_ManualWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ManualWeightEntry entry = getDataManualWeightEntry();
                if (entry == null) {
                    entry = new ManualWeightEntry();
                    entry.count = 5;
                    entry.date = new Date();
                }

                int freeDailyManualEntry = entry.count;

                // DateUtils.isToday compares the stored time with the current day in the device's
                // time zone.
                Boolean isToday = DateUtils.isToday(entry.date.getTime());

                if (isToday) {
                    if (freeDailyManualEntry > 0) {
                        showManualWeightEntryAlert(entry.count);
                    } else {
                        IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ATTENTION, "Manual Entry Function can only be used 5 times per day");
                    }

                } else {
                    Date curDate = new Date();
                    if (curDate.after(entry.date)) {
                        showManualWeightEntryAlert(5);
                    } else {
                        Log.d(Constant.TEXT_LOG, "The date is future day, we can't enable feature");
                    }
                }


            }
        });

        // Each new view starts in grams with the "g" label until the first reading brings in
        // MainActivity's unit.
        currentUnitType = 0;
        currentUnitString = "g";

        return rootView;
    }

    /**
     * Runs after onCreateView, once the view is attached to its navigation host, which is when
     * findNavController can resolve it. The status refresh and listener registration at the end
     * come after all buttons are wired.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navController = Navigation.findNavController(view);

        ImageButton btnHelp = (ImageButton) rootView.findViewById(R.id.btnHelp_brew);

        btnMenu = (ImageButton) rootView.findViewById(R.id.btnMenu_cafe);

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mainActivity, ChatActivity.class);
                startActivity(i);
            }
        });

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the left drawer
                DrawerLayout drawerLayout = mainActivity.drawerLayout;
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });

        btSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSet(btSet);
            }
        });

        btTareZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative reading is not used as a tare. Otherwise the current gross weight
                // becomes the tare and the display drops to "0" directly, without
                // handleWeightEntry. Example: tare at 250, next reading 300, net shown 50.
                if (rawWeight < 0.0f) {
                    tareValue = 0.0f;
                } else {
                    tareValue = rawWeight;
                }
                tvWeightReading_Info.setText("0");
                rawWeight = 0.0f;
            }
        });

        btUnitChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionUnitChangeCafe(btUnitChange);
            }
        });

        btWaterUnitChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionUnitChangeWater(btWaterUnitChange);
            }
        });

        btCoffeeUnitChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionUnitChangeCoffee(btCoffeeUnitChange);
            }
        });

        // The four info buttons only show a short toast and change no state.
        btnWaterInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alertText = "The amount of hot water required to make the brew";

                Toast.makeText(mainActivity, alertText, Toast.LENGTH_SHORT).show();
            }
        });

        btnCoffeeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alertText = "The estimated yield of the final brew";

                Toast.makeText(mainActivity, alertText, Toast.LENGTH_SHORT).show();
            }
        });

        btnRatioInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alertText = "R is the ratio of coffee grind weight and the amount of water";

                Toast.makeText(mainActivity, alertText, Toast.LENGTH_SHORT).show();
            }
        });

        btnGrindInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alertText = "Specifying Coffee Grind size helps the app to estimate the final coffee amount";

                Toast.makeText(mainActivity, alertText, Toast.LENGTH_SHORT).show();
            }
        });

        // Save and Recipes only show a notice dialog and change no state.
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alertText = "This feature is coming soon.";

                IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ATTENTION, alertText);
            }
        });

        btRecipes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alertText = "This feature is coming soon.";

                IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ATTENTION, alertText);
            }
        });

        btStartBrewing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBrewingFragment();
            }
        });

        // Shows the connection state immediately instead of waiting for the first reading.
        if (mainActivity != null) {
            updateBlueToothStatus(mainActivity.isConnected);
        }

        if (mainActivity != null) {
            mainActivity.setActivityListener(this);
        }
    }


    /**
     * The argument is the number of free entries still left today: it is shown in the subtitle and
     * decremented by one when OK accepts the input.
     */
    public void showManualWeightEntryAlert(int freeDailyManualEntry) {
        String subtitle = "";

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_manualweight, null);

        final EditText manualEntryText = (EditText) dialogView.findViewById(R.id.tfManualEntry);

        TextView tvSubtitle = (TextView) dialogView.findViewById(R.id.tvSubtitle);

        subtitle = String.format("(%d free daily input left)", freeDailyManualEntry);

        Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);

        builder.setView(dialogView);

        tvSubtitle.setText(subtitle);

        final AlertDialog dialog = builder.create();
        // Shown before the button listeners are attached; the listeners still work because they
        // are set on views inside the dialog's own layout.
        dialog.show();


        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String inputValue = manualEntryText.getText().toString();
                // Empty input keeps the dialog open and stores nothing.
                if (inputValue.isEmpty()) {
                    Log.d(Constant.TEXT_LOG, "cant accept empty string");
                } else {
                    IDUtilityManager.hideKeyboard(mainActivity);

                    // Saves the decremented count with the current time, so the next tap today
                    // sees the new value; for example, 5 left becomes 4.
                    int newCount = freeDailyManualEntry - 1;
                    Date curDate = new Date();

                    saveDataManualWeightEntry(newCount, curDate);


                    float weightInGram = 0.0f;

                    float value;
                    try {
                        value = Float.valueOf(manualEntryText.getText().toString());
                    } catch (NumberFormatException e) {
                        // Text such as a lone "." is no weight; the dialog stays open.
                        return;
                    }

                    // Converts the typed value, given in the current unit, back to grams, the
                    // inverse of the factors in handleWeightEntry. Example: 2 in lb gives 2 ×
                    // 453.592 = 907.184 g. Indexes 7 to 19 lie beyond this fragment's seven-entry
                    // list; they use their own factors, and some of them also set the label text
                    // directly.
                    switch (currentUnitType) {
                        case 0:
                            weightInGram = value;
                            break;
                        case 1:
                            weightInGram = value * 1000f;
                            break;
                        case 2:
                            weightInGram = (float) (value * 453.592);
                            break;
                        case 3:
                            weightInGram = (float) (value * 28.3495);
                            break;
                        case 4:
                            weightInGram = (float) (value * 29.5735);
                            break;
                        case 5:
                            weightInGram = value;
                            break;
                        case 6:
                            weightInGram = value * 1.035f;
                            break;
                        case 7:
                            weightInGram = (float) (value / 15.4324);
                            break;
                        case 8:
                            weightInGram = value / 5.0f;
                            break;
                        case 9:
                            weightInGram = (float) (value / 0.643015);
                            break;
                        case 10:
                            weightInGram = (float) (value / 0.0321507);
                            break;
                        case 11:
                            weightInGram = value * 5.0f;
                            currentUnitString = "钱";
                            break;
                        case 12:
                            weightInGram = value * 3.5f;
                            currentUnitString = "钱";
                            break;
                        case 13:
                            weightInGram = value * 3.78f;
                            currentUnitString = "钱";
                            break;
                        case 14:
                            weightInGram = value * 50.0f;
                            currentUnitString = "兩";
                            break;
                        case 15:
                            weightInGram = value * 37.5f;
                            currentUnitString = "兩";
                            break;
                        case 16:
                            weightInGram = value * 37.8f;
                            currentUnitString = "兩";
                            break;
                        case 17:
                            weightInGram = value * 500f;
                            currentUnitString = "斤";
                            break;
                        case 18:
                            weightInGram = value * 600f;
                            currentUnitString = "斤";
                            break;
                        case 19:
                            weightInGram = value * 604.7898f;
                            currentUnitString = "斤";
                            break;
                        default:
                            break;
                    }

                    // Also stored on MainActivity, so the manual weight is available there as well
                    // as in this fragment.
                    mainActivity.weightInGram = weightInGram;

                    // Feeds the grams through the normal reading path. Passing activeReadingId as
                    // the id lets the entry pass the id filter for every device, so it becomes
                    // rawWeight and is then tared, converted and checked for overload like a scale
                    // reading.
                    notificationWeightReadingUpdate(weightInGram, activeReadingId, readingIndex);

                    dialog.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * The status label text and background colour follow the given flag; this runs from
     * onViewCreated and after every weight notification.
     */
    @Override
    public void updateBlueToothStatus(Boolean connected) {
        if (connected) {
            tvStatus.setText(R.string.CONNECTED);
            tvStatus.setBackgroundResource(R.color.colorScaleConnect);
        } else {
            tvStatus.setText(R.string.DISCONNECTED);
            tvStatus.setBackgroundResource(R.color.colorScaleDisconnect);
        }
    }

}
