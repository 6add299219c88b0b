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
public class DeviceColourTest {
    private Backend backend;

    @After
    public void stop() {
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Trade-in with the provider the stand-in marks ColourRequired (the catalogue gives the model's
     * colours): the colour screen, the colour chosen is put on the device, then the estimate.
     */
    @Test
    public void colourChosenForTheProvider() throws Exception {
        FlowSteps.phone();
        backend = FlowSteps.backend(true, false);
        Activity home = FlowSteps.paidHome(backend, ConfigFeature.DeviceHealth,
                () -> new DiagnosticsSettingsAdapter(FlowSteps.app()).tradeEnabled());
        FlowSteps.tapCard(home, "Device health");
        Activity flow = AppStart.awaitText(home, "Select your country");
        android.widget.Spinner country = AppStart.shown(flow, com.fenvilix.R.id.regionSpinner);
        country.setSelection(1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.widget.AutoCompleteTextView provider = AppStart.shown(flow, com.fenvilix.R.id.providerMultiAutoTextView);
        org.junit.Assert.assertEquals("PhoneSwap", String.valueOf(provider.getAdapter().getItem(0)));
        provider.getOnItemClickListener().onItemClick(null, null, 0, 0);
        AppStart.tap(flow, "Continue");
        FlowSteps.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        flow = AppStart.awaitText(flow, "White");
        AppStart.screenshot(flow, "trade-colour");
        int before = backend.requests().size();
        AppStart.tap(flow, "White");
        flow = AppStart.awaitText(flow, "Start tests");
        String sent = String.valueOf(backend.requests().subList(before, backend.requests().size()));
        org.junit.Assert.assertTrue(sent, sent.matches("(?s).*PUT /api/v5/device/\\w+ \\{.*\"Colour\":\"white\".*/pricing.*"));
        org.junit.Assert.assertEquals("white", new DiagnosticsSettingsAdapter(FlowSteps.app()).getSelectedDeviceColour());
    }
}
