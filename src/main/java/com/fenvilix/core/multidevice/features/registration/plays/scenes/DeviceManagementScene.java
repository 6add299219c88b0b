/*
 * Builds the device choice play: one portrait ChooseDeviceFragment part with the device service
 * extension, no back action and no action bar padding. Its completion is handled by
 * PhoneVerifyScene.VerifyCompleteEvent, so finishing device choice follows the same path as
 * finishing phone verification.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.fragments.ChooseDeviceFragment;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;

public class DeviceManagementScene implements  IPlay
{


    @Override
    public Play getPlay(Context context) {
        PlayBuilder playBuilder = PlayBuilder.Builder();
        playBuilder.addPart(PartBuilder.Builder()
                .fragment(ChooseDeviceFragment.class, "Registration/ChooseDeviceScreen")
                .title(null)
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .extension(DeviceController.DeviceServiceExt.class) // must integrate with Device Management service
                .actionBarBack(false)
                .padActionBar(false)
                .build());

        // Reuses the phone verify completion event rather than defining one for this scene.
        playBuilder.addEvent(PhoneVerifyScene.VerifyCompleteEvent.class);

        return playBuilder.build();

    }

    public static IPlay get(){
        return new DeviceManagementScene();
    }
}
