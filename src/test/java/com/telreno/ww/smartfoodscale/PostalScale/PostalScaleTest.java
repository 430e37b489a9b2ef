/*
 * Drives the postal tool screen under Robolectric with a ScaleStandIn joined to the app. Each test
 * starts from openUsps, which launches the app, joins the scale, opens tool 4 and checks that the
 * second carrier only answers "Coming soon" before picking the first. Weights go in through place,
 * which settles the app so readings can be asserted right after. Rates come from rateFor once the
 * ZIP fields are filled with type. The large-package test reads back the request UspsApi recorded
 * on ReplacementServer.
 */
package com.telreno.ww.smartfoodscale.PostalScale;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telreno.ww.smartfoodscale.ChatActivity;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.R;
import com.telreno.ww.smartfoodscale.SmartCafe.SmartCafeTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.ReplacementServer;
import server.UspsApi;
import standin.ScaleStandIn;
import standin.StartApp;

import static com.telreno.ww.smartfoodscale.ToolScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostalScaleTest {
    /**
     * The launched activity every view lookup and click goes through.
     */
    MainActivity main;
    /**
     * Joined to main in openUsps; place feeds it weights in grams and tare shows up in its
     * commands.
     */
    ScaleStandIn scale;

    @Before
    public void openUsps() throws Exception {
        main = StartApp.launch();
        scale = new ScaleStandIn("nutriscale", "00:11:22:33:44:55", "NS-01");
        scale.joinTo(main);
        openTool(main, 4);
        GridView carriers = main.findViewById(R.id.gridView_PostalScale);
        pick(carriers, 1);
        // Position 1 only raises the "Coming soon" alert, so position 0 is the carrier whose _usps
        // views the tests use.
        assertEquals("Coming soon", alert());
        pick(carriers, 0);
    }

    /**
     * Settling after the scale sends its weight lets the reading reach the screen before the
     * caller asserts on it.
     */
    void place(float grams) throws Exception {
        scale.place(grams);
        StartApp.settle();
    }

    /**
     * Fills an EditText on the main activity; used for the ZIP codes and the size fields.
     */
    void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /**
     * Returns the rate field's text once a rate is written or a different dialog shows; the text
     * stays empty when the request ended in an alert, which rateErrorsAreShown relies on.
     */
    String rateFor(int button) throws Exception {
        TextView rate = main.findViewById(R.id.tvRate_usps);
        // Clearing first makes a non-empty field mean a fresh answer rather than the previous
        // rate.
        rate.setText("");
        Dialog before = ShadowDialog.getLatestDialog();
        click(main.findViewById(button));
        until(() -> rate.length() > 0 || ShadowDialog.getLatestDialog() != before);
        return rate.getText().toString();
    }

    @Test
    public void readingsStickToTheFirstScaleHeard() throws Exception {
        // twoScalesTalk has two scales send readings; the screen must keep the first one's value.
        SmartCafeTest.twoScalesTalk(main);
        assertEquals("1.411", text(main, R.id.tvWeightReading_usps));
    }

    @Test
    public void helpOpensTheHelpChat() {
        click(main.findViewById(R.id.btnHelp_usps));
        // The help button's launch shows up as the next started activity of the shadowed main
        // activity.
        assertEquals(ChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weighsInOuncesOrPounds() throws Exception {
        // 283.5 g is 10 oz at 28.35 g per ounce, shown with three decimals.
        place(283.5f);
        assertEquals("10.000", text(main, R.id.tvWeightReading_usps));
        assertEquals("oz", text(main, R.id.btnUnitChange_usps));
        click(main.findViewById(R.id.btnUnitChange_usps));
        pick(unitList(), 1);
        // After switching the unit to pounds the same weight reads 10 / 16 = 0.625 and the button
        // shows "lb".
        assertEquals("0.625", text(main, R.id.tvWeightReading_usps));
        assertEquals("lb", text(main, R.id.btnUnitChange_usps));

        // Tapping the reading opens a manual-entry dialog; "2" entered there replaces the reading,
        // shown as 2.000.
        click(main.findViewById(R.id.tvWeightReading_ManualWeight_usps));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.tfManualEntry)).setText("2");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK));
        assertEquals("2.000", text(main, R.id.tvWeightReading_usps));
        // text that is no number enters nothing
        click(main.findViewById(R.id.tvWeightReading_ManualWeight_usps));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.tfManualEntry)).setText(".");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK));
        assertEquals("2.000", text(main, R.id.tvWeightReading_usps));

        // Settling lets the tare command reach the scale before its command list is read; the
        // reading then drops to 0.000.
        click(main.findViewById(R.id.btnTare_usps));
        StartApp.settle();
        assertTrue(scale.commands().contains("tare"));
        assertEquals("0.000", text(main, R.id.tvWeightReading_usps));
        click(main.findViewById(R.id.btnBuyStamp_usps));
        assertEquals("Coming soon", alert());
    }

    @Test
    public void ratesAndSizesComeBackToTheSameScreen() throws Exception {
        // Brings up ReplacementServer before any rate is asked.
        ReplacementServer.get();
        place(283.5f);
        type(R.id.tfOrigin_usps, "10001");
        type(R.id.tfDestination_usps, "94105");
        // With 10 oz from 10001 to 94105 the Priority rate is 10.40 in zone 8; Express reuses the
        // same inputs and changes the mail type shown.
        assertEquals("10.40", rateFor(R.id.btnPriorityRate_usps));
        assertEquals("8", text(main, R.id.tvZone_usps));
        assertEquals("Priority Mail", text(main, R.id.tvMailType_usps));
        assertEquals("39.85", rateFor(R.id.btnExpressRate_usps));
        assertEquals("Priority Mail Express", text(main, R.id.tvMailType_usps));

        // Each Done with a field empty alerts on the first empty one, in order length, width,
        // height, girth, so the loop fills them one at a time and checks the next alert.
        click(main.findViewById(R.id.btnLarge_usps));
        int[] fields = {R.id.tvLength_size, R.id.tvWidth_size, R.id.tvHeight_size, R.id.tvGirth_size};
        String[] missing = {"length", "width", "height", "girth"};
        for (int i = 0; i < fields.length; i++) {
            click(main.findViewById(R.id.btnDone_size));
            assertEquals("please enter " + missing[i] + " value", alert());
            type(fields[i], "20");
        }
        // With all four filled, Done returns to the postal screen, which still holds the ZIP codes
        // typed before.
        click(main.findViewById(R.id.btnDone_size));
        assertEquals("10001", text(main, R.id.tfOrigin_usps));
        assertEquals("94105", text(main, R.id.tfDestination_usps));
        // The weight is placed again so a reading is on hand for the large-package rate.
        place(283.5f);
        assertEquals("154.40", rateFor(R.id.btnPriorityRate_usps));
        List<Map<String, String>> packages = ReplacementServer.get().service(UspsApi.class).packages;
        // The last package recorded is the request just sent, carrying Size Large and the girth
        // typed on the size screen.
        Map<String, String> asked = packages.get(packages.size() - 1);
        assertEquals("Large", asked.get("Size"));
        assertEquals("20", asked.get("Girth"));
    }

    @Test
    public void ratesReadADecimalCommaAndNotAnOverload() throws Exception {
        ReplacementServer.get();
        type(R.id.tfOrigin_usps, "10001");
        type(R.id.tfDestination_usps, "94105");
        // The default locale is switched to Germany for this weighing and rating only, and
        // restored in finally so later tests keep their own.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            place(283.5f);
            // The reading shows a decimal comma, yet the Priority rate still comes back as 10.40,
            // so the rate request reads the comma form.
            assertEquals("10,000", text(main, R.id.tvWeightReading_usps));
            assertEquals("10.40", rateFor(R.id.btnPriorityRate_usps));
        } finally {
            Locale.setDefault(locale);
        }
        // 6000 g shows "overload" instead of a number, and pressing Priority leaves it shown.
        place(6000);
        assertEquals("overload", text(main, R.id.tvWeightReading_usps));
        click(main.findViewById(R.id.btnPriorityRate_usps));
        assertEquals("overload", text(main, R.id.tvWeightReading_usps));
    }

    @Test
    public void rateErrorsAreShown() throws Exception {
        ReplacementServer.get();
        place(283.5f);
        // With no ZIP codes the app alerts at once; a three-digit destination leaves the rate
        // empty and ends in an alert starting with the invalid-ZIP message.
        click(main.findViewById(R.id.btnPriorityRate_usps));
        assertEquals("Please region zip code", alert());
        type(R.id.tfOrigin_usps, "10001");
        type(R.id.tfDestination_usps, "941");
        assertEquals("", rateFor(R.id.btnPriorityRate_usps));
        assertTrue(alert().startsWith("Please enter a valid ZIP Code"));
    }
}
