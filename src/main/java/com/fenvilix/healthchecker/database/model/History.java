/*
 * Serializable timestamped entry holding a string payload, typed as either a summary or some other
 * kind of record.
 */
package com.fenvilix.healthchecker.database.model;

import java.io.Serializable;
import java.util.Date;

public class History implements Serializable {
    public enum Type implements Serializable {
        SUMMARY,
        OTHER
    }

    public long id;
    public Date timeStamp;
    public String data;
    public Type type;

    public History(Type type) {
        this.type = type;
    }
}
