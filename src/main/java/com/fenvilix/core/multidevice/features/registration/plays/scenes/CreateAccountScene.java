/*
 * Builds the account creation play. When sign-up is not allowed, it returns the login play
 * instead. Otherwise it returns one portrait part backed by CreateAccountFragment, with account,
 * device and skip-registration extensions, a transparent action bar and black icons.
 * AccountCompleteEvent then passes the stored device nickname to DeviceController on success, or
 * cancels the play.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.fragments.CreateAccountFragment;
import com.fenvilix.core.multidevice.features.registration.services.AccountController;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.SkipRegController;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;

public class CreateAccountScene implements IPlay
{
    private static final String TAG = "CreateAccountScene";

    @Override
    public Play getPlay(Context context) {
        // accounts can be turned off in whole or part
        RegSettings regSettings = new RegSettings(context);

        // Callers asking for account creation therefore get the login play whenever sign-up is
        // off.
        if (!regSettings.isSignUpAllowed()) {
            // sign up not allowed, fall back to login
            return new LogInScene().getPlay(context);
        }

        // The action bar is transparent and the part does not pad for it, so the fragment's
        // content extends under the bar.
        return PlayBuilder.Builder()
                .addPart(PartBuilder.Builder()
                        .fragment(CreateAccountFragment.class, "Registration/CreateAccountScreen")
                        .title(null)
                        .transition(PagerTransition.None)
                        .extension(AccountController.AccountServiceExt.class) // must integrate with Account Controller service
                        .extension(DeviceController.DeviceServiceExt.class) // must integrate with Device Management service
                        .extension(SkipRegController.SkipRegExt.class)
                        .orientation(Orientation.Portrait)
                        .padActionBar(false)
                        .build())
                .actionBarColorRes(R.color.transparent)
                .iconColorRes(R.color.black)
                .addEvent(AccountCompleteEvent.class)
                .build();
    }


    public static IPlay get()
    {
        return new CreateAccountScene();
    }

    public static class AccountCompleteEvent implements ICompleteEvent
    {
        @Override
        public void onEvent(Context context, IPlayer player, boolean shouldAdvance)
        {
            if (shouldAdvance)
            {
                // The nickname is read from registration settings at completion time, so it
                // reflects whatever the account screen saved.
                RegSettings settings = new RegSettings(context);
                // DeviceController receives the application context; the player itself is not
                // completed or cancelled here.
                DeviceController.go(context.getApplicationContext(), settings.getDeviceNickName());
            }
            else
            {
                // Not advancing cancels the play.
                player.nav().cancel();
            }
        }
    }
}
