/*
 * Describes a one-part play that shows ReturnAuthorisationFragment under the screen tag
 * "FaultCheck/RACodeScreen", titled from string resources, portrait only, with a back action.
 * Unlike the fault-check plays it sets no name, close action, transition or fault service
 * extension.
 */
package com.fenvilix.healthchecker.faultcheck.plays;

import android.content.Context;

import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.ui.ReturnAuthorisationFragment;

public class ReturnDevicePlay implements IPlay
{
    @Override
    public Play getPlay( Context ctx )
    {
        PlayBuilder builder = new PlayBuilder();

        builder.addPart(
                PartBuilder.Builder()
                        .fragment( ReturnAuthorisationFragment.class, "FaultCheck/RACodeScreen" )
                        .title( ctx.getString( R.string.fault_check__hc_reference_screen_title ) )
                        .actionBarBack( true )
                        .orientation( Orientation.Portrait )
                        .build()
        );

        // Built anew on each call; the context is used only to resolve the title.
        return builder.build();
    }
}
