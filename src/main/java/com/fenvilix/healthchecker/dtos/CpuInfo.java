/*
 * Serializable holder for CPU type, speed, speed unit and core count, filled through plain
 * setters. The speed is a bare number that only means something together with speedUnit, for
 * example 2 with GHz versus 2000 with MHz.
 */
package com.fenvilix.healthchecker.dtos;

import java.io.Serializable;

public class CpuInfo implements Serializable{
    private String cpuType;
    private Long cpuSpeed;
    private SpeedUnits speedUnit;
    /**
     * Primitive, so it reads 0 until set, unlike the nullable boxed speed.
     */
    private int numOfCores;

    public void setCpuType(String cpuType) {
        this.cpuType = cpuType;
    }

    public String getCpuType() {
        return cpuType;
    }

    public void setCpuSpeed(Long cpuSpeed) {
        this.cpuSpeed = cpuSpeed;
    }

    public Long getCpuSpeed() {
        return cpuSpeed;
    }

    public void setSpeedUnit(SpeedUnits speedUnit) {
        this.speedUnit = speedUnit;
    }

    public SpeedUnits getSpeedUnit() {
        return speedUnit;
    }

    public void setNumOfCores(int numOfCores){
        this.numOfCores = numOfCores;
    }

    public int getNumOfCores() {
        return numOfCores;
    }


}
