/*
 * Checked exception carrying a message, thrown when a required user permission has not been
 * granted.
 */
package com.fenvilix.healthchecker.device;

public class NoPermissionException extends Exception {
    public NoPermissionException(String message) {
        super(message);
    }
}
