/*
 * Schedules and cancels the one-shot wake-up alarm that delivers the timeout broadcast to
 * SignalFlareTimeout. start and cancel build an equal PendingIntent (same action, same target
 * class, request code 0), so cancel matches whatever start set.
 */
package com.fenvilix.features.location.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.Hub;

public class SignalFlareTimer {

    private static PendingIntent getTimeoutIntent(Context context){
        Intent intent = new Intent("com.fenvilix.fraud.utils.SIGNAL_FLARE_TIMEOUT").setClass(context, SignalFlareTimeout.class);
        // FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent, so an older pending
        // alarm cannot keep firing with a stale intent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static void start(Context context, int timeFrameInMinutes){
        ISettings settings = Hub.getSettings(context);

        // If the Fraud feature is not ENABLED, no alarm is scheduled and any pending one is
        // removed.
        if(settings.getFeatureState(ConfigFeature.Fraud) != ConfigFeatureState.ENABLED){
            cancel(context);
            return;
        }

        // The offset is computed in int arithmetic and then added to the long time. Example: 20
        // minutes gives 20*60*1000 = 1,200,000 ms after now.
        long signalFlareAlarmTime = System.currentTimeMillis() + timeFrameInMinutes * 60 * 1000;

        AlarmManager alarmManager =  (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A single alarm, not a repeating one; repetition comes from the receiver calling start
        // again.
        alarmManager.set(AlarmManager.RTC_WAKEUP, signalFlareAlarmTime, getTimeoutIntent(context));

        Log.d("SignalFlareTimer", "Next alarm time: " + signalFlareAlarmTime);
    }

    public static void cancel(Context context){
        AlarmManager alarmManager =  (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(SignalFlareTimer.getTimeoutIntent(context));
    }

}
