/*
 * Builds a one-screen play that asks the user to pick a device colour, but only while stored
 * colour choices exist and none has been chosen yet; otherwise getPlay returns null. A completion
 * event class may be given through setCompleteEvent, and the play carries it when present, so the
 * caller decides what follows the selection.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.fragments.DeviceColourFragment;

public class DeviceColourSelectionPlay implements IPlay {

    private static final long serialVersionUID = -1668691890606062095L;

    /**
     * Stays null unless setCompleteEvent is called before getPlay; when null, the built play
     * carries no completion event.
     */
    private Class<?extends ICompleteEvent> completeEvent;

    public void setCompleteEvent(Class<?extends ICompleteEvent> completeEvent) {
        this.completeEvent = completeEvent;
    }

    @Override
    public Play getPlay(Context context) {

        final DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);

        // Both checks read stored settings. A non-empty colour list with an empty selection shows
        // the screen, while an empty list or an existing selection falls through to null.
        if (!TextUtils.isEmpty(diagnosticsSettingsAdapter.getDeviceColourList()) &&
                TextUtils.isEmpty(diagnosticsSettingsAdapter.getSelectedDeviceColour())) {
            PlayBuilder playBuilder = new PlayBuilder();

            playBuilder.addPart(PartBuilder.Builder()
                    .fragment(DeviceColourFragment.class, "DeviceColourSelectionScreen")
                    .actionBarBack(false)
                    .title(context.getString(R.string.hub__app_name))
                    .orientation(Orientation.Portrait)
            .transition(PagerTransition.None).build());

            if (completeEvent != null) {
                playBuilder.addEvent(completeEvent);
            }

            return playBuilder.build();
        }

        return null;
    }
}
