/*
 * Plain mutable holder for one device entry: six string fields set through the full constructor or
 * the setters, plus an attempted flag. No accessor checks or converts anything, so each field
 * keeps whatever string the caller passes, null included.
 */
package com.telreno.ww.smartfoodscale.CustomClass;

public class BTItem {
    /**
     * No constructor sets this, so it starts false and changes only through setAttempted.
     */
    private boolean attempted;
    private String mac, rssi, name, cod, bond, deviceType;

    /**
     * Leaves every string field null and attempted false until the setters fill them in.
     */
    public BTItem() {

    }

    public BTItem(String mac, String rssi, String name, String cod, String bond, String deviceType) {
        this.mac = mac;
        this.rssi = rssi;
        this.name = name;
        this.cod = cod;
        this.bond = bond;
        this.deviceType = deviceType;
    }

    public boolean getAttempted() {
        return attempted;
    }
    public String getBond() {
        return bond;
    }

    public String getCod() {
        return cod;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getRssi() {
        return rssi;
    }

    public void setAttempted(boolean attempted) {this.attempted = attempted;}

    public void setBond(String bond) {
        this.bond = bond;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

}
