package com.fenvilix.healthchecker.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;

/**
 * Lets the user choose between the mirror test and the buddy device test for the glass.
 */
public class GlassTestSelectorFragment extends PlayerBaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only settings-enabled buttons get the click listener; a disabled option is hidden with
        // GONE so it takes no layout space and cannot be tapped.
        View rootView = inflater.inflate(R.layout.fragment_glass_test_selector, container, false);
        DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);

        if (settingsAdapter.isMirrorTestEnabled()) {
            attachOnClick(rootView, R.id.mirror_test_button);
        } else {
            Button mirrorTest = (Button) rootView.findViewById(R.id.mirror_test_button);
            if (mirrorTest != null) mirrorTest.setVisibility(View.GONE);
        }

        if (settingsAdapter.isBuddyEnabled()) {
            attachOnClick(rootView, R.id.device_test_button);
        } else {
            Button buddyTest = (Button) rootView.findViewById(R.id.device_test_button);
            if (buddyTest != null) buddyTest.setVisibility(View.GONE);
        }

        return rootView;
    }

    private void attachOnClick (View rootView, int buttonId) {
        Button launchButton = (Button)rootView.findViewById(buttonId);
        if (launchButton != null)  {
            launchButton.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The GO_NEXT flag is removed before goNext so a later resume of this fragment does not
        // advance the play a second time.
        if (getPlayer().getScratchPad().containsKey("GO_NEXT")) {
            getPlayer().getScratchPad().removeKey("GO_NEXT");
            getPlayer().goNext();
        }
    }

    /**
     * This method is called when a button is clicked.<br><br>
     * The listener has been attached to both buttons on this screen so clicking
     * either button will result in this method being called with a different ID.<br><br>
     * Depending on which button was clicked perform an appropriate action here...
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mirror_test_button) {
            launchIntro(IntroType.DEVICE_MIRROR);
        } else if (id == R.id.device_test_button) {
            launchIntro(IntroType.DEVICE_BUDDY_TARGET);
        }
    }

    /**
     * Builds a one-part play from the chosen intro and replaces its completion events with
     * GlassLaunchComplete. If the intro is not available, the stack trace is printed and the user
     * stays on this screen.
     */
    private void launchIntro(IntroType type) {
        try {
            PlayBuilder builder = new PlayBuilder();
            builder
                    .addPart(IntroLauncher.getIntro(context, type))
                    .clearEvents()
                    .addEvent(GlassLaunchComplete.class);
            getPlayer().nav().launch(builder.build());
        } catch (NotAvailableException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On completion the parent part is popped so the play moves past this selector instead of
     * coming back to it. If the intro is not completed, the whole play is cancelled.
     */
    public static class GlassLaunchComplete implements  ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean completed) {
            if (completed) {
                Log.d("HealthChecker", "GlassLaunchComplete");

                // Pop parent part off the stack then go next to move to the next part in the play
                player.nav().getStack().pop().goNext();
            } else {
                // Cancel the entire play
                player.nav().cancel();
            }
        }
    }
}
