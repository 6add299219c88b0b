package com.fenvilix.healthchecker.session.evaluation.tests.wifi;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.IBackgroundTestItem;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.evaluation.tests.TestCannotRunException;

/**
 * Check if wifi is enabled
 * If not, turn it on (unless scanning is always available) and wait for results to come in.
 * Polls once a second, up to 20 times, for the wifi scan to return one or more networks and then records the result.
 * If no networks found, indeterminate.
 * If networks found, pass. Afterwards wifi is restored to its original state.
 */
public class WifiBackgroundTest implements IBackgroundTestItem
{
    private final Context context;
    private static final int WIFI_SCAN_TIMEOUT_SECONDS = 20;
    private WifiManager wifiMgr;
    /**
     * Null means the original wifi state was never recorded, so revertWifiState leaves wifi alone.
     * It is reset at the start of each run.
     */
    private Boolean wifiConnectedInitially = null;
    private Handler wifiPollingHandler = new Handler();
    private Runnable wifiPollingRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Polls up to 20 times, one second apart. The first result with one or more networks
            // ends the polling early.
            if (attempts < WIFI_SCAN_TIMEOUT_SECONDS)
            {
                attempts++;
                scanCount = wifiMgr.getScanResults().size();

                if (scanCount > 0)
                {
                    attempts = 0;
                    storeWifiResults(scanCount);
                }
                else
                {
                    wifiPollingHandler.postDelayed(this, 1000);
                }
            }
            else
            {
                attempts = 0;
                storeWifiResults(0);
            }
        }

        // Counters are fields of the runnable; attempts is reset when polling ends, so a second
        // runTest on the same instance starts with a full set of attempts.
        int attempts = 0;
        int scanCount = 0;
    };

    private static final String LOCATION_PERMISSION_EXCEPTION_MESSAGE = "The WiFi test needs the LOCATION permission.";
    private static final String LOCATION_SERVICES_EXCEPTION_MESSAGE = "The WiFi test requires that LOCATION SERVICES are ON.";

    public WifiBackgroundTest(final Context c)
    {
        this.context = c;
    }

    /**
     * Returns true if either the GPS or the network provider is enabled. A missing LocationManager
     * counts as disabled.
     */
    private boolean locationServicesAreEnabled()
    {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        try
        {
            if (lm != null)
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        catch (final NullPointerException ex)
        {
        }

        try
        {
            if (lm != null)
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        catch (final NullPointerException ex)
        {
        }

        if (!gps_enabled && !network_enabled)
            return false;
        else
            return true;
    }

    @Override
    public void runTest() throws TestCannotRunException
    {
        wifiConnectedInitially = null;

        wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // The early exit sends INDETERMINATE. The original state is still null here, so no revert
        // happens.
        if (wifiMgr == null)
        {
            // can't run test, exit gracefully with indeterminate
            storeWifiResults(0);
            return;
        }

        // A missing permission or location services being off throws before any wifi state is
        // recorded or changed, and no result is sent.
        if (!PermissionHelper.hasPermission(context, UserPermission.LOCATION))
            throw new TestCannotRunException(LOCATION_PERMISSION_EXCEPTION_MESSAGE);

        if (!locationServicesAreEnabled())
            throw new TestCannotRunException(LOCATION_SERVICES_EXCEPTION_MESSAGE);

        wifiConnectedInitially = wifiMgr.isWifiEnabled();

        // Enable WiFi if it is not available for 4.3+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            // If scanning is always available, scan results can arrive while wifi is off, so wifi
            // is left off.
            if (!wifiMgr.isScanAlwaysAvailable() && !wifiConnectedInitially)
            {
                wifiMgr.setWifiEnabled(true);
            }
        }
        else
        {
            if (!wifiConnectedInitially)
                wifiMgr.setWifiEnabled(true);
        }

        // Results cached from an earlier scan can pass the test without starting a new scan.
        int count = wifiMgr.getScanResults().size();

        // after enabling wifi, allow the state change to register, then check for scanResults to come back
        if (count == 0)
        {
            wifiMgr.startScan();
            wifiPollingHandler.postDelayed(wifiPollingRunnable, 1000);
        }
        else
        {
            storeWifiResults(count);
        }
    }

    /**
     * Every result path ends here, so wifi is put back to the state it had before the test.
     */
    private void storeWifiResults(final int scanResultsCount)
    {
        if (scanResultsCount > 0)
        {
            final TestResult result = new TestResult(TestResultType.DEVICE_WIFI);
            result.setState("PASSED");
            TestResultBus.onTestResult(result);
        }
        else
        {
            final TestResult result = new TestResult(TestResultType.DEVICE_WIFI);
            result.setState("INDETERMINATE");
            TestResultBus.onTestResult(result);
        }

        revertWifiState();
    }

    private void revertWifiState()
    {
        if (wifiConnectedInitially != null)
        {
            wifiMgr.setWifiEnabled(wifiConnectedInitially);
        }
    }

    @Override
    public String getDisplayName()
    {
        return TestResultType.DEVICE_WIFI.getDisplayLabel(context);
    }

    @Override
    public TestResultType getResultType()
    {
        return TestResultType.DEVICE_WIFI;
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }
}
