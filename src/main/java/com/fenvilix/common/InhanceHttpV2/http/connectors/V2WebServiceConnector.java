/*
 * Builds request URLs and the plaintext to sign for the V2 web service. URLs join the base URL,
 * service path, service name and action, each of the first three normalised to end in one slash.
 * The plaintext puts the method, the timestamp and a slash-prefixed path on separate lines.
 */
package com.fenvilix.common.InhanceHttpV2.http.connectors;

import android.text.TextUtils;
import android.util.Log;

import java.net.URL;

public class V2WebServiceConnector extends ConnectorBase {

    public V2WebServiceConnector(String baseUrl, String servicePath, String serviceName) {
        super(baseUrl, servicePath, serviceName);
    }

    public URL getUrl(String action) {
        try {
            String urlString = String.format("%1$s%2$s%3$s%4$s",
                    appendSlash(baseUrl),
                    appendSlash(servicePath),
                    appendSlash(serviceName),
                    action);
            // Removes the trailing slash left by appendSlash when the action is empty, and any
            // leading slash on the base URL.
            urlString = stripSlash(urlString);
            final URL url = new URL(urlString);
            return url;
        }
        catch (Exception e) {
            Log.e(V2WebServiceConnector.class.getSimpleName(), e.toString());
            // A malformed URL is logged and reported as null.
            return null;
        }
    }

    public String getPlaintextSignature(String httpMethod, String timeStamp, String action) {
        String plainText = String.format("%1$s\n%2$s\n/%3$s\n",
                httpMethod,
                timeStamp,
                buildPath(action));
        // The text ends in a newline, so only a slash at the start of the method would be removed
        // here.
        plainText = stripSlash(plainText);
        return plainText;
    }

    String buildPath(String action) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append(appendSlash(servicePath))
                .append(stripSlash(serviceName))
                .toString();
        if (TextUtils.isEmpty(action)) {
            return url;
        } else {
            // sb already holds the path and name, so this extends them: path api, name svc and
            // action run give api/svc/run.
            return sb.append("/").append(action).toString();
        }
    }
}
