package com.fenvilix.healthchecker.utils;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.healthchecker.collection.base.AlarmScheduler;
import com.fenvilix.healthchecker.collection.triggers.ScreenEventsReceiver;

/**
 * The alarms that drive the background collection receivers.
 */
public class TimerConfiguration {

    private final Context context;

    public TimerConfiguration(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Cancels any collection alarm still registered for the trigger receivers.
     */
    public void stopTimers() {
        new AlarmScheduler(context, new Intent(context, ScreenEventsReceiver.class)).cancel();
    }
}
