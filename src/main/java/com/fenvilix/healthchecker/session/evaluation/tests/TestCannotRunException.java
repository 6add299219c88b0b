/*
 * Checked exception with an optional message and no extra state. Both constructors defer to
 * Exception.
 */
package com.fenvilix.healthchecker.session.evaluation.tests;

public class TestCannotRunException extends Exception {

    public TestCannotRunException() {
    }

    public TestCannotRunException(String message) {
        super(message);
    }

}
