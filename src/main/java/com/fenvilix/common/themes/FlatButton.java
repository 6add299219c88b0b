/*
 * Button that draws its own themed background: it gets a background and text colour pair from
 * ThemeManager, builds a shape or a masked bitmap drawable, and wraps it in a state list for
 * pressed feedback, with ripples from API 21. Each constructor and each setCustomerTheme call runs
 * applyStyle, which rebuilds from the first background the view had, so restyling never wraps an
 * earlier result. enableProgress swaps the button for a spinner in matching colours in the same
 * parent and disables a given view tree until disableProgress undoes both.
 */
package com.fenvilix.common.themes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;

public class FlatButton  extends Button {
    /**
     * Optional drawable from the pressed attribute, used for the pressed state instead of the main
     * background.
     */
    private Drawable pressedDrawable;
    /**
     * The background the view had before applyStyle first replaced it.
     */
    private Drawable baseBackground;
    /**
     * Makes sure baseBackground is captured once, so a later restyle does not read back the state
     * list this class installed.
     */
    private boolean baseBackgroundSaved = false;

    /**
     * Index 0 is the background colour and index 1 the text colour; the customerBackgroundColor
     * and customerForegroundColor attributes override them.
     */
    private int[] stateColors;
    private int customerTheme;
    /**
     * Shape code: 1 oval, 2 ring, 3 tint the existing background, any other value a rectangle.
     */
    private int shape;
    private int cornerRadius = 0;
    private int textPadding = 10;
    private ThemeManager themeManager;
    /**
     * Spinner shown in place of the button by enableProgress, null at other times.
     */
    ProgressBar progressBar = null;


    public FlatButton(Context context) {
        super(context);
        applyStyle(null);
    }

