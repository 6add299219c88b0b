/*
 * Sets up the base dashboard, then swaps in the feature app bar and loads the logo into its image
 * view. It attaches the same collapse-driven icon tinting as the device detail plugin: theme icon
 * colour by default, black while the visible scroll range exceeds twice the default action bar
 * height. Removal runs the base dashboard removal first, then detaches the offset listener from
 * the app bar.
 */
package com.fenvilix.core.multidevice.player.plugins;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.hub.dashboard.extensions.DashboardPlugin;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.utils.ActionBarUtils;
import com.squareup.picasso.Picasso;

public class MyDashBoardPlugin extends DashboardPlugin
{
    @Override
    public void add(final PlayerActivity playerActivity, Instance instance)
    {
        // The base dashboard setup runs before the app bar is replaced, so this plugin's app bar
        // is the one that stays in place.
        super.add(playerActivity, instance);

        ActionBarUtils.setActionBar(playerActivity, R.layout.feature_appbar, new AppBarLayout.ScrollingViewBehavior());

        ImageView image = (ImageView) playerActivity.findViewById(R.id.appbar_image);

        if(image != null)
        {
            // noFade shows the logo at once and noPlaceholder leaves the view empty until it
            // loads. fit waits for the view to be measured and scales the image to its bounds, and
            // centerInside keeps the aspect ratio without cropping.
            Picasso.with(playerActivity)
                    .load(com.fenvilix.R.drawable.ic_logo)
                    .noFade()
                    .noPlaceholder()
                    .fit()
                    .centerInside()
                    .into(image);
        }

        AppBarLayout appbarLayout = (AppBarLayout) playerActivity.findViewById(com.fenvilix.healthchecker.R.id.appbar);

        if(appbarLayout == null)
        {
            // Without an app bar, the logo is still loaded but no icon tinting is attached.
            return;
        }

        appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {

                int totalScroll = appBarLayout.getTotalScrollRange();

                // This is the visible part of the scroll range. Fully expanded it equals
                // totalScroll, and fully collapsed it is 0.
                int currentScroll = totalScroll + verticalOffset;

                int actionBarHeight = (int) appBarLayout.getContext().getResources().getDimension(android.support.design.R.dimen.abc_action_bar_default_height_material);

                int color = ResourcesCompat.getColor(appBarLayout.getContext().getResources(), com.fenvilix.healthchecker.R.color.action_bar_icon_color, appBarLayout.getContext().getTheme());

                // If currentScroll is 0 when fully collapsed, the icons always return to the theme
                // colour at the end of a collapse.
                if(currentScroll > (actionBarHeight * 2))
                {
                    color = Color.BLACK;
                }

                Toolbar toolbar = (Toolbar) appBarLayout.findViewById(com.fenvilix.phonevalidation.R.id.toolbar);

                if(toolbar.getNavigationIcon() != null)
                {
                    toolbar.getNavigationIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    toolbar.getNavigationIcon().invalidateSelf();
                }

                for (int index = 0; index < toolbar.getMenu().size(); index++)
                {
                    Drawable drawable = toolbar.getMenu().getItem(index).getIcon();
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    drawable.invalidateSelf();
                }
            }
        });
    }

    @Override
    public void remove(PlayerActivity playerActivity)
    {
        // Base removal runs before this plugin's app bar cleanup, the reverse of the order in add.
        super.remove(playerActivity);

        AppBarLayout appbarLayout = (AppBarLayout) playerActivity.findViewById(com.fenvilix.healthchecker.R.id.appbar);

        if(appbarLayout != null)
        {
            appbarLayout.removeOnOffsetChangedListener(null);
        }
    }
}
