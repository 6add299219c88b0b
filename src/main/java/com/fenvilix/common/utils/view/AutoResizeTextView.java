package com.fenvilix.common.utils.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 *
 * A text view that auto resizes its text to fit within the specified box.
 * <p/>
 * Here are the basic guidelines.
 * <p/>
 * * The minimum text size can be set via {@link #setMinTextSize(float)}. The
 * text will not be sized less than this.
 * <p/>
 * * The maximum text size can be set via {@link #setTextSize(float)} or
 * {@link #setTextSize(int, float)}. The text will not exceed this size.
 */
public class AutoResizeTextView extends AppCompatTextView {

    /**
     * Holds the text from setIcoText until the next pre-draw applies it.
     */
    CharSequence icoText;

    private interface SizeTester {

        /**
         * @param suggestedSize Size of text to be tested
         * @param availableSpace available space in which text must fit
         * @return an integer < 0 if after applying {@code suggestedSize} to
         * text, it fits within {@code availableSpace}, > 0
         * otherwise
         */
        public int testSize(final int suggestedSize, final RectF availableSpace);
    }

    private final RectF textBounds = new RectF();

    /**
     * A copy of the view's paint, so measuring trial sizes never changes the paint used for
     * drawing.
     */
    private TextPaint textPaint;

    /**
     * Upper bound in pixels for the size search, set only by the setTextSize overrides.
     */
    private float currentTextSize;

    private int availableWidth;

    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;

    /**
     * Lower bound for the search; resizeText truncates it to int, so 12.7 becomes 12.
     */
    private float minTextSize = 12;

    /**
     * Fitted sizes keyed by text length; a stored 0 reads the same as "not cached".
     */
    private SparseIntArray sizeCache;
    private boolean sizeCacheEnabled = true;
    private RectF availableSize;

    /**
     * -1 means no line limit, and 1 selects single-line measuring.
     */
    private int maxLinesLimit;
    /**
     * resizeText does nothing until this is set, because the superclass constructor can call
     * overridden setters before these fields exist.
     */
    private boolean initialized;

    public AutoResizeTextView(Context context) {
        super(context);
        initialize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        textPaint = new TextPaint(getPaint());
        currentTextSize = getTextSize();
        availableSize = new RectF();
        sizeCache = new SparseIntArray();
        if (maxLinesLimit == 0) {
            // no value was assigned during construction
            maxLinesLimit = -1;
        }
        initialized = true;
        configureView();
    }

    private void configureView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setLayerType exists only from HONEYCOMB on.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        setIncludeFontPadding(false);
        // Every instance uses icomoon.ttf from assets/fonts, shared through the FontUtils cache.
        Typeface font = FontUtils.getFonts(getContext(), "icomoon.ttf");
        setTypeface(font);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        resizeText(getText().toString());
    }

    @Override
    public void setTextSize(float size) {
        // The size is taken as pixels here with no unit conversion. Cached sizes depend on this
        // bound, so the cache is cleared.
        currentTextSize = size;
        sizeCache.clear();
        resizeText(getText().toString());
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        maxLinesLimit = maxlines;
        refreshSize();
    }

    @Override
    public int getMaxLines() {
        // Returns the tracked limit (-1 = unlimited) instead of TextView's own value.
        return maxLinesLimit;
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLinesLimit = 1;
        refreshSize();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            maxLinesLimit = 1;
        } else {
            maxLinesLimit = -1;
        }
        refreshSize();
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        maxLinesLimit = lines;
        refreshSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        Context context = getContext();
        // Falls back to system display metrics when there is no context.
        Resources r = android.content.res.Resources.getSystem();
        if (context != null) {
            r = context.getResources();
        }
        // For example, COMPLEX_UNIT_SP with size 20 at a scaled density of 2 gives 40 px.
        currentTextSize = TypedValue
                .applyDimension(unit, size, r.getDisplayMetrics());
        sizeCache.clear();
        resizeText(getText().toString());
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        // Only stored for the StaticLayout in sizeTester; this does not trigger a resize.
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

    /**
     * Set the lower text size limit and invalidate the view
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        refreshSize();
    }

    // Refresh computation if needed
    private void refreshSize() {
        resizeText(getText().toString());
    }

    // Resize the text size with default width and height
    private void resizeText(String text) {
        if (!initialized) {
            return;
        }
        int startSize = (int) minTextSize;
        // Before the first measure both limits are zero or negative, so no size fits.
        int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom()
                - getCompoundPaddingTop();
        availableWidth = getMeasuredWidth() - getCompoundPaddingLeft()
                - getCompoundPaddingRight();
        availableSize.right = availableWidth;
        availableSize.bottom = heightLimit;
        // super is called so that currentTextSize, the upper bound, is not overwritten by the
        // fitted size.
        super.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                findFittingSize(startSize, (int)currentTextSize, sizeTester, availableSize));
    }

    /**
     * Enables or disables size caching, enabling it will improve performance
     * where you are animating a value inside TextView.
     */
    public void enableSizeCache(boolean enable) {
        sizeCacheEnabled = enable;
        sizeCache.clear();
        resizeText(getText().toString());
    }

    // Finds the largest fitting text size, cached by text length when caching is enabled
    private int findFittingSize(int startSize, int endSize, SizeTester sizeTester, RectF availableSpace) {
        if (!sizeCacheEnabled) {
            return binarySearchSize(startSize, endSize, sizeTester, availableSpace);
        }

        int key;

        // Check to see if the size was already calculated for a text
        // of this length. This is done to speed up the size tester.
        String text = getText().toString();
        // Texts of equal length share one cached size. The cache is cleared on size change,
        // setTextSize and enableSizeCache.
        key = text == null ? 0 : text.length();
        int size = sizeCache.get(key);
        if (size != 0) {
            return size;
        }

        // Check fitting size
        size = binarySearchSize(startSize, endSize, sizeTester, availableSpace);
        sizeCache.put(key, size);

        return size;
    }

    // Determine optimal size for text inside view constraints
    private static int binarySearchSize(int start, int end, SizeTester sizeTester, RectF availableSpace) {
        // sizeTester never returns 0, so the loop runs until lo > hi. If start >= end, start is
        // returned untested. Example: start 12, end 16 tests 13 (fits), 14 (fits), 15 (too big)
        // and returns 14.
        int lastBest = start;
        int lo = start;
        int hi = end - 1;
        int mid;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint correct even if lo + hi overflows int.
            mid = (lo + hi) >>> 1;
            int midValCmp = sizeTester.testSize(mid, availableSpace);
            if (midValCmp < 0) {
                lastBest = lo;
                lo = mid + 1;
            } else if (midValCmp > 0) {
                lastBest = hi = mid - 1;
            } else {
                return mid;
            }
        }
        // No exact match was found, so return the last
        // size recorded during the search
        return lastBest;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        refreshSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cleared before the size check, since every cached size depends on the view's dimensions.
        sizeCache.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            refreshSize();
        }
    }

    /**
     * Measures the text at a given size against the available space
     */
    private final SizeTester sizeTester = new SizeTester() {
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public int testSize(final int suggestedSize, final RectF availableSpace) {
            textPaint.setTextSize(suggestedSize);
            String text = getText().toString();
            boolean singleLine = getMaxLines() == 1;
            if (singleLine) {
                // With a single line the text never wraps, so height is one line's font spacing
                // and width is the full text width.
                textBounds.bottom = textPaint.getFontSpacing();
                textBounds.right = textPaint.measureText(text);
            } else {
                // The layout wraps at availableWidth, so an overflow shows up as extra lines or
                // extra height.
                StaticLayout layout = new StaticLayout(text, textPaint,
                        availableWidth, Layout.Alignment.ALIGN_NORMAL,
                        lineSpacingMultiplier, lineSpacingExtra, true);
                // Return early if we have more lines
                if (getMaxLines() != -1
                        && layout.getLineCount() > getMaxLines()) {
                    return 1;
                }
                textBounds.bottom = layout.getHeight();
                int maxWidth = -1;
                for (int i = 0; i < layout.getLineCount(); i++) {
                    if (maxWidth < layout.getLineWidth(i)) {
                        // Each line width is truncated to int before the comparison.
                        maxWidth = (int) layout.getLineWidth(i);
                    }
                }
                textBounds.right = maxWidth;
            }

            // Both rectangles start at the origin, since only right and bottom of availableSpace
            // are ever set. RectF.contains is false when availableSpace is empty.
            textBounds.offsetTo(0, 0);
            if (availableSpace.contains(textBounds)) {
                // May be too small, don't worry we will find the best match
                return -1;
            }
            // Too big, decrease size
            return 1;
        }
    };

    /**
     * Applied at the next pre-draw, after measurement, so the fit uses real dimensions. The
     * listener removes itself, so this runs once, and it returns true to let the draw proceed.
     */
    public void setIcoText(CharSequence text) {
        icoText = text;

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                setText(icoText);
                getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }
}
