/*
 * Handles the ping broadcast by checking whether a new ping is due. When the device is activated,
 * has a non-empty tag code and either has no recorded ping or recorded one at least a day ago, it
 * stamps the time, re-arms the alarm and enqueues PingIntentService work. The activation event
 * only re-arms the alarm.
 */
package com.fenvilix.common.ping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IActivationEvent;

public class PingReceiver extends BroadcastReceiver implements IActivationEvent {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) {
            return;
        }
        scheduleIfDue(context.getApplicationContext());
    }

    private void scheduleIfDue(Context context) {
        SettingsAdapter settings = new SettingsAdapter(context.getApplicationContext());
        if (!settings.getActivated() || TextUtils.isEmpty(settings.getTagCode())) {
            return;
        }
        long lastTimeout = settings.getLastPingTimeout();
        // A negative stored time means no ping was recorded. For example, last 1000 ms and now
        // 86401000 ms differ by exactly one day, which qualifies.
        if (lastTimeout < 0 || System.currentTimeMillis() - lastTimeout >= PingTimer.INTERVAL_DAY_IN_MILIS) {
            // The timestamp is saved before the work is enqueued, so a second broadcast arriving
            // meanwhile fails the day check and enqueues nothing.
            settings.setLastPingTimeout(System.currentTimeMillis());
            startPingTimer(context.getApplicationContext());
            PingIntentService.enqueueWork(context, new Intent(context, PingIntentService.class));
        }
    }

    private void startPingTimer(Context context) {
        PingTimer.start(context, Hub.getSettings(context).getPingInterval() * 1000);
    }

    @Override
    public void onEvent(Context context) {
        startPingTimer(context);
    }
}
