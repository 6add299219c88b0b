package com.fenvilix.common.settings.interfaces;

import android.content.Context;
import android.preference.Preference;

import com.fenvilix.common.settings.model.SettingItem;

/**
 * Binder that reacts to value changes of a preference.
 */
public interface IPreferenceChangeBinder extends IBinder {

	/**
	 * Returns the object used to convert values for this binder.
	 */
	public Object converter(final Context context);

	/**
	 * Return value tells the framework whether to keep the new value.
	 */
	public boolean onPreferenceChange(SettingItem model, Preference preference, Object newValue);

}
