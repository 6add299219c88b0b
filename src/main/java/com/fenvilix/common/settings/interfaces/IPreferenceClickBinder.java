package com.fenvilix.common.settings.interfaces;

import android.preference.Preference;

/**
 * Binder that initialises a preference and reacts to clicks on it.
 */
public interface IPreferenceClickBinder extends IBinder {

	/**
	 * Return true when the click has been handled.
	 */
	public boolean onPreferenceClick(Preference preference);

	public void init(Preference pref);
}
