package standin;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.telreno.ww.smartfoodscale.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's launcher (README): MainActivity under Robolectric with the replacement
 * server, the scale stand-in found and joined, a weight on its pan, and a screenshot of the
 * window saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer.get();
        Activity main = launch();
        ScaleStandIn scale = new ScaleStandIn("nutriscale", "00:11:22:33:44:55", "NS-01");
        scale.joinTo(main);
        scale.place(125.4f);
        settle();
        File png = new File(System.getProperty("user.dir"), "target/screenshots/start.png");
        screenshot(main, png);
        System.out.println("Screenshot of the start screen: " + png.getAbsolutePath());
    }

    /** MainActivity as a user opens it, Bluetooth on and its permissions granted. */
    public static MainActivity launch() {
        // The phone's shared storage: one folder for the whole run, as FileProvider keeps the
        // roots it resolved for the life of the process.
        File sdcard = new File(System.getProperty("user.dir"), "target/sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard.toPath());
        // The host's clock reads today's date, as a phone's does (java.util.Date is not faked).
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Lets the reading thread's lines reach the screen. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void screenshot(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
