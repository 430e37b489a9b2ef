/*
 * Drives MainActivity under Robolectric through the Home screen as a user meets it: the scale
 * connection status, readings in each unit, tare, battery, manual entry, the plate list, landscape
 * and dual display, speech, the side menu and the mode sheet. start launches a fresh activity
 * before each test, and a test that needs a scale calls join first and then weigh, which places
 * grams on the ScaleStandIn and lets StartApp.settle carry the reading to the screen. The click
 * helpers idle the main looper after every click, so work the click posted has run before the next
 * assertion. Most checks read text, visibility or drawable resource ids straight from the
 * activity's views.
 */
package com.telreno.ww.smartfoodscale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telreno.ww.smartfoodscale.CustomClass.DiscoveryBTActivity;
import com.telreno.ww.smartfoodscale.Home.HomeFragment;
import com.telreno.ww.smartfoodscale.Models.FoodItem;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import standin.ScaleStandIn;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, the scale and the Home screen, as a user meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Launched anew by start for every test; all view lookups go through it.
     */
    MainActivity main;
    /**
     * Set by join; stays null where a test feeds readings to the activity listener directly.
     */
    ScaleStandIn scale;

    @Before
    public void start() {
        main = StartApp.launch();
    }

    /**
     * The advertised name picks the scale's behaviour in these tests: a "nutriscale" is sent a
     * tare command and answers battery queries, while a "smartchef" gets a software tare and no
     * battery query.
     */
    void join(String name) throws Exception {
        scale = new ScaleStandIn(name, "00:11:22:33:44:55", "NS-01");
        scale.joinTo(main);
    }

    /**
     * Settling after the placement lets the reading reach the Home display before the caller
     * asserts on it.
     */
    void weigh(float grams) throws Exception {
        scale.place(grams);
        StartApp.settle();
    }

    <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    /**
     * The weight text exactly as shown, so a check covers both the unit conversion and the number
     * of decimals.
     */
    String reading() {
        return ((TextView) view(R.id.tvWeightReading_Info)).getText().toString();
    }

    /**
     * Idling the main looper runs whatever the click posted, such as building a dialog or
     * refreshing a reading; without it the next assertion would see the old state.
     */
    void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void clickRow(View row, int id) {
        click(row.findViewById(id));
    }

    /**
     * Measure and layout over a 1080 by 1920 area make the RecyclerView bind its rows, so
     * getChildAt returns row views; callers call it again after each change so the rows match the
     * current items.
     */
    RecyclerView plate() {
        RecyclerView list = view(R.id.home_listView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Clicks the row through the ListView's shadow, then idles so the conversion the choice
     * triggers has run.
     */
    void pickFromList(Dialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.listview);
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * java.util.Timer threads are named "Timer-" plus a number by default, so this count shows
     * whether a timer was stopped when its view went away.
     */
    static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void startsOnHomeWithSideMenuAndBottomNavigation() {
        // The app must open on the Home destination with the bottom navigation shown.
        assertEquals(R.id.homeFragment, main.navController.getCurrentDestination().getId());
        assertEquals(View.VISIBLE, view(R.id.bottom_navigation).getVisibility());
        click(view(R.id.btnMenu_home));
        View decor = main.getWindow().getDecorView();
        // DrawerLayout moves the drawer during draws, so 20 frames of 50 ms each give the opening
        // about a second to finish before the check.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void discoveryFindsTheScaleAndHomeFollowsTheConnection() throws Exception {
        join("nutriscale");
        TextView status = view(R.id.tvTitle_Alert_info);
        ImageView icon = view(R.id.img_blue_status);
        // Joining alone must connect the activity and record the scale's name.
        assertTrue(main.isConnected);
        assertEquals("nutriscale", main.deviceConnected);
        assertEquals("Connected", status.getText().toString());
        assertEquals(R.drawable.blue_connect, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // When the scale drops, the status text and icon switch to the disconnected pair.
        scale.goAway();
        StartApp.settle();
        assertFalse(main.isConnected);
        assertEquals("Disconnected", status.getText().toString());
        assertEquals(R.drawable.red_disconnect, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // with Bluetooth switched off the discovery screen closes, finding nothing
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Setting up the discovery screen with the adapter off must finish it at once.
        Activity discovery = Robolectric.buildActivity(DiscoveryBTActivity.class).setup().get();
        StartApp.settle();
        assertTrue(discovery.isFinishing());
    }

    @Test
    public void readingsShowInTheUnitPickedAndTheChoiceIsKept() throws Exception {
        join("nutriscale");
        weigh(250);
        // Grams are the starting unit and show with no decimals.
        assertEquals("250", reading());

        click(view(R.id.btnUnitChangeHome));
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.listview);
        // The picker lists 11 units for this login.
        assertEquals(11, list.getCount());
        pickFromList(picker, 2);
        // Row 2 is pounds: 250 g / 453.6 g per lb = 0.551, shown to three decimals.
        assertEquals("0.551", reading());
        assertEquals("lb", ((TextView) view(R.id.btnUnitChangeHome)).getText().toString());
        // The chosen index is saved in the shared preferences so the unit can be restored later.
        assertEquals(2, main.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE)
                .getInt("com.telreno.ww.smartfoodscale_last_unit", -1));
    }

    @Test
    public void chineseUnitsKeepTheirCodesInBothPickers() throws Exception {
        // A Chinese locale and a smartchef login are written first; navigating to Home again makes
        // the screen rebuild with them.
        main.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE).edit()
                .putString(Constant.PREF_LANG_CODE, "zh_CN").putString(Constant.PREF_LOGIN, "smartchef").commit();
        main.navController.navigate(R.id.homeFragment);
        shadowOf(Looper.getMainLooper()).idle();
        join("nutriscale");
        weigh(250);
        click(view(R.id.btnUnitChangeHome));
        Dialog picker = ShadowDialog.getLatestDialog();
        // With these settings the picker lists 20 units.
        assertEquals(20, ((ListView) picker.findViewById(R.id.listview)).getCount());
        pickFromList(picker, 5);
        assertEquals("ml", ((TextView) view(R.id.btnUnitChangeHome)).getText().toString());
        // Row 5 is ml, where the test expects 250 g to read as 250.
        assertEquals("250", reading());
        // The same dialog is still open, so a second pick changes the unit again without reopening
        // it.
        pickFromList(picker, 14);
        assertEquals("5.00", reading());

        click(view(R.id.viewUnit_home_landscape));
        // The landscape unit view opens its own list; row 20 is the butter cup.
        pickFromList(ShadowDialog.getLatestDialog(), 20);
        assertEquals("Cup - Butter", ((TextView) view(R.id.tv_unit_right_mode)).getText().toString());
        // 250 g over 1.101 cups implies about 227 g a cup, the same rate OfflineModeTest uses for
        // 454 g reading as 2.000.
        assertEquals("1.101", ((TextView) view(R.id.tvWeightReading_right)).getText().toString());
    }

    @Test
    public void tareZeroesTheScaleAndBatteryAsksIt() throws Exception {
        join("nutriscale");
        weigh(300);
        // On a nutriscale, tare must send a "tare" command, and the display then reads zero.
        click(view(R.id.btnTareZero));
        StartApp.settle();
        assertTrue(scale.commands().contains("tare"));
        assertEquals("0", reading());

        click(view(R.id.btn_batterystatus_home));
        StartApp.settle();
        ImageButton battery = view(R.id.btn_batterystatus_home);
        // The battery answer from the scale picks the battery_3 icon.
        assertEquals(R.drawable.battery_3, shadowOf(battery.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void smartchefScalesGetASoftwareTareAndNoBatteryQuery() throws Exception {
        join("smartchef");
        // Software tare: after taring at 120 g, a 170 g reading shows 170 - 120 = 50.0, and no
        // command goes to the scale.
        weigh(120);
        click(view(R.id.btnTareZero));
        assertEquals("0.0", reading());
        weigh(170);
        assertEquals("50.0", reading());
        assertFalse(scale.commands().contains("tare"));

        click(view(R.id.btn_batterystatus_home));
        // The battery button only shows an alert saying the query is not supported.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("not supported"));
    }

    @Test
    public void readingsFromAnotherScaleAreIgnoredOnceOneIsHeard() {
        // No scale is joined; readings are fed to the activity listener as if from two devices.
        scale = null;
        main.deviceConnected = "smartchef";
        main.activityListener.notificationWeightReadingUpdate(40, "SC-A", 1);
        main.activityListener.notificationWeightReadingUpdate(90, "SC-B", 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The first sender heard, SC-A, is the one shown; the 90 g reading from SC-B is dropped.
        assertEquals("40.00", reading());
    }

    @Test
    public void manualEntryTakesTheCurrentUnitFiveTimesADay() throws Exception {
        join("nutriscale");
        // Unit 1 is kilograms, so the typed values below are read as kg.
        main.convertUnit(1, true, "");
        for (int i = 0; i < 5; i++) {
            click(view(R.id.tvWeightReading_Info));
            Dialog entry = ShadowDialog.getLatestDialog();
            // Only the first of the five entries also checks rejected input.
            if (i == 0) {
                // text that is no number keeps the dialog open
                ((EditText) entry.findViewById(R.id.tfManualEntry)).setText(".");
                click(entry.findViewById(R.id.btnOK));
                assertTrue(entry.isShowing());
            }
            ((EditText) entry.findViewById(R.id.tfManualEntry)).setText("0.5");
            click(entry.findViewById(R.id.btnOK));
        }
        assertEquals(500f, main.weightInGram, 0.01f);
        assertEquals("0.500", reading());

        click(view(R.id.tvWeightReading_Info));
        // A sixth entry on the same day is refused with an alert about the five-a-day limit.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("5 times per day"));
    }

    @Test
    public void plateRowsAddDeleteNetUpdateAndClearAll() throws Exception {
        join("nutriscale");
        weigh(200);
        // Each add takes the live weight; the first row is added at 200 g and the second at 100 g.
        click(view(R.id.btnAddFood));
        weigh(100);
        click(view(R.id.btnAddFood));
        assertEquals(2, main.items.size());
        // New rows carry the placeholder name "SELECT" until a food is chosen.
        assertEquals("SELECT", main.items.get(0).foodType.foodName);
        assertEquals(200f, main.items.get(0).weight, 0.01f);

        // Rice values are set straight on the first row so Net and Update have nutrients to scale.
        main.items.get(0).foodType.foodName = "Rice";
        main.items.get(0).foodType.calorie = 260;
        main.items.get(0).foodType.sodium = 52;
        RecyclerView plate = plate();
        // Net takes the current 100 g off the row's 200 g, and calories and sodium scale by 100 /
        // 200: 260 to 130 and 52 to 26; the plate total shows 130.
        clickRow(plate.getChildAt(0), R.id.btNet);
        assertEquals(100f, main.items.get(0).weight, 0.01f);
        assertEquals(130f, main.items.get(0).foodType.calorie, 0.01f);
        assertEquals(26f, main.items.get(0).foodType.sodium, 0.01f);
        assertEquals("130", ((TextView) view(R.id.tvTotal)).getText().toString());

        weigh(300);
        // Update sets the row to the new 300 g reading and scales from its current 100 g: 130 × 3
        // = 390 kcal and 26 × 3 = 78 mg sodium.
        clickRow(plate().getChildAt(0), R.id.btUpdate);
        assertEquals(300f, main.items.get(0).weight, 0.01f);
        assertEquals(390f, main.items.get(0).foodType.calorie, 0.5f);
        assertEquals(78f, main.items.get(0).foodType.sodium, 0.1f);

        // Removes the second row, the 100 g "SELECT" one, which leaves the rice alone.
        clickRow(plate().getChildAt(1), R.id.btDelete);
        assertEquals(1, main.items.size());
        long timers = timerThreads();
        // Going to search and back rebuilds the Home view; the total must still come from the kept
        // items.
        main.navController.navigate(R.id.keywordSearchFragment);
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("390", ((TextView) view(R.id.tvTotal)).getText().toString());
        // the rebuilt view's battery timer replaces the old view's
        for (int i = 0; i < 20 && timerThreads() > timers; i++) {
            Thread.sleep(50);
        }
        assertEquals(timers, timerThreads());

        TextView edit = view(R.id.btnEdit);
        // Edit mode shows Clear All; Clear All empties the items, and a second click on Edit
        // restores its label and hides the button.
        click(edit);
        assertEquals(View.VISIBLE, view(R.id.btnClearAll).getVisibility());
        click(view(R.id.btnClearAll));
        assertEquals(0, main.items.size());
        click(edit);
        assertEquals("Edit", edit.getText().toString());
        assertEquals(View.INVISIBLE, view(R.id.btnClearAll).getVisibility());
    }

    @Test
    public void updateInKilogramsOrMillilitresWorksInGrams() throws Exception {
        join("nutriscale");
        // Works in kilograms: the rice row is added at 200 g, then updated at 400 g, so 260 kcal ×
        // 400 / 200 = 520.
        main.convertUnit(1, true, "");
        weigh(200);
        click(view(R.id.btnAddFood));
        FoodItem row = main.items.get(0);
        row.foodType.foodName = "Rice";
        row.foodType.calorie = 260;
        weigh(400);
        clickRow(plate().getChildAt(0), R.id.btUpdate);
        assertEquals(520f, row.foodType.calorie, 0.5f);

        // Back in grams, a 150 g row brings the total weight to 400 + 150 = 550.0 g.
        main.convertUnit(0, true, "");
        weigh(150);
        click(view(R.id.btnAddFood));
        ((HomeFragment) Screens.shown(main)).loadNutritionFacts();
        assertEquals("550.0 g", ((TextView) view(R.id.tvValue_Total)).getText().toString());

        // a row weighed in ml of milk scales from its own weight, in grams, to the new reading's
        main.convertUnit(6, true, "");
        weigh(207);
        click(view(R.id.btnAddFood));
        FoodItem milk = main.items.get(2);
        milk.foodType.calorie = 130;
        weigh(414);
        // The milk row goes from 207 g to 414 g, doubling 130 kcal to 260.
        clickRow(plate().getChildAt(2), R.id.btUpdate);
        assertEquals(260f, milk.foodType.calorie, 0.5f);

        // Net takes 100 g off each row's own weight in grams; the rows then read in kg
        main.convertUnit(1, true, "");
        weigh(100);
        // Net removes 100 g in kilograms: rice goes from 400 g to 300 g, read as 0.3 kg, with 520
        // × 300 / 400 = 390 kcal; milk goes from 414 g to 314 g, read as 0.314 kg.
        clickRow(plate().getChildAt(0), R.id.btNet);
        assertEquals(0.3f, row.weight, 0.001f);
        assertEquals(390f, row.foodType.calorie, 0.5f);
        clickRow(plate().getChildAt(2), R.id.btNet);
        assertEquals(0.314f, milk.weight, 0.001f);
        assertEquals("kg", milk.currentUnit);
    }

    @Test
    public void landscapeShowsTheLargeDisplayDualModeAndSpeaksTheWeight() throws Exception {
        join("nutriscale");
        Configuration land = new Configuration(main.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The activity is handed a landscape configuration directly, so the landscape layout shows
        // and the bottom navigation hides.
        main.onConfigurationChanged(land);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.landscape_mode_placeholder).getVisibility());
        assertEquals(View.GONE, view(R.id.bottom_navigation).getVisibility());

        // The bright display button switches to dual mode, which shows the left dual unit and
        // hides the single right reading.
        click(view(R.id.btn_bright_display));
        assertEquals(View.VISIBLE, view(R.id.view_unit_left_dual).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.tvWeightReading_right).getVisibility());

        click(view(R.id.btnSpeakerMode_home_landscape));
        assertTrue(main.isSpeakerEnabled);
        // Waits 3.1 s before placing the weight; the test expects the reading after that wait to
        // be spoken.
        Thread.sleep(3100);
        weigh(80);
        ShadowTextToSpeech tts = shadowOf(main.tts);
        assertEquals("80 gram", tts.getLastSpokenText());
        // TextToSpeech keeps its rate in the private mParams Bundle, so reflection reads it there
        // to check the rate of 80.
        java.lang.reflect.Field params = TextToSpeech.class.getDeclaredField("mParams");
        params.setAccessible(true);
        assertEquals(80, ((android.os.Bundle) params.get(main.tts)).getInt("rate"));
    }

    @Test
    public void sideMenuSendsScaleSettingsAndKeepsTheScreenOn() throws Exception {
        join("nutriscale");
        ListView menu = view(R.id.left_drawer);
        // getView builds fresh row views that are not attached; their click listeners still run.
        // Rows 11, 12, 15 and 16 set unit, shutoff, buzzer and transmission on the scale.
        View unitRow = menu.getAdapter().getView(11, null, menu);
        unitRow.findViewById(R.id.btn_seg_2).performClick();
        menu.getAdapter().getView(12, null, menu).findViewById(R.id.btn_seg_s3).performClick();
        menu.getAdapter().getView(15, null, menu).findViewById(R.id.btnButton).performClick();
        menu.getAdapter().getView(16, null, menu).findViewById(R.id.btn_seg_t1).performClick();
        StartApp.settle();
        assertEquals("2", scale.settings().get("unit"));
        assertEquals("3", scale.settings().get("shutoff"));
        assertEquals("off", scale.settings().get("buzzer"));
        assertEquals("1", scale.settings().get("transmission"));

        // Row 13 is the keep-screen-on switch; it saves the preference and adds
        // FLAG_KEEP_SCREEN_ON to the window.
        menu.getAdapter().getView(13, null, menu).findViewById(R.id.btnButton).performClick();
        assertTrue(main.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE).getBoolean(Constant.PREF_PREVENTAUTOLOCK, false));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Row 3 opens an external page through an ACTION_VIEW intent with a data URI.
        menu.getAdapter().getView(3, null, menu).findViewById(R.id.tvName_snackbar_row).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertNotNull(link.getData());
    }

    @Test
    public void modeSheetSwitchesBetweenHomeAndMyPlate() {
        click(view(R.id.navigation_mode));
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView modes = sheet.findViewById(R.id.recyclerView_Home_PopUp);
        // The sheet's RecyclerView needs a layout before its three mode rows exist as children.
        modes.measure(0, 0);
        modes.layout(0, 0, 1080, 600);
        assertEquals(3, modes.getAdapter().getItemCount());
        click(modes.getChildAt(1));
        assertEquals(R.id.myPlateFragment, main.navController.getCurrentDestination().getId());

        click(view(R.id.navigation_mode));
        modes = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView_Home_PopUp);
        modes.measure(0, 0);
        modes.layout(0, 0, 1080, 600);
        // The third mode is not built yet and only shows a "coming soon" alert; the first row then
        // returns to Home.
        click(modes.getChildAt(2));
        AlertDialog soon = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(soon).getMessage().toString().contains("coming soon"));
        click(modes.getChildAt(0));
        assertEquals(R.id.homeFragment, main.navController.getCurrentDestination().getId());
    }
}
