/*
 * Reacts to the app's own package being replaced by calling PingTimer.start with the application
 * context and 200L, then cancelling all WorkManager work tagged with the PushTokenUploadWS class
 * name. Any other broadcast action is ignored.
 */
package com.fenvilix.common.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.WorkManager;

import com.fenvilix.common.ping.PingTimer;
import com.fenvilix.features.push.retrofit.PushTokenUploadWS;

public class UpgradeEventReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The receiver's context is valid only during onReceive, so the application context is
        // what gets passed on.
        Context applicationContext = context.getApplicationContext();

        //
        // The app package was replaced by a newer version
        //
        if((intent.getAction() != null) && (intent.getAction().equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED)))
        {
            PingTimer.start(applicationContext, 200L);
            WorkManager workManager = WorkManager.getInstance();
            Log.d("UpgradeEvent", "Cancelling token work");
            // Only work enqueued under this exact fully qualified class name tag is cancelled.
            workManager.cancelAllWorkByTag(PushTokenUploadWS.class.getName());
        }
    }

}
