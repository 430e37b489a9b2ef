/*
 * Shows live scale readings against a water target and runs a step timer for brewing. The host
 * activity delivers readings through notificationWeightReadingUpdate, which picks one source,
 * stores the raw weight and calls handleWeightEntry. That method converts net weight (reading
 * minus tare) to the current unit, writes "net/target" into the centre text, and then calls
 * updateChartProgress, which parses that text back to set the progress bar. The timer is a
 * Runnable reposted each second on a Handler that Start creates; the paused, running and started
 * flags gate counting and display, and Pause, Reset, Back and onDestroy remove the pending tick.
 * The target and the starting tare come from the fragment arguments.
 */
package com.telreno.ww.smartfoodscale.SmartCafe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.telreno.ww.smartfoodscale.ActivityListener;
import com.telreno.ww.smartfoodscale.ChatActivity;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.R;

import java.util.ArrayList;

/**
 * It registers itself as the activity's listener at the end of onCreateView, after every view is
 * looked up, so readings it handles find their views set.
 */
public class BrewingFragment extends Fragment implements ActivityListener {
    Button tareButton, resetButton, startButton, pauseButton;
    MainActivity activity;
    private SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;

    TextView timerText;
    /**
     * started means a tick chain is scheduled, running lets ticks update the display and fire step
     * alerts, and paused stops the count from advancing.
     */
    Boolean paused = false, running = false, started = false;
    /**
     * Seconds since the last Reset; Pause keeps it, so counting resumes from the same value.
     */
    int elapsedSeconds = 0;
    private Runnable runnable;
    private Handler handler;
    TextView titleText, centreDataText, percentageText;
    ImageButton backButton;
    View rootView;
    Bundle arguments;
    String targetWeight;
    /**
     * Both are in grams, the base unit handleWeightEntry converts from; weight is the last
     * accepted raw reading and tareValue is subtracted from it to give the net weight.
     */
    float tareValue, weight;
    /**
     * Non-empty receiver ids in arrival order, without duplicates; selectedSource is set once from
     * the first of them, and after that only readings from that id are shown, apart from the
     * device names that notificationWeightReadingUpdate accepts from any source.
     */
    ArrayList<String> knownIds;
    String selectedSource;
    Button unitButton;
    int unitIndex;
    /**
     * Indexed by the activity's unit code 0 to 3; the unit dialog offers only codes 0 and 3.
     */
    String[] units = new String[]{"g", "kg", "lb", "oz"};
    private ProgressBar progressBar;
    LinearLayout row1Layout, row2Layout, row3Layout, row4Layout, row5Layout;
    String unitLabel;

    public BrewingFragment() {
        // Ticks the timer once per second while it is started
        runnable = new Runnable() {
            @Override
            public void run() {
                runTimer();
                // Reposting from inside run keeps one tick per second going until removeCallbacks
                // breaks the chain; Start creates handler before the first post, so it is set
                // here.
                handler.postDelayed(this, 1000);
            }
        };
    }

