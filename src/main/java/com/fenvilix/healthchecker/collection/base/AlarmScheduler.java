/*
 * Cancels an alarm whose broadcast PendingIntent is rebuilt from the given context and intent,
 * with a fixed request code of 0.
 */
package com.fenvilix.healthchecker.collection.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmScheduler {
    Context context;
    AlarmManager alarmManager;
    Intent intent;
    private final int state = 0;

    public AlarmScheduler(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent createPendingIntent() {
        // Cancelling matches an existing alarm only if the intent and request code equal those
        // used when it was set; extras play no part in the match.
        return PendingIntent.getBroadcast(context, state, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void cancel() {
        PendingIntent pendingIntent = createPendingIntent();
        alarmManager.cancel(pendingIntent);
    }

}
