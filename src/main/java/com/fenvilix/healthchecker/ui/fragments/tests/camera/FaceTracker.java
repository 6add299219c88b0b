/*
 * Tracks one detected face, keeping its FaceGraphic on the shared overlay while the face is
 * visible and telling the listener the first time the face shows more than four landmarks. Updates
 * add the graphic and feed it the newest face; missing and done events remove it. Nothing is drawn
 * or checked on the first detection, since onNewItem does nothing; the face shows from its first
 * update.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;

class FaceTracker extends Tracker<Face> {

    private final FacialDetectListener listener;

    private final GraphicOverlay overlay;
    private final FaceGraphic graphic;

    /**
     * Limits the success callback to one call per tracker, even though updates keep arriving for
     * every frame.
     */
    private boolean successNotified = false;


    FaceTracker(GraphicOverlay overlay, int faceId, FacialDetectListener listener) {
        this.overlay = overlay;
        this.graphic = new FaceGraphic(overlay, faceId);
        this.listener = listener;
    }


    @Override
    public void onNewItem(int i, Face item) {
        onNewFace(i, item);
    }

    public void onNewFace(int faceId, Face face) {

    }

    @Override
    public void onUpdate(Detector.Detections<Face> detections, Face face) {
        processFace(detections, face);
    }

    /**
     * Start tracking the detected face instance within the face overlay.
     */
    public void processFace(Detector.Detections<Face> detections, Face face) {

        // Added on every update so the graphic comes back after onMissing removed it.
        this.overlay.add(this.graphic);
        this.graphic.updateFace(face);

        // Same threshold that FaceGraphic uses for green over red: a face with 5 landmarks passes,
        // one with 4 does not.
        if (!successNotified && face.getLandmarks().size() > 4 && listener != null) {
            successNotified = true;
            listener.onFacialDetectSuccess();
        }
    }

    @Override
    public void onMissing(Detector.Detections<Face> detections) {
        this.overlay.remove(this.graphic);
    }

    /**
     * Called when the face is assumed to be gone for good. Remove the graphic annotation from
     * the overlay.
     */
    @Override
    public void onDone() {
        this.overlay.remove(this.graphic);
    }

}
