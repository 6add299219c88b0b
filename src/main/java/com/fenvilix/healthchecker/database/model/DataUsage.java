/*
 * Serializable record of Wi-Fi or cellular data usage over a time span, with received and sent
 * base values and totals; the boxed fields stay null until set.
 */
package com.fenvilix.healthchecker.database.model;

import java.io.Serializable;
import java.util.Date;

public class DataUsage implements Serializable {
    public enum Type implements Serializable {
        WIFI,
        CELL
    }

    public long id;
    public Date startTime;
    public Date endTime;
    public Long receivedBase;
    public Long sentBase;
    public Long totalReceived;
    public Long totalSent;
    public Integer duration;

    public Type type;

    public DataUsage(Type type) {
        this.type = type;
    }
}
