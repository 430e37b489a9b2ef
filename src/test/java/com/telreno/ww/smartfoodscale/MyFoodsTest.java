/*
 * Opens My Foods and My Recipes from the side menu and checks the rows the ReplacementServer
 * returns, row highlighting, delete and track, and how failures are handled when a service is
 * taken down. open waits for the fragment's myFoods list to fill, because loading runs off the
 * main thread. row lays the RecyclerView out before asking for a holder, so the holder exists for
 * the position asked.
 */
package com.telreno.ww.smartfoodscale;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telreno.ww.smartfoodscale.MyFood.MyFoodsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.MyFoodsService;
import server.ReplacementServer;
import standin.StartApp;

import static com.telreno.ww.smartfoodscale.Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyFoodsTest {

    /**
     * Side-menu row positions of the My Foods and My Recipes entries.
     */
    static final int MY_FOODS_ROW = 6, MY_RECIPES_ROW = 7;

    static MyFoodsFragment open(MainActivity main, int menuRow) throws InterruptedException {
        clickMenuRow(main, menuRow);
        MyFoodsFragment fragment = (MyFoodsFragment) shown(main);
        waitFor(() -> !fragment.myFoods.isEmpty());
        return fragment;
    }

    /** The laid-out row at position. */
    static View row(MainActivity main, int position) {
        // Exact measure specs give the list a fixed 1080 by 1920 size, so holders are bound for
        // the visible positions; a position off screen would have no holder.
        RecyclerView list = main.findViewById(R.id.rv_myfoods);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myFoodsListHighlightDeleteAndTrackReachTheServer() throws Exception {
        MyFoodsService server = ReplacementServer.get().service(MyFoodsService.class);
        MainActivity main = StartApp.launch();
        MyFoodsFragment fragment = open(main, MY_FOODS_ROW);
        // The server starts with three saved foods, the first shown with its portion and calories.
        assertEquals(3, fragment.myFoods.size());
        assertEquals("Name : Oat porridge", text(row(main, 0), R.id.tv_Name));
        assertEquals("Portion : 250", text(row(main, 0), R.id.tv_Unit_sml));
        assertEquals("Calories : 178 kcal", text(row(main, 0), R.id.tv_Mass_sml));

        // Clicking a row highlights it in grey and leaves the others white.
        row(main, 1).performClick();
        assertEquals(0xFFD9D9D9, ((ColorDrawable) row(main, 1).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) row(main, 0).getBackground()).getColor());

        // Delete removes the row through the server; the next food moves up to position 0.
        row(main, 0).findViewById(R.id.btDelete).performClick();
        waitFor(() -> fragment.myFoods.size() == 2);
        assertEquals("Name : Greek yogurt", text(row(main, 0), R.id.tv_Name));

        // Track sends the row's name to the server and takes it off the list as well.
        row(main, 0).findViewById(R.id.btTrack).performClick();
        waitFor(() -> fragment.myFoods.size() == 1);
        assertEquals("Greek yogurt", server.tracked.get(0).get("name").getAsString());

        main.onBackPressed();
        // Reopening loads the list from the server again, which now holds only the one remaining
        // food.
        idle();
        assertEquals(1, open(main, MY_FOODS_ROW).myFoods.size());
    }

    @Test
    public void recipesForWwShowPointsWithoutTrackAndDelete() throws Exception {
        ReplacementServer.get();
        MainActivity main = StartApp.launch();
        // Under a ww login, recipes show points instead of calories, and the track and delete
        // buttons are hidden.
        prefs(main).edit().putString(Constant.PREF_LOGIN, "ww").commit();
        open(main, MY_RECIPES_ROW);
        View recipe = row(main, 0);
        assertEquals("Name : Pancakes", text(recipe, R.id.tv_Name));
        assertEquals("Pts : 610.00", text(recipe, R.id.tv_Mass_sml));
        assertEquals(View.INVISIBLE, recipe.findViewById(R.id.btTrack).getVisibility());
        assertEquals(View.INVISIBLE, recipe.findViewById(R.id.btDelete).getVisibility());
    }

    @Test
    public void deleteAndTrackThatCannotReachTheServerKeepTheRowAndLeaveNoDialog() throws Exception {
        MainActivity main = StartApp.launch();
        MyFoodsFragment fragment = open(main, MY_FOODS_ROW);
        int count = fragment.myFoods.size();
        // Any request whose address starts with this prefix fails while it is in the down list;
        // the finally block takes it out again so the next test can reach the server.
        ReplacementServer.get().down.add("food-db.example/api/myfoods/");
        try {
            row(main, 0).findViewById(R.id.btDelete).performClick();
            // Each failed call must still close the progress dialog.
            waitFor(() -> !main.pDialog.isShowing());
            assertFalse(main.pDialog.isShowing());
            row(main, 0).findViewById(R.id.btTrack).performClick();
            waitFor(() -> !main.pDialog.isShowing());
            assertFalse(main.pDialog.isShowing());
        } finally {
            ReplacementServer.get().down.clear();
        }
        // Neither failed action may remove a row.
        assertEquals(count, fragment.myFoods.size());
    }
}
