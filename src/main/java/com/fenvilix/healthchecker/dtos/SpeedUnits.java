/*
 * Frequency units that give meaning to a CpuInfo speed value.
 */
package com.fenvilix.healthchecker.dtos;

public enum SpeedUnits{
    Hz,
    KHz,
    MHz,
    GHz
}
