/*
 * Runs a background Bluetooth discovery and reports DEVICE_BLUETOOTH on TestResultBus. It reports
 * PASSED when the first remote device is found, and INDETERMINATE when the location permission is
 * missing, no adapter exists, Bluetooth is off or nothing turns up before the timeout. runTest
 * registers a receiver for found devices, starts discovery and posts a timeout. The receiver and
 * the timeout share the devicesFound flag, so whichever runs first stops discovery and removes the
 * receiver, and the other then skips its work.
 */
package com.fenvilix.healthchecker.session.evaluation.tests.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.IBackgroundTestItem;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.evaluation.tests.TestCannotRunException;

/**
 * Requires the location permission and an enabled bluetooth adapter
 * Listen for discovered remote devices - ACTION_FOUND
 * Start discovery of other devices
 * At least one device found, stop discovery and send pass
 * No devices found within 10 seconds, stop discovery and send indeterminate
 */
public class BluetoothBackgroundTest implements IBackgroundTestItem
{
    private final Context context;
    /**
     * Discovery window in milliseconds, passed to postDelayed, so 10000 is ten seconds.
     */
    private static final int BT_SCAN_TIMEOUT = 10000;
    private boolean devicesFound;
    private static final String LOCATION_PERMISSION_MISSING = "This test needs the LOCATION permission.";
    private static final String BLUETOOTH_NOT_ENABLED = "Bluetooth needs to be enabled for this test";

    public BluetoothBackgroundTest(final Context context)
    {
        this.context = context;
    }

    @Override
    public String getDisplayName()
    {
        return TestResultType.DEVICE_BLUETOOTH.getDisplayLabel(context);
    }

    @Override
    public TestResultType getResultType()
    {
        return TestResultType.DEVICE_BLUETOOTH;
    }

    private void sendTestResult(final String state)
    {
        final TestResult result = new TestResult(TestResultType.DEVICE_BLUETOOTH);
        result.setState(state);
        TestResultBus.onTestResult(result);
    }

    @Override

    public void runTest() throws TestCannotRunException
    {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // Unregisters itself on the first ACTION_FOUND, so later devices from the same discovery
        // send no further results.
        final BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                final String action = intent.getAction();

                if (BluetoothDevice.ACTION_FOUND.equals(action))
                {
                    devicesFound = true;
                    context.unregisterReceiver(this);
                    adapter.cancelDiscovery();
                    sendTestResult("PASSED");
                }
            }
        };

        // Each failed precondition still sends INDETERMINATE before leaving, so listeners on the
        // bus receive a result even when TestCannotRunException is thrown.
        if (!PermissionHelper.hasPermission(context, UserPermission.LOCATION))
        {
            sendTestResult("INDETERMINATE");
            throw new TestCannotRunException(LOCATION_PERMISSION_MISSING);
        }

        // getDefaultAdapter returns null on devices without Bluetooth; this case ends quietly
        // without an exception, unlike the other two checks.
        if (adapter == null)
        {
            sendTestResult("INDETERMINATE");
            return;
        }

        if (!adapter.isEnabled())
        {
            sendTestResult("INDETERMINATE");

            throw new TestCannotRunException(BLUETOOTH_NOT_ENABLED);
        }

        final IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(receiver, filter);

        // Cancelling first restarts any discovery already in progress, so the window starts now.
        adapter.cancelDiscovery();
        adapter.startDiscovery();

        // Looper.myLooper() is the calling thread's looper, so runTest must run on a thread that
        // has one, and the timeout runs back on that thread.
        final Handler handler = new Handler(Looper.myLooper());
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                if (!devicesFound)
                {
                    adapter.cancelDiscovery();
                    context.unregisterReceiver(receiver);
                    sendTestResult("INDETERMINATE");
                }
            }
        };
        handler.postDelayed(runnable, BT_SCAN_TIMEOUT);
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }
}
