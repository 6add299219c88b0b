/*
 * Finger-drawing view. While the finger moves, the stroke is built as a smoothed path; on lift it
 * is stamped onto an off-screen bitmap that keeps every finished stroke. onSizeChanged allocates
 * that bitmap and its canvas. onDraw paints the bitmap, then the stroke in progress, then a cursor
 * image centred on the last accepted touch point. onTouchEvent drives touch_start, touch_move and
 * touch_up, and honours a move or lift only right after a down or move.
 */
package com.fenvilix.healthchecker.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawingView extends View {

    // PRIVATE ---------------------------------------
    private Bitmap mBitmap;
    /**
     * onDraw reads this bitmap's width and height, so it must be set through setScaledCursor
     * before the first draw.
     */
    private Bitmap mScaledCursor;
    private Canvas mCanvas;
    private Path mPath;
    private Paint mBitmapPaint;
    private Paint mPaint;
    private float mX;
    private float mY;
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * Holds ACTION_DOWN, ACTION_MOVE or UNDEFINED_TOUCH_ACTION. Moves and lifts are drawn only
     * while it is DOWN or MOVE.
     */
    private int mPreviousTouchAction = -1;
    private static final int UNDEFINED_TOUCH_ACTION = -1;

    private Paint mCirclePaint;
    private Path mCirclePath;
    private int mWidth;
    private int mHeight;


    // CONSTRUCTORS ----------------------------------
    public DrawingView(Context context) {
        super(context);
        init();
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // PUBLIC ----------------------------------------
    public void setScaledCursor(Bitmap scaledCursor) {

        mScaledCursor = scaledCursor;
    }

    /**
     * Holds only finished strokes. The stroke still being drawn lives in mPath and is not in this
     * bitmap.
     */
    public final Bitmap getBitmap() {
        return mBitmap;
    }

    private void init () {
        mPath = new Path();

        mBitmapPaint = new Paint();

        mCirclePaint = new Paint();

        mCirclePath = new Path();

        mCirclePaint.setAntiAlias(false);

        mCirclePaint.setColor(Color.BLUE);

        mCirclePaint.setStyle(Paint.Style.STROKE);

        mCirclePaint.setStrokeJoin(Paint.Join.MITER);

        mCirclePaint.setStrokeWidth(2f);

        mPaint = new Paint();

        mPaint.setAntiAlias(false);

        mPaint.setDither(false);

        mPaint.setColor(Color.GREEN);

        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setStrokeJoin(Paint.Join.ROUND);

        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mPreviousTouchAction = UNDEFINED_TOUCH_ACTION;
    }

    /**
     * mPaint draws both the live path and the committed strokes, so a new width applies to strokes
     * finished after the call.
     */
    public void setStrokeWidth (int width) {

        mPaint.setStrokeWidth(width);
    }

    // PROTECTED -------------------------------------
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = w;

        mHeight = h;

        // A new size gives a fresh blank bitmap, so strokes drawn before a resize are dropped.
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

        mCanvas = new Canvas(mBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

        canvas.drawPath(mPath, mPaint);

        // Centres the cursor on the last point and clamps it at the top-left edge. Example: mX 20
        // with a 60-wide cursor gives 20 - 30 = -10, so the cursor is drawn at x 0.
        int width = (int) (mX - (mScaledCursor.getWidth() * 0.5));
        int height = (int) (mY - (mScaledCursor.getHeight() * 0.5));

        canvas.drawBitmap(mScaledCursor, Math.max(0, width), Math.max(0, height), mCirclePaint);
    }


    // PRIVATE ---------------------------------------
    private void touch_start(float x, float y) {

        mPath.reset();

        mPath.moveTo(x, y);

        mX = x;

        mY = y;
    }

    private void touch_move(float x, float y) {

        float dx = Math.abs(x - mX);

        float dy = Math.abs(y - mY);

        // A move under 4 px on both axes is skipped without updating mX and mY. Small steps
        // therefore add up until one axis reaches the tolerance.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {

            // The old point is the control and the midpoint is the end. Example: from (0,0) to
            // (10,0), the curve ends at (5,0), which rounds off corners.
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);

            mX = x;

            mY = y;

            mCirclePath.reset();

            mCirclePath.addCircle(mX, mY, 30, Path.Direction.CW);
        }
    }

    private void touch_up() {

        // Closes the stroke at the last accepted point and stamps it onto the bitmap before
        // clearing the path, so the stroke persists.
        mPath.lineTo(mX, mY);
        mCirclePath.reset();

        mCanvas.drawPath(mPath, mPaint);

        mPath.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Events whose action index is not 0 are consumed without drawing.
        if (event.getActionIndex() != 0) {
            return true;
        }
        else
        {

            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    touch_start(x, y);

                    invalidate();

                    mPreviousTouchAction = MotionEvent.ACTION_DOWN;

                    break;

                case MotionEvent.ACTION_MOVE:

                    if (mPreviousTouchAction == MotionEvent.ACTION_DOWN || mPreviousTouchAction == MotionEvent.ACTION_MOVE) {

                        touch_move(x, y);

                        invalidate();

                        mPreviousTouchAction = MotionEvent.ACTION_MOVE;
                    }
                    else
                    {
                        mPreviousTouchAction = UNDEFINED_TOUCH_ACTION;
                    }

                    break;

                case MotionEvent.ACTION_UP:

                    if (mPreviousTouchAction == MotionEvent.ACTION_DOWN || mPreviousTouchAction == MotionEvent.ACTION_MOVE) {

                        touch_up();

                        invalidate();
                    }
                    else
                    {
                        mPreviousTouchAction = UNDEFINED_TOUCH_ACTION;
                    }

                    break;

                default:

                    mPreviousTouchAction = UNDEFINED_TOUCH_ACTION;

                    break;
            }

            return true;
        }
    }

    public void reset () {

        // Clears the drawing by swapping in a blank bitmap of the last size. mWidth and mHeight
        // must be non-zero, which onSizeChanged provides.
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

        mCanvas = new Canvas(mBitmap);

        invalidate();
    }
}
