package com.fenvilix.diagnostics.features.registration.plays;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.SplashScene;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PlayBuilder;

/**
 * Diagnostics variant of the registration flow, with the splash scene followed by the feature
 * intro scene.
 */
public class DiagnosticsRegistrationFlow extends RegistrationFlow {

    public DiagnosticsRegistrationFlow(Context context) {
        super(context);
    }

    /**
     *
     * Determines what scene has not been completed based on the state adapters checkpoint
     * and launches the correct scene.
     *
     * @return Returns true if a scene can be launched or false if no scene can be launched
     */
    @Override
    public boolean run()
    {
        RegistrationFlow.CheckPointState state = stateAdapter.getState(context);

        PlayBuilder builder = PlayBuilder.Builder();

        switch (state.checkPoint)
        {
            // Splash falls through to Start when the splash scene yields no parts, so an
            // unavailable splash does not stop the flow.
            case Splash:
                // Fall through

                builder.play(SplashScene.get().getPlay(context));
                if (builder.hasParts()) {
                    break;
                }

            case Start:
                builder.play(Hub.getInstance(context).getScene("Registration", "FEATUREINTROSCENE"));
                // With no feature intro scene available, the flow jumps to the Home checkpoint
                // instead.
                if (!builder.hasParts()) {
                    return run(CheckPoint.Home);
                }
                break;

            // Any other checkpoint means registration is done and the hub's home is shown.
            default:
                hub.goHome();
                return true;
        }

        if(builder.hasParts())
        {
            launch(context, builder.build());
            return true;
        }

        return false;
    }

    public static DiagnosticsRegistrationFlow get(Context context) {
        return new DiagnosticsRegistrationFlow(context);
    }
}
