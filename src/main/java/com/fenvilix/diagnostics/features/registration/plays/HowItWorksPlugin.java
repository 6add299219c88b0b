/*
 * Places a return button in the dark-background indicator's main content area that closes the
 * player activity when tapped. add inflates and attaches it, bind makes it visible, and remove
 * detaches it unless the player is closing, the same lifecycle DiagIntroPlugin uses.
 */
package com.fenvilix.diagnostics.features.registration.plays;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.controls.IndicatorPluginDarkBackground;
import com.fenvilix.framework.player.utils.DimensionUtils;
import com.fenvilix.phonevalidation.R;

public class HowItWorksPlugin extends IndicatorPluginDarkBackground {
    /**
     * Inflated on each add; it stays null when main_content is absent, which bind and remove check
     * for.
     */
    private View continueView;

    @Override
    public void add(final PlayerActivity playerActivity, Instance instance) {
        super.add(playerActivity, instance);

        ViewGroup vg = playerActivity.findViewById(R.id.main_content);
        if (vg != null) {
            continueView = LayoutInflater.from(playerActivity).inflate(com.fenvilix.healthchecker.R.layout.card_intro_continue_button, vg, false);
            Button button =  continueView.findViewById(R.id.continue_button);
            if (button != null) {
                String str = button.getContext().getString(com.fenvilix.R.string.common__return);
                button.setText(str);

                // setAllCaps exists only from API 14, so older devices show the label in its
                // resource casing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    button.setAllCaps(true);
                }

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Finishing the activity ends the player; no settings or events are
                        // recorded on this path.
                        playerActivity.finish();
                    }
                });
            }

            vg.addView(continueView);
        }
    }

    @Override
    public void remove(PlayerActivity playerActivity) {
        super.remove(playerActivity);

        // Detaching is skipped during close; otherwise the button leaves main_content so a later
        // add does not stack a second one.
        if (playerActivity.nav().isClosing()) {
            return;
        }

        ViewGroup vg = playerActivity.findViewById(R.id.main_content);
        if (vg != null) {
            if (continueView != null) {
                vg.removeView(continueView);
            }
        }
    }

    @Override
    public void bind(PlayerActivity playerActivity, Instance instance) {
        super.bind(playerActivity, instance);

        if (continueView != null) {
            continueView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int indicatorFromBottom(Context context) {
        return DimensionUtils.toPx(context, 70);
    }
}
