/*
 * Sets a one-shot alarm that fires NotificationsReceiver one day from now, unless the primary
 * trade outcome has already expired. The PendingIntent uses a fixed request code with
 * FLAG_UPDATE_CURRENT, so a repeat call replaces the pending alarm instead of adding a second one.
 */
package com.fenvilix.healthchecker.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.outcome.TradeOutcomeUtils;

import java.util.Calendar;

public class NotificationScheduler {

    private Context appContext;

    public NotificationScheduler(Context context) {
        appContext = context.getApplicationContext();
    }

    public void scheduleNotification() {
        TradeManager tradeManager = TradeManager.getInstance(appContext);
        // A missing outcome does not block scheduling; only an outcome that is present and expired
        // does.
        if (tradeManager.getPrimaryOutcome() != null && TradeOutcomeUtils.isExpired(tradeManager.getPrimaryOutcome())) {
            Log.d("TradeNotifications", "Expired, not setting alarm");
            return;
        }

        Intent intent = new Intent(appContext, NotificationsReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // Without the alarm service nothing is scheduled, and no error is raised.
        if (alarmManager == null) {
            return;
        }

        // For example, a call at 10:00 sets the alarm for 10:00 the next day, in wall-clock time
        // because RTC_WAKEUP is used.
        Calendar calendar = Calendar.getInstance();
        // Time from now till next notification alarm, milliseconds
        calendar.setTimeInMillis(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);

        // The branches pick the most precise call each API level offers: on M and later the alarm
        // may also fire during Doze.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //setExactAndAllowWhileIdle System API since Build.VERSION_CODES.M
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //setExact API since Build.VERSION_CODES.KITKAT
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            // Before KitKat, plain set() is already delivered at the exact time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }
}
