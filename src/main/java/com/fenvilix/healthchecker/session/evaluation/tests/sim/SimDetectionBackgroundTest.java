/*
 * Reports DEVICE_DETECT_SIM on TestResultBus synchronously: PASSED when the telephony service
 * reports an ICC card, FAILED when it reports none or the service is unavailable.
 */
package com.fenvilix.healthchecker.session.evaluation.tests.sim;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.IBackgroundTestItem;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;

public class SimDetectionBackgroundTest implements IBackgroundTestItem
{
    private Context context;

    /**
     * The stored context supplies both the telephony service and the display label.
     */
    public SimDetectionBackgroundTest(final Context context)
    {
        this.context = context;
    }

    private void sendTestResult(final String state)
    {
        final TestResult result = new TestResult(TestResultType.DEVICE_DETECT_SIM);
        result.setState(state);
        TestResultBus.onTestResult(result);
    }

    @Override
    public void runTest()
    {
        // A missing telephony service counts as FAILED, not INDETERMINATE as in the other
        // background tests here.
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm == null)
        {
            sendTestResult("FAILED");
            return;
        }

        // Only card presence is checked; no further SIM state is read.
        if (tm.hasIccCard())
            sendTestResult("PASSED");
        else
            sendTestResult("FAILED");
    }

    @Override
    public String getDisplayName()
    {
        return TestResultType.DEVICE_DETECT_SIM.getDisplayLabel(context);
    }

    @Override
    public TestResultType getResultType()
    {
        return TestResultType.DEVICE_DETECT_SIM;
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }
}
