package com.fenvilix.core.multidevice.features.push.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.events.event.IPushEvent;

/**
* This Service is created and executed when the onReceive in the GcmReceiver is called
*
*/
public class GcmIntentService extends JobIntentService {

    public static final String TAG = GcmIntentService.class.getName();
    /**
     * The job id must stay the same for every enqueue of this service and differ from other
     * JobIntentServices in the app.
     */
    public static final int UNIQUE_JOB_ID = 11106;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GcmIntentService.class, UNIQUE_JOB_ID, work);
    }

    /**
    *This function checks the messageType and invokes another function depending on the messageType. The help of a GoogleCloudMessaging object is needed
    *
    */
    @Override
    protected void onHandleWork(Intent intent) {
        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // A message with no extras is dropped whatever its type.
        if (extras != null && !extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send errors and deleted-message notices are reported, not passed to subscribers.
                handleOther("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                handleOther("Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                handleMessage(extras);
            }
        }
    }


    /**
    *This function raises an IPushEvent with all the data from the received message.
    *
    */
    private void handleMessage(Bundle extras) {
        Log.d(TAG, "raising push received event");
        Hub hub = Hub.getInstance(getApplicationContext());

        // The raw extras go to every IPushEvent subscriber, such as PushHandler, which reads
        // "cmd".
        hub.events().raiseEvent(IPushEvent.class, extras);
    }


    /**
    *This function reports an exception with the message to analytics and logs it
    *
    */
    private void handleOther(String text) {
        ISettings settings = new SettingsAdapter(getApplicationContext());
        AnalyticsTracker.sendException(getApplicationContext(), "Error receiving push", settings.getTagCode(), new Exception(text));
        Log.e(TAG, text);
    }
}
