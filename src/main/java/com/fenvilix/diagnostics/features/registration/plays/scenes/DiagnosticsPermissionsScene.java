/*
 * Scene whose getPlay returns null for any context, so it never yields a play; get creates a new
 * instance on each call.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.interfaces.IPlay;

public class DiagnosticsPermissionsScene implements IPlay {

    public static final String PERMISSIONS_KEY = "PERMISSIONS";

    /**
     * <b>DO NOT RENAME OR EDIT</b>
     */
    public static IPlay get() {
        return new DiagnosticsPermissionsScene();
    }

    @Override
    public Play getPlay(Context context) {
        return null;
    }
}
