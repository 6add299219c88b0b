/*
 * Records the result of one step of a feature. The time is set when the object is created, and
 * data is a map of extra values. The keys of data are upper-cased on both set and get, so "count"
 * and "COUNT" refer to the same entry. Values that arrive as Gson LinkedTreeMap objects can be
 * converted back into a typed object on read.
 */
package com.fenvilix.features.metrics.database.model;

import com.google.gson.internal.LinkedTreeMap;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class Outcome {
    public enum State implements Serializable {
        SUCCESS, FAIL
    }

    public long id;
    public Date datetime;
    public String feature;
    public String step;
    public Outcome.State state;
    public HashMap<String, Object> data;

    public Outcome() {
        this.datetime = new Date();
        this.data = new HashMap<>();
    }

    /**
     * Passes a null class, so only values stored directly, not LinkedTreeMap values, come back
     * usable.
     */
    public <T> T getValue(String key) {
        return getValue(key, null);
    }

    public <T> T getValue(String key, Class<T> clazz) {
        key = key.toUpperCase();

        if (!data.containsKey(key)) return null;

        try {
            // A LinkedTreeMap is what Gson produces for a nested object read into an Object field.
            // Here it is turned back into JSON and parsed as clazz.
            if (LinkedTreeMap.class.isAssignableFrom(data.get(key).getClass())) {
                return OutcomeDao.getGson().fromJson(
                        OutcomeDao.getGson().toJson(data.get(key)),
                        clazz);
            }

            return (T) data.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public <T> void setValue(String key, T value) {
        data.put(key.toUpperCase(), value);
    }
}
