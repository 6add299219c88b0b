/*
 * Replaces the activity's app bar with a device detail layout holding a map, starts the map view
 * when added, and pauses then destroys it when removed. While attached, an offset listener
 * recolours the toolbar's navigation and menu icons as the app bar collapses. Icons use the
 * theme's icon colour, and switch to black while more than twice the default action bar height of
 * scroll range is still visible. getHooks supplies no lifecycle hooks and bind does nothing.
 */
package com.fenvilix.core.multidevice.player.plugins;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.utils.ActionBarUtils;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;

/**
 * Plugin that replaces the appbar with the device detail layout.
 */
public class DeviceDetailPlugin implements IExtension
{
    @Override
    public void add(final PlayerActivity playerActivity, Instance instance)
    {
        // The app bar layout is installed before the coordinator, map and app bar views are looked
        // up below.
        ActionBarUtils.setActionBar(playerActivity, R.layout.device_detail_appbar, new AppBarLayout.ScrollingViewBehavior());

        ViewGroup parent = (ViewGroup) playerActivity.findViewById(com.fenvilix.healthchecker.R.id.coordinator_layout);

        // With no coordinator layout, the method returns before the map is started and before the
        // offset listener is attached.
        if(parent == null)
        {
            return;
        }

        //Initialize MapView
        MapView mapView = (MapView) parent.findViewById(R.id.map_view);
        // MapView needs the host's lifecycle calls forwarded to it. A null bundle means no saved
        // map state is restored, and calling onResume straight away lets the map draw now.
        mapView.onCreate(null);
        mapView.onResume();

        // The device is read only when the part's parameters hold the "DEVICE" key, and the cast
        // assumes the stored value is a Device.
        if(instance.getPart().getParams().containsKey("DEVICE"))
        {
            Device device = (Device) instance.getPart().getParams().get("DEVICE");
            DeviceDTO data = device.getData();
        }

        AppBarLayout appbarLayout = (AppBarLayout) playerActivity.findViewById(com.fenvilix.healthchecker.R.id.appbar);

        if(appbarLayout == null)
        {
            return;
        }

        appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                int totalScroll = appBarLayout.getTotalScrollRange();

                // verticalOffset is 0 when the bar is fully expanded and minus the total range
                // when it is fully collapsed, so this is the part of the range still shown. For
                // example, a range of 600 and an offset of -200 give 400.
                int currentScroll = totalScroll + verticalOffset;

                int actionBarHeight = (int) appBarLayout.getContext().getResources().getDimension(android.support.design.R.dimen.abc_action_bar_default_height_material);

                int color = ResourcesCompat.getColor(appBarLayout.getContext().getResources(), com.fenvilix.healthchecker.R.color.action_bar_icon_color, appBarLayout.getContext().getTheme());

                // For example, an action bar height of 150 px sets the threshold at 300. A
                // currentScroll of 400 turns the icons black, and 250 keeps the theme colour.
                if(currentScroll > (actionBarHeight * 2))
                {
                    color = Color.BLACK;
                }

                Toolbar toolbar = (Toolbar) appBarLayout.findViewById(com.fenvilix.phonevalidation.R.id.toolbar);

                if (toolbar.getNavigationIcon() != null)
                {
                    // SRC_IN keeps the icon's shape and paints its opaque pixels in the chosen
                    // colour. invalidateSelf then redraws it.
                    toolbar.getNavigationIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    toolbar.getNavigationIcon().invalidateSelf();
                }

                // Every menu item icon gets the same tint as the navigation icon, so the whole
                // toolbar changes colour together.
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
    public IHooks getHooks()
    {
        return null;
    }

    @Override
    public void remove(PlayerActivity playerActivity)
    {
        // The map is paused before it is destroyed, the reverse of the onCreate and onResume order
        // used in add.
        MapView mapView = (MapView) playerActivity.findViewById(R.id.map_view);

        if(mapView != null)
        {
            mapView.onPause();
            mapView.onDestroy();
        }

        AppBarLayout appbarLayout = (AppBarLayout) playerActivity.findViewById(com.fenvilix.healthchecker.R.id.appbar);

        if(appbarLayout != null)
        {
            appbarLayout.removeOnOffsetChangedListener(null);
        }
    }

    @Override
    public void bind(PlayerActivity currentActivty, Instance currentInstance)
    {
    }
}
