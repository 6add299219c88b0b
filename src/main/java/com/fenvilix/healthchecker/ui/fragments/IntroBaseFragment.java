package com.fenvilix.healthchecker.ui.fragments;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;

/**
 * Fragment class to launch tests from intro screens
 */
public class IntroBaseFragment extends PlayerBaseFragment {

    /**
     * A LAUNCH_PLAY argument that is missing or has no parts means there is nothing to launch, so
     * the current play simply moves on.
     */
    protected void launchTestPlay() {
        // if no test was passed in, just go next
        if (!getArguments().containsKey("LAUNCH_PLAY")) {
            getPlayer().nav().goNext();
            return;
        }

        PlayBuilder builder = new PlayBuilder();
        builder
                .play((Play) getArguments().getSerializable("LAUNCH_PLAY"));
        Play p = builder.build();
        if (p.hasParts()) {
            getPlayer().nav().launch(p);
        } else {
            getPlayer().nav().goNext();
        }
    }
}
