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
        AppStart.await(() -> false, 1500);
        System.out.println("NEXT " + AppStart.texts(flow));
        AppStart.screenshot(flow, "trade-1");
        System.out.println(backend.requests());
    }
}
