package com.fenvilix.healthchecker.ui.fragments.tests.screen;

/**
 * Holds the local broadcast action name shared by the white overlay service and whoever waits for
 * it to be ready.
 */
public class MirrorTestLocalBroadcast {


    /**
     * Local Broadcast Action used when the White Service is ready to receive a message
     */
    public static final String WHITE_SERVICE_IS_READY = "WHITE_SERVICE_IS_READY";

}
