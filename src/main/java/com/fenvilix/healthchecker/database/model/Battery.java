/*
 * Serializable record of one battery interval: start and end times, starting and ending voltage
 * and charge level, a level change, discharge rate and duration, tagged by charging or discharging
 * and by the kind of event that produced it.
 */
package com.fenvilix.healthchecker.database.model;

import java.io.Serializable;
import java.util.Date;

public class Battery implements Serializable {

    public enum Type implements Serializable {
        CHARGING,
        DISCHARGING
    }

    public enum Event implements Serializable {
        READING,
        PLUGGED_IN,
        PLUGGED_OUT
    }

    public long id;
    public Date startTime;
    public Date endTime;
    public Double dischargeRate;
    public int duration;
    public int groupId;
    public Event event;
    public Type type;
    public int voltageStart;
    public int voltageEnd;
    public int levelStart;
    public int levelEnd;
    public int levelDelta;

    public Battery(Type type, Event event) {
        this.type = type;
        this.event = event;
    }
}
