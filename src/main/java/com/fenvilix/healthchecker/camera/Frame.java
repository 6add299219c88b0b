package com.fenvilix.healthchecker.camera;

/**
 * A camera frame, delivered to a FrameCallback set on a CameraController.
 */
public class Frame {

    /**
     * Receives the frames of a CameraController.
     */
    public interface FrameCallback {
    }
}
