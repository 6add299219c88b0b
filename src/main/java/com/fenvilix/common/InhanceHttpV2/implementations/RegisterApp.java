/*
 * Registers a device by posting its XML to the registerApp service and keeps the tag code the
 * server returns. handleResponse reads TagCode from the XML reply and copies it into the shared
 * connectionDetails. It marks the post failed with an IOException when the tag code is missing.
 */
package com.fenvilix.common.InhanceHttpV2.implementations;

import android.text.TextUtils;

import com.fenvilix.common.InhanceHttpV2.dto.ConnectionDetails;
import com.fenvilix.common.InhanceHttpV2.dto.Device;
import com.fenvilix.common.InhanceHttpV2.parsers.SimpleXml;

import java.io.IOException;

public class RegisterApp extends V2Poster
{
    private String tagCode = "";

    public RegisterApp(ConnectionDetails connectionDetails)
    {
        super(connectionDetails);
    }

    public boolean post(Device device)
    {
        // Cleared first, so a failed registration does not leave an earlier tag code visible
        // through getTagCode.
        tagCode = null;
        postXml(device.getXml(), "registerApp");

        return isSuccess();
    }

    @Override
    public void handleResponse(String response) throws IOException
    {
        try
        {
            SimpleXml sx = new SimpleXml(response);
            tagCode = sx.getValue("TagCode");
            // Copied before the empty check, so a null or empty value still overwrites
            // connectionDetails.tagCode.
            connectionDetails.tagCode = tagCode;
            if (TextUtils.isEmpty(tagCode))
            {
                success = false;
                throw new IOException(response);
            }
        }
        catch (Exception e)
        {
            // The IOException for an empty tag code is caught here as well and rethrown as a new
            // IOException with the same response text.
            e.printStackTrace();
            success = false;
            throw new IOException(response);
        }
    }

    public String getTagCode()
    {
        return tagCode;
    }

    @Override
    public String getIdentifier()
    {
        return "";
    }
}
