/*
 * Checks a client id and key pair against the validateClientId2 service using the inherited
 * HmacGet request. isValidClientId stores the pair and runs get(). handleResponse reads the XML
 * reply and sets errorCode, where zero means valid. On success it also saves the returned brand id
 * in settings.
 */
package com.fenvilix.common.InhanceHttpV2.implementations;

import com.fenvilix.common.InhanceHttpV2.dto.ConnectionDetails;
import com.fenvilix.common.InhanceHttpV2.http.base.HmacGet;
import com.fenvilix.common.InhanceHttpV2.parsers.SimpleXml;
import com.fenvilix.common.state.ISettings;

public class GetClientId extends HmacGet
{

    String clientId;
    String clientKey;
    ISettings settings;
    private int errorCode;

    public GetClientId(ISettings settings, ConnectionDetails connectionDetails)
    {
        super(connectionDetails);
        this.settings = settings;
    }

    public boolean isValidClientId(String clientId, String clientKey)
    {
        this.clientId = clientId;
        this.clientKey = clientKey;
        serviceName = "validateClientId2";
        try
        {
            // Reset before the request so an earlier call's code cannot decide this result.
            errorCode = 0;
            get();
            return (errorCode == 0);
        }
        catch (Exception e)
        {
            // Any exception from the request counts as error code 3.
            errorCode = 3;
            return false;
        }
    }

    @Override
    public void handleResponse(String response)
    {
        // Defaults to 3, so a reply with neither brandId nor errorCode counts as a failure.
        errorCode = 3;
        SimpleXml sx = new SimpleXml(response);
        String brandId = sx.getValue("brandId");
        if (brandId == null)
        {
            String errorCodeS = sx.getValue("errorCode");
            if (errorCodeS != null)
            {
                // A non-numeric errorCode value makes parseInt throw NumberFormatException.
                errorCode = Integer.parseInt(errorCodeS);
            }
        }
        else
        {
            settings.setBrandId(brandId);
            errorCode = 0;
            // haveKeys is an inherited field, cleared once the pair is accepted.
            haveKeys = false;
        }
    }

    @Override
    public String getIdentifier()
    {
        return clientId + "/" + clientKey;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
