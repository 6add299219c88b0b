/*
 * Turns pushed messages of type DIAGNOSTIC into a notification; other messages are ignored.
 * Tapping the notification, or its GO action, opens PlayerActivity with the Diagnostics play
 * attached as the "PLAYER_PLAY" extra. Request code and notification id are both 101, so a newer
 * diagnostic push replaces the one already shown. The notification is posted on the "Device Tests"
 * channel.
 */
package com.fenvilix.healthchecker.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.fenvilix.framework.hub.events.event.IPushEvent;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.plays.Diagnostics;

public class DiagnosticNotificationHandler implements IPushEvent {

    @Override
    public void onEvent(Context context, Bundle param) {

        showDiagnosticNotification(context,param);

    }

    public void showDiagnosticNotification(Context context, Bundle params) {
        String type = params.getString("type");

        // A missing type is treated the same as any non-diagnostic type.
        if ((type == null) || (! type.equals("DIAGNOSTIC")))
            return;

        String title = params.getString("msgTitle");
        String body = params.getString("msgBody");

        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("PLAYER_PLAY", new Diagnostics().getPlay(context));
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 101,
                intent, 0);

        // The same content intent serves both the tap action and the GO button.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context, "Device Tests")
                .setSmallIcon(R.drawable.ic_notification)
                .setStyle(
                        new NotificationCompat.BigTextStyle().bigText(body))
                .setContentTitle(title)
                .setContentText(body).setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT).setDefaults(NotificationCompat.DEFAULT_LIGHTS |
                        NotificationCompat.DEFAULT_SOUND)
                .addAction(R.drawable.ic_scan_done_36dp, "GO", contentIntent);
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat
                .from(context);
        mNotificationManager.notify(101, mBuilder.build());

    }

}
