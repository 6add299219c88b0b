/*
 * Swipe-to-refresh control for the dashboard. A manual refresh runs GetConfigTask and stops the
 * spinner on both outcomes, showing a generic connection error snackbar on failure. autoStart
 * permits at most one automatic refresh per scratch pad, and only when the stored settings
 * timestamp is zero or more than an hour old.
 */
package com.fenvilix.framework.hub.dashboard.extensions;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.fenvilix.R;
import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.controls.AbstractRefreshPlugin;

public class RefreshDashBoardPlugin extends AbstractRefreshPlugin {

    static final String AUTO_REFRESH_DONE = "AUTO_REFRESH_DONE";
    /**
     * 1 * 60 * 60 * 1000 = 3,600,000 ms.
     */
    static final long AUTO_REFRESH_INTERVAL_MILLIS = 1 * 60 * 60 * 1000; // 1 hour

    @Override
    public void onRefresh() {
        PlayerActivity playerActivity = getPlayerActivity();
        if (playerActivity == null) {
            return;
        }
        final Context appContext = playerActivity.getApplicationContext();

        new GetConfigTask(appContext).execute(new ITaskHandler() {
            @Override
            public void succeed() {
                // The layout is fetched again when the task finishes; null means there is no
                // spinner to stop.
                SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void fail() {
                SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
                if (swipeRefreshLayout != null) {
                    // The error snackbar is shown only when the layout still exists.
                    SnackBarProvider.showSnackBar(getPlayerActivity(), appContext.getString(R.string.common__failed_to_connect_error_generic));
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public boolean autoStart(Context appContext) {
        PlayerActivity playerActivity = getPlayerActivity();
        // The flag is set before the timestamp test, so the test runs at most once per scratch
        // pad, even when it returns false.
        if (playerActivity == null || playerActivity.getScratchPad().containsKey(AUTO_REFRESH_DONE)) {
            return false;
        } else {
            playerActivity.getScratchPad().put(AUTO_REFRESH_DONE, true);
        }
        PingTimeStamps pingTimeStamps = new PingTimeStamps(appContext);
        // A timestamp of zero counts as due. One saved 90 minutes ago gives 5,400,000 ms, which is
        // over 3,600,000, so the method returns true; one saved 30 minutes ago returns false.
        if (pingTimeStamps.getSettingsTimestamp() == 0 || System.currentTimeMillis() - pingTimeStamps.getSettingsTimestamp() > AUTO_REFRESH_INTERVAL_MILLIS) {
            return true;
        }
        return false;
    }

    @Override
    public int getDecorateViewId() {
        return R.id.recyclerView;
    }
}
