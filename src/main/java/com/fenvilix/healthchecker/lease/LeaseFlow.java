/*
 * Chooses which lease screen the player shows next and builds each screen as a single-part Play.
 * getPlay reads LeasePrefs, and an optional colour-selection play, to pick among the web-services,
 * intro, status and confirmation screens. The first three screens carry IntroEvent, whose success
 * handler calls getPlay on a new LeaseFlow and replaces the current play, so the flow moves
 * forward by re-reading the saved preferences after every screen. The confirmation screen carries
 * ConfirmationEvent, which completes or cancels the player instead. getAllTestsPlay separately
 * chains the hub's ordered device tests with condition questions loaded from LeaseQuestionStore.
 */
package com.fenvilix.healthchecker.lease;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.LeaseFeature;
import com.fenvilix.healthchecker.lease.prefs.LeasePrefs;
import com.fenvilix.healthchecker.lease.screens.LeaseConfirmationFragment;
import com.fenvilix.healthchecker.lease.screens.LeaseIntroFragment;
import com.fenvilix.healthchecker.lease.screens.LeaseQuestionFragment;
import com.fenvilix.healthchecker.lease.screens.LeaseStatusFragment;
import com.fenvilix.healthchecker.lease.screens.LeaseWebServicesFragment;
import com.fenvilix.healthchecker.ui.plays.DeviceColourSelectionPlay;
import com.fenvilix.healthchecker.ui.plays.DeviceConditionScene;
import com.fenvilix.healthchecker.upload.dto.Question;

import java.util.List;

public class LeaseFlow implements IPlay
{
    public static final String TAG = "LeaseFlow";

    public Context context;

    /**
     * Completion handler shared by the colour-selection, web-services, intro and status plays. A
     * true result re-runs the screen choice from scratch instead of naming a fixed next screen, so
     * whatever the finished screen wrote to LeasePrefs decides where the user lands. A false
     * result cancels the whole navigation.
     */
    public static class IntroEvent implements ICompleteEvent
    {
        @Override
        public void onEvent(Context context, IPlayer source, boolean result)
        {
            handleIntro(context, source, result);
        }

        public void handleIntro(Context context, IPlayer player, boolean result)
        {
            Log.d(TAG, "Intro success: " + result);

            if (result == true)
            {
                // A fresh instance is enough because getPlay works only from its context argument,
                // LeasePrefs and resources, keeping nothing on the object between calls.
                LeaseFlow flow = new LeaseFlow();
                Play play = flow.getPlay(context);
                player.nav().replace(play);
            }
            else
            {
                player.nav().cancel();
            }
        }
    }

    private Play getLeaseWebServicesPlay(Context context)
    {
        PlayBuilder builder = new PlayBuilder();
        Part part = getLeaseWebServicesPart(context);
        builder.addPart(part);
        builder.addEvent(IntroEvent.class);
        return builder.build();
    }

    /**
     * The part builders in this class differ only in fragment class and screen id. All of them use
     * the app name as title, portrait orientation, the back stack, no page transition and the
     * drawer extension, so a change to one usually belongs in all of them.
     */
    private Part getLeaseWebServicesPart(Context context)
    {
        PartBuilder builder = new PartBuilder();
        builder.fragment(LeaseWebServicesFragment.class, LeaseFeature.ID + "/LeaseWebServicesScreen")
            .title(context.getString(R.string.hub__app_name))
            .orientation(Orientation.Portrait)
            .backStack(true)
            .transition(PagerTransition.None);
        builder.extension(DrawerPlugin.class);
        return builder.build();
    }

    public Play getLeaseIntroPlay(Context context)
    {
        PlayBuilder builder = new PlayBuilder();
        Part part = getLeaseIntroPart(context);
        builder.addPart(part);
        builder.addEvent(IntroEvent.class);
        return builder.build();
    }

    private Part getLeaseIntroPart(Context context)
    {
        PartBuilder builder = new PartBuilder();
        builder.fragment(LeaseIntroFragment.class, LeaseFeature.ID + "/LeaseIntroScreen")
            .title(context.getString(R.string.hub__app_name))
            .orientation(Orientation.Portrait)
            .backStack(true)
            .transition(PagerTransition.None);
        builder.extension(DrawerPlugin.class);
        return builder.build();
    }

    public Play getLeaseStatusPlay(Context context)
    {
        PlayBuilder builder = new PlayBuilder();
        Part part = getLeaseStatusPart(context);
        builder.addPart(part);
        builder.addEvent(IntroEvent.class);
        return builder.build();
    }

