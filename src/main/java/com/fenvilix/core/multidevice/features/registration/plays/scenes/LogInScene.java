/*
 * Builds a single login screen with account, device and skip-registration controller extensions
 * and a transparent action bar. LoginCompleteEvent then picks one of three routes on success. If
 * the saved tag code already has a local device record, it goes home and stops the player. If no
 * devices are stored, it starts device creation through DeviceController. Otherwise it replaces
 * this scene with the DeviceManagement checkpoint of RegistrationFlow. A failed login finishes the
 * player.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.core.multidevice.features.registration.fragments.LogInFragment;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.AccountController;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.SkipRegController;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;

/**
 * Scene which requests the user to log into the app.
 */
public class LogInScene implements IPlay {

    @Override
    public Play getPlay(Context context) {
        // The three extensions belong to the part. The action bar and icon colours are set on the
        // play builder rather than on the part.
        PlayBuilder builder = PlayBuilder.Builder().addPart(PartBuilder.Builder().fragment(LogInFragment.class, "Registration/LoginScreen")
                .title(null).transition(PagerTransition.None)
                .extension(AccountController.AccountServiceExt.class)
                .extension(DeviceController.DeviceServiceExt.class)
                .extension(SkipRegController.SkipRegExt.class)
                .actionBarBack(false).padActionBar(false)
                .build())
                .actionBarColorRes(R.color.transparent)
                .iconColorRes(R.color.black);

        // The event must be added before build(), because only events on the builder at build time
        // are part of the returned Play.
        builder.addEvent(LoginCompleteEvent.class);
        return builder.build();
    }

    public static IPlay get() {
        return new LogInScene();
    }

    public static class LoginCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean result) {

            // Only a successful login reaches the device checks; every other result falls through
            // to player.finish(true).
            if (result) {
                // If we already have a local device obj for this tag code, we're now finished here
                String serial = Hub.getSettings(context).getTagCode();
                DeviceDao dao = new DeviceDao(context);
                // TextUtils.isEmpty treats both null and "" as empty, so the DAO is queried only
                // with a real tag code. For example, with no saved tag code the check fails
                // straight away, and the flow goes on to the device-list test.
                if (!TextUtils.isEmpty(serial) && dao.getDevice(serial) != null) {
                    Hub.getInstance(context).goHome();
                    // This is the only success branch that stops the player. The device-creation
                    // and device-management branches leave it running so the next step can take
                    // over.
                    player.stop();

                // Otherwise check to see if there is an existing device
                } else if (dao.getDevices(0).isEmpty()) {
                    // No device found: this one is created as at sign-up, which goes on to verification.
                    DeviceController.go(context.getApplicationContext(), new RegSettings(context).getDeviceNickName());
                } else {
                    // Device found so go to device management.
                    player.nav().replace(RegistrationFlow.get(context).getSceneForCheckPoint(RegistrationFlow.CheckPoint.DeviceManagement));
                }
            } else {
                // A failed or cancelled login ends the play through finish(true) rather than
                // stop(), unlike the success path.
                player.finish(true);
            }
        }
    }
}
