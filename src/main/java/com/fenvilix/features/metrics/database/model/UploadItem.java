/*
 * Row of the upload queue; datetime holds the run-after time that UploadDao reads.
 */
package com.fenvilix.features.metrics.database.model;

import java.util.Date;

public class UploadItem {
    public long id;
    public String clazz;
    public String data;
    public int retries;
    public Date datetime;
}