    private void playSoundAndVibrate() {
        // Get the default notification sound URI
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // getRingtone can return null when no default sound resolves, and then neither the sound
        // nor the vibration happens.
        Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), notification);

        // Play the sound
        if (ringtone != null) {
            ringtone.play();
            // Get the Vibrator system service
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500); // Vibrate for 500 milliseconds
        }
    }

    private void runTimer() {
        // The first tick lands one second after Start, so the display first reads 00:01.
        if (!paused) {
            elapsedSeconds++;
        }
        // Hours are dropped: 125 seconds gives 2 and 5, shown as "02:05", and 3600 seconds wraps
        // to "00:00".
        int minutes = (elapsedSeconds / 60) % 60;
        int seconds = elapsedSeconds % 60;
        String timeString = String.format("%02d:%02d", minutes, seconds);

        // Each step is matched only on its exact second, so each of the five rows is marked and
        // alerted once per run, and it stays marked until Reset clears it.
        if (running) {
            if (elapsedSeconds == 15) {
                row1Layout.setBackgroundColor(Color.parseColor("#AAAAAA"));
                playSoundAndVibrate();
            } else if (elapsedSeconds == 45) {
                row2Layout.setBackgroundColor(Color.parseColor("#AAAAAA"));
                playSoundAndVibrate();
            } else if (elapsedSeconds == 90) {
                row3Layout.setBackgroundColor(Color.parseColor("#AAAAAA"));
                playSoundAndVibrate();
            } else if (elapsedSeconds == 135) {
                row4Layout.setBackgroundColor(Color.parseColor("#AAAAAA"));
                playSoundAndVibrate();
            } else if (elapsedSeconds == 180) {
                row5Layout.setBackgroundColor(Color.parseColor("#AAAAAA"));
                playSoundAndVibrate();
            }
            timerText.setText(timeString);
        }

    }

    /**
     * Reads the "net/target" text back from the centre view and sets the bar to net as a
     * percentage of target. For example, "250/500" gives 50. A decimal comma of the default locale
     * is read as a point, and a zero target gives NaN or Infinity, which is shown as 0.
     */
    private void updateChartProgress() {
        String centreText = centreDataText.getText().toString();
        if (centreText.contains(",")) {
            centreText = centreText.replace(",", ".");
        }
        String[] parts = centreText.split("/");
        // handleWeightEntry calls this only when the text is not "overload", because that word
        // would not parse as a number.
        Float target = Float.valueOf(parts[parts.length - 1]);
        float percent = (Float.valueOf(parts[0]) / target) * 100;
        if (Float.isNaN(percent) || Float.isInfinite(percent)) {
            percent = 0;
        }

        // The cast truncates, so 66.7 becomes 66, while percentageText rounds the same value to
        // 67%.
        progressBar.setProgress((int) percent);
    }

    public void actionChangeUnit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflaterLayout = activity.getLayoutInflater();
        final View dialogView = inflaterLayout.inflate(R.layout.alert_select_unitlist, null);
        builder.setView(dialogView);

        ListView listView = dialogView.findViewById(R.id.listview);
        // The list holds "g" and "oz", so list position times 3 gives the unit code.
        String[] unitChoices = {units[0], units[3]};

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, android.R.id.text1, unitChoices);
        listView.setAdapter(arrayAdapter);

        final AlertDialog dialog = builder.create();
        Window dialogWindow = dialog.getWindow();
        // The dialog is sized to its content and centred; a new one is built on each press of the
        // unit button.
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) listView.getItemAtPosition(position);
                // The list shows g and oz: position 0 or 1 is the shared unit code 0 or 3, stored
                // and passed to convertUnit. commit writes it synchronously before the conversion.
                prefsEditor.putInt("com.telreno.ww.smartfoodscale_last_unit", position * 3);
                prefsEditor.commit();
                activity.convertUnit(position * 3, true, "");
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_brewing, container, false);
        // The fragment must be hosted by MainActivity, or this cast throws.
        activity = (MainActivity) getActivity();
        backButton = rootView.findViewById(R.id.btnBack_brew);
        tareButton = rootView.findViewById(R.id.btnTare_brew);
        resetButton = rootView.findViewById(R.id.btnReset_brew);
        startButton = rootView.findViewById(R.id.btnStart_brew);
        pauseButton = rootView.findViewById(R.id.btnPause_brew);
        timerText = rootView.findViewById(R.id.tvTimer_brew);
        row1Layout = rootView.findViewById(R.id.layout_row_1);
        row2Layout = rootView.findViewById(R.id.layout_row_2);
        row3Layout = rootView.findViewById(R.id.layout_row_3);
        row4Layout = rootView.findViewById(R.id.layout_row_4);
        row5Layout = rootView.findViewById(R.id.layout_row_5);
        TextView row1TextView = rootView.findViewById(R.id.tvDiscription_row_1);
        TextView row2TextView = rootView.findViewById(R.id.tvDiscription_row_2);
        TextView row3TextView = rootView.findViewById(R.id.tvDiscription_row_3);
        TextView row4TextView = rootView.findViewById(R.id.tvDiscription_row_4);
        TextView row5TextView = rootView.findViewById(R.id.tvDiscription_row_5);
        TextView row1TextViewDuration = rootView.findViewById(R.id.tvDuration_row_1);
        TextView row2TextViewDuration = rootView.findViewById(R.id.tvDuration_row_2);
        TextView row3TextViewDuration = rootView.findViewById(R.id.tvDuration_row_3);
        TextView row4TextViewDuration = rootView.findViewById(R.id.tvDuration_row_4);
        TextView row5TextViewDuration = rootView.findViewById(R.id.tvDuration_row_5);


        centreDataText = rootView.findViewById(R.id.tvCentreData_brew);
        percentageText = rootView.findViewById(R.id.tvPercentage_brew);

        titleText = rootView.findViewById(R.id.tvTitle_Alert_info_brew);
        unitButton = rootView.findViewById(R.id.btnUnitChange_brew);
        progressBar = rootView.findViewById(R.id.progressBar_brew);

        // Mode 0 is private storage; the editor is kept for the unit dialog, which stores the
        // chosen unit.
        preferences = activity.getSharedPreferences(Constant.SMARTCHEF_PREF, 0);
        prefsEditor = preferences.edit();

        arguments = getArguments();
        knownIds = new ArrayList<>();
        selectedSource = "";
        if (arguments != null) {
            // targetWeight is never null after this, and it must be numeric text, with a point or
            // the default locale's decimal comma, because handleWeightEntry parses it.
            targetWeight = arguments.getString("WATER", "0");
            if (targetWeight == null) {
                targetWeight = "0";
            }
            tareValue = arguments.getFloat("TareValue", 0);
        } else {
            targetWeight = "0";
            tareValue = 0;
        }
        // The centre text starts as "0/target" so the tare button and updateChartProgress can
        // parse it before any reading arrives.
        centreDataText.setText(String.format("0/%s", targetWeight));

        tareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String centreText = centreDataText.getText().toString();
                if (centreText.contains(",")) {
                    centreText = centreText.replace(",", ".");
                }
                String[] parts = centreText.split("/");
                // The target is read from the display, so it is in whatever unit is shown there,
                // not the grams held in targetWeight.
                Float target = Float.valueOf(parts[parts.length - 1]);

                // A negative reading clears the tare rather than storing a negative offset; with
                // weight 120.5 the tare becomes 120.5, so a next reading of 130.5 shows a net of
                // 10.
                if(weight < 0)
                    tareValue = 0;
                else
                    tareValue = weight;
                // target is a Float, so a target of "500" is shown as "0/500.0" until the next
                // reading replaces it.
                centreDataText.setText(String.format("0/%s", target));
                // weight stays at zero only until the next accepted reading overwrites it.
                weight = 0;
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                elapsedSeconds = 0;
                paused = false;
                started = false;
                // Reset stops the ticks, clears the count and ungreys the step rows.
                if(handler!=null && runnable!=null)
                    handler.removeCallbacks(runnable);
                timerText.setText("00:00");
                for (View row : new View[]{row1Layout, row2Layout, row3Layout, row4Layout, row5Layout}) row.setBackground(null);
                running = false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(handler!=null && runnable!=null)
                    handler.removeCallbacks(runnable);
                IDUtilityManager.hideKeyboard(activity);
                activity.onBackPressed();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting running before any tick means the first tick after a press updates the
                // display.
                running = true;
                // started keeps repeated taps from scheduling a second chain, which would count
                // two seconds per second; a later tap while started only clears paused.
                if (!started) {
                    started = true;
                    // A Handler built here binds to the main thread's looper, so the ticks run on
                    // the UI thread and can touch views.
                    handler = new Handler();
                    handler.postDelayed(runnable, 1000);
                }
                if (paused) {
                    paused = false;
                }
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing started lets the next Start post a new chain, and the count continues
                // from elapsedSeconds.
                started = false;
                paused = true;
                if(handler!=null && runnable!=null)
                    handler.removeCallbacks(runnable);
                running = false;
            }
        });

        ImageButton helpButton = rootView.findViewById(R.id.btnHelp_brew);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ChatActivity.class);
                startActivity(intent);
            }
        });

        int color = Color.parseColor("#451F0C");
        Drawable drawable = tareButton.getBackground();
        // The tare button's background drawable is tinted in place.
        DrawableCompat.setTint(drawable, color);
        unitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionChangeUnit();
            }
        });

        if (activity != null) {
            // The connection banner is set at once rather than waiting for the first reading.
            updateBlueToothStatus(activity.isConnected);
        }

        // The root view has to hold focus for its key listener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // The key's down and up both arrive here; only the up goes back, once.
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        activity.onBackPressed();
                    return true;
                }
                return false;
            }
        });

        if (activity != null) {
            activity.setActivityListener(this);
        }
        return rootView;
    }

    /**
     * However the screen is left, the self-reposting tick stops with it, so it touches no views of
     * a screen that is gone.
     */
    @Override
    public void onDestroy() {
        if(handler!=null && runnable!=null)
            handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    public void changeUnit(int unitIndex) {
        this.unitIndex = unitIndex;
        handleWeightEntry();
    }

    public void handleWeightEntry() {

        if (activity != null) {
            // When an activity is present its current unit always replaces unitIndex, so the value
            // passed to changeUnit is overwritten here.
            unitIndex = activity.currentUnitType;
            // The bounds check guards the lookup; a code past the array leaves the previous label
            // in place.
            if (unitIndex < units.length && units != null)
                unitLabel = units[unitIndex];
        } else {
            unitLabel = units[unitIndex];
        }
        // The target is parsed on each call, with a decimal comma read as a point.
        float targetWaterWeight = Float.valueOf(targetWeight.replace(",", "."));
        // With a reading of 300 and a tare of 50, the net weight is 250 grams before conversion.
        float netWeight = weight - tareValue;

        String weightToShow = "0";
        String targetWeightToShow = "0";
        // The target is shown truncated to a whole number in every unit; for example, 500 g gives
        // a target of "0" in kg, "1" in lb and "17" in oz.
        switch (unitIndex) {
            case 0:
                // g
                weightToShow = String.format("%d", (int) netWeight);
                targetWeightToShow = String.format("%d", (int) targetWaterWeight);
                if (activity.deviceConnected.equals("Chipsea-BLE") || activity.deviceConnected.equals("smartchef")) {
                    if (activity.readingDecimal == 1)
                        weightToShow = String.format("%.1f", netWeight);
                    else
                        weightToShow = String.format("%.2f", netWeight);
                }

                break;
            case 1:
                // kg
                netWeight /= 1000;
                weightToShow = String.format("%.3f", netWeight);
                targetWaterWeight /= 1000;
                targetWeightToShow = String.format("%d", (int) targetWaterWeight);
                break;
            case 2:
                // lb
                netWeight = (float) (netWeight * 0.0022046);
                weightToShow = String.format("%.3f", netWeight);
                targetWaterWeight = (float) (targetWaterWeight * 0.0022046);
                targetWeightToShow = String.format("%d", (int) targetWaterWeight);
                break;
            case 3:
                // oz
                netWeight = (float) (netWeight * 0.035274);
                weightToShow = String.format("%.3f", netWeight);
                targetWaterWeight = (float) (targetWaterWeight * 0.035274);
                targetWeightToShow = String.format("%d", (int) targetWaterWeight);
                break;
            // Any other code zeroes both values, so the fraction below is NaN and shows as 0%,
            // while the text stays "0/0".
            default:
                targetWaterWeight = 0;
                netWeight = 0;
                break;
        }

        // The overload limits are tested on the raw reading, not on the net or converted weight,
        // and they depend on the device name and readingDecimal; for example, with readingDecimal
        // 1 a reading of 3000.5 shows "overload".
        if (activity.deviceConnected.equals("smartchef01")) {
            if (weight > 15000) {
                weightToShow = "overload";
            }
        } else {
            if (activity.readingDecimal == 0) {
                if (weight > 4999) {
                    weightToShow = "overload";
                }
            } else if (activity.readingDecimal == 1) {
                if (weight > 3000) {
                    weightToShow = "overload";
                }
            } else if (activity.readingDecimal == 2) {
                if (weight > 500) {
                    weightToShow = "overload";
                }
            }
        }

        // Show weightToShow on textView
        centreDataText.setText(String.format("%s/%s", weightToShow, targetWeightToShow));
        unitButton.setText(unitLabel);

        // On overload the percentage text and the bar keep their previous values.
        if (!weightToShow.equals("overload")) {
            // The fraction uses the unrounded converted values, so the text can differ from the
            // bar, which parses the truncated target; in oz, 100 g against a 500 g target gives
            // 20% here, while the bar reads 3.527/17 and is set to 20.
            float fraction = netWeight / targetWaterWeight;

            if (Float.isNaN(fraction) || Float.isInfinite(fraction)) {
                fraction = 0;
            }
            percentageText.setText(String.format("%.0f%%", fraction * 100));
            updateChartProgress();
        }
    }


    @Override
    public void notificationWeightReadingUpdate(float value, String fromReceiver, int readingId) {
        // Readings that arrive before the activity is bound are dropped.
        if (activity == null) {
            return;
        }

        // The unit is refreshed from the activity on each reading, using the same bounds check as
        // handleWeightEntry.
        if (activity.currentUnitType < units.length && units != null) {
            unitIndex = activity.currentUnitType;
            unitLabel = units[unitIndex];
        }
        if (fromReceiver != null && fromReceiver.length() > 0) {
            if (!knownIds.contains(fromReceiver)) {
                knownIds.add(fromReceiver);
            }
        }
        // For these two device names every reading is accepted, whatever its source id; otherwise
        // the first id seen becomes the selected source, and only matching readings are used.
        if (activity.deviceConnected.equals("nutridisk") || activity.deviceConnected.equals("nutriscale")) {
            weight = value;
            handleWeightEntry();
        } else if (selectedSource.length() == 0 && knownIds.size() > 0) {
            selectedSource = knownIds.get(0);
            weight = value;
            handleWeightEntry();
        } else if (selectedSource.equals(fromReceiver)) {
            weight = value;
            handleWeightEntry();
        }
        // The connection banner is refreshed on every reading, even when the reading itself is
        // dropped.
        updateBlueToothStatus(activity.isConnected);
    }

    @Override
    public void notificationBatteryStatusUpdate(int value) {

    }

    @Override
    public void updateBlueToothStatus(Boolean connected) {
        // The banner text and its background colour both follow the state, so each call fully
        // overwrites the previous state.
        if (connected) {
            titleText.setText(R.string.CONNECTED);
            titleText.setBackgroundResource(R.color.colorScaleConnect);
        } else {
            titleText.setText(R.string.DISCONNECTED);
            titleText.setBackgroundResource(R.color.colorScaleDisconnect);
        }
    }

}
