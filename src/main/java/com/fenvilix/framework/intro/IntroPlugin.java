/*
 * Adds a continue button card to the player's main content area and shows it only on the last part
 * of the sequence. add inflates and attaches the card, bind toggles its visibility for each part
 * shown, and remove detaches it unless navigation is closing. Clicking the button either asks for
 * the permissions listed in the player config or finishes the activity at once. When permissions
 * are asked, the onRequestPermissionsResult hook finishes the activity after the answer arrives,
 * whatever the outcome.
 */
package com.fenvilix.framework.intro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvilix.R;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.player.utils.DimensionUtils;

import java.lang.ref.WeakReference;

public class IntroPlugin extends IndicatorPlugin {

    /**
     * Stays null until add finds the main content container; bind and remove both check for null,
     * so they do nothing before that.
     */
    View continueView;
    /**
     * Held weakly so the click listener does not keep the activity alive; once the reference is
     * cleared, a click does nothing.
     */
    WeakReference<PlayerActivity> playerActivityWeakReference;


    @Override
    public void add(PlayerActivity activity, Instance instance) {
        super.add(activity, instance);

        playerActivityWeakReference = new WeakReference<>(activity);
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(R.id.main_content);
        if (viewGroup != null) {
            // Inflated with attachToRoot false so the parent only supplies layout params; the card
            // is attached by the addView call below, after its listener is set.
            continueView = LayoutInflater.from(activity).inflate(R.layout.card_intro_continue_button, viewGroup, false);
            Button button = (Button) continueView.findViewById(R.id.continue_button);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PlayerActivity playerActivity = playerActivityWeakReference.get();
                        if (playerActivity != null) {

                            // A null or empty permission list skips the request and closes the
                            // intro directly.
                            UserPermission[] requestedPermissions = playerActivity.getConfig().getPermissions();
                            if (requestedPermissions != null && requestedPermissions.length > 0) {
                                PermissionHelper.requestPermissions(activity, requestedPermissions);
                            } else {
                                playerActivity.finish();
                            }
                        }
                    }
                });
            }

            viewGroup.addView(continueView);
        }

    }

    @Override
    public void remove(PlayerActivity activity) {
        super.remove(activity);

        // While navigation reports it is closing, the card is left in the container and no lookup
        // is made.
        if (activity.nav().isClosing()) {
            return;
        }

        ViewGroup viewGroup = (ViewGroup) activity.findViewById(R.id.main_content);
        if (viewGroup != null && continueView != null) {
            viewGroup.removeView(continueView);
        }
    }

    @Override
    public void bind(PlayerActivity activity, Instance instance) {
        super.bind(activity, instance);

        if (continueView != null) {
            // The last part is where position equals size minus one: with three parts, position 2
            // shows the card and positions 0 and 1 hide it.
            final boolean lastPart = instance.position == (instance.size() - 1);
            continueView.setVisibility(lastPart ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public int indicatorFromBottom(Context context) {
        // 67 is passed through DimensionUtils.toPx with this context; IntroSkipPlugin uses 70 for
        // the same offset.
        return DimensionUtils.toPx(context, 67);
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
                // Reached after the request made by the continue button; the activity finishes
                // whether or not anything was granted.
                activity.finish();
            }

            @Override
            public void onActivityResult(PlayerActivity activity, int requestCode, int resultCode, Intent data) {

            }
        };
    }
}
