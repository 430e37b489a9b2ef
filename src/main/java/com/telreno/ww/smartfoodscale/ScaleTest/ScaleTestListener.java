/*
 * Callback contract that receives Bluetooth log text and a Bluetooth status flag.
 */
package com.telreno.ww.smartfoodscale.ScaleTest;

public interface ScaleTestListener {
    void notificationBleutoothLog(String log);
    /**
     * The parameter is a boxed Boolean, so it can arrive as null.
     */
    void updateBlueToothStatus(Boolean status);
}
