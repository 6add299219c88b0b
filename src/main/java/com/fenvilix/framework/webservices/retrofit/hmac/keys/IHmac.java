/*
 * A key and secret pair for request signing; either getter may throw IOException.
 */
package com.fenvilix.framework.webservices.retrofit.hmac.keys;

import java.io.IOException;

public interface IHmac {
    String getKey() throws IOException;
    String getSecret() throws IOException;
}
