/*
 * Serializable description of one screen in a play. It holds the fragment class to show, its
 * parameters and menu items, and how the action bar, orientation, transition and back stack
 * behave. PartBuilder fills the package-private fields, and this class's own chaining setters let
 * callers adjust a few flags on a built part. name identifies the part in PartListBuilder lookups
 * and falls back to the fragment's simple class name.
 */
package com.fenvilix.framework.player.data;

import android.support.v4.app.Fragment;

import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.extensions.IExtension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Part implements Serializable {
    public String getName() {
        return name;
    }

    public String getScreenName() {
        return screenName;
    }

    String name;
    String screenName;
    String title;
    ArrayList<MenuEntry> menuItems;
    Orientation orientation = Orientation.Default;
    PagerTransition transition = PagerTransition.None;

    int menuIcon;
    /**
     * Set by PartBuilder; view(card) sets it to CardWrapperFragment.
     */
    Class<? extends Fragment> fragmentClass;
    /**
     * Null on a Part constructed directly; PartBuilder's constructor creates it, and menuItems
     * too.
     */
    HashMap<String, Object> params;
    boolean swipeable;

    /**
     * True by default; backStack(false) clears it.
     */
    boolean backStack = true;
    /**
     * Boxed so that null can mean not set, unlike the primitive flags, which default to false.
     */
    Boolean padActionBar;
    boolean actionBarBack;
    boolean actionBarClose;
    /**
     * Private, unlike the other fields, so only actionBarIcon(boolean) sets it; PartBuilder has no
     * setter for it.
     */
    private boolean actionBarIcon;

    /**
     * getExtensions returns this list itself, so callers add to the part's own list.
     */
    ArrayList<Class<? extends IExtension>> extensions = new ArrayList<>();

    public Class<? extends Fragment> getFragmentClass() { return fragmentClass; }
    public HashMap<String, Object> getParams() {
        return params;
    }
    public ArrayList<MenuEntry> getMenuItems() { return menuItems; }
    public String getTitle() {
        return title;
    }
    public int getMenuIcon() { return menuIcon; }
    public Orientation getOrientation() { return orientation; }
    public boolean isSwipeable() { return swipeable; }
    public PagerTransition getTransition() { return transition; }
    public boolean getActionBarBack() { return actionBarBack; }
    public boolean getActionBarClose() { return actionBarClose; }
    public boolean hasActionBarIcon() { return actionBarIcon; }
    public Boolean getPadActionBar() { return padActionBar; }
    public boolean getBackStack() { return backStack; }

    public Part backStack(boolean backStack){
        this.backStack = backStack;
        return this;
    }

    public Part title(String title) {
        this.title = title;
        return this;
    }

    public Part menuIcon(int menuIcon) {
        this.menuIcon = menuIcon;
        return this;
    }

    public Part orientation(Orientation orientation) {
        this.orientation = orientation;
        return this;
    }

    public Part swipeable(boolean swipeable) {
        this.swipeable = swipeable;
        return this;
    }

    public Part actionBarBack(boolean actionBarBack){
        this.actionBarBack = actionBarBack;
        return this;
    }

    public Part actionBarClose(boolean actionBarClose){
        this.actionBarClose = actionBarClose;
        return this;
    }

    public Part actionBarIcon(boolean actionBarIcon){
        this.actionBarIcon = actionBarIcon;
        return this;
    }

    public Part padActionBar(Boolean padActionBar){
        this.padActionBar = padActionBar;
        return this;
    }

    public ArrayList<Class<? extends IExtension>> getExtensions() {
        return extensions;
    }
}
