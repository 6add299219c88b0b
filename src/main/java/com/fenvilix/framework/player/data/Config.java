/*
 * Holds the serializable settings of a play: its title, start point, event types, menu entries,
 * parameters, permissions, extensions and action bar look. Code in this package fills the
 * package-private fields directly. Outside callers read them through getters and can change only
 * the two colors, through chaining setters. The color fields hold resource ids, not color values.
 */
package com.fenvilix.framework.player.data;

import com.fenvilix.R;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.extensions.IExtension;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Config implements Serializable {
    String title;
    String startAt;
    /**
     * Event types the play handles; getEvents(filter) picks out the ones assignable to a given
     * type.
     */
    ArrayList<Class<? extends Events.IEventType>> events = new ArrayList<>();
    ArrayList<MenuEntry> menuItems;
    HashMap<String, Object> params = new HashMap<>();
    ArrayList<UserPermission> permissions = new ArrayList<>();
    ArrayList<Class<? extends IExtension>> extensions = new ArrayList<>();

    GoogleMaterial.Icon closeIcon = GoogleMaterial.Icon.gmd_close;
    int iconColor = R.color.action_bar_icon_color;
    int actionBarColor = R.color.action_bar_background;
    int offScreenPages = 1;
    boolean padActionBar = true;
    boolean hasActionBarIcon = false;

    int backgroundColor = R.color.player_background;
    boolean cancelOnBackPressed = false;

    int appBarLayout = -1;

    public void clearEvents() {
        events.clear();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the live list, so a caller's changes affect this config; clearEvents empties the
     * same list.
     */
    public ArrayList<Class<? extends Events.IEventType>> getEvents() {
        return events;
    }

    /**
     * Keeps the events whose class is the filter or a subtype of it, in their original order. A
     * filter of Events.IEventType returns every entry. A new list is built on each call.
     */
    public ArrayList<Class<? extends Events.IEventType>> getEvents(Class<? extends Events.IEventType> filter) {
        ArrayList<Class<? extends Events.IEventType>> result = new ArrayList<>();
        for(Class<? extends Events.IEventType> event : events){
            if(filter.isAssignableFrom(event)){
                result.add(event);
            }
        }
        return  result;
    }

    public String getStartAt() {
        return startAt;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public GoogleMaterial.Icon getCloseIcon() {
        return closeIcon;
    }

    public int getIconColor() {
        return iconColor;
    }

    public int getActionBarColor() {
        return actionBarColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getOffScreenPages() {
        return offScreenPages;
    }

    /**
     * Returns this so calls can chain, as in config.setIconColor(a).setActionBarColor(b).
     */
    public Config setIconColor(int iconColor) {
        this.iconColor = iconColor;
        return this;
    }

    public Config setActionBarColor(int actionBarColor) {
        this.actionBarColor = actionBarColor;
        return this;
    }

    /**
     * Copies the list into a new array, unlike the list getters, which return the live
     * collections.
     */
    public UserPermission[] getPermissions() {
        return permissions.toArray(new UserPermission[permissions.size()]);
    }

    public ArrayList<Class<? extends IExtension>> getExtensions() {
        return extensions;
    }

    /**
     * Null unless code in this package sets it, since menuItems has no initializer.
     */
    public ArrayList<MenuEntry> getMenuItems(){
        return menuItems;
    }

    public boolean hasActionBarIcon(){
        return hasActionBarIcon;
    }

    public boolean getPadActionBar() {
        return padActionBar;
    }

    public boolean isCancelOnBackPressed() {
        return cancelOnBackPressed;
    }

    public int getAppBarLayout(){
        return appBarLayout;
    }
}
