/*
 * Collects settings in insertion order, duplicates included, and build returns that same list, so
 * later add calls still change it.
 */
package com.fenvilix.common.settings.model;

import java.util.ArrayList;

@SuppressWarnings("ucd")
public class SettingBuilder {
	private ArrayList<Setting> items = new ArrayList<Setting>();

	public SettingBuilder() {
	}

	public SettingBuilder add(final Setting setting) {
		items.add(setting);
		return this;
	}

	public ArrayList<Setting> build() {
		return items;
	}
}
