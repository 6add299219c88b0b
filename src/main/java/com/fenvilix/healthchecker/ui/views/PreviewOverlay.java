/*
 * Image view that paints a viewfinder overlay into its own bitmap on each layout and shows that
 * bitmap scaled with FIT_CENTER. InhancePreview.drawViewfinder does the painting, using fixed
 * colors and line width plus the public static phase, scale and offset fields. Those statics are
 * shared by every instance and read only during layout, so changes to them show after the next
 * layout. getViewFinderCanvas and getRectF expose the bitmap's canvas and full bounds for further
 * drawing; both are null until a layout with non-zero size.
 */
package com.fenvilix.healthchecker.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PreviewOverlay extends AppCompatImageView {

    public static float PHASE_VALUE = 1f;

    public static float SCALE_VIEWFINDER = 1.0f;

    public static float PreviewYOffSet = 0.0f;

    public static float PreviewXOffSet = 0.0f;

    public static  final  float OVERLAY_LINE_WIDTH = 10f;

    public static final int OVERLAY_ARROW_COLOR = Color.argb(255, 223, 254, 29); // Yellow

    public static  final  int OVERLAY_FOUND_BORDER_COLOR = Color.argb(255, 175, 237, 68); // Green

    public static  final  int OVERLAY_TARGETING_BORDER_COLOR = Color.argb(255, 243, 3, 15); // Red

    public static final int OVERLAY_OPACITY_COLOR = Color.argb(90, 255, 255, 255);

    private Bitmap viewFinderBitmap;

    private Canvas viewFinderCanvas;

    private RectF rectF;

    public PreviewOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public PreviewOverlay(Context context) {
        super(context);

    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Allocated on every layout pass, including unchanged ones; with zero width or height there
        // is nothing to draw, and createBitmap would throw.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        viewFinderBitmap =  Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        viewFinderCanvas =  new Canvas(viewFinderBitmap);

        rectF = new RectF(0, 0, viewFinderCanvas.getWidth(), viewFinderCanvas.getHeight());

        // Positionally this matches ScreenTestOverlayView's call: true fills the red-line slot and
        // both move flags are false. The static offsets fill the two final slots, which that view
        // passes as 0.
        InhancePreview.drawViewfinder(viewFinderCanvas, rectF, OVERLAY_TARGETING_BORDER_COLOR, OVERLAY_FOUND_BORDER_COLOR, OVERLAY_OPACITY_COLOR, OVERLAY_ARROW_COLOR, OVERLAY_LINE_WIDTH, true, PHASE_VALUE, false , false, SCALE_VIEWFINDER, PreviewYOffSet, PreviewXOffSet);

        setScaleType(ImageView.ScaleType.FIT_CENTER);

        setImageBitmap(viewFinderBitmap);
    }

    public Canvas getViewFinderCanvas() {

        return viewFinderCanvas;
    }

    public RectF getRectF() {

        return rectF;
    }
}
