/*
 * Combines the saved results of the four hardware button tests into one state string, counting
 * only the buttons whose tests the test config enables.
 */
package com.fenvilix.healthchecker.session.evaluation.tests;

import android.content.Context;

import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.stats.TestResultProvider;

import java.util.ArrayList;
import java.util.List;

class ButtonTestEvaluator
{
    /**
     * Precedence runs like this: if every counted result is STATE_NOT_RUN the answer is
     * STATE_NOT_RUN, any FAILED gives FAILED, all PASSED gives PASSED, and anything else is
     * INDETERMINATE. For example PASSED, STATE_NOT_RUN, PASSED over three enabled buttons gives
     * notRun 1, failed 0, passed 2, so INDETERMINATE.
     */
    protected String evaluateButtonResults(final Context context)
    {
        final TestResultProvider trp = new TestResultProvider(context.getApplicationContext());

        final TestResult volumeUpButtonResult = trp.getVolumeUpButtonResult();
        final TestResult volumeDownButtonResult = trp.getVolumeDownButtonResult();
        final TestResult homeButtonResult = trp.getHomeButtonResult();
        final TestResult powerButtonResult = trp.getPowerButtonResult();

        final TestConfigParser parser = new TestConfigParser();
        // Despite its name this list holds every enabled button's result whatever its state;
        // results for disabled buttons are read but left out.
        final List<TestResult> passedButtons = new ArrayList<>();

        if (parser.isTestEnabled(context, "button-volume-down"))
            passedButtons.add(volumeDownButtonResult);

        if (parser.isTestEnabled(context, "button-volume-up"))
            passedButtons.add(volumeUpButtonResult);

        if (parser.isTestEnabled(context, "button-home"))
            passedButtons.add(homeButtonResult);

        if (parser.isTestEnabled(context, "button-power"))
            passedButtons.add(powerButtonResult);

        final int initialSize = passedButtons.size();
        int notRunCount = 0;
        int failedCount = 0;
        int passedCount = 0;
        for (final TestResult result : passedButtons)
        {
            if (result.getState().equalsIgnoreCase("STATE_NOT_RUN"))
                notRunCount++;

            if (result.getState().equalsIgnoreCase("FAILED"))
                failedCount++;

            if (result.getState().equalsIgnoreCase("PASSED"))
                passedCount++;
        }

        // With no button tests enabled the list is empty, so 0 == 0 and the result is
        // STATE_NOT_RUN.
        if (notRunCount == initialSize)
            return "STATE_NOT_RUN";
        else if (failedCount > 0)
            return "FAILED";
        else if (passedCount == initialSize)
            return "PASSED";
        else
            return "INDETERMINATE";
    }
}
