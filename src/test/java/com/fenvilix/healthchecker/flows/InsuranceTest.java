package com.fenvilix.healthchecker.flows;

import android.app.Activity;

import com.fenvilix.AppStart;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.stub.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InsuranceTest {

    private Backend backend;

    @After
    public void stop() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** Insurance sold, trade off: the health card runs the insurance check (glass only for this model). */
    @Test
    public void insuranceFromTheHealthCard() throws Exception {
        FlowSteps.phone();
        backend = FlowSteps.backend(false, true);
        Activity home = FlowSteps.paidHome(backend, ConfigFeature.Insurance);
        FlowSteps.tapCard(home, "Check that your device works as it should");
        Activity flow = FlowSteps.current(home);
        AppStart.await(() -> false, 1000);
        AppStart.screenshot(flow, "insurance-intro");
        AppStart.tap(flow, "Begin checks");
        AppStart.await(() -> false, 1000);
        // Flow type Type1 from the stand-in: the glass test only (the mirror test, skipped), then the assessment.
        flow = FlowSteps.walk(flow, "Your device passed the assessment.");
        AppStart.screenshot(flow, "insurance-assessment");
        String asked = String.valueOf(backend.requests());
        org.junit.Assert.assertTrue(asked, asked.contains("/byod/client/checktype/") && asked.contains("/validateInsuarance/"));
    }

    /** A model not on the stand-in's glass-only list: flow type Type2, all tests, then the assessment. */
    @Test
    public void allTestsBranch() throws Exception {
        AppStart.screenshot(allTests("Your device passed the assessment."), "insurance-alltests");
        org.junit.Assert.assertEquals("Type2",
                new com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter(FlowSteps.app()).getInsuranceFlowType());
        String asked = String.valueOf(backend.requests());
        org.junit.Assert.assertTrue(asked, asked.contains("/byod/client/checktype/") && asked.contains("/validateInsuarance/"));
    }

    /** The battery status test finds the battery dead: the assessment of what the app sends fails. */
    @Test
    public void deadBatteryFailsTheAssessment() throws Exception {
        FlowSteps.app().sendStickyBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_HEALTH, android.os.BatteryManager.BATTERY_HEALTH_DEAD));
        AppStart.screenshot(allTests("Your device did not pass the assessment."), "insurance-failed");
    }

    /** A model not on the glass-only list, from the health card through all tests to the assessment's result. */
    private Activity allTests(String result) throws Exception {
        FlowSteps.phone();
        org.robolectric.shadows.ShadowBuild.setModel("Unlisted 1");
        org.robolectric.Shadows.shadowOf(FlowSteps.app().getSystemService(android.net.wifi.WifiManager.class))
                .setScanResults(new java.util.ArrayList<>());
        backend = FlowSteps.backend(false, true);
        Activity home = FlowSteps.paidHome(backend, ConfigFeature.Insurance);
        FlowSteps.tapCard(home, "Check that your device works as it should");
        Activity flow = FlowSteps.current(home);
        AppStart.await(() -> false, 1000);
        AppStart.tap(flow, "Begin checks");
        AppStart.await(() -> false, 1000);
        // Every test of the ALLTESTS scene, each skipped through its own button, then the assessment.
        return FlowSteps.walk(flow, result);
    }
}
