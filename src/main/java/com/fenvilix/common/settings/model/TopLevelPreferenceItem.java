package com.fenvilix.common.settings.model;

import android.graphics.drawable.Drawable;

/**
 * One top-level settings screen; equality and hash use only the name, so a new instance with the
 * same name finds the stored one in a map.
 */
public class TopLevelPreferenceItem {
    public String name;
    public Drawable icon;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TopLevelPreferenceItem other = (TopLevelPreferenceItem) o;
        return name == null ? other.name == null : name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
