package com.fenvilix.healthchecker.ui.fragments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestConstants;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;

/**
 * Base of the device test fragments. A test shows its result briefly and then moves on with
 * goNextWithDelay; a skipped test records a SKIPPED result through setResultStateOnSkip.
 */
public abstract class TestBaseFragment extends PlayerBaseFragment {

    /**
     * How long the pass or fail status stays on screen before the player moves on.
     */
    private static final long GO_NEXT_DELAY_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Pending move to the next part; only one can be queued at a time.
     */
    private final Runnable goNextRunnable = new Runnable() {
        @Override
        public void run() {
            IPlayer player = getPlayer();
            if (player == null || !isAdded() || !isSelected()) {
                return;
            }
            player.nav().goNext();
        }
    };

    /**
     * Records a SKIPPED state for the given test on the result bus.
     */
    public static void setResultStateOnSkip(Context context, TestResultType testResultType) {
        TestResult result = new TestResult(testResultType);
        result.setState(TestConstants.STATE_SKIPPED);
        TestResultBus.onTestResult(result);
    }

    /**
     * Leaves the result on screen for a moment, then goes to the next part if this fragment is
     * still the selected page. Calling it again before it fires does not queue a second move.
     */
    protected void goNextWithDelay() {
        handler.removeCallbacks(goNextRunnable);
        handler.postDelayed(goNextRunnable, GO_NEXT_DELAY_MS);
    }

    @Override
    public void unSelected() {
        handler.removeCallbacks(goNextRunnable);
        super.unSelected();
    }
}
