package com.fenvilix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The backend stand-in's calls for device test results and screen-image uploads. The mirror test's
 * crack verdict is computed from the picture received: the screen shows white while it is taken,
 * so its area is the box around the pixels brighter than "Lit", and it is cracked when more than
 * "CrackShare" of that box is darker than "Dark" (stubs/backend/devicetests.json's "Screen").
 * A picture with no pixel brighter than "Lit" shows no screen: it is answered as the image error
 * (ImageErrorInfo, HTTP 400), as an unreadable image is.
 */
class DeviceTestRoutes implements Backend.Routes {

    /** Test session id to the device it belongs to and the results last sent for it. */
    final Map<Long, String> sessionDevice = new LinkedHashMap<>();
    final Map<Long, JsonArray> sessionResults = new LinkedHashMap<>();
    long nextSession = 5001;
    final JsonObject screen;

    DeviceTestRoutes() {
        screen = Backend.data("devicetests.json").getAsJsonObject("Screen");
    }

    @Override
    public Backend.Reply route(Backend backend, String method, String path, String body, String baseUrl) {
        String[] p;
        if ((p = Backend.match(path, "/api/v5/diagnostics/device/*/results")) != null && method.equals("POST")) {
            if (!backend.devices.containsKey(p[0])) {
                return backend.noDevice(p[0]);
            }
            JsonArray results = results(body);
            long session = nextSession++;
            sessionDevice.put(session, p[0]);
            sessionResults.put(session, results);
            JsonObject dto = new JsonObject();
            dto.addProperty("TestSessionId", session);
            return backend.ok(dto);
        }
        if ((p = Backend.match(path, "/api/v5/diagnostics/results/*")) != null && method.equals("PUT")) {
            Long session = Long.valueOf(p[0]);
            if (!sessionResults.containsKey(session)) {
                return backend.error(404, "404", "No test session " + p[0]);
            }
            sessionResults.put(session, results(body));
            return backend.ok(new JsonObject());
        }
        if ((p = Backend.match(path, "/api/v5/diagnostics/device/*/screen")) != null && method.equals("POST")) {
            return screen(backend, p[0], backend.rawBody);
        }
        return null;
    }

    /** A list of TestResult {Name, Result, Values}; each must name its test and state. */
    static JsonArray results(String body) {
        JsonArray results = new JsonParser().parse(body).getAsJsonArray();
        for (JsonElement result : results) {
            JsonObject r = result.getAsJsonObject();
            if (!r.has("Name") || !r.has("Result")) {
                throw new IllegalArgumentException("A result without Name or Result: " + r);
            }
        }
        return results;
    }

    /**
     * The multipart part "image": a readable image is answered as ImageInfo with the image itself
     * as the result image and the crack verdict; anything else as ImageErrorInfo with HTTP 400.
     */
    Backend.Reply screen(Backend backend, String tagCode, byte[] raw) {
        if (!backend.devices.containsKey(tagCode)) {
            return backend.noDevice(tagCode);
        }
        byte[] image = part(raw, "image");
        BufferedImage picture;
        try {
            picture = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
        } catch (IOException e) {
            picture = null;
        }
        JsonObject info = new JsonObject();
        Boolean cracked = picture == null ? null : cracked(picture);
        if (cracked == null) {
            JsonArray errors = new JsonArray();
            errors.add(image == null ? "No image part" : picture == null ? "The image cannot be read" : "No screen in the picture");
            info.add("Errors", errors);
            info.addProperty("ErrorCode", 400);
            return backend.json(400, info);
        }
        info.addProperty("ResultImage", Base64.getEncoder().encodeToString(image));
        info.addProperty("Cracked", cracked);
        return backend.ok(info);
    }

    /** Whether more than CrackShare of the lit screen's box is dark; null when nothing is lit. */
    Boolean cracked(BufferedImage picture) {
        int left = picture.getWidth(), top = picture.getHeight(), right = -1, bottom = -1, dark = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if (luma(picture.getRGB(x, y)) > screen.get("Lit").getAsInt()) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return null;
        }
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                dark += luma(picture.getRGB(x, y)) < screen.get("Dark").getAsInt() ? 1 : 0;
            }
        }
        return dark > screen.get("CrackShare").getAsDouble() * (right - left + 1) * (bottom - top + 1);
    }

    static int luma(int rgb) {
        return (299 * (rgb >> 16 & 255) + 587 * (rgb >> 8 & 255) + 114 * (rgb & 255)) / 1000;
    }

    /** The content of the named part of a multipart/form-data body, or null. */
    static byte[] part(byte[] raw, String name) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        if (!text.startsWith("--") || lineEnd < 0) {
            return null;
        }
        String boundary = text.substring(0, lineEnd);
        int at = text.indexOf("name=\"" + name + "\"");
        if (at < 0) {
            return null;
        }
        int start = text.indexOf("\r\n\r\n", at) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return start < 4 || end < 0 ? null : Arrays.copyOfRange(raw, start, end);
    }
}
