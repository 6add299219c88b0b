/*
 * TextView that draws its text flipped left to right unless setMirrored(false) is called.
 */
package com.fenvilix.healthchecker.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class MirrorTextView extends TextView {

    // PRIVATE ---------------------------------------
    private boolean isMirrored = true;


    // CONSTRUCTORS ----------------------------------
    public MirrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // PUBLIC ----------------------------------------
    public void setMirrored (boolean mirrored) {

        // No invalidate here, so the change appears at the next redraw.
        isMirrored = mirrored;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isMirrored)
        {
            // Translating then scaling by -1 maps x to width - x, which keeps the flipped text
            // within the view.
            canvas.translate(getWidth(), 0);

            canvas.scale(-1, 1);

            super.onDraw(canvas);
        }
        else
        {
            super.onDraw(canvas);
        }
    }
}
