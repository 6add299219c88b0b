/*
 * Posts an engagement Message as a system notification and also serves as the invisible activity
 * that the notification's buttons open. notify builds the notification with a lock-screen
 * placeholder and one or two actions, and each action's intent returns here with the message
 * attached. onCreate reads the action, then shows, dismisses or deletes the message and finishes
 * at once.
 */
package com.fenvilix.features.engagement;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;

import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.utils.MessageUtils;

public final class Notification extends AppCompatActivity
{

    public static void notify(Context context, Message m) {

        // The current time in milliseconds is cast to int, which keeps the low 32 bits. Successive
        // calls therefore normally get different request codes, so FLAG_UPDATE_CURRENT does not
        // overwrite an earlier notification's pending intents.
        final int requestID = (int) System.currentTimeMillis();
        Intent notificationIntent = new Intent(context, Notification.class);
        notificationIntent.setAction("ACTION_VIEW");

        notificationIntent.putExtra(EngagementFeature.MESSAGE_KEY, m);
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestID,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Public version shown on a secured lock screen: it carries only a generic title and never
        // the message text.
        android.app.Notification publicNotification = new android.support.v4.app.NotificationCompat.Builder(context)
                .setSmallIcon(com.fenvilix.R.drawable.ic_notification)
                .setPriority(0)
                .setDefaults(android.support.v4.app.NotificationCompat.DEFAULT_SOUND | android.support.v4.app.NotificationCompat.DEFAULT_LIGHTS)
                .setContentTitle(context.getString(com.fenvilix.R.string.common__hidden_notificiation))
                .setOngoing(true)
                .setAutoCancel(false)
                .build();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, com.fenvilix.features.core.CoreFeature.CORE_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(com.fenvilix.R.drawable.ic_notification)
                .setContentTitle(Html.fromHtml(m.title).toString())
                .setContentIntent(contentIntent)
                .setPriority(0)
                .setDefaults(android.support.v4.app.NotificationCompat.DEFAULT_SOUND | android.support.v4.app.NotificationCompat.DEFAULT_LIGHTS)
                .setPublicVersion(publicNotification);

        if (!TextUtils.isEmpty(m.body))
            notificationBuilder
                    .setContentText(Html.fromHtml(m.body).toString())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(m.body).toString()));

        Intent dismiss = new Intent(context, Notification.class);
        dismiss.putExtra(EngagementFeature.MESSAGE_KEY, m);

        // LEASE messages get a single Dismiss action that deletes the message; every other type
        // gets View offer plus Not now. The view and dismiss intents share requestID but have
        // different actions, so Android keeps them as separate PendingIntents. A null type throws
        // here.
        if (!m.type.equalsIgnoreCase("LEASE")) {
            notificationBuilder.addAction(0, context.getText(com.fenvilix.R.string.common__engm_view_offer), contentIntent);

            dismiss.setAction("ACTION_DISMISS");
            PendingIntent dismissIntent = PendingIntent.getActivity(context, requestID, dismiss, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.addAction(0, context.getText(com.fenvilix.R.string.common__not_now), dismissIntent);
        } else {
            dismiss.setAction("ACTION_DELETE");
            PendingIntent deleteIntent = PendingIntent.getActivity(context, requestID, dismiss, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.addAction(0, context.getText(com.fenvilix.R.string.common__dismiss), deleteIntent);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // The message's database id, cast to int, is the notification id, and removeNotification
        // later uses it to cancel the notification.
        notificationManager.notify((int)m.id, notificationBuilder.build());
    }

    public static void removeNotification(Context context, int notificationId)
    {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);

        // Short pause after cancelling the notification.
        try {
            // Blocks the calling thread for 300 ms; when called from onCreate, that is the main
            // thread.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Handles the notification action and finishes without showing any UI.
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            // putExtra accepted a Message, so it is Serializable or Parcelable; here it is read
            // back with a cast.
            Message m = (Message) getIntent().getExtras().get(EngagementFeature.MESSAGE_KEY);

            String action = getIntent().getAction();

            // A null or unrecognised action leaves the message untouched.
            if (action != null)
            {
                switch (action) {
                    case "ACTION_VIEW":
                        MessageUtils.showMessage(this, m);
                        removeNotification(this, (int)m.id);
                        break;
                    case "ACTION_DISMISS":
                        removeNotification(this, (int)m.id);
                        break;
                    // The delete goes through MessageUtils, and this branch does not cancel the
                    // notification itself.
                    case "ACTION_DELETE":
                        MessageUtils.deleteMessage(this, m);
                        break;
                }
            }
            finish();
            return;
        }

        finish();
    }
}
