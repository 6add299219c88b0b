/*
 * Adds a full-width get-started button to an intro player's main content area and turns a tap into
 * the start of the diagnostics flow once the needed runtime permissions are held. add inflates and
 * attaches the button, bind makes it visible, and remove detaches it unless the player is closing.
 * A tap records terms acceptance, builds the permission list, and then either starts
 * DiagnosticsController directly or shows a snackbar whose action asks for the missing
 * permissions. The answer to that request arrives through the hooks' onRequestPermissionsResult,
 * which logs the outcome and then starts diagnostics.
 */
package com.fenvilix.diagnostics.features.registration.plays;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.diagnostics.features.registration.DiagnosticsController;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.player.utils.DimensionUtils;
import com.fenvilix.phonevalidation.R;

import java.lang.ref.WeakReference;

public class DiagIntroPlugin extends IndicatorPlugin {

    /**
     * Held weakly so the click listener, which outlives a single call, does not keep the activity
     * reachable; the listener checks for a cleared reference before using it.
     */
    WeakReference<PlayerActivity> playerActivityWeakReference;
    /**
     * Inflated anew by each add and shared with bind and remove; it stays null until add finds
     * main_content.
     */
    View continueView;

    @Override
    public void add(PlayerActivity playerActivity, Instance instance) {
        super.add(playerActivity, instance);

        playerActivityWeakReference = new WeakReference<>(playerActivity);

        // Without a main_content container nothing is inflated and continueView stays null, which
        // bind and remove both tolerate.
        ViewGroup vg = (ViewGroup) playerActivity.findViewById(R.id.main_content);
        if (vg != null) {
            continueView = LayoutInflater.from(playerActivity).inflate(com.fenvilix.healthchecker.R.layout.card_intro_continue_button, vg, false);
            Button button = continueView.findViewById(R.id.continue_button);
            if (button != null) {
                button.setText(button.getContext().getString(com.fenvilix.R.string.health_checker__get_started_upper));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Terms are marked accepted on every tap before the activity is checked,
                        // so they are recorded even when the weak reference has been cleared.
                        Hub.getSettings(view.getContext().getApplicationContext()).setTermsAccepted(true);
                        PlayerActivity pa = playerActivityWeakReference.get();
                        if (pa != null) {
                            UserPermission.Builder builder = UserPermission.builder().add(UserPermission.PHONE);
                            // A boolean resource decides whether LOCATION is asked for together
                            // with PHONE; when it is false, only PHONE is requested.
                            if (pa.getApplicationContext().getResources().getBoolean(com.fenvilix.faultcheck.generic.R.bool.askLocationUpFront)) {
                                builder.add(UserPermission.LOCATION);
                            }
                            UserPermission[] permissions = builder.build();

                            // The location flag is set only if the permission is already held; it
                            // is not cleared here when the permission is missing.
                            if (PermissionHelper.hasPermission(pa.getApplicationContext(),UserPermission.LOCATION)){
                                Hub.getSettings(pa.getApplicationContext()).setLocationAgreed(true);
                            }

                            // When every requested permission is already held the tap goes
                            // straight to diagnostics; otherwise the snackbar asks, and
                            // diagnostics start later from onRequestPermissionsResult.
                            if(haveAllRequestedPermissions(pa, permissions)){
                                AnalyticsTracker.sendCustomEvent(pa.getApplicationContext(),"PROCESS_START","IMEI_TEST_STARTED","IMEI_TEST_STARTED");
                                AnalyticsTracker.sendAnalyticsEvent(pa.getApplicationContext(),"PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_GRANTED,"LOCATION_PERMISSION_GRANTED" );
                                DiagnosticsController.go(pa,"");
                            }else{
                                permissionSnackbar(pa, pa.getApplicationContext().getString(com.fenvilix.R.string.health_checker__identify_device_permission), permissions);

                            }
                        }
                    }
                });
            }

