package com.fenvilix.healthchecker.collection.triggers;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.healthchecker.collection.base.TriggerReceiver;
import com.fenvilix.healthchecker.database.dao.EventDao;
import com.fenvilix.healthchecker.database.model.Event;
import com.fenvilix.healthchecker.session.DiagnosticsSession;

import java.util.Date;

/**
 * Records screen on/off broadcasts as SCREEN events and completes a pending power-button check in
 * the diagnostics session.
 */
public class ScreenEventsReceiver extends TriggerReceiver {
    @Override
    protected void onTrigger() {
        // This check runs for every received broadcast, before the action is examined, and only
        // when DeviceHealth is also ENABLED.
        if (settings.getFeatureState(ConfigFeature.DeviceHealth)
                .equals(ConfigFeatureState.ENABLED)) {
            if (DiagnosticsSession.get(context).isWaitingForPowerButton()) {
                DiagnosticsSession.get(context).setHasReceivedPowerButton(true);
                DiagnosticsSession.get(context).setWaitingForPowerButton(false);
            }
        }

        if (intent.getAction() == null) {
            return;
        }
        else if (intent.getAction().equals("com.fenvilix.SCREEN_ON")) {
            // ON and OFF are stored as separate rows: an ON row carries only a start time, and an
            // OFF row only an end time.
            Event e = new Event(Event.Type.SCREEN);
            e.startTime = new Date();

            EventDao dao = new EventDao(context);
            dao.addReading(e);

        }
        else if (intent.getAction().equals("com.fenvilix.SCREEN_OFF")) {
            Event e = new Event(Event.Type.SCREEN);
            e.endTime = new Date();

            EventDao dao = new EventDao(context);
            dao.addReading(e);

        }
    }
}
