/*
 * Covers My Plate and the plate's tracking and saving: adding a food picked in plate-builder
 * search at the tared scale weight, tracking rows to Fitbit, WW and the food server, the login and
 * guest refusals, failures when a service is down, and saving recipes to the local database or to
 * WW. start clears the TrackingServices log before each test and launches a fresh activity; the
 * @After methods reset the locale and bring taken-down services up again. Tests build plates
 * directly from food rows, switch accounts with login, and wait for background requests with
 * await, which polls while idling the main looper. Checks read the services' kept requests, the
 * alerts shown and the local JSON file and database.
 */
package com.telreno.ww.smartfoodscale;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telreno.ww.smartfoodscale.IDUtils.DBManager.DBManager;
import com.telreno.ww.smartfoodscale.IDUtils.JSONFileManager;
import com.telreno.ww.smartfoodscale.KeywordSearch.KeywordSearchObject;
import com.telreno.ww.smartfoodscale.Models.FoodItem;
import com.telreno.ww.smartfoodscale.PlateBuilder.MyPlateFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;
import server.FitbitLogService;
import server.TrackingServices;
import standin.ScaleStandIn;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My Plate, tracking the plate to the diet services and saving it as a recipe.
 */
@RunWith(RobolectricTestRunner.class)
public class PlateTrackingTest {

