package com.fenvilix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The backend stand-in's calls for fault check and recommendations, with the brand's fault codes,
 * test config, return windows, thresholds and recommendations from stubs/backend/faultcheck.json.
 * A report gets a reference code; its result is a fault when a test result uploaded for its device
 * since the report (or under its test session) failed.
 */
class FaultCheckRoutes implements Backend.Routes {

    static final long DAY = 24L * 60 * 60 * 1000;

    /** A report as received, with the request index it came at (results uploaded later count). */
    static class Report {
        final long id;
        final String tagCode;
        final JsonObject dto;
        final int since;
        final String referenceCode = Backend.random(Backend.TAG_CHARS, 8);
        final java.util.List<JsonObject> events = new java.util.ArrayList<>();
        final java.util.List<String> mails = new java.util.ArrayList<>();

        Report(long id, String tagCode, JsonObject dto, int since) {
            this.id = id;
            this.tagCode = tagCode;
            this.dto = dto;
            this.since = since;
        }
    }

    final JsonObject data;
    final Map<Long, Report> reports = new LinkedHashMap<>();
    long nextSession = 5001;

    FaultCheckRoutes() {
        data = Backend.data("faultcheck.json");
    }

    @Override
    public Backend.Reply route(Backend backend, String method, String path, String body, String baseUrl) {
        String[] p;
        if ((p = Backend.match(path, "/api/v5/faultcheck/customer/*/codes")) != null && method.equals("GET")) {
            return brand(backend, p[0]) ? backend.ok(data.get("FaultCodes")) : backend.error(404, "404", "No customer " + p[0]);
        }
        if ((p = Backend.match(path, "/api/v5/faultcheck/customer/*/thresholds")) != null && method.equals("GET")) {
            return brand(backend, p[0]) ? backend.ok(data.get("Thresholds")) : backend.error(404, "404", "No customer " + p[0]);
        }
        if ((p = Backend.match(path, "/api/v5/faultcheck/device/*/tests")) != null && method.equals("GET")) {
            return paid(backend, p[0]) != null ? backend.ok(data.get("Tests")) : refused(backend, p[0]);
        }
        if ((p = Backend.match(path, "/api/v5/faultcheck/device/*/os")) != null && method.equals("GET")) {
            if (paid(backend, p[0]) == null) {
                return refused(backend, p[0]);
            }
            JsonObject os = new JsonObject();
            os.add("MaxVersion", data.get("MaxOsVersion"));
            return backend.ok(os);
        }
        if ((p = Backend.match(path, "/api/v5/faultcheck/device/*/report")) != null && method.equals("POST")) {
            return report(backend, p[0], Backend.object(body));
        }
        if ((p = Backend.match(path, "/api/v5/faultcheck/report/*/results/*/response")) != null && method.equals("GET")) {
            return result(backend, reports.get(Long.parseLong(p[0])), p[1]);
        }
        if ((p = Backend.match(path, "/api/v5/faultcheck/report/*/event")) != null && method.equals("POST")) {
            Report report = reports.get(Long.parseLong(p[0]));
            if (report == null) {
                return backend.error(404, "404", "No report " + p[0]);
            }
            for (JsonElement event : new JsonParser().parse(body).getAsJsonArray()) {
                report.events.add(event.getAsJsonObject());
            }
            return backend.ok(new JsonObject());
        }
        if ((p = Backend.match(path, "/api/v5/faultcheck/device/*/report/*/recommendations")) != null && method.equals("GET")) {
            Report report = reports.get(Long.parseLong(p[1]));
            if (report == null || !report.tagCode.equals(p[0])) {
                return backend.error(404, "404", "No report " + p[1] + " for " + p[0]);
            }
            JsonElement list = data.getAsJsonObject("Recommendations").get(report.dto.get("FaultCode").getAsString());
            return backend.ok(list != null ? list : new JsonArray());
        }
        if ((p = Backend.match(path, "/api/v5/faultcheck/device/*/report/*/recommendations/mail/*")) != null
                && method.equals("POST")) {
            Report report = reports.get(Long.parseLong(p[1]));
            if (report == null || !report.tagCode.equals(p[0])) {
                return backend.error(404, "404", "No report " + p[1] + " for " + p[0]);
            }
            if (!p[2].matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return backend.error(400, "400", "Invalid email " + p[2]);
            }
            report.mails.add(p[2]);
            return backend.ok(new JsonObject());
        }
        // Test result uploads, when no other area serves them: a new session, or its update.
        if ((p = Backend.match(path, "/api/v5/diagnostics/device/*/results")) != null && method.equals("POST")) {
            if (!backend.devices.containsKey(p[0])) {
                return backend.noDevice(p[0]);
            }
            JsonObject session = new JsonObject();
            session.addProperty("TestSessionId", nextSession++);
            return backend.ok(session);
        }
        if (Backend.match(path, "/api/v5/diagnostics/results/*") != null && method.equals("PUT")) {
            return backend.ok(new JsonObject());
        }
        return null;
    }

