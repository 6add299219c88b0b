/*
 * Adds a permission prompt to a player screen and handles the answer. When added, it inflates a
 * continue card into the activity's main content; tapping it requests the permissions listed in
 * the activity's config, or finishes the activity if there are none. The permission-result hook
 * records the outcome: a location entry updates the stored location consent and queues the
 * location preference service, while any other permission that is denied with no rationale is
 * saved to the excluded set kept by PermissionHelper. After any result the activity finishes.
 */
package com.fenvilix.framework.permissions;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.R;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.services.LocationPrefService;

import java.lang.ref.WeakReference;

public class PermissionsPlugin extends IndicatorPlugin {

    /**
     * The click listener reads the activity through this reference, which does not keep the
     * activity reachable.
     */
    private WeakReference<PlayerActivity> playerActivityWeakReference;
    /**
     * Kept so remove can detach the same view; it stays null when main_content is not found.
     */
    private View continueView;

    @Override
    public void add(final PlayerActivity playerActivity, Instance instance) {
        super.add(playerActivity, instance);

        this.playerActivityWeakReference = new WeakReference<>(playerActivity);

        // add a continue button that requests the missing permissions
        final ViewGroup mainLayout = (ViewGroup)playerActivity.findViewById(R.id.main_content);

        if(mainLayout != null) {
            LayoutInflater inflater = LayoutInflater.from(playerActivity);
            // Inflating with a parent but attachToRoot false gives the card that parent's layout
            // params; it is attached explicitly after the button is wired.
            continueView = inflater.inflate(R.layout.card_permission_continue_button, mainLayout, false);

            View continueButton = continueView.findViewById(R.id.continue_button);

            if(continueButton != null){
                continueButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        PlayerActivity activity = playerActivityWeakReference.get();

                        if (activity != null) {
                            // A null or empty list means nothing is left to ask for, so the screen
                            // just closes.
                            UserPermission[] unabledPermissions = activity.getConfig().getPermissions();

                            if(unabledPermissions != null && unabledPermissions.length > 0){
                                PermissionHelper.requestPermissions(playerActivity, unabledPermissions);
                            }else{
                                activity.finish();
                            }
                        }

                    }
                });
            }

            mainLayout.addView(continueView);
        }
    }

    @Override
    public void remove(PlayerActivity playerActivity) {
        super.remove(playerActivity);

        final ViewGroup mainLayout = (ViewGroup)playerActivity.findViewById(R.id.main_content);

        // Both checks are needed, since add skips inflating when main_content is missing.
        if(mainLayout != null && continueView != null) {
            mainLayout.removeView(continueView);
        }
    }

    public IExtension.IHooks getHooks() {
        return new IExtension.IHooks() {
            public void onRequestPermissionsResult(PlayerActivity playerActivity, int requestCode, String[] permissions, int[] grantResults) {
                // Entries in permissions and grantResults match by index, so one counter walks
                // both arrays.
                int index = 0;

                for(index = 0; index < permissions.length; index ++) {
                    // Either the fine location permission or the location group name counts as a
                    // location answer.
                    if(permissions[index].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) || permissions[index].equalsIgnoreCase(Manifest.permission_group.LOCATION)) {
                        // Consent is stored as true only when the entry is PERMISSION_GRANTED.
                        Hub.getSettings(playerActivity).setLocationAgreed(grantResults[index] == PackageManager.PERMISSION_GRANTED);

                        Intent intent = new Intent(playerActivity.getApplicationContext(), LocationPrefService.class);

                        LocationPrefService.enqueueWork(playerActivity.getApplicationContext(), intent);
                        // The scan stops here, so permissions listed after the location entry are
                        // not checked or recorded as excluded.
                        break;
                    }else{
                        // Denied with no rationale to show is the state reached after the user
                        // chose not to be asked again.
                        if(grantResults[index] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(playerActivity, permissions[index])){
                            UserPermission userPermission = UserPermission.getUserPermissionFromString(permissions[index]);

                            // Strings with no matching UserPermission are skipped.
                            if(userPermission != null) {
                                PermissionHelper.setExcludedPermission(playerActivity, userPermission);
                            }
                        }
                    }
                }

                // Runs after every result, whether or not anything was granted.
                playerActivity.finish();
            }

            public void onCreateOptionsMenu(PlayerActivity playerActivity, Menu menu) {}

            public boolean onOptionsItemSelected(PlayerActivity playerActivity, MenuItem menuItem) { return false; }

            public boolean onBackPressed(PlayerActivity playerActivity) {
                return true;
            }

            public void onStart(PlayerActivity playerActivity) {}

            public void onSaveInstanceState(PlayerActivity playerActivity, Bundle outState) {}

            public void onResume(PlayerActivity playerActivity) {}

            public void onPause(PlayerActivity playerActivity) {}

            public void onStop(PlayerActivity playerActivity) {}

            public void onActivityResult(PlayerActivity playerActivity, int requestCode, int resultCode, Intent data) {}
        };
    }
}
