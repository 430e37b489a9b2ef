package com.telreno.ww.smartfoodscale.SmartCafe;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telreno.ww.smartfoodscale.ChatActivity;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.ActivityListener;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.Models.ManualWeightEntry;
import com.telreno.ww.smartfoodscale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import standin.ScaleStandIn;
import standin.StartApp;

import static com.telreno.ww.smartfoodscale.ToolScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartCafeTest {
    MainActivity main;
    ScaleStandIn scale;

    @Before
    public void openSmartCafe() throws Exception {
        // The host's notification sound, as a phone has it.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Robolectric's ShadowMediaPlayer fails on a data source that has no registered media
        // info. The default notification sound is therefore given one, with a 500 ms duration and
        // no preparation delay, before the app can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        main = StartApp.launch();
        // A fresh scale for each test; joinTo connects it to this activity so that its weights
        // reach the shown screen.
        scale = new ScaleStandIn("nutriscale", "00:11:22:33:44:55", "NS-01");
        scale.joinTo(main);
        // Position 3 in the tool menu opens the coffee screen, which every test here starts from.
        openTool(main, 3);
    }

    /**
     * settle lets the reading reach the screen; an assertion made right after scale.place could
     * still see the old value.
     */
    void place(float grams) throws Exception {
        scale.place(grams);
        StartApp.settle();
    }

    /**
     * Taps the weight field to open the manual-weight dialog, types the value and confirms; after
     * one such entry the dialog reports 4 of the day's free entries left.
     */
    void manualEntry(String value) {
        click(main.findViewById(R.id.tvWeightReading_ManualWeight_cafe));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.tfManualEntry)).setText(value);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK));
    }

    @Test
    public void weighsTaresAndWorksOutWaterAndYield() throws Exception {
        place(25);
        assertEquals("25", text(main, R.id.tvWeightReading_Info));
        // After a tare at 25 g, 45 g reads as 20.
        click(main.findViewById(R.id.btnTareZero_cafe));
        place(45);
        assertEquals("20", text(main, R.id.tvWeightReading_Info));
        // Set takes the current 20 g as the dose; 300 g of water is 15 times it at the starting
        // ratio.
        click(main.findViewById(R.id.btnSet_cafe));
        assertEquals("300", text(main, R.id.tvWeightReading_water));
        assertEquals("252", text(main, R.id.tvWeightReading_coffee));

        ((SeekBar) main.findViewById(R.id.seekBar)).setProgress(10);
        // With the seek bar at 10 and the first segment chosen, Set gives ratio 1:10, water 10 ×
        // 20 = 200 g, and a yield of 170 g.
        click(((ViewGroup) main.findViewById(R.id.segmentedButtonGroup)).getChildAt(0));
        click(main.findViewById(R.id.btnSet_cafe));
        assertEquals("1:10", text(main, R.id.tvWeightReading_ratio));
        assertEquals("200", text(main, R.id.tvWeightReading_water));
        assertEquals("170", text(main, R.id.tvWeightReading_coffee));

        // In each field's picker, index 1 is kg and index 3 is oz: 200 g shows as 0.200 kg and the
        // 170 g yield as 5.997 oz.
        click(main.findViewById(R.id.btnChangeUnit_water));
        pick(unitList(), 1);
        click(main.findViewById(R.id.btnChangeUnit_coffee));
        pick(unitList(), 3);
        assertEquals("kg", text(main, R.id.btnChangeUnit_water));
        assertEquals("oz", text(main, R.id.btnChangeUnit_coffee));
        // each field converts its own amount, in every unit its picker lists
        assertEquals("0.200", text(main, R.id.tvWeightReading_water));
        assertEquals("5.997", text(main, R.id.tvWeightReading_coffee));
        // Index 0 returns the water to grams; index 6 on the yield field shows 164.25 for the same
        // 170 g.
        click(main.findViewById(R.id.btnChangeUnit_water));
        pick(unitList(), 0);
        click(main.findViewById(R.id.btnChangeUnit_coffee));
        pick(unitList(), 6);
        assertEquals("200", text(main, R.id.tvWeightReading_water));
        assertEquals("164.25", text(main, R.id.tvWeightReading_coffee));

        // The 70 typed in is read through the earlier 25 g tare and shows as 45.
        manualEntry("70");
        assertEquals("45", text(main, R.id.tvWeightReading_Info));
        // Reopening the dialog after one entry shows 4 of the day's free entries left.
        click(main.findViewById(R.id.tvWeightReading_ManualWeight_cafe));
        assertEquals("(4 free daily input left)", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvSubtitle)).getText().toString());
    }

    @Test
    public void buttonsInformAndOpenHelpAndBrewing() throws Exception {
        // The four info buttons pair by index with a phrase that their toast must contain.
        int[] info = {R.id.btn_water, R.id.btn_coffee, R.id.btn_ratio, R.id.btn_grind};
        String[] told = {"hot water", "yield", "ratio", "Grind size"};
        for (int i = 0; i < info.length; i++) {
            click(main.findViewById(info[i]));
            assertTrue(ShadowToast.getTextOfLatestToast().contains(told[i]));
        }
        // Save and Recipes each only raise the same coming-soon alert.
        for (int id : new int[]{R.id.btnSave_cafe, R.id.btnRecipes_cafe}) {
            click(main.findViewById(id));
            assertEquals("This feature is coming soon.", alert());
        }

        // Help starts ChatActivity; building it from the recorded intent checks that the
        // conversation opens with the support greeting.
        click(main.findViewById(R.id.btnHelp_brew));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatActivity help = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertTrue(((TextView) help.findViewById(R.id.tvConversation_chat)).getText().toString().startsWith("Support: Hello"));

        // With no tare, a 20 g dose gives a 300 g target, and brewing starts at 0 of it.
        place(20);
        click(main.findViewById(R.id.btnSet_cafe));
        click(main.findViewById(R.id.btnStartBrewing));
        assertEquals("0/300", text(main, R.id.tvCentreData_brew));
    }

    @Test
    public void brewsAgainstTheWaterTargetWithTheStepTimer() throws Exception {
        // A tare at 20 g, then 40 g, gives a 20 g dose and a 300 g target.
        place(20);
        click(main.findViewById(R.id.btnTareZero_cafe));
        place(40);
        click(main.findViewById(R.id.btnSet_cafe));
        click(main.findViewById(R.id.btnStartBrewing));
        // The brewing screen shows 150 for 170 g, so it counts from the 20 g tare, not from the 40
        // g load. 150 of 300 is 50%, which the progress bar mirrors.
        place(170);
        assertEquals("150/300", text(main, R.id.tvCentreData_brew));
        assertEquals("50%", text(main, R.id.tvPercentage_brew));
        assertEquals(50, ((ProgressBar) main.findViewById(R.id.progressBar_brew)).getProgress());
        // The brewing screen's own tare at 170 g makes 270 g read 100.
        click(main.findViewById(R.id.btnTare_brew));
        place(270);
        assertEquals("100/300", text(main, R.id.tvCentreData_brew));
        // In this picker index 1 is oz: 100 g shows as 3.527 and the 300 g target as 10.
        click(main.findViewById(R.id.btnUnitChange_brew));
        pick(unitList(), 1);
        assertEquals("3.527/10", text(main, R.id.tvCentreData_brew));
        assertEquals("oz", text(main, R.id.btnUnitChange_brew));

        TextView timer = main.findViewById(R.id.tvTimer_brew);
        // The timer advances on main-looper posts, so idleFor moves it in virtual time. After 15 s
        // it highlights step row 1 in grey and vibrates for 500 ms.
        click(main.findViewById(R.id.btnStart_brew));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("00:15", timer.getText().toString());
        assertEquals(0xFFAAAAAA, ((ColorDrawable) main.findViewById(R.id.layout_row_1).getBackground()).getColor());
        assertEquals(500, shadowOf(main.getSystemService(Vibrator.class)).getMilliseconds());
        // The 5 paused seconds are not counted: 15 + 30 running seconds give 00:45, which reaches
        // step row 2.
        click(main.findViewById(R.id.btnPause_brew));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        click(main.findViewById(R.id.btnStart_brew));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("00:45", timer.getText().toString());
        assertEquals(0xFFAAAAAA, ((ColorDrawable) main.findViewById(R.id.layout_row_2).getBackground()).getColor());
        // Reset zeroes the clock and clears the highlight on both rows.
        click(main.findViewById(R.id.btnReset_brew));
        assertEquals("00:00", timer.getText().toString());
        assertNull(main.findViewById(R.id.layout_row_1).getBackground());
        assertNull(main.findViewById(R.id.layout_row_2).getBackground());

        // Going back while the timer runs must stop it: 20 s later it still reads 00:00, and the
        // coffee screen is shown again.
        click(main.findViewById(R.id.btnStart_brew));
        click(main.findViewById(R.id.btnBack_brew));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("00:00", timer.getText().toString());
        assertNotNull(main.findViewById(R.id.btnStartBrewing));

        // The back key, pressed once while the timer runs, goes back one screen and stops it.
        click(main.findViewById(R.id.btnStartBrewing));
        // The fragment is kept so that elapsedSeconds can be read after it has left the screen.
        BrewingFragment brewing = (BrewingFragment) shown(main);
        click(main.findViewById(R.id.btnStart_brew));
        // Down and up are both sent, as in a real key press; that one press must go back only one
        // screen.
        brewing.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        brewing.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(0, brewing.elapsedSeconds);
        assertNotNull(main.findViewById(R.id.btnStartBrewing));
    }

    @Test
    public void unitsFollowTheSharedUnitCodes() throws Exception {
        // Index 4 is fl oz: 1000 g shows as 33.814.
        place(1000);
        click(main.findViewById(R.id.btnUnitChange_cafe));
        pick(unitList(), 4);
        assertEquals("fl oz", text(main, R.id.btnUnitChange_cafe));
        assertEquals("33.814", text(main, R.id.tvWeightReading_Info));
        click(main.findViewById(R.id.btnUnitChange_cafe));
        // Index 1 is kg: a manual 1.5 shows as 1.500. An entry of just a point is no number and
        // changes nothing.
        pick(unitList(), 1);
        manualEntry("1.5");
        assertEquals("1.500", text(main, R.id.tvWeightReading_Info));
        manualEntry(".");
        assertEquals("1.500", text(main, R.id.tvWeightReading_Info));
    }

    @Test
    public void decimalCommasAreReadAsPoints() throws Exception {
        // The default locale is switched to German for formatting and is always restored in
        // finally, so other tests keep their own.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            click(main.findViewById(R.id.btnUnitChange_cafe));
            // Index 3 is oz: 20 g shows as 0,705 with a German decimal comma, and the 300 g of
            // water as 10,6.
            pick(unitList(), 3);
            place(20);
            assertEquals("0,705", text(main, R.id.tvWeightReading_Info));
            click(main.findViewById(R.id.btnSet_cafe));
            assertEquals("10,6", text(main, R.id.tvWeightReading_water));

            // The target is parsed despite the comma and shown in the centre with a point, as
            // 10.6.
            click(main.findViewById(R.id.btnStartBrewing));
            click(main.findViewById(R.id.btnTare_brew));
            assertEquals("0/10.6", text(main, R.id.tvCentreData_brew));
            click(main.findViewById(R.id.btnUnitChange_brew));
            pick(unitList(), 0);
            // A reading pushed as if from a smartchef scale, after index 0 is picked, is expected
            // to set the progress to 53.
            main.deviceConnected = "smartchef";
            shown(main).notificationWeightReadingUpdate(5.3f, "SC-A", 1);
            idle();
            assertEquals(53, ((ProgressBar) main.findViewById(R.id.progressBar_brew)).getProgress());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void overloadSetsNothingAndTaresAway() throws Exception {
        // 3500 g shows overload. Set then takes no dose, which leaves the water at 0, and tare
        // zeroes the reading.
        place(3500);
        assertEquals("overload", text(main, R.id.tvWeightReading_Info));
        click(main.findViewById(R.id.btnSet_cafe));
        assertEquals("0", text(main, R.id.tvWeightReading_water));
        click(main.findViewById(R.id.btnTareZero_cafe));
        assertEquals("0", text(main, R.id.tvWeightReading_Info));

        // On the brewing screen the overload shows before a 0 target; its tare brings the reading
        // back to 0, with the target shown as 0.0.
        click(main.findViewById(R.id.btnStartBrewing));
        place(3700);
        assertEquals("overload/0", text(main, R.id.tvCentreData_brew));
        click(main.findViewById(R.id.btnTare_brew));
        assertEquals("0/0.0", text(main, R.id.tvCentreData_brew));
    }

    /** The screen shown now, as the scale's listener. */
    static ActivityListener shown(MainActivity main) {
        // The cast fails if the shown fragment does not implement ActivityListener.
        return (ActivityListener) main.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Two scales talk: only the first one heard is read. */
    public static void twoScalesTalk(MainActivity main) {
        // Sets the device type so that the readings are taken as coming from a smartchef scale;
        // SC-A is heard first, so it is the scale the screen should keep.
        main.deviceConnected = "smartchef";
        shown(main).notificationWeightReadingUpdate(40, "SC-A", 1);
        shown(main).notificationWeightReadingUpdate(90, "SC-B", 2);
        idle();
    }

    @Test
    public void readingsStickToTheFirstScaleHeard() throws Exception {
        twoScalesTalk(main);
        // Only SC-A's 40 shows, with two decimals, and the brewing screen must keep to the same
        // scale.
        assertEquals("40.00", text(main, R.id.tvWeightReading_Info));
        click(main.findViewById(R.id.btnStartBrewing));
        twoScalesTalk(main);
        assertEquals("40.00/0", text(main, R.id.tvCentreData_brew));
    }

    @Test
    public void manualEntryStopsWhenTheDailyQuotaIsUsed() throws Exception {
        // Stores a ManualWeightEntry dated today, with its other fields at their defaults, under
        // Manual_Weight_Entry; tapping the field must then show the quota alert instead of the
        // dialog.
        ManualWeightEntry used = new ManualWeightEntry();
        used.date = new Date();
        main.getSharedPreferences(Constant.SMARTCHEF_PREF, 0).edit().putString("Manual_Weight_Entry", new Gson().toJson(used)).commit();
        click(main.findViewById(R.id.tvWeightReading_ManualWeight_cafe));
        assertEquals("Manual Entry Function can only be used 5 times per day", alert());
    }
}
