/*
 * Shows a live scale weight in ounces or pounds and asks a USPS RateV4 web service for a priority
 * or express rate to a pair of zip codes. Readings reach the fragment through ActivityListener
 * callbacks from MainActivity. notificationWeightReadingUpdate filters them by source, stores
 * grams in weightValue and calls handleWeightEntry to convert and display them. getShippingRate
 * later reads that displayed text back. Parcel dimensions come back from the size screen through
 * the navigation back stack in loadData. Manual weight entries are rationed by a count and a date
 * kept as JSON in shared preferences. onCreateView finds the views and onViewCreated wires them,
 * so the first must run before the second.
 */
package com.telreno.ww.smartfoodscale.PostalScale.USPS;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.gson.Gson;
import com.telreno.ww.smartfoodscale.ActivityListener;
import com.telreno.ww.smartfoodscale.ChatActivity;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.Models.ManualWeightEntry;
import com.telreno.ww.smartfoodscale.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Registers itself as the activity's listener in onCreateView, so the activity pushes weight
 * readings and connection status to it while it is shown.
 */
public class USPSFragment extends Fragment implements ActivityListener {

    View rootView;
    MainActivity activity;
    SharedPreferences.Editor preferencesEditor;
    Button largeButton, smallButton, buyStampButton, priorityRateButton, expressRateButton;
    ImageButton backButton, helpButton;
    Button unitButton;
    NavController navController;

    TextView originZipText, destinationZipText, mailTypeText, zoneText, rateText;
    /**
     * These stay empty until the size screen hands dimensions back. An empty sizeLength is how the
     * rate buttons tell that a large parcel has no size yet.
     */
    String sizeLength = "", sizeWidth = "", sizeHeight = "", sizeGirth = "";
    /**
     * Either "Regular" or "Large", as set by actionSegmentClick. It is sent as the Size element of
     * the request.
     */
    String selectedSize = "Regular";
    /**
     * Weight in grams of the last accepted reading. Overload limits are checked against this
     * value, not the converted one.
     */
    float weightValue;
    /**
     * Index into units: 0 for oz, 1 for lb. It is derived from the activity's unit code on each
     * reading.
     */
    public int currentUnitType;
    public String currentUnitString;
    TextView weightText, bleStatusText;
    private SharedPreferences preferences;
    int readingIndex;
    /**
     * Distinct reading sources in the order they first arrived. The first one becomes
     * lastReadingSource for devices that filter by source.
     */
    ArrayList<String> recentReadings;
    /**
     * Empty until the first accepted reading from a filtered device. After that, only readings
     * from this source update the display.
     */
    String lastReadingSource;
    String[] units = {"oz", "lb"};

    public USPSFragment() {
        // Required empty public constructor
    }

    /**
     * Tints a view's background with a colour string such as "#666666". Color.parseColor throws
     * IllegalArgumentException on a string it cannot parse.
     */
    public static void colorDrawable(View button, String colorString) {
        Drawable wrappedDrawable = DrawableCompat.wrap(button.getBackground());
        if (wrappedDrawable == null)
            return;

        // mutate gives this view its own drawable state, so the tint does not spread to other
        // views that share the same background resource.
        Drawable newDrawable = wrappedDrawable.mutate();
        DrawableCompat.setTint(newDrawable, Color.parseColor(colorString));
        // The wrapped drawable, not the mutated one, is set back; the tint reaches it because
        // mutate returns the wrapper itself.
        setBackgroundDrawable(button, wrappedDrawable);
    }

    /**
     * Gson returns null for a null string, so this yields null until an entry has been saved. The
     * click handler in onCreateView treats null as a fresh day with the full count.
     */
    private ManualWeightEntry getDataManualWeightEntry() {
        Gson gson = new Gson();
        String json = this.preferences.getString("Manual_Weight_Entry", null);
        return gson.fromJson(json, ManualWeightEntry.class);
    }

