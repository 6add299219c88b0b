/*
 * Builds the feature intro carousel, shown only while the FEATURE reminder is set. The pages are
 * an initial page, one middle page for each listed intro card except General and Diagnostics, and
 * a final page with the device and skip-registration extensions. The whole play also carries the
 * indicator and terms extensions. Completing it clears the reminder, so later calls return null
 * and RegistrationFlow moves past this step. It then restarts the flow at Start or hands off to
 * DeviceController, depending on accountUsedInFlow.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.fragments.FinalRegistrationFragment;
import com.fenvilix.core.multidevice.features.registration.fragments.InitialRegistrationFragment;
import com.fenvilix.core.multidevice.features.registration.fragments.MiddleRegistrationFragment;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.SkipRegController;
import com.fenvilix.core.multidevice.features.registration.services.TermsController;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.extensions.controls.IndicatorPluginDarkBackground;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeatureScene implements IPlay
{
    public static final String FEATURE_KEY = "FEATURE";
    private static final String INITIAL_SCREEN = "INITIAL_SCREEN";
    private static final String FINAL_SCREEN = "FINAL_SCREEN";
    private static final String GENERAL_SETTINGS = "General";
    private static final String DIAGNOSTICS = "Diagnostics";

    private static final String TAG = "FeatureScene";

    @Override
    public Play getPlay(Context context)
    {
        Reminders reminders = new Reminders(context);

        // Returns null once the reminder has been cleared, so the flow carries on without the
        // intro.
        if(!reminders.hasReminder(FEATURE_KEY)){
            return null; //return to complete the flow
        }

        RegSettings regSettings = new RegSettings(context);
        List<String> introCards = new ArrayList<>();
        // Example: "Battery,General,Storage" splits into three names, General is skipped, and the
        // play has four pages: initial, Battery, Storage and final. split does not trim, so "
        // General" with a leading space would still get a page.
        if ( !TextUtils.isEmpty(regSettings.getIntroCards()) ) {
            introCards = Arrays.asList(regSettings.getIntroCards().split(","));
        }


        PlayBuilder builder = PlayBuilder.Builder();

        builder.addPart(PartBuilder.Builder()
                .fragment(InitialRegistrationFragment.class,"Registration/Intro")
                .orientation(Orientation.Portrait)
                .param("TITLE",INITIAL_SCREEN)
                .swipeable(true)
                .actionBarClose(false)
                .build()
        );

        if (!introCards.isEmpty()) {
            for(String screen : introCards) {
                // The comparison is exact and case-sensitive.
                if(!screen.equals(GENERAL_SETTINGS) && !screen.equals(DIAGNOSTICS)) {
                    Log.d(TAG, "Adding " + screen + " Intro screen");
                    builder.addPart(PartBuilder.Builder()
                            .fragment(MiddleRegistrationFragment.class, "Registration/Middle")
                            .orientation(Orientation.Portrait)
                            .param("TITLE", screen)
                            .swipeable(true)
                            .actionBarClose(false)
                            .build());
                }
            }
        }

        builder.addPart(PartBuilder.Builder()
                .fragment(FinalRegistrationFragment.class,"Registration/Final")
                .orientation(Orientation.Portrait)
                .param("TITLE",FINAL_SCREEN)
                .actionBarClose(false)
                .swipeable(true)
                .extension(DeviceController.DeviceServiceExt.class)
                .extension(SkipRegController.SkipRegExt.class)
                .build()
        );

        // FeatureIntroComplete is the only completion event for this play.
        builder.addEvent(FeatureIntroComplete.class);

        builder.offScreenPages(1);
        builder.addExtension(IndicatorPluginDarkBackground.class);
        // TermsExt is attached to the whole play, so it applies to every page, not just the final
        // one.
        builder.addExtension(TermsController.TermsExt.class);
        return builder.build();
    }

    public static IPlay get()
    {
        return new FeatureScene();
    }


    public static class FeatureIntroComplete implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean shouldAdvance) {

            if(shouldAdvance){
                Reminders reminders = new Reminders(context);
                // The reminder is cleared before branching, so neither path shows the intro again.
                reminders.setReminder(FEATURE_KEY, false);
                if(context.getApplicationContext().getResources().getBoolean(R.bool.accountUsedInFlow)){
                    // Because the reminder is now cleared, Start finds no feature play and moves
                    // on to Login or CreateAccount. The current player is then shut down.
                    RegistrationFlow.get(context).run(RegistrationFlow.CheckPoint.Start);
                    player.nav().shutDown();
                }else
                {
                    // An empty nickname is passed when accounts are not part of the flow.
                    DeviceController.go(context.getApplicationContext(), "");

                }

            }else{
                // Cancelling leaves the reminder set, so the intro is offered again next time.
                player.nav().cancel();
            }
        }
    }
}
