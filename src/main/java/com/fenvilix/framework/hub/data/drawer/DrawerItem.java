/*
 * Describes one navigation-drawer entry: a title, an optional icon or image resource id, an
 * optional command and optional child entries. The nested Builder collects entries into a list.
 * The setters return the item, so calls can be chained, as in drawerItem(title).run(cmd).
 */
package com.fenvilix.framework.hub.data.drawer;

import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.framework.hub.interfaces.IDrawerItem;
import com.mikepenz.iconics.typeface.IIcon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class DrawerItem implements IDrawerItem, Serializable {

    private String title;
    /**
     * Stays 0 unless the int constructor is used. Fields without an access modifier are visible to
     * this package.
     */
    int drawerPng;
    IIcon drawerIcon;
    private ICommand run;
    List<IDrawerItem> children;

    public DrawerItem(String title) {
        this.title = title;
    }

    public DrawerItem(String title, IIcon drawerIcon) {
        this.title = title;
        this.drawerIcon = drawerIcon;
    }

    @SuppressWarnings("unused")
    public DrawerItem(String title, int drawerPNG) {
        this.title = title;
        drawerPng = drawerPNG;
    }

    /**
     * Stores the command and returns this same item, so it can be chained after a constructor or
     * factory.
     */
    public DrawerItem run(ICommand run) {
        this.run = run;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ICommand getRun() { return run; }

    @Override
    public IIcon getDrawerIcon() {
        return drawerIcon;
    }

    @Override
    public int getDrawerPng() {
        return drawerPng;
    }

    /**
     * Returns null until setChildren has been called.
     */
    @Override
    public List<IDrawerItem> getChildren() {
        return children;
    }

    /**
     * Copies the entries into a new list typed as IDrawerItem, so later changes to the caller's
     * list do not reach this item. A null list throws from the ArrayList constructor.
     */
    public void setChildren(List<DrawerItem> items) {
        children = new ArrayList<>(items);
    }

    public static class Builder {

        /**
         * Keeps entries in insertion order and may hold duplicates.
         */
        List<DrawerItem> items = new ArrayList<>();

        /**
         * The static factories build a single item and never touch any builder's list.
         */
        public static DrawerItem drawerItem(String title) {
            return new DrawerItem(title);
        }

        public static DrawerItem drawerItem(String title, IIcon drawerIcon) {
            return new DrawerItem(title, drawerIcon);
        }

        public static DrawerItem drawerItem(String title, int drawerPNG) {
            return new DrawerItem(title, drawerPNG);
        }

        /*
         * Use the DrawerItem or DrawerItem.Builder to create a DrawerItem, use the 'run' method to assign the ICommand
         * implementation. Null items are ignored.
         */
        public Builder add(DrawerItem item) {
            if (item == null) {
                return this;
            }
            items.add(item);

            return this;
        }

        public Builder add(List<DrawerItem> list) {
            if (list == null) {
                return this;
            }
            // Goes through add(DrawerItem), so null elements inside the list are skipped as well.
            for (DrawerItem item : list) {
                add(item);
            }

            return this;
        }

        /**
         * Returns the builder's own list rather than a copy, so later add calls also change the
         * returned list.
         */
        public List<DrawerItem> build() {
            return items;
        }

    }


}
