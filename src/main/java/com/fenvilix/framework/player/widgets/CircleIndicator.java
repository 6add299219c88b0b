package com.fenvilix.framework.player.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenvilix.R;

/**
 * Draws circles (one for each view). The current view position is filled and
 * others are only stroked.
 */
public class CircleIndicator extends View {
    /**
     * Chooses between the two sets of default colors; must be set before the defaults are read in
     * the constructor.
     */
    private boolean darkBackground = false;

    private int pageCount = 0;
    private int currentPage = 0;
    private float radius;
    private final Paint pageFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCircleIndicatorStyle, false);
    }

    public CircleIndicator(Context context, AttributeSet attrs, boolean darkBackground) {
        this(context, attrs, R.attr.vpiCircleIndicatorStyle, darkBackground);
    }

    /**
     * darkBackground is assigned before the default colors are fetched, since those getters depend
     * on it.
     */
    public CircleIndicator(Context context, AttributeSet attrs, int defStyle, boolean darkBackground) {
        super(context, attrs, defStyle);
        this.darkBackground = darkBackground;
        // Load defaults from resources
        final Resources res = getResources();
        final int defaultPageColor = getDefaultPageFillColor();
        final int defaultFillColor = getDefaultFillColor();
        final int defaultStrokeColor = getDefaultStrokeColor();
        final float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
        final float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);

        // Retrieve styles attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator, defStyle, 0);

        // Set view color properties
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(a.getColor(R.styleable.CircleIndicator_strokeColor, defaultStrokeColor));
        this.strokePaint.setStrokeWidth(a.getDimension(R.styleable.CircleIndicator_strokeWidth, defaultStrokeWidth));
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // Corners are rounded by the current stroke width, so the stroke width must be set just
        // above.
        this.strokePaint.setPathEffect(new CornerPathEffect(getStrokeWidth()));
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(a.getColor(R.styleable.CircleIndicator_fillColor, defaultFillColor));
        this.pageFillPaint.setColor(a.getColor(R.styleable.CircleIndicator_pageColor, defaultPageColor));

        // Set the radius
        this.radius = a.getDimension(R.styleable.CircleIndicator_radius, defaultRadius);
        // Styled attributes must be recycled once read.
        a.recycle();
    }

    public int getDefaultFillColor() {
        if (darkBackground)
            return getResources().getColor(R.color.default_circle_indicator_fill_color_dark_bg);
        else
            return getResources().getColor(R.color.default_circle_indicator_fill_color);
    }

    public int getDefaultPageFillColor() {
        if (darkBackground)
            return getResources().getColor(R.color.default_circle_indicator_page_color_dark_bg);
        else
            return getResources().getColor(R.color.default_circle_indicator_page_color);
    }

    public int getDefaultStrokeColor() {
        if (darkBackground)
            return getResources().getColor(R.color.default_circle_indicator_stroke_color_dark_bg);
        else
            return getResources().getColor(R.color.default_circle_indicator_stroke_color);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Nothing is drawn while there are no pages.
        if (pageCount == 0)
            return;

        // Make sure we are within valid page count
        if (this.currentPage >= this.pageCount) {
            // A current page past the end is clamped to the last one; setCurrent invalidates, so
            // drawing happens on the next pass.
            this.setCurrent(this.pageCount - 1);
            return;
        }

        final int width = getWidth();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        // Centers are three radii apart: two for the circle and one for the gap. With radius 4 the
        // centers fall at 4, 16, 28 plus left padding.
        final float circleOffset = this.radius * 3.0f;
        final float yPosition = paddingTop + radius;
        final float leftPosition = paddingLeft + radius;

        float pageRadius = this.radius;

        // The page fill is shrunk by half the stroke so it sits inside the stroke line.
        if (this.strokePaint.getStrokeWidth() > 0)
            pageRadius -= this.strokePaint.getStrokeWidth() / 2.0f;

        for (int i = 0; i < this.pageCount; i++) {
            final float circleCenter = leftPosition + (circleOffset * i);

            // Only paint fill if not completely transparent
            if (this.pageFillPaint.getAlpha() > 0) {
                canvas.drawCircle(circleCenter, yPosition, pageRadius, this.pageFillPaint);
            }

            // Only paint stroke if a stroke width was non-zero
            if (pageRadius != this.radius) {
                canvas.drawCircle(circleCenter, yPosition, this.radius, this.strokePaint);
            }
        }

        // Draw the filled circle for the current page
        float cx = leftPosition + (this.currentPage * circleOffset);
        // The current page is drawn last so it covers its page fill and stroke.
        canvas.drawCircle(cx, yPosition, radius, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int measuredWidth = measureWidth(widthMeasureSpec);
        final int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Calculate the width according the views count
            final int count = pageCount;
            // Width for count circles is 2r each plus r between neighbours, plus one pixel for
            // rounding; with 3 pages and radius 4 that is 24 + 8 + 1 = 33 plus padding. With zero
            // pages this goes one radius negative.
            result = (int) (getPaddingLeft() + getPaddingRight()
                    + (count * 2 * radius) + (count - 1) * radius + 1);
            // Respect AT_MOST value if that was what is called for by
            // measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // One circle high plus padding and one pixel for rounding; radius 4 gives 9 plus
            // padding.
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            // Respect AT_MOST value if that was what is called for by
            // measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Set fill color of the selected view
     */
    public void setFillColor(int fillColor) {
        this.fillPaint.setColor(fillColor);
        invalidate();
    }

    /**
     * Return fill color of selected view
     */
    public int getFillColor() {
        return this.fillPaint.getColor();
    }

    /**
     * Set stroke color of non-selected views
     */
    public void setStrokeColor(int strokeColor) {
        this.strokePaint.setColor(strokeColor);
        invalidate();
    }

    /**
     * Return stroke color of non-selected views
     */
    public int getStrokeColor() {
        return this.strokePaint.getColor();
    }

    /**
     * Set the stroke width of each view
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    /**
     * Return stroke width of each view
     */
    public float getStrokeWidth() {
        return this.strokePaint.getStrokeWidth();
    }

    /**
     * Set radius of each view
     */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * Get radius of each view
     */
    public float getRadius() {
        return this.radius;
    }

    /**
     * Set total page count
     */
    public void setCount(int count) {
        // Does not redraw or remeasure; the caller must set the current page or otherwise trigger
        // layout for the new width.
        this.pageCount = count;
    }

    /**
     * Set current view index
     */
    public void setCurrent(int current) {
        // Not range-checked here; onDraw clamps values past the end.
        this.currentPage = current;
        // Layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Get current view index
     */
    public int getCurrent() {
        return this.currentPage;
    }

    /**
     * Get total page count
     */
    public int getCount() {
        return this.pageCount;
    }
}
