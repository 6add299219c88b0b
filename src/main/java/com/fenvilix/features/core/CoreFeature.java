/*
 * Core hub feature that always reports itself enabled, because getState is overridden to return
 * ENABLED regardless of configuration. On initialise, Android O and later get a low-importance
 * notification channel and a connectivity receiver registered on the application context, while
 * older versions start CoreService instead. Both paths then subscribe PingReceiver instances to
 * the hub event bus. shutDown unsubscribes a PingReceiver and unregisters the connectivity
 * receiver when one was registered, clearing the field so a second call skips that step.
 */
package com.fenvilix.features.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.fenvilix.R;
import com.fenvilix.common.ping.PingReceiver;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IBootEvent;
import com.fenvilix.framework.receivers.InhanceConnectivityReceiver;
import com.fenvilix.framework.services.CoreService;

public class CoreFeature extends ConfigFeatureBase {

    /**
     * Id of the channel created on Android O and later, where notifications must name an existing
     * channel.
     */
    public static final String CORE_NOTIFICATION_CHANNEL_ID = "Core Notifications";

    public static final String ID = "Core";
    /**
     * Set only by registerConnReceiver; shutDown uses a non-null value to decide whether anything
     * needs unregistering.
     */
    private BroadcastReceiver connReceiver;

    public CoreFeature(Context context) {
        super(context);
    }

    @Override
    protected ConfigFeature getConfigFeature() {
        return ConfigFeature.Core;
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    @Override
    public void initialise() {
        // NotificationChannel needs API 26, so the channel and receiver are set up only from O
        // onward; earlier versions start CoreService instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            registerConnReceiver();
        }else {
            Intent coreService = new Intent(context,CoreService.class);
            context.startService(coreService);
        }

        Hub.getInstance(context).events().subscribe( new PingReceiver());
        // Subscribers are grouped by their first event interface, so the boot event gets its own subscriber.
        Hub.getInstance(context).events().subscribe((IBootEvent) new PingReceiver()::onEvent);
    }

    private void createNotificationChannel() {

        NotificationManager notificationManager =
                (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel = new NotificationChannel(CORE_NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.common__notif_channel_description),
                NotificationManager.IMPORTANCE_LOW);

        // Lights, vibration and the launcher badge are all off, keeping the channel quiet
        // alongside IMPORTANCE_LOW.
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationChannel.setShowBadge(false);

        // getSystemService may return null, so the channel is created only when a manager was
        // obtained.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private void registerConnReceiver() {

        IntentFilter filter = new IntentFilter();
        // Connectivity changes and Wi-Fi network state changes are both delivered to the same
        // receiver.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        connReceiver = new InhanceConnectivityReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registered on the application context because shutDown unregisters from the
            // application context, and the two must match.
            Context appContext = context.getApplicationContext();
            appContext.registerReceiver(connReceiver, filter);
        }
    }

    @Override
    public void shutDown() {

        Hub.getInstance(context).events().unSubscribe(new PingReceiver());

        if (connReceiver != null) {
            // Unregistering a receiver that is not registered throws; the catch logs it under the
            // "Core" tag instead of failing shutdown.
            try {
                Context appContext = context.getApplicationContext();
                appContext.unregisterReceiver(connReceiver);
                // Cleared only after a successful unregister, so a failed attempt leaves the
                // reference in place.
                connReceiver = null;
            } catch (Exception e) {
                Log.e("Core", e.toString());
            }
        }
    }

    /**
     * Override to always be enabled
     */
    @Override
    protected ConfigFeatureState getState(ConfigFeature feature) {
        // The feature argument is ignored, so enabled() is true for Core whatever the settings
        // hold.
        return ConfigFeatureState.ENABLED;
    }
}
