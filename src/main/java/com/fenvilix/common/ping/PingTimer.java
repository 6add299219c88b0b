/*
 * Arms and cancels one wake-up alarm that broadcasts the ping action to PingReceiver. Both methods
 * build the PendingIntent with the same request code, action and target class, which lets cancel
 * match the alarm set by start. FLAG_UPDATE_CURRENT keeps one pending intent, so a repeated start
 * replaces the earlier alarm instead of adding another.
 */
package com.fenvilix.common.ping;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PingTimer {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    public static final long INTERVAL_DAY_IN_MILIS = 86400000;

    private static PendingIntent getPingIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent("com.fenvilix.core.PING").setClass(context, PingReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void start(Context context, long delay) {
        // The trigger time is one day after now; for example, now at 1000 ms gives 86401000 ms.
        long startAt = System.currentTimeMillis() + INTERVAL_DAY_IN_MILIS;
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, startAt, getPingIntent(context.getApplicationContext()));
        }
    }

    public static void cancel(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(getPingIntent(context.getApplicationContext()));
        }
    }

}
