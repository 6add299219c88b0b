/*
 * Posts a tag code as JSON to getDevicesForUserByTagCode and reads the user's device list from the
 * JSON reply. post() serialises a TagCodeRequest with the inherited gson, sends it through
 * postJson, and then checks the inherited response and success fields. handleResponse parses the
 * reply into a GetDevicesResponse, which getDeviceList reads.
 */
package com.fenvilix.common.InhanceHttpV2.implementations;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.common.InhanceHttpV2.dto.ConnectionDetails;
import com.fenvilix.common.InhanceHttpV2.dto.GetDevicesResponse;
import com.fenvilix.common.InhanceHttpV2.dto.UserDevice;
import com.fenvilix.common.InhanceHttpV2.exceptions.NoUserForDeviceException;
import com.fenvilix.common.InhanceHttpV2.http.base.HmacPost;

import java.io.IOException;

public class GetDevicesForUser extends HmacPost
{
    private GetDevicesResponse devicesResponse;

    public GetDevicesForUser(ConnectionDetails connectionDetails)
    {
        super(connectionDetails);
        serviceName = "getDevicesForUserByTagCode";
    }

    @Override
    public void handleResponse(String response) throws IOException
    {
        // Any reply containing the text Error is treated as no user for the device, before any
        // parsing is tried.
        if (response.contains("Error"))
        {
            throw new NoUserForDeviceException(response);
        }
        try
        {
            devicesResponse = gson.fromJson(response, GetDevicesResponse.class);
        }
        catch (Exception e)
        {
            // Parse failures are wrapped, so they reach the caller as IOException.
            throw new IOException(e);
        }
    }

    public UserDevice[] getDeviceList()
    {
        // devicesResponse is null until a reply has been parsed, so calling this first throws
        // NullPointerException.
        return devicesResponse.UserDeviceList;
    }

    public boolean post(String tagCode) throws IOException
    {
        TagCodeRequest request = new TagCodeRequest(tagCode);

        postJson(gson.toJson(request));
        // The Error check comes before the success check, so an error reply raises
        // NoUserForDeviceException rather than a plain IOException.
        if (response.contains("Error"))
        {
            throw new NoUserForDeviceException(response);
        }
        if (!success)
        {
            throw new IOException(response);
        }

        return success;
    }

    @Override
    public String getIdentifier()
    {
        return "";
    }

    class TagCodeRequest
    {
        /**
         * Serialised as a JSON object with a single TagCode key.
         */
        @SerializedName("TagCode")
        String tagCode;

        TagCodeRequest(String tagCode)
        {
            this.tagCode = tagCode;
        }
    }
}
