/*
 * Robolectric tests that drive the login flows through the app's own UI: the side menu opens the
 * service grid, a pick leads to the web or Smart Chef login, and the outcome is checked in shared
 * preferences and in the fragment on screen. Each test launches a fresh activity through
 * StartApp.launch. pickService, redirect and alertMessage wrap the steps that repeat. After each
 * click the tests drain the main looper so that posted navigation runs before the assertions.
 */
package com.telreno.ww.smartfoodscale;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telreno.ww.smartfoodscale.Home.HomeFragment;
import com.telreno.ww.smartfoodscale.Nutri123.Nutri123NutritionsGoalsFragment;
import com.telreno.ww.smartfoodscale.SmartChef.ForgotPasswordFragment;
import com.telreno.ww.smartfoodscale.SmartChef.LoginFragment;
import com.telreno.ww.smartfoodscale.ThirdPartyLogin.ThirdPartyLoginAdapter;
import com.telreno.ww.smartfoodscale.ThirdPartyLogin.ThirdPartyLoginFragment;
import com.telreno.ww.smartfoodscale.ThirdPartyLogin.ThirdPartyLoginObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.DiaryService;
import server.ReplacementServer;
import standin.StartApp;

import static com.telreno.ww.smartfoodscale.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The member-login row of the side menu. It opens the grid when no login is stored, and the
     * settings screen once one is, as the tests below show.
     */
    static final int MEMBER_LOGIN_ROW = 1;

    /** Opens the grid from the side menu and picks the service named name. */
    static void pickService(MainActivity main, String name) {
        // Asserts the grid, so this helper works only while no login is stored.
        clickMenuRow(main, MEMBER_LOGIN_ROW);
        assertTrue(shown(main) instanceof ThirdPartyLoginFragment);
        GridView grid = main.findViewById(R.id.grid_thirdpartylogin);
        // Matches on the display name across the adapter's current items and passes the index as
        // both position and id.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ThirdPartyLoginObject) grid.getAdapter().getItem(i)).getName().equals(name)) {
                grid.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Fails when no listed item has the name, for example after a filter has hidden it.
        fail("no service " + name);
    }

    static void redirect(MainActivity main, String url) {
        WebView webView = main.findViewById(R.id.webView_login);
        // Calls the installed WebViewClient directly, since the WebView here does not follow
        // redirects. The assertion confirms that the URL was intercepted rather than loaded.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        idle();
    }

    static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Reads and dismisses the latest alert, so each call checks one message.
        String message = shadowOf(alert).getMessage().toString();
        alert.dismiss();
        return message;
    }

    @Test
    public void wwFromTheGridLogsInOnTheWebAndHomeFollows() {
        MainActivity main = StartApp.launch();
        pickService(main, "WW");
        assertEquals("ww", prefs(main).getString(Constant.PREF_LOGIN, null));
        WebView webView = main.findViewById(R.id.webView_login);
        // Checks the authorize URL from WW_LOGIN_URL, chosen because PREF_LOGIN is "ww".
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://cmx.weightwatchers.com/oauth2/authorize"));

        // The token is only in the fragment, so '#' becomes '?' before parsing.
        redirect(main, "https://food-db.example/oauth/callback#access_token=ww-token-1&token_type=Bearer");
        assertEquals("ww-token-1", prefs(main).getString(Constant.WW_TOKEN, null));
        assertTrue(shown(main) instanceof HomeFragment);
        // After the redirect closes the web login, Home shows the WW label.
        assertEquals("SmartPoints", ((TextView) main.findViewById(R.id.tvPoints_home)).getText().toString());
    }

    @Test
    public void fitbitTokenFromTheRedirectIsTheOneTrackingSends() {
        MainActivity main = StartApp.launch();
        pickService(main, "Fitbit");
        // A query and a fragment together: '#' becomes '&', so access_token is still found.
        redirect(main, "https://food-db.example/oauth/callback?state=s1#access_token=fb-token-9&expires_in=604800");
        assertEquals("fb-token-9", ((HomeFragment) shown(main)).getAccessToken());
        // Only the Fitbit key is written; the WW token stays absent.
        assertNull(prefs(main).getString(Constant.WW_TOKEN, null));
    }

    @Test
    public void iconsSortByUseOnlyInAutoModeAndTheFilteredItemIsPicked() {
        MainActivity main = StartApp.launch();
        // Baking Ratios has no login screen, so the pick goes straight back to Home.
        pickService(main, "Baking Ratios");
        assertTrue(shown(main) instanceof HomeFragment);
        prefs(main).edit().putString(Constant.AUTO_ICON_SORT, "Auto").commit();
        // With a login stored, the menu row opens the settings screen, and its log-out button
        // leads to the grid.
        clickMenuRow(main, MEMBER_LOGIN_ROW);
        main.findViewById(R.id.btnLogOut_Nutri123).performClick();
        idle();
        GridView grid = main.findViewById(R.id.grid_thirdpartylogin);
        // Auto sorting puts Baking Ratios first, the only service with a count of 1.
        assertEquals("Baking Ratios", ((ThirdPartyLoginObject) grid.getAdapter().getItem(0)).getName());

        main.onBackPressed();
        idle();
        prefs(main).edit().putString(Constant.AUTO_ICON_SORT, "Manual").commit();
        clickMenuRow(main, MEMBER_LOGIN_ROW);
        grid = main.findViewById(R.id.grid_thirdpartylogin);
        // In Manual mode the stored order is kept, so the first array entry leads.
        assertEquals("Smart Chef", ((ThirdPartyLoginObject) grid.getAdapter().getItem(0)).getName());

        ((ThirdPartyLoginAdapter) grid.getAdapter()).filter("fit");
        // Position 0 of the filtered grid has to resolve to Fitbit through the adapter's getItem.
        grid.performItemClick(null, 0, 0);
        idle();
        assertEquals("fitbit", prefs(main).getString(Constant.PREF_LOGIN, null));
    }

    @Test
    public void smartChefMemberSignsInTracksAndTheDiaryListsTheLog() throws Exception {
        MainActivity main = StartApp.launch();
        pickService(main, "Smart Chef");
        assertTrue(shown(main) instanceof LoginFragment);
        EditText email = main.findViewById(R.id.tfEmail_login);
        Button login = main.findViewById(R.id.btnLogin_login);
        login.performClick();
        // Validation runs in order: a missing email is reported before a missing password.
        assertEquals("Please Enter Email", alertMessage());
        email.setText("cook@example.com");
        login.performClick();
        assertEquals("Please Enter Password", alertMessage());
        ((EditText) main.findViewById(R.id.tfPassword_login)).setText("secret");
        login.performClick();
        idle();
        String uid = prefs(main).getString("SmartChef_User_ID", "");
        assertFalse(uid.isEmpty());
        assertEquals("cook@example.com", prefs(main).getString("SmartChef_User_Email", null));
        assertTrue(shown(main) instanceof HomeFragment);
        // The Smart Chef login switches the Home nutrition header to its theme colour.
        assertEquals(Color.parseColor(Constant.ColorTheme_SmartChef), ((ColorDrawable) main.findViewById(R.id.tvNutritionFacts).getBackground()).getColor());

        // The plate item is added directly to the activity's items before Track is pressed.
        main.items.add(PlateTrackingTest.food("Kale Salad", "81099", "147", 120, 60));
        main.findViewById(R.id.btnTrack).performClick();
        assertEquals("The food item(s) is now logged into your Smartchef account", alertMessage());
        main.navController.navigate(R.id.homeFragment);
        DiaryService diary = ReplacementServer.get().service(DiaryService.class);
        // Tracking reaches the server asynchronously, so this polls until a log carrying this
        // user's uid arrives.
        waitFor(() -> diary.logs.stream().anyMatch(log -> log.has("uid") && log.get("uid").getAsString().equals(uid)));
        main.findViewById(R.id.navigation_foodDiary).performClick();
        idle();
        RecyclerView rows = main.findViewById(R.id.rv_FoodDiary);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        // A measure and layout pass makes the RecyclerView create its child rows so their text can
        // be read.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 4000);
        boolean listed = false;
        for (int i = 0; i < rows.getChildCount(); i++) {
            listed |= ((TextView) rows.getChildAt(i).findViewById(R.id.tvFood_FoodDiary_List)).getText().toString().equals("Kale Salad");
        }
        assertTrue(listed);
    }

    @Test
    public void smartChefForgotPasswordSendsTheResetGuestEntersAndOnlyLogOutForgets() {
        MainActivity main = StartApp.launch();
        pickService(main, "Smart Chef");
        main.findViewById(R.id.btnForgot_login).performClick();
        idle();
        assertTrue(shown(main) instanceof ForgotPasswordFragment);
        EditText resetEmail = main.findViewById(R.id.tfEmail_ForgotPas);
        Button submit = main.findViewById(R.id.btnSubmit_ForgotPas);
        submit.performClick();
        assertEquals("Please Enter Email", alertMessage());
        resetEmail.setText("not-an-email");
        submit.performClick();
        assertEquals("Please Enter Valid Email", alertMessage());
        resetEmail.setText("cook@example.com");
        submit.performClick();
        idle();
        assertEquals("Reset link sent successfully", alertMessage());
        // One press of the back key goes back to the login, and no further.
        shown(main).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(main).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(shown(main) instanceof LoginFragment);
        main.findViewById(R.id.btnForgot_login).performClick();
        idle();
        main.findViewById(R.id.btnBack_ForgotPas).performClick();
        idle();

        main.findViewById(R.id.btnGuest_login).performClick();
        idle();
        assertTrue(prefs(main).getBoolean("SmartChef_isAnonymous", false));
        assertEquals("smartchef", prefs(main).getString(Constant.PREF_LOGIN, null));
        assertTrue(shown(main) instanceof HomeFragment);

        clickMenuRow(main, MEMBER_LOGIN_ROW);
        // As a guest with a stored login, the same row opens the settings screen instead of the
        // grid.
        assertTrue(shown(main) instanceof Nutri123NutritionsGoalsFragment);
        main.onBackPressed();
        idle();
        assertEquals("smartchef", prefs(main).getString(Constant.PREF_LOGIN, null));
        clickMenuRow(main, MEMBER_LOGIN_ROW);
        main.findViewById(R.id.btnLogOut_Nutri123).performClick();
        idle();
        assertFalse(prefs(main).contains("SmartChef_isAnonymous"));
        // Logging out removes both the guest flag and PREF_LOGIN, not just their values.
        assertFalse(prefs(main).contains(Constant.PREF_LOGIN));
        assertTrue(shown(main) instanceof ThirdPartyLoginFragment);
        // the grid took the settings' place: the next login lands on Home
        GridView grid = main.findViewById(R.id.grid_thirdpartylogin);
        ((ThirdPartyLoginAdapter) grid.getAdapter()).filter("Baking");
        grid.performItemClick(null, 0, 0);
        idle();
        assertTrue(shown(main) instanceof HomeFragment);
        // No previous entry remains: Home is the root after the grid replaced the settings screen
        // and was popped.
        assertNull(main.navController.getPreviousBackStackEntry());
    }
}