    /**
     * Builds a RateV4 request for the given service. The weight comes from weightText: unit 0
     * fills Ounces with Pounds 0, any other unit fills Pounds with Ounces 0. Its decimal comma, in
     * locales that write one, is read as a point, and an "overload" text asks for no rate.
     */
    private void getShippingRate(String purpose) {
        // The ship date is today, formatted with the default locale. The month therefore appears
        // as that locale's short month name.
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
        String dateString = formatter.format(date);

        float realOunces = 0;
        float realPounds = 0;

        String weightString = weightText.getText().toString().replace(",", ".");
        if (weightString.equals("overload")) {
            return;
        }
        if (this.currentUnitType == 0) {
            realOunces = Float.valueOf(weightString);
            realPounds = 0;
        } else {
            realPounds = Float.valueOf(weightString);
        }

        // Each element starts with a space and is joined in packageBlock in the order Service,
        // zips, Pounds, Ounces, Container, Size, dimensions, Machinable, ReturnLocations,
        // ShipDate.
        String dateInformation = String.format(" <ShipDate Option=\"HFP\">%s</ShipDate>", dateString);
        String returnLocations = String.format(" <ReturnLocations>FALSE</ReturnLocations>");
        String machinable = String.format(" <Machinable>true</Machinable>");
        String girth = String.format(" <Girth>%s</Girth>", this.sizeGirth);
        String height = String.format(" <Height>%s</Height>", this.sizeHeight);
        String length = String.format(" <Length>%s</Length>", this.sizeLength);
        String width = String.format(" <Width>%s</Width>", this.sizeWidth);
        String size = String.format(" <Size>%s</Size>", this.selectedSize);
        String container = String.format(" <Container>Variable</Container>");
        // %f gives six decimals with a decimal point, so 12.5 becomes 12.500000 in every locale.
        String ounces = String.format(Locale.US, " <Ounces>%f</Ounces>", realOunces);
        String pounds = String.format(Locale.US, " <Pounds>%f</Pounds>", realPounds);
        String origin = String.format(" <ZipOrigination>%s</ZipOrigination>", this.originZipText.getText().toString());
        String destination = String.format(" <ZipDestination>%s</ZipDestination>", this.destinationZipText.getText().toString());
        String service = String.format(" <Service>%s</Service>", purpose);

        String userId = "YOUR_USPS_USER_ID";
        String apiName = "RateV4";

        String packageBlock = String.format("<Package ID=\"0\">%s</Package>"
                , service + origin + destination + pounds + ounces + container + size + width + length + height + girth + machinable + returnLocations
                        + dateInformation);

        String postData = String.format("<RateV4Request USERID=\"%s\"> %s</RateV4Request>",
                userId, packageBlock);

        // The XML goes into the query string after the API name. Request.Builder.url parses this
        // string and throws IllegalArgumentException if it is not a valid HTTP URL.
        String apiURL = String.format("http://production.shippingapis.com/ShippingApi.dll?API=%s&XML= %s", apiName, postData);
        // A new client is built for every rate request; no client is kept between calls.
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(apiURL)
                .header("Content-Type", "application/xml")
                .header("cache-control", "no-cache")
                .build();

        // The reply gives the zone, the mail service and the rate, or an Error with its
        // Description.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(Constant.TEXT_LOG, "USPS rate request failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp runs these callbacks on a background thread. The whole body is read here,
                // and the view updates are posted to the UI thread below.
                String xml = response.body().string();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any Error element wins, and only its first Description is shown.
                        // Otherwise zone, service and rate each come from the first matching tag
                        // in the reply.
                        if (xml.contains("<Error>")) {
                            IDUtilityManager.showOKAlert(activity, Constant.MSG_WARNING, getTagValue(xml, "Description"));
                        } else {
                            zoneText.setText(getTagValue(xml, "Zone"));
                            mailTypeText.setText(getTagValue(xml, "MailService"));
                            rateText.setText(getTagValue(xml, "Rate"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the text between the first opening tag and the next closing tag. For
     * "<Zone>5</Zone>" the first split gives ["", "5</Zone>"], and the second turns "5</Zone>"
     * into "5". If the opening tag is absent, the split has one element and index 1 throws
     * ArrayIndexOutOfBoundsException. The tag is used as a regular expression, which is fine for
     * plain names.
     */
    public static String getTagValue(String xml, String tag) {
        return xml.split("<" + tag + ">")[1].split("</" + tag + ">")[0];
    }

    private void gotoSizeSettings() {
        // The size screen returns its values through the saved state that loadData reads when this
        // view is recreated.
        navController.navigate(R.id.action_USPSFragment_to_sizeFragment);
    }

    /**
     * Saves the remaining daily count with the time of use. commit writes synchronously, so the
     * next click reads the new count.
     */
    private void saveDataManualWeightEntry(int count, Date date) {
        ManualWeightEntry manualEntry = new ManualWeightEntry();
        manualEntry.count = count;
        manualEntry.date = date;
        Gson gson = new Gson();
        String json = gson.toJson(manualEntry);
        this.preferencesEditor.putString("Manual_Weight_Entry", json);
        this.preferencesEditor.commit();
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        // setBackground only exists from API 16; older devices use the deprecated call.
        if (android.os.Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * Buttons are compared by identity. A sender that is neither size button changes nothing, and
     * the two buttons are always styled as a selected and unselected pair.
     */
    public void actionSegmentClick(View sender) {
        Button button = (Button) sender;
        if (button == largeButton) {
            this.largeButton.setBackgroundResource(R.drawable.segment_bg_selected);
            this.largeButton.setTextColor(Color.WHITE);

            this.smallButton.setBackgroundResource(R.drawable.segment_bg_border);
            this.smallButton.setTextColor(Color.BLACK);

            this.selectedSize = "Large";
        } else if (button == smallButton) {
            this.smallButton.setBackgroundResource(R.drawable.segment_bg_selected);
            this.smallButton.setTextColor(Color.WHITE);

            this.largeButton.setBackgroundResource(R.drawable.segment_bg_border);
            this.largeButton.setTextColor(Color.BLACK);

            this.selectedSize = "Regular";
        }
    }

    /**
     * Shows the unit list in a centred dialog. Picking an item stores and applies the unit, and
     * cancel hides the dialog unchanged.
     */
    public void actionUnitChange(View sender) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = this.activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.alert_select_unitlist, null);

        builder.setView(dialogView);
        final ListView listView = (ListView) dialogView.findViewById(R.id.listview);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, android.R.id.text1, units);
        listView.setAdapter(adapter);

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        Window dialogWindow = dialog.getWindow();
        // The window exists only after create, so the wrap-content size and gravity are set
        // between create and show.
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // set the popup at center of screen
        dialogWindow.setGravity(Gravity.CENTER);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String) listView.getItemAtPosition(position);
                // The list position indexes units, 0 for oz and 1 for lb; the activity gets the
                // shared unit code, 3 for oz and 2 for lb. It is stored before the activity
                // converts, so the choice persists.
                preferencesEditor.putInt("com.telreno.ww.smartfoodscale_last_unit", 3 - position);
                preferencesEditor.commit();
                activity.convertUnit(3 - position, true, "");

                dialog.hide();
            }

        });