    private Part getLeaseStatusPart(Context context)
    {
        PartBuilder builder = new PartBuilder();
        builder.fragment(LeaseStatusFragment.class, LeaseFeature.ID + "/LeaseStatusScreen")
            .title(context.getString(R.string.hub__app_name))
            .orientation(Orientation.Portrait)
            .backStack(true)
            .transition(PagerTransition.None);
        builder.extension(DrawerPlugin.class);
        return builder.build();
    }

    /**
     * Ends the lease flow: true marks the player navigation complete and false cancels it. It
     * never calls getPlay again, so the confirmation screen is the last one.
     */
    public static class ConfirmationEvent implements ICompleteEvent
    {
        @Override
        public void onEvent(Context context, IPlayer source, boolean result)
        {
            handleConfirmation(context, source, result);
        }

        public void handleConfirmation(Context context, IPlayer player, boolean result)
        {
            Log.d(TAG, "Confirmation success: " + result);

            if (result == true)
            {
                player.nav().complete();
            }
            else
            {
                player.nav().cancel();
            }
        }
    }

    public Play getLeaseConfirmationPlay(Context context)
    {
        PlayBuilder builder = new PlayBuilder();
        Part part = getLeaseConfirmationPart(context);
        builder.addPart(part);
        builder.addEvent(ConfirmationEvent.class);
        return builder.build();
    }

    private Part getLeaseConfirmationPart(Context context)
    {
        PartBuilder builder = new PartBuilder();
        builder.fragment(LeaseConfirmationFragment.class, LeaseFeature.ID + "/LeaseConfirmScreen")
            .title(context.getString(R.string.hub__app_name))
            .orientation(Orientation.Portrait)
            .backStack(true)
            .transition(PagerTransition.None);
        builder.extension(DrawerPlugin.class);
        return builder.build();
    }

    /**
     * Builds the combined test run. The hub's DeviceTests/ALLTESTS scene is embedded only when it
     * exists and has parts, and the lease condition questions are always appended after it as
     * parts. When no questions are stored, the condition scene is built from an empty list.
     */
    public Play getAllTestsPlay(Context context)
    {
        Log.d(TAG, "getAllTestsPlay()");
        PlayBuilder builder = new PlayBuilder();

        Play orderedTestPlay = Hub.getInstance(context).getScene("DeviceTests", "ALLTESTS");
        if (orderedTestPlay != null && orderedTestPlay.hasParts())
        {
            Log.d(TAG, "orderedTestPlay has parts");
            builder.play(orderedTestPlay);
        }

        final LeaseQuestionStore storage = LeaseQuestionStore.getInstance(context);
        final List<Question> storedQuestions = storage.loadQuestions();
        Log.d(TAG, "Lease storedQuestions size(): " + storedQuestions.size());
        DeviceConditionScene conditionScene = new DeviceConditionScene(LeaseQuestionFragment.class, storedQuestions);
        Play conditionPlay = conditionScene.getPlay(context);
        builder.addParts(conditionPlay);
        return builder.build();
    }

    /**
     * The checks run in priority order and the first match wins. For example, confirmation id
     * "INELIGIBLE" with tests completed and two saved configs gives the status play, while the
     * same prefs with any other non-empty id give the confirmation play.
     */
    @Override
    public Play getPlay(Context context)
    {
        Play play;

        // Ask user for their preference only if there is an option selection and if resources allow for it
        DeviceColourSelectionPlay colourSelectionPlay = new DeviceColourSelectionPlay();
        colourSelectionPlay.setCompleteEvent(IntroEvent.class);
        play = colourSelectionPlay.getPlay(context);
        // Colour selection takes precedence over every saved lease state, but only when its
        // builder returns a play and the showColourSelection resource is true. Otherwise its
        // result is discarded and play is reassigned below.
        if (play != null && context.getResources().getBoolean(R.bool.showColourSelection))
            return play;

        LeasePrefs prefs = new LeasePrefs(context);
        String confirmationId = prefs.getConfirmationId();
        // getConfirmationId returns "" when nothing is stored, and the INELIGIBLE marker is
        // handled like no id, so both cases fall through to the later checks.
        if (!TextUtils.isEmpty(confirmationId) && !confirmationId.equals("INELIGIBLE"))
        {
            Log.d(TAG, "getLeaseConfirmationPlay()");
            play = getLeaseConfirmationPlay(context);
        }
        else if (prefs.isTestsCompleted() && (prefs.getTestConfigs().size() > 0))
        {
            Log.d(TAG, "getLeaseStatusPlay()");
            play = getLeaseStatusPlay(context);
        }
        else if ((prefs.getTestConfigs().size() != 0) && prefs.isQuestionsRetrieved())
        {
            Log.d(TAG, "getLeaseIntroPlay()");
            play = getLeaseIntroPlay(context);
        }
        else
        {
            Log.d(TAG, "getLeaseWebServicesPlay()");
            play = getLeaseWebServicesPlay(context);
        }

        return play;
    }
}
