/*
 * Adds a continue-button card below the player's main content and decides what happens when the
 * user taps it. A tap first marks the terms accepted. If the phone and location permissions are
 * already held, location agreement is recorded and TermsController takes over. Otherwise an
 * indefinite snackbar explains why the permissions are needed, and its action requests both. The
 * answer comes back through the hooks' onRequestPermissionsResult, which records the location
 * result and then hands off to TermsController whatever the user chose. add attaches the card,
 * bind shows it again, and remove detaches it unless the activity is closing.
 */
package com.fenvilix.core.multidevice.features.registration.plays;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import com.fenvilix.core.multidevice.features.registration.services.TermsController;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.player.utils.DimensionUtils;
import com.fenvilix.phonevalidation.R;

import java.lang.ref.WeakReference;

public class IntroDonePlugin extends IndicatorPlugin
{
    /**
     * Set in add. The click handler reads the activity through this reference and skips the
     * permission step if it has been cleared.
     */
    WeakReference<PlayerActivity> playerActivityWeakReference;
    /**
     * The inflated card. It stays null when add finds no main_content view, so bind and remove
     * check it before use.
     */
    View continueView;

    @Override
    public void add(final PlayerActivity context, Instance instance)
    {
        super.add(context, instance);
        playerActivityWeakReference = new WeakReference<PlayerActivity>(context);

        // If the layout has no main_content view, no card or button is created and the later null
        // checks turn bind and remove into no-ops for the card.
        final ViewGroup view = (ViewGroup) context.findViewById(R.id.main_content);

        if (view != null)
        {
            // Inflating with the parent but attachToRoot false gives the card the parent's layout
            // params without attaching it; addView below attaches it only after the click listener
            // is set.
            continueView = LayoutInflater.from(context).inflate(com.fenvilix.healthchecker.R.layout.card_intro_continue_button, view, false);
            Button button = (Button)continueView.findViewById(R.id.continue_button);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Terms are marked accepted before anything else, so the flag is saved
                        // even when the activity is gone or permissions are later refused.
                        Hub.getSettings(v.getContext().getApplicationContext())
                                .setTermsAccepted(true);

                        // This local shadows the add parameter; only the weakly held activity is
                        // used inside the handler.
                        PlayerActivity context = playerActivityWeakReference.get();
                        if (context != null) {

                            // The pair checked here is UserPermission.PHONE and
                            // UserPermission.LOCATION, and the same pair is built into the request
                            // array, so the snackbar asks for exactly what was checked.
                            final UserPermission FINE_LOCATION = UserPermission.PHONE;
                            final UserPermission COARSE_LOCATION = UserPermission.LOCATION;
                            UserPermission[] permissions =
                                    UserPermission.builder()
                                            .add(FINE_LOCATION)
                                            .add(COARSE_LOCATION)
                                            .build();

                            // Both must be held; because of the short-circuit, the second check
                            // runs only when the first passes.
                            boolean allPermissionsPassed =
                                    PermissionHelper.hasPermission(context.getApplicationContext(), FINE_LOCATION)
                                            &&
                                            PermissionHelper.hasPermission(context.getApplicationContext(), COARSE_LOCATION);


                            if (allPermissionsPassed) {
                                // The setters chain on the same settings object, so both flags are
                                // written together before the terms step starts.
                                Hub.getSettings(context.getApplicationContext())
                                        .setLocationAgreed(true)
                                        .setTermsAccepted(true);
                                TermsController.go(context);
                            } else {
                                // The message is the explanation text, a space, then the two
                                // permission labels joined by ", ".
                                String locationString = context.getString(R.string.common__location);
                                String phoneString = context.getString(R.string.common__phone_permission);
                                permissionSnackbar(context,
                                        context.getString(com.fenvilix.R.string.common__permissions_explanation_1) + " " + locationString + ", " + phoneString,
                                        permissions);
                            }
                        }




                    }
                });
            }
            view.addView(continueView);

        }

    }

    /**
     * Shows a snackbar on the activity's content root whose action starts the system permission
     * request; the result arrives in the hooks' onRequestPermissionsResult, not here.
     */
    private void permissionSnackbar(Activity context, String msg, UserPermission[] permissions)
    {
        // LENGTH_INDEFINITE keeps the snackbar on screen until its action is tapped or it is
        // dismissed.
        final Snackbar snackbar = SnackBarProvider.createSnackBar(context.findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE);

        // allow longer messages
        final TextView textView = (TextView) snackbar.getView().findViewById(com.fenvilix.R.id.snackbar_text);
        // If the snackbar text view cannot be found, the message keeps the default line limit
        // instead of five lines.
        if (textView != null) {
            textView.setMaxLines(5);
        }
        final UserPermission[] permissionsFinal = permissions;

        snackbar.setActionTextColor(Color.WHITE).setAction(context.getString(R.string.common__ok_upper), new View.OnClickListener()
        {
                    @Override
                    public void onClick(View v)
                    {
                        // Requests go through the activity passed in, so the answer is delivered
                        // to that activity's hooks.
                        PermissionHelper.requestPermissions(context, permissionsFinal);
                    }
        })
                .show()
        ;

    }

    @Override
    public void bind(PlayerActivity context, Instance instance)
    {
        super.bind(context, instance);

        // Re-shows the card each time the plugin is bound, if add managed to create it.
        if (continueView != null) {
            continueView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void remove(PlayerActivity activity)
    {
        super.remove(activity);

        // While the activity is closing, only the base removal runs and the card is left in place.
        if (activity.nav().isClosing()) {
            return;
        }

        ViewGroup view = (ViewGroup) activity.findViewById(R.id.main_content);
        if (view != null) {
            if (continueView != null) {
                view.removeView(continueView);
            }
        }
    }

    @Override
    public int indicatorFromBottom(Context context)
    {
        // The indicator offset from the bottom is 70, converted by DimensionUtils.toPx for this
        // context.
        return DimensionUtils.toPx(context, 70);
    }

    @Override
    public IExtension.IHooks getHooks()
    {
        // A new hooks object is returned on every call. Only back press and the permission result
        // have behaviour; the other callbacks are empty.
        return new IExtension.IHooks()
        {
            @Override
            public void onStart(PlayerActivity context)
            {
            }

            @Override
            public boolean onBackPressed(PlayerActivity context)
            {
                return true; // disable back button
            }

            @Override
            public void onCreateOptionsMenu(PlayerActivity context, Menu menu)
            {
            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity context, MenuItem item)
            {
                // Returning false leaves menu item selection unhandled by this plugin.
                return false;
            }

            @Override
            public void onResume(PlayerActivity context)
            {
            }

            @Override
            public void onPause(PlayerActivity context)
            {
            }

            @Override
            public void onStop(PlayerActivity context)
            {
            }

            @Override
            public void onSaveInstanceState(PlayerActivity context, Bundle outState)
            {
            }

            @Override
            public void onActivityResult(PlayerActivity context, int requestCode, int resultCode, Intent data)
            {

            }

            @Override
            public void onRequestPermissionsResult(PlayerActivity context, int requestCode, String[] permissions, int[] grantResults)
            {
                // Finds the first location-related name and stores its result. For example, if the
                // second entry is ACCESS_FINE_LOCATION with result DENIED, location agreement
                // becomes false and the loop stops. If no entry matches, the stored location flag
                // is left unchanged.
                for(int i = 0; i < permissions.length; i++) {
                    if(permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)
                        || permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)
                        || permissions[i].equalsIgnoreCase(Manifest.permission_group.LOCATION)) {
                        Hub.getSettings(context).setLocationAgreed(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                        break;
                    }
                }
                // Runs whether or not anything was granted, so a refusal still moves the user on
                // to the terms step.
                Hub.getSettings(context).setTermsAccepted(true);
                TermsController.go(context);
            }
        };
    }
}
