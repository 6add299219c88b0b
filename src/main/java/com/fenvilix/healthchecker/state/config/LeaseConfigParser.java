/*
 * Config hook for the Lease component, built like the FaultCheck one: onEvent returns on a null or
 * empty map or on one without a Lease entry, and otherwise also writes nothing.
 */
package com.fenvilix.healthchecker.state.config;

import android.content.Context;

import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;

import java.util.Map;

public class LeaseConfigParser implements IConfigEvent {
    private static final String COMPONENT_LEASE = "Lease";

    @Override
    public void onEvent(Context context, Map<String, ComponentDTO> components) {
        if (components == null || components.isEmpty()) {
            return;
        }

        if (!components.containsKey(COMPONENT_LEASE)) {
            return;
        }

    }

    /**
     * True only when the named component is present and enabled, and its feature entries are not
     * looked at.
     */
    private boolean enabled(Map<String, ComponentDTO> components, String componentName) {
        ComponentDTO component = components.get(componentName);
        return component != null && component.isEnabled();
    }
}
