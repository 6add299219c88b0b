package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.vision.CameraSource;

import java.util.HashSet;
import java.util.Set;

/**
 * A view drawn over the camera preview that renders a set of graphics, such as the box around a
 * detected face. Graphics work in camera preview coordinates; the overlay scales them to the view
 * and mirrors them for the front camera.
 */
public class GraphicOverlay extends View {

    private final Object lock = new Object();
    private int previewWidth;
    private float widthScaleFactor = 1.0f;
    private int previewHeight;
    private float heightScaleFactor = 1.0f;
    private int facing = CameraSource.CAMERA_FACING_BACK;
    private final Set<Graphic> graphics = new HashSet<>();

    /**
     * One item drawn on the overlay. Subclasses implement draw and use the scale and translate
     * helpers to turn preview coordinates into view coordinates.
     */
    public static abstract class Graphic {

        private final GraphicOverlay overlay;
        private final int id;

        public Graphic(GraphicOverlay overlay, int id) {
            this.overlay = overlay;
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Draws the graphic; called on the UI thread while the overlay is drawn.
         */
        public abstract void draw(Canvas canvas);

        /**
         * Scales a horizontal size in preview pixels to view pixels.
         */
        public float scaleX(float horizontal) {
            return horizontal * overlay.widthScaleFactor;
        }

        /**
         * Scales a vertical size in preview pixels to view pixels.
         */
        public float scaleY(float vertical) {
            return vertical * overlay.heightScaleFactor;
        }

        /**
         * Maps a preview x coordinate to the view, mirrored for the front camera.
         */
        public float translateX(float x) {
            if (overlay.facing == CameraSource.CAMERA_FACING_FRONT) {
                return overlay.getWidth() - scaleX(x);
            }
            return scaleX(x);
        }

        /**
         * Maps a preview y coordinate to the view.
         */
        public float translateY(float y) {
            return scaleY(y);
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes all graphics.
     */
    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    /**
     * Adds a graphic; adding one that is already shown has no effect.
     */
    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * Sets the size of the camera preview and which camera it comes from, so graphics can be
     * scaled and mirrored.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            if (previewWidth != 0 && previewHeight != 0) {
                widthScaleFactor = (float) getWidth() / (float) previewWidth;
                heightScaleFactor = (float) getHeight() / (float) previewHeight;
            }

            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
