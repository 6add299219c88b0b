/*
 * Wraps the activity's root content view in a DrawerLayout whose second child is a NavigationView
 * built from entries that a subclass supplies through populate. add does the reparenting and
 * builds the navigation view, storing it in the navigationView field that updateEmailField reads
 * later. remove undoes the wrap by moving the original first child back into the content frame.
 * bind turns the action bar's home button into a menu icon, and the hooks' onOptionsItemSelected
 * opens the drawer when that button is pressed. Entries with a run action get a listener that
 * closes the drawer and then runs the action against the activity.
 */
package com.fenvilix.framework.player.extensions.controls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.IDrawerItem;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.lang.ref.WeakReference;

public abstract class AbstractDrawerPlugin implements IExtension {

    /**
     * Assigned by getNavigationView during add and read by updateEmailField each time the drawer
     * opens; it stays null until add runs.
     */
    NavigationView navigationView;

    @Override
    public void add(final PlayerActivity activity, final Instance instance) {
        // android.R.id.content is the frame that holds the activity layout; its first child is
        // taken as the main layout to wrap.
        final ViewGroup content = (ViewGroup)activity.findViewById(android.R.id.content);
        final ViewGroup main = (ViewGroup)content.getChildAt(0);
        // The main view is detached first because a view can have only one parent, and addView on
        // a view that still has a parent throws IllegalStateException.
        content.removeView(main);
        DrawerLayout drawerLayout = new DrawerLayout(activity);
        // onOptionsItemSelected and DrawerItemClickListener both look the drawer up later by this
        // id.
        drawerLayout.setId(R.id.drawer_layout);
        // Copying the main view's layout params lets the drawer occupy the same slot in the
        // content frame.
        drawerLayout.setLayoutParams(main.getLayoutParams());
        // DrawerLayout expects the content at index 0 and the drawer after it, and remove relies
        // on the main view being child 0.
        drawerLayout.addView(main, 0);
        drawerLayout.addView(getNavigationView(activity, instance), 1);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) { }

            // Each opening refreshes the email shown in the header, so a changed email appears
            // without rebuilding the menu.
            @Override
            public void onDrawerOpened(View drawerView) { updateEmailField(drawerView.getContext()); }

            @Override
            public void onDrawerClosed(View drawerView) { }

