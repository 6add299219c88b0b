package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The player's pager: swiping can be switched off, and pages can slide vertically instead of
 * horizontally.
 */
public class PlayerViewPager extends ViewPager {

    private boolean swipeable = true;
    private boolean vertical = false;

    public PlayerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When false, the pager neither intercepts nor handles touches, so pages change only in code.
     */
    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    /**
     * Vertical mode lays the pages out top to bottom with a page transformer and turns vertical
     * drags into the horizontal ones ViewPager understands.
     */
    public void setVertical(boolean vertical) {
        if (this.vertical == vertical) {
            return;
        }
        this.vertical = vertical;

        if (vertical) {
            setPageTransformer(true, new VerticalPageTransformer());
            setOverScrollMode(OVER_SCROLL_NEVER);
        } else {
            setPageTransformer(false, null);
            setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
            // The transformer's offsets stay on the pages after it is removed.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setTranslationX(0);
                child.setTranslationY(0);
                child.setAlpha(1);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeable) {
            return false;
        }
        if (!vertical) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Restores the event for the children.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeable) {
            return false;
        }
        return super.onTouchEvent(vertical ? swapXY(ev) : ev);
    }

    /**
     * Swaps the x and y coordinates, scaled to the pager's size; applying it twice restores the
     * event.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width == 0 || height == 0) {
            return ev;
        }

        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    /**
     * Cancels the horizontal slide and moves each page by its position in height instead.
     */
    private static class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position < -1 || position > 1) {
                page.setAlpha(0);
            } else {
                page.setAlpha(1);
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }
}
