/*
 * Extends the base drawer plugin with lifecycle hooks that wrap the base plugin's hooks. Start,
 * stop, save-state, options-menu and item-selection events are passed on to the base hooks when
 * they exist. Pause and resume also reach an optional GL surface after the base hooks run. Back
 * presses return true without consulting the base hooks, and permission and activity results are
 * ignored. The GL surface reference is cleared when the plugin is removed.
 */
package com.fenvilix.core.multidevice.player.plugins;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.healthchecker.R;

public class OgDrawerPlugin extends DrawerPlugin
{
    /**
     * The surface follows the activity's pause and resume only through the hooks below, and it is
     * set to null in remove.
     */
    GLSurfaceView glSurface;

    @Override
    public void add(PlayerActivity playerActivity, Instance instance)
    {
        super.add(playerActivity, instance);

        NavigationView drawerView = (NavigationView) playerActivity.findViewById(R.id.drawer_control);

        if(drawerView == null)
            return;

    }

    @Override
    public void remove(PlayerActivity playerActivity)
    {
        super.remove(playerActivity);

        glSurface = null;
    }

    @Override
    public IHooks getHooks()
    {
        // The base hooks are captured once, each time getHooks is called. They may be null, so
        // every forwarding method checks before calling them.
        final IHooks hook = super.getHooks();

        return new IHooks()
        {
            // Permission results end here and are not passed on to the base hooks.
            @Override
            public void onRequestPermissionsResult(PlayerActivity activity, int requestCode, String[] permissions, int[] grantResults)
            {

            }

            @Override
            public void onStop(PlayerActivity playerActivity) {
                if(hook != null) {
                    hook.onStop(playerActivity);
                }
            }

            @Override
            public void onStart(PlayerActivity playerActivity) {
                if(hook != null) {
                    hook.onStart(playerActivity);
                }
            }

            @Override
            public void onPause(PlayerActivity playerActivity) {
                if(hook != null) {
                    hook.onPause(playerActivity);
                }
                // The base hook pauses before the GL surface does, and on resume the base hook
                // again runs first.
                if(glSurface != null)
                    glSurface.onPause();

            }

            @Override
            public void onResume(PlayerActivity playerActivity)
            {
                if(hook != null) {
                    hook.onResume(playerActivity);
                }
                if(glSurface != null)
                    glSurface.onResume();
            }

            @Override
            public void onSaveInstanceState(PlayerActivity playerActivity, Bundle outState)
            {
                if(hook != null) {
                    hook.onSaveInstanceState(playerActivity, outState);
                }
            }

            @Override
            public void onCreateOptionsMenu(PlayerActivity playerActivity, Menu menu)
            {
                if(hook != null) {
                    hook.onCreateOptionsMenu(playerActivity, menu);
                }
            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity playerActivity, MenuItem item)
            {
                if(hook != null) {
                    return hook.onOptionsItemSelected(playerActivity, item);
                }

                // With no base hooks, the selected item is reported as not handled.
                return false;
            }

            @Override
            public boolean onBackPressed(PlayerActivity playerActivity)
            {
                // Back presses always report true, and the base drawer's back handling is never
                // called.
                return true;
            }

            @Override
            public void onActivityResult(PlayerActivity playerActivity, int requestCode, int resultCode, Intent data)
            {

            }
        };
    }
}
