/*
 * Declares two constants, PIN and ACCOUNT, with no other members.
 */
package com.fenvilix.framework.hub.enums;

@SuppressWarnings("unused")
public enum Attribute {

    PIN,
    ACCOUNT

}
