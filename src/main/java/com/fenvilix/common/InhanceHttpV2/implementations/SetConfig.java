/*
 * Posts a device configuration as XML to the setConfig service and reports whether it succeeded.
 */
package com.fenvilix.common.InhanceHttpV2.implementations;

import android.text.TextUtils;

import com.fenvilix.common.InhanceHttpV2.dto.ConnectionDetails;
import com.fenvilix.common.InhanceHttpV2.dto.DeviceConfig;
import com.fenvilix.common.InhanceHttpV2.http.base.HmacPost;

public class SetConfig extends HmacPost
{
    public SetConfig(ConnectionDetails connectionDetails)
    {
        super(connectionDetails);
        serviceName = "setConfig";
    }

    public boolean post(DeviceConfig deviceConfig)
    {
        super.postXml(deviceConfig.getXml());

        return isSuccess();
    }

    @Override
    public void handleResponse(String response)
    {
        // Only an empty reply sets success. A non-empty reply leaves the flag as the base post set
        // it.
        if (TextUtils.isEmpty(response))
        {
            success = true;
        }
    }
}
