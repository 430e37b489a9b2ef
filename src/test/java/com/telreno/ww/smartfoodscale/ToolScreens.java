package com.telreno.ww.smartfoodscale;

import android.app.Dialog;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the tests of the tool screens do as a user: open a tool, pick from lists, read texts. */
public class ToolScreens {

    /** Bottom navigation "Tools", then the tool at that place in its list. */
    public static void openTool(MainActivity main, int which) {
        click(main.findViewById(R.id.navigation_tools));
        pick(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), which);
    }

    public static void click(android.view.View view) {
        view.performClick();
        idle();
    }

    /** The row of a list, as a tap on it. */
    public static void pick(AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The unit picker dialog's list. */
    public static ListView unitList() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.listview);
    }

    public static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The message of the latest alert. */
    public static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (bounded) for an answer from another thread to reach the screen. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }
}