        Button cancelButton = (Button) dialogView.findViewById(R.id.buttoncancellist);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hide();
            }
        });

        dialog.show();
    }

    /**
     * Converts weightValue from grams into the current unit and shows it with three decimals, or
     * "overload". For example, 100 g in oz is 0.035274 × 100 = 3.5274, shown as "3.527"; 1000 g in
     * lb gives 2.2046, shown as "2.205".
     */
    public void handleWeightEntry() {
        float readingValue = 0;
        if (this.activity != null) {
            // Activity code 2 maps to lb (index 1); every other code maps to oz (index 0).
            currentUnitType = activity.currentUnitType == 2 ? 1 : 0;

            if (currentUnitType < units.length && units != null) {
                currentUnitString = units[currentUnitType];
            }
        } else {
            currentUnitString = units[currentUnitType];
        }

        String displayValue = "0";

        switch (currentUnitType) {
            case 0: //OZ
                readingValue = (float) (0.035274 * this.weightValue);
                // Formatting uses the default locale, so some locales show a decimal comma.
                // getShippingRate turns it back into a point.
                displayValue = String.format("%.3f", readingValue);
                break;
            case 1: //LB
                readingValue = (float) (0.0022046 * this.weightValue);
                displayValue = String.format("%.3f", readingValue);
                break;
            default:
                break;
        }

        // check OverLoad
        if (this.activity.deviceConnected.equals("smartchef01")) {
            if (this.weightValue > 15000.0) {
                displayValue = "overload";
            }
        } else {
            if (activity.readingDecimal == 0) {
                if (this.weightValue > 4999) {
                    displayValue = "overload";
                }
            } else if (activity.readingDecimal == 1) {
                if (this.weightValue > 3000.0) {
                    displayValue = "overload";
                }
            } else if (activity.readingDecimal == 2) {
                if (this.weightValue > 500.0) {
                    displayValue = "overload";
                }
            }
        }

        this.weightText.setText(displayValue);
        this.unitButton.setText(currentUnitString);
    }

    //region LifeCycle
    void loadData() {
        // The size fields are replaced only when the size screen handed sizes back.
        Bundle bundle = navController.getCurrentBackStackEntry().getSavedStateHandle().get("Size");
        if (bundle != null) {
            updateSizeSettings(bundle.getString("Size_Length"), bundle.getString("Size_Width"),
                    bundle.getString("Size_Height"), bundle.getString("Size_Girth"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_usps, container, false);
        // The host must be MainActivity; the cast throws ClassCastException otherwise. Every later
        // call on activity relies on this field.
        activity = (MainActivity) getActivity();
        // Mode 0 is MODE_PRIVATE. The same editor is reused for the unit choice and the manual
        // entry count.
        preferences = activity.getSharedPreferences(Constant.SMARTCHEF_PREF, 0);
        preferencesEditor = preferences.edit();

        this.originZipText = (TextView) rootView.findViewById(R.id.tfOrigin_usps);
        this.destinationZipText = (TextView) rootView.findViewById(R.id.tfDestination_usps);
        mailTypeText = (TextView) rootView.findViewById(R.id.tvMailType_usps);
        zoneText = (TextView) rootView.findViewById(R.id.tvZone_usps);
        rateText = (TextView) rootView.findViewById(R.id.tvRate_usps);
        largeButton = (Button) rootView.findViewById(R.id.btnLarge_usps);
        smallButton = (Button) rootView.findViewById(R.id.btnSmall_usps);
        buyStampButton = (Button) rootView.findViewById(R.id.btnBuyStamp_usps);
        backButton = (ImageButton) rootView.findViewById(R.id.btnBack_usps);
        priorityRateButton = (Button) rootView.findViewById(R.id.btnPriorityRate_usps);
        expressRateButton = (Button) rootView.findViewById(R.id.btnExpressRate_usps);
        Button tareButton = (Button) rootView.findViewById(R.id.btnTare_usps);
        tareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tare is sent to the scale through the activity. The zeroed weight comes back as
                // an ordinary reading.
                activity.sendBTCommand("tare");
            }
        });
        unitButton = (Button) rootView.findViewById(R.id.btnUnitChange_usps);
        bleStatusText = (TextView) rootView.findViewById(R.id.tvBLE_Status_usps);
        weightText = (TextView) rootView.findViewById(R.id.tvWeightReading_usps);
        TextView manualEntryText = (TextView) rootView.findViewById(R.id.tvWeightReading_ManualWeight_usps);

        // Sources are forgotten each time the view is created, so the first source seen after that
        // is locked in again.
        recentReadings = new ArrayList<>();
        lastReadingSource = "";

        manualEntryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a stored count of 2 dated today shows the dialog with 2 left, and
                // submitting saves 1. A count of 0 today shows the limit alert. A date on an
                // earlier day offers the full 5 again. A stored date later than now shows nothing.
                ManualWeightEntry dataManual = getDataManualWeightEntry();
                ManualWeightEntry manualWeightEntry;
                int maxCount = 5;
                if (dataManual == null) {
                    manualWeightEntry = new ManualWeightEntry();
                    manualWeightEntry.count = maxCount;
                    manualWeightEntry.date = new Date();
                } else {
                    manualWeightEntry = dataManual;
                }

                int remainingCount = manualWeightEntry.count;
                Boolean isTodayDate = DateUtils.isToday(manualWeightEntry.date.getTime());
                if (isTodayDate) {
                    if (remainingCount > 0) {
                        showManualWeightEntryAlert(manualWeightEntry.count);
                    } else {
                        IDUtilityManager.showOKAlert(activity, Constant.MSG_ATTENTION,
                                "Manual Entry Function can only be used 5 times per day");
                    }
                } else {
                    Date date = new Date();
                    if (date.after(manualWeightEntry.date)) {
                        showManualWeightEntryAlert(maxCount);
                    } else {
                        Log.d(Constant.TEXT_LOG, "The date is future day, we can't enable feature");
                    }
                }
            }
        });

        // Each new view starts in ounces. The first reading then replaces this with the unit the
        // activity holds.
        this.currentUnitType = 0;
        this.currentUnitString = "oz";

        // Registration comes before the status call, so the first status shown matches the
        // activity's current connection.
        activity.setActivityListener(this);
        updateBlueToothStatus(activity.isConnected);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // navController is needed by loadData and by the size buttons, so it is set before either
        // can run.
        navController = Navigation.findNavController(view);

        //region config buttons
        // The chosen size outlives the view, which is made anew on return from the size screen.
        actionSegmentClick(selectedSize.equals("Large") ? largeButton : smallButton);
        unitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionUnitChange(unitButton);
            }
        });

        priorityRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both zip codes must be non-empty. A large parcel also needs dimensions from the
                // size screen, while a regular one is rated without them.
                if (originZipText.getText().toString().isEmpty()) {
                    IDUtilityManager.showOKAlert(activity, Constant.MSG_WARNING, "Please region zip code");
                    return;
                }
                if (destinationZipText.getText().toString().isEmpty()) {
                    IDUtilityManager.showOKAlert(activity, Constant.MSG_WARNING, "Please destination zip code");
                    return;
                }
                if (selectedSize.equals("Large")) {
                    if (sizeLength.isEmpty()) {
                        IDUtilityManager.showOKAlert(activity, Constant.MSG_WARNING, "Please select size");
                    } else {
                        getShippingRate("PRIORITY MAIL");
                    }
                } else {
                    getShippingRate("PRIORITY MAIL");
                }
            }
        });
        expressRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same checks as the priority button, but the request names the express
                // service.
                if (originZipText.getText().toString().isEmpty()) {
                    IDUtilityManager.showOKAlert(activity, Constant.MSG_WARNING, "Please region zip code");
                    return;
                }
                if (destinationZipText.getText().toString().isEmpty()) {
                    IDUtilityManager.showOKAlert(activity, Constant.MSG_WARNING, "Please destination zip code");
                    return;
                }
                if (selectedSize.equals("Large")) {
                    if (sizeLength.isEmpty()) {
                        IDUtilityManager.showOKAlert(activity, Constant.MSG_WARNING, "Please select size");
                    } else {
                        getShippingRate("EXPRESS MAIL");
                    }
                } else {
                    getShippingRate("EXPRESS MAIL");
                }
            }
        });

        // Choosing either size also opens the size screen, so its dimensions can be entered or
        // changed.
        largeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSegmentClick(largeButton);
                gotoSizeSettings();
            }
        });
        smallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSegmentClick(smallButton);
                gotoSizeSettings();
            }
        });

        buyStampButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDUtilityManager.showOKAlert(activity, "", Constant.TEXT_COMING_SOON);
            }
        });
        // A view holds one click listener, so this assignment replaces the one set above with the
        // same action.
        unitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionUnitChange(unitButton);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        //endregion

        colorDrawable(buyStampButton, "#666666");

        // hide keyboard when click near by
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDUtilityManager.hideKeyboard(activity);
            }
        });

        helpButton = (ImageButton) rootView.findViewById(R.id.btnHelp_usps);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help opens the chat screen as a separate activity.
                startActivity(new Intent(activity, ChatActivity.class));
            }
        });

        // will load data
        this.loadData();

    }
    //endregion

    //region Implement ActivityListener
    @Override
    public void notificationWeightReadingUpdate(float gramValue, String readingFrom, int readingIndex) {
        if (activity != null) {
            // the range check uses the unit type held before this update
            if (currentUnitType < units.length && units != null) {
                currentUnitType = activity.currentUnitType == 2 ? 1 : 0;
                currentUnitString = units[currentUnitType];
            }

            // Stored so a manual entry can be passed back with the same reading index.
            this.readingIndex = readingIndex;
            // A non-empty source is recorded once. Empty or null sources are never added to the
            // list.
            if (readingFrom != null && readingFrom.length() > 0) {
                // Only a non-empty source triggers this step. The list never holds the same value
                // twice.
                if (!recentReadings.contains(readingFrom)) {
                    recentReadings.add(readingFrom);
                }
            }
            // Readings from "nutridisk" and "nutriscale" are all shown. For other devices, only
            // the first recorded source is followed: if "A" arrives before "B", readings from "B"
            // are ignored.
            if (activity.deviceConnected.equals("nutridisk") || activity.deviceConnected.equals("nutriscale")) {
                this.weightValue = gramValue;
                this.handleWeightEntry();
            } else {
                // With no source locked yet, nothing is shown until at least one source has been
                // recorded. An empty source alone never unlocks the display.
                if (lastReadingSource.length() == 0) {
                    if (recentReadings.size() > 0) {
                        lastReadingSource = recentReadings.get(0);
                        this.weightValue = gramValue;
                        this.handleWeightEntry();
                    }
                } else {
                    if (lastReadingSource.equals(readingFrom)) {
                        this.weightValue = gramValue;
                        this.handleWeightEntry();
                    }
                }
            }
            // The connection label is refreshed on every reading, even one that was filtered out.
            this.updateBlueToothStatus(activity.isConnected);
        }
    }

    @Override
    public void updateBlueToothStatus(Boolean isConnected) {
        // Text and background colour change together, so the label always shows a matching state.
        if (isConnected) {
            bleStatusText.setText(R.string.CONNECTED);
            bleStatusText.setBackgroundResource(R.color.colorScaleConnect);
        } else {
            bleStatusText.setText(R.string.DISCONNECTED);
            bleStatusText.setBackgroundResource(R.color.colorScaleDisconnect);
        }
    }

    /**
     * Battery updates have no effect on this screen.
     */
    @Override
    public void notificationBatteryStatusUpdate(int drawableId) {

    }

    //endregion

    public void showManualWeightEntryAlert(int freeCount) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.alert_manualweight, null);
        EditText manualEntryInputText = (EditText) dialogView.findViewById(R.id.tfManualEntry);
        TextView subTitleText = dialogView.findViewById(R.id.tvSubtitle);
        String subTitleContent = String.format("(%d free daily input left)", freeCount);
        Button manualEntryButton = (Button) dialogView.findViewById(R.id.btnOK);
        Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);

        alertBuilder.setView(dialogView);
        subTitleText.setText(subTitleContent);
        final AlertDialog dialog = alertBuilder.create();
        dialog.show();

        manualEntryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remaining count is saved before the text is parsed. Non-numeric text is not
                // entered.
                if (!manualEntryInputText.getText().toString().isEmpty()) {
                    IDUtilityManager.hideKeyboard(activity);
                    int count = freeCount - 1;
                    Date currentDate = new Date();
                    saveDataManualWeightEntry(count, currentDate);

                    float weight = 0;
                    float textValue;
                    try {
                        textValue = Float.valueOf(manualEntryInputText.getText().toString());
                    } catch (NumberFormatException e) {
                        // Text such as a lone "." is no weight; the dialog stays open.
                        return;
                    }
                    // The text in the shown unit becomes grams: 2 oz becomes 56.699.
                    switch (currentUnitType) {
                        case 0: // oz
                            weight = (float) (28.3495 * textValue);
                            break;
                        case 1: // lb
                            weight = (float) (453.592 * textValue);
                            break;
                    }
                    // The activity gets the same gram value, so it holds the manual weight as its
                    // current reading.
                    activity.weightInGram = weight;
                    // The manual weight goes through the same path as a scale reading. It passes
                    // lastReadingSource, so the source filter lets it through once a source has
                    // been seen.
                    notificationWeightReadingUpdate(weight, lastReadingSource, readingIndex);
                    dialog.dismiss();
                } else {
                    Log.d(Constant.TEXT_LOG, "cant accept empty string");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Values are kept as given and sent unchanged as the Length, Width, Height and Girth elements
     * of the next rate request.
     */
    public void updateSizeSettings(String length, String width, String height, String girth) {
        this.sizeLength = length;
        this.sizeWidth = width;
        this.sizeHeight = height;
        this.sizeGirth = girth;
    }
}
