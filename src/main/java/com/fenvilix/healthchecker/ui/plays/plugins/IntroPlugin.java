/*
 * Restyles the player screen for intro parts: after the base IndicatorPlugin setup it shrinks the
 * circle indicator, turns the coordinator layout white and adds bottom padding to the main
 * content, and remove clears that padding.
 */
package com.fenvilix.healthchecker.ui.plays.plugins;

import android.view.ViewGroup;

import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.player.utils.DimensionUtils;
import com.fenvilix.framework.player.widgets.CircleIndicator;
import com.fenvilix.healthchecker.R;

public class IntroPlugin extends IndicatorPlugin
{
    public IntroPlugin() { super(); }

    @Override
    public void add(PlayerActivity playerActivity, Instance instance)
    {
        super.add(playerActivity,instance);

        CircleIndicator mCircleIndicator = (CircleIndicator)playerActivity.findViewById(R.id.indicator);
        mCircleIndicator.setRadius(DimensionUtils.toPx(playerActivity,5));

        // The coordinator id comes from the framework's com.fenvilix.R, not the app's R.
        ViewGroup coordinatorView = (ViewGroup)playerActivity.findViewById(com.fenvilix.R.id.coordinator_layout);
        coordinatorView.setBackgroundResource(R.color.white);

        //Resize the fragment
        ViewGroup contentView = (ViewGroup)playerActivity.findViewById(R.id.main_content);
        // main_content may be missing from the layout, so padding is applied only when the lookup
        // finds it.
        if(contentView != null)
        {
            contentView.setPadding(0,0,0,DimensionUtils.toPx(playerActivity,30));
        }
    }

    @Override
    public void remove(PlayerActivity playerActivity)
    {
        super.remove(playerActivity);
        // Only the bottom padding is undone here; the white background and the indicator radius
        // set in add are left in place.
        ViewGroup contentView = (ViewGroup)playerActivity.findViewById(R.id.main_content);
        if(contentView != null)
        {
            contentView.setPadding(0,0,0,0);
        }
    }
}
