/*
 * Swaps the activity's app bar for a newly inflated layout, placed at the same index in its
 * parent, and registers the toolbar found there as the support action bar. An optional
 * CoordinatorLayout behavior can be set on the main content view, and restoreActionBar goes back
 * to the player's default app bar layout.
 */
package com.fenvilix.framework.player.utils;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.R;

public class ActionBarUtils {
    static public void setActionBar(AppCompatActivity appCompatActivity, int actionBar){
        setActionBar(appCompatActivity,actionBar,null);
    }

    /**
     * A null override leaves the main content's current behavior as it is.
     */
    static public void setActionBar(AppCompatActivity appCompatActivity, int actionBar, CoordinatorLayout.Behavior override){
        ViewGroup contentView = (ViewGroup) appCompatActivity.findViewById(android.R.id.content);
        View appBarLayout = contentView.findViewById(R.id.appbar);

        if(appBarLayout.getTag() != null && ((int)appBarLayout.getTag() == actionBar)){
            // The requested bar is already shown
            return;
        }

        // Remember which layout the app bar now shows
        appBarLayout.setTag(actionBar);

        // Replace existing toolbar
        ViewGroup parent = (ViewGroup)appBarLayout.getParent();
        // Keeping the index puts the new bar at the same place among its siblings as the old one.
        int index = parent.indexOfChild(appBarLayout);
        parent.removeViewAt(index);

        // Add in the new toolbar.
        View view = LayoutInflater.from(parent.getContext()).inflate(actionBar, parent, false);
        // Inflated with attachToRoot false so that addView sets the position; attaching during
        // inflation would append the bar at the end of the parent.
        parent.addView(view, index);

        // Set the toolbar
        appCompatActivity.setSupportActionBar((android.support.v7.widget.Toolbar) parent.findViewById(R.id.toolbar));

        // pull the main content
        View main = contentView.findViewById(R.id.main_content);

        if(main != null) {
            // Set the behavior
            if (override != null) {
                // The cast assumes main_content is a direct child of a CoordinatorLayout; any
                // other parent's layout params would throw ClassCastException.
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)main.getLayoutParams();
                layoutParams.setBehavior(override);
            }
        }
        // Grab the main toolbar
        Toolbar toolbar = (Toolbar) appCompatActivity.findViewById(R.id.toolbar);
        if(toolbar != null)
            appCompatActivity.setSupportActionBar(toolbar);
    }

    static public void restoreActionBar(AppCompatActivity appCompatActivity){
        setActionBar(appCompatActivity,R.layout.player_appbar,null);
    }
}
