/*
 * Holds nullable sent and received long counts, and toString prints an unset field as the word
 * null.
 */
package com.fenvilix.healthchecker.stats.dto;

public class DataStats {

    public Long sent;
    public Long received;

    @Override
    public String toString() {
        return "DataStats{" +
                "sent=" + sent +
                ", received=" + received +
                '}';
    }
}
