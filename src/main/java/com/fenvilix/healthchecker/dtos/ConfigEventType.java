/*
 * Two-state event type marking a configuration as enabled or disabled.
 */
package com.fenvilix.healthchecker.dtos;

public enum ConfigEventType {
    Enabled,
    Disabled
}
