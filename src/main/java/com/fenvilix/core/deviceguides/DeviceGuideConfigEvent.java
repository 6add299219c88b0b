/*
 * Copies the DeviceGuide entry from a received configuration map into stored settings, so that
 * later reads through DeviceGuideSettings return the latest enabled flag and URL template.
 */
package com.fenvilix.core.deviceguides;

import android.content.Context;

import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;

import java.util.Map;

public class DeviceGuideConfigEvent implements IConfigEvent
{
    @Override
    public void onEvent(Context context, Map<String, ComponentDTO> configItems)
    {
        // When the map has no DeviceGuide entry, the stored settings are left as they were, not
        // cleared.
        if (configItems.containsKey("DeviceGuide"))
        {
            ComponentDTO deviceGuideConfig = configItems.get("DeviceGuide");

            DeviceGuideSettings settings = new DeviceGuideSettings(context);
            settings.setDeviceGuidesEnabled(deviceGuideConfig.isEnabled());
            settings.setGuidesUrl((String) deviceGuideConfig.getProperty("DeviceGuideUrl"));
        }
    }
}
