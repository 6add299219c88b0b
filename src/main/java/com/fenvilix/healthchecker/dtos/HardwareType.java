/*
 * Categories of device hardware, with Other as the catch-all for anything not listed.
 */
package com.fenvilix.healthchecker.dtos;

public enum HardwareType {
    Wifi,
    GPS,
    Radio,
    Sensor,
    Bluetooth,
    Camera,
    Other
}
