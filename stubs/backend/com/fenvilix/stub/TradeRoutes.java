package com.fenvilix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The backend stand-in's calls for trade-in, lease and insurance, computed from the device the
 * call names (its model and country), what the app sends and stubs/backend/trade.json. The paid
 * plan is the licence for all of them: a device not on it is refused (403).
 */
public class TradeRoutes implements Backend.Routes {

    static final JsonObject DATA = Backend.data("trade.json");

    /** Last path segments (e.g. "pricing") whose next call is answered with a server error. */
    final java.util.Set<String> failNext = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    /** A test's choice: the next trade/lease/insurance call ending in this segment fails once (500). */
    public static void failNext(Backend backend, String last) {
        for (Backend.Routes routes : backend.areas) {
            if (routes instanceof TradeRoutes) {
                ((TradeRoutes) routes).failNext.add(last);
            }
        }
    }

    @Override
    public Backend.Reply route(Backend b, String method, String path, String body, String baseUrl) {
        String[] p;
        Backend.Device device;
        if ((p = Backend.match(path, "/api/v5/tradein/device/*/providers")) != null
                || (p = Backend.match(path, "/api/v5/tradein/device/*/tests")) != null
                || (p = Backend.match(path, "/api/v5/tradein/device/*/pricing")) != null
                || (p = Backend.match(path, "/api/v5/tradein/device/*/results/*/quote")) != null
                || (p = Backend.match(path, "/api/v5/lease/device/*/config")) != null
                || (p = Backend.match(path, "/api/v5/lease/device/*/questions")) != null
                || (p = Backend.match(path, "/api/v5/lease/device/*/results/*/upgrade")) != null
                || (p = Backend.match(path, "/api/v5/byod/client/checktype/*/*")) != null
                || (p = Backend.match(path, "/api/v5/byod/client/validateInsuarance/*")) != null) {
            device = b.devices.get(p[0]);
        } else {
            return null;
        }
        if (device == null) {
            return b.noDevice(p[0]);
        }
        if (!device.paid) {
            return b.error(403, "403", "Device " + device.tagCode + " is not on the paid plan");
        }
        String model = model(device);
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (failNext.remove(last)) {
            return b.error(500, "500", "Server error on " + path);
        }
        if (path.startsWith("/api/v5/tradein/")) {
            switch (last) {
                case "providers":
                    return b.ok(providers(device, baseUrl));
                case "tests":
                    return b.ok(DATA.get("Tests"));
                case "pricing":
                    return tradeInfo(b, device, model, null, baseUrl);
                default:
                    return tradeInfo(b, device, model, Backend.object(body), baseUrl);
            }
        }
        JsonObject lease = DATA.getAsJsonObject("Lease");
        boolean leaseEligible = contains(lease.getAsJsonArray("Models"), model);
        if (path.startsWith("/api/v5/lease/") && !last.equals("upgrade") && !leaseEligible) {
            return new Backend.Reply(424, "application/json", "");
        }
        switch (last) {
            case "config": {
                JsonObject config = new JsonObject();
                config.addProperty("Name", "Lease");
                config.addProperty("Enabled", true);
                config.add("Tests", lease.get("Tests"));
                config.addProperty("Provider", lease.get("Provider").getAsString());
                config.addProperty("StoreLocator", baseUrl + lease.get("StoreLocator").getAsString());
                config.addProperty("ImeiPunchout", baseUrl + lease.get("ImeiPunchout").getAsString());
                return b.ok(config);
            }
            case "questions":
                return b.ok(questions());
            case "upgrade": {
                // Eligible when no answer given takes the whole value off.
                JsonObject reply = new JsonObject();
                boolean ok = leaseEligible;
                for (JsonElement a : Backend.object(body).getAsJsonArray("ConditionAssessment")) {
                    JsonObject qa = a.getAsJsonObject();
                    ok &= deduction(qa.get("Question").getAsString(), qa.get("Answer").getAsString()) < 100;
                }
                reply.addProperty("ConfirmationId", ok ? "LS-" + device.tagCode + "-" + p[1] : "");
                return b.ok(reply);
            }
            default:
                break;
        }
        if (path.startsWith("/api/v5/byod/client/checktype/")) {
            JsonObject flow = new JsonObject();
            boolean glass = contains(DATA.getAsJsonObject("Insurance").getAsJsonArray("GlassOnlyModels"), model);
            flow.addProperty("FlowType", glass ? "Type1" : "Type2");
            flow.addProperty("PolicyNumber", "");
            return b.ok(flow);
        }
        // Validation: the usage summary sent passes when none of its values means a fault: a test
        // that failed; a part broken, cracked or with dead pixels found; a part or battery reading
        // not working, normal or good, or not holding charge; a dead or failed battery. A sensor's
        // false is not judged: the app sends it for a sensor the device lacks as for a broken one.
        JsonObject sent = Backend.object(body);
        boolean valid = !body.trim().isEmpty();
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
            String v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
            // The user's own answer on holding charge stands over the automatic reading.
            String key = e.getKey().equals("BatteryHoldingCharge") && sent.has("BatteryHoldingCharge_Override") ? "" : e.getKey();
            valid &= !(v.equals("FAIL") || key.matches(".*(Broken|Cracked|Found)") && v.equalsIgnoreCase("true")
                    || key.matches(".*(Working|Normal|Good|HoldingCharge.*)") && v.equalsIgnoreCase("false")
                    || key.equals("BatteryHealth") && v.matches("DEAD|OVER_VOLTAGE|UNSPECIFIED_FAILURE"));
        }
        JsonObject result = new JsonObject();
        result.addProperty("Valid", valid);
        return b.ok(result);
    }

    static String model(Backend.Device device) {
        JsonObject m = device.data.getAsJsonObject("Model");
        return m != null && m.has("ModelNumber") ? m.get("ModelNumber").getAsString() : "";
    }

    /** The providers of the device's country, their pages on this server. */
    static JsonArray providers(Backend.Device device, String baseUrl) {
        String country = device.data.has("Country") ? device.data.get("Country").getAsString() : "";
        JsonArray list = new JsonArray();
        for (JsonElement e : DATA.getAsJsonArray("Providers")) {
            JsonObject provider = e.getAsJsonObject().deepCopy();
            for (JsonElement c : provider.getAsJsonArray("Channels")) {
                for (String url : new String[] {"PunchOutUrl", "StoreLocatorUrl"}) {
                    c.getAsJsonObject().addProperty(url, baseUrl + c.getAsJsonObject().get(url).getAsString());
                }
            }
            if (provider.get("Region").getAsString().equalsIgnoreCase(country)) {
                list.add(provider);
            }
        }
        return list;
    }

    /** Pricing (answers null) or a quote from the answers sent, for the provider's channel asked. */
    static Backend.Reply tradeInfo(Backend b, Backend.Device device, String model, JsonObject answers, String baseUrl) {
        Map<String, String> q = query(b.query);
        JsonObject channel = null;
        for (JsonElement e : providers(device, baseUrl)) {
            JsonObject provider = e.getAsJsonObject();
            if (provider.get("Name").getAsString().equals(q.get("provider"))) {
                for (JsonElement c : provider.getAsJsonArray("Channels")) {
                    if (c.getAsJsonObject().get("Name").getAsString().equals(q.get("channel"))) {
                        channel = c.getAsJsonObject();
                    }
                }
            }
        }
        if (channel == null) {
            return b.error(404, "404", "No channel " + q.get("channel") + " of provider " + q.get("provider"));
        }
        JsonObject models = DATA.getAsJsonObject("Models");
        double value = models.has(model)
                ? models.get(model).getAsDouble() * DATA.getAsJsonObject("ChannelFactor").get(channel.get("Type").getAsString()).getAsDouble()
                : 0;
        int off = 0;
        if (answers != null && answers.has("ModifierAnswers")) {
            for (JsonElement a : answers.getAsJsonArray("ModifierAnswers")) {
                JsonObject ca = a.getAsJsonObject();
                off += deduction(ca.get("QuestionId").getAsString(), ca.get("AnswerValue").getAsString());
            }
        }
        value = Math.max(0, value * (100 - Math.min(100, off)) / 100);
        long now = System.currentTimeMillis();
        boolean expired = contains(DATA.getAsJsonArray("ExpiredQuoteModels"), model);
        String expiry = Backend.date(expired ? now - 1000 : now + DATA.get("QuoteDays").getAsLong() * 24 * 3600 * 1000);
        String text = value == 0 ? "0" : String.format(Locale.US, "%.2f", value);
        String currency = DATA.get("Currency").getAsString();
        JsonObject info = new JsonObject();
        info.addProperty("Eligible", models.has(model) ? "TRUE" : "FALSE");
        info.addProperty("CurrencyCode", currency);
        info.addProperty("Value", text);
        info.addProperty("Expiry", expiry);
        info.addProperty("IsEstimate", answers == null);
        info.addProperty("FlowType", channel.get("Type").getAsString());
        info.addProperty("PunchOutTo", channel.get("PunchOutUrl").getAsString());
        info.addProperty("StoreLocator", channel.get("StoreLocatorUrl").getAsString());
        JsonObject price = new JsonObject();
        price.addProperty("CurrencyCode", currency);
        price.addProperty(answers == null ? "UpToValue" : "QuotedValue", text);
        price.addProperty("ExpiryDate", expiry);
        info.add("Price", price);
        if (answers == null) {
            info.add("Questions", questions());
        } else {
            info.addProperty("QuoteId", "Q" + device.tagCode + channel.get("Position").getAsInt() + (int) value);
        }
        return b.ok(info);
    }

    /** The questions as the app reads them (without the stand-in's deductions). */
    static JsonArray questions() {
        JsonArray list = DATA.getAsJsonArray("Questions").deepCopy();
        for (JsonElement q : list) {
            for (JsonElement a : q.getAsJsonObject().getAsJsonArray("Answers")) {
                a.getAsJsonObject().remove("Deduction");
            }
        }
        return list;
    }

    /** Percent taken off the value for this answer (by answer value or id) to the question. */
    static int deduction(String questionId, String answer) {
        for (JsonElement q : DATA.getAsJsonArray("Questions")) {
            if (q.getAsJsonObject().get("QuestionId").getAsString().equals(questionId)) {
                for (JsonElement a : q.getAsJsonObject().getAsJsonArray("Answers")) {
                    JsonObject ao = a.getAsJsonObject();
                    if (ao.get("AnswerValue").getAsString().equals(answer) || ao.get("AnswerId").getAsString().equals(answer)) {
                        return ao.get("Deduction").getAsInt();
                    }
                }
            }
        }
        return 0;
    }

    static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                try {
                    map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                            i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }
}
