/*
 * Describes a one-part play that shows ExpiredReturnFragment in portrait, with back and close
 * actions and no pager transition. Its part name and screen tag match the expired branch of
 * FaultCheckPlay.getFaultCheckCompletePlay, so both routes open the same screen.
 */
package com.fenvilix.healthchecker.faultcheck.plays;

import android.content.Context;

import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.ui.ExpiredReturnFragment;

public class ExpiredReturnPlay implements IPlay
{
	@Override
	public Play getPlay( Context ctx )
	{
		// A new builder per call, so every play returned is independent.
		PlayBuilder builder = new PlayBuilder();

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

		return builder.build();
	}
}
