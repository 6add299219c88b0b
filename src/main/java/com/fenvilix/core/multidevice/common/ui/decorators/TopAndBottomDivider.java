/*
 * Replaces the parent's drawing, so the first visible child gets a divider along its top edge and
 * every visible child gets one along the bottom of its decorated bounds, including item
 * decorations and margins.
 */
package com.fenvilix.core.multidevice.common.ui.decorators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TopAndBottomDivider extends SimpleDividerItemDecoration
{
    private int left;
    private int right;

    public TopAndBottomDivider(Context context)
    {
        super(context);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView rv, RecyclerView.State state)
    {
        // The edges are stored in fields before drawDividers runs, because both draw helpers read
        // them rather than taking them as arguments.
        this.left = rv.getPaddingLeft();
        this.right = rv.getWidth() - rv.getPaddingRight();

        drawDividers(rv, c);
    }

    private void drawTopDivider(View child, Canvas c)
    {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

        // The top divider starts just inside the first child's top margin and ignores any
        // translation of the child.
        int top = child.getTop() + params.topMargin;
        int bottom = top + mDivider.getIntrinsicHeight();

        mDivider.setBounds(left, top, right, bottom);
        mDivider.draw(c);
    }

    private void drawDividers(RecyclerView rv, Canvas c)
    {
        final int childCount = rv.getChildCount();
        final Rect bounds = new Rect();

        for (int i = 0; i < childCount; ++i)
        {
            View child = rv.getChildAt(i);

            if(i == 0)
                drawTopDivider(child, c);

            rv.getDecoratedBoundsWithMargins(child, bounds);
            // Adding the child's rounded vertical translation makes the bottom divider follow
            // moving items. The divider ends at that edge instead of hanging below it: bounds
            // bottom 300, translation 12.4 and a 2px drawable give 310 to 312.
            int bottom = bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            int top = bottom - mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
