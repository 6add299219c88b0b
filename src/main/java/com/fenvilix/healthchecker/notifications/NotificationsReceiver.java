/*
 * Shows the trade-in reminder notification when its alarm fires, and re-arms the alarm after the
 * device boots. Both paths do nothing unless TradeManager reports an estimate. The message
 * combines the primary outcome's currency code with either the rounded estimate or the rounded
 * final quote. Tapping the notification or its action launches the app with a NOTIFICATION_SENT
 * extra, and each notification shown is reported to analytics.
 */
package com.fenvilix.healthchecker.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;

public class NotificationsReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationsReceiver";

    /**
     * The system creates broadcast receivers through a public no-argument constructor.
     */
    public NotificationsReceiver() {
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "NotificationsReceiver onReceive()");
        TradeManager tradeManager = TradeManager.getInstance(context.getApplicationContext());
        // With no estimate, the broadcast is ignored entirely: nothing is scheduled and nothing is
        // shown.
        if (tradeManager.hasEstimate()) {
            // If booted, re-schedule notifications (deleted on shutdown)
            if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                // On boot nothing is shown; the new alarm is set one day after boot, not at its
                // earlier time.
                NotificationScheduler notificationScheduler = new NotificationScheduler(context);
                notificationScheduler.scheduleNotification();
            } else {
                String appName = context.getApplicationContext().getString(R.string.hub__app_name);

                String message = buildMessage(context, tradeManager);
                Log.d(TAG, "message: " + message);

                Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // The extra lets the launched activity know it was opened from this notification.
                notificationIntent.putExtra("NOTIFICATION_SENT", true);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 101, notificationIntent, 0);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "Device Tests")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentTitle(appName)
                        .setContentText(message)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true);

                // The action button is only added on Lollipop and above, and it fires the same
                // PendingIntent as tapping the notification body.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.addAction(R.drawable.ic_scan_done_36dp, context.getString(R.string.health_checker__go), pendingIntent);
                }

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context.getApplicationContext());
                // The fixed id 101 makes each new notification replace the previous one instead of
                // stacking.
                notificationManager.notify(101, builder.build());
                AnalyticsSender.sendEventWithTradeProvider(context, HealthAnalyticsEvent.NOTIFICATION_SENT);
            }
        }
    }

    /**
     * Picks the text by quote state: an estimate without a quote value uses the no-final-quote
     * string, and a quote outcome with a value uses the after-final-quote string. Any other
     * combination returns an empty message. For example, currency code GBP with estimate "249.6"
     * gives Math.round 250, so "GBP250" is placed into the format string.
     */
    private String buildMessage(Context context, TradeManager tradeManager) {
        String message = "";

        Outcome tradeOutcome = tradeManager.getPrimaryOutcome();

        // The currency code is prefixed directly to the number, with no space between them.
        String currencyCode = (String) tradeOutcome.getValue("CURRENCY_CODE");

        if (tradeManager.hasEstimate() && !tradeManager.hasQuoteValue()) {
            // Fetched an estimate but not yet a final
            String estimate = currencyCode + String.valueOf(Math.round(Double.valueOf(tradeManager.getPrimaryEstimate())));
            message = String.format(context.getString(R.string.trade_in__tradein_no_final_quote_message), estimate);

        } else if (tradeManager.isQuoteOutcome() && tradeManager.hasQuoteValue()) {
            // Fetched a final quote
            String finalQuote = currencyCode + String.valueOf(Math.round(Double.valueOf((String) tradeOutcome.getValue(TradeConstants.TRADE_IN_VALUE_QUOTE))));
            // The quote is stored as a string and is parsed and rounded the same way as the
            // estimate, so "310.4" becomes "GBP310".
            message = String.format(context.getString(R.string.trade_in__tradein_after_final_quote_message), finalQuote);
        }

        return message;
    }
}
