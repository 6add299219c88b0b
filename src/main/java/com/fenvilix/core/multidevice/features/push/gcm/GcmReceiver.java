package com.fenvilix.core.multidevice.features.push.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GcmReceiver extends BroadcastReceiver
{
    //Only a minimal amount of code because all the functionality will be found in GcmIntentService
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("GcmReceiver", "onReceive");

        // Work is handed to the JobIntentService because onReceive must return quickly.
        GcmIntentService.enqueueWork(context.getApplicationContext(), intent);
    }
}
