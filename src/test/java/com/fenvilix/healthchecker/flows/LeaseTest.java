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
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = com.fenvilix.healthchecker.Jobs.class)
public class LeaseTest {

    private Backend backend;

    @After
    public void stop() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** The lease card: the device colour asked first (the model's colours from the stand-in), "White" chosen. */
    private static Activity colour(Activity home) throws Exception {
        FlowSteps.tapCard(home, "Check your device before you lease it");
        Activity flow = AppStart.awaitText(home, "White");
        AppStart.screenshot(flow, "lease-colour");
        AppStart.tap(flow, "White");
        AppStart.await(() -> false, 1500);
        return FlowSteps.current(flow);
    }

    @Test
    public void leaseFromItsCard() throws Exception {
        com.fenvilix.healthchecker.Jobs.clear();
        FlowSteps.phone();
        backend = FlowSteps.backend(false, false);
        Activity home = FlowSteps.paidHome(backend, ConfigFeature.Lease);
        Activity flow = colour(home);
        // The colour chosen first is put on the device; config and questions fetched, then the intro.
        String colour = String.valueOf(backend.requests());
        org.junit.Assert.assertTrue(colour, colour.matches("(?s).*PUT /api/v5/device/\\w+ \\{.*\"Colour\":\"white\".*/config.*"));
        org.junit.Assert.assertNotNull(AppStart.texts(flow).toString(),
                AppStart.findText(flow, "We will run a few tests to check your device before you lease it."));
        String asked = String.valueOf(backend.requests());
        org.junit.Assert.assertTrue(asked, asked.contains("/lease/device/") && asked.contains("/config")
                && asked.contains("/questions"));
        Activity intro = flow;
        AppStart.tap(flow, "Continue");
        // The tests, each skipped; the results upload they queued runs (as the system runs the job)
        // while the questions are on screen; each question given its first answer.
        Activity tests = FlowSteps.walk(flow, "Is the housing free of dents and deep scratches?");
        com.fenvilix.healthchecker.Jobs.run();
        for (int i = 0; i < 2; i++) {
            FlowSteps.page(tests).findViewById(com.fenvilix.R.id.answerButton).performClick();
            AppStart.await(() -> false, 1000);
            FlowSteps.later(1500);
        }
        flow = AppStart.awaitText(intro, "Diagnostic complete");
        // The upgrade was sent for the uploaded session with the answers; its confirmation id shows after the status screen.
        asked = String.valueOf(backend.requests());
        org.junit.Assert.assertTrue(asked, asked.matches("(?s).*/results/[1-9]\\d*/upgrade \\{.*\"Answer\":\"NO\".*"));
        AppStart.screenshot(flow, "lease-status");
        AppStart.tap(flow, "View summary"); // the summary lists the test the config names
        AppStart.screenshot(AppStart.awaitText(flow, "Touch screen works"), "lease-summary");
        AppStart.tap(flow, "Continue");
        flow = FlowSteps.walk(flow, "Confirmation ID: LS-");
        AppStart.screenshot(flow, "lease-confirmation");
    }

    /** A model the stand-in does not lease (424 on the config): the app's ineligible screen. */
    @Test
    public void ineligibleDevice() throws Exception {
        FlowSteps.phone();
        org.robolectric.shadows.ShadowBuild.setModel("Unlisted 1");
        backend = FlowSteps.backend(false, false);
        Activity home = FlowSteps.paidHome(backend, ConfigFeature.Lease);
        Activity flow = colour(home);
        AppStart.screenshot(flow, "lease-ineligible");
        org.junit.Assert.assertNotNull(AppStart.texts(flow).toString(), AppStart.findText(flow, "Not eligible"));
        org.junit.Assert.assertNotNull(AppStart.findText(flow, "Your device is not eligible for a lease."));
        org.junit.Assert.assertEquals("", FlowSteps.dialogText());
        String asked = String.valueOf(backend.requests());
        org.junit.Assert.assertTrue(asked, asked.contains("/config") && !asked.contains("/questions"));
    }
}
