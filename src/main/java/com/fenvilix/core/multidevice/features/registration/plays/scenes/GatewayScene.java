/*
 * Builds the gateway play for users not yet registered; registered users get null. The play is a
 * single portrait GatewayFragment part with the skip-registration extension, no action bar
 * padding, a transparent action bar and black icons.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.fragments.GatewayFragment;
import com.fenvilix.core.multidevice.features.registration.services.SkipRegController;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;

public class GatewayScene implements IPlay
{
    @Override
    public Play getPlay(Context context)
    {
        // Registration is read from the hub settings, not from RegSettings, and a null result
        // means nothing is shown.
        if (Hub.getSettings(context).getRegistered()) {
            return null; // already registered
        }

        PlayBuilder flowScenes = PlayBuilder.Builder();
        // The part does not pad for the transparent action bar, so the gateway content extends
        // under it.
        flowScenes.addPart(PartBuilder.Builder()
                        .fragment(GatewayFragment.class, "Registration/GatewayScreen")
                        .title(null)
                        .orientation(Orientation.Portrait)
                        .transition(PagerTransition.None)
                        .extension(SkipRegController.SkipRegExt.class)
                        .padActionBar(false)
                        .build())
                .actionBarColorRes(R.color.transparent)
                .iconColorRes(R.color.black);
        return flowScenes.build();
    }

    public static IPlay get()
    {
        return new GatewayScene();
    }
}
