package com.fenvilix.healthchecker.flows;

import android.app.Activity;

import com.fenvilix.AppStart;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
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
public class TradeInTest {

    private Backend backend;

    @After
    public void stop() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void tradeInFromTheHealthCard() throws Exception {
        FlowSteps.phone();
        backend = FlowSteps.backend(true, false);
        Activity home = FlowSteps.paidHome(backend, ConfigFeature.DeviceHealth,
                () -> new DiagnosticsSettingsAdapter(FlowSteps.app()).tradeEnabled());
        System.out.println("HOME " + AppStart.texts(home));
        FlowSteps.tapCard(home, "Device health");
        Activity flow = AppStart.awaitText(home, "Select your country");
        android.widget.Spinner country = AppStart.shown(flow, com.fenvilix.R.id.regionSpinner);
        country.setSelection(1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.widget.AutoCompleteTextView provider = AppStart.shown(flow, com.fenvilix.R.id.providerMultiAutoTextView);
        System.out.println("PROVIDERS " + AppStart.texts(flow) + " " + provider.getAdapter().getCount());
        provider.getOnItemClickListener().onItemClick(null, null, 1, 1);
        AppStart.tap(flow, "Continue");
        FlowSteps.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        // Two channels of the chosen provider: two prices, computed by the stand-in (200 online, 220 in store).
        flow = AppStart.awaitText(flow, "Start tests");
        AppStart.screenshot(flow, "trade-estimate");
        System.out.println("ESTIMATE " + AppStart.texts(flow));
        String shown = String.valueOf(AppStart.texts(flow));
        org.junit.Assert.assertTrue(shown, shown.contains("220") && shown.contains("200"));
        // Each channel's price asked (a second round goes out when the secondary answers first).
        int pricing = 0;
        for (Backend.Request r : backend.requests()) {
            pricing += r.path.endsWith("/pricing") ? 1 : 0;
        }
        org.junit.Assert.assertTrue("pricing " + pricing, pricing == 2 || pricing == 4);
        // The tests (skipped through their own buttons) and the condition questions, then the quotes.
        AppStart.tap(flow, "Start tests");
        flow = FlowSteps.walk(flow, "View test results");
        AppStart.screenshot(flow, "trade-quotes");
        System.out.println("QUOTES " + AppStart.texts(flow));
    }
}
