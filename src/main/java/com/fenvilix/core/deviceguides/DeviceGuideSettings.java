/*
 * Stores the device guide URL template and enabled flag through the settings and editor inherited
 * from SettingsAdapter. An unset URL reads as an empty string and unset guides read as disabled.
 */
package com.fenvilix.core.deviceguides;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;

public class DeviceGuideSettings extends SettingsAdapter
{
    public DeviceGuideSettings(Context context)
    {
        super(context);
    }

    public void setGuidesUrl(String guidesUrl)
    {
        // Each setter commits immediately, so a read through a new instance sees the value.
        editor.putString("guidesUrl", guidesUrl).commit();
    }

    public String getGuidesUrl()
    {
        return settings.getString("guidesUrl", "");
    }

    public void setDeviceGuidesEnabled(boolean deviceGuidesEnabled)
    {
        editor.putBoolean("deviceGuidesEnabled", deviceGuidesEnabled).commit();
    }

    public boolean isDeviceGuidesEnabled()
    {
        return settings.getBoolean("deviceGuidesEnabled", false);
    }
}
