/*
 * Persists the user's place in registration as a checkpoint and turns it into the next play to
 * show. Each instance reads and writes a CheckPointState stored under "Checkpoint" through
 * StateAdapter, so separate instances share progress. run() builds a play for the stored
 * checkpoint and either launches it in PlayerActivity or redirects by saving another checkpoint
 * and running again. getSceneForCheckPoint saves a checkpoint and returns its hub scene without
 * launching it. UpsellCompleteEvent decides where the flow goes when the upsell play ends.
 */
package com.fenvilix.core.multidevice.features.registration.plays;

import android.content.Context;

import com.fenvilix.common.state.StateAdapter;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.FeatureScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.SplashScene;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateSubscription;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.IHub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.io.Serializable;

public class RegistrationFlow
{
    /**
     * Each checkpoint carries the hub scene name looked up under "Registration". A null scene
     * means getSceneForCheckPoint has nothing to return for that checkpoint.
     */
    public enum CheckPoint
    {
        Splash("SPLASH"),                   // preconditions
        Start(null),                        // assume registration has started
        Gateway(null),
        CreateAccount("CREATEACCOUNT"),
        DeviceManagement("DEVICEMANAGEMENT"),
        Verify("PHONEVERIFY"),              // render phone verify screen
        VerifyCode("CODEVERIFY"),           // render phone validate() code entry screen
        VerifyPolicy("POLICYVERIFY"),       // render policy validate() code entry screen
        Login("LOGIN"),                     // render login screen
        Success("REGSUCCESS"),              // render success screen
        Upsell(null),                       // render upsell
        Home(null);                         // goto application

        String scene;

        CheckPoint(String scene)
        {
            this.scene = scene;
        }

        public String getScene()
        {
            return scene;
        }
    }

    /**
     * The persisted wrapper; stateAdapter stores and loads exactly one checkpoint through it.
     */
    public static class CheckPointState implements Serializable
    {
        public CheckPoint checkPoint;
    }

    public Context context;
    public StateAdapter<CheckPointState> stateAdapter;
    public IHub hub;

    /**
     * Splash is written only when nothing is stored, so creating a new instance, as get does on
     * every call, keeps any existing progress.
     */
    public RegistrationFlow(Context context)
    {
        this.context = context;
        this.stateAdapter = new StateAdapter<CheckPointState>(context, CheckPointState.class, "Checkpoint");
        hub = Hub.getInstance(context);

        CheckPointState state = stateAdapter.getState(context);
        if (state == null) {
            setState(CheckPoint.Splash);
        }
    }

    /**
     * Used for every redirect, so the stored checkpoint always names the branch that actually ran.
     */
    public boolean run(CheckPoint checkPoint)
    {
        setState(checkPoint);
        return run();
    }

    /**
     * Replaces the whole stored state with a fresh object holding only this checkpoint.
     */
    public void setState(CheckPoint checkPoint)
    {
        CheckPointState state = new CheckPointState();
        state.checkPoint = checkPoint;
        stateAdapter.saveState(context, state);
    }

