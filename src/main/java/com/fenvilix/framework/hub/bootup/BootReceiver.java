/*
 * Raises IBootEvent on the hub's event bus for every broadcast this receiver gets, so subscribers
 * can react; the intent's action and extras are never inspected.
 */
package com.fenvilix.framework.hub.bootup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IBootEvent;

public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive HUB HAS RECEIVED BOOT EVENT");
        Hub.getInstance(context).events().raiseEvent(IBootEvent.class);
    }
}
