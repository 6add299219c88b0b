package com.fenvilix.healthchecker.ui.fragments.tests;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.framework.player.utils.DimensionUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.ui.views.DrawingView;

/**
 * Touch screen test: the user paints over the whole screen with a finger. The drawing area is split
 * into a grid, and the test passes once every cell holds some paint; a touch panel with dead areas
 * leaves cells empty. Failing is only possible through the skip dialog.
 */
public class FingerPaintFragment extends TestBaseFragment implements View.OnClickListener {

    /**
     * Columns of the coverage grid; rows follow from the view's aspect ratio so cells are square.
     */
    private static final int GRID_COLUMNS = 5;
    private static final int STROKE_WIDTH_DP = 30;
    private static final int CURSOR_SIZE_DP = 40;

    private DrawingView drawingView;
    private AppCompatButton skipButton;
    private AppCompatImageView statusImage;
    private TextView statusText;
    private boolean testComplete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finger_paint, container, false);

        drawingView = (DrawingView) view.findViewById(R.id.drawing_view);
        drawingView.setScaledCursor(createCursor());
        drawingView.setStrokeWidth(DimensionUtils.toPx(context, STROKE_WIDTH_DP));
        drawingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Once a result is in, further touches are consumed and nothing more is drawn.
                if (testComplete) {
                    return true;
                }
                // The stroke is committed to the bitmap by DrawingView when it handles the lift,
                // so coverage is checked after that.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    drawingView.post(new Runnable() {
                        @Override
                        public void run() {
                            checkCoverage();
                        }
                    });
                }
                return false;
            }
        });

        skipButton = (AppCompatButton) view.findViewById(R.id.button_test_skip_button);
        skipButton.setOnClickListener(this);

        statusImage = (AppCompatImageView) view.findViewById(R.id.statusImage);
        statusText = (TextView) view.findViewById(R.id.statusTextView);
        statusImage.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void selected() {
        super.selected();

        // Each time the page is shown the test starts again on a clean canvas.
        testComplete = false;
        if (drawingView != null && drawingView.getBitmap() != null) {
            drawingView.reset();
        }
        if (skipButton != null) {
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setEnabled(true);
        }
        if (statusImage != null) {
            statusImage.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.INVISIBLE);
        }

        // The lifecycle onResume may have run before the page was selected.
        onResume();
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.TOUCH_TEST_STARTED);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isSelected() || !isAdded()) {
            return;
        }
        new TestStateStorage(context).setTouchTestRan(true);
    }

    /**
     * A ring drawn at the finger so the user sees where the touch lands.
     */
    private Bitmap createCursor() {
        int size = DimensionUtils.toPx(context, CURSOR_SIZE_DP);
        Bitmap cursor = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cursor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        float strokeWidth = size / 10f;
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(size / 2f, size / 2f, (size - strokeWidth) / 2f, paint);
        return cursor;
    }

    private void checkCoverage() {
        if (testComplete || !isAdded() || !isSelected()) {
            return;
        }
        Bitmap bitmap = drawingView.getBitmap();
        if (bitmap != null && isFullyCovered(bitmap)) {
            setResultOk();
        }
    }

    /**
     * True when every grid cell has at least one painted pixel.
     */
    private static boolean isFullyCovered(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float cellSize = width / (float) GRID_COLUMNS;
        int rows = Math.max(1, Math.round(height / cellSize));
        float cellHeight = height / (float) rows;

        boolean[] painted = new boolean[GRID_COLUMNS * rows];
        int remaining = painted.length;
        int[] line = new int[width];
        for (int y = 0; y < height; y++) {
            int row = Math.min(rows - 1, (int) (y / cellHeight));
            bitmap.getPixels(line, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                if (Color.alpha(line[x]) == 0) {
                    continue;
                }
                int cell = row * GRID_COLUMNS + Math.min(GRID_COLUMNS - 1, (int) (x / cellSize));
                if (!painted[cell]) {
                    painted[cell] = true;
                    if (--remaining == 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void setResultOk() {
        testComplete = true;
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.TOUCH_TEST_COMPLETE);
        showStatus(true);
        TestResult result = new TestResult(TestResultType.DEVICE_TOUCH);
        result.setState("PASSED");
        TestResultBus.onTestResult(result);
        goNextWithDelay();
    }

    private void setTestResultFail() {
        testComplete = true;
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.TOUCH_TEST_COMPLETE);
        showStatus(false);
        TestResult result = new TestResult(TestResultType.DEVICE_TOUCH);
        result.setState("FAILED");
        TestResultBus.onTestResult(result);
        goNextWithDelay();
    }

    private void showStatus(boolean passed) {
        skipButton.setEnabled(false);
        skipButton.setVisibility(View.GONE);
        statusImage.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        if (passed) {
            statusImage.setImageResource(R.drawable.ic_tick_green);
            statusText.setTextColor(context.getResources().getColor(R.color.pass_icon_color));
            statusText.setText(context.getString(R.string.health_checker__nice_work));
        } else {
            statusImage.setImageResource(R.drawable.ic_x_red);
            statusText.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
            statusText.setText(context.getString(R.string.health_checker__test_result_fail));
        }
    }

    /**
     * Yes means the user painted everywhere but parts of the screen did not respond, so the test
     * fails; No returns to painting; Skip records a skipped result and moves on.
     */
    private void showSkipDialog() {
        if (getActivity() == null) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.health_checker__incomplete_review))
                .setMessage(context.getString(R.string.health_checker__did_you_paint_whole_screen))
                .setPositiveButton(context.getString(R.string.common__yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface clickedDialog, int which) {
                        setTestResultFail();
                    }
                })
                .setNegativeButton(context.getString(R.string.common__no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface clickedDialog, int which) {
                        skipButton.setEnabled(true);
                        clickedDialog.dismiss();
                    }
                })
                .setNeutralButton(getString(R.string.health_checker__skip_test), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface clickedDialog, int which) {
                        testComplete = true;
                        setResultStateOnSkip(context, TestResultType.DEVICE_TOUCH);
                        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.TOUCH_TEST_SKIP);
                        clickedDialog.dismiss();
                        getPlayer().nav().goNext();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_test_skip_button) {
            skipButton.setEnabled(false);
            showSkipDialog();
        }
    }
}
