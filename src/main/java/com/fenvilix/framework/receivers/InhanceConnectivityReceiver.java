/*
 * Turns system network broadcasts into the app's own broadcasts. A Wi-Fi network state change is
 * rebroadcast as WIFI_STATE_CHANGE_INTENT only when its state differs from the one this receiver
 * instance saw last. Every connectivity change is rebroadcast as CONNECTIVITY_CHANGE_INTENT with
 * no filtering.
 */
package com.fenvilix.framework.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class InhanceConnectivityReceiver extends BroadcastReceiver
{
    public static final String TAG = "ConnReceiver";

    public static final String CONNECTIVITY_CHANGE_INTENT = "com.fenvilix.CONN_STATE_CHANGE";
    public static final String WIFI_STATE_CHANGE_INTENT = "com.fenvilix.WIFI_STATE_CHANGE";

    /**
     * State from the previous Wi-Fi broadcast. It is null until the first one arrives, and that
     * first broadcast is always forwarded.
     */
    private NetworkInfo.State lastNetworkState;

    public void onReceive(Context context, Intent intent)
    {
        Log.d(TAG, intent.getAction());
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            // For example, CONNECTED followed by CONNECTED again makes the second broadcast return
            // here without sending anything.
            if (lastNetworkState == null)
                lastNetworkState = info.getState();
            else if (lastNetworkState.equals(info.getState()))
                return;
            lastNetworkState = info.getState();
            context.sendBroadcast(new Intent(WIFI_STATE_CHANGE_INTENT));
        }
        else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            context.sendBroadcast(new Intent(CONNECTIVITY_CHANGE_INTENT));
        }
    }
}
