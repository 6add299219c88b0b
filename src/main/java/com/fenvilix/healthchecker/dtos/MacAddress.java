/*
 * Serializable pair of Wi-Fi and Bluetooth MAC address strings, both null until set.
 */
package com.fenvilix.healthchecker.dtos;

import java.io.Serializable;

public class MacAddress implements Serializable {
    /**
     * Capitalised name; the setter assigns it without "this." because its parameter is lower-case.
     */
    private String Wifi;
    private String bluetooth;

    public void setWifi(String wifi) {
        Wifi = wifi;
    }

    public String getWifi() {
        return Wifi;
    }

    public void setBluetooth(String bluetooth) {
        this.bluetooth = bluetooth;
    }

    public String getBluetooth() {
        return bluetooth;
    }
}
