package com.telreno.ww.smartfoodscale;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import static org.robolectric.Shadows.shadowOf;

/** What the tests of this issue share: the preferences, the shown screen, side-menu rows. */
final class Screens {

    static SharedPreferences prefs(MainActivity main) {
        return main.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment the nav host shows. */
    static Fragment shown(MainActivity main) {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Clicks the side menu row at position: its label, or its button (ids as Menu_ListAdapter binds them). */
    static void clickMenuRow(MainActivity main, int position) {
        ListView menu = main.findViewById(R.id.left_drawer);
        View row = menu.getAdapter().getView(position, null, menu);
        View target = row.findViewById(R.id.tvName_snackbar_row);
        (target != null ? target : row.findViewById(R.id.btnButton)).performClick();
        idle();
    }

    static String menuRowButtonText(MainActivity main, int position) {
        ListView menu = main.findViewById(R.id.left_drawer);
        return ((TextView) menu.getAdapter().getView(position, null, menu).findViewById(R.id.btnButton)).getText().toString();
    }

    /** Polls until the condition holds (network callbacks), a bounded number of times. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }
}
