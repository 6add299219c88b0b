package com.fenvilix.healthchecker.session.interfaces;

/**
 * Battery limits and drain test parameters; each test session manager supplies its own storage.
 */
public interface IBatteryConfigValueStorage {

    int getBatteryPercentageCutoff();

    int getBatteryUptimeCutoff();

    int getBatteryTempUpperLimit();

    int getDrainDropPercent();

    int getDrainTimeSeconds();

    int getMaxStartLevelPercent();

    int getMinStartLevelPercent();
}
