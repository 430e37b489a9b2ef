/*
 * Turns live scale readings into a piece count. Each weight notice from the activity, or a value
 * typed in the manual dialog, passes through notificationWeightReadingUpdate into
 * handleWeightEntry. handleWeightEntry subtracts an in-app tare offset for two device names,
 * formats the net weight in the activity's current unit and stores it in unitWeight, then calls
 * calculateSampleMass to divide by the mass of one piece. The piece mass comes from a sample saved
 * in SharedPreferences, from the Set button (net weight over the sample quantity), or stays as
 * typed into the screen. onCreateView must run first, because it sets mainActivity, preferences
 * and every view that the listeners and updates later use.
 */
package com.telreno.ww.smartfoodscale.SmartCounter;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.gson.Gson;
import com.telreno.ww.smartfoodscale.ActivityListener;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.LanguagePicker.LocalizationHelper;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.Models.ManualWeightEntry;
import com.telreno.ww.smartfoodscale.R;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as MainActivity's ActivityListener in onCreateView, so weight, battery and connection
 * updates from the activity arrive through the overrides at the end of the class.
 */
public class SmartCounterFragment extends Fragment implements ActivityListener {

    View rootView;
    /**
     * weightReading is the last reading in grams as received; tareOffset is subtracted from it
     * only for the two device names checked, and unitWeight is the net reading converted to the
     * current display unit by handleWeightEntry.
     */
    float weightReading, unitWeight, tareOffset;
    /**
     * currentUnitType copies mainActivity.currentUnitType and indexes unitNames; sampleUnitType is
     * the unit of the piece mass: 0 to 3 for gram, kg, lb and oz, or -1 when a selected sample's
     * unit matches none of these.
     */
    public int currentUnitType, sampleUnitType;
    public String currentUnitString;
    String accentColor = "#00B4EB";

    Button saveButton, selectButton, unitSampleButton, tareZeroButton, setSampleButton, unitChangeButton;
    NavController navController;
    MainActivity mainActivity;

    TextView bluetoothStatusText, weightReadingText, sampleUnitText, sampleCountText,  sampleMassText, sampleMassUnitText;

    RelativeLayout unitSampleLayout, sampleMassLayout ;
    ImageButton menuButton,batteryStatusButton;

    private SharedPreferences preferences;

    /**
     * Replaced in onCreateView by eleven localized names whose order matches the unit cases 0 to
     * 10 in handleWeightEntry and in the manual entry dialog.
     */
    String[] unitNames = {"g", "kg", "lb", "oz", "ml (water)", "ml (milk)"};

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * setup happens in onCreateView.
     */
    public SmartCounterFragment ()
    {
    }

