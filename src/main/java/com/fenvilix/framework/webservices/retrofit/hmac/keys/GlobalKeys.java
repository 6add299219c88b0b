/*
 * Returns the same constant key and secret on every call, with no storage lookup or network
 * request.
 */
package com.fenvilix.framework.webservices.retrofit.hmac.keys;

import java.io.IOException;

public class GlobalKeys implements IHmac {

    @Override
    public String getKey() throws IOException {
        return "YOUR_HMAC_KEY";
    }

    @Override
    public String getSecret() throws IOException {
        return "YOUR_HMAC_SECRET";
    }
}
