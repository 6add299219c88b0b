/*
 * ImageView whose content is drawn flipped left to right.
 */
package com.fenvilix.healthchecker.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MirrorImageView extends ImageView {

    // CONSTRUCTORS ----------------------------------
    public MirrorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // PROTECTED -------------------------------------
    @Override
    protected void onDraw(Canvas canvas) {

        // Translating by the width before scaling x by -1 maps x to width - x, which keeps the
        // flipped image inside the view. Example: with width 100, x 10 lands at 90.
        canvas.translate(getWidth(), 0);

        canvas.scale(-1, 1);

        super.onDraw(canvas);
    }
}
