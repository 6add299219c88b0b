/*
 * Config hook for the FaultCheck component: onEvent checks that the map is non-null, non-empty and
 * holds that key, and in every case returns without writing any setting.
 */
package com.fenvilix.healthchecker.state.config;

import android.content.Context;

import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;

import java.util.Map;

public class FaultCheckConfigParser implements IConfigEvent {
    private static final String COMPONENT_FAULT_CHECK = "FaultCheck";

    @Override
    public void onEvent(Context context, Map<String, ComponentDTO> components) {
        if (components == null || components.isEmpty()) {
            return;
        }

        if (!components.containsKey(COMPONENT_FAULT_CHECK)) {
            return;
        }
    }
}
