/*
 * Builds one Gson configured for the server's JSON conventions and gives the same instance to all
 * callers once it exists. Field names are written in upper camel case, dates go through
 * GsonDateAdapter, and byte arrays go through ByteArrayAdapter as Base64 text.
 */
package com.fenvilix.framework.state;

import android.util.Base64;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Provider for a lazily created, shared Gson instance.
 *
 */
public class GsonProvider {

    /**
     * volatile makes an instance assigned on one thread visible to getGson calls on other threads.
     */
    static volatile Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            // UPPER_CAMEL_CASE maps a Java field tagCode to the JSON key TagCode. With HTML
            // escaping disabled, characters such as < and = appear as-is in output strings. The
            // byte[] adapter writes a byte array as one Base64 string instead of a JSON array of
            // numbers.
            gson = new GsonBuilder()
                    .disableHtmlEscaping()
                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    .registerTypeAdapter(Date.class, new GsonDateAdapter())
                    .registerTypeHierarchyAdapter(
                            byte[].class,
                            new ByteArrayAdapter())
                    .create();
        }
        return gson;
    }

    // Encodes byte arrays as Base64 strings without line wrapping
    private static class ByteArrayAdapter implements
            JsonSerializer<byte[]>,
            JsonDeserializer<byte[]>
    {

        public byte[] decodeBytes(JsonElement json, Type ftype, JsonDeserializationContext context) throws JsonParseException {
            // A malformed Base64 string makes android.util.Base64 throw IllegalArgumentException.
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }

        public JsonElement encodeBytes(byte[] src, Type ftype, JsonSerializationContext context) {
            // For example, the bytes 1, 2, 3 encode to "AQID". NO_WRAP keeps out the line breaks
            // that long values would otherwise get.
            String s = Base64.encodeToString(src, Base64.NO_WRAP);
            return new JsonPrimitive(s);
        }

        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            return decodeBytes(json, typeOfT, context);
        }

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context)
        {
            return encodeBytes(src, typeOfSrc, context);
        }
    }
}
