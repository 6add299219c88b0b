/*
 * Player extension that keeps a dashboard up to date by rebuilding the activity's play in three
 * cases: when the hub raises a redraw event, when a local "snackbar-broadcast" arrives after
 * showing its "text" extra, and when the activity resumes after a pause. The receiver and the
 * redraw subscription are active only between onStart and onStop. The activity is held weakly from
 * add onward, and every refresh path first checks that it is still alive. A refresh creates an
 * IPlay from the class stored under REFRESH_KEY in the activity config and passes its play to
 * update.
 */
package com.fenvilix.framework.hub.dashboard.extensions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.IPlay;

import java.lang.ref.WeakReference;

public class DashboardPlugin implements IExtension {

    private static final String ON_PAUSE_EVENT = "ON_PAUSE_EVENT";
    /**
     * Set only in add, so add must run before the receiver or the redraw event fires; both read
     * this reference without a null check.
     */
    private WeakReference<PlayerActivity> playerActivityWeakReference;

    // This key is required to refresh our Plays data
    public static final String REFRESH_KEY = "REFRESH_KEY"; // IPlay to use for refresh

    /**
     * Redraw listener subscribed in onStart; onStop removes it by passing its class rather than
     * this instance.
     */
    private IRedrawEvent refreshEvent = new IRedrawEvent() {
        @Override
        public void onEvent(Context context) {
            refreshView();
        }
    };

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlayerActivity playerActivity = playerActivityWeakReference.get();
            if (playerActivity == null) {
                return;
            }
            SnackBarProvider.showSnackBar(playerActivity, intent.getStringExtra("text"));
            refreshView();
        }
    };

    @Override
    public void add(PlayerActivity playerActivity, Instance instance) {
        playerActivityWeakReference = new WeakReference<>(playerActivity);
    }

    @Override
    public void bind(PlayerActivity playerActivity, Instance instance) {

    }

    @Override
    public void remove(PlayerActivity playerActivity) {

    }

    @Override
    public IHooks getHooks() {
        return new IHooks() {

            @Override
            public void onCreateOptionsMenu(PlayerActivity playerActivity, Menu menu) {
                for (IFeature feature : FeatureCollection.getInstance(playerActivity).getFeatures()) {
                    feature.setOverflowMenuItems(menu);
                }
            }

            @Override
            public boolean onBackPressed(PlayerActivity playerActivity) {
                return true;
            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity playerActivity, MenuItem item) {
                return false;
            }

            @Override
            public void onStart(PlayerActivity playerActivity) {
                LocalBroadcastManager.getInstance(playerActivity).registerReceiver(messageReceiver, new IntentFilter("snackbar-broadcast"));
                Hub.getInstance(playerActivity).events().subscribe(refreshEvent);
            }

            @Override
            public void onResume(PlayerActivity playerActivity) {
                // A resume with no pause before it, such as the first one, does not refresh; the
                // flag set in onPause marks a return to the screen.
                if (!playerActivity.getScratchPad().containsKey(ON_PAUSE_EVENT)) {
                    return;
                }
                playerActivity.getScratchPad().removeKey(ON_PAUSE_EVENT);
                // Posting defers the refresh to a later pass of the main loop instead of running
                // it inside onResume.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        refreshView();
                    }
                });
            }

            @Override
            public void onPause(PlayerActivity playerActivity) {
                playerActivity.getScratchPad().put(ON_PAUSE_EVENT, true);
            }

            @Override
            public void onStop(PlayerActivity playerActivity) {
                LocalBroadcastManager.getInstance(playerActivity).unregisterReceiver(messageReceiver);
                Hub.getInstance(playerActivity).events().unSubscribe(refreshEvent.getClass());
            }

            @Override
            public void onSaveInstanceState(PlayerActivity playerActivity, Bundle outState) {

            }

            @Override
            public void onActivityResult(PlayerActivity playerActivity, int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void onRequestPermissionsResult(PlayerActivity playerActivity, int requestCode, String[] permissions, int[] grantResults) {

            }
        };
    }

    private void refreshView() {
        PlayerActivity playerActivity = playerActivityWeakReference.get();
        if (playerActivity == null) {
            return;
        }
        try {
            // Any failure here lands in the catch and is shown as a snackbar. Examples are a
            // missing entry, a value that is not an IPlay class, or a class without an accessible
            // no-argument constructor.
            IPlay iPlay = ((Class<IPlay>) playerActivity.getConfig().getParams().get(REFRESH_KEY)).newInstance();
            playerActivity.update(iPlay.getPlay(playerActivity));
        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.getMessage(), e);
            SnackBarProvider.showSnackBar(playerActivity, e.getMessage());
        }
    }
}
