/*
 * Checks whether the device can reach mobile data and reports DEVICE_CELL_DATA on TestResultBus as
 * PASSED or INDETERMINATE. If mobile data is not already active and Wi-Fi is on, runTest turns
 * Wi-Fi off and starts the turning-off poller. That poller checks for mobile data once a second,
 * and on success or timeout turns Wi-Fi back on and hands over to the turning-on poller. The
 * second poller sends the result once Wi-Fi reconnects or its attempts run out, using the
 * cellDataConnected flag set by the first.
 */
package com.fenvilix.healthchecker.session.evaluation.tests.celldata;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.IBackgroundTestItem;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;

/**
 * If mobile data is already connected, pass
 * Check if wifi is enabled
 * If so, turn it off and start polling for the network state, checking for CONNECTED:MOBILE state
 * Allow for 7 seconds to find a mobile data connection
 * Then turn wifi back on, wait up to 15 seconds for it to connect and send the result
 * (pass if mobile data was found, indeterminate otherwise)
 */
public class CellDataBackgroundTest implements IBackgroundTestItem
{
    private final Context context;
    private WifiManager wifiMgr;
    private final ConnectivityManager connectivityManager;
    /**
     * Attempt limits at one check per second: seven checks for mobile data, fifteen for Wi-Fi to
     * reconnect.
     */
    private static final int NETWORK_STATE_WIFI_TURNING_OFF_TIMEOUT_SECONDS = 7;
    private static final int NETWORK_STATE_WIFI_TURNING_ON_TIMEOUT_SECONDS = 15;
    private boolean cellDataConnected;

    /**
     * new Handler() binds to the looper of the thread constructing this object, so instances must
     * be created on a looper thread, and both pollers run there.
     */
    private final Handler wifiTurningOffPollingHandler = new Handler();
    private final Runnable wifiTurningOffPollingRunnable = new Runnable()
    {
        // The first check runs at once, so checks fall at about 0 to 6 seconds and the call at 7
        // seconds turns Wi-Fi back on.
        int attempts = 0;

        @Override
        public void run()
        {
            if (attempts < NETWORK_STATE_WIFI_TURNING_OFF_TIMEOUT_SECONDS)
            {
                attempts++;

                // keep checking for mobile data being enabled
                if (isNetworkConnected(ConnectivityManager.TYPE_MOBILE))
                {
                    cellDataConnected = true;
                    // Found early: Wi-Fi is restored right away and the remaining attempts are
                    // skipped, since this runnable is not reposted.
                    wifiMgr.setWifiEnabled(true);
                    wifiTurningOnPollingHandler.postDelayed(wifiTurningOnPollingRunnable, 1000);
                }
                else
                {
                    wifiTurningOffPollingHandler.postDelayed(this, 1000);
                }
            }
            else
            {
                // enable wifi
                wifiMgr.setWifiEnabled(true);
                wifiTurningOnPollingHandler.postDelayed(wifiTurningOnPollingRunnable, 1000);
            }
        }
    };

    private final Handler wifiTurningOnPollingHandler = new Handler();
    private final Runnable wifiTurningOnPollingRunnable = new Runnable()
    {
        // The first check comes one second after Wi-Fi is re-enabled; after fifteen unsuccessful
        // checks the next call sends the result anyway.
        int attempts = 0;

        @Override
        public void run()
        {
            if (attempts < NETWORK_STATE_WIFI_TURNING_ON_TIMEOUT_SECONDS)
            {
                attempts++;

                // Check for wifi
                if (isNetworkConnected(ConnectivityManager.TYPE_WIFI))
                {
                    // Not reposted after sending, so the chain ends with this single result.
                    sendTestResult(cellDataConnected);
                }
                else
                {
                    wifiTurningOnPollingHandler.postDelayed(this, 1000);
                }
            }
            else
            {
                sendTestResult(cellDataConnected);
            }
        }
    };

    public CellDataBackgroundTest(final Context context)
    {
        this.context = context;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public String getDisplayName()
    {
        return TestResultType.DEVICE_CELL_DATA.getDisplayLabel(context);
    }

    @Override
    public TestResultType getResultType()
    {
        return TestResultType.DEVICE_CELL_DATA;
    }

    private void sendTestResult(final boolean passed)
    {
        final TestResult result = new TestResult(TestResultType.DEVICE_CELL_DATA);

        if (passed)
        {
            result.setState("PASSED");
        }
        else
        {
            result.setState("INDETERMINATE");
        }

        TestResultBus.onTestResult(result);
    }

    /**
     * Only the active network is inspected, so mobile data counts only when it is the active
     * connection. While Wi-Fi is active the mobile check fails, which is why runTest turns Wi-Fi
     * off. A null active network gives false.
     */
    private boolean isNetworkConnected(final int networkType)
    {
        final NetworkInfo nwInfo = connectivityManager.getActiveNetworkInfo();
        final boolean connected = nwInfo != null && nwInfo.getType() == networkType && nwInfo.isConnected();

        return connected;
    }

    @Override
    public void runTest()
    {
        if (isNetworkConnected(ConnectivityManager.TYPE_MOBILE))
        {
            sendTestResult(true);
            return;
        }

        // Did not record connection, try the test
        wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiMgr == null)
        {
            final TestResult result = new TestResult(TestResultType.DEVICE_CELL_DATA);
            result.setState("INDETERMINATE");
            TestResultBus.onTestResult(result);
            return;
        }

        // Reaching here means mobile data was not the active connection, so with Wi-Fi already off
        // the test reports INDETERMINATE without toggling anything.
        if (!wifiMgr.isWifiEnabled())
        {
            sendTestResult(false);
        }
        else
        {
            wifiMgr.setWifiEnabled(false);
            wifiTurningOffPollingHandler.post(wifiTurningOffPollingRunnable);
        }
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }
}
