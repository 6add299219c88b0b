package com.fenvilix.healthchecker.faultcheck.plays;

import android.content.Context;

import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.store.FaultCheckPrefs;
import com.fenvilix.healthchecker.faultcheck.ui.ExpiredReturnFragment;
import com.fenvilix.healthchecker.faultcheck.ui.FaultCheckCompleteFragment;
import com.fenvilix.healthchecker.faultcheck.ui.FaultCheckFormFragment;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultServicesController;

public class FaultCheckPlay implements IPlay
{
    @Override
    public Play getPlay( Context ctx)
    {
        // Work out if we've already done a fault check
        FaultCheckPrefs prefs = new FaultCheckPrefs( ctx );
        // The flag decides between the form and the summary. FaultCheckPrefs.clearFaultCheckState
        // resets it, which sends the user back to the form.
        if ( ! prefs.getFaultCheckComplete() )
        {
            // Fault Check needed, return relevant play
            return getFaultCheckFormPlay( ctx );
        }
        else
        {
            // Show a fault check summary page
            return getFaultCheckCompletePlay( ctx, true, false );
        }
    }

    /**
     * Return a play to go straight into the fault check form
     * @param ctx
     */
    private Play getFaultCheckFormPlay( Context ctx )
    {
        PlayBuilder builder = new PlayBuilder();

        builder.addPart(
                PartBuilder.Builder()
                        .fragment( FaultCheckFormFragment.class, "FaultCheck/FaultFormScreen" ) // form fragment
                        .title( ctx.getString( R.string.fault_check__fault_check_screen_title ) ) // title text
                        .actionBarBack( true ) // show back arrow
                        .orientation( Orientation.Portrait ) // portrait only
                        .extension( FaultServicesController.FaultServiceExt.class ) // fault service extension
                        .build() //build the play part
        );

        return builder.build();
    }

    /**
     * Return a play to see the completed fault check page
     * @param ctx
     * @param showBackButton
     * @param showCloseButton
     */
    public Play getFaultCheckCompletePlay( Context ctx, boolean showBackButton, boolean showCloseButton )
    {
        PlayBuilder builder = new PlayBuilder();

	    // build the play part depending on whether the return code has expired
	    FaultCheckPrefs prefs = new FaultCheckPrefs( ctx );
	    long returnCodeValidDate = prefs.getExpiryDate();
	    // An expiry of -1 means none is set, so the summary is shown. A stored expiry time that is
	    // already in the past shows the expired-return page, and in that case the showBackButton
	    // and showCloseButton arguments are ignored.
	    if ( returnCodeValidDate > 0 && System.currentTimeMillis() > returnCodeValidDate )
	    {
		    builder.addPart(
				    PartBuilder.Builder()
						    .name( "ReturnExpiredFragment" )
						    .fragment( ExpiredReturnFragment.class, "Faultcheck/ReturnExpired" )
						    .title( ctx.getString( R.string.fault_check__expired_return_screen_title ) )
						    .actionBarBack( true )
						    .orientation( Orientation.Portrait )
						    .actionBarClose( true )
						    .transition( PagerTransition.None )
						    .build()
		    );
	    }
	    else
	    {
	        builder.addPart(
	            PartBuilder.Builder()
	                    .fragment( FaultCheckCompleteFragment.class, "FaultCheck/FaultCompleteScreen" ) // complete fragment
	                    .title( ctx.getString( R.string.fault_check__fault_check_screen_title ) ) // title text
		                .actionBarBack( showBackButton )
		                .actionBarClose( showCloseButton )
	                    .extension( FaultServicesController.FaultServiceExt.class ) // fault service extension
	                    .orientation( Orientation.Portrait ) // portrait only
	                    .build() //build the play part
	        );
	    }

        return builder.build();
    }
}
