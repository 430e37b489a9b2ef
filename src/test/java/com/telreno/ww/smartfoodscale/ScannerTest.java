/*
 * Exercises the scanner screen under Robolectric with ReplacementServer answering the lookups and
 * its BarcodeServices recording which barcodes were saved and which were misses. A test writes a
 * login and region into the shared preferences and opens the scanner with open or openFromHome,
 * then scan hands a barcode back as the camera activity's result. Lookups finish asynchronously,
 * so until polls while idling the main looper, and dialog, selected and kept wait through it for
 * an alert, the nutrition screen or a stored record. Services a test takes down with down stay
 * down until up clears them after the test.
 */
package com.telreno.ww.smartfoodscale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;
import com.telreno.ww.smartfoodscale.Models.FoodItem;
import com.telreno.ww.smartfoodscale.WebViewLogin.WebViewLoginFragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BarcodeServices;
import server.ReplacementServer;
import standin.ScaleStandIn;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The barcode scanner: the camera's answer, the chain of lookups, and the food handed on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    MainActivity main;
    /**
     * Its saved list holds barcodes stored with their source; misses holds codes no service knew,
     * with the region as source.
     */
    BarcodeServices barcodes;
    /**
     * Only set by openFromHome; the WW test weighs again through it after selecting.
     */
    ScaleStandIn scale;

    @Before
    public void start() {
        main = StartApp.launch();
        barcodes = ReplacementServer.get().service(BarcodeServices.class);
    }

    /** The replacement server's services taken down by a test come up again. */
    @After
    public void up() {
        ReplacementServer.get().down.clear();
    }

    /** Takes these services ("host/path?query" prefixes) down. */
    void down(String... prefixes) {
        ReplacementServer.get().down.addAll(java.util.Arrays.asList(prefixes));
    }

    /** The alert the lookup ended with, the progress dialog gone; dismissed with its last button. */
    String ended() {
        AlertDialog alert = dialog();
        // The alert can show while main.pDialog is still up; waiting keeps the result from being
        // read before the lookup has finished.
        until(() -> !main.pDialog.isShowing());
        // Title and message are joined as "title: message", which the WW error case matches with
        // startsWith.
        String text = shadowOf(alert).getTitle() + ": " + message(alert);
        alert.dismiss();
        return text;
    }

    void login(String login, String region) {
        // commit writes synchronously, so the scanner reads this login, region and WW token as
        // soon as it opens.
        main.getSharedPreferences(Constant.SMARTCHEF_PREF, 0).edit().putString(Constant.PREF_LOGIN, login)
                .putString(Constant.PREF_COUNTRY, region).putString(Constant.WW_TOKEN, "ww-token-1").commit();
    }

    /** Opens the scanner from the search screen's scan button, for that login and region. */
    void open(String login, String region, String weight) {
        login(login, region);
        Bundle args = new Bundle();
        // The weight and unit travel in the navigation arguments; selected later checks that
        // "200.0" reaches the nutrition screen.
        args.putString("SELECT_WEIGHT_READING", weight);
        args.putString("SELECT_WEIGHT_UNIT", "g");
        main.navController.navigate(R.id.keywordSearchFragment, args);
        // Idling after navigating lets the fragment build its views before its scan button is
        // looked up.
        idle();
        main.findViewById(R.id.btnScanner_keywordSearch).performClick();
        idle();
    }

    /** Weighs 200 g, adds its row on Home and opens the scanner from the row's search, for that login and region. */
    void openFromHome(String login, String region) throws Exception {
        scale = new ScaleStandIn("nutriscale", "00:11:22:33:44:55", "NS-01");
        scale.joinTo(main);
        // The 200 g on the scale becomes the row's weight, which selected expects as "200.0".
        scale.place(200);
        StartApp.settle();
        login(login, region);
        main.findViewById(R.id.btnAddFood).performClick();
        homeRow().performClick();
        idle();
        main.findViewById(R.id.btnScanner_keywordSearch).performClick();
        idle();
    }

    View homeRow() {
        RecyclerView rows = main.findViewById(R.id.home_listView);
        // A RecyclerView only creates its child rows once measured and laid out, so it gets a 1080
        // by 1920 layout before the first child is taken.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows.getChildAt(0);
    }

    String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The camera answers with the barcode. */
    void scan(String code) {
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        // The scan button must have started the capture activity; its intent is answered with
        // RESULT_OK and the code under Intents.Scan.RESULT.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", camera.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
        idle();
    }

    FoodItem selected() {
        // Waits for the nutrition screen, then checks the weight it was given, 200 from both
        // openers here, and parses the food it received as JSON.
        until(() -> main.navController.getCurrentDestination().getId() == R.id.nutritionInfoFragment);
        Bundle args = main.navController.getCurrentBackStackEntry().getArguments();
        assertEquals("200.0", args.getString("SELECTED_WEIGHT"));
        return new Gson().fromJson(args.getString("SELECTED_FOOD"), FoodItem.class);
    }

    JsonObject kept(java.util.List<JsonObject> list, String code) {
        // Records are stored asynchronously, so this waits until one with the barcode shows up.
        until(() -> find(list, code) != null);
        return find(list, code);
    }

    JsonObject find(java.util.List<JsonObject> list, String code) {
        // Walks the list while holding the lock of barcodes, the object that owns the saved and
        // misses lists, since the server may still be adding to them.
        synchronized (barcodes) {
            for (JsonObject o : list) {
                if (o.get("barcode").getAsString().equals(code)) return o;
            }
        }
        return null;
    }

    AlertDialog dialog() {
        until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is an AlertDialog too, so it is skipped; only a showing, non-progress
            // alert ends the wait.
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    void until(BooleanSupplier done) {
        // Polls up to 200 times at 50 ms, about 10 seconds, running main-looper tasks between
        // polls so posted callbacks fire; a condition still false then fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBarcodeTheAppKnowsGivesTheWeighedFoodToTheNutritionScreen() throws Exception {
        // The app's own record gives 400 kcal per 100 g, so at 200 g the selected food carries 800
        // kcal beside its per-100 g figures.
        openFromHome("smartchef", "United States");
        scan("0001234500011");
        FoodItem food = selected();
        assertEquals("Oat Crunch Bar", food.foodType.foodName);
        assertEquals(800, food.foodType.calorie, 0.01);
        assertEquals(400, food.foodType100g.calorie, 0.01);
        assertEquals(20, food.foodType.protein, 0.01);

        // Select puts the weighed food first in main.items, keeping the 200 g values.
        main.findViewById(R.id.btnSelect_Info).performClick();
        idle();
        assertEquals("Oat Crunch Bar", main.items.get(0).foodType.foodName);
        assertEquals(800, main.items.get(0).foodType.calorie, 0.01);
    }

    @Test
    public void aMissInTheAppsDatabaseAsksTheServiceOfTheRegionOrLogin() {
        // A US smartchef login falls back to the service saved as "supertracker", whose food ID
        // stays on the food.
        open("smartchef", "United States", "200.0");
        scan("0001234500035");
        FoodItem food = selected();
        assertEquals("Creamy Peanut Butter", food.foodType.foodName);
        assertEquals("45001234", food.foodType.foodID);
        assertEquals(1176, food.foodType.calorie, 0.01);
        assertEquals("supertracker", kept(barcodes.saved, "0001234500035").get("source").getAsString());

        // In the United Kingdom the food is stored at 80 kcal per 100 g and selected at 160 kcal
        // for 200 g.
        open("smartchef", "United Kingdom", "200.0");
        scan("5000000000012");
        assertEquals(160, selected().foodType.calorie, 0.01);
        assertEquals(80, kept(barcodes.saved, "5000000000012").get("calories100g").getAsFloat(), 0.01);

        // A fitbit login asks Fitbit whatever the region; the expected calories scale 113 kcal per
        // 28 g to 200 g, about 807.14.
        open("fitbit", "United Kingdom", "200.0");
        scan("0001234500073");
        assertEquals(113 / 28f * 200, selected().foodType.calorie, 0.01);
        assertEquals("fitbit", kept(barcodes.saved, "0001234500073").get("source").getAsString());
    }

    @Test
    public void theChainFallsThroughToTheNextServiceAndThenOpenFoodFacts() {
        // For Canada the lookup falls through to a later service that knows the yogurt.
        open("smartchef", "Canada", "200.0");
        scan("0001234500028");
        assertEquals("Greek Yogurt", selected().foodType.foodName);

        // Fitbit misses, Freshop knows it (per serving): trans fat is its own figure
        open("fitbit", "", "200.0");
        scan("0001234500042");
        FoodItem milk = selected();
        // one 240 g serving of 30 kcal: 25 kcal at 200 g
        assertEquals("25.00kcal", text(main.getWindow().getDecorView(), R.id.tvValue_Calorie_Info));
        assertEquals(2, milk.foodType.fat, 0.01);
        assertEquals(0.2, milk.foodType.fatSat, 0.01);
        assertEquals(0, milk.foodType.fatTrans, 0.01);
        assertEquals("freshop", kept(barcodes.saved, "0001234500042").get("source").getAsString());

        // A US barcode the earlier services miss is found at Open Food Facts and saved with that
        // source.
        open("smartchef", "United States", "200.0");
        scan("3000000000014");
        assertEquals(760, selected().foodType.calorie, 0.01);
        assertEquals("openfoodfacts", kept(barcodes.saved, "3000000000014").get("source").getAsString());
    }

    @Test
    public void aFoodFoundWithoutNutritionAsksForItAndTheFormSavesAndSelectsIt() {
        open("smartchef", "United States", "200.0");
        scan("0001234500059");
        // The food is found without nutrition, so an alert naming it asks for figures; its
        // positive button opens the submit form with the name filled in.
        AlertDialog ask = dialog();
        assertTrue(message(ask).contains("Whole Wheat Crackers"));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        AlertDialog form = dialog();
        assertEquals("Whole Wheat Crackers", ((EditText) form.findViewById(R.id.etFoodName_Submit)).getText().toString());
        ((EditText) form.findViewById(R.id.etCalories_Submit)).setText("450");
        ((EditText) form.findViewById(R.id.etProtein_Submit)).setText("9");
        // Submitting 450 kcal and 9 g protein per 100 g selects the food at 200 g: 900 kcal, and
        // 18 g protein on the next scan.
        press(form, DialogInterface.BUTTON_POSITIVE);
        assertEquals(900, selected().foodType.calorie, 0.01);
        assertEquals("user", kept(barcodes.saved, "0001234500059").get("source").getAsString());

        // saved to the app's database: the next scan finds it there, in any region
        open("smartchef", "Australia", "200.0");
        scan("0001234500059");
        assertEquals(18, selected().foodType.protein, 0.01);

        open("smartchef", "Australia", "200.0");
        // Woolworths knows this Australian barcode; declining its alert records a miss for
        // Australia and leaves the scanner open.
        scan("9300000000017");
        AlertDialog woolworths = dialog();
        assertTrue(message(woolworths).contains("Rice Crackers Original"));
        press(woolworths, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Australia", kept(barcodes.misses, "9300000000017").get("source").getAsString());
        assertEquals(R.id.scannerFragment, main.navController.getCurrentDestination().getId());
    }

    @Test
    public void aBarcodeNoServiceKnowsIsRecordedAndTheSubmitAlertOffersTheForm() {
        open("smartchef", "United Kingdom", "200.0");
        scan("5999999999999");
        AlertDialog alert = dialog();
        // The alert for an unknown UK barcode names the code, the miss is recorded, and the
        // positive button opens the submit form.
        assertTrue(message(alert).contains("5999999999999"));
        assertEquals("United Kingdom", kept(barcodes.misses, "5999999999999").get("source").getAsString());
        press(alert, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(dialog().findViewById(R.id.etFoodName_Submit));
    }

    @Test
    public void wwLoginShowsItsResultToSelectRescanOrCancel() throws Exception {
        openFromHome("ww", "");
        scan("0001234500066");
        // A ww login shows its result in an alert whose neutral button selects the food.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Protein Bar", selected().foodType.foodName);
        // the weight changes before Select: the points follow each reading
        scale.place(150);
        scale.place(100);
        StartApp.settle();
        main.findViewById(R.id.btnSelect_Info).performClick();
        idle();
        // 3.5 points for the 50 g portion: 7 at 100 g, on Home's row and in its total
        assertEquals("7.00", text(homeRow(), R.id.tvPoints));
        assertEquals("7", text(main.getWindow().getDecorView(), R.id.tvTotal));

        open("ww", "", "200.0");
        scan("0001234500066");
        // The alert shows the food and a figure; its positive button rescans, and idling two
        // seconds of looper time lets any delayed restart of the camera run before the next scan.
        AlertDialog result = dialog();
        assertTrue(message(result).contains("Protein Bar"));
        assertTrue(message(result).contains("400.00"));
        press(result, DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        scan("0001234500066");
        // Negative cancels and leaves the scanner screen.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.navController.getCurrentDestination().getId() != R.id.scannerFragment);

        open("ww", "", "200.0");
        // A code the WW lookup does not know gives the unable-to-locate message; negative leaves
        // the scanner.
        scan("0000000000000");
        AlertDialog notFound = dialog();
        assertEquals(main.getString(R.string.UNABLETOLOCATEFOOD), message(notFound));
        press(notFound, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.navController.getCurrentDestination().getId() != R.id.scannerFragment);
    }

    @Test
    public void anExpiredWwLoginAsksToLogInAgain() {
        open("ww", "", "200.0");
        // The token is replaced after opening and before scanning, so the lookup goes out with
        // "expired"; the WebView login fragment only appears once the alert's positive button is
        // pressed.
        main.getSharedPreferences(Constant.SMARTCHEF_PREF, 0).edit().putString(Constant.WW_TOKEN, "expired").commit();
        scan("0001234500066");
        AlertDialog alert = dialog();
        assertEquals("Login expired, please login again", message(alert));
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().findFragmentByTag("webviewLogin"));
        press(alert, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager()
                .findFragmentByTag("webviewLogin") instanceof WebViewLoginFragment);
    }

    @Test
    public void aServiceThatCannotBeReachedEndsOrPassesOnItsLookupAsItsMissDoes() {
        // the app's barcode database down: the dialog goes, the scanner stays
        down("food-db.example/barcode/v4/5999999999981");
        open("smartchef", "United Kingdom", "200.0");
        scan("5999999999981");
        until(() -> !main.pDialog.isShowing());
        assertEquals(R.id.scannerFragment, main.navController.getCurrentDestination().getId());

        // each service down passes the barcode on, as its miss does, to the submit alert
        down("food-db.example/barcode/5999999999982", "dev.tescolabs.com/");
        open("smartchef", "United Kingdom", "200.0");
        scan("5999999999982");
        assertTrue(ended().contains("5999999999982"));

        // With the USDA search and Walmart services down, a US barcode still reaches the submit
        // alert.
        down("api.nal.usda.gov/ndb/search/", "api.walmartlabs.com/");
        open("smartchef", "United States", "200.0");
        scan("5999999999983");
        assertTrue(ended().contains("5999999999983"));

        // For a fitbit login with no region, Freshop down ends the same way.
        down("api.freshop.com/");
        open("fitbit", "", "200.0");
        scan("5999999999984");
        assertTrue(ended().contains("5999999999984"));

        // Woolworths down does the same for Australia.
        down("www.woolworths.com.au/");
        open("smartchef", "Australia", "200.0");
        scan("5999999999985");
        assertTrue(ended().contains("5999999999985"));

        // WW's lookup down: an error alert
        down("cmx.");
        open("ww", "", "200.0");
        scan("0001234500066");
        // The alert's title is Constant.MSG_ERROR, joined to its message by ended.
        assertTrue(ended().startsWith(Constant.MSG_ERROR + ": "));
    }
}
