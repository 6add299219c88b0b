/*
 * Describes one preference entry through chained setters that each return the item, with defaults
 * for the types, the file name and the enabled and visible flags. Identity rests on the key alone,
 * which is what lets Setting's hash set drop repeated keys.
 */
package com.fenvilix.common.settings.model;

import com.fenvilix.common.settings.binders.LocalBinder;
import com.fenvilix.common.settings.interfaces.IBinder;

public class SettingItem {
	private String keyName;
	private Class<?> keyClass;
	private Class<?> preferenceClass;
	private IBinder binderInstance;
	private String fileName;
	private boolean enabledState;
	private boolean visibleState;

	/**
	 * Defaults are String for both types, a file name equal to Constants.PREFS_NAME, and enabled
	 * and visible set to true; the key and the binder stay null until they are set.
	 */
	public SettingItem() {
		super();

		keyClass = String.class;
		preferenceClass = String.class;
		fileName = "SuperheroPrefsFile";
		enabledState = true;
		visibleState = true;
	}

	public String getKey() {
		return keyName;
	}

	public Class<?> getKeyType() {
		return keyClass;
	}

	public Class<?> getPreferenceType() {
		return preferenceClass;
	}

	public IBinder getBinder() {
		return binderInstance;
	}

	public String getPreferenceFileName() {
		return fileName;
	}

	public boolean isEnabled() {
		return enabledState;
	}

	public boolean isVisible() {
		return visibleState;
	}

	public SettingItem key(final String value) {
		keyName = value;
		return this;
	}

	public SettingItem keyType(final Class<?> clazz) {
		keyClass = clazz;
		return this;
	}

	public SettingItem preferenceType(final Class<?> clazz) {
		preferenceClass = clazz;
		return this;
	}

	public SettingItem binder(final IBinder instance) {
		binderInstance = instance;
		return this;
	}

	public SettingItem preferenceFileName(final String value) {
		fileName = value;
		return this;
	}

	public SettingItem enabled(final boolean valueState) {
		enabledState = valueState;
		return this;
	}

	public SettingItem visible(final boolean valueState) {
		visibleState = valueState;
		return this;
	}

	/**
	 * Replaces any binder set earlier, so between this and binder the last call wins.
	 */
	public SettingItem localBinder() {
		binderInstance = new LocalBinder();
		return this;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!SettingItem.class.isAssignableFrom(o.getClass())) {
			return false;
		}
		SettingItem clone = (SettingItem) o;
		// Only keys are compared, so two items with null keys are equal, and items with equal keys
		// but different files or binders are equal too.
		if (keyName == null ? clone.keyName != null : !keyName.equals(clone.keyName)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int PRIME = 159;
		// A null key hashes to 159, in line with equals treating all null keys as one.
		return (PRIME + ((keyName != null) ? keyName.hashCode() : 0));
	}

}
