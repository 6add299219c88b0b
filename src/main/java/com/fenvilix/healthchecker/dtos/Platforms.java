/*
 * Enumerates the two mobile platforms, Android and iOS.
 */
package com.fenvilix.healthchecker.dtos;

public enum Platforms {
    Android,
    iOS,
}
