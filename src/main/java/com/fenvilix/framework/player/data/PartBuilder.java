/*
 * Fluent builder for Part. Each setter writes straight into the single Part it holds and returns
 * the builder, and build() fills in a default name and returns that same object. The constructor
 * creates the params map and menu item list that param and addMenuItem rely on. view(card) wraps a
 * card in CardWrapperFragment and stores the card under the "CARD" parameter.
 */
package com.fenvilix.framework.player.data;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;

import com.fenvilix.framework.player.components.CardWrapperFragment;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.ICard;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.ArrayList;
import java.util.HashMap;

public class PartBuilder {

    /**
     * Protected so subclasses can write to the part being built.
     */
    protected Part part = new Part();

    public PartBuilder() {
        part.params = new HashMap<>();
        part.menuItems = new ArrayList<>();
    }

    /**
     * Later param or addMenuItem calls need this part's params and menuItems to be non-null, since
     * only the constructor creates them for the default part.
     */
    public PartBuilder part(Part part) {
        this.part = part;
        return this;
    }

    public PartBuilder name(String name) {
        part.name = name;
        return this;
    }

    public PartBuilder screenName(String screenName) {
        part.screenName = screenName;
        return this;
    }

    /**
     * Add fragment.
     *
     * @param fragment The fragment class to be added to view.
     * @return PartBuilder
     *
     * @deprecated: This method shall be replaced by fragment(Class<? extends Fragment> fragmentClass, String screenName), with added screenName param.
     */
    @Deprecated
    public PartBuilder add(Class<? extends Fragment> fragment) {

        part.fragmentClass = fragment;
        return this;
    }

    /**
     * Add fragment.
     *
     * @param fragment The fragment class to be added to view.
     * @param screenName The screen name of this part.
     * @return PartBuilder
     */
    public PartBuilder fragment(Class<? extends Fragment> fragment, String screenName) {
        part.fragmentClass = fragment;
        part.screenName = screenName;

        return this;
    }

    /**
     * Sets the fragment class to CardWrapperFragment and stores the card under "CARD"; no name or
     * screen name is set here.
     */
    public PartBuilder view(ICard card) {
        part.fragmentClass = CardWrapperFragment.class;
        param("CARD", card);
        return this;
    }

    public PartBuilder param(String key, Object value) {
        part.params.put(key, value);
        return this;
    }

    public PartBuilder addMenuItem(String name, IIcon icon, MenuEntry.IMenuExecute command) {

        // Delegates with SHOW_AS_ACTION_ALWAYS, the same default MenuEntry uses.
        addMenuItem(name, icon, command, MenuItem.SHOW_AS_ACTION_ALWAYS);

        return this;
    }

    public PartBuilder addMenuItem(String name, IIcon icon, MenuEntry.IMenuExecute command, int action) {
        // Entries are appended in call order, and entries with the same name are all kept.
        part.menuItems.add(new MenuEntry().name(name).icon(icon).command(command).action(action));
        return this;
    }

    public PartBuilder title(String title) {
        part.title = title;
        return this;
    }

    public PartBuilder menuIcon(int iconResource) {
        part.menuIcon = iconResource;
        return this;
    }

    public PartBuilder orientation(Orientation orientation) {
        part.orientation = orientation;
        return this;
    }

    public PartBuilder swipeable(boolean swipeable) {
        part.swipeable = swipeable;
        return this;
    }

    public PartBuilder transition(PagerTransition transition) {
        part.transition = transition;
        return this;
    }

    public PartBuilder actionBarBack(boolean actionBarBack) {
        part.actionBarBack = actionBarBack;
        return this;
    }

    public PartBuilder actionBarClose(boolean actionBarClose) {
        part.actionBarClose = actionBarClose;
        return this;
    }

    /**
     * Autoboxed into Part's Boolean field, so this call stores a non-null value.
     */
    public PartBuilder padActionBar(boolean padActionBar) {
        part.padActionBar = padActionBar;
        return this;
    }

    public PartBuilder extension(Class<? extends IExtension> extension){
        // A null extension is ignored, so callers can pass an optional one without checking it
        // first.
        if(extension != null){
            part.extensions.add(extension);
        }

        return this;
    }

    public PartBuilder backStack(boolean backStack) {
        part.backStack = backStack;
        return this;
    }

    /**
     * Returns the held Part itself, so further builder calls still change it.
     */
    public Part build() {
        // A null or empty name falls back to the fragment class's simple name; a WebViewFragment
        // part gets "WebViewFragment". This needs fragmentClass to be set whenever no name is
        // given.
        if (TextUtils.isEmpty(part.name)) {
            part.name = part.fragmentClass.getSimpleName();
        }
        return part;
    }

    public static PartBuilder Builder() {
        return new PartBuilder();
    }
}
