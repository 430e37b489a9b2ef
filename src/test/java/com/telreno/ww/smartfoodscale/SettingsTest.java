/*
 * Drives the side menu's regional-settings and language screens under Robolectric. It checks that
 * each choice is saved in the shared preferences, shows on the screen and on its menu row, and is
 * read back later. Both tests start from a launched MainActivity and open a screen with
 * clickMenuRow at fixed row positions. They idle the main looper after each click that navigates,
 * so the nav host's shown fragment has changed before it is checked.
 */
package com.telreno.ww.smartfoodscale;

import android.app.AlertDialog;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.telreno.ww.smartfoodscale.Home.HomeFragment;
import com.telreno.ww.smartfoodscale.LanguagePicker.LanguagePickerFragment;
import com.telreno.ww.smartfoodscale.ThirdPartyLogin.CountryPickerFragment;
import com.telreno.ww.smartfoodscale.ThirdPartyLogin.RegionalSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import standin.StartApp;

import static com.telreno.ww.smartfoodscale.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Adapter positions of the side menu's region and language rows; if the menu adapter adds or
     * reorders rows, these must follow.
     */
    static final int REGION_ROW = 17, LANGUAGE_ROW = 18;

    static String text(MainActivity main, int id) {
        return ((Button) main.findViewById(id)).getText().toString();
    }

    @Test
    public void regionalSettingsStoreRegionSortAndVoiceAndReadThemBack() {
        MainActivity main = StartApp.launch();
        clickMenuRow(main, REGION_ROW);
        assertTrue(shown(main) instanceof RegionalSettingsFragment);

        main.findViewById(R.id.btnRegion_regionalsettings).performClick();
        idle();
        assertTrue(shown(main) instanceof CountryPickerFragment);
        // The country picker's root view is itself the ListView, so its items are the region names
        // as strings.
        ListView regions = (ListView) shown(main).getView();
        // Clicks every row equal to Germany instead of a fixed position, so the test does not
        // depend on the list's order.
        for (int i = 0; i < regions.getCount(); i++) {
            if (regions.getItemAtPosition(i).equals("Germany")) {
                regions.performItemClick(null, i, i);
            }
        }
        idle();
        assertEquals("Germany", prefs(main).getString(Constant.WW_Region, null));
        assertEquals("Germany", text(main, R.id.btnRegion_regionalsettings));
        assertEquals("Germany", menuRowButtonText(main, REGION_ROW));

        main.findViewById(R.id.btn_seg_auto_AutoIconSort).performClick();
        assertEquals("Auto", prefs(main).getString(Constant.AUTO_ICON_SORT, null));
        main.findViewById(R.id.btnVoiceGender_regionalsettings).performClick();
        idle();
        // Item 1 of the voice-gender dialog is expected to store Male.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("Male", prefs(main).getString(Constant.VOICE_GENDER, null));
        ((SeekBar) main.findViewById(R.id.seekbar_speed_regionalsettings)).setProgress(15);
        // Progress 15 is stored as a speed of 1.5, one tenth of the progress.
        assertEquals(1.5f, prefs(main).getFloat(Constant.VOICE_SPEED, 0), 0.001f);
        main.findViewById(R.id.btnVoiceTest_regionalsettings).performClick();
        // Kept so that, after the screen is left, the test can check that this same engine was
        // shut down.
        TextToSpeech settingsVoice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("this is a test", shadowOf(settingsVoice).getLastSpokenText());

        // Leaving the screen must shut down its own TextToSpeech and return Home, whose tracking
        // URL now follows the German region.
        main.onBackPressed();
        idle();
        assertTrue(shadowOf(settingsVoice).isShutdown());
        assertEquals("https://cmx.weightwatchers.de/api/v3/cmx/members/~/trackedFoods/", ((HomeFragment) shown(main)).getTrackURLWW());
        // main.tts is the activity's own engine; speaking with it checks that the Male choice
        // reaches it, not just the settings screen.
        main.textToSpeech("125 g");
        assertTrue(shadowOf(main.tts).getCurrentVoice().getName().contains("#male_"));

        // Reopening the screen must rebuild the gender label and the seek bar from the stored
        // preferences.
        clickMenuRow(main, REGION_ROW);
        assertEquals("Male", text(main, R.id.btnVoiceGender_regionalsettings));
        assertEquals(15, ((SeekBar) main.findViewById(R.id.seekbar_speed_regionalsettings)).getProgress());
    }

    /**
     * Opens the language screen from the menu, selects the list row, then presses Done or Back,
     * whichever button id is given.
     */
    static void pickLanguage(MainActivity main, int row, int button) {
        clickMenuRow(main, LANGUAGE_ROW);
        assertTrue(shown(main) instanceof LanguagePickerFragment);
        ListView languages = main.findViewById(R.id.list_language);
        languages.performItemClick(null, row, row);
        main.findViewById(button).performClick();
        idle();
    }

    /** The member-login row of the side menu and Home's item of the bottom navigation. */
    static void assertLabels(MainActivity main, String memberLogin, String home) {
        ListView menu = main.findViewById(R.id.left_drawer);
        // Row 1 of the side menu holds the member-login label.
        assertEquals(memberLogin, ((TextView) menu.getAdapter().getView(1, null, menu).findViewById(R.id.tvName_snackbar_row)).getText().toString());
        assertEquals(home, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getMenu().findItem(R.id.homeFragment).getTitle().toString());
    }

    @Test
    public void languageDoneAppliesItBackLeavesIt() {
        MainActivity main = StartApp.launch();
        // Row 1 is German; Done saves both the name and the code and returns to Home.
        pickLanguage(main, 1, R.id.btn_done_lang);
        assertEquals("German", prefs(main).getString(Constant.PREF_LANG, null));
        assertEquals("de", prefs(main).getString(Constant.PREF_LANG_CODE, null));
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals("German", menuRowButtonText(main, LANGUAGE_ROW));
        assertEquals("Lebensmittel hinzufügen", text(main, R.id.btnAddFood));
        assertEquals("de", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The activity's resource locale becomes German, but String.format uses the JVM default
        // locale, which must stay unchanged: under German it would print 1,50.
        assertEquals("1.50", String.format("%.2f", 1.5f));
        assertLabels(main, "Mitglieder-Login", "Start");
        // After the device qualifiers change, a fresh launch still shows German labels, so the
        // stored language wins over the system locale.
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertLabels(StartApp.launch(), "Mitglieder-Login", "Start");

        // Back discards the row-2 choice and leaves German stored.
        pickLanguage(main, 2, R.id.btn_back_lang);
        assertEquals("German", prefs(main).getString(Constant.PREF_LANG, null));

        // Row 8 stores the region-qualified code zh_TW, and the labels switch to Traditional
        // Chinese.
        pickLanguage(main, 8, R.id.btn_done_lang);
        assertEquals("zh_TW", prefs(main).getString(Constant.PREF_LANG_CODE, null));
        assertEquals("新增食物", text(main, R.id.btnAddFood));
    }
}
