package com.fenvilix.common.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Saves one state object as JSON under stateKey in its own prefs file.
 */
public class StateAdapter<T> {
    public static final String PREFS_NAME = "StatePrefsFile";

    private final Class<T> clazz;
    private final String stateKey;

    public StateAdapter(Context context, Class<T> clazz, String stateKey) {
        this.clazz = clazz;
        this.stateKey = stateKey;
    }

    /**
     * Returns null when nothing has been saved under the key.
     */
    public T getState(Context context) {
        String json = getPrefs(context).getString(stateKey, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, clazz);
    }

    public void saveState(Context context, T state) {
        getPrefs(context).edit().putString(stateKey, new Gson().toJson(state)).commit();
    }

    private SharedPreferences getPrefs(Context context) {
        // Mode 0 is private mode.
        return context.getSharedPreferences(PREFS_NAME, 0);
    }
}
