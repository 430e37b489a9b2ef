/*
 * Runs one Bluetooth device scan and returns the results to the activity that started it. onCreate
 * starts an AsyncTask, and its onPreExecute registers a found-device receiver and a
 * discovery-finished receiver and then starts discovery. Each found device is stored by address in
 * mhtFDS, and the parallel result lists are rebuilt from that table after every find. When
 * discovery finishes, the lists are sent back as RESULT_OK extras. The background task only waits,
 * for about ten seconds, and then cancels any discovery still running; if Bluetooth is off, it
 * shows a failure toast and closes with no result.
 */
package com.telreno.ww.smartfoodscale.CustomClass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.telreno.ww.smartfoodscale.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * 搜索蓝牙设备并将结果返回
 */
public class DiscoveryBTActivity extends Activity
{
    /**
     * Extra read from each found-device broadcast; when it is absent, the stored type becomes "-1"
     * (see onReceive).
     */
    public static final String EXTRA_DEVICE_TYPE = "android.bluetooth.device.extra.DEVICE_TYPE";
    public static final int DEVICE_TYPE_DUMO = 0x10;
    public static final int DEVICE_TYPE_BLE = 0x09;
    public static final int DEVICE_TYPE_BREDR = 0x08;
    public static final int MEMU_SCAN = 6;
    public static final int MEMU_QUIT = 7;
    private BluetoothAdapter mBT = BluetoothAdapter.getDefaultAdapter();
    /**
     * These six lists are parallel: refreshDeviceList clears and refills all of them from mhtFDS
     * in one pass, so index i in each list belongs to the same address, and sendBackData returns
     * them under the BT* keys.
     */
    private ArrayList<String> btmac = new ArrayList<>();
    private ArrayList<String> btrssi = new ArrayList<>();
    private ArrayList<String> btname = new ArrayList<>();
    private ArrayList<String> btcod = new ArrayList<>();
    private ArrayList<String> btbond = new ArrayList<>();
    private ArrayList<String> btdevicetype = new ArrayList<>();
    /**
     * Maps each address to its field table, keyed "RSSI", "NAME", "COD", "BOND" and "DEVICE_TYPE";
     * startSearch creates it or clears it, and it must exist before the first found broadcast or
     * refresh.
     */
    private Hashtable<String, Hashtable<String, String>> mhtFDS = null;
    /**
     * Per-device maps for display; unlike btdevicetype, these hold the device type after
     * toDeviceTypeString has turned it into text.
     */
    private ArrayList<HashMap<String, Object>> malListItem = null;
    /**
     * The background wait loop polls this so it can end early; startSearch clears it, and the
     * finished receiver and onPostExecute set it.
     */
    private boolean _discoveryFinished;

    public DiscoveryBTActivity()
    {
    }

    // 发送数据给收集该数据的Activity
    private void sendBackData()
    {
        Intent intendRet = new Intent();
        intendRet.putStringArrayListExtra ("BTMAC", btmac);
        intendRet.putStringArrayListExtra ("BTRSSI", btrssi);
        intendRet.putStringArrayListExtra ("BTNAME", btname);
        intendRet.putStringArrayListExtra ("BTCOD", btcod);
        intendRet.putStringArrayListExtra ("BTBOND", btbond);
        intendRet.putStringArrayListExtra ("BTDEVICETYPE", btdevicetype);
        // The result is set before finish so the caller receives these lists together with
        // RESULT_OK.
        setResult (RESULT_OK, intendRet);

        finish ();
    }

