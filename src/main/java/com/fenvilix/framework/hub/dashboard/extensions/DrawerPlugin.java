/*
 * Fills the navigation drawer from the feature collection. Every feature with a non-empty id other
 * than "Home" (compared ignoring case) adds its drawer items in collection order. The home
 * feature's items are then appended last if that feature exists.
 */
package com.fenvilix.framework.hub.dashboard.extensions;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.player.extensions.controls.AbstractDrawerPlugin;

public class DrawerPlugin extends AbstractDrawerPlugin {

    @Override
    protected void populate(Context context, DrawerItem.Builder builder) {
        for (IFeature feature : FeatureCollection.getInstance(context).getFeatures()) {
            // A feature with a null or empty id adds nothing to the drawer.
            if (TextUtils.isEmpty(feature.getFeatureId())) {
                continue;
            }
            if (!feature.getFeatureId().equalsIgnoreCase(DashBoardPlayer.HOME_FEATURE)) {
                builder.add(feature.getDrawerItems());
            }
        }

        // Add this to the end (home menu)
        IFeature home_feature = FeatureCollection.getInstance(context).getFeature(DashBoardPlayer.HOME_FEATURE);
        // With no home feature, the drawer holds only the other features' items.
        if (home_feature != null) {
            builder.add(home_feature.getDrawerItems());
        }
    }
}
