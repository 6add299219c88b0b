package com.fenvilix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The backend stand-in's web pages, which the app opens in a web view on its server: help, legal
 * and terms, forgotten password, store locators, punch-outs and the marketing banner. A GET of a
 * page path in stubs/backend/pages.json gets a plain HTML page with that page's title and text and
 * the values the request carried: those of the path ("*" in the data's Path, named by Values) and
 * those of its query (tag code, language, trade id...), each as "name: value".
 */
class PageRoutes implements Backend.Routes {

    final JsonArray pages;

    PageRoutes() {
        pages = Backend.data("pages.json").getAsJsonArray("Pages");
    }

    @Override
    public Backend.Reply route(Backend backend, String method, String path, String body, String baseUrl) {
        if (!method.equals("GET")) {
            return null;
        }
        for (JsonElement element : pages) {
            JsonObject page = element.getAsJsonObject();
            String[] p = Backend.match(path, page.get("Path").getAsString());
            if (p != null) {
                StringBuilder values = new StringBuilder();
                for (int i = 0; i < p.length; i++) {
                    values.append(item(page.getAsJsonArray("Values").get(i).getAsString(), p[i]));
                }
                for (String pair : backend.query == null ? new String[0] : backend.query.split("&")) {
                    String[] nv = pair.split("=", 2);
                    values.append(item(decode(nv[0]), nv.length > 1 ? decode(nv[1]) : ""));
                }
                String title = escape(page.get("Title").getAsString());
                return new Backend.Reply(200, "text/html", "<!DOCTYPE html><html><head><title>" + title
                        + "</title></head><body><h1>" + title + "</h1><p>" + escape(page.get("Text").getAsString())
                        + "</p><ul>" + values + "</ul></body></html>");
            }
        }
        return null;
    }

    static String item(String name, String value) {
        return "<li>" + escape(name) + ": " + escape(value) + "</li>";
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
