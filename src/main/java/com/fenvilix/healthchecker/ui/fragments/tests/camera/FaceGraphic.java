package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.vision.face.Face;

/**
 * Graphic instance for rendering the face position within an associated graphic overlay view.
 */
class FaceGraphic extends GraphicOverlay.Graphic {

    /**
     * Outline colors: green when the face has more than four landmarks, red otherwise.
     */
    private final Paint passPaint;
    private final Paint failPaint;

    private volatile Face face;

    private static final int[] COLORS = new int[]{
            Color.BLUE,
            Color.CYAN,
            Color.GREEN,
            Color.MAGENTA,
            Color.RED,
            Color.WHITE,
            Color.YELLOW
    };
    /**
     * Shared by all instances and not synchronized; it only cycles the selected color.
     */
    private static int colorIndex = 0;


    FaceGraphic(GraphicOverlay overlay, int faceId) {
        super(overlay, faceId);

        // Advances before reading, so the first graphic gets CYAN; the index wraps after seven.
        colorIndex = (colorIndex + 1) % COLORS.length;
        final int selectedColor = COLORS[colorIndex];

        Paint facePositionPaint = new Paint();
        facePositionPaint.setColor(selectedColor);

        // facePositionPaint and idPaint are set up here but never drawn with; only passPaint and
        // failPaint reach the canvas.
        Paint idPaint = new Paint();
        idPaint.setColor(selectedColor);
        idPaint.setTextSize(40.0f);

        passPaint = new Paint();
        passPaint.setColor(Color.GREEN);
        passPaint.setStyle(Paint.Style.STROKE);
        passPaint.setStrokeWidth(5);

        failPaint = new Paint();
        failPaint.setColor(Color.RED);
        failPaint.setStyle(Paint.Style.STROKE);
        failPaint.setStrokeWidth(5);

    }

    /**
     * Updates the face instance from the detection of the most recent frame.  Invalidates the
     * relevant portions of the overlay to trigger a redraw.
     */
    void updateFace(Face face) {
        this.face = face;
        postInvalidate();
    }

    /**
     * Draws the face annotations for position on the supplied canvas.
     */
    @Override
    public void draw(Canvas canvas) {

        // Read once into a local because updateFace may swap the volatile field during the draw.
        Face face = this.face;
        if (face == null) {
            return;
        }

        // Draws a rectangle around the detected face.
        float x = translateX(face.getPosition().x + face.getWidth() / 2);
        float y = translateY(face.getPosition().y + face.getHeight() / 2);

        float halfw = scaleX(face.getWidth() / 2);
        float halfh = scaleY(face.getHeight() / 2);
        float top = y - halfh;
        float bottom = y + halfh;
        float left = x - halfw;
        float right = x + halfw;

        Paint facePaint = passPaint;

        // Currently use the number of face landmarks as the pass criteria
        if (face.getLandmarks().size() <= 4) {
            facePaint = failPaint;
        }

        canvas.drawRect(left, top, right, bottom, facePaint);
    }
}
