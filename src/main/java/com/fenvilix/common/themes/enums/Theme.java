/*
 * Seven named theme constants, with no fields or behavior attached.
 */
package com.fenvilix.common.themes.enums;

public enum Theme {

    THEME_CUSTOMER,
    THEME_ERROR,
    THEME_CANCEL,
    THEME_CARD_FRONT,
    THEME_CARD_BACK,
    THEME_NONE,
    THEME_DISABLE
}