    /**
     * Returns true when a play was launched or the default branch sent the user home. It returns
     * false when the checkpoint's scene had no parts, for example when the hub has no
     * DEVICEMANAGEMENT scene. Redirects return the result of the nested run.
     */
    public boolean run()
    {
        boolean advancedFlow = false; // did we start a play?
        // The constructor has already stored Splash if nothing was saved, so a state exists to
        // read here.
        CheckPointState state = stateAdapter.getState(context);

        PlayBuilder flowScenes = PlayBuilder.Builder();
        RegSettings settings = new RegSettings(context);

        // Home has no case of its own and is handled by default.
        switch (state.checkPoint)
        {
            case Splash:                           // beginning of registration
                flowScenes.play(SplashScene.get().getPlay(context));      // get applicable plays
                // Without a break, an empty splash play falls through into Start, so both
                // checkpoints reach the feature intro.
                if (flowScenes.hasParts()) break;               // some plays found
            case Start:
            {

                flowScenes.play(FeatureScene.get().getPlay(context));
                // The feature intro wins when it has parts. Otherwise the resource flag picks the
                // next checkpoint.
                if (flowScenes.hasParts()) break;

                // Example: if accountUsedInFlow is true and sign-up is not allowed, the flow
                // continues at Login; if sign-up is allowed, at CreateAccount; if the flag is
                // false, at Verify.
                if(context.getResources().getBoolean(R.bool.accountUsedInFlow)){
                    if (!settings.isSignUpAllowed())
                    {  //if sign up is NOT allowed
                        return run(CheckPoint.Login);
                    }else
                    {
                        return run(CheckPoint.CreateAccount);
                    }
                }else{
                    return run(CheckPoint.Verify);
                    }
            }

            // Gateway shares the CreateAccount branch and so shows the CREATEACCOUNT hub scene.
            case Gateway:
            case CreateAccount:    // create account
                flowScenes.play(hub.getScene("Registration", "CREATEACCOUNT"));

                // An empty scene redirects to Home, which reaches default and calls hub.goHome.
                if (!flowScenes.hasParts())
                {  //if no createaccount scene available, go home
                    return run(CheckPoint.Home);
                }
                break;

            // There is no fallback here; an empty scene makes run return false.
            case DeviceManagement:    // device management
                flowScenes.play(hub.getScene("Registration", "DEVICEMANAGEMENT"));
                break;

            case Verify:           // render phone validate() screen
                flowScenes.play(hub.getScene("Registration", "PHONEVERIFY"));
                if (!flowScenes.hasParts())
                {  //if no phonevalidate scene available, go home
                    return run(CheckPoint.Home);
                }
                break;

            case VerifyCode:        // render code validate() screen
                flowScenes.play(hub.getScene("Registration", "CODEVERIFY"));
                break;

            case VerifyPolicy:        // render policy validate() screen
                flowScenes.play(hub.getScene("Registration", "POLICYVERIFY"));
                break;

            case Login:            // render login screen
                flowScenes.play(hub.getScene("Registration", "LOGIN"));
                break;

            case Upsell: // give upsell screen
            {
                // A registered user gets phone verify when the phone is the auth code, otherwise
                // policy verify, and the play's events are replaced by UpsellCompleteEvent alone.
                // An unregistered user is redirected to CreateAccount, which also becomes the
                // stored checkpoint.
                if (settings.getRegistered()) // have to be registered already
                {
                    if (settings.usePhoneAsAuthCode())
                    {
                        flowScenes.play(hub.getScene("Registration", "PHONEVERIFY"));

                    } else
                    {
                        flowScenes.play(hub.getScene("Registration", "POLICYVERIFY"));
                    }

                    // add an additional event to set if ubsell was accepted
                    flowScenes.clearEvents().addEvent(UpsellCompleteEvent.class);
                }
                else
                {
                    return run(CheckPoint.CreateAccount); // go ahead and create the account first
                }
            }
            break;

            // Also reached for Home. It returns true without launching a play.
            default:
            // unknown state, just enable system
            {
                hub.goHome();
            }
            return true;
        }

        // see if one of the plays above got triggered.
        if (flowScenes.hasParts())
        {
            // run some scenes
            launch(context, flowScenes.build());
            advancedFlow = true;
        }

        return advancedFlow;
    }
    
    /**
     * The checkpoint is saved even when its scene is null, so for Start, Gateway, Upsell or Home
     * this stores the checkpoint and returns null.
     */
    public Play getSceneForCheckPoint(final CheckPoint checkPoint)
    {
        setState(checkPoint);

        if (checkPoint.getScene() != null) {
            final Play play = hub.getScene("Registration", checkPoint.getScene());
            return play;
        }

        return null;
    }

    public void launch(Context context, Play play)
    {
        PlayerActivity.run(context, play);
    }

    /**
     * Returns a new object each time; instances share state only through the stored checkpoint.
     */
    public static RegistrationFlow get(Context context)
    {
        return new RegistrationFlow(context);
    }

    /**
     * Completion handler that run attaches to the upsell play.
     */
    public static class UpsellCompleteEvent implements ICompleteEvent
    {
        @Override
        public void onEvent(Context context, IPlayer player, boolean shouldAdvance)
        {
            if (shouldAdvance)
            {
                // complete authorization
                RegSettings settings = new RegSettings(context.getApplicationContext());
                // With phone-as-auth-code and a verified phone, the device number becomes the auth
                // code and progress and subscription events are raised. The player is not
                // completed in this path.
                if (settings.usePhoneAsAuthCode() && settings.isPhoneVerified()) {
                    settings.setAuthCode(settings.getDevicePhoneNo());
                    DeviceController.events(context.getApplicationContext())
                            .raiseEvent(IProgressEvent.class)
                            .raiseEvent(CreateSubscription.class);
                } else {
                    // Stores Home and runs it, which reaches default and goes home, before the
                    // player completes.
                    RegistrationFlow.get(context).run(CheckPoint.Home); // continue going through the flow...
                    player.nav().complete();
                }

            }
            else
            {
                // if they declined the upsell, just return home ...
                Hub.getInstance(context).goHome();
                // On decline the hub goes home first, then the current play is cancelled.
                player.nav().cancel();
            }
        }
    }
}
