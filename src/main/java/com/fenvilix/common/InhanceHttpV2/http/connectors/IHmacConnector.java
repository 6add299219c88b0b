/*
 * Contract for connectors that build service URLs and produce the plaintext and encoded HMAC
 * signatures for requests.
 */
package com.fenvilix.common.InhanceHttpV2.http.connectors;

import java.net.URL;

public interface IHmacConnector {

    String getEncodedSignature(String signingType, String clientId, String clientKey);
    String getPlaintextSignature(String httpType, String timeStamp, String action);
    URL getUrl(String action);
    void setServiceName(String newService);

}
