package com.fenvilix.common.InhanceHttpV2.http.base;

import android.text.TextUtils;

import com.fenvilix.common.InhanceHttpV2.dto.ConnectionDetails;
import com.fenvilix.common.InhanceHttpV2.http.connectors.V2WebServiceConnector;
import com.fenvilix.common.InhanceHttpV2.parsers.SimpleXml;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Calendar;

/**
 * Class for getting the HMAC keys. The values are handled separately
 * from a normal request, so the get() function has been overridden
 */
public class GetCustomerDetails extends HmacGet {

    public GetCustomerDetails(ConnectionDetails connectionDetails) {
        super(connectionDetails);
    }

    public void getKeys() throws IOException {
        synchronized (haveKeys) {
            if (!haveKeys) {
                String response = get();
                // get() does not handle the response, so store the keys here
                // for the following requests to use
                handleResponse(response);
            }
        }
    }

    @Override
    public String get() throws IOException {
        getConnection();
        response = responseReader.read();
        return response;
    }

    /**
     * @return HttpURLConnection
     *
     * Is overridden as we need a different service name in this case
     */
    @Override
    protected HttpURLConnection getConnection() throws IOException {
        success = false;
        signatureProvider = new V2WebServiceConnector(connectionDetails.baseUrl,
                                                      "/services/rest/client/v2/",
                                                      "getCustomerDetails");
        url = signatureProvider.getUrl(getIdentifier());
        String requestDate = "" + Calendar.getInstance().getTimeInMillis();
        String requestSignature = signatureProvider.getPlaintextSignature(requestMethod, requestDate, getIdentifier());
        String authHeader = signatureProvider.getEncodedSignature(requestSignature, "", "");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(requestMethod);
        connection.setRequestProperty("Authorization", authHeader);
        connection.setRequestProperty("X-DATE", requestDate);
        responseReader = new ResponseReader(connection);
        return connection;
    }

    @Override
    public void handleResponse(String response) throws IOException {
        SimpleXml xml = new SimpleXml(response);
        String key = xml.getValue("ApiKey");
        String secret = xml.getValue("ApiKeySecret");
        if(!TextUtils.isEmpty(key)) {
            HmacBase.key = key;
            HmacBase.secret = secret;
            haveKeys = true;
        }
    }

    @Override
    protected String getIdentifier() {
        return connectionDetails.brandId;
    }
}
