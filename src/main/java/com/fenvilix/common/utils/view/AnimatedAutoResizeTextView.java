/*
 * An auto-resizing text view that plays an animation resource once it is first laid out, and
 * replays it each time it ends until stopped. The two-argument constructor points resizeView at
 * this view and calls start. start waits for the next global layout pass, removes its own
 * listener, then loads and starts builtAnimation. onAnimationEnd restarts that same object while
 * stopped is false. stop sets the flag and, on the next layout, cancels and detaches whatever
 * animation the view holds. start and stop need resizeView, which only the two-argument
 * constructor sets.
 */
package com.fenvilix.common.utils.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimatedAutoResizeTextView extends AutoResizeTextView {

    protected Integer animationID;
    protected View resizeView = null;
    protected Animation builtAnimation;
    /**
     * Defaults to false, so a started animation loops until stop(true) is called.
     */
    private boolean stopped;

    public AnimatedAutoResizeTextView(Context context){
        super(context);
    }

    public AnimatedAutoResizeTextView(final Context context, final Integer animationID){
        super(context);
        this.resizeView = this;
        this.animationID = animationID;
        // Only registers a layout listener, so the animation begins after the first layout rather
        // than here.
        this.start();
    }

    public void initAttributes(String text, int color, Integer size, int gravity, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, boolean shadow) {
        // The text is applied on the next pre-draw; the size given here caps the auto-resize
        // search.
        setIcoText(text);
        setTextColor(color);
        setTextSize(size);
        setGravity(gravity);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        if (shadow) {
            // Radius 3 with a 1-pixel downward offset gives a soft dark-gray drop shadow.
            this.setIconFontShadow(this, 3, 0, 1, Color.DKGRAY);
        }
    }

    public void setIconFontShadow(AutoResizeTextView view, float radius, float dx, float dy, int flatUIColorsColorValue) {
        view.setShadowLayer(radius, dx, dy, flatUIColorsColorValue);
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (!this.stopped) {
            // Replays the Animation object loaded in start instead of reloading the resource.
            this.startAnimation(this.builtAnimation);
        }
    }

    public void start(){
        resizeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // Removing the listener makes this run once; older APIs only offer the
                    // deprecated method name.
                    resizeView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    resizeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                builtAnimation = AnimationUtils.loadAnimation(resizeView.getContext(), animationID);
                resizeView.startAnimation(builtAnimation);
            }
        });
    }

    public void stop(boolean stop){
        // Set at once, so an end callback that arrives before the next layout does not restart the
        // loop.
        this.stopped = stop;
        resizeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    resizeView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    resizeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                builtAnimation = resizeView.getAnimation();
                if (builtAnimation != null) {
                    // The listener is detached before cancel, and the view's reference is cleared
                    // afterwards.
                    builtAnimation.setAnimationListener(null);
                    builtAnimation.cancel();
                }

                resizeView.setAnimation(null);
            }
        });
    }
}
