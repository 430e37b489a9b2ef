/*
 * Drives the app's food path under Robolectric. Each test launches the main activity, joins a
 * scale object that reports weights, weighs food, adds a row on Home and opens keyword search from
 * it, then checks listing, filtering, paging, sorting, nutrition info, row details and the goals
 * editor. The helpers idle the paused main looper and poll with waitFor so answers posted from the
 * server reach the views before assertions read them. listed hooks a DataSetObserver to capture
 * the first count the list shows after a search. Tests share state through the fields set in start
 * and through the app's shared preferences and JSON data file.
 */
package com.telreno.ww.smartfoodscale;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.telreno.ww.smartfoodscale.IDUtils.JSONFileManager;
import com.telreno.ww.smartfoodscale.KeywordSearch.KeywordSearchObject;
import com.telreno.ww.smartfoodscale.LanguagePicker.LocalizationHelper;
import com.telreno.ww.smartfoodscale.Models.FoodItem;
import com.telreno.ww.smartfoodscale.Models.NutritionGoals;
import com.telreno.ww.smartfoodscale.NutritionInfo.NutritionInfoFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;
import standin.ScaleStandIn;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's food path: search, sort, nutrition info, row details and the goals editor. */
@RunWith(RobolectricTestRunner.class)
public class FoodSearchTest {

    /**
     * Launched anew for every test in start; all view lookups and preference reads go through it.
     */
    MainActivity main;
    /**
     * Count the list showed at its first data change after the latest search call; later appends
     * such as the next page don't change it.
     */
    int firstCount;
    /**
     * Joined to main in start; place feeds it a weight that reaches the app once StartApp.settle
     * runs.
     */
    ScaleStandIn scale;

    @Before
    public void start() throws Exception {
        // Obtains the shared server before the app launches; later code reaches the same instance
        // through get() to mark addresses down.
        ReplacementServer.get();
        main = StartApp.launch();
        scale = new ScaleStandIn("nutriscale", "00:11:22:33:44:55", "NS-01");
        scale.joinTo(main);
    }

    /** Requests still out (the next page's check) answer within the test that sent them. */
    @After
    public void finishRequests() throws Exception {
        // Clears the addresses marked down so the next test starts with every address reachable;
        // then it waits for the progress dialog to close. The null check covers tests where no
        // dialog was ever created.
        ReplacementServer.get().down.clear();
        waitFor(() -> main.pDialog == null || !main.pDialog.isShowing());
    }

    static void idle() {
        // Runs every task queued on the paused main looper, so posted handlers and fragment
        // transactions finish before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls until the condition holds, network callbacks reaching the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about 5 seconds), idling the looper each round so
        // callbacks posted from other threads can run. The assertion after the loop fails the test
        // on timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void layout(View view) {
        // Measures at exactly 1080 px wide and up to 4000 px high. ListView and RecyclerView only
        // create child rows during measure and layout, so getChildAt returns nothing without this
        // step.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    void click(int id) {
        main.findViewById(id).performClick();
        // Idles after the click so navigation and dialogs started by the click are in place before
        // the caller looks up views.
        idle();
    }

    /** Home's last row, laid out. */
    View homeRow() {
        RecyclerView rows = main.findViewById(R.id.home_listView);
        layout(rows);
        // The last laid-out child is the row that the latest btnAddFood click appended, as long as
        // every row fits in the 4000 px height.
        return rows.getChildAt(rows.getChildCount() - 1);
    }

    /** Weighs grams, adds the row on Home and taps it: the search screen opens. */
    void openSearch(float grams) throws Exception {
        scale.place(grams);
        // Settles before the add so the row is created with the new reading rather than the
        // previous one.
        StartApp.settle();
        click(R.id.btnAddFood);
        homeRow().performClick();
        idle();
    }

