/*
 * Adds a continue button pinned to the bottom of the player's coordinator layout, visible only on
 * the play's last part, that finishes the player activity when tapped. add attaches it, bind
 * toggles its visibility and remove detaches it, all through the shared continueView field.
 */
package com.fenvilix.healthchecker.ui.plays.plugins;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvilix.R;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.player.utils.DimensionUtils;

import java.lang.ref.WeakReference;

public class MoreInfoPlugin extends IndicatorPlugin
{
    /**
     * Read by the click listener, which needs the activity without holding a strong reference to
     * it.
     */
    WeakReference<PlayerActivity> playerActivityWeakReference;
    /**
     * Stays null when no coordinator layout is found; bind and remove check for that.
     */
    View continueView;

    public MoreInfoPlugin()
    {
        super();
    }

    @Override
    public void add(PlayerActivity playerActivity, Instance instance)
    {
        super.add(playerActivity,instance);
        playerActivityWeakReference = new WeakReference<PlayerActivity>(playerActivity);

        CoordinatorLayout coordinatorView = (CoordinatorLayout)playerActivity.findViewById(R.id.coordinator_layout);
        if(coordinatorView != null)
        {
            // Inflated with the coordinator as parent but not attached, so it gets
            // CoordinatorLayout params; addView attaches it below.
            continueView = LayoutInflater.from(playerActivity).inflate(com.fenvilix.healthchecker.R.layout.card_more_info_continue_button, coordinatorView, false);

            View button = continueView.findViewById(R.id.continue_button);
            if(button != null)
            {
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The activity may already have been collected, in which case the tap does
                        // nothing.
                        PlayerActivity playerActivity = playerActivityWeakReference.get();
                        if(playerActivity != null)
                        {
                            playerActivity.finish();
                        }
                    }
                });
            }

            coordinatorView.addView(continueView);

            // The params created during inflation are edited in place to pin the button to the
            // bottom.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) continueView.getLayoutParams();
            params.gravity = Gravity.BOTTOM;
        }
    }

    @Override
    public void bind(PlayerActivity playerActivity, Instance instance){
        super.bind(playerActivity,instance);
        if(continueView != null)
        {
            // Visible only on the last part: with 4 parts, position 3 shows it and positions 0 to
            // 2 hide it.
            continueView.setVisibility(instance.position == instance.size() - 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void remove(PlayerActivity playerActivity)
    {
        super.remove(playerActivity);

        CoordinatorLayout coordinatorView = (CoordinatorLayout)playerActivity.findViewById(R.id.coordinator_layout);
        if(coordinatorView != null && continueView != null)
        {
            coordinatorView.removeView(continueView);
        }
    }

    @Override
    public int indicatorFromBottom(Context context) { return DimensionUtils.toPx(context, 70); }
}