    /**
     * Piece count = weight in the piece mass's unit / mass of one piece. For example, 250 g with a
     * piece mass of 2.5 g gives 100. For a piece mass unit other than 0 to 3 it divides unitWeight,
     * so handleWeightEntry must set unitWeight before calling this.
     */
    private void calculateSampleMass() {

        float pieceCount = 0;
        float weightInSampleUnit = unitWeight;
        float netWeight =  weightReading ;
        // For these two device names the tare is kept in the app as tareOffset, so it is
        // subtracted here; for any other scale the tare button sends a command instead, and the
        // reading is used as received.
        if (mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef"))
        {
            netWeight = weightReading -  tareOffset;
        }
        // Brings the gram reading into the piece mass's unit so both sides of the division match;
        // for example 500 g with a piece mass in kg gives 0.5.
        switch (sampleUnitType) {
            case 0: //gram
                weightInSampleUnit = netWeight;
                break;
            case 1:
                weightInSampleUnit = netWeight / 1000;
                break;
            case 2:
                weightInSampleUnit = (float) (netWeight * 0.0022046);
                break;
            case 3:
                weightInSampleUnit = (float) (netWeight * 0.035274);
                break;

        }

        float sampleQuantity = IDUtilityManager.floatFromString(sampleMassText.getText().toString());
        // A piece mass of 0 gives 0 pieces instead of an infinite quotient.
        pieceCount = sampleQuantity != 0 ? weightInSampleUnit / sampleQuantity : 0;
        pieceCount = IDUtilityManager.round(pieceCount,0);

        // Shown with no decimals, for example 250 g over 2.4 g gives 104.17 and shows 104.
        sampleCountText.setText(String.format("%.0f", pieceCount));

        // The overload test uses the raw reading before the tare offset, with a limit chosen by
        // mainActivity.readingDecimal: above 4999 for 0, above 3000 for 1, above 500 for 2; a
        // match replaces the count just written.
        if (mainActivity.readingDecimal == 0 && weightReading > 4999)
        {
            sampleCountText.setText("overload");
        }
        else if (mainActivity.readingDecimal == 1 && weightReading > 3000)
        {
            sampleCountText.setText("overload");
        }
        else if (mainActivity.readingDecimal == 2 && weightReading > 500)
        {
            sampleCountText.setText("overload");
        }
    }

    /**
     * Returns the stored daily manual-entry record, or null when none was ever saved, since Gson
     * returns null for a null JSON string.
     */
    private ManualWeightEntry getDataManualWeightEntry() {
        String json = preferences.getString("Manual_Weight_Entry", null);
        Gson gson = new Gson();
        return gson.fromJson(json, ManualWeightEntry.class);
    }

    /**
     * Overwrites the single stored record with the remaining count and the time of use; commit
     * writes synchronously, so the next tap already reads the new count.
     */
    private void saveDataManualWeightEntry(int count, Date date) {

        ManualWeightEntry entry = new ManualWeightEntry();

        entry.count = count;
        entry.date = date;

        SharedPreferences.Editor editor = preferences.edit();

        Gson gson = new Gson();

        String json = gson.toJson(entry);

        editor.putString("Manual_Weight_Entry", json);
        editor.commit();
    }

    /**
     * The button's background must be a GradientDrawable or the cast throws; the stroke takes the
     * given color while the text always gets the same grey.
     */
    public static void setRoundedDrawable(Button button, String colorString)
    {
        GradientDrawable drawable = (GradientDrawable) button.getBackground();
        drawable.setStroke(4,Color.parseColor(colorString));
        drawable.setCornerRadius(80);
        button.setTextColor(Color.parseColor("#AAAAAA"));
    }

    /**
     * Derives the mass of one piece from the sample on the scale: net weight divided by the sample
     * quantity in sampleUnitText, for example 250 g of 100 pieces gives 2.50. The result is in
     * grams, so sampleUnitType is set back to 0.
     */
    public void actionSampleMassSmartCounter(View view) {

        float pieceCount = IDUtilityManager.floatFromString(sampleUnitText.getText().toString());
        float smartCounterWeightReading = weightReading;

        if (mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef"))
        {
            smartCounterWeightReading = weightReading -  tareOffset;
        }

        Float sampleQuantity = IDUtilityManager.floatFromString(sampleMassText.getText().toString());
        // A quantity of 0 makes the quotient infinite, or NaN when the weight is also 0; the next
        // line turns both into 0.
        float sampleMass = smartCounterWeightReading / pieceCount;
        if (Float.isNaN(sampleMass) || Float.isInfinite(sampleMass)) sampleMass = 0;
        sampleMassText.setText(String.format("%.2f", sampleMass));
        sampleUnitType = 0;
    }


    /**
     * Lets the user pick a display unit from unitNames; the chosen index is saved under the
     * last-unit key and handed to mainActivity.convertUnit. This class reads the unit back only
     * from mainActivity.currentUnitType, on the next reading.
     */
    public void actionUnitChangeSmartCounter(View view) {


        AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);
        View modalView = mainActivity.getLayoutInflater().inflate(R.layout.alert_select_unitlist, null);
        alert.setView(modalView);
        final ListView unitList = (ListView) modalView.findViewById(R.id.listview);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity,
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                unitNames);
        unitList.setAdapter(adapter);

        final AlertDialog dialog = alert.create();

//Set Dialog size
        Window window = dialog.getWindow();
        // The window is sized before show so the dialog wraps its list and sits in the middle of
        // the screen.
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        unitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String value = (String) unitList.getItemAtPosition(position);

                SharedPreferences.Editor editor = preferences.edit();
                // The list position is stored as the unit index, so the order of unitNames must
                // stay the same as the unit cases.
                editor.putInt("com.telreno.ww.smartfoodscale_last_unit", position);
                editor.commit();
                mainActivity.convertUnit(position,true,"");
                dialog.hide();

            }
        });

        //Cancel
        Button buttonCancel = (Button) modalView.findViewById(R.id.buttoncancellist);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.hide();

            }


        });


        dialog.show();
    }


    /**
     * Asks for the number of pieces in the sample, stores it in sampleUnitText as a whole number
     * of at least 1, and recounts at once through calculateSampleMass.
     */
    public void actionUnitSampleSmartCounter(View view) {


        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = this.getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.alert_textfield, null);


        final EditText input = (EditText) dialogView.findViewById(R.id.tfText_Alert);
        final TextView textView = (TextView) dialogView.findViewById(R.id.tvTitle_Alert_info);
        Button buttonOK = (Button) dialogView.findViewById(R.id.btnOK_Alert);
        Button buttonCancel = (Button) dialogView.findViewById(R.id.btnCancel_Alert);


        textView.setText("Sample Quantity");
        dialogBuilder.setView(dialogView);


        final AlertDialog dialog = dialogBuilder.create();
        // The buttons live in the custom view, not in the dialog's own button bar, so each of them
        // has to dismiss the dialog itself.
        dialog.show();

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!input.getText().toString().isEmpty())
                {
                    String saveString = input.getText().toString();

                    // Values below 1 are raised to 1, so "0" becomes 1, and so is text that is no
                    // number; a fraction is cut to whole pieces. An empty field also gives 1 in the
                    // else branch.
                    int saveValue =   ((int) IDUtilityManager.floatFromString(saveString)) > 1 ? ((int) IDUtilityManager.floatFromString(saveString)) : 1;

                    sampleUnitText.setText(String.format("%d", saveValue));

                }
                else{
                    sampleUnitText.setText("1");
                }
                calculateSampleMass();
                dialog.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Navigation only; nothing is passed to the list screen.
     */
    public void gotoSampleList()
    {
        navController.navigate(R.id.action_smartCounterFragment_to_sampleMassListFragment);
    }

    /**
     * Passes the current reading in the display unit (unitWeight, not grams) and the sample
     * quantity, both as strings, to the save screen, marked as a new entry.
     */
    public void gotoSampleMass()
    {
        String sQuantity = sampleUnitText.getText().toString();

        if (sQuantity.contains(","))
        {
            sQuantity.replace(",","");
        }

        Bundle bundle = new Bundle();
        bundle.putString("weight", String.valueOf(unitWeight));
        bundle.putString("sampleUnit", sQuantity);
        bundle.putBoolean("isNew",true);
        navController.navigate(R.id.action_smartCounterFragment_to_sampleMassFragment,bundle);
    }


    /**
     * Recomputes everything shown from weightReading: reads the unit from mainActivity, subtracts
     * the tare offset where it applies, formats per unit, stores unitWeight, labels the units and
     * then recounts pieces. It runs for each reading and after the tare button.
     */
    public void handleWeightEntry()
    {

        if (mainActivity != null)
        {
            currentUnitType = mainActivity.currentUnitType;
            if (currentUnitType < unitNames.length && unitNames != null) currentUnitString = unitNames[currentUnitType];
        }
        else currentUnitString = unitNames[currentUnitType];

        String newWeightReport;
        float newWeightInFloat ;
        float netWeight = weightReading;
        if (mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef"))
        {
            netWeight = weightReading -  tareOffset;
        }
        // Each case sets both the shown text and the numeric value; for example 1234 g becomes
        // 1.234 in kg, and 1234 × 0.035274 = 43.528 in oz.
        switch (currentUnitType) {
            case 0: //gram
                // Grams are cut to an integer, not rounded, so 12.9 g shows 12; the two in-app
                // tare devices instead get one decimal when readingDecimal is 1 and two otherwise.
                newWeightReport = String.format("%d", (int)netWeight);
                newWeightInFloat = netWeight;
                sampleMassUnitText.setText("gram");
                if (mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef"))
                {
                    if (mainActivity.readingDecimal == 1)
                    {
                        newWeightReport = String.format("%.1f", netWeight);

                    }
                    else{
                        newWeightReport = String.format("%.2f", netWeight);
                    }
                    newWeightInFloat = netWeight;

                }

                break;
            case 1:
                newWeightInFloat = (float) ((double) netWeight / 1000);
                newWeightReport = String.format("%.3f", newWeightInFloat);
                sampleMassUnitText.setText("kg");
                break;
            case 2:
                newWeightInFloat = (float) (netWeight * 0.0022046);
                newWeightReport = String.format("%.3f", newWeightInFloat);
                sampleMassUnitText.setText("lb");
                break;
            case 3:
                newWeightInFloat = (float) (netWeight * 0.035274);
                newWeightReport = String.format("%.3f", newWeightInFloat);
                sampleMassUnitText.setText("oz");
                break;
            case 4: //fl oz
                newWeightInFloat = (float) (netWeight * 0.033814);
                newWeightReport = String.format("%.3f", newWeightInFloat);
                break;
            // Water is taken as one millilitre per gram, so the number is the gram reading; the
            // button label becomes a plain ml rather than the list name.
            case 5: //water ml
                newWeightInFloat = netWeight;
                newWeightReport = String.format("%d", (int)netWeight);
                if (mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef"))
                {
                    if (mainActivity.readingDecimal == 1)
                    {
                        newWeightReport = String.format("%.1f", netWeight);

                    }
                    else{
                        newWeightReport = String.format("%.2f", netWeight);
                    }

                }
                currentUnitString = "ml";
                break;
            case 6: //milk ml
                // Milk is divided by 1.035 g per ml, so 207 g gives 200.00 ml; unlike water, the
                // decimals follow readingDecimal for every device.
                newWeightInFloat = netWeight / 1.035F;
                String.format("%.2f", newWeightInFloat);
                if (mainActivity.readingDecimal == 1)
                {
                    newWeightReport = String.format("%.1f", newWeightInFloat);

                }
                else{
                    newWeightReport = String.format("%.2f", newWeightInFloat);
                }
                currentUnitString = "ml";
                break;
            case 7:
                newWeightInFloat = (float) (netWeight/ 0.0647989); // convert to GN 0.0647989g
                newWeightReport = String.format("%.3f", newWeightInFloat);
                currentUnitString = "gn";
                break;
            // Carats at 0.2 g each, so 10 g shows 50.000.
            case 8:
                newWeightInFloat = (float) (netWeight/ 0.2); // convert to ct 0.2g
                newWeightReport = String.format("%.3f", newWeightInFloat);
                currentUnitString = "ct";
                break;
            case 9:
                newWeightInFloat = (float) (netWeight/ 1.55517); // convert to dwt
                newWeightReport = String.format("%.3f", newWeightInFloat);
                currentUnitString = "dwt";
                break;
            case 10:
                newWeightInFloat = (float) (netWeight/ 31.1035); // convert to ozt
                newWeightReport = String.format("%.3f", newWeightInFloat);
                currentUnitString = "ozt";
                break;
            // An index above 10 shows 0 and sets unitWeight to 0, so the piece count is also 0
            // unless sampleUnitType is 0 to 3, which divides the gram reading instead.
            default:
                newWeightReport = "0";
                newWeightInFloat = 0;
                break;

        }

        // calculateSampleMass (for a piece mass unit outside 0 to 3) and gotoSampleMass read
        // unitWeight, so it is set before the recount below.
        unitWeight = newWeightInFloat;
        weightReadingText.setText(newWeightReport);
        unitChangeButton.setText(currentUnitString);
        // The piece mass is in its own unit where it has one of the four calculateSampleMass divides in.
        if (sampleUnitType >= 0 && sampleUnitType < 4) sampleMassUnitText.setText(new String[] {"gram", "kg", "lb", "oz"}[sampleUnitType]);
        calculateSampleMass();




    }

    /**
     * Entry point for each reading, from the scale through the listener override or from the
     * manual dialog; nothing happens while mainActivity is still null.
     */
    public void notificationWeightReadingUpdate(float newWeightInGram) {

        if (mainActivity != null)
        {
            currentUnitType = mainActivity.currentUnitType;
            if (currentUnitType <unitNames.length && unitNames != null) currentUnitString = unitNames[currentUnitType];
            // Stored before handleWeightEntry so that the conversion and the piece count both use
            // the new value.
            weightReading = newWeightInGram;
            handleWeightEntry();
        }



    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        rootView = inflater.inflate(R.layout.fragment_smart_counter, container, false);
        // The host must be MainActivity: the cast fails otherwise, and its fields deviceConnected,
        // readingDecimal, currentUnitType and weightInGram are read directly throughout.
        mainActivity = (MainActivity) getActivity();
        sampleUnitText = (TextView) rootView.findViewById(R.id.tvUnitSample);
        sampleCountText = (TextView) rootView.findViewById(R.id.tv_sampleCount);
        sampleMassText = (TextView) rootView.findViewById(R.id.tvSampleMass);
        sampleMassUnitText = (TextView) rootView.findViewById(R.id.tv_Unit_SampleMass);
        unitSampleLayout = (RelativeLayout) rootView.findViewById(R.id.view_unitSample);
        sampleMassLayout = (RelativeLayout) rootView.findViewById(R.id.view_SampleMass);
        saveButton = (Button) rootView.findViewById(R.id.btn_Save_SmartCounter);
        selectButton = (Button) rootView.findViewById(R.id.btn_Select_SmartCounter);
        unitSampleButton = (Button) rootView.findViewById((R.id.btnUnitSample_counter));
        tareZeroButton = (Button) rootView.findViewById((R.id.btnTareZero_counter));
        setSampleButton = (Button) rootView.findViewById((R.id.btnSetSample_counter));
        menuButton = (ImageButton) rootView.findViewById(R.id.btnMenu_counter);
        unitChangeButton = (Button) rootView.findViewById(R.id.btnUnitChange_smartcounter);
        batteryStatusButton = (ImageButton) rootView.findViewById(R.id.btn_batterystatus_smartcounter);
        bluetoothStatusText  =  (TextView) rootView.findViewById(R.id.tvTitle_Alert_info);
        weightReadingText  =  (TextView) rootView.findViewById(R.id.tvWeightReading_Info);

        // The sample quantity starts at 1 piece and the count at 0 until the first reading is
        // handled.
        sampleUnitText.setText("1");
        sampleCountText.setText("0");
        sampleCountText.setText("0");

        // Mode 0 is private mode; the same preferences hold the manual-entry record, the last unit
        // and the selected sample.
        preferences = mainActivity.getSharedPreferences(Constant.SMARTCHEF_PREF, 0);

        unitNames = new String[] {LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_GRAM),
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_KG),
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_LB),
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_OZ),
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_FLOZ),
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_ML_WATER),
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_ML_MILK),
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_GN),
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_CT),
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_DWT),
                LocalizationHelper.getLocalizedString(mainActivity,R.string.UNIT_OZT)

        };
        setRoundedDrawable(saveButton,accentColor);
        setRoundedDrawable(selectButton,accentColor);

        setBorderLayout(unitSampleLayout,"#FE9053");
        setBorderLayout(sampleMassLayout, "#7F7F7F");

        // The sample chosen in the list (Select) gives the mass of one piece, in its own unit.
        String selectedSample = preferences.getString(Constant.SELECT_SAMPLE_MASS, "");
        // An empty string means no sample is selected; the JSON must carry Mass, and a missing
        // Mass throws JSONException, which is logged and leaves the defaults in place.
        if (!selectedSample.isEmpty()) {
            try {
                JSONObject sample = new JSONObject(selectedSample);
                sampleMassText.setText(sample.getString("Mass"));
                // A Unit of oz gives 3; an unknown or missing Unit gives -1, which skips
                // convertUnit and makes calculateSampleMass divide unitWeight as it stands.
                sampleUnitType = Arrays.asList("g", "kg", "lb", "oz").indexOf(sample.optString("Unit"));
                if (sampleUnitType >= 0) mainActivity.convertUnit(sampleUnitType, false, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Registered before the first update so that later scale events reach this fragment; the
        // activity's current reading is then applied once so the screen starts with a value.
        mainActivity.setActivityListener(this);
        if (mainActivity != null) updateBlueToothStatus(mainActivity.isConnected);
        notificationWeightReadingUpdate(mainActivity.weightInGram);
        updateBlueToothStatus(mainActivity.isConnected);
        return rootView;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // gotoSampleList and gotoSampleMass use this controller, so they can only work once this
        // method has run.
        navController = Navigation.findNavController(view);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        tareZeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For the two in-app tare devices the current reading becomes tareOffset, and a
                // zero or negative reading clears it; any other scale gets a tare command. The two
                // lines after the else run for every scale: weightReading is zeroed and the screen
                // is redrawn at once.
                if (mainActivity.deviceConnected.equals("Chipsea-BLE") || mainActivity.deviceConnected.equals("smartchef"))
                {
                    if (weightReading < 0 || weightReading == 0) {
                        tareOffset = 0;
                    }
                    else
                    {
                        tareOffset = weightReading;
                    }

                }
                else{
                    mainActivity.sendBTCommand("tare");} ;
                    weightReading = 0;
                    handleWeightEntry();

            }
        });

        unitChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionUnitChangeSmartCounter(unitChangeButton);
            }
        });

        unitSampleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionUnitSampleSmartCounter(unitSampleButton);
            }
        });

        setSampleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionSampleMassSmartCounter(setSampleButton);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoSampleMass();
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoSampleList();
            }
        });


        // Opens manual entry, limited by a remaining count stored with its date. A record from
        // today allows entry while its count is above 0, a record from an earlier day resets the
        // allowance to 5, and a record dated in the future blocks entry. With no record, the
        // default counts as today with 5 left.
        weightReadingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManualWeightEntry entry = getDataManualWeightEntry();

                if (entry == null) {
                    entry  =new ManualWeightEntry();
                    entry.count = 5;
                    entry.date = new Date();
                }
                int remainingCount = entry.count;
                Boolean isToday = false;
                isToday = DateUtils.isToday(entry.date.getTime());
                if (isToday)
                {
                    if (remainingCount > 0) {
                        showManualWeightEntryAlert(entry.count);
                    } else {

                        IDUtilityManager.showOKAlert(mainActivity,Constant.MSG_ATTENTION,"Manual Entry Function can only be used 5 times per day");
                    }
                }
                else
                {
                    if(new Date().after(entry.date)) {
                        showManualWeightEntryAlert(5);
                    }
                    else{
                        Log.d(Constant.TEXT_LOG, "The date is future day, we can't enable feature");


                    }

                }
            }

        });

        batteryStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A battery request goes only to scales whose device name contains one of these
                // two names; all others get a notice to read the scale's own display.
                if (mainActivity.deviceConnected.contains("nutridisk") || mainActivity.deviceConnected.contains("nutriscale"))
                    mainActivity.sendBTCommand("battery");
                else
                    IDUtilityManager.showOKAlert(mainActivity,Constant.MSG_ATTENTION,"Battery Status is not supported with this scale. Please check the battery indicator on display of the scale.");
            }
        });

        // The root view must hold focus for the key listener below to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    // The back key is consumed here and passed to the activity once, on its up.
                    if (event.getAction() == KeyEvent.ACTION_UP) mainActivity.onBackPressed();
                    return true;
                }

                return false;
            }
        });
    }


    /**
     * Like setRoundedDrawable, this needs a GradientDrawable background; only the border width and
     * color change.
     */
    public void setBorderLayout(RelativeLayout layout, String colorString)
    {
        GradientDrawable drawable = (GradientDrawable) layout.getBackground();
        drawable.setStroke(5,Color.parseColor(colorString));
    }

    /**
     * freeCount is the allowance shown in the subtitle. A non-empty OK saves freeCount minus 1
     * with the current time, converts the typed value to grams and feeds it in as a new reading.
     */
    public void showManualWeightEntryAlert(int freeCount) {


        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = this.getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.alert_manualweight, null);


        final EditText input = (EditText) dialogView.findViewById(R.id.tfManualEntry);
        final TextView textView = (TextView) dialogView.findViewById(R.id.tvSubtitle);

        String subTitleString = String.format("(%d free daily input left)", freeCount);

        Button buttonOK = (Button) dialogView.findViewById(R.id.btnOK);
        Button buttonCancel = (Button) dialogView.findViewById(R.id.btnCancel);


        dialogBuilder.setView(dialogView);
        textView.setText(subTitleString);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!input.getText().toString().isEmpty())
                {
                    IDUtilityManager.hideKeyboard(mainActivity);
                    // The count is stored with the current date before the text is parsed, so 5
                    // left becomes 4.
                    int newCount = (freeCount - 1);

                    Date currentDate = new Date();
                    saveDataManualWeightEntry(newCount,currentDate);

                    Double userInput;
                    try {
                        userInput = Double.parseDouble(input.getText().toString());
                    } catch (NumberFormatException e) {
                        // Text such as a lone "." is no weight; the dialog stays open.
                        return;
                    }
                    float newWeight = userInput.floatValue();

                    // convert the entered value to grams
                    float weightInGram = 0;
                    // Converts back to grams: 1000 g per kg, 453.592 g per lb, 28.3495 g per oz,
                    // and 29.5735 per fl oz, treating a millilitre as a gram, then the inverse of
                    // handleWeightEntry for milk ml, gn, ct, dwt and ozt. Any other unit leaves 0.
                    switch (currentUnitType) {
                        case 0: //gram
                            weightInGram = newWeight;
                            break;
                        case 1:
                            weightInGram = newWeight * 1000;
                            break;
                        case 2:
                            weightInGram = (float) (newWeight * 453.592);
                            break;
                        case 3:
                            weightInGram = (float) (newWeight * 28.3495);
                            break;
                        case 4:
                            weightInGram = (float) (newWeight * 29.5735);
                            break;
                        case 5: //water ml
                            weightInGram = newWeight;
                            break;
                        case 6: //milk ml
                            weightInGram = newWeight * 1.035F;
                            break;
                        case 7:
                            weightInGram = (float) (newWeight * 0.0647989);
                            break;
                        case 8:
                            weightInGram = (float) (newWeight * 0.2);
                            break;
                        case 9:
                            weightInGram = (float) (newWeight * 1.55517);
                            break;
                        case 10:
                            weightInGram = (float) (newWeight * 31.1035);
                            break;



                    }

                    // Also written to mainActivity.weightInGram so the activity holds the manual
                    // value; for example 0.5 typed in kg becomes 500 g.
                    mainActivity.weightInGram = weightInGram;


                    notificationWeightReadingUpdate(weightInGram);
                    dialog.dismiss();
                }
                else{
                    // An empty field leaves the dialog open and the allowance unchanged.
                    Log.d(Constant.TEXT_LOG, "cant accept empty string");
                }

            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {




                dialog.dismiss();
            }
        });
    }

    /**
     * The device id and reading id are not used; every source is handled as the same single
     * reading.
     */
    @Override
    public void notificationWeightReadingUpdate(float grams, String deviceID, int readingID) {
        notificationWeightReadingUpdate(grams);
    }

    @Override
    public void notificationBatteryStatusUpdate(int drawableId) {
        batteryStatusButton.setImageResource(drawableId);
    }

    /**
     * Called from onCreateView and by the activity; the Boolean is unboxed, so it must not be
     * null.
     */
    @Override
    public void updateBlueToothStatus(Boolean connectStatus)
    {



        if (connectStatus)
        {
            bluetoothStatusText.setText(R.string.CONNECTED);
            bluetoothStatusText.setBackgroundResource(R.color.colorScaleConnect);
        }

        else {
            bluetoothStatusText.setText(R.string.DISCONNECTED);
            bluetoothStatusText.setBackgroundResource(R.color.colorScaleDisconnect);
        }

    }
}
