/*
 * Offers the permissions intro only when three things hold: the PERMISSIONS reminder is set, the
 * device runs Android M or later, and location or phone permission is not yet granted. Otherwise
 * getPlay returns null. Intro.Builder builds the play with PermissionIntroComplete as its
 * completion event. That event clears the reminder and relaunches Registration on success, and
 * stops the player either way.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;
import android.os.Build;

import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.intro.Intro;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.permissions.PermissionsPlugin;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * Scene which shows the app permissions intro if it hasn't been seen before.  Once the intro screens
 * are completed the flag is set so they aren't shown again.
 */
public class PermissionsScene implements IPlay {

    public static final String PERMISSIONS_KEY = "PERMISSIONS";

    @Override
    public Play getPlay(Context context) {
        Reminders reminders = new Reminders(context);

        // Before Android M, permissions are granted at install time, so there is nothing to ask
        // for at runtime and the scene is skipped.
        if (!reminders.hasReminder(PERMISSIONS_KEY) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }

        // The same array is both checked and handed to the intro, so the intro gets every listed
        // permission even when only one is missing. For example, with location granted but phone
        // denied, the intro still receives both.
        UserPermission[] permissions = UserPermission.builder()
                .add(UserPermission.LOCATION)
                .add(UserPermission.PHONE)
                .build();

        // The loop returns on the first missing permission, because one gap is enough to show the
        // intro.
        for (UserPermission permission : permissions) {
            if (!PermissionHelper.hasPermission(context, permission)) {
                return Intro.Builder(context)
                        .screenName("Registration/Permissions")
                        .permissions(permissions)
                        .indicator(PermissionsPlugin.class)
                        .build(PermissionIntroComplete.class);
            }
        }
        // When every permission is already granted, no intro is shown and the reminder stays set,
        // so the check runs again next time.
        return null;
    }

    public static IPlay get() {
        return new PermissionsScene();
    }

    public static class PermissionIntroComplete implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean result) {
            // Only a successful intro clears the reminder. If the intro is abandoned, it will be
            // offered again later.
            if (result) {
                Reminders reminders = new Reminders(context);
                reminders.setReminder(PERMISSIONS_KEY, false);
                Hub.getInstance(context).launch("Registration");
            }
            // Runs for both results, so the player stops once the intro completes.
            player.stop();
        }
    }
}
