package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.fragments.MiddleRegistrationFragment;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.diagnostics.features.registration.plays.HowItWorksPlugin;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.phonevalidation.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents the play for the ‘How it works’ screen. It takes the values from the intro cards list in the settings
 * (skipping "General" and "Diagnostics") and adds a page for each of them in order.
 */

public class HowItWorksScene {

    /**
     * Builds one swipeable portrait page per intro card, in the order the cards appear in the
     * settings string; with no cards the play is built with no parts at all.
     */
    public Play getPlay(Context context) {

        RegSettings regSettings = new RegSettings(context) ;
        List<String> cards = new ArrayList<>();

        // Null and empty are both treated as "no cards"; for example "General,Battery,Camera"
        // gives the pages Battery and Camera. Arrays.asList returns a fixed-size list, so cards
        // must not be added to or removed from afterwards.
        if (regSettings.getIntroCards() != null && regSettings.getIntroCards().length() > 0)
            cards = Arrays.asList(regSettings.getIntroCards().split(","));

        Play mainMenu;
        PlayBuilder playBuilder = new PlayBuilder();

        for(String setting : cards) {
            // The match is exact and case-sensitive, so " General" with a leading space, as left
            // by "a, General", would still get a page.
            if(!setting.equals("General") && !setting.equals("Diagnostics")) {
                playBuilder.addPart(PartBuilder.Builder()
                        .fragment(MiddleRegistrationFragment.class, "Registration/HowItWorks")
                        .orientation(Orientation.Portrait)
                        .param("TITLE", setting)
                        .swipeable(true)
                        .actionBarClose(false)
                        .build());
            }
        }

        mainMenu = playBuilder
                .addEvent(PlayCompleteEvent.class)
                .addExtension(HowItWorksPlugin.class)
                .actionBarColorRes(R.color.action_bar_background)
                .build();

        return mainMenu;
    }

    //==============================================
    // Play Complete Event
    //==============================================

    /**
     * This event is used to shut down the 'How it works' screen through the player's navigation.
     */
    public static class PlayCompleteEvent implements ICompleteEvent {

        /**
         * The success flag is ignored, so the screen shuts down the same way whether the play
         * ended well or not.
         */
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            player.nav().shutDown();
        }
    }


}
