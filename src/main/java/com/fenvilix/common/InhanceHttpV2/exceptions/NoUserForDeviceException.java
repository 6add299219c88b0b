package com.fenvilix.common.InhanceHttpV2.exceptions;

import java.io.IOException;

/**
 * Exception signalling that there is no user for the device.
 */

public class NoUserForDeviceException extends IOException {

    public NoUserForDeviceException(String message) {
        super(message);
    }
}
