package standin;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.telreno.ww.smartfoodscale.CustomClass.DiscoveryBTActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the kitchen scale (a device), played through Robolectric's Bluetooth shadows.
 * Discovery finds it under its name (e.g. "nutriscale") through the ACTION_FOUND broadcasts that
 * DiscoveryBTActivity listens for; it accepts the app's RFCOMM connection (serial port profile)
 * and talks over it in lines of UTF-8 text, each ended by '\n':
 *
 * scale to phone
 *   W,deviceId,readingId,grams   a net weight in grams ("W,NS-01,7,125.4"); readingId counts up
 *   B,percent                    the battery level, the answer to "battery"
 * phone to scale
 *   tare                         zero: the load on the pan becomes the tare, a reading follows
 *   battery                      asks for a B line
 *   unit:N, shutoff:N, transmission:N, buzzer
 *                                settings from the side menu, kept in settings() (buzzer toggles)
 *
 * Going away closes the link: the app reads the end of its stream.
 */
public class ScaleStandIn {

    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final String name, address, deviceId;
    public int battery = 80;
    private final Map<String, String> settings = new HashMap<>();
    private final List<String> commands = new ArrayList<>();
    private BluetoothDevice device;
    private PipedOutputStream toPhone;
    private float load, tare;
    private int readingId;

    public ScaleStandIn(String name, String address, String deviceId) {
        this.name = name;
        this.address = address;
        this.deviceId = deviceId;
    }

    /**
     * The whole join as Android plays it: runs the discovery screen MainActivity asked for, lets
     * it find this scale, and hands its result back to MainActivity, which connects.
     */
    public void joinTo(Activity main) throws IOException {
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity discovery = Robolectric.buildActivity(DiscoveryBTActivity.class, request.intent).setup().get();
        announce(discovery);
        listen();
        shadowOf(main).receiveResult(request.intent, shadowOf(discovery).getResultCode(), shadowOf(discovery).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers a running discovery: this scale is found, then the discovery finishes.
     */
    public void announce(Activity discovery) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
        found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        found.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50);
        found.putExtra(BluetoothDevice.EXTRA_CLASS, new BluetoothClass(BluetoothClass.Device.Major.MISC));
        discovery.sendBroadcast(found);
        shadowOf(Looper.getMainLooper()).idle();
        discovery.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the connection: the socket the app opens to this scale's service is the one read
     * and fed here.
     */
    public void listen() throws IOException {
        if (device == null) {
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        }
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        toPhone = shadowOf(socket).getInputStreamFeeder();
        BufferedReader fromPhone = new BufferedReader(new InputStreamReader(shadowOf(socket).getOutputStreamSink(), StandardCharsets.UTF_8));
        Thread thread = new Thread(() -> {
            while (true) {
                try {
                    String line = fromPhone.readLine();
                    if (line == null) {
                        return; // the phone closed the link
                    }
                    command(line.trim());
                } catch (IOException e) {
                    // The socket here is a pipe, which fails while the thread that wrote to it last
                    // has ended (say a cancelled Timer's); a real socket doesn't, so wait on.
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException stop) {
                        return;
                    }
                }
            }
        }, "scale-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    synchronized void command(String line) throws IOException {
        commands.add(line);
        if (line.equals("tare")) {
            tare = load;
            sendReading();
        } else if (line.equals("battery")) {
            send("B," + battery);
        } else if (line.equals("buzzer")) {
            settings.put("buzzer", "off".equals(settings.get("buzzer")) ? "on" : "off");
        } else if (line.contains(":")) {
            settings.put(line.substring(0, line.indexOf(':')), line.substring(line.indexOf(':') + 1));
        }
    }

    /**
     * Puts grams on the pan (gross); the scale reports it less its tare.
     */
    public synchronized void place(float grams) throws IOException {
        load = grams;
        sendReading();
    }

    private void sendReading() throws IOException {
        send(String.format(Locale.US, "W,%s,%d,%.1f", deviceId, ++readingId, load - tare));
    }

    private void send(String line) throws IOException {
        toPhone.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        toPhone.flush();
    }

    /** The scale is switched off or out of range. */
    public void goAway() throws IOException {
        toPhone.close();
    }

    public synchronized Map<String, String> settings() {
        return new HashMap<>(settings);
    }

    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }
}
