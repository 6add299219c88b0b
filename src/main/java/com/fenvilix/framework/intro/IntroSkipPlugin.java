/*
 * Places two cards in the player's main content area, a skip button and a continue button, and
 * shows exactly one of them depending on whether the current part is the last. add inflates and
 * attaches both, bind swaps their visibility on each part, and remove detaches whichever exist.
 * Both buttons finish the activity through a weak reference. The onRequestPermissionsResult hook
 * stores whether location access was granted in the hub settings before finishing.
 */
package com.fenvilix.framework.intro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.R;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.player.utils.DimensionUtils;

import java.lang.ref.WeakReference;

public class IntroSkipPlugin extends IndicatorPlugin {

    /**
     * Both are set together in add; bind acts only when both are non-null, so a missing container
     * leaves the plugin with no cards to toggle.
     */
    View skipView, continueView;
    /**
     * Weak so the click listeners do not keep the activity alive; a cleared reference makes either
     * click do nothing.
     */
    WeakReference<PlayerActivity> playerActivityWeakReference;

    @Override
    public int indicatorFromBottom(Context context) {
        return DimensionUtils.toPx(context, 70);
    }

    @Override
    public void add(PlayerActivity activity, Instance instance) {
        super.add(activity, instance);

        playerActivityWeakReference = new WeakReference<>(activity);
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(R.id.main_content);
        if (viewGroup != null) {

            // Both cards use the container only for layout params here; they are attached by the
            // addView calls further down.
            skipView = LayoutInflater.from(activity).inflate(R.layout.intro_skip_button, viewGroup, false);
            continueView = LayoutInflater.from(activity).inflate(R.layout.card_intro_continue_button, viewGroup, false);

            View skipButton = skipView.findViewById(R.id.skip_button);

            if (skipButton != null) {
                // Skip and continue have the same effect: finish the activity if it is still
                // reachable.
                skipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayerActivity playerActivity = playerActivityWeakReference.get();
                        if (playerActivity != null) {
                            playerActivity.finish();
                        }
                    }
                });
            }

            View continueButton = continueView.findViewById(R.id.continue_button);
            if (continueButton != null) {
                // Matches the skip listener; the two buttons differ only in when bind shows them.
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PlayerActivity playerActivity = playerActivityWeakReference.get();
                        if (playerActivity != null) {
                            playerActivity.finish();
                        }
                    }
                });
            }

            viewGroup.addView(skipView);
            viewGroup.addView(continueView);
        }
    }

    @Override
    public void bind(PlayerActivity activity, Instance instance) {
        super.bind(activity, instance);

        if (continueView != null && skipView != null) {
            // With five parts, positions 0 to 3 show skip and hide continue, and position 4 shows
            // continue and hides skip; both visibilities come from the same flag, so the cards are
            // never shown together.
            final boolean lastPart = instance.position == (instance.size() - 1);
            continueView.setVisibility(lastPart ? View.VISIBLE : View.GONE);

            skipView.setVisibility(lastPart ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void remove(PlayerActivity activity) {
        super.remove(activity);

        // Unlike IntroPlugin, removal runs even while navigation is closing; each card is removed
        // only if it was created.
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(R.id.main_content);
        if (viewGroup != null) {
            if (skipView != null)
                viewGroup.removeView(skipView);
            if (continueView != null)
                viewGroup.removeView(continueView);
        }
    }


    @Override
    public IExtension.IHooks getHooks() {
        return new IExtension.IHooks() {
            @Override
            public void onCreateOptionsMenu(PlayerActivity activity, Menu menu) {

            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity activity, MenuItem item) {
                return false;
            }

            @Override
            public boolean onBackPressed(PlayerActivity activity) {
                return true;
            }

            @Override
            public void onResume(PlayerActivity activity) {

            }

            @Override
            public void onPause(PlayerActivity activity) {

            }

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
            public void onRequestPermissionsResult(PlayerActivity activity, int requestCode, String[] permissions, int[] grantResults) {
                // Scans for the first entry that is fine location or the location permission
                // group, compared case-insensitively, and stores only that entry's grant result.
                // Example: permissions CAMERA then ACCESS_FINE_LOCATION with results granted then
                // denied store false. If no entry matches, the setting is left untouched.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)
                            || permissions[i].equalsIgnoreCase(Manifest.permission_group.LOCATION)) {

                        boolean agreed = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                        Hub.getSettings(activity).setLocationAgreed(agreed);

                        // Stops at the first location match so a later location entry cannot
                        // overwrite the stored answer.
                        break;
                    }
                }

                // The activity finishes in every case, after the setting is written when a match
                // was found.
                activity.finish();
            }

            @Override
            public void onActivityResult(PlayerActivity activity, int requestCode, int resultCode, Intent data) {

            }
        };
    }
}
