/*
 * Checks the offline-mode tool, opened as tool 2, which locks the screen to landscape and shows
 * the live scale weight in a main unit and in two dual units. A ScaleStandIn joined to the
 * activity supplies the readings. The helpers text, openTool, pick and launchWithLastUnit come
 * from other test classes.
 */
package com.telreno.ww.smartfoodscale;

import android.content.pm.ActivityInfo;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ScaleStandIn;
import standin.StartApp;

import static com.telreno.ww.smartfoodscale.SmartCounterTest.text;
import static com.telreno.ww.smartfoodscale.ToolScreens.openTool;
import static com.telreno.ww.smartfoodscale.SmartLogsTest.launchWithLastUnit;
import static com.telreno.ww.smartfoodscale.SmartLogsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineModeTest {

    @Test
    public void showsTheLiveWeightInTheMainAndTheDualUnits() throws Exception {
        MainActivity main = StartApp.launch();
        ScaleStandIn scale = new ScaleStandIn("nutriscale", "00:11:22:33:44:55", "NS-01");
        scale.joinTo(main);
        openTool(main, 2);
        // Opening the tool requests landscape orientation and keeps the connection icon.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        ImageView blue = main.findViewById(R.id.img_blue_status);
        assertEquals(R.drawable.blue_connect, shadowOf(blue.getDrawable()).getCreatedFromResId());

        scale.place(1035);
        StartApp.settle();
        // The main reading shows plain grams, and the top line shows the same value with its unit.
        assertEquals("1035", text(main, R.id.tvWeightReading_right));
        assertEquals("1035 g", text(main, R.id.tv_Top_right));
        main.findViewById(R.id.viewUnit_home_landscape).performClick();
        pick(1);
        // Choosing kilograms from the list: 1035 g reads 1.035.
        assertEquals("1.035", text(main, R.id.tvWeightReading_right));
        assertEquals("kg", text(main, R.id.tv_unit_right_mode));

        // Dual mode: each side in its own unit from the list (5 ml of milk, 6 a cup of butter).
        main.findViewById(R.id.btn_bright_display).performClick();
        main.findViewById(R.id.view_unit_left_dual).performClick();
        pick(5);
        main.findViewById(R.id.view_unit_right_dual).performClick();
        pick(6);
        // Left dual unit 5 is ml of milk: 1035 g / 1.035 g per ml = 1000.00.
        assertEquals("1000.00", text(main, R.id.tv_weight_left_dual));
        assertEquals("Cup - Butter", text(main, R.id.tv_unit_right_dual));
        scale.place(454);
        StartApp.settle();
        // 454 g at about 227 g a cup of butter reads 2.000, while the main kg reading shows 0.454.
        assertEquals("2.000", text(main, R.id.tv_weight_right_dual));
        assertEquals("0.454", text(main, R.id.tvWeightReading_right));

        main.findViewById(R.id.btnTare_home_landscape).performClick();
        StartApp.settle();
        // The landscape tare sends the scale command, and the dual reading drops to zero.
        assertTrue(scale.commands().contains("tare"));
        assertEquals("0.000", text(main, R.id.tv_weight_right_dual));
    }

    @Test
    public void keepsShowingTheWeightWhenTheLastUnitIsOneItDoesNotList() throws Exception {
        // Starts with saved unit 7, which this screen's list does not contain; the reading must
        // still follow the scale, so 300 g shows as 300.
        MainActivity main = launchWithLastUnit(7);
        ScaleStandIn scale = new ScaleStandIn("nutriscale", "00:11:22:33:44:55", "NS-01");
        scale.joinTo(main);
        openTool(main, 2);
        scale.place(250);
        StartApp.settle();
        scale.place(300);
        StartApp.settle();
        assertEquals("300", text(main, R.id.tvWeightReading_right));
    }
}
