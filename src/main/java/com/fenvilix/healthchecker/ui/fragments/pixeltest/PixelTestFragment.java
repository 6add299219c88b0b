/*
 * Fills the page with solid colours in turn and then advances the player. selected() hides the
 * system UI, sets brightness to 0.8 and posts runColorChanges after 1500 ms. A self-reposting
 * runnable on the main-thread handler then steps through colors, and completeSequence resets the
 * background and calls goNext. unSelected() clears the handler's queue and restores the system UI
 * and brightness.
 */
package com.fenvilix.healthchecker.ui.fragments.pixeltest;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.mirrortest.ScreenTestUxHelper;

public class PixelTestFragment extends PlayerBaseFragment {
    private View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Index 0 is only applied by completeSequence; the stepping runnable starts at index 1.
     */
    private int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
    private long delayInMillis = 1500;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dead_pixel_test, container, false);
        return view;
    }

    @Override
    public void selected() {
        super.selected();
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.DEAD_PIXEL_TEST_STARTED);
        new ScreenTestUxHelper();
        ScreenTestUxHelper.hideSystemUI(getActivity());
        ScreenTestUxHelper.adjustScreenBrightness(getActivity(), 0.8f);

        //initial delay before running colors sequence
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Skips the sequence if the fragment was detached during the initial delay.
                if (!isAdded()) {
                    return;
                }
                runColorChanges();
            }
        }, delayInMillis);
    }

    @Override public void unSelected() {
        super.unSelected();
        // Dropping every pending callback stops both the initial delay and a running sequence, so
        // leaving mid-sequence never triggers a later goNext.
        handler.removeCallbacksAndMessages(null);
        if(getActivity() != null) {
            new ScreenTestUxHelper();
            ScreenTestUxHelper.showSystemUI(getActivity());
            ScreenTestUxHelper.restoreScreenBrightness(getActivity());
        }
    }

    private void runColorChanges() {
        Runnable runnable = new Runnable() {
            // Timing with four colours: green at 1500 ms after selection, blue at 3000, white at
            // 4500, and at 6000 colorIndex is 4, so completeSequence runs.
            int colorIndex = 1;

            @Override
            public void run() {
                if (colorIndex >= colors.length) {
                    completeSequence();
                } else {
                    // Returning without reposting ends the chain when the view is gone or the
                    // fragment detached.
                    if (view == null || !isAdded()){ return;}
                    view.setBackgroundColor(colors[colorIndex]);
                    colorIndex++;
                    handler.postDelayed(this, delayInMillis);
                }
            }
        };
        handler.post(runnable);
    }

    private void completeSequence() {
        if (view != null) {
            view.setBackgroundColor(colors[0]);
        }
        getPlayer().nav().goNext();
    }

}
