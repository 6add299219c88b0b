/*
 * Signs each outgoing OkHttp request with an Authorization header and an X-date timestamp, then
 * appends the extra headers held by the ServiceConfig. The plaintext is built from the method, the
 * timestamp and the URI path, and is hashed with the IHmac secret. The result is Base64 of the key
 * joined to that digest. Any IOException from the key provider, such as SignInRequiredException,
 * escapes intercept, so the request is never sent.
 */
package com.fenvilix.framework.webservices.retrofit.hmac;

import android.text.TextUtils;

import com.fenvilix.common.InhanceHttpV2.http.connectors.Base64;
import com.fenvilix.common.InhanceHttpV2.http.connectors.Hmac;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.IHmac;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

public class HmacInterceptor implements Interceptor {
    private final ServiceConfig serviceConfig;

    public HmacInterceptor(ServiceConfig serviceConfig) {
        this.serviceConfig = serviceConfig;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Get the request from the chain.
        Request request = chain.request();
        // create HMAC signature and add it to the request header's
        String timestamp = Long.valueOf(Calendar.getInstance().getTimeInMillis()).toString();
        // The same millisecond timestamp string is both signed and sent as X-date, so the receiver
        // can rebuild the plaintext from the header.
        String hmacSignature = signRequest(request, serviceConfig.getHmac(), timestamp);

        // create request builder and obtain serviceConfig headers
        Request.Builder builder = request.newBuilder()
                .url(request.urlString())
                .addHeader("Authorization", hmacSignature)
                .addHeader("X-date", timestamp);
        // addHeader appends rather than replaces, so a config header named Authorization would add
        // a second value; null and empty values are skipped.
        HashMap<String, String> headers = serviceConfig.getHeaders();
        for (String key : headers.keySet()) {
            if (!TextUtils.isEmpty(headers.get(key))) {
                builder.addHeader(key, headers.get(key));
            }
        }

        request = builder.build();

        // Continue with the signed request.
        return chain.proceed(request);
    }

    private String signRequest(Request request, IHmac keys, String timestamp) throws IOException {
        String signature = getPlaintextSignature(request.method(), timestamp, request);
        String encodedSignature = getEncodedSignature(signature, keys.getKey(), keys.getSecret());
        // getEncodedSignature swallows every exception and returns null, which becomes an
        // IOException here so the chain fails instead of proceeding unsigned.
        if (encodedSignature == null) {
            throw new IOException("Unable to create HMAC signature for request");
        }
        return encodedSignature;
    }

    public String getPlaintextSignature(String httpMethod, String timestamp, Request request) throws IOException {
        // Each field ends with a newline, so GET, 123 and /a/b give "GET\n123\n/a/b\n".
        String signature = String.format("%1$s\n%2$s\n%3$s\n", httpMethod, timestamp, request.uri().getPath());

        // strips the first & last '/' if they exist
        return stripSlash(signature);
    }

    /**
     * Removes at most one '/' from each end of the whole string; null or empty input returns ""
     * before the substring calls can run on a zero-length string.
     */
    protected String stripSlash(String signature) {
        if (TextUtils.isEmpty(signature)) {
            return "";
        }
        String cleanSig = signature;
        if (cleanSig.substring(0, 1).equals("/")) {
            cleanSig = cleanSig.substring(1, cleanSig.length());
        }
        if (cleanSig.substring(cleanSig.length() - 1).equals("/")) {
            cleanSig = cleanSig.substring(0, cleanSig.length() - 1);
        }
        return cleanSig;
    }

    public String getEncodedSignature(String plaintextSignature, String key, String secret) {
        Hmac hmac = new Hmac();
        Base64 base = new Base64();
        try {
            // Produces Base64 of "key:digest", where the digest is getHmacMD5(secret, plaintext).
            return base.encode(key + ":" + hmac.getHmacMD5(secret, plaintextSignature));
        } catch (Exception e) {
            return null;
        }
    }
}