            @Override
            public void onDrawerStateChanged(int newState) { }
        });
        // Inserting at index 0 puts the drawer where remove looks for it, as the content frame's
        // first child.
        content.addView(drawerLayout, 0);
    }

    /**
     * Shows the stored email in the header's username view, or hides that view when the email is
     * null or empty, and does nothing if the header has no such view. navigationView must already
     * be set, which holds for both callers: getNavigationView calls this after assigning it, and
     * the drawer listener runs only after add.
     */
    private void updateEmailField(Context context) {
        TextView textView = (TextView)navigationView.getHeaderView(0).findViewById(R.id.username);
        if (textView != null) {
            String email = Hub.getSettings(context).getEmail();
            if (TextUtils.isEmpty(email)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(email);
            }
        }
    }

    @Override
    public void remove(final PlayerActivity activity) {
        final ViewGroup content = (ViewGroup)activity.findViewById(android.R.id.content);
        // Unwraps only when the first child is a DrawerLayout, so calling remove without a prior
        // add, or twice, leaves the layout unchanged.
        final ViewGroup drawer = (ViewGroup)content.getChildAt(0);
        if (drawer instanceof DrawerLayout) {
            content.removeView(drawer);
            View main = drawer.getChildAt(0);
            // The main view must lose its drawer parent before it can be added back to the content
            // frame.
            drawer.removeAllViews();
            content.addView(main, 0);
        }
    }

    @Override
    public void bind(final PlayerActivity activity, final Instance instance) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // Replaces the up arrow with a 24dp menu icon tinted with the instance's configured
            // icon color; the drawer itself is opened by the hooks' handler for android.R.id.home.
            actionBar.setHomeAsUpIndicator(new IconicsDrawable(activity, GoogleMaterial.Icon.gmd_menu)
                    .colorRes(instance.getConfig().getIconColor())
                    .sizeDp(24)
                    .paddingDp(2));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public IHooks getHooks() {
        return new IHooks() {
            @Override
            public void onStart(PlayerActivity activity) {

            }

            @Override
            public void onStop(PlayerActivity activity) {

            }

            @Override
            public void onResume(PlayerActivity activity) {

            }

            @Override
            public void onPause(PlayerActivity activity) {

            }

            @Override
            public void onCreateOptionsMenu(PlayerActivity activity, Menu menu) {

            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity activity, MenuItem item) {
                // Only the home button is consumed; returning false leaves every other item to
                // other handlers.
                if (item.getItemId() == android.R.id.home) {
                    DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
                    drawerLayout.openDrawer(GravityCompat.START);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onSaveInstanceState(PlayerActivity activity, Bundle outState) {

            }

            @Override
            public void onActivityResult(PlayerActivity activity, int requestCode, int resultCode, Intent data) {

            }

            @Override
            public boolean onBackPressed(PlayerActivity activity) {
                return true;
            }

            @Override
            public void onRequestPermissionsResult(PlayerActivity activity, int requestCode, String[] permissions, int[] grantResults) {

            }
        };
    }

    /**
     * Subclasses add their drawer entries to the builder here; it is called once per add, with the
     * application context, before the menu is built.
     */
    protected abstract void populate(Context context, DrawerItem.Builder builder);

    private NavigationView getNavigationView(AppCompatActivity activity, Instance instance) {

        navigationView = new NavigationView(activity);
        navigationView.setId(R.id.drawer_control);
        // Full-size params with START gravity make this child the drawer that slides in from the
        // leading edge.
        navigationView.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT, GravityCompat.START));
        // The header has to exist before updateEmailField runs below, since that method reads
        // header view 0.
        navigationView.inflateHeaderView(R.layout.nav_header);
        navigationView.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), android.R.color.white, activity.getTheme()));

        DrawerItem.Builder builder = new DrawerItem.Builder();
        Context context = activity.getApplicationContext();
        populate(context, builder);
        updateEmailField(context);

        Menu menu = navigationView.getMenu();
        // Starting from an empty menu ensures only the builder's entries appear.
        menu.clear();

        // Group id for menu items. A parent entry and all its children share the current index,
        // which then advances; top-level leaf items take the current index without advancing it.
        // For leaf A, parent P with children C1 and C2, then leaf B: A, P, C1 and C2 get group 0,
        // and B gets group 1.
        int index = 0;
        for (IDrawerItem item : builder.build()) {
            // A non-null children list, even an empty one, makes the entry a submenu header whose
            // children go into that submenu.
            if (item.getChildren() != null) {
                SubMenu subMenu = addSubItem(activity, menu, item, index);
                for (IDrawerItem child : item.getChildren()) {
                    addItem(activity, subMenu, child, index);
                }
                index++;
            } else {
                addItem(activity, menu, item, index);
            }
        }

        return navigationView;
    }

    private MenuItem addItem(AppCompatActivity activity, Menu menu, IDrawerItem item, int index) {

        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(item.getTitle());
        // The whole title is tinted with nav_drawer_text.
        spannable.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(activity.getResources(), R.color.nav_drawer_text, activity.getTheme())), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Every item uses id 0 and order 0, so items are told apart by their click listeners, not
        // by id.
        MenuItem menuItem = menu.add(index, 0, 0, spannable);

        // The icon-font icon wins; a drawable resource is used only when there is no font icon and
        // its id is positive.
        if (item.getDrawerIcon() != null) {
            menuItem.setIcon(new IconicsDrawable(activity, item.getDrawerIcon())
                    .colorRes(R.color.navigation_drawer_icon_color)
                    .sizeDp(24)
                    .paddingDp(2));
        } else if (item.getDrawerPng() > 0) {
            menuItem.setIcon(item.getDrawerPng());
        }

        // Entries without a run action get no listener, so tapping them does nothing here.
        if (item.getRun() != null) {
            menuItem.setOnMenuItemClickListener(new DrawerItemClickListener(activity, item));
        }

        return menuItem;
    }

    /**
     * Same title styling and icon choice as addItem, but it creates a SubMenu and attaches no
     * click action, because the children carry the actions.
     */
    private SubMenu addSubItem(AppCompatActivity activity, Menu menu, IDrawerItem item, int index) {

        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(item.getTitle());
        spannable.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(activity.getResources(), R.color.nav_drawer_text, activity.getTheme())), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SubMenu menuItem = menu.addSubMenu(index, 0, 0, spannable);

        if (item.getDrawerIcon() != null) {
            menuItem.setIcon(new IconicsDrawable(activity, item.getDrawerIcon())
                    .colorRes(R.color.navigation_drawer_icon_color)
                    .sizeDp(24)
                    .paddingDp(2));
        } else if (item.getDrawerPng() > 0) {
            menuItem.setIcon(item.getDrawerPng());
        }

        return menuItem;
    }

    class DrawerItemClickListener implements MenuItem.OnMenuItemClickListener {

        IDrawerItem drawerItem;
        /**
         * Held weakly so a menu listener does not keep a finished activity alive; once the
         * reference is cleared, clicks return false as unhandled.
         */
        WeakReference<AppCompatActivity> activityRef;

        public DrawerItemClickListener(AppCompatActivity activity, IDrawerItem drawerItem) {
            this.drawerItem = drawerItem;
            activityRef = new WeakReference<AppCompatActivity>(activity);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            AppCompatActivity activity = activityRef.get();
            if (activity == null) {
                return false;
            }
            DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            // The drawer is closed before the action runs, so the action starts with the drawer
            // already closing.
            drawerLayout.closeDrawers();
            drawerItem.getRun().execute(activity);
            return true;
        }
    }
}
