/*
 * Draws a horizontal divider below every visible child of a RecyclerView, spanning the width
 * inside the parent's padding. The drawable either comes from a resource or is supplied by the
 * caller. No item offsets are added, so the line is drawn over whatever lies just below each
 * child.
 */
package com.fenvilix.framework.player.components.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvilix.R;

public class SimpleLineDecoration extends RecyclerView.ItemDecoration {

    protected Drawable mDivider;

    /**
     * Default divider will be used
     */
    public SimpleLineDecoration(Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    /**
     * Custom divider will be used
     */
    public SimpleLineDecoration(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line starts below the child's bottom margin, and its height is the drawable's
            // intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