            vg.addView(continueView);
        }
    }

    /**
     * Stops at the first permission not held and returns false; an empty array returns true.
     */
    private boolean haveAllRequestedPermissions(PlayerActivity activity, UserPermission[] permissionsList){
        for (UserPermission permission : permissionsList){
            if (!PermissionHelper.hasPermission(activity.getApplicationContext(),permission))
                return false;
        }
        return true;
    }

    private void permissionSnackbar(final Activity activity, String message, final UserPermission[] permissionsList) {
        // LENGTH_INDEFINITE keeps the message on screen until it is dismissed or its action is
        // used.
        Snackbar snack = SnackBarProvider.createSnackBar(activity.findViewById(android.R.id.content), message,
                Snackbar.LENGTH_INDEFINITE);
        TextView tv = snack.getView().findViewById(com.fenvilix.R.id.snackbar_text);
        if (tv != null) {
            // Allowing up to five text lines leaves room for a longer permission explanation than
            // the snackbar's usual height.
            tv.setMaxLines(5);
        }
        snack.setAction(activity.getString(com.fenvilix.phonevalidation.R.string.common__ok_upper), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests exactly the array that failed the check, so the result callback sees
                // the same permissions.
                PermissionHelper.requestPermissions(activity, permissionsList);

            }
        }).show();
    }

    @Override
    public void bind(PlayerActivity playerActivity, Instance instance) {
        super.bind(playerActivity, instance);

        if (continueView != null) {
            continueView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void remove(PlayerActivity playerActivity) {
        super.remove(playerActivity);

        // While the player is closing the view is left attached; otherwise it is taken out of
        // main_content so the next add, which inflates a fresh view, does not leave a second
        // button behind.
        if (playerActivity.nav().isClosing()) {
            return;
        }

        ViewGroup vg = (ViewGroup) playerActivity.findViewById(R.id.main_content);
        if (vg != null) {
            if (continueView != null) {
                vg.removeView(continueView);
            }
        }
    }

    @Override
    public int indicatorFromBottom(Context context) {
        // The indicator offset is 70 passed through DimensionUtils.toPx for this context, the same
        // value HowItWorksPlugin uses.
        return DimensionUtils.toPx(context, 70);
    }

    @Override
    public IExtension.IHooks getHooks() {
        return new IExtension.IHooks() {
            @Override
            public void onActivityResult(PlayerActivity playerActivity, int i, int i1, Intent intent) {

            }

            @Override
            public void onRequestPermissionsResult(PlayerActivity player, int requestCode, String permissions[], int[] grantResults) {
                // permissions and grantResults are parallel arrays read by the same index; names
                // are matched case-insensitively and any other permission is skipped.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // For fine location the stored agreement follows the result, so a denial
                        // sets it back to false and sends LOCATION_PERMISSION_DENIED.
                        Hub.getSettings(player).setLocationAgreed(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            AnalyticsTracker.sendAnalyticsEvent(player.getApplicationContext(),"PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_DENIED,"LOCATION_PERMISSION_DENIED" );
                        } else {
                            AnalyticsTracker.sendAnalyticsEvent(player.getApplicationContext(),"PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_GRANTED,"LOCATION_PERMISSION_GRANTED" );
                        }
                    }else if (permissions[i].equalsIgnoreCase((Manifest.permission.READ_PHONE_STATE))){
                        // Phone state only sends the start event when granted; a denial is not
                        // recorded here.
                        if(grantResults[i]== PackageManager.PERMISSION_GRANTED){
                            AnalyticsTracker.sendCustomEvent(player.getApplicationContext(),"PROCESS_START","IMEI_TEST_STARTED","IMEI_TEST_STARTED");
                        }
                    }
                }
                // Diagnostics start after the loop whatever the results were, including when the
                // arrays are empty.
                DiagnosticsController.go(player,"");
            }

            @Override
            public void onCreateOptionsMenu(PlayerActivity playerActivity, Menu menu) {

            }

            @Override
            public boolean onBackPressed(PlayerActivity playerActivity) {
                // Returns true for every back press on this player; the remaining hooks either do
                // nothing or return false.
                return true;
            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity playerActivity, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onSaveInstanceState(PlayerActivity playerActivity, Bundle bundle) {

            }

            @Override
            public void onStart(PlayerActivity playerActivity) {

            }

            @Override
            public void onResume(PlayerActivity playerActivity) {

            }

            @Override
            public void onPause(PlayerActivity playerActivity) {

            }

            @Override
            public void onStop(PlayerActivity playerActivity) {

            }
        };
    }
}
