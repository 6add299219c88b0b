/*
 * Builds a two-part play that shows the staff details screen and then the staff hand-back screen.
 * Both parts are portrait with no transition and share the staff login title. No completion event
 * is added, so the player decides what happens after the last part.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.core.multidevice.features.registration.fragments.StaffHandBackFragment;
import com.fenvilix.core.multidevice.features.registration.fragments.StaffMemberDetailsFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;

/**
 * Scene which shows the staff member details screen followed by the staff hand-back screen.
 */
public class StaffLoginScene implements IPlay {


    @Override
    public Play getPlay(Context context) {
        // Parts are shown in the order they are added, so swapping the two addPart calls would
        // show hand-back before details. Both screen names lack the "Registration/" prefix that
        // other scenes use.
        return PlayBuilder.Builder()
            .addPart(PartBuilder.Builder()
                .fragment(StaffMemberDetailsFragment.class, "Staff Details Screen")
                .title(context.getString(R.string.registration__title_staff_login))
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .build())
            .addPart(PartBuilder.Builder()
                .fragment(StaffHandBackFragment.class, "Staff Handback Screen")
                .title(context.getString(R.string.registration__title_staff_login))
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .build())
            .build();
    }

    /**
     * Each call returns a new scene instance.
     */
    public static IPlay get() {
        return new StaffLoginScene();
    }
}
