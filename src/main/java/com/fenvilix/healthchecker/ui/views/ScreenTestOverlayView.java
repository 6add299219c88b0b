/*
 * Draws the same viewfinder overlay as PreviewOverlay, but directly on the view's canvas in every
 * onDraw. Colors, line width, scale and the red-line and move flags can come from XML attributes.
 * The three flag setters invalidate at once only when autoInvalidate is on; otherwise the change
 * shows at the next draw. When animated, each draw advances a phase counter passed to
 * drawViewfinder. onDraw itself requests no further redraw, so the phase advances only as often as
 * something else invalidates the view.
 */
package com.fenvilix.healthchecker.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenvilix.healthchecker.R;

public class ScreenTestOverlayView extends View {

    // PRIVATE ---------------------------------------
    private boolean moveforward = false;
    private boolean moveback = false;
    private boolean isredline = true;

    private int redborder = Color.argb(255, 243, 3, 15);
    private int greenborder = Color.argb(255, 175, 237, 68);
    private int opacitycolor = Color.argb(90, 255, 255, 255);
    private int arrowcolor = Color.argb(255, 223, 254, 29);

    private float linewidth = 10f;
    private float scaleviewfinder = 1f;

    private boolean autoInvalidate = false;
    private boolean isAnimated = false;
    private long phaseCount = 1;

    /**
     * Full view bounds, set in onSizeChanged; null until the first size change.
     */
    RectF overlayRect;

    // CONSTRUCTORS ----------------------------------
    public ScreenTestOverlayView(Context context) {
        super(context);
        init(null, 0);
    }

    public ScreenTestOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ScreenTestOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    // PUBLIC ----------------------------------------
    public void setMoveforward(boolean doMoveForward) {

        moveforward = doMoveForward;

        if(autoInvalidate)
            this.invalidate();
    }

    public void setAutoInvalidate(boolean autoInvalidate)
    {
        this.autoInvalidate = autoInvalidate;
    }

    /**
     * Unlike the flag setters, this one never invalidates, even with autoInvalidate on.
     */
    public void setIsAnimated(boolean isAnimated) {
        this.isAnimated = isAnimated;
    }

    public void setMoveback(boolean doMoveBack) {

        moveback = doMoveBack;

        if(autoInvalidate)
            this.invalidate();
    }

    public void setIsredline(boolean b) {

        isredline = b;

        if(autoInvalidate)
            this.invalidate();
    }

    /**
     * attrs is null for the one-argument constructor. Each field's initial value serves as the
     * fallback, so an attribute missing from XML keeps that value.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
            attrs, R.styleable.ScreenTestOverlayView, defStyle, 0);

        moveforward = a.getBoolean(R.styleable.ScreenTestOverlayView_moveforward, moveforward);

        moveback = a.getBoolean(R.styleable.ScreenTestOverlayView_moveback, moveback);

        isredline = a.getBoolean(R.styleable.ScreenTestOverlayView_isredline, isredline);

        redborder = a.getColor(R.styleable.ScreenTestOverlayView_redborder, redborder);

        greenborder = a.getColor(R.styleable.ScreenTestOverlayView_greenborder, greenborder);

        opacitycolor = a.getColor(R.styleable.ScreenTestOverlayView_opacitycolor, opacitycolor);

        arrowcolor = a.getColor(R.styleable.ScreenTestOverlayView_arrowcolor, arrowcolor);

        linewidth = a.getFloat(R.styleable.ScreenTestOverlayView_linewidth, linewidth);

        scaleviewfinder = a.getFloat(R.styleable.ScreenTestOverlayView_scaleviewfinder, scaleviewfinder);

        // Releases the TypedArray for reuse, so it must not be read after this line.
        a.recycle();
    }

    // PROTECTED -------------------------------------
    @Override
    protected void onSizeChanged(int contentWidth, int contentHeight, int previousWidth, int previousHeight) {

        overlayRect = new RectF(0, 0, contentWidth, contentHeight);

        super.onSizeChanged(contentWidth, contentHeight, previousWidth, previousHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if(isAnimated)
        {
            // Steps by 20 and wraps past 10000 to 1. Starting from 1 it runs 1, 21, ..., 9981; the
            // next step gives 10001, which resets to 1.
            phaseCount = phaseCount + 20;
            if (phaseCount > 10000) {
                phaseCount = 1;
            }
        }

        InhancePreview.drawViewfinder(canvas, overlayRect, redborder, greenborder, opacitycolor, arrowcolor, linewidth, isredline, phaseCount, moveforward, moveback, scaleviewfinder, 0.0f, 0.0f);
    }
}
