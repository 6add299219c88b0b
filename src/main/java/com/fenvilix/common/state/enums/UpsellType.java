/*
 * Declares the two upsell kinds, TEXT and AUTH, with no other data.
 */
package com.fenvilix.common.state.enums;

public enum UpsellType {
    TEXT, AUTH
}
