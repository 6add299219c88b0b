/*
 * Kinds of app lifecycle events: installed, uninstalled, updated, or an initial state.
 */
package com.fenvilix.healthchecker.dtos;

public enum AppEventType {
    Installed,
    Uninstalled,
    Updated,
    Initial
}
