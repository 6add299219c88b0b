/*
 * Serializable timestamped snapshot of a process count and a memory figure, either of which may be
 * null.
 */
package com.fenvilix.healthchecker.database.model;

import java.io.Serializable;
import java.util.Date;

public class ProcessReading implements Serializable {
    public long id;
    public Date timeStamp;
    public Integer processCount;
    public Long memory;
}
