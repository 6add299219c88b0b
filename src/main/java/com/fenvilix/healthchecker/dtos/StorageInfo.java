/*
 * Serializable record of one storage area: a free-form type string, its total and used sizes in
 * bytes, and a timestamp. Free space is not stored; it follows as sizeBytes minus usedBytes, for
 * example 64000 - 48000 = 16000 bytes.
 */
package com.fenvilix.healthchecker.dtos;

import java.io.Serializable;
import java.util.Date;

public class StorageInfo implements Serializable{
    private String type;
    private Long sizeBytes;
    private Long usedBytes;
    private Date timeStamp;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setSizeBytes(Long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public Long getSizeBytes() {
        return sizeBytes;
    }

    public void setUsedBytes(Long usedBytes) {
        this.usedBytes = usedBytes;
    }

    public Long getUsedBytes() {
        return usedBytes;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }
}
