/*
 * Wraps one Gson instance set up for pretty-printed JSON, Java field names kept exactly as
 * declared, and dates in the given pattern with milliseconds and zone offset. serialize and
 * deserialize share that setup, so a round trip uses the same date format.
 */
package com.fenvilix.common.InhanceHttpV2.parsers;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonSerializer {
    String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    Gson gson;

    public GsonSerializer() {
        gson = new GsonBuilder()
                .setDateFormat(dateFormat)
                .setPrettyPrinting()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .create();
    }

    public String serialize(Object o) {
        return gson.toJson(o);
    }

    public <T> T deserialize(String json, Class<T> dtoClass) {
        return gson.fromJson(json,dtoClass);
    }
}