    private BroadcastReceiver _foundReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive (Context context, Intent intent)
        {
            // A new table for each broadcast, so one device's fields never leak into another's.
            Hashtable<String, String> htFDS = new Hashtable<>();
            Log.d ("", ">>");

            // Get the BluetoothDevice object from the Intent
            // When discovery finds a device
            BluetoothDevice device = intent.getParcelableExtra (BluetoothDevice.EXTRA_DEVICE);
            Bundle bundle = intent.getExtras ();
            // String.valueOf on a missing extra gives the text "null", not a Java null; RSSI is
            // kept in that form.
            htFDS.put ("RSSI", String.valueOf (bundle.get (BluetoothDevice.EXTRA_RSSI)));
            String strName;
            if (device.getName () == null)
                strName = "Null";
            else
                strName = device.getName ();
            htFDS.put ("NAME", strName);
            htFDS.put ("COD", String.valueOf (bundle.get (BluetoothDevice.EXTRA_CLASS)));
            if (device.getBondState () == BluetoothDevice.BOND_BONDED)
                htFDS.put ("BOND", getString (R.string.bluetooth_bond_bonded));
            else
                htFDS.put ("BOND", getString (R.string.bluetooth_bond_nothing));
            // A missing type extra goes through String.valueOf as "null" and is replaced with
            // "-1"; toDeviceTypeString later shows "-1" with the bredr label.
            String strDeviceType = String.valueOf (bundle.get (EXTRA_DEVICE_TYPE));
            if (strDeviceType.equals ("null"))
                strDeviceType = "-1";
            htFDS.put ("DEVICE_TYPE", strDeviceType);

            // A device reported again under the same address replaces its earlier entry, so it
            // shows up once, with its latest values.
            mhtFDS.put (device.getAddress (), htFDS);
            // 更新设备列表
            refreshDeviceList ();
        }
    };

    private BroadcastReceiver _finshedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive (Context context, Intent intent)
        {
            Log.d ("", ">>");
            // This is the only path that sends the result back. Both receivers are unregistered
            // here, so it runs once per search. Without Bluetooth the search ends in onPostExecute.
            _discoveryFinished = true;

            unregisterReceiver (_foundReceiver);
            unregisterReceiver (_finshedReceiver);

            Toast toast;
            // The toast depends only on whether any address was collected; the data is sent back
            // either way.
            if (mhtFDS != null && mhtFDS.size () > 0)
            {
                toast = Toast.makeText (DiscoveryBTActivity.this,
                        getString (R.string.bluetooth_msg_select_device),
                        Toast.LENGTH_SHORT);
            } else
            {
                toast = Toast.makeText (
                        DiscoveryBTActivity.this,
                        getString (R.string.bluetooth_msg_not_find_device),
                        Toast.LENGTH_LONG);
            }
            toast.show ();
            sendBackData();
        }
    };

    private void startSearch()
    {
        // Cleared first so that a repeat search does not end the wait loop at once.
        _discoveryFinished = false;
        if (null == mhtFDS)
        {
            mhtFDS = new Hashtable<>();
        } else
        {
            mhtFDS.clear ();
        }

        // Both receivers are registered before startDiscovery, so no early broadcast is missed.
        IntentFilter disfinshfilter = new IntentFilter(
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver (_finshedReceiver, disfinshfilter);
        IntentFilter filter = new IntentFilter (BluetoothDevice.ACTION_FOUND);
        this.registerReceiver (_foundReceiver, filter);
        mBT.startDiscovery ();

        // Refreshing with the now-empty table clears any lists left from an earlier search.
        refreshDeviceList ();
    }

    /**
     * Returns a label for a numeric type and returns any other text unchanged. For example, "9"
     * matches the pattern, equals DEVICE_TYPE_BLE and gives the ble label; "-1" falls to default
     * and gives the bredr label; "abc" is returned as is.
     */
    private String toDeviceTypeString(String sDeviceType)
    {
        String sRet = sDeviceType;
        // Is it a number?
        Pattern pattern_int = Pattern.compile("^[-\\+]?[\\d]+$");
        if(pattern_int.matcher(sDeviceType).matches())
        {
            final int iDeviceType = Integer.valueOf(sDeviceType);
            switch (iDeviceType)
            {
                case DEVICE_TYPE_BLE:
                    sRet = getString(R.string.device_type_ble);
                    break;

                case DEVICE_TYPE_BREDR:
                    sRet = getString(R.string.device_type_bredr);
                    break;

                case DEVICE_TYPE_DUMO:
                    sRet = getString(R.string.device_type_dumo);
                    break;

                default:
                    sRet = getString(R.string.device_type_bredr);
                    break;
            }
        }
        return sRet;
    }

    protected void refreshDeviceList()
    {
        if (null == malListItem)
        {
            malListItem = new ArrayList<>();
        }
        // Everything is rebuilt from mhtFDS on every call. Hashtable key order is unspecified, so
        // the list order need not match the order in which devices were found.
        malListItem.clear();
        btmac.clear();
        btname.clear();
        btrssi.clear();
        btcod.clear();
        btbond.clear();
        btdevicetype.clear();
        for (Enumeration e = mhtFDS.keys (); e.hasMoreElements();)
        {
            HashMap<String, Object> hmFDS = new HashMap<>();
            String strMac = (String) e.nextElement ();
            hmFDS.put ("MAC", strMac);
            hmFDS.put ("NAME", mhtFDS.get (strMac).get ("NAME"));
            hmFDS.put ("RSSI", mhtFDS.get (strMac).get ("RSSI"));
            hmFDS.put ("COD", mhtFDS.get (strMac).get ("COD"));
            hmFDS.put ("BOND", mhtFDS.get (strMac).get ("BOND"));
            hmFDS.put("DEVICE_TYPE", toDeviceTypeString(mhtFDS.get(strMac).get("DEVICE_TYPE")));
            malListItem.add (hmFDS);
            btmac.add (strMac);
            btname.add (mhtFDS.get (strMac).get ("NAME"));
            btrssi.add (mhtFDS.get (strMac).get ("RSSI"));
            btcod.add (mhtFDS.get (strMac).get ("COD"));
            btbond.add (mhtFDS.get (strMac).get ("BOND"));
            btdevicetype.add (mhtFDS.get (strMac).get ("DEVICE_TYPE"));
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        // Executing the task calls onPreExecute on this thread, so startSearch runs before
        // onCreate returns.
        super.onCreate (savedInstanceState);
        (new scanDeviceTask ()).execute ("");
    }

    @Override
    protected void onDestroy ()
    {
        super.onDestroy ();
        // Stops a scan still running when the screen closes early, before either receiver has
        // ended it.
        if (mBT.isDiscovering ())
        {
            mBT.cancelDiscovery ();
        }
    }

    /**
     * The background part only waits; all Bluetooth calls and receiver handling run in the
     * main-thread callbacks.
     */
    private class scanDeviceTask extends AsyncTask<String, String, Integer> {

        private final static int RET_BLUETOOTH_NOT_START = 1;
        private final static int RET_SCAN_DEVICE_FINISHED = 2;
        private final static int miWATI_TIME = 10; // 设备连接/找设备 最长等待时间
        private final static int miSLEEP_TIME = 150;
        private ProgressDialog mpd = null;

        @Override
        protected Integer doInBackground (String... params)
        {
            // 判断蓝牙是否打开
            if (!mBT.isEnabled ())
            {
                // Skips the wait entirely; onPostExecute turns this result into the failure toast
                // and closes the screen.
                return RET_BLUETOOTH_NOT_START;
            }

            // 10 × 1000 = 10000 ms counted down in steps of 150 ms: after 66 steps 100 ms remain,
            // so the loop sleeps 67 times, about 10.05 s, unless the finished flag ends it sooner.
            int iTimeOut = miWATI_TIME * 1000;
            while (iTimeOut > 0)
            {
                if (_discoveryFinished)
                {
                    break;
                }
                iTimeOut -= miSLEEP_TIME;
                SystemClock.sleep (miSLEEP_TIME);
            }
            return RET_SCAN_DEVICE_FINISHED;
        }

        @Override
        public void onPostExecute (Integer result)
        {
            _discoveryFinished = true;
            // Make sure we're not doing discovery anymore
            if (mBT.isDiscovering ())
            {
                mBT.cancelDiscovery ();
            }
            // 提示蓝牙启动失败
            if (RET_SCAN_DEVICE_FINISHED != result
                    && RET_BLUETOOTH_NOT_START == result)
            {
                Toast
                        .makeText (DiscoveryBTActivity.this,
                                getString (R.string.bluetooth_start_fail),
                                Toast.LENGTH_SHORT).show ();
                // No finished broadcast comes without Bluetooth, so the screen closes here, with
                // no result.
                unregisterReceiver (_foundReceiver);
                unregisterReceiver (_finshedReceiver);
                finish ();
            }
        }

        @Override
        public void onPreExecute()
        {
            // Start listening for new devices
            startSearch ();
        }

        /**
         * Never called, since doInBackground does not publish progress.
         */
        @Override
        public void onProgressUpdate (String... values)
        {
        }
    }
}
