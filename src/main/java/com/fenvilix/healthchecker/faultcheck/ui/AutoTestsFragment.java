package com.fenvilix.healthchecker.faultcheck.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.evaluation.EvaluationItemsProvider;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.IBackgroundTestItem;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.evaluation.tests.TestCannotRunException;
import com.fenvilix.healthchecker.session.evaluation.tests.bluetooth.BluetoothBackgroundTest;
import com.fenvilix.healthchecker.session.evaluation.tests.celldata.CellDataBackgroundTest;
import com.fenvilix.healthchecker.session.evaluation.tests.sim.SimDetectionBackgroundTest;
import com.fenvilix.healthchecker.session.evaluation.tests.wifi.WifiBackgroundTest;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;
import com.fenvilix.healthchecker.ui.adapters.AutomaticTestsRecyclerAdapter;

import java.util.ArrayList;

/**
 * The automatic tests of a fault check: bluetooth, cellular data, wifi, SIM and the three sensors.
 * Each enabled test is listed as in progress, run in the background when the screen is shown, and
 * flipped to its result when it arrives on the test result bus. The user may continue at any time;
 * tests still running report to the diagnostics session all the same.
 */
public class AutoTestsFragment extends PlayerBaseFragment implements TestResultBus.TestResultInterface {

    private static final String TAG = "AutoTestsFragment";

    private ArrayList<EvaluationItem> items;
    private AutomaticTestsRecyclerAdapter adapter;
    private boolean testsStarted;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_auto_tests, container, false);

        // Only enabled tests are listed, each shown as in progress until its result arrives.
        if (items == null) {
            items = new EvaluationItemsProvider().buildEvaluationItems(context);
        }
        adapter = new AutomaticTestsRecyclerAdapter(items, context);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.auto_tests_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        Button continueButton = (Button) rootView.findViewById(R.id.auto_tests_continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayer().nav().goNext();
            }
        });

        TestResultBus.subscribeToTestResults(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TestResultBus.unsubscribeFromTestResults(this);
        adapter = null;
    }

    @Override
    public void selected() {
        super.selected();

        // The tests run once per visit of the sequence, on the main thread, whose looper their
        // timeouts need.
        if (!testsStarted) {
            testsStarted = true;
            runTests();
        }
    }

    private void runTests() {
        if (items == null) {
            items = new EvaluationItemsProvider().buildEvaluationItems(context);
        }

        if (isListed(TestResultType.DEVICE_BLUETOOTH)) {
            runBackgroundTest(new BluetoothBackgroundTest(context));
        }
        if (isListed(TestResultType.DEVICE_CELL_DATA)) {
            runBackgroundTest(new CellDataBackgroundTest(context));
        }
        if (isListed(TestResultType.DEVICE_WIFI)) {
            runBackgroundTest(new WifiBackgroundTest(context));
        }
        if (isListed(TestResultType.DEVICE_DETECT_SIM)) {
            runBackgroundTest(new SimDetectionBackgroundTest(context));
        }

        // The sensor listeners post PASSED on the first reading, or FAILED after 10 seconds for a
        // sensor the summary has no value for.
        if (isListed(TestResultType.DEVICE_MAGNETOMETER) || isListed(TestResultType.DEVICE_ACCELEROMETER)
                || isListed(TestResultType.DEVICE_GYROSCOPE)) {
            new UsageSummaryManager().createSensorListeners(context, DiagnosticsSession.get(context).getUsageResults());
        }
    }

    /**
     * A test that cannot run (no location permission, bluetooth or location services off) counts
     * as INDETERMINATE, as in TradeFlow.launchBackgroundTests.
     */
    private void runBackgroundTest(IBackgroundTestItem test) {
        try {
            test.runTest();
        } catch (TestCannotRunException e) {
            Log.d(TAG, test.getResultType() + " could not be run - " + e.getMessage());
            TestResult testResult = new TestResult(test.getResultType());
            testResult.setState("INDETERMINATE");
            TestResultBus.onTestResult(testResult);
        }
    }

    private boolean isListed(TestResultType type) {
        for (EvaluationItem item : items) {
            if (type.getTestName().equals(item.id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTestResult(final TestResult testResultData) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (items == null) {
                    return;
                }
                // The item ids are the test names the results carry.
                for (EvaluationItem item : items) {
                    if (item.id.equalsIgnoreCase(testResultData.getName())) {
                        item.state = testResultData.getState();
                        item.showAsInProgress = false;
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
