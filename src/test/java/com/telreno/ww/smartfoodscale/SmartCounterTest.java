package com.telreno.ww.smartfoodscale;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telreno.ww.smartfoodscale.IDUtils.JSONFileManager;
import com.telreno.ww.smartfoodscale.Models.ManualWeightEntry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Locale;

import standin.ScaleStandIn;
import standin.StartApp;

import static com.telreno.ww.smartfoodscale.SmartLogsTest.idle;
import static com.telreno.ww.smartfoodscale.ToolScreens.openTool;
import static com.telreno.ww.smartfoodscale.SmartLogsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartCounterTest {

    /**
     * Reads any TextView, buttons included, as plain text.
     */
    static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Types into the latest dialog's field and presses its OK. */
    static void answer(int field, int ok, String value) {
        // The cast is to the androidx AlertDialog, so the latest dialog must be one; field and ok
        // are ids of views inside it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(value);
        dialog.findViewById(ok).performClick();
        idle();
    }

    @Test
    public void countsPiecesFromTheLiveWeight() throws Exception {
        MainActivity main = StartApp.launch();
        ScaleStandIn scale = new ScaleStandIn("nutriscale", "00:11:22:33:44:55", "NS-01");
        scale.joinTo(main);
        openTool(main, 1);
        assertEquals("Connected", text(main, R.id.tvTitle_Alert_info));
        // 250 g is shown as a whole number of grams.
        scale.place(250);
        StartApp.settle();
        assertEquals("250", text(main, R.id.tvWeightReading_Info));

        main.findViewById(R.id.btnUnitSample_counter).performClick();
        // A sample size of 2.5 is shown as 2.
        answer(R.id.tfText_Alert, R.id.btnOK_Alert, "2.5");
        assertEquals("2", text(main, R.id.tvUnitSample));
        main.findViewById(R.id.btnUnitSample_counter).performClick();
        answer(R.id.tfText_Alert, R.id.btnOK_Alert, "10");
        // With 10 pieces on 250 g, Set gives a piece mass of 25.00.
        main.findViewById(R.id.btnSetSample_counter).performClick();
        assertEquals("25.00", text(main, R.id.tvSampleMass));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        // Under German, Set is pressed twice, so the second press re-reads a mass now written as
        // 25,00; that text must still parse, and it stays 25,00.
        try {
            // set again once the piece mass is written with a decimal comma
            main.findViewById(R.id.btnSetSample_counter).performClick();
            main.findViewById(R.id.btnSetSample_counter).performClick();
            assertEquals("25,00", text(main, R.id.tvSampleMass));
        } finally {
            Locale.setDefault(locale);
        }
        // 500 g at 25 g a piece counts 20.
        scale.place(500);
        StartApp.settle();
        assertEquals("20", text(main, R.id.tv_sampleCount));

        // The battery button queries the scale; after settling, the expected icon is battery_3.
        main.findViewById(R.id.btn_batterystatus_smartcounter).performClick();
        StartApp.settle();
        ImageButton battery = main.findViewById(R.id.btn_batterystatus_smartcounter);
        assertEquals(R.drawable.battery_3, shadowOf(battery.getDrawable()).getCreatedFromResId());

        // A manual 300 g counts 12 pieces, 300 / 25.
        main.findViewById(R.id.tvWeightReading_Info).performClick();
        answer(R.id.tfManualEntry, R.id.btnOK, "300");
        assertEquals("12", text(main, R.id.tv_sampleCount));

        // Picker index 1 is kg, so 0.300 is shown, while the count stays 12.
        main.findViewById(R.id.btnUnitChange_smartcounter).performClick();
        pick(1);
        assertEquals("0.300", text(main, R.id.tvWeightReading_Info));
        // the label names the piece mass's own unit, not the display's
        assertEquals("gram", text(main, R.id.tv_Unit_SampleMass));
        assertEquals("12", text(main, R.id.tv_sampleCount));

        // A manual entry in carats is taken as grams too; text that is no number enters nothing.
        main.findViewById(R.id.btnUnitChange_smartcounter).performClick();
        // Index 8 shows the 300 g as 1500.000 at five carats a gram. The entry 2500 is then 500 g,
        // which counts 20, and an entry of just a point leaves 2500.000 shown.
        pick(8);
        assertEquals("1500.000", text(main, R.id.tvWeightReading_Info));
        main.findViewById(R.id.tvWeightReading_Info).performClick();
        answer(R.id.tfManualEntry, R.id.btnOK, "2500");
        assertEquals("20", text(main, R.id.tv_sampleCount));
        main.findViewById(R.id.tvWeightReading_Info).performClick();
        answer(R.id.tfManualEntry, R.id.btnOK, ".");
        assertEquals("2500.000", text(main, R.id.tvWeightReading_Info));

        // Tare sends a tare command, which the scale records, and the count falls to 0.
        main.findViewById(R.id.btnTareZero_counter).performClick();
        StartApp.settle();
        assertTrue(scale.commands().contains("tare"));
        assertEquals("0", text(main, R.id.tv_sampleCount));

        // None of the day's manual entries left: the entry is refused.
        ManualWeightEntry used = new ManualWeightEntry();
        // A ManualWeightEntry dated today, with its other fields at their defaults and stored
        // under the key the counter reads, makes the next tap show the limit alert.
        used.date = new Date();
        main.getSharedPreferences(Constant.SMARTCHEF_PREF, 0).edit().putString("Manual_Weight_Entry", new Gson().toJson(used)).commit();
        main.findViewById(R.id.tvWeightReading_Info).performClick();
        idle();
        assertEquals("Manual Entry Function can only be used 5 times per day", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Writes a blank 200×200 PNG under external storage at the given name, creating its parent
     * folders, so the app finds a real image there.
     */
    static File photo(String name) throws Exception {
        File png = new File(Environment.getExternalStorageDirectory(), name);
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /**
     * Parses the whole file that JSONFileManager keeps, so each of its arrays can be checked.
     */
    static JSONObject file(Activity main) throws Exception {
        return new JSONObject(JSONFileManager.getData(main));
    }

    @Test
    public void savesSelectsUpdatesAndDeletesSamples() throws Exception {
        MainActivity main = StartApp.launch();
        // The camera permission is granted so that tapping the image launches the capture intent
        // directly.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Seeds the file with recent and offlineData arrays of one item each, which the save must
        // keep.
        JSONFileManager.saveData(main, "{\"recent\":[{\"n\":1}],\"offlineData\":[{\"d\":1}]}");
        openTool(main, 1);
        main.findViewById(R.id.btn_Save_SmartCounter).performClick();
        idle();
        ((EditText) main.findViewById(R.id.tf_Name)).setText("Bolt");
        ((EditText) main.findViewById(R.id.tf_Mass)).setText("0.025");
        // kg chosen here is saved as Unit kg and later selects unit type 1.
        main.findViewById(R.id.btn_unit_kg_SampleMass).performClick();
        main.findViewById(R.id.imgView_SampleMass).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The part of the output URI's path after /external_files/ names the file the app will
        // load. The PNG is written there before the OK result arrives.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(output.getPath().substring("/external_files/".length()));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
        assertNotNull(((ImageView) main.findViewById(R.id.imgView_SampleMass)).getDrawable());
        main.findViewById(R.id.btnSave_SampleMass).performClick();
        idle();

        // The save keeps both seeded arrays at one item each and adds the sample with its unit and
        // a non-empty encoded image.
        JSONObject saved = file(main);
        assertEquals(1, saved.getJSONArray("recent").length());
        assertEquals(1, saved.getJSONArray("offlineData").length());
        JSONObject sample = saved.getJSONArray("smartcounter").getJSONObject(0);
        assertEquals("kg", sample.getString("Unit"));
        assertFalse(sample.getString("Image").isEmpty());

        // Select lists the samples; tapping row 0 and then Select loads 0.025 as the piece mass
        // and switches the unit type to 1.
        main.findViewById(R.id.btn_Select_SmartCounter).performClick();
        idle();
        RecyclerView list = main.findViewById(R.id.recycleView_sml);
        assertEquals("Name - Bolt", ((TextView) list.getChildAt(0).findViewById(R.id.tv_Name)).getText().toString());
        list.getChildAt(0).performClick();
        main.findViewById(R.id.btnSelect_sml).performClick();
        idle();
        assertEquals("0.025", text(main, R.id.tvSampleMass));
        assertEquals(1, main.currentUnitType);

        // Update, with a photo from the gallery (offered where there is no camera).
        main.findViewById(R.id.btn_Select_SmartCounter).performClick();
        idle();
        ((RecyclerView) main.findViewById(R.id.recycleView_sml)).getChildAt(0).findViewById(R.id.btTrack).performClick();
        idle();
        // btTrack opens the saved sample for editing, with its fields filled in and the kg button
        // marked by white text.
        assertEquals("Bolt", text(main, R.id.tf_Name));
        assertEquals(Color.WHITE, ((Button) main.findViewById(R.id.btn_unit_kg_SampleMass)).getCurrentTextColor());
        ((EditText) main.findViewById(R.id.tf_Name)).setText("Nut");
        // With the generic build fingerprint, the image tap shows a dialog first, and its positive
        // button starts the gallery request.
        ShadowBuild.setFingerprint("generic");
        main.findViewById(R.id.imgView_SampleMass).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        // The gallery's photo: a media store row and its file in the shared storage.
        ContentValues values = new ContentValues();
        // Inserting a media store row yields a content URI and a DATA path. The PNG is written at
        // that path, relative to external storage, so resolving the URI finds a file.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "nut.png");
        Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor row = main.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File nut = photo(row.getString(0).substring(Environment.getExternalStorageDirectory().getPath().length()));
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imgView_SampleMass)).getDrawable()).getBitmap();
        // The bitmap shown must be decoded from the file behind the picked URI.
        assertEquals(nut.getPath(), shadowOf(shown).getCreatedFromPath());
        main.findViewById(R.id.btnSave_SampleMass).performClick();
        idle();
        // Saving the edit renames the first sample instead of adding another one.
        assertEquals("Nut", file(main).getJSONArray("smartcounter").getJSONObject(0).getString("Name"));

        ((RecyclerView) main.findViewById(R.id.recycleView_sml)).getChildAt(0).findViewById(R.id.btDelete).performClick();
        idle();
        // Deleting the only row empties both the list and the smartcounter array, but recent keeps
        // its item.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycleView_sml)).getAdapter().getItemCount());
        JSONObject after = file(main);
        assertEquals(0, after.getJSONArray("smartcounter").length());
        assertEquals(1, after.getJSONArray("recent").length());
    }

    /** The screen shown now. */
    static androidx.fragment.app.Fragment shown(MainActivity main) {
        // Same lookup as in the coffee tests, returned as a plain Fragment so that its view can
        // receive key events.
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void listRowsKeepTheirOwnPhotoAndSelection() throws Exception {
        MainActivity main = StartApp.launch();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        JSONArray samples = new JSONArray();
        // Only Bolt has a Base64 PNG; Nut and Washer have no Image key.
        samples.put(new JSONObject().put("Name", "Bolt").put("Mass", "4").put("Unit", "g").put("Image", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)));
        samples.put(new JSONObject().put("Name", "Nut").put("Mass", "3").put("Unit", "g"));
        samples.put(new JSONObject().put("Name", "Washer").put("Mass", "6").put("Unit", "g"));
        // Replaces the whole file with just the smartcounter array.
        JSONFileManager.saveData(main, new JSONObject().put("smartcounter", samples).toString());
        openTool(main, 1);

        // One press of the back key leaves the list for the counter, and no further.
        main.findViewById(R.id.btn_Select_SmartCounter).performClick();
        idle();
        // Down and up together make one back press, which must return to the counter screen and go
        // no further.
        shown(main).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(main).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNotNull(main.findViewById(R.id.btn_Select_SmartCounter));

        // Nut is chosen, then Bolt above it is deleted: Nut keeps no photo and is what Select takes.
        main.findViewById(R.id.btn_Select_SmartCounter).performClick();
        idle();
        RecyclerView list = main.findViewById(R.id.recycleView_sml);
        // Row indexes are the RecyclerView's laid-out children. After the delete, row 0 is Nut's
        // rebound view, which must show no image because Nut has no Image key. Select must then
        // take Nut's mass of 3.
        list.getChildAt(1).performClick();
        idle();
        list.getChildAt(0).findViewById(R.id.btDelete).performClick();
        idle();
        assertEquals("Name - Nut", ((TextView) list.getChildAt(0).findViewById(R.id.tv_Name)).getText().toString());
        assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.imgView_sml)).getDrawable());
        main.findViewById(R.id.btnSelect_sml).performClick();
        idle();
        assertEquals("3", text(main, R.id.tvSampleMass));
    }
}
