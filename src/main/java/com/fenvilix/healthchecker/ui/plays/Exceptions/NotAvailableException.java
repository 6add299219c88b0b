package com.fenvilix.healthchecker.ui.plays.Exceptions;

/**
 * Exception thrown if a play is not available
 *
 */
public class NotAvailableException extends Exception {

    /**
     * Creates a new instance of the exception
     *
     * @param message Reason the play is not available
     */
    public NotAvailableException(String message) {

        // The message is passed up unchanged so callers can show or log why the play was refused.
        super(message);

    }
}