    static boolean brand(Backend backend, String brandId) {
        return brandId.equals(backend.catalogue.brandId());
    }

    /** The device when it exists and is on the paid plan (fault check is a paid feature). */
    static Backend.Device paid(Backend backend, String tagCode) {
        Backend.Device device = backend.devices.get(tagCode);
        return device != null && device.paid ? device : null;
    }

    static Backend.Reply refused(Backend backend, String tagCode) {
        return backend.devices.containsKey(tagCode) ? backend.error(403, "403", "Fault check is not in the plan of " + tagCode)
                : backend.noDevice(tagCode);
    }

    /** 570 unknown fault code, 571 blank description, 572 purchase date in the future or too old. */
    Backend.Reply report(Backend backend, String tagCode, JsonObject dto) {
        if (paid(backend, tagCode) == null) {
            return refused(backend, tagCode);
        }
        String code = dto.has("FaultCode") ? dto.get("FaultCode").getAsString() : "";
        boolean known = false;
        for (JsonElement faultCode : data.getAsJsonArray("FaultCodes")) {
            known |= faultCode.getAsJsonObject().get("Key").getAsString().equals(code);
        }
        if (!known) {
            return backend.error(400, "570", "Unknown fault code " + code);
        }
        if (!dto.has("Description") || dto.get("Description").getAsString().trim().isEmpty()) {
            return backend.error(400, "571", "No description");
        }
        long date = dto.has("PurchaseDate") ? dto.get("PurchaseDate").getAsLong() : 0;
        long now = System.currentTimeMillis();
        if (date <= 0 || date > now || date < now - data.get("OldestPurchaseDays").getAsLong() * DAY) {
            return backend.error(400, "572", "Invalid purchase date " + date);
        }
        Report report = new Report(reports.size() + 1001, tagCode, dto, backend.requests.size());
        reports.put(report.id, report);
        JsonObject id = new JsonObject();
        id.addProperty("ReportId", report.id);
        return backend.ok(id);
    }

    /**
     * Fault found when a result of a test the device config does not disable, uploaded for the
     * report's device after the report or under the session, failed. A return (fault found) is valid for ReturnDays, but not past the warranty; the
     * health check reference of a device without fault does not expire.
     */
    Backend.Reply result(Backend backend, Report report, String session) {
        if (report == null) {
            return backend.error(404, "404", "No report");
        }
        boolean fault = false;
        java.util.Set<String> disabled = new java.util.HashSet<>();
        for (JsonElement test : data.getAsJsonArray("Tests")) {
            if (!test.getAsJsonObject().get("Enabled").getAsBoolean()) {
                disabled.add(test.getAsJsonObject().get("Name").getAsString());
            }
        }
        for (Backend.Request request : backend.requests.subList(report.since, backend.requests.size())) {
            String[] p = Backend.match(request.path, "/api/v5/diagnostics/device/*/results");
            boolean ofReport = (p != null && p[0].equals(report.tagCode) && request.method.equals("POST"))
                    || (request.method.equals("PUT") && request.path.equals("/api/v5/diagnostics/results/" + session));
            if (ofReport) {
                for (JsonElement result : new JsonParser().parse(request.body).getAsJsonArray()) {
                    JsonElement state = result.getAsJsonObject().get("Result");
                    fault |= state != null && state.getAsString().equals("FAILED")
                            && !disabled.contains(result.getAsJsonObject().get("Name").getAsString());
                }
            }
        }
        long purchase = report.dto.get("PurchaseDate").getAsLong();
        long expiry = Math.min(System.currentTimeMillis() + data.get("ReturnDays").getAsLong() * DAY,
                purchase + data.get("WarrantyDays").getAsLong() * DAY);
        JsonObject info = new JsonObject();
        info.addProperty("FaultFound", fault);
        info.addProperty("ReferenceCode", report.referenceCode);
        if (fault) {
            info.addProperty("ReferenceCodeExpiry", expiry);
        }
        return backend.ok(info);
    }
}