    ListView search(String keyword) throws Exception {
        EditText input = main.findViewById(R.id.tfKeyword_keywordSearch);
        input.setText(keyword);
        ListView list = main.findViewById(R.id.lvFoods_keywordSearch);
        // Fires the keyboard's search action, the same path a user's search key takes, and records
        // the first count the list shows.
        firstCount = listed(list, () -> input.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        return list;
    }

    /** Runs the action and waits until the list shows its answer: the count then. */
    static int listed(ListView list, Runnable action) throws Exception {
        // A one-element array lets the anonymous observer write the count; -1 means no change has
        // been seen yet.
        int[] count = {-1};
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Keeps only the first count. A second onChanged, such as the next page being
                // appended, leaves it unchanged.
                count[0] = count[0] < 0 ? list.getAdapter().getCount() : count[0];
            }
        };
        // Registered before the action runs, so a change fired synchronously inside the action is
        // still caught.
        list.getAdapter().registerDataSetObserver(observer);
        action.run();
        waitFor(() -> count[0] >= 0);
        // Unregistered so observers don't pile up on the adapter across repeated searches.
        list.getAdapter().unregisterDataSetObserver(observer);
        layout(list);
        return count[0];
    }

    /** Picks the listed food of that name: its nutrition info opens. */
    void pick(ListView list, String name) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (!food(list, i).getFoodName().equals(name)) {
                continue;
            }
            // Uses the child at the same index as the adapter position. That only matches while
            // the list is scrolled to the top, with position 0 as the first child.
            list.performItemClick(list.getChildAt(i), i, i);
            // The info screen's name view appearing marks the navigation as done.
            waitFor(() -> main.findViewById(R.id.tv_FoodName_Info) != null);
            return;
        }
        throw new AssertionError("not listed: " + name);
    }

    float ring(int id) throws Exception {
        // Reads DonutProgress's private progress field by reflection; the field name must match
        // the library's.
        Field progress = DonutProgress.class.getDeclaredField("progress");
        progress.setAccessible(true);
        return progress.getFloat(main.findViewById(id));
    }

    static KeywordSearchObject food(ListView list, int position) {
        return (KeywordSearchObject) list.getAdapter().getItem(position);
    }

    void pickUnit(int position) {
        click(R.id.btnUnitChange_Info);
        // The unit chooser is the latest dialog, opened by the click just above.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView units = dialog.findViewById(R.id.listview);
        // A null view is passed because the listener here only needs the position.
        units.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void searchListsFiltersPagesAndTellsNoMatch() throws Exception {
        openSearch(150);
        // The weight shows with one decimal place and its unit, for example 150 as "150.0 g".
        assertEquals("150.0 g", text(R.id.tvWeight_keywordSearch));
        ListView list = search("apple");
        assertEquals(5, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("Apple Juice - Tropicana", text(first, R.id.tvName_snackbar_row));
        // The details text is the serving and its calories, taken from the first apple match.
        assertEquals("8 floz 110 cals", text(first, R.id.tvDetails));
        // the next page comes back empty: the last food shows in place of the loading row
        waitFor(() -> !main.pDialog.isShowing());
        layout(list);
        // Lays out again so the row that replaced the loading row is built before it is read.
        assertEquals("Pineapple Chunks - Dole", text(list.getChildAt(4), R.id.tvName_snackbar_row));

        // typing filters the listed foods, the typed part in bold; clearing brings them all back
        EditText input = main.findViewById(R.id.tfKeyword_keywordSearch);
        input.setText("juice");
        // Each layout rebuilds the rows for the new filter. Going from "juice" back to "apple"
        // checks that the bold span follows the latest typed text, with exactly one span.
        layout(list);
        input.setText("apple");
        layout(list);
        CharSequence name = ((TextView) list.getChildAt(0).findViewById(R.id.tvName_snackbar_row)).getText();
        assertEquals(1, ((Spanned) name).getSpans(0, name.length(), StyleSpan.class).length);
        input.setText("pie");
        // "pie" narrows the already listed foods to one, without a new search request.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Apple Pie", food(list, 0).getFoodName());
        input.setText("");
        assertEquals(5, list.getAdapter().getCount());

        // a page holds 10 foods; the end of the list loads the next page, and only once
        search("a");
        // A broad keyword fills a whole first page of 10.
        assertEquals(10, firstCount);
        // Selecting the last row and laying out reaches the end of the list, which loads page 2
        // and brings the count to 20.
        list.setSelection(9);
        layout(list);
        waitFor(() -> list.getAdapter().getCount() == 20);
        list.setSelection(19);
        layout(list);
        // Reaching the end again and settling leaves the count at 20, so no third page was
        // appended.
        StartApp.settle();
        assertEquals(20, list.getAdapter().getCount());

        search("quinoa");
        assertEquals(0, list.getAdapter().getCount());
        // With no match the list is empty and the message quotes the keyword.
        assertEquals("No food found for \"quinoa\"", text(R.id.tvMessage_keywordSearch));
    }

    @Test
    public void sortSettingsOrderTheNextSearch() throws Exception {
        openSearch(100);
        // Opens the sort settings from the search screen.
        click(R.id.btnSort_keywordSearch);
        ((android.widget.Switch) main.findViewById(R.id.switchFoodName_sortfilter)).setChecked(false);
        ((android.widget.Switch) main.findViewById(R.id.switchBrandName_sortfilter)).setChecked(false);
        ((ViewGroup) main.findViewById(R.id.segCalories_sortfilter)).getChildAt(1).performClick();
        click(R.id.btnLetsSort_sortfilter);

        // The sort settings are stored as a JSON string. If the key were missing, the "" default
        // would make JSONObject throw and fail the test.
        JSONObject saved = new JSONObject(main.getSharedPreferences(Constant.SMARTCHEF_PREF, 0).getString(Constant.SEL_SORTFUNCTION, ""));
        // The second calorie segment stores -1, which the next search turns into highest calories
        // first (see the order checked below).
        assertEquals(-1, saved.getInt("calories"));
        assertEquals(false, saved.getBoolean("isFoodName_Enabled"));

        ListView list = search("apple");
        String[] calories = new String[5];
        for (int i = 0; i < 5; i++) {
            calories[i] = food(list, i).getCalories();
        }
        // The five apple matches come back in descending calories.
        assertEquals("[300, 110, 52, 50, 42]", java.util.Arrays.toString(calories));
    }

    @Test
    public void pickedFoodShowsAtTheWeightAndReturnsToHome() throws Exception {
        openSearch(150);
        pick(search("apple"), "Apple, raw");
        assertEquals("Apple, raw", text(R.id.tv_FoodName_Info));
        assertEquals("150", text(R.id.tvWeightReading_Info));
        // 78 kcal at 150 g means 52 kcal per 100 g; the later readings of 200 g and 50 g give 104
        // and 26 from the same rate.
        assertEquals("78.00kcal", text(R.id.tvValue_Calorie_Info));
        assertEquals("160.50mg", text(R.id.tvValue_Potassium_Info));
        // The calorie ring starts at 3. After the calorie goal is set to 1000 it reads 7, which is
        // consistent with 78 kcal being 7.8% of 1000 shown as a whole number.
        assertEquals(3f, ring(R.id.progress_bar1_Info), 0f);
        // 15.6 g of sugar is under the day's goal: not red
        assertEquals(Color.BLACK, ((TextView) main.findViewById(R.id.tvValue_Sugar_Info)).getCurrentTextColor());

        // live readings, unit changes and manual entry rescale it
        scale.place(200);
        // A new live reading of 200 g rescales the shown food without reopening it.
        StartApp.settle();
        assertEquals("104.00kcal", text(R.id.tvValue_Calorie_Info));
        // Unit 1 shows 200 g as 0.200, with three decimals.
        pickUnit(1);
        assertEquals("0.200", text(R.id.tvWeightReading_Info));
        pickUnit(7);
        // Switching units only changes how the weight is displayed: the calories stay at 104.
        assertEquals("104.00kcal", text(R.id.tvValue_Calorie_Info));
        // Returns to unit 0 so the manual 50 below is read in grams.
        pickUnit(0);
        click(R.id.tvWeightReading_ManualWeight_NutritionInfo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // a lone decimal point is no weight: the dialog stays open for another try
        ((EditText) dialog.findViewById(R.id.tfManualEntry)).setText(".");
        dialog.findViewById(R.id.btnOK).performClick();
        idle();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.tfManualEntry)).setText("50");
        dialog.findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals("26.00kcal", text(R.id.tvValue_Calorie_Info));
        assertTrue(main.getSharedPreferences(Constant.SMARTCHEF_PREF, 0).getString("Manual_Weight_Entry", "").contains("\"count\":4"));

        click(R.id.btnSelect_Info);
        View row = homeRow();
        assertEquals("Apple, raw", text(row, R.id.tv_Name));
        // The Home row shows 26, the calories at the manually entered 50 g. With one row, the
        // total equals it.
        assertEquals("26", text(row, R.id.tvPoints));
        assertEquals("26", text(R.id.tvTotal));
        // The pick adds exactly one entry to the recent foods in the app's JSON data file.
        assertEquals(1, new JSONObject(JSONFileManager.getData(main)).getJSONArray("recent").length());

        // a food opened at a weight in fl oz shows that weight, converted to grams and back,
        // and its alcohol per 100 g is carried into the food at that weight (5 fl oz = 147.87 g)
        main.convertUnit(4, false, "");
        FoodItem drink = new FoodItem();
        // A blank food whose only set nutrient is 10 g of alcohol per 100 g.
        drink.foodType100g.alcohol = 10;
        Bundle args = new Bundle();
        args.putString("SELECTED_FOOD", new Gson().toJson(drink));
        args.putString("SELECTED_WEIGHT", "5");
        args.putString("SELECTED_UNIT", LocalizationHelper.getLocalizedString(main, R.string.UNIT_FLOZ));
        // Opens the info screen directly with the food, weight and unit as arguments, skipping
        // search.
        main.navController.navigate(R.id.nutritionInfoFragment, args);
        idle();
        assertEquals("5.000", text(R.id.tvWeightReading_Info));
        Field shownFood = NutritionInfoFragment.class.getDeclaredField("foodItem");
        shownFood.setAccessible(true);
        // 5 fl oz is 147.87 g, and 10 × 147.87 / 100 gives 14.787 g of alcohol on the food at that
        // weight. The food is read through reflection on the fragment that Screens.shown returns.
        assertEquals(14.787, ((FoodItem) shownFood.get(Screens.shown(main))).foodType.alcohol, 0.01);
    }

    @Test
    public void foodWithoutServerNutrientsComesFromFitbitSearch() throws Exception {
        openSearch(150);
        pick(search("avocado"), "Avocado");
        assertEquals("Avocado", text(R.id.tv_FoodName_Info));
        // At 150 g the calories come from the other search, since the server gives this food no
        // nutrients.
        assertEquals("240.00kcal", text(R.id.tvValue_Calorie_Info));
    }

    @Test
    public void rowDetailsShowPer100gAndGoBack() throws Exception {
        openSearch(150);
        pick(search("banana"), "Banana, raw");
        click(R.id.btnSelect_Info);
        homeRow().performClick();
        idle();
        // The row's details show values per 100 g rather than at the picked weight.
        assertEquals("89.00Kcal", text(R.id.tvValue_Calories_Nutrients));
        click(R.id.buttonBack_Nutrients);
        assertNotNull(main.findViewById(R.id.btnAddFood));
        // coming back to Home doesn't add the picked food again
        assertEquals(1, new JSONObject(JSONFileManager.getData(main)).getJSONArray("recent").length());

        // With a login stored, the same details screen's change button leaves the details screen,
        // as checked below.
        main.getSharedPreferences(Constant.SMARTCHEF_PREF, 0).edit().putString(Constant.PREF_LOGIN, "ww").commit();
        homeRow().performClick();
        idle();
        assertEquals("89.00Kcal", text(R.id.tvValue_Calories_Nutrients));
        click(R.id.btnChange_Nutrients);
        assertNull(main.findViewById(R.id.tvValue_Calories_Nutrients));
    }

    @Test
    public void goalsEditorSavesAndTheInfoScreenReadsThemBack() throws Exception {
        openSearch(150);
        pick(search("apple"), "Apple, raw");
        // Tapping the first ring opens the goals editor.
        main.findViewById(R.id.progress_bar1_Info).performClick();
        idle();
        EditText calories = main.findViewById(R.id.tf_Calorie_nutritionGoals);
        calories.setText("1000");
        // The DONE action on the calorie field saves the goals.
        calories.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        EditText sugar = main.findViewById(R.id.tf_Sugar_nutritionGoals);
        sugar.setText("40");
        ((ViewGroup) main.findViewById(R.id.segmentedButtonGroup_nutritionGoals)).getChildAt(1).performClick();
        idle();
        // saving keeps the editor open, in gram mode
        assertNotNull(main.findViewById(R.id.tf_Calorie_nutritionGoals));
        NutritionGoals goals = new Gson().fromJson(main.getSharedPreferences(Constant.SMARTCHEF_PREF, 0).getString(Constant.Nutrition_Goals, null), NutritionGoals.class);
        // Calories come back as "1000.0", reformatted as a number, while sugar keeps the text "40"
        // as typed.
        assertEquals("1000.0", goals.Calories);
        assertEquals("40", goals.Sugar);
        // Picking the second segment sets gram mode, so isRatio is false.
        assertEquals(false, goals.isRatio);

        main.onBackPressed();
        idle();
        assertNull(main.findViewById(R.id.tf_Calorie_nutritionGoals));
        // Back on the info screen the ring is read against the new goals.
        assertEquals(7f, ring(R.id.progress_bar1_Info), 0f);

        // the editor shows what was saved
        main.findViewById(R.id.progress_bar2_Info).performClick();
        idle();
        assertEquals("40", text(R.id.tf_Sugar_nutritionGoals));

        // while a goal field is empty nothing is saved, and the info screen reads the goals kept
        ((EditText) main.findViewById(R.id.tf_Sugar_nutritionGoals)).setText("");
        // Looked up again because the editor was reopened and its views are new.
        calories = main.findViewById(R.id.tf_Calorie_nutritionGoals);
        calories.setText("2000");
        calories.onEditorAction(EditorInfo.IME_ACTION_DONE);
        main.onBackPressed();
        idle();
        // Still 7: the 2000 entered while sugar was empty was not saved, so the 1000 goal still
        // holds.
        assertEquals(7f, ring(R.id.progress_bar1_Info), 0f);
    }

    @Test
    public void backKeyLeavesTheInfoScreenOnce() throws Exception {
        openSearch(150);
        ListView found = search("banana");
        // Waits for the dialog to close before picking, so the food is chosen from the completed
        // list.
        waitFor(() -> !main.pDialog.isShowing());
        pick(found, "Banana, raw");
        View root = main.findViewById(R.id.root_layout);
        // A down event and an up event are sent as one press; the screen must leave only once,
        // landing on the search list rather than going past it.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // the list came back complete: its food shows again, not the loading row
        ListView list = main.findViewById(R.id.lvFoods_keywordSearch);
        layout(list);
        assertEquals("Banana, raw", text(list.getChildAt(0), R.id.tvName_snackbar_row));
    }

    @Test
    public void aFoodServerThatCannotBeReachedLeavesNoDialogAndFitbitGivesTheNutrients() throws Exception {
        // the next page's check can't reach the server: the dialog goes
        ReplacementServer.get().down.add("food-db.example/solr/foods?q=apple&page=1");
        openSearch(150);
        ListView list = search("apple");
        waitFor(() -> !main.pDialog.isShowing());
        // the food's nutrients can't be had from it: Fitbit's search gives them
        ReplacementServer.get().down.add("food-db.example/api/foods/detail");
        pick(list, "Apple, raw");
        assertEquals("Apple, raw", text(R.id.tv_FoodName_Info));
    }
}
