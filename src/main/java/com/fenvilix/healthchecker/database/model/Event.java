/*
 * Serializable record of a timed device event such as screen, GPS, call, Bluetooth or radio
 * activity, with start and end times, a duration and a direction state.
 */
package com.fenvilix.healthchecker.database.model;

import java.io.Serializable;
import java.util.Date;

public class Event implements Serializable {
    public enum Type implements Serializable {
        BLUETOOTH,
        SCREEN,
        GPS,
        CALL,
        WIFI,
        MOBILE
    }

    public enum State implements Serializable {
        NONE,
        IN,
        OUT
    }

    public long id;
    public Date startTime;
    public Date endTime;
    public int duration;
    public Type type;
    public State state;

    public Event(Type type) {
        this.type = type;
        // State starts as NONE and stays there until a caller assigns IN or OUT.
        state = State.NONE;
    }
}
