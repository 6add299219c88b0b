/*
 * Player extension whose only active behaviour is in onResume, where it reads an app identifier
 * string resource and, when it is non-empty, registers the crash manager on every resume and the
 * update manager only once per process. Every other lifecycle method and hook is empty;
 * onBackPressed returns true and onOptionsItemSelected returns false.
 */
package com.fenvilix.core.plugins;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvilix.R;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class HockeyAppPlugin implements IExtension {

    /**
     * Static, so one flag is shared by every plugin instance and activity in the process, and
     * update registration happens on the first resume only.
     */
    private static volatile boolean haveRegistered;

    @Override
    public void add(PlayerActivity activity, Instance instance) {

    }

    @Override
    public void remove(PlayerActivity activity) {

    }

    @Override
    public void bind(PlayerActivity activity, Instance instance) {

    }

    @Override
    public IHooks getHooks() {
        // A new hooks object is built on each call; it keeps no state of its own apart from the
        // shared static flag.
        return new IHooks() {
            @Override
            public void onStart(PlayerActivity activity) {

            }

            @Override
            public void onStop(PlayerActivity activity) {

            }

            @Override
            public void onSaveInstanceState(PlayerActivity activity, Bundle outState) {

            }

            @Override
            public void onActivityResult(PlayerActivity activity, int requestCode, int resultCode, Intent data) {

            }

            @Override
            public boolean onBackPressed(PlayerActivity activity) {
                return true;
            }
            @Override
            public void onCreateOptionsMenu(PlayerActivity activity, Menu menu) {

            }
            @Override
            public boolean onOptionsItemSelected(PlayerActivity activity, MenuItem item) {
                return false;
            }
            @Override
            public void onPause(PlayerActivity activity) {

            }

            @Override
            public void onResume(PlayerActivity activity) {
                String appIdentifier;
                // An empty identifier skips both registrations entirely.
                if (!TextUtils.isEmpty(appIdentifier = activity.getResources().getString(R.string.hub__app_identifier))) {
                    // Unlike update registration, crash registration runs again on every resume.
                    CrashManager.register(activity, appIdentifier);
                    if (!haveRegistered) {
                        UpdateManager.register(activity, appIdentifier);
                        haveRegistered = true;
                    }
                }
            }

            @Override
            public void onRequestPermissionsResult(PlayerActivity activity, int requestCode, String[] permissions, int[] grantResults) {
                
            }
        };
    }
}
