/*
 * Groups setting items under one preference file id, kept in a hash set so that items with the
 * same key are stored once. Equality, hashing and ordering of groups depend only on the file id,
 * so two groups for the same file are equal even when their items differ.
 */
package com.fenvilix.common.settings.model;

import java.util.HashSet;
import java.util.Set;

public class Setting implements Comparable {
	private Integer preferenceFile;
	private Set<SettingItem> settingItems;

	public Setting(final int file) {
		settingItems = new HashSet<SettingItem>();
		preferenceFile = file;
	}

	public int getPreferenceFile() {
		return preferenceFile;
	}

	public Set<SettingItem> getSettingItems() {
		return settingItems;
	}

	/**
	 * HashSet.add keeps the item already present when an equal one (same key) arrives, so a later
	 * item with a repeated key is dropped rather than swapped in; addItems behaves the same way
	 * for each element.
	 */
	public Setting addItem(final SettingItem settingItem) {
		settingItems.add(settingItem);
		return this;
	}

	public Setting addItems(final Set<SettingItem> settingItems) {
		this.settingItems.addAll(settingItems);
		return this;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (!Setting.class.isAssignableFrom(o.getClass())) {
			return false;
		}

		Setting m = (Setting) o;
		if (preferenceFile == null ? m.preferenceFile != null : !preferenceFile.equals(m.preferenceFile)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int PRIME = 159;
		// Integer.hashCode is the int value itself, so file 3 hashes to 159 + 3 = 162.
		return (PRIME + ((preferenceFile != null) ? preferenceFile.hashCode() : 0));
	}

	@Override
	public int compareTo(Object another) {
		// The argument is cast, so comparing with anything other than a Setting throws
		// ClassCastException.
		return preferenceFile.compareTo(((Setting) another).preferenceFile);
	}
}
