package com.fenvilix.framework.hub;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenvilix.AppStart;
import com.fenvilix.common.parsers.ConfigParser;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.features.location.utils.SignalFlareTimeout;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.core.dto.FeatureDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HubTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private List<String> ids(List<IFeature> features) {
        List<String> ids = new ArrayList<>();
        for (IFeature feature : features) {
            ids.add(feature.getFeatureId());
        }
        return ids;
    }

    /** The manifest's features load, sort by featureOrder (past ten entries too), paid ones stay off. */
    @Test
    public void loadsOrdersAndInitialisesEnabledFeatures() {
        List<String> enabled = ids(FeatureCollection.getInstance(app).getFeatures());
        List<String> order = Arrays.asList(app.getResources().getStringArray(
                com.fenvilix.R.array.featureOrder));
        List<Integer> positions = new ArrayList<>();
        for (String id : enabled) {
            positions.add(order.indexOf(id));
        }
        List<Integer> sorted = new ArrayList<>(positions);
        Collections.sort(sorted);
        assertEquals(sorted, positions);
        assertTrue(enabled.containsAll(Arrays.asList("Core", "Engagement", "Location", "Metrics")));
        assertFalse(enabled.contains("Fraud"));
        // Engagement's initialise stored its message protocol version.
        assertEquals(app.getResources().getInteger(com.fenvilix.R.integer.message_protocol_version),
                (int) Hub.getSettings(app).getMessageProtocolVersion());
    }

    /** A config enables Fraud, the hub initialises it and its parser receives the components. */
    @Test
    public void configParserSetsStatesAndHandsComponentsOn() {
        FeatureDTO flare = new FeatureDTO();
        flare.setFeature("SignalFlare");
        Map<String, Object> properties = new HashMap<>();
        properties.put("lowLevel", "15");
        flare.setProperties(properties);
        ComponentDTO fraud = component("Fraud", true, false);
        fraud.setFeatureDTOs(Collections.singletonList(flare));
        ConfigDTO config = new ConfigDTO();
        config.setComponentDTOs(Arrays.asList(fraud, component("FaultCheck", false, true)));

        new ConfigParser(app).parse(config);
        final SharedPreferences prefs = app.getSharedPreferences(SignalFlareTimeout.PREFS_NAME, Context.MODE_PRIVATE);
        assertTrue(AppStart.await(() -> prefs.contains("signalFlareLowLevel")));

        assertEquals(ConfigFeatureState.ENABLED, Hub.getSettings(app).getFeatureState(ConfigFeature.Fraud));
        assertEquals(ConfigFeatureState.AVAILABLE, Hub.getSettings(app).getFeatureState(ConfigFeature.FaultCheck));
        assertTrue(ids(FeatureCollection.getInstance(app).getFeatures()).contains("Fraud"));
        assertEquals("15", prefs.getString("signalFlareLowLevel", null));
    }

    private ComponentDTO component(String name, boolean enabled, boolean upsell) {
        ComponentDTO component = new ComponentDTO();
        component.setName(name);
        component.setEnabled(enabled);
        component.setUpsellAvailable(upsell);
        return component;
    }
}
