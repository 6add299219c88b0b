/*
 * An IOException raised when a request needs user credentials that are missing or have expired.
 */
package com.fenvilix.framework.webservices.retrofit.exceptions;

import java.io.IOException;

public class SignInRequiredException extends IOException {

    public SignInRequiredException(String detailMessage) {
        super(detailMessage);
    }
}
