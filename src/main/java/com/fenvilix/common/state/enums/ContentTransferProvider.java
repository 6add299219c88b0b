/*
 * Lists the content transfer providers; exists tests, ignoring case, whether a string names one.
 */
package com.fenvilix.common.state.enums;

public enum ContentTransferProvider {
    AWS, GOOGLE_DRIVE, CX, DROPBOX;
    public static ContentTransferProvider[] providers = values();
    public static boolean exists(String test) {
        for (ContentTransferProvider item : providers) {
            // "google_drive" matches GOOGLE_DRIVE, and null never matches.
            if (item.toString().equalsIgnoreCase(test)) {
                return true;
            }
        }

        return false;
    }
}
