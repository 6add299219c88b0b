package com.fenvilix.framework.hub.interfaces;

import com.mikepenz.iconics.typeface.IIcon;

import java.util.List;

/**
 * Provides Drawer data for MainBrand BaseActivity to populate the {@link android.support.v4.widget.DrawerLayout} UI
 */
public interface IDrawerItem {

    /* Retrieves String title for drawer item */
    String getTitle();

    /* Retrieves IIcon for drawer item */
    IIcon getDrawerIcon();

    /* Retrieves Drawable Resource Png for drawer item */
    int getDrawerPng();

    /* Retrieves list of drawer items for drawer sub category */
    List<IDrawerItem> getChildren();

    /* Retrieves the ICommand to run for drawer item */
    ICommand getRun();
}