    public FlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(attrs);
    }

    public FlatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle(attrs);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    @SuppressWarnings("unused")
    public int getCustomerTheme()
    { return customerTheme;  }

    /**
     * Replaces both state colours with the theme's defaults and rebuilds the background;
     * themeManager is only set in applyStyle, so this relies on construction outside edit mode.
     */
    @SuppressWarnings("unused")
    public void setCustomerTheme(int customerTheme) {
        this.customerTheme = customerTheme;
        this.stateColors = themeManager.getFlatButtonColors(customerTheme);
        applyStyle(null);
    }

    /**
     * Same as the int overload, using the enum's ordinal.
     */
    public void setCustomerTheme(Theme customerTheme) {
        this.customerTheme = customerTheme.ordinal();
        this.stateColors = themeManager.getFlatButtonColors(this.customerTheme);
        applyStyle(null);
    }

    private void applyStyle(AttributeSet attrs) {
        // Skips styling in the layout editor preview, leaving themeManager unset.
        if (isInEditMode()) return;

        themeManager = new ThemeManager(getContext());

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Inhance);
            // Falls back to THEME_CUSTOMER when the attribute is absent; each colour attribute
            // then overrides one entry of the theme pair.
            customerTheme = a.getInt(R.styleable.Inhance_customerTheme, Theme.THEME_CUSTOMER.ordinal());
            stateColors = themeManager.getFlatButtonColors(customerTheme);
            stateColors[0] = a.getColor(R.styleable.Inhance_customerBackgroundColor, stateColors[0]);
            stateColors[1] = a.getColor(R.styleable.Inhance_customerForegroundColor, stateColors[1]);

            textPadding = a.getDimensionPixelSize(R.styleable.Inhance_textPadding,textPadding);
            cornerRadius = a.getDimensionPixelSize(R.styleable.Inhance_cornerRadius,cornerRadius);

            shape = a.getInt(R.styleable.Inhance_shape,shape);
            pressedDrawable = a.getDrawable(R.styleable.Inhance_pressed);

            a.recycle();
        }
        else if (this.stateColors == null) {
            this.stateColors = themeManager.getFlatButtonColors(Theme.THEME_CUSTOMER.ordinal());
        }

        // Convert color to an estimated ripple press color.
        float[] hsv = new float[3];
        Color.colorToHSV(stateColors[0], hsv);
        // Hue and saturation stay and brightness is scaled by 0.8, so a value of 1.0 becomes 0.8,
        // a darker press colour.
        hsv[2] = hsv[2] * 0.8f;
        int ripplePressEstimate = Color.HSVToColor(hsv);

        Drawable drawable = null;

        // Must happen before any setBackground below, otherwise the next restyle would pick up
        // this class's own state list.
        if (!baseBackgroundSaved) {
            baseBackground = getBackground();
            baseBackgroundSaved = true;
        }

        switch (shape) {
            case 1:
                drawable = baseBackground;
                // Draws the bitmap, then the oval inset 10 pixels per side with DST_IN, so only
                // bitmap pixels inside the oval remain; a 100x60 bitmap keeps the oval from
                // (10,10) to (90,50).
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    // Mask the bitmap background with the themed shape
                    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);

                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

                    GradientDrawable gdDefault = new GradientDrawable();
                    gdDefault.setColor(stateColors[0]);
                    gdDefault.setCornerRadius(this.cornerRadius);
                    gdDefault.setShape(getShapeType());
                    gdDefault.setStroke(0, 0);

                    int shrinkSize = 10;
                    gdDefault.setBounds(shrinkSize, shrinkSize, canvas.getWidth() - shrinkSize, canvas.getHeight() - shrinkSize);

                    Bitmap bitmapBackground;
                    bitmapBackground = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvasBackgroundDrawable = new Canvas(bitmapBackground);
                    drawable.draw(canvasBackgroundDrawable);

                    Bitmap bitmapLayer2;
                    bitmapLayer2 = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvasLayer2Drawable = new Canvas(bitmapLayer2);
                    gdDefault.draw(canvasLayer2Drawable);

                    canvas.drawBitmap(bitmapBackground, 0, 0, null);
                    canvas.drawBitmap(bitmapLayer2, 0, 0, paint);
                    paint.setXfermode(null);

                    // The two layer bitmaps are freed once composited into bitmap.
                    bitmapLayer2.recycle();
                    bitmapBackground.recycle();

                    drawable = new BitmapDrawable(getResources(), bitmap);
                } else
                    drawable = new GradientDrawable();
                break;

            case 3:
                drawable = baseBackground;
                if (drawable != null) {
                    // SRC_IN repaints every visible pixel of the original background in the theme
                    // colour while keeping its alpha outline.
                    drawable.setColorFilter(stateColors[0], PorterDuff.Mode.SRC_IN);
                }
                break;

            default:
                drawable = new GradientDrawable();
                break;
        }

        if (drawable != null) {

            // Only a GradientDrawable gets the colour, corner radius and shape; the masked bitmap
            // and the tinted shape 3 background stay as built.
            if (shape != 3) {
                if (drawable instanceof GradientDrawable) {
                    GradientDrawable gd = (GradientDrawable)drawable;
                    gd.setColor(stateColors[0]);
                    gd.setCornerRadius(this.cornerRadius);
                    gd.setShape(getShapeType());
                    gd.setStroke(0,0);
                }
            }
        }

        // Pressed and focused share one tinted drawable; the wildcard entry comes last because a
        // state list uses the first entry that matches.
        if (Build.VERSION.SDK_INT < 21) {
            StateListDrawable stateListDrawable = new StateListDrawable();

            Drawable pressed = pressedDrawable;
            if (pressed == null && drawable != null)
                pressed = drawable.mutate();

            // When pressedDrawable and the built drawable are both null, no background is
            // installed.
            if (pressed != null) {
                pressed.setColorFilter(ripplePressEstimate, PorterDuff.Mode.SRC_IN);

                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
                stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressed);
                stateListDrawable.addState(StateSet.WILD_CARD, drawable);

                // setBackground exists only from API 16.
                if (Build.VERSION.SDK_INT < 16) {
                    //noinspection deprecation
                    setBackgroundDrawable(stateListDrawable);
                } else {
                    setBackground(stateListDrawable);
                }
            }
        }
        else {
            // Press feedback becomes a ripple in the darkened colour; pressedDrawable gets its own
            // ripple for the pressed state only when supplied.
            StateListDrawable stateListDrawable = new StateListDrawable();
            if (pressedDrawable != null)
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new RippleDrawable(ColorStateList.valueOf(ripplePressEstimate), pressedDrawable, null));

            stateListDrawable.addState(StateSet.WILD_CARD, new RippleDrawable(ColorStateList.valueOf(ripplePressEstimate) , drawable, null));
            setBackground(stateListDrawable);
        }

        // The text colour is reapplied on every restyle, so a theme change updates it too.
        setTextColor(stateColors[1]);

        if (Build.VERSION.SDK_INT >= 14)
            setAllCaps(false);
    }

    /**
     * Maps shape to a GradientDrawable type: 1 gives OVAL, 2 RING, and 0, 3 or any other value
     * RECTANGLE.
     */
    @SuppressWarnings("unused")
    public int getShapeType()
    {
        switch (shape) {
            case 1:
                return GradientDrawable.OVAL;
            case 2:
                return GradientDrawable.RING;
        }
        return GradientDrawable.RECTANGLE;
    }

    /**
     * Shows an indeterminate spinner in place of the button and disables every view under
     * rootView; the button's parent must be a ViewGroup.
     */
    public void enableProgress(View rootView)
    {
        ViewGroup viewGroup = (ViewGroup) this.getParent();

        // Removes the spinner from an earlier call, so repeated calls leave only one.
        if (progressBar != null) {
            viewGroup.removeView(progressBar);
            progressBar = null;
        }

        int buttonColor = stateColors[1];

        progressBar = new ProgressBar(this.getContext());
        progressBar.setIndeterminate(true);
        progressBar.setBackgroundColor(stateColors[0]);
        // The spinner is drawn in the text colour on the background colour, matching the button.
        progressBar.getIndeterminateDrawable().setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.VISIBLE);

        // Reusing the button's layout params gives the spinner the same size and layout rules; it
        // is added as the parent's last child.
        viewGroup.addView(progressBar, this.getLayoutParams());

        // GONE frees the button's space for the spinner.
        setVisibility(View.GONE);
        setEnabledRecursive(rootView,false);
    }

    /**
     * Removes the spinner, shows the button again and enables every view under rootView, including
     * views that were disabled before enableProgress ran.
     */
    public void disableProgress(View rootView)
    {
        ViewGroup viewGroup = (ViewGroup) this.getParent();
        if (progressBar != null) {
            viewGroup.removeView(progressBar);
            progressBar = null;
        }

        setVisibility(View.VISIBLE);
        setEnabledRecursive(rootView, true);
    }

    /**
     * Depth first: sets the view itself, then every child of a ViewGroup at any depth.
     */
    private void setEnabledRecursive(View view, boolean isEnabled) {
        view.setEnabled(isEnabled);
        if(view instanceof ViewGroup){
            for(int i=0;i<((ViewGroup)view).getChildCount();i++){
                View child = ((ViewGroup)view).getChildAt(i);
                setEnabledRecursive(child, isEnabled);
            }
        }
    }

}
