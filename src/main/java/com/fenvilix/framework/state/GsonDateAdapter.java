/*
 * Converts Date values to and from JSON strings for Gson, handing the parsing and formatting to
 * DateUtils. Reading accepts whatever DateUtils.toDate can parse. Writing emits the UTC form
 * produced by DateUtils.formatUTC.
 */
package com.fenvilix.framework.state;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.fenvilix.framework.date.DateUtils;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;

/**
 * Gson adapter for dates. Parses any of the formats in DateUtils.DATE_FORMATS.
 * All dates are serialized in UTC.
 *
 */
public class GsonDateAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsString throws if the element is not a primitive, for example a JSON object.
        Date date = DateUtils.toDate(json.getAsString());
        if (date != null) {
            return date;
        } else {
            throw new JsonParseException("Unparseable date: \"" + json.getAsString() + "\". Supported formats: " + Arrays.toString(DateUtils.DATE_FORMATS));
        }
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(DateUtils.formatUTC(src));
    }
}
