// Stand-in for the app's backend, which can't be had here: this part holds the customer's
// catalogue (customer settings, components and features, which of them are paid), read from
// stubs/backend/catalogue.json, and builds the customer settings and device config answers from it.
package com.fenvilix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Catalogue {

    public static final Path DEFAULT_FILE = Paths.get("stubs/backend/catalogue.json");

    final JsonObject data;

    Catalogue(JsonObject data) {
        this.data = data;
    }

    static Catalogue load(Path file) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Catalogue(new JsonParser().parse(reader).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the catalogue " + file.toAbsolutePath(), e);
        }
    }

    public String brandId() {
        return data.get("BrandId").getAsString();
    }

    public String productCode() {
        return data.get("ProductCode").getAsString();
    }

    public String level(boolean paid) {
        return data.get(paid ? "PaidLevel" : "BasicLevel").getAsString();
    }

    public int subscriptionDays() {
        return data.get("SubscriptionDays").getAsInt();
    }

    public JsonArray colourOptions() {
        return data.getAsJsonArray("ModelColourOptions").deepCopy();
    }

    JsonArray components() {
        return data.getAsJsonArray("Components");
    }

    /** Whether the catalogue has this component, and this feature in it. */
    public boolean hasFeature(String component, String feature) {
        JsonObject c = component(component);
        if (c == null) {
            return false;
        }
        for (JsonElement f : c.getAsJsonArray("Features")) {
            if (f.getAsJsonObject().get("Feature").getAsString().equals(feature)) {
                return true;
            }
        }
        return false;
    }

    JsonObject component(String name) {
        for (JsonElement c : components()) {
            if (c.getAsJsonObject().get("Name").getAsString().equals(name)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * CustomerSettingsDTO: the catalogue's settings, the component names, and the stand-in's own
     * base URL as server, ping and diagnostics URL.
     */
    public JsonObject customerSettings(String baseUrl) {
        JsonObject settings = data.getAsJsonObject("CustomerSettings").deepCopy();
        settings.addProperty("ServerUrl", baseUrl);
        settings.addProperty("PingUrl", baseUrl);
        settings.addProperty("DiagnosticsUrl", baseUrl);
        JsonArray names = new JsonArray();
        for (JsonElement c : components()) {
            names.add(c.getAsJsonObject().get("Name").getAsString());
        }
        settings.add("Components", names);
        return settings;
    }

    /**
     * ConfigDTO for a device: one component per catalogue component. On a basic plan the paid ones
     * are off with an upsell; on a paid plan all are on. A feature is on when its component is and
     * the catalogue does not switch it off; "On" is the device's stored value or the default.
     */
    public JsonObject config(Backend.Device device, String baseUrl) {
        JsonArray components = new JsonArray();
        for (JsonElement element : components()) {
            JsonObject c = element.getAsJsonObject();
            String name = c.get("Name").getAsString();
            boolean enabled = device.paid || !c.get("Paid").getAsBoolean();
            JsonObject out = new JsonObject();
            out.addProperty("Name", name);
            out.addProperty("Enabled", enabled);
            out.addProperty("UpsellAvailable", !enabled);
            if (!enabled) {
                out.addProperty("UpsellUrl", baseUrl + data.get("UpsellPath").getAsString() + name
                        + "?tagcode=" + device.tagCode);
            }
            out.add("Properties", c.has("Properties") ? c.get("Properties").deepCopy() : new JsonObject());
            JsonArray features = new JsonArray();
            for (JsonElement fe : c.getAsJsonArray("Features")) {
                JsonObject f = fe.getAsJsonObject();
                String feature = f.get("Feature").getAsString();
                boolean featureEnabled = enabled && (!f.has("Enabled") || f.get("Enabled").getAsBoolean());
                Boolean on = device.featureOn.get(name + "/" + feature);
                JsonObject fo = new JsonObject();
                fo.addProperty("Feature", feature);
                fo.addProperty("Enabled", featureEnabled);
                fo.addProperty("UpsellAvailable", !enabled);
                fo.addProperty("On", on != null ? on : f.get("On").getAsBoolean());
                fo.add("Properties", f.has("Properties") ? f.get("Properties").deepCopy() : new JsonObject());
                features.add(fo);
            }
            out.add("Features", features);
            components.add(out);
        }
        JsonObject config = new JsonObject();
        config.add("Components", components);
        return config;
    }
}
