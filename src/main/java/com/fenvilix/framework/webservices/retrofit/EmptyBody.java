/*
 * Supplies one shared, stateless request body that has zero length and writes nothing, yet still
 * reports a JSON MIME type, for calls that need a body without content.
 */
package com.fenvilix.framework.webservices.retrofit;

import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedOutput;

public class EmptyBody implements TypedOutput {
    public static final TypedOutput INSTANCE = new EmptyBody();

    private EmptyBody() {
    }

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public long length() {
        return 0;
    }

    @Override
    public String mimeType() {
        return "application/json";
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
    }
}
