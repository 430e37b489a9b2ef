/*
 * Shows the scale's live reading on a landscape screen, either as one main reading or, in dual
 * mode, as two side readings that each use their own unit. onCreateView fills the unit list, binds
 * the views and click handlers through setUpLandscapeMode, draws the reading MainActivity already
 * holds, and then registers itself as the activity's listener. Each new reading goes through
 * notificationWeightReadingUpdate, which stores the grams in weight and calls handleWeightEntry.
 * handleWeightEntry formats the top text by the activity's unit type, applies the overload limits,
 * and redraws every display through changeUnitDualMode in the unit its label shows. Picking a unit
 * in a dialog calls changeUnitDualMode directly, and tare sends a command and zeroes the local
 * weight.
 */
package com.telreno.ww.smartfoodscale.SmartChef;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.telreno.ww.smartfoodscale.ActivityListener;
import com.telreno.ww.smartfoodscale.LanguagePicker.LocalizationHelper;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.R;

import java.util.ArrayList;

public class OfflineModeFragment extends Fragment implements ActivityListener {
    View rootView;
    MainActivity activity;
    TextView unitText, leftUnitText, rightUnitText;
    Button brightDisplayButton, tareButton;
    ImageButton menuButton;
    LinearLayout homeUnitLayout, leftUnitLayout, rightUnitLayout;
    LayoutInflater layoutInflater;
    RelativeLayout rightLandscapeLayout;
    TextView weightReadingText, topWeightText, leftWeightText, rightWeightText;
    ImageView bluetoothStatusImage;
    RelativeLayout landscapePlaceholder;
    public String currentUnitString;
    /**
     * Indexed by the activity's currentUnitType, so the order of this array must match the unit
     * type numbering used there.
     */
    String[] unitNames = {"g", "kg", "lb", "oz", "ml (water)", "ml (milk)"};
    public int currentUnitType;
    /**
     * Last reading in grams; every displayed value is converted from this number.
     */
    float weight;
    /**
     * Display labels in list order; the position of each label is the case number
     * changeUnitDualMode switches on, so adding or reordering entries shifts every conversion.
     */
    ArrayList<String> unitList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // The placeholder lookup, setUpLandscapeMode and the first reading all read from rootView,
        // so it must be inflated first.
        rootView = layoutInflater.inflate(R.layout.fragment_offline_mode, viewGroup, false);
        activity = (MainActivity) getActivity();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Filled before the first reading is drawn, because handleWeightEntry maps unit labels
        // back to positions in this list.
        unitList = new ArrayList<>();
        unitList.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_GRAM));
        unitList.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_KG));
        unitList.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_LB));
        unitList.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_OZ));
        unitList.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_WATER));
        unitList.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_MILK));
        unitList.add("Cup - Butter");
        unitList.add("Cup - All purpose flour");
        unitList.add("Cup - Confectioners Sugar");
        unitList.add("Cup - Bread Flour");
        unitList.add("Cup - Rolled Oats");
        unitList.add("Cup - White Sugar (Granulated)");
        unitList.add("Cup - Packed Brown Sugar");
        unitList.add("Tbsp - Honey, Molasses & Syrup");
        unitList.add("Cup - Honey, Molasses & Syrup");
        landscapePlaceholder = rootView.findViewById(R.id.landscape_mode_placeholder_offline);
        landscapePlaceholder.setVisibility(View.VISIBLE);
        // Must run before the reading update below, which writes to the text views bound here.
        setUpLandscapeMode();
        updateBlueToothStatus(activity.isConnected);
        notificationWeightReadingUpdate(activity.weightInGram);
        // Registered only after the views are bound, since the listener callbacks write straight
        // into them.
        activity.setActivityListener(this);
        return rootView;
    }

    /**
     * Inflates the right-hand landscape panel into the placeholder, binds every view and installs
     * the click handlers for menu, tare, dual mode and the three unit pickers.
     */
    public void setUpLandscapeMode() {
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and then added by hand, so it takes the placeholder's layout
        // rather than being attached during inflation.
        rightLandscapeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.right_landscape_mode, null, false);
        landscapePlaceholder.addView(rightLandscapeLayout);
        weightReadingText = rightLandscapeLayout.findViewById(R.id.tvWeightReading_right);
        // These rootView lookups run after addView, so they also reach views inside the added
        // panel.
        unitText = rootView.findViewById(R.id.tv_unit_right_mode);
        leftUnitText = rootView.findViewById(R.id.tv_unit_left_dual);
        rightUnitText = rootView.findViewById(R.id.tv_unit_right_dual);
        topWeightText = rootView.findViewById(R.id.tv_Top_right);
        leftWeightText = rootView.findViewById(R.id.tv_weight_left_dual);
        rightWeightText = rootView.findViewById(R.id.tv_weight_right_dual);
        homeUnitLayout = rootView.findViewById(R.id.viewUnit_home_landscape);
        leftUnitLayout = rootView.findViewById(R.id.view_unit_left_dual);
        rightUnitLayout = rootView.findViewById(R.id.view_unit_right_dual);
        brightDisplayButton = rootView.findViewById(R.id.btn_bright_display);
        bluetoothStatusImage = rootView.findViewById(R.id.img_blue_status);
        menuButton = rootView.findViewById(R.id.btnMenu_landscape);
        tareButton = rootView.findViewById(R.id.btnTare_home_landscape);
        LinearLayout dualModeCentre = rootView.findViewById(R.id.view_dualModeCentre);
        TextView dualModeLine = rootView.findViewById(R.id.tv_Line);
        if (activity == null) {
            activity = (MainActivity) getActivity();
        }
        menuButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                actionMenuClick(tareButton);
            }
        });
        tareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionTareZero(tareButton);
            }
        });
        brightDisplayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's own text is the only record of the mode. Any text other than "Dual
                // Mode: Off" counts as on, so the click switches to off.
                if (((String) brightDisplayButton.getText()).equals("Dual Mode: Off")) {
                    brightDisplayButton.setText("Dual Mode: On");
                    weightReadingText.setVisibility(View.INVISIBLE);
                    homeUnitLayout.setVisibility(View.INVISIBLE);
                    // Dual mode hides the single reading and its unit and shows the centre divider
                    // with the left and right displays; the else branch reverses each of these.
                    dualModeCentre.setVisibility(View.VISIBLE);
                    leftUnitLayout.setVisibility(View.VISIBLE);
                    rightUnitLayout.setVisibility(View.VISIBLE);
                    dualModeLine.setVisibility(View.VISIBLE);
                } else {
                    brightDisplayButton.setText("Dual Mode: Off");
                    weightReadingText.setVisibility(View.VISIBLE);
                    homeUnitLayout.setVisibility(View.VISIBLE);
                    dualModeCentre.setVisibility(View.INVISIBLE);
                    leftUnitLayout.setVisibility(View.INVISIBLE);
                    rightUnitLayout.setVisibility(View.INVISIBLE);
                    dualModeLine.setVisibility(View.INVISIBLE);
                }
            }
        });
        homeUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three unit pickers build the same dialog and differ only in the mode string
                // passed to changeUnitDualMode.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View dialogView = activity.getLayoutInflater().inflate(R.layout.alert_select_unitlist, null);
                builder.setView(dialogView);
                ListView listView = dialogView.findViewById(R.id.listview);
                listView.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, android.R.id.text1, unitList));
                final androidx.appcompat.app.AlertDialog dialog = builder.create();
                Window window = dialog.getWindow();
                // Layout and gravity are set on the window before show, so the dialog wraps the
                // list and sits centred.
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The "dual" mode falls into changeUnitDualMode's final else branch, which
                        // writes the main reading and unit label.
                        changeUnitDualMode(position, "dual");
                        // The dialog is hidden rather than dismissed; each click on a unit layout
                        // builds a new one.
                        dialog.hide();
                    }
                });
                Button button = dialogView.findViewById(R.id.buttoncancellist);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.hide();
                    }
                });
                dialog.show();
            }
        });

        leftUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View dialogView = activity.getLayoutInflater().inflate(R.layout.alert_select_unitlist, null);
                builder.setView(dialogView);
                ListView listView = dialogView.findViewById(R.id.listview);
                listView.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, android.R.id.text1, unitList));
                final androidx.appcompat.app.AlertDialog dialog = builder.create();
                Window window = dialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        changeUnitDualMode(position, "left");
                        dialog.hide();
                    }
                });
                Button button = dialogView.findViewById(R.id.buttoncancellist);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.hide();
                    }
                });
                dialog.show();
            }
        });

        rightUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View dialogView = activity.getLayoutInflater().inflate(R.layout.alert_select_unitlist, null);
                builder.setView(dialogView);
                ListView listView = dialogView.findViewById(R.id.listview);
                listView.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, android.R.id.text1, unitList));
                final androidx.appcompat.app.AlertDialog dialog = builder.create();
                Window window = dialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        changeUnitDualMode(position, "right");
                        dialog.hide();
                    }
                });
                Button button = dialogView.findViewById(R.id.buttoncancellist);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.hide();
                    }
                });
                dialog.show();
            }
        });
    }

    public void actionMenuClick(View v) {
        // Only opens the activity's left drawer; the view argument is not used.
        activity.drawerLayout.openDrawer(Gravity.LEFT);
    }

    public void actionTareZero(View v) {
        // Sends the tare command to the scale, then zeroes the local weight so the screen shows
        // zero before the next reading arrives.
        activity.sendBTCommand("tare");
        weight = 0;
        handleWeightEntry();
    }

    // Formats the weight in the unit at the given list position and shows it in the "dual", "left" or "right" display
    public void changeUnitDualMode(int position, String mode) {
        // Only unitIndex is clamped, and only for the label lookup; the switch below still uses
        // the raw position.
        int unitIndex = position;
        if (unitIndex > unitList.size()) unitIndex = 0;
        if (unitIndex == -1) unitIndex = 0;
        String unitSign = unitList.get(unitIndex);
        String weightText;
        switch (position) {
            case 0:
            case 4: // ml water: a gram is a millilitre
                // Grams and ml of water share one branch because one gram is shown as one
                // millilitre. Whole grams are the default; on the two named devices readingDecimal
                // 1 gives one decimal and any other value gives two, so 12.345 g with
                // readingDecimal 1 gives "12.3".
                weightText = String.format("%d", (int) weight);
                if (activity.deviceConnected.equals("Chipsea-BLE") || activity.deviceConnected.equals("smartchef")) {
                    if (activity.readingDecimal == 1)
                        weightText = String.format("%.1f", weight);
                    else weightText = String.format("%.2f", weight);
                }
                break;
            case 1:
                // Kilograms, for example 2500 g becomes "2.500".
                weightText = String.format("%.3f", (weight) / 1000.0f);
                break;
            case 2:
                // Pounds, for example 1000 g times 0.0022046 is 2.2046, shown as "2.205".
                weightText = String.format("%.3f", (float) ((weight) * 0.00220460));
                break;
            case 3:
                // Ounces, for example 100 g times 0.035274 is 3.5274, shown as "3.527".
                weightText = String.format("%.3f", (float) ((weight) * 0.0352740));
                break;
            case 5: // ml milk
                // Millilitres of milk at 1.035 g per ml, so 1035 g gives "1000.00".
                weightText = String.format("%.2f", weight / 1.035f);
                break;
            case 6:
                // Cases 6 to 14 divide by a gram weight per cup or tablespoon of the ingredient at
                // that list position; 227 g of butter gives "1.000" cup.
                weightText = String.format("%.3f", (weight) / 227.0f);
                break;
            case 7:
                weightText = String.format("%.2f", (weight) / 128.0f);
                break;
            case 8:
                weightText = String.format("%.3f", (weight) / 128.0f);
                break;
            case 9:
                weightText = String.format("%.3f", (weight) / 136.0f);
                break;
            case 10:
                weightText = String.format("%.3f", (weight) / 85.0f);
                break;
            case 11:
                weightText = String.format("%.3f", (weight) / 150.0f);
                break;
            case 12:
                weightText = String.format("%.3f", (weight) / 220.00f);
                break;
            case 13:
                // Tablespoon of honey, molasses or syrup at 21.5 g, so 43 g gives "2.000".
                weightText = String.format("%.3f", (float) ((weight) / 21.5));
                break;
            case 14:
                weightText = String.format("%.3f", (weight) / 340.00f);
                break;
            default:
                // Reached for any position outside 0 to 14, including -1 when a label is not in
                // unitList.
                weightText = "0";
                break;
        }
        // Only "right" and "left" are matched; any other mode string writes the main reading.
        if (mode.equals("right")) {
            rightWeightText.setText(weightText);
            rightUnitText.setText(unitSign);
        } else if (mode.equals("left")) {
            leftWeightText.setText(weightText);
            leftUnitText.setText(unitSign);
        } else {
            weightReadingText.setText(weightText);
            unitText.setText(unitSign);
        }
    }

    /**
     * Formats the weight by the activity's unit type for the top text, replaces it with "overload"
     * past the limit, and then redraws all three unit displays from their current labels.
     */
    public void handleWeightEntry() {
        if (activity != null) {
            // The activity's unit type is read again on every call, so a unit change there shows
            // on the next reading.
            currentUnitType = activity.currentUnitType;
            if (currentUnitType < unitNames.length && unitNames != null)
                currentUnitString = unitNames[currentUnitType];
        } else {
            currentUnitString = unitNames[currentUnitType];
        }
        String weightText;
        switch (currentUnitType) {
            case 0:
                weightText = String.format("%d", (int) weight);
                if (activity.deviceConnected.equals("Chipsea-BLE") || activity.deviceConnected.equals("smartchef")) {
                    if (activity.readingDecimal == 1)
                        weightText = String.format("%.1f", weight);
                    else weightText = String.format("%.2f", weight);
                }
                break;
            case 1:
                weightText = String.format("%.3f", weight / 1000.0f);
                break;
            case 2:
                weightText = String.format("%.3f", (float) (weight * 0.00220460));
                break;
            case 3:
                weightText = String.format("%.3f", (float) (weight * 0.0352740));
                break;
            case 5:
                // Unit types 5 and 6 are shown as millilitres, and their label is forced to "ml"
                // in place of the unitNames entry.
                weightText = String.format("%d", (int) weight);
                if (activity.deviceConnected.equals("Chipsea-BLE") || activity.deviceConnected.equals("smartchef")) {
                    if (activity.readingDecimal == 1)
                        weightText = String.format("%.1f", weight);
                    else weightText = String.format("%.2f", weight);
                }
                currentUnitString = "ml";
                break;
            case 6:
                weightText = String.format("%.2f", weight / 1.035f);
                // Either branch replaces the value set on the line above: one decimal when
                // readingDecimal is 1, otherwise two.
                if (activity.readingDecimal == 1)
                    weightText = String.format("%.1f", weight / 1.035f);
                else weightText = String.format("%.2f", weight / 1.035f);
                currentUnitString = "ml";
                break;
            default:
                weightText = "0";
                break;
        }
        // The device "smartchef01" has one limit of 15000 g; other devices use a limit set by
        // readingDecimal: above 4999 g for 0, above 3000 g for 1 and above 500 g for 2. With
        // readingDecimal 1, a reading of 3000.5 g shows "overload"; other readingDecimal values
        // have no limit.
        if (activity.deviceConnected.equals("smartchef01")) {
            if (weight > 15000) weightText = "overload";
        } else {
            if (activity.readingDecimal == 0) {
                if (weight > 4999) weightText = "overload";
            } else if (activity.readingDecimal == 1) {
                if (weight > 3000) weightText = "overload";
            } else if (activity.readingDecimal == 2) {
                if (weight > 500) weightText = "overload";
            }
        }
        topWeightText.setText(String.format("%s %s", weightText, currentUnitString));
        // The "dual" call below writes this view again with the text for its unit label, so the
        // overload text stays only in topWeightText.
        weightReadingText.setText(weightText);
        // The unit labels on screen are the only record of what each display shows, so their texts
        // are mapped back to list positions here. A label not in unitList gives -1, which renders
        // "0".
        int mainPosition = unitList.indexOf(unitText.getText().toString());
        int leftPosition = unitList.indexOf(leftUnitText.getText().toString());
        int rightPosition = unitList.indexOf(rightUnitText.getText().toString());
        // Each display is redrawn in the unit its label shows, so a new reading keeps the units
        // the user picked.
        changeUnitDualMode(mainPosition, "dual");
        changeUnitDualMode(rightPosition, "right");
        changeUnitDualMode(leftPosition, "left");
    }

    /**
     * Stores the new reading in grams and redraws the screen; the unit string falls back to "g"
     * when the activity's unit type is past the end of unitNames.
     */
    public void notificationWeightReadingUpdate(float newWeight) {
        currentUnitType = activity.currentUnitType;
        if (currentUnitType < unitNames.length && unitNames[currentUnitType] != null)
            currentUnitString = unitNames[currentUnitType];
        else currentUnitString = "g";
        weight = newWeight;
        // handleWeightEntry reads the unit type and unit string again, so the values set above are
        // only a first pass.
        handleWeightEntry();
    }

    @Override
    public void notificationWeightReadingUpdate(float grams, String deviceID, int readingID) {
        notificationWeightReadingUpdate(grams);
    }

    @Override
    public void notificationBatteryStatusUpdate(int drawableId) {
    }

    @Override
    public void updateBlueToothStatus(Boolean bluetoothStatusflag) {
        if (bluetoothStatusflag)
            bluetoothStatusImage.setImageResource(R.drawable.blue_connect);
        else bluetoothStatusImage.setImageResource(R.drawable.red_disconnect);
    }
}
