/*
 * Callback that a FaceTracker fires when a tracked face first shows enough landmarks.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

interface FacialDetectListener {
    void onFacialDetectSuccess();
}
