/*
 * Adapts the multidevice registration feature for diagnostics. After the parent setup it swaps in
 * a diagnostics registration flow, registers the intro and permissions scenes, and marks the hub
 * settings as registered at once. It offers no summary cards.
 */
package com.fenvilix.diagnostics.features;

import android.content.Context;

import com.fenvilix.diagnostics.features.registration.plays.DiagnosticsRegistrationFlow;
import com.fenvilix.diagnostics.features.registration.plays.scenes.DiagnosticsPermissionsScene;
import com.fenvilix.diagnostics.features.registration.plays.scenes.FeatureScene;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;

import java.util.List;

public class RegistrationFeature extends com.fenvilix.core.multidevice.features.RegistrationFeature {

    public RegistrationFeature(Context context) {
        super(context);
    }

    @Override
    public void initialise() {

        super.initialise();
        registrationFlow = new DiagnosticsRegistrationFlow(context);
        setScene("FEATUREINTROSCENE", FeatureScene.get());
        setScene("PERMISSIONSSCENE", DiagnosticsPermissionsScene.get());
        Hub.getSettings(context).setRegistered(true);
    }

    @Override
    public List<ICardView> getSummaryCards() {

        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }
}
