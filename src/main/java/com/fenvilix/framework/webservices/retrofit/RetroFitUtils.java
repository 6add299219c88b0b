/*
 * Reads the raw response body of a failed Retrofit call into a String.
 */
package com.fenvilix.framework.webservices.retrofit;

import java.io.IOException;
import java.io.InputStream;

import retrofit.RetrofitError;

public class RetroFitUtils {

    public static String getErrorBodyAsString(RetrofitError error) {
        // Null comes back when there is no response, no body, a zero declared length, an
        // IOException, or when the one read call fills fewer bytes than the declared length.
        if (error.getResponse() != null && error.getResponse().getBody() != null && error.getResponse().getBody().length() > 0L) {

            byte[] body = new byte[(int) error.getResponse().getBody().length()];
            InputStream input = null;
            try {
                input = error.getResponse().getBody().in();
                if (input.read(body) == body.length) {
                    return new String(body);
                }
            } catch (IOException ignore) {
            } finally {
                // Once opened, the stream is closed on every path, and errors from close are
                // swallowed.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
        return null;
    }
}
