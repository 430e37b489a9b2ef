/*
 * Robolectric tests of the smart-log tool screen, driven as a user would drive it: launch the app,
 * join a simulated scale, open tool 0 from the Tools menu, then place weights, tap buttons and
 * pick from dialogs. Results are checked three ways: against the smartLogs table through
 * DBManager, against the on-screen RecyclerView, and against shared preferences. The static
 * helpers run the main looper after each tap so that posted UI work finishes before the next
 * assertion.
 */
package com.telreno.ww.smartfoodscale;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telreno.ww.smartfoodscale.IDUtils.DBManager.DBManager;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import standin.ScaleStandIn;
import standin.StartApp;

import static com.telreno.ww.smartfoodscale.ToolScreens.openTool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartLogsTest {

    /**
     * Runs every task queued on the paused main looper; dialogs, clicks and list refreshes only
     * take effect after this.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of the latest dialog's list (unit picker, or a plain item list). */
    static void pick(int row) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The unit picker has its own R.id.listview, while plain item dialogs use the
        // AlertDialog's built-in list; either one receives the tap.
        ListView list = dialog.findViewById(R.id.listview) != null ? dialog.findViewById(R.id.listview) : dialog.getListView();
        // A null view is enough because only the position and id reach the item listener.
        list.performItemClick(null, row, row);
        idle();
    }

    static int rows(MainActivity main) {
        // Counts every stored log row, whatever the screen shows, so these checks are independent
        // of the adapter.
        return DBManager.getInstance(main).getDataFromDB("select * from smartLogs").size();
    }

    /** The app as started with the given unit saved as the last one used. */
    static MainActivity launchWithLastUnit(int unit) {
        // commit() writes synchronously, so the unit is already saved when the activity reads it
        // during launch.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SMARTCHEF_PREF, 0).edit()
                .putInt("com.telreno.ww.smartfoodscale_last_unit", unit).commit();
        return StartApp.launch();
    }

    @Test
    public void recordsEachRiseWhileRecordingWithTareUnitAndManualEntry() throws Exception {
        MainActivity main = StartApp.launch();
        ScaleStandIn scale = new ScaleStandIn("nutriscale", "00:11:22:33:44:55", "NS-01");
        scale.joinTo(main);
        openTool(main, 0);
        ImageView blue = main.findViewById(R.id.img_blueStatus_smartlogs);
        // Joining the scale must turn the status icon into the connected drawable; at the end of
        // the test it is compared against the disconnected one.
        assertEquals(R.drawable.blue_connect, shadowOf(blue.getDrawable()).getCreatedFromResId());

        // Each rise that should be logged follows a wait of just over four seconds.
        Thread.sleep(4100);
        scale.place(100);
        StartApp.settle();
        RecyclerView list = main.findViewById(R.id.recycleView_smartlogs);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("100.0", ((TextView) row.findViewById(R.id.tv_Mass_smartlog)).getText().toString());
        assertEquals("g", ((TextView) row.findViewById(R.id.tv_Unit_smartlog)).getText().toString());

        Button start = main.findViewById(R.id.btnStart_smartlogs);
        start.performClick();
        // After one press the button reads "Start", so recording is off; the 200 g rise that
        // follows, even after the wait, adds no row.
        assertEquals("Start", start.getText().toString());
        Thread.sleep(4100);
        scale.place(200);
        StartApp.settle();
        assertEquals(1, rows(main));
        // A second press turns recording back on, and the 300 g rise is logged without a wait,
        // giving 2 rows.
        start.performClick();
        scale.place(300);
        StartApp.settle();
        assertEquals(2, rows(main));
        assertEquals(2, list.getAdapter().getItemCount());

        main.findViewById(R.id.btnTare_smartlogs).performClick();
        StartApp.settle();
        assertTrue(scale.commands().contains("tare"));

        Button unit = main.findViewById(R.id.btnUnitChange_smartlogs);
        unit.performClick();
        pick(1);
        // Row 1 of the unit picker is expected to be kg.
        assertEquals("kg", unit.getText().toString());

        // Manual entry in kg is taken as grams times 1000 and spends one of the day's five; a
        // lone decimal point keeps the dialog open.
        main.findViewById(R.id.tvHeader_smartlogs).performClick();
        idle();
        AlertDialog manual = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) manual.findViewById(R.id.tfManualEntry)).setText(".");
        manual.findViewById(R.id.btnOK).performClick();
        // The dialog stays open after "." is rejected, so the same dialog and field can be reused
        // for the valid entry.
        assertTrue(manual.isShowing());
        ((EditText) manual.findViewById(R.id.tfManualEntry)).setText("0.5");
        manual.findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals(500f, main.weightInGram, 0.01f);
        SharedPreferences prefs = main.getSharedPreferences(Constant.SMARTCHEF_PREF, 0);
        // The check is a substring test on the stored JSON text, not a parsed value.
        assertTrue(prefs.getString("Manual_Weight_Entry", "").contains("\"count\":4"));

        scale.goAway();
        StartApp.settle();
        assertEquals(R.drawable.red_disconnect, shadowOf(blue.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void listActionsExportDeleteClearAccountTrackAndDetails() throws Exception {
        MainActivity main = StartApp.launch();
        DBManager db = DBManager.getInstance(main);
        for (int i = 1; i <= 3; i++) {
            // Seeds three rows: ids 1 to 3, times 10:01 to 10:03, masses 10.0 to 30.0 g; only row
            // 3 has logTo "fitbit".
            db.executeQuery("insert into smartLogs(logID,date,time,mass,unit,logTo) values(" + i + ",'01/02/25','10:0" + i + ":00','" + i + "0.0','g','" + (i == 3 ? "fitbit" : "") + "')");
        }
        openTool(main, 0);
        RecyclerView list = main.findViewById(R.id.recycleView_smartlogs);
        assertEquals(3, list.getAdapter().getItemCount());

        main.findViewById(R.id.btnExport_smartlogs).performClick();
        idle();
        List<String> csv = Files.readAllLines(new File(IDUtilityManager.getSmartchefFolderPath() + "smartlogs.csv").toPath());
        assertEquals("\"Date\",\"Time\",\"Mass\",\"Unit\"", csv.get(0));
        assertEquals("\"01/02/25\",\"10:02:00\",\"20.0\",\"g\"", csv.get(2));
        assertEquals(4, csv.size());
        assertEquals(3, list.getAdapter().getItemCount());
        // The export starts a chooser that wraps an ACTION_SEND intent, which must grant read
        // permission on the shared file URI.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Deleting the first row (10.0 g) leaves 20.0 at child 0 and the fitbit-marked 30.0 at
        // child 1.
        list.getChildAt(0).findViewById(R.id.btDelete).performClick();
        idle();
        assertEquals(2, rows(main));
        assertEquals(2, list.getAdapter().getItemCount());

        Button dietAccount = main.findViewById(R.id.btnDietAccount_smartlogs);
        dietAccount.performClick();
        idle();
        pick(1);
        // Row 1 of the account list selects WeightWatchers, which is stored as login "ww".
        assertEquals("Diet Tracking Account: WeightWatchers", dietAccount.getText().toString());
        list.getChildAt(0).findViewById(R.id.btTrack).performClick();
        idle();
        SharedPreferences prefs = main.getSharedPreferences(Constant.SMARTCHEF_PREF, 0);
        assertEquals("ww", prefs.getString(Constant.PREF_LOGIN, ""));
        assertEquals("20.0", prefs.getString(Constant.SMARTLOG_MASS, ""));
        list.getChildAt(1).findViewById(R.id.btTrack).performClick();
        idle();
        // Child 1 is the row seeded with logTo "fitbit", so tracking it again is refused.
        assertEquals("Each weight record can only be tracked one time.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        list.getChildAt(0).performClick();
        idle();
        assertEquals(R.id.logDetailsFragment, main.navController.getCurrentDestination().getId());
        String details = ((TextView) main.findViewById(R.id.tvDetails_log)).getText().toString();
        assertTrue(details, details.contains("01/02/25") && details.contains("20.0 g"));
        main.onBackPressed();
        idle();

        // The list and buttons are looked up again after returning from the details screen, so
        // later clicks act on the views now shown.
        list = main.findViewById(R.id.recycleView_smartlogs);
        Button edit = main.findViewById(R.id.btnEdit_smartlogs);
        edit.performClick();
        // Clear All only becomes visible in edit mode.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnClearAll_smartlogs).getVisibility());
        main.findViewById(R.id.btnClearAll_smartlogs).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, rows(main));

        // One press of the back key goes back to Home, and no further.
        View screen = Screens.shown(main).getView();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(R.id.homeFragment, main.navController.getCurrentDestination().getId());
        assertFalse(main.isFinishing());
    }

    @Test
    public void keepsToTheFirstScaleItHearsFrom() throws Exception {
        MainActivity main = StartApp.launch();
        ScaleStandIn scale = new ScaleStandIn("smartchef", "00:11:22:33:44:55", "NS-01");
        scale.joinTo(main);
        openTool(main, 0);
        Thread.sleep(4100);
        scale.place(100);
        StartApp.settle();
        Thread.sleep(4100);
        // A line naming device NS-02, not the joined NS-01, must be ignored even though it comes
        // after the wait with a new weight.
        main.handleScaleLine("W,NS-02,1,300.0");
        StartApp.settle();
        assertEquals(1, rows(main));
    }

    @Test
    public void takesAReadingAndAManualEntryInAChineseUnit() throws Exception {
        // With saved unit 17, a manual entry of 1 must come out as 500 grams.
        MainActivity main = launchWithLastUnit(17);
        ScaleStandIn scale = new ScaleStandIn("nutriscale", "00:11:22:33:44:55", "NS-01");
        scale.joinTo(main);
        openTool(main, 0);
        scale.place(100);
        StartApp.settle();
        main.findViewById(R.id.tvHeader_smartlogs).performClick();
        idle();
        AlertDialog manual = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) manual.findViewById(R.id.tfManualEntry)).setText("1");
        manual.findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals(500f, main.weightInGram, 0.01f);
    }

    @Test
    public void aRiseAfterADeleteGetsItsOwnIdAndTheEveningTime() throws Exception {
        // The phone's zone puts its clock at half past six in the evening.
        TimeZone zone = TimeZone.getDefault();
        // UTC minute of the day, because epoch milliseconds carry no zone.
        long minute = System.currentTimeMillis() / 60000 % 1440;
        // Chooses an offset in minutes, in the range -720 to 719, that puts local time at 18:30
        // (1110 minutes). For example, at 10:00 UTC the minute is 600; 1110 - 600 + 720 = 1230,
        // and 1230 - 720 = 510 minutes, or +8:30, so local time is 18:30.
        TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(1110 - minute + 720, 1440) - 720) * 60000, "evening"));
        try {
            MainActivity main = StartApp.launch();
            for (int i = 1; i <= 3; i++) {
                // Rows carry no date or time, so the time checked later can only come from the new
                // reading.
                DBManager.getInstance(main).executeQuery("insert into smartLogs(logID,mass,unit) values(" + i + ",'" + i + "0.0','g')");
            }
            ScaleStandIn scale = new ScaleStandIn("nutriscale", "00:11:22:33:44:55", "NS-01");
            scale.joinTo(main);
            openTool(main, 0);
            RecyclerView list = main.findViewById(R.id.recycleView_smartlogs);
            // Removes logID 2 and leaves ids 1 and 3; the next reading must not reuse an existing
            // id.
            list.getChildAt(1).findViewById(R.id.btDelete).performClick();
            idle();
            Thread.sleep(4100);
            scale.place(100);
            StartApp.settle();
            View row = list.getChildAt(2);
            String time = ((TextView) row.findViewById(R.id.tv_Time_smartlog)).getText().toString();
            // Only "18:3" is required, so a minute passing during the test still passes.
            assertTrue(time, time.startsWith("18:3"));
            row.findViewById(R.id.btDelete).performClick();
            idle();
            // Three rows minus the new one leaves 2, which shows that deleting the new row removed
            // only that row.
            assertEquals(2, rows(main));
        } finally {
            // Restores the JVM-wide default zone so later tests are not shifted.
            TimeZone.setDefault(zone);
        }
    }
}