    /**
     * Fresh for each test, set up in start.
     */
    MainActivity main;
    ScaleStandIn scale;
    /**
     * Records the requests the tracking services receive; cleared in start so counts begin at zero
     * for each test.
     */
    TrackingServices server;
    SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        server = ReplacementServer.get().service(TrackingServices.class);
        server.kept.clear();
        main = StartApp.launch();
        prefs = main.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
    }

    void join(String name) throws Exception {
        scale = new ScaleStandIn(name, "00:11:22:33:44:55", "NS-01");
        scale.joinTo(main);
    }

    @After
    public void locale() {
        // Several tests switch to a German locale to check that amounts still use a dot, so the
        // default goes back to US afterwards.
        Locale.setDefault(Locale.US);
    }

    /** The replacement server's services taken down by a test come up again. */
    @After
    public void up() {
        ReplacementServer.get().down.clear();
    }

    /** Logs in as that type and shows Home again, as after a login. */
    void login(String type, String... keyValues) {
        // keyValues are read in key, value pairs; an odd count would index past the end of the
        // array.
        SharedPreferences.Editor editor = prefs.edit().putString(Constant.PREF_LOGIN, type);
        for (int i = 0; i < keyValues.length; i += 2) {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        editor.commit();
        // Navigating to Home again makes the screen read the new login type and tokens.
        main.navController.navigate(R.id.homeFragment);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Polls up to 100 times, 50 ms apart, so about five seconds, idling each time so posted
     * results land; the final assertion fails if the condition never held.
     */
    void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The per-100 g values derive from the serving: for 150 g and 78 kcal, calorie100 is 78 × 100
     * / 150 = 52; sodium is kcal / 10 per serving, 7.8 here, and 5.2 per 100 g; spv is kcal / 50,
     * 1.56 here.
     */
    static FoodItem food(String name, String id, String unitId, float grams, float kcal) {
        FoodItem item = new FoodItem();
        item.foodType.foodName = name;
        item.foodType.foodID = id;
        item.foodType.unitID = unitId;
        item.foodType.versionID = "v" + id;
        item.foodType.calorie = kcal;
        item.foodType.sodium = kcal / 10;
        item.foodType.spv = kcal / 50;
        item.foodType100g.calorie = kcal * 100 / grams;
        item.foodType100g.sodium = kcal * 10 / grams;
        item.weight = grams;
        item.weightInGrams = grams;
        return item;
    }

    void plate(FoodItem... foods) {
        // Replaces the shared item list in place, so screens that hold the same list see the new
        // rows.
        main.items.clear();
        main.items.addAll(List.of(foods));
    }

    void openMyPlate() {
        click(R.id.navigation_mode);
        RecyclerView modes = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView_Home_PopUp);
        modes.measure(0, 0);
        modes.layout(0, 0, 1080, 600);
        // The second row of the mode sheet opens My Plate.
        modes.getChildAt(1).performClick();
        idle();
    }

    /** What the search screen hands on in plate-builder mode. */
    void pick(FoodItem food) {
        // The food goes as JSON under SELECTED_FOOD, the argument the plate nutrition screen
        // reads.
        Bundle args = new Bundle();
        args.putString("SELECTED_FOOD", new Gson().toJson(food));
        main.navController.navigate(R.id.nutritionInfoPBFragment, args);
        idle();
    }

    void chooseFromList(int position) {
        // The meal list dialog is an androidx AlertDialog; it is laid out so the list counts as
        // shown and accepts the item click.
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertTrue(list.isShown());
        shadowOf(list).performItemClick(position);
        idle();
    }

    String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives "" when no alert has been shown, so comparisons never meet a null.
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    /** How many alerts shown so far give this message. */
    long alertsSaying(String message) {
        // Counts every shown alert with this message, so repeated identical alerts can be told
        // apart; String.valueOf turns a null message into text instead of failing.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
    }

    JSONObject jsonFile() throws Exception {
        return new JSONObject(JSONFileManager.getData(main));
    }

    @Test
    public void myPlateAddsThePickedFoodAtTheScaleWeightAndGoesBack() throws Exception {
        login("smartchef");
        join("nutriscale");
        // A 200 g rice row is already on the plate; the scale also holds 200 g.
        plate(food("Rice", "11", "147", 200, 260));
        scale.place(200);
        StartApp.settle();
        openMyPlate();
        assertEquals(R.id.myPlateFragment, main.navController.getCurrentDestination().getId());
        RecyclerView rows = main.findViewById(R.id.recycleView_MyPlate);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("260", text(R.id.tvTotal_MyPlate));
        View decor = main.getWindow().getDecorView();
        // The whole window is measured and laid out, and the sliding panel is expanded and drawn
        // over about a second of frames, so the nutrition panel lays out and shows the plate's
        // calories.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ((com.sothree.slidinguppanel.SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout))
                .setPanelState(com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED);
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888)));
        }
        assertEquals("260.0 kcal", text(R.id.tvValue_Calories));

        click(R.id.btnAddFood_MyPlate);
        StartApp.settle();
        // Add food on a nutriscale tares the scale and opens search in plate-builder mode.
        assertTrue(scale.commands().contains("tare"));
        assertEquals(R.id.keywordSearchFragment, main.navController.getCurrentDestination().getId());
        assertTrue(main.navController.getBackStackEntry(R.id.keywordSearchFragment).getArguments().getBoolean("isPlateBuilder"));

        // the search in plate-builder mode: its pick opens the plate's nutrition screen
        EditText keyword = main.findViewById(R.id.tfKeyword_keywordSearch);
        keyword.setText("apple");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = main.findViewById(R.id.lvFoods_keywordSearch);
        await(() -> found.getAdapter() != null && found.getAdapter().getCount() > 1);
        found.measure(0, 0);
        found.layout(0, 0, 1080, 4000);
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            if (((KeywordSearchObject) found.getAdapter().getItem(i)).getFoodName().equals("Apple, raw")) {
                found.performItemClick(found.getChildAt(i), i, i);
                break;
            }
        }
        await(() -> main.navController.getCurrentDestination().getId() == R.id.nutritionInfoPBFragment
                && main.findViewById(R.id.tvValue_Calorie_Info) != null);
        // The scale was tared at 200 g, so 350 g reads 150; the raw apple then gives 78 kcal and
        // 1.50 mg sodium.
        scale.place(350);
        StartApp.settle();
        assertEquals("150", text(R.id.tvWeightReading_Info));
        assertEquals("78.00kcal", text(R.id.tvValue_Calorie_Info));
        assertEquals("1.50mg", text(R.id.tvValue_Sodium_Info));
        // Adding returns to My Plate with the apple as a second row, and the total is 260 + 78 =
        // 338.
        click(R.id.btnAdd_Info);

        assertEquals(R.id.myPlateFragment, main.navController.getCurrentDestination().getId());
        assertEquals(2, main.items.size());
        FoodItem apple = main.items.get(1);
        assertEquals("81001", apple.foodType.foodID);
        assertEquals("147", apple.foodType.unitID);
        assertEquals(150f, apple.weight, 0.01f);
        assertEquals("338", text(R.id.tvTotal_MyPlate));

        // Opening the search again and coming back does not add the food a second time.
        click(R.id.btnAddFood_MyPlate);
        // Coming back from search without a pick must not add the apple again.
        main.onBackPressed();
        idle();
        assertEquals(2, main.items.size());

        click(R.id.btnBack_MyPlate);
        assertEquals(R.id.homeFragment, main.navController.getCurrentDestination().getId());
    }

    @Test
    public void pickedFoodFollowsUnitsManualEntryAndUnknownLogins() throws Exception {
        login("myfitnesspal");
        // A smartchef scale gets no tare command when search opens.
        join("smartchef");
        openMyPlate();
        click(R.id.btnAddFood_MyPlate);
        assertFalse(scale.commands().contains("tare"));

        FoodItem apple = food("Apple", "81234", "226", 100, 52);
        apple.foodType100g.sugar = 4;
        apple.foodType100g.spv = 2;
        pick(apple);
        scale.place(250);
        StartApp.settle();
        // 250 g reads 250 in unit 5, 250 / 1.035 = 241.55 in unit 6 and 0.250 in kilograms;
        // calories stay 52 × 2.5 = 130.
        main.convertUnit(5, true, "");
        assertEquals("250", text(R.id.tvWeightReading_Info));
        main.convertUnit(6, true, "");
        assertEquals("241.55", text(R.id.tvWeightReading_Info));
        main.convertUnit(1, true, "");
        idle();
        assertEquals("0.250", text(R.id.tvWeightReading_Info));
        assertEquals("130.00kcal", text(R.id.tvValue_Calorie_Info));
        // 10 g of sugar is 40 % of the 25 g goal: not red
        assertEquals(Color.BLACK, ((TextView) main.findViewById(R.id.tvValue_Sugar_Info)).getCurrentTextColor());

        // The manual entry dialog rejects a lone dot and stays open; 0.4 in kilograms sets 400 g,
        // so calories become 52 × 4 = 208.
        click(R.id.tvWeightReading_ManualWeight_PBInfo);
        Dialog entry = ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.tfManualEntry)).setText(".");
        entry.findViewById(R.id.btnOK).performClick();
        assertTrue(entry.isShowing());
        ((EditText) entry.findViewById(R.id.tfManualEntry)).setText("0.4");
        entry.findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals(400f, main.weightInGram, 0.01f);
        assertEquals("208.00kcal", text(R.id.tvValue_Calorie_Info));

        // the plate gets the weight in the shown unit and the points of 400 g
        click(R.id.btnAdd_Info);
        // The row keeps 0.4 with unit type 1, and spv is 2 per 100 g × 4 = 8.
        FoodItem added = main.items.get(main.items.size() - 1);
        assertEquals(0.4f, added.weight, 0.001f);
        assertEquals(1, added.weightUnitType);
        assertEquals(8f, added.foodType.spv, 0.01f);
    }

    @Test
    public void fitbitGetsOneLogPerRowWithItsIdUnitAndAmount() throws Exception {
        // A German default locale would print decimal commas; the amounts below must still use
        // dots.
        Locale.setDefault(Locale.GERMANY);
        login("fitbit", Constant.FITBIT_ACCESS_TOKEN, "fitbit-token-2");
        plate(food("Apple", "81001", "147", 150, 78), food("Almonds", "81016", "226", 100, 600));
        openMyPlate();
        click(R.id.btnTrack_MyPlate);
        // Meal position 2 is sent as mealTypeId 3.
        chooseFromList(2);
        await(() -> server.kept("/1/user/-/foods/log.json").size() == 2);
        List<TrackingServices.Kept> logs = server.kept("/1/user/-/foods/log.json");
        // Requests may arrive in either order, so they are sorted by foodId before checking.
        logs.sort((a, b) -> a.params.get("foodId").compareTo(b.params.get("foodId")));
        assertEquals("81001", logs.get(0).params.get("foodId"));
        assertEquals("147", logs.get(0).params.get("unitId"));
        assertEquals("150.00", logs.get(0).params.get("amount"));
        assertEquals("3", logs.get(0).params.get("mealTypeId"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), logs.get(0).params.get("date"));
        // The 100 g almonds in unit 226 are sent as 3.53, while unit 147 keeps grams, as in
        // 150.00.
        assertEquals("3.53", logs.get(1).params.get("amount"));
        await(() -> alert().equals(Constant.Alert_FOODITEMLOGINTOFitbit));
    }

    @Test
    public void homeTracksEachRowToFitbitAndTheDiaryListsAndDeletesThem() throws Exception {
        login("fitbit", Constant.FITBIT_ACCESS_TOKEN, "fitbit-token-2");
        plate(food("Banana, raw", "81002", "147", 120, 107), food("Cheddar Cheese", "81008", "226", 56.7f, 220));
        click(R.id.btnTrack);
        // Each row is logged separately, and each success shows its own alert, hence the count of
        // two.
        chooseFromList(4);
        await(() -> server.kept("/1/user/-/foods/log.json").size() == 2);
        List<TrackingServices.Kept> logs = server.kept("/1/user/-/foods/log.json");
        logs.sort((a, b) -> a.params.get("foodId").compareTo(b.params.get("foodId")));
        assertEquals(List.of("81002", "147", "120.00"), List.of(logs.get(0).params.get("foodId"), logs.get(0).params.get("unitId"), logs.get(0).params.get("amount")));
        assertEquals(List.of("81008", "226", "2.00"), List.of(logs.get(1).params.get("foodId"), logs.get(1).params.get("unitId"), logs.get(1).params.get("amount")));
        await(() -> alertsSaying(Constant.Alert_FOODITEMLOGINTOFitbit) == 2);

        click(R.id.navigation_foodDiary);
        RecyclerView diary = main.findViewById(R.id.rv_FoodDiary);
        // The diary shows at least four entries, the two just logged among them.
        await(() -> diary.getAdapter().getItemCount() >= 4);
        diary.measure(0, 0);
        diary.layout(0, 0, 1080, 4000);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < diary.getChildCount(); i++) {
            names.add(((TextView) diary.getChildAt(i).findViewById(R.id.tvFood_FoodDiary_List)).getText().toString());
        }
        assertTrue(names.containsAll(List.of("Banana, raw", "Cheddar Cheese - Tillamook", "Banana")));
        FitbitLogService log = ReplacementServer.get().service(FitbitLogService.class);
        int kept = log.logs.size();
        // Deleting a diary row drops it from the adapter at once and removes one log from the
        // service.
        diary.getChildAt(names.indexOf("Cheddar Cheese - Tillamook")).findViewById(R.id.btDelete).performClick();
        assertEquals(names.size() - 1, diary.getAdapter().getItemCount());
        await(() -> log.logs.size() == kept - 1);
    }

    @Test
    public void fitbitRefusesEmptyOrUnnamedPlatesAndAWrongToken() throws Exception {
        login("fitbit", Constant.FITBIT_ACCESS_TOKEN, "stale");
        click(R.id.btnTrack);
        // An empty plate and a plate whose only row is still "SELECT" are refused with different
        // alerts and send nothing.
        assertEquals(Constant.MSG_PUTFOODITEMFIRST, alert());
        // A fresh String object, so only a content comparison matches the placeholder name.
        plate(food(new String("SELECT"), null, null, 100, 0));
        click(R.id.btnTrack);
        assertEquals(main.getString(R.string.TELLFOODITEMISFIRST), alert());

        plate(food("Apple", "81234", "147", 150, 78));
        click(R.id.btnTrack);
        chooseFromList(0);
        // The stale token is refused, and the service keeps nothing.
        await(() -> alert().equals("Unable to log food"));
        assertTrue(server.kept.isEmpty());

        // a log that can't reach the service ends as the refused one does
        ReplacementServer.get().down.add("api.fitbit.com/1/user/-/foods/log.json");
        click(R.id.btnTrack);
        chooseFromList(0);
        await(() -> alertsSaying("Unable to log food") == 2);
    }

    @Test
    public void wwTracksEachRowToTheRegionHostAndAsksForALoginWithoutToken() throws Exception {
        login("ww", Constant.WW_TOKEN, "ww-token-1", Constant.WW_Region, "Germany");
        plate(food("Apple", "81234", "147", 150, 78), food("Nuts", "5501", "147", 100, 600));
        click(R.id.btnTrack);
        chooseFromList(2);
        await(() -> server.kept.size() == 2);
        TrackingServices.Kept row = server.kept.get(0);
        // The Germany region picks the German host; meal position 2 is sent as evening.
        assertEquals("cmx.weightwatchers.de", row.host);
        assertEquals("/api/v3/cmx/members/~/trackedFoods/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), row.path);
        assertEquals("evening", row.body.getAsJsonObject().get("timeOfDay").getAsString());
        // The two rows' points add up to 14, which My Plate shows as its total too.
        assertEquals(14, server.kept.get(0).body.getAsJsonObject().get("points").getAsInt()
                + server.kept.get(1).body.getAsJsonObject().get("points").getAsInt());
        await(() -> alert().equals(Constant.Alert_FOODITEMLOGINTOWW));

        // An empty WW token makes tracking ask for a new login and send nothing.
        prefs.edit().putString(Constant.WW_TOKEN, "").commit();
        openMyPlate();
        assertEquals("14", text(R.id.tvTotal_MyPlate));
        click(R.id.btnTrack_MyPlate);
        chooseFromList(0);
        assertEquals("Login expired, please login again", alert());
        assertEquals(2, server.kept.size());

        // a log that can't reach the service ends as a refused one does
        ReplacementServer.get().down.add("cmx.weightwatchers.de/");
        login("ww", Constant.WW_TOKEN, "ww-token-1");
        click(R.id.btnTrack);
        chooseFromList(0);
        await(() -> alert().equals("Unable to log food"));
    }

    @Test
    public void aLogThatCannotReachItsServiceEndsInTheErrorAlertAsARefusedOneDoes() throws Exception {
        // Both services are down from the start, so each account's single log must end in the
        // error alert.
        ReplacementServer.get().down.addAll(List.of("api.fitbit.com/", "cmx."));
        login("fitbit", Constant.FITBIT_ACCESS_TOKEN, "fitbit-token-2");
        plate(food("Apple", "81001", "147", 150, 78));
        openMyPlate();
        click(R.id.btnTrack_MyPlate);
        chooseFromList(0);
        await(() -> alertsSaying("Unable to log food") == 1);

        login("ww", Constant.WW_TOKEN, "ww-token-1");
        openMyPlate();
        click(R.id.btnTrack_MyPlate);
        chooseFromList(0);
        await(() -> alertsSaying("Unable to log food") == 2);
    }

    @Test
    public void smartchefLogsGoOfflineThenToTheFoodServerGuestsAndOthersAreRefused() throws Exception {
        login("smartchef", "SmartChef_User_ID", "u-42");
        prefs.edit().putBoolean(Constant.AUTH_GOOGLEFIT, true).commit();
        plate(food("Apple", "81234", "147", 150, 78));
        click(R.id.btnTrack);
        // With Google Fit authorised, tracking asks about keeping that connection and queues the
        // plate in the JSON file's offlineData.
        assertEquals("Would you like to keep Google Fit connection", alert());
        assertEquals(1, jsonFile().getJSONArray("offlineData").length());

        // Showing Home again uploads the queued log with the user's uid and then empties
        // offlineData.
        main.navController.navigate(R.id.homeFragment);
        await(() -> server.kept("/api/foodlogs").size() == 1);
        JSONObject log = new JSONObject(server.kept("/api/foodlogs").get(0).body.toString()).getJSONObject("data");
        assertEquals("u-42", log.getString("uid"));
        assertTrue(log.getString("foodLog").contains("81234"));
        await(() -> {
            try {
                return jsonFile().getJSONArray("offlineData").length() == 0;
            } catch (Exception e) {
                return false;
            }
        });

        // A guest is refused and nothing is queued; under a myfitnesspal login tracking only shows
        // a coming-soon toast.
        prefs.edit().putBoolean(Constant.AUTH_GOOGLEFIT, false).putBoolean("SmartChef_isAnonymous", true).commit();
        openMyPlate();
        click(R.id.btnTrack_MyPlate);
        assertEquals("this feature is not for guest user", alert());
        assertEquals(0, jsonFile().getJSONArray("offlineData").length());

        login("myfitnesspal");
        click(R.id.btnTrack);
        assertEquals(Constant.TEXT_COMING_SOON, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills the name dialog that the save button opens and confirms it.
     */
    void saveAs(int button, String name) {
        click(button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tfText_Alert)).setText(name);
        dialog.findViewById(R.id.btnOK_Alert).performClick();
        idle();
    }

    @Test
    public void recipesSaveToTheDatabaseOrToWW() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        login("smartchef");
        plate(food("Apple", "81234", "147", 150, 78));
        click(R.id.btnSave);
        // A recipe needs at least two foods.
        assertEquals(main.getString(R.string.SAVERECIPENEEDTWOFOOD), alert());

        plate(food("Apple", "81234", "147", 150.5f, 78), food("Nuts", "5501", "147", 100, 600));
        // The weights add up to 150.5 + 100 = 250.5 g for the recipe, with both ingredients stored
        // by food id.
        saveAs(R.id.btnSave, "Snack");
        assertEquals(main.getString(R.string.RECIPEAVAILABLEFORSELECTION), alert());
        DBManager db = DBManager.getInstance(main);
        List<?> recipes = db.getDataFromDB("SELECT * FROM recipeName WHERE name = 'Snack'");
        assertEquals(1, recipes.size());
        assertEquals("250.5", String.valueOf(((java.util.Map<?, ?>) recipes.get(0)).get("weightInGram")));
        assertEquals(2, db.getDataFromDB("SELECT * FROM recipeIngredients WHERE ingredientID IN ('81234', '5501')").size());

        // Under WW the recipe goes to the region's host instead; the quantity keeps a dot and two
        // decimals despite the German locale.
        login("ww", Constant.WW_TOKEN, "ww-token-1", Constant.WW_Region, "Switzerland - French");
        saveAs(R.id.btnSave, "Lunch box");
        await(() -> alert().equals("Food saved successfully"));
        TrackingServices.Kept recipe = server.kept("/api/v3/cmx/members/~/custom-foods/recipes").get(0);
        assertEquals("cmx.fr.weightwatchers.ch", recipe.host);
        assertEquals("Lunch box", recipe.body.getAsJsonObject().get("name").getAsString());
        assertEquals("150.50", recipe.body.getAsJsonObject().getAsJsonArray("ingredients").get(0).getAsJsonObject().get("quantity").getAsString());
        assertEquals("false", recipe.body.getAsJsonObject().getAsJsonArray("ingredients").get(0).getAsJsonObject().get("isZeroPoints").getAsString());
    }

    @Test
    public void myPlateDeletesARowSavesTheRecipeAndClearsAll() throws Exception {
        login("smartchef");
        FoodItem rice = food("Rice", "11", "147", 200, 260);
        rice.weight = 0.2f;
        rice.weightUnitType = 1;
        plate(food("Apple", "81234", "147", 150, 78), food("Nuts", "5501", "147", 100, 600), rice);
        openMyPlate();
        RecyclerView rows = main.findViewById(R.id.recycleView_MyPlate);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // Deleting the middle row, the nuts, leaves apple and rice: 78 + 260 = 338 kcal.
        rows.getChildAt(1).findViewById(R.id.btDelete).performClick();
        idle();
        rows.layout(0, 0, 1080, 1920);
        assertEquals(2, rows.getChildCount());
        assertEquals("Rice", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_Name)).getText().toString());
        assertEquals("338", text(R.id.tvTotal_MyPlate));
        // the total weight is in grams, the rice weighed in kg
        ((MyPlateFragment) Screens.shown(main)).loadNutritionFacts();
        // The rice weight of 0.2 kg counts as 200 g, so the total is 150 + 200 = 350.0 g.
        assertEquals("350.0 g", text(R.id.tvValue_Total));

        saveAs(R.id.btnSave_MyPlate, "Plate");
        assertEquals(main.getString(R.string.RECIPEAVAILABLEFORSELECTION), alert());
        List<?> recipes = DBManager.getInstance(main).getDataFromDB("SELECT * FROM recipeName WHERE name = 'Plate'");
        // Ingredient names are joined with a trailing "~" after each one.
        assertEquals("Apple~Rice~", ((java.util.Map<?, ?>) recipes.get(0)).get("ingredientsName"));

        click(R.id.btnEdit_MyPlate);
        // Clear All empties the shared items, so Home's list and total are empty too after going
        // back.
        click(R.id.btnClearAll_MyPlate);
        assertTrue(main.items.isEmpty());
        assertEquals("0", text(R.id.tvTotal_MyPlate));
        click(R.id.btnBack_MyPlate);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.home_listView)).getAdapter().getItemCount());
        assertEquals("0", text(R.id.tvTotal));
    }
}
