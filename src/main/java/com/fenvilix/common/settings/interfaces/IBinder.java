package com.fenvilix.common.settings.interfaces;

/**
 * <p>
 * Marker interface for binders attached to a setting item. It has no methods of its own; implement
 * {@link IPreferenceClickBinder} or {@link IPreferenceChangeBinder} instead.
 * </p>
 */
public interface IBinder {
}
