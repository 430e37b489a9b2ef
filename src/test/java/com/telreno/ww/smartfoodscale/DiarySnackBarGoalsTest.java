/*
 * Robolectric tests that open the food diary, the snack-bar search, the nutrition screens and both
 * goals editors through the app's own navigation, then read the views back. In @Before,
 * ReplacementServer.get() is called before StartApp.launch, and prefs points at the same
 * SMARTCHEF_PREF store the app uses so tests can seed or inspect it. Small helpers find views,
 * click and drain the main looper, poll with await for work done on other threads, lay out
 * RecyclerViews so their rows exist, and submit fields with the Done action.
 */
package com.telreno.ww.smartfoodscale;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telreno.ww.smartfoodscale.Models.NutritionGoals;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.DiaryService;
import server.ReplacementServer;
import standin.ScaleStandIn;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The food diary, the snack bar and the goals screens, opened as a user opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class DiarySnackBarGoalsTest {

    MainActivity main;
    SharedPreferences prefs;

    @Before
    public void start() {
        ReplacementServer.get();
        main = StartApp.launch();
        prefs = main.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
    }

    <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    String text(int id) {
        // Searches from the decor view, so the lookup covers the whole window.
        return text(main.getWindow().getDecorView(), id);
    }

    static void idle() {
        // Runs every task queued on the main looper, including runnables posted from network
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(View v) {
        v.performClick();
        idle();
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), draining the looper each time so UI posts
     * can land. The final assertion fails if the condition still does not hold.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    RecyclerView list(int id) {
        RecyclerView list = view(id);
        list.measure(0, 0);
        // Lays out at 1080 by 1920, so only rows that fit this height become children.
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Reads only the laid-out children, not the adapter's full data.
     */
    List<String> names(int listId, int nameId) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), nameId));
        }
        return names;
    }

    int destination() {
        return main.navController.getCurrentDestination().getId();
    }

    /**
     * These fields save on IME_ACTION_DONE, so setting the text alone would save nothing.
     */
    void done(int fieldId, String value) {
        EditText field = view(fieldId);
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    @Test
    public void foodDiaryListsTheDayShowsDetailsDeletesAndSumsUpAgainstTheGoals() throws Exception {
        // Seeds the main goals as JSON with string values, before the diary is opened.
        prefs.edit().putString(Constant.Nutrition_Goals, "{\"Calories\":\"1000\",\"Carbs\":\"250 g\",\"Fat\":\"67 g\","
                + "\"Protein\":\"100 g\",\"Fiber\":\"30\",\"Sugar\":\"25\",\"Sodium\":\"1500\",\"Potassium\":\"4700\"}").commit();
        click(view(R.id.navigation_foodDiary));
        assertEquals(R.id.foodDiaryFragment, destination());
        // The diary loads asynchronously, so this waits for the three rows.
        await(() -> list(R.id.rv_FoodDiary).getChildCount() == 3);
        assertEquals(Arrays.asList("Oatmeal", "Greek Yogurt - Acme", "Pasta"), names(R.id.rv_FoodDiary, R.id.tvFood_FoodDiary_List));
        View yogurt = list(R.id.rv_FoodDiary).getChildAt(1);
        assertEquals("2", text(yogurt, R.id.tvNum_FoodDiary_List));
        assertEquals("100.00", text(yogurt, R.id.tvCalories_FoodDiary_List));
        // The server's 12:15 UTC is shown in the device's zone, so the expected text is converted
        // the same way and the test holds in any time zone.
        String time = ZonedDateTime.of(LocalDate.now(), LocalTime.of(12, 15), ZoneOffset.UTC)
                .withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm"));
        assertEquals(time, text(yogurt, R.id.tvTime_FoodDiary_List));

        // totals of the day against the saved goals: 145 % of the calories is over, the rest not
        click(view(R.id.btnSummary_FoodDiary));
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView calories = sheet.findViewById(R.id.tvValue_Calorie_NutritionSummary);
        TextView carbs = sheet.findViewById(R.id.tvValue_Carbohydrate_NutritionSummary);
        // 1450 kcal against the 1000 goal is over, so red; 210.6 g of carbs against 250 g is not,
        // so black.
        assertEquals("1450.00kcal", calories.getText().toString());
        assertEquals(Color.RED, calories.getCurrentTextColor());
        assertEquals("210.60g", carbs.getText().toString());
        assertEquals(Color.BLACK, carbs.getCurrentTextColor());
        assertEquals("1051.00mg", ((TextView) sheet.findViewById(R.id.tvValue_Sodium_NutritionSummary)).getText().toString());
        click(sheet.findViewById(R.id.tvNutritionSummary_NutritionSummary));
        assertFalse(sheet.isShowing());

        // no login stored: the flat entry shows as stored; Delete there removes it
        click(list(R.id.rv_FoodDiary).getChildAt(1));
        assertEquals(R.id.FDInfoFragment, destination());
        assertEquals("Greek Yogurt - Acme", text(R.id.tvTitle_FDInfo));
        assertEquals("100.00 g", text(R.id.tvValue_Size_FDInfo));
        assertEquals("10.00g", text(R.id.tvValue_Protein_FDInfo));
        assertEquals("100.00kcal", text(R.id.tvValue_Calories_FDInfo));
        click(view(R.id.btnDelete_FDInfo));
        assertEquals(R.id.foodDiaryFragment, destination());
        // Deletion completes asynchronously, so this waits for the list to shrink to two rows.
        await(() -> list(R.id.rv_FoodDiary).getChildCount() == 2);
        assertEquals(Arrays.asList("Oatmeal", "Pasta"), names(R.id.rv_FoodDiary, R.id.tvFood_FoodDiary_List));

        // the swipe menu's Delete
        click(list(R.id.rv_FoodDiary).getChildAt(0).findViewById(R.id.btDelete));
        assertEquals(Arrays.asList("Pasta"), names(R.id.rv_FoodDiary, R.id.tvFood_FoodDiary_List));
        DiaryService server = ReplacementServer.get().service(DiaryService.class);
        // Waits until the server holds no log with id L1 or L2, then checks that L3 is kept.
        await(() -> server.logs.stream().noneMatch(log -> log.get("id").getAsString().matches("L[12]")));
        assertTrue(server.logs.stream().anyMatch(log -> log.get("id").getAsString().equals("L3")));
    }

    @Test
    public void fitbitDiaryScalesByTheAmountAndWantsAValidToken() throws Exception {
        // A Fitbit login with a token makes the diary read from the Fitbit source.
        prefs.edit().putString(Constant.PREF_LOGIN, "fitbit").putString(Constant.FITBIT_ACCESS_TOKEN, "fitbit-token-1").commit();
        click(view(R.id.navigation_foodDiary));
        await(() -> list(R.id.rv_FoodDiary).getChildCount() == 2);
        assertEquals(Arrays.asList("Banana", "Almonds - Acme"), names(R.id.rv_FoodDiary, R.id.tvFood_FoodDiary_List));
        // Fitbit rows show the meal name in the time field.
        assertEquals("Breakfast", text(list(R.id.rv_FoodDiary).getChildAt(0), R.id.tvTime_FoodDiary_List));

        click(list(R.id.rv_FoodDiary).getChildAt(0));
        assertEquals("118.00 gram", text(R.id.tvValue_Size_FDInfo));
        assertEquals("105.02kcal", text(R.id.tvValue_Calories_FDInfo));
        assertEquals("422.44mg", text(R.id.tvValue_Potassium_FDInfo));
        click(view(R.id.buttonBack_FDInfo));
        assertEquals(R.id.foodDiaryFragment, destination());

        // With a bad token, leaving and reopening the diary has to raise an alert mentioning
        // invalid_token and show no rows.
        prefs.edit().putString(Constant.FITBIT_ACCESS_TOKEN, "expired").commit();
        click(view(R.id.homeFragment));
        click(view(R.id.navigation_foodDiary));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("invalid_token"));
        assertEquals(0, list(R.id.rv_FoodDiary).getChildCount());
    }

    @Test
    public void snackBarFoodFollowsTheScaleUnitTareManualEntryAndItsOwnGoals() throws Exception {
        ScaleStandIn scale = new ScaleStandIn("nutriscale", "00:11:22:33:44:55", "NS-01");
        scale.joinTo(main);
        scale.place(56);
        StartApp.settle();
        click(view(R.id.snackBarSearchFragment));
        await(() -> list(R.id.rv_SnackBar).getChildCount() == 3);
        // rows showing a picture, filtered to the apple that has none: its row shows none
        RecyclerView rows = list(R.id.rv_SnackBar);
        // Every row is painted gray first, so the apple row proves that binding replaces a stale
        // image with the placeholder.
        for (int i = 0; i < 3; i++) {
            ((ImageView) rows.getChildAt(i).findViewById(R.id.imgView_thunmbnail_snackbar_row)).setImageDrawable(new ColorDrawable(Color.GRAY));
        }
        ((EditText) view(R.id.tfSearch_SnackBar)).setText("APPLE");
        idle();
        ImageView thumbnail = list(R.id.rv_SnackBar).getChildAt(0).findViewById(R.id.imgView_thunmbnail_snackbar_row);
        assertEquals(R.drawable.no_img_available, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        ((EditText) view(R.id.tfSearch_SnackBar)).setText("CHOC");
        idle();
        // Upper-case "CHOC" still finds the bar, and exactly one highlight span marks the match.
        assertEquals(Arrays.asList("Chocolate Bar - Cocoa Co"), names(R.id.rv_SnackBar, R.id.tvName_snackbar_row));
        CharSequence name = ((TextView) list(R.id.rv_SnackBar).getChildAt(0).findViewById(R.id.tvName_snackbar_row)).getText();
        assertEquals(1, ((Spanned) name).getSpans(0, name.length(), ForegroundColorSpan.class).length);
        assertEquals("size: 45g calories: 235 kcal", text(list(R.id.rv_SnackBar).getChildAt(0), R.id.tvDetails_snackbar_row));

        click(list(R.id.rv_SnackBar).getChildAt(0));
        assertEquals("Chocolate Bar - Cocoa Co", text(R.id.tv_FoodName_snackbarinfo));
        assertEquals("56", text(R.id.tvWeightReading_snackbarinfo));
        // 235 kcal per 45 g serving scaled to 56 g: 235 × 56 / 45 = 292.44.
        assertEquals("292.44kcal", text(R.id.tvValue_Calorie_snackbarinfo));
        assertEquals("Connected", text(R.id.tvTitle_Alert_snackbarinfo));

        // a live reading; 48 g of sugar is over the 25 g goal, 470 kcal not over 2000
        scale.place(90);
        StartApp.settle();
        // 90 g is two 45 g servings: 235 × 2 = 470.
        assertEquals("470.00kcal", text(R.id.tvValue_Calorie_snackbarinfo));
        assertEquals("70.00mg", text(R.id.tvValue_Sodium_snackbarinfo));
        assertEquals(Color.RED, ((TextView) view(R.id.tvValue_Sugar_snackbarinfo)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) view(R.id.tvValue_Calorie_snackbarinfo)).getCurrentTextColor());

        click(view(R.id.btn_tare_snackbarinfo));
        StartApp.settle();
        assertEquals("0", text(R.id.tvWeightReading_snackbarinfo));

        click(view(R.id.tvWeightReading_ManualWeight_Nutrition_snackbarinfo));
        Dialog manual = ShadowDialog.getLatestDialog();
        ((EditText) manual.findViewById(R.id.tfManualEntry)).setText(".");
        click(manual.findViewById(R.id.btnOK));
        assertTrue(manual.isShowing());
        ((EditText) manual.findViewById(R.id.tfManualEntry)).setText("45");
        click(manual.findViewById(R.id.btnOK));
        assertEquals("45", text(R.id.tvWeightReading_snackbarinfo));
        assertEquals("235.00kcal", text(R.id.tvValue_Calorie_snackbarinfo));

        // the unit list follows the unit codes: grain (7) shows grains and keeps the grams
        click(view(R.id.btnUnitChange_snackbarinfo));
        ListView units = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        shadowOf(units).performItemClick(7);
        idle();
        assertEquals("gn", text(R.id.btnUnitChange_snackbarinfo));
        // 45 g shown in grains is about 694.456; the calories stay the same because the stored
        // grams are kept.
        assertEquals("694.456", text(R.id.tvWeightReading_snackbarinfo));
        assertEquals("235.00kcal", text(R.id.tvValue_Calorie_snackbarinfo));
        shadowOf(units).performItemClick(0);
        idle();

        // Goals opens the snack bar's goals; the saved calorie goal shows on return
        click(view(R.id.btnGoals_snackbar));
        assertEquals(R.id.nutritionsGoalsFragment, destination());
        done(R.id.tf_Calorie_nutritionGoals, "200");
        // Done may or may not leave the editor on its own; either way the test ends up back on the
        // info screen.
        if (destination() == R.id.nutritionsGoalsFragment) {
            main.onBackPressed();
            idle();
        }
        assertEquals(R.id.snackBarNutritionInfoFragment, destination());
        // The calorie goal is saved only under the snack-bar key as "200.0", and the main goals
        // stay unset.
        assertTrue(prefs.getString(Constant.Nutrition_Goals_SnackBar, "").contains("\"Calories\":\"200.0\""));
        assertEquals(null, prefs.getString(Constant.Nutrition_Goals, null));
        scale.place(135);
        StartApp.settle();
        // A new reading leaves the manual 45 on screen, and 235 kcal now exceeds the 200 goal, so
        // the value turns red.
        assertEquals("45", text(R.id.tvWeightReading_snackbarinfo));
        assertEquals(Color.RED, ((TextView) view(R.id.tvValue_Calorie_snackbarinfo)).getCurrentTextColor());

        click(view(R.id.btnBack_snackbarinfo));
        assertEquals(R.id.snackBarSearchFragment, destination());
        main.onBackPressed();
        idle();
        assertEquals(R.id.homeFragment, destination());
    }

    @Test
    public void goalsEditorSavesTheGramsItShows() throws Exception {
        click(view(R.id.snackBarSearchFragment));
        await(() -> list(R.id.rv_SnackBar).getChildCount() == 3);
        click(list(R.id.rv_SnackBar).getChildAt(0));
        click(view(R.id.btnGoals_snackbar));
        done(R.id.tf_Calorie_nutritionGoals, "1600");
        done(R.id.tf_Carbs_nutritionGoals, "40");
        done(R.id.tf_Fat_nutritionGoals, "35");
        // The fields take percentages of the calories: 35 % of 1600 kcal at 9 kcal/g is 62.2 g,
        // shown as "62 g".
        assertEquals("62 g", text(R.id.lbl_fat_nutritionGoals));
        // Protein gets the remaining 25 %: 1600 × 0.25 / 4 = 100 g.
        assertEquals("100 g", text(R.id.lbl_protein_nutritionGoals));
        NutritionGoals saved = new Gson().fromJson(prefs.getString(Constant.Nutrition_Goals_SnackBar, null), NutritionGoals.class);
        assertEquals(62.2, Double.valueOf(saved.Fat), 0.1);
        assertEquals(100, Double.valueOf(saved.Protein), 0.1);

        // a cleared or non-numeric field on Done saves nothing
        done(R.id.tf_Calorie_nutritionGoals, "");
        done(R.id.tf_Carbs_nutritionGoals, ".");
        done(R.id.tf_Fat_nutritionGoals, "");
        // A cleared or "." field leaves the saved JSON exactly as it was.
        assertEquals(new Gson().toJson(saved), prefs.getString(Constant.Nutrition_Goals_SnackBar, null));
    }

    @Test
    public void snackBarTakesReadingsOnlyFromTheFirstScaleHeard() throws Exception {
        click(view(R.id.snackBarSearchFragment));
        await(() -> list(R.id.rv_SnackBar).getChildCount() == 3);
        click(list(R.id.rv_SnackBar).getChildAt(2));
        assertEquals("Apple", text(R.id.tv_FoodName_snackbarinfo));
        main.deviceConnected = "smartchef";
        main.handleScaleLine("W,SC-A,1,40.0");
        main.handleScaleLine("W,SC-B,2,90.0");
        idle();
        // Only the first sender's 40.0 shows; the second scale's line is ignored.
        assertEquals("40.0", text(R.id.tvWeightReading_snackbarinfo));
    }

    @Test
    public void nutri123SettingsSaveGoalsUnitsAndDatabaseAndReadThemBack() throws Exception {
        // A nutri123 login makes the member-login row open the Nutri123 settings screen.
        prefs.edit().putString(Constant.PREF_LOGIN, "nutri123").commit();
        ListView menu = view(R.id.left_drawer);
        View memberLogin = menu.getAdapter().getView(1, null, menu).findViewById(R.id.tvName_snackbar_row);
        click(memberLogin);
        assertEquals(R.id.nutri123NutritionsGoalsFragment, destination());

        done(R.id.tf_Calorie_nutritionGoals_Nutri123, "2000");
        done(R.id.tf_Carbs_nutritionGoals_Nutri123, "50");
        // a lone "." changes nothing
        done(R.id.tf_Fat_nutritionGoals_Nutri123, ".");
        assertEquals("250 g", text(R.id.lbl_protein_nutritionGoals_Nutri123));
        done(R.id.tf_Fat_nutritionGoals_Nutri123, "30");
        // 50 % of 2000 kcal at 4 kcal/g is 250 g of carbs.
        assertEquals("250 g", text(R.id.lbl_carbs_nutritionGoals_Nutri123));
        // 30 % of 2000 kcal at 9 kcal/g is about 66.7 g, shown as "67 g"; protein takes the
        // remaining 20 %: 2000 × 0.2 / 4 = 100 g.
        assertEquals("67 g", text(R.id.lbl_fat_nutritionGoals_Nutri123));
        assertEquals("100 g", text(R.id.lbl_protein_nutritionGoals_Nutri123));

        click(view(R.id.btn_Kj_EnergyUnit_Nutri123));
        click(view(R.id.btn_Kg_DefaultUnit_Nutri123));
        // White text marks the selected button and black the other one.
        assertEquals(Color.WHITE, ((TextView) view(R.id.btn_Kg_DefaultUnit_Nutri123)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) view(R.id.btn_Gram_DefaultUnit_Nutri123)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) view(R.id.btn_Kj_EnergyUnit_Nutri123)).getCurrentTextColor());
        // Picking kJ stores the energy unit as "2".
        assertEquals("2", prefs.getString(Constant.SmartChef_EnergyUnit, ""));

        click(view(R.id.btn_FoodDatabase_Nutri123));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        ((EditText) view(R.id.tf_Sugar_nutritionGoals_Nutri123)).setText("30");
        click(view(R.id.btnSave_nutritionGoals_Nutri123));

        // Leaving and reopening the screen checks that every setting is read back from the stored
        // values.
        main.onBackPressed();
        idle();
        click(menu.getAdapter().getView(1, null, menu).findViewById(R.id.tvName_snackbar_row));
        assertEquals("2000", text(R.id.tf_Calorie_nutritionGoals_Nutri123));
        assertEquals("67 g", text(R.id.lbl_fat_nutritionGoals_Nutri123));
        assertEquals("30", text(R.id.tf_Sugar_nutritionGoals_Nutri123));
        assertEquals(Color.WHITE, ((TextView) view(R.id.btn_Kg_DefaultUnit_Nutri123)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) view(R.id.btn_Kj_EnergyUnit_Nutri123)).getCurrentTextColor());
        assertEquals("USDA", text(R.id.btn_FoodDatabase_Nutri123));
    }
}
