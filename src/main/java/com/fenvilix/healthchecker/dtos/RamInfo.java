/*
 * Serializable snapshot of memory figures: available amount, low-memory threshold, a low-memory
 * flag and total size. Every field is boxed, so any value left unset reads as null rather than
 * zero or false.
 */
package com.fenvilix.healthchecker.dtos;

import java.io.Serializable;

public class RamInfo implements Serializable{
    private Long available;
    private Long lowMemThreshold;
    private Boolean lowMemory;
    private Long size;

    public Long getLowMemThreshold() {
        return lowMemThreshold;
    }

    public void setLowMemThreshold(Long lowMemThreshold) {
        this.lowMemThreshold = lowMemThreshold;
    }

    public Boolean getLowMemory() {
        return lowMemory;
    }

    public void setLowMemory(Boolean lowMemory) {
        this.lowMemory = lowMemory;
    }

    public Long getAvailable() {
        return available;
    }

    public void setAvailable(Long available) {
        this.available = available;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Long getSize() {
        return size;
    }
}
