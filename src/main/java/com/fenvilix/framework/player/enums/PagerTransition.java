/*
 * Transition styles between pages: standard, vertical, or none at all.
 */
package com.fenvilix.framework.player.enums;

import java.io.Serializable;

public enum PagerTransition implements Serializable {
    Standard,
    Vertical,
    None;
}
