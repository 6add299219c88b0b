/*
 * Contract for a player extension: add and remove bracket its life in the activity, bind is
 * invoked across all loaded extensions, and getHooks exposes lifecycle callbacks. ExtensionManager
 * creates implementations reflectively and skips lifecycle dispatch for any whose getHooks returns
 * null.
 */
package com.fenvilix.framework.player.extensions;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;

import java.io.Serializable;

public interface IExtension extends Serializable {
    void add(PlayerActivity context, Instance instance);

    void bind(PlayerActivity context, Instance instance);

    IHooks getHooks();

    void remove(PlayerActivity context);

    /**
     * The boolean results steer dispatch in ExtensionManager: onBackPressed returning false vetoes
     * the back press, and onOptionsItemSelected returning true claims the item.
     */
    interface IHooks extends Serializable {
        void onStop(PlayerActivity activity);

        void onStart(PlayerActivity activity);

        void onSaveInstanceState(PlayerActivity activity, Bundle bundle);

        void onActivityResult(PlayerActivity activity, int requestCode, int resultCode, Intent data);

        void onPause(PlayerActivity activity);

        void onResume(PlayerActivity activity);

        boolean onBackPressed(PlayerActivity activity);

        void onCreateOptionsMenu(PlayerActivity activity, Menu menu);

        boolean onOptionsItemSelected(PlayerActivity activity, MenuItem item);

        void onRequestPermissionsResult(PlayerActivity activity, int requestCode, String[] permissions,
                                        int[] grantResults);
    }
}
