/*
 * Stand-in for the app's backend, its subscriber-number (msisdn) service and its billing: the real
 * servers can't be had here. Started in-process on 127.0.0.1 by the tests and the start command.
 * Its data is backend.json beside this file. Request bodies carry `data` encrypted with the app's
 * public key; without the private key the stand-in decides by msisdn alone. Billing answers
 * unpaid: only a test's own grantPackage call gives a number a package.
 */
package com.dranezo.ltcplay.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

public class Backend {

    /** One request as it arrived: path with query, body, form fields and headers. */
    public static class Received {
        public final String method, path, body;
        public final Map<String, String> form, headers;

        Received(String method, String path, String body, Map<String, String> form, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.form = form;
            this.headers = headers;
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, String> packages = new HashMap<>();
    private final Map<String, String> playIds = new HashMap<>();
    public final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    /** The number the msisdn service answers; null answers "No Msisdn". */
    public volatile String msisdn;
    /** Set by a test to make every stream fail (503), as a broken stream server would. */
    public volatile boolean streamFails;
    public final String baseUrl, mainUrl, headerUrl;

    public Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        mainUrl = baseUrl + "api/";
        headerUrl = baseUrl + "msisdn/";
        String text = new String(Files.readAllBytes(Paths.get("stubs/backend/backend.json")), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("{base}", baseUrl)).getAsJsonObject();
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The test's own purchase: from now on the number holds the package with this code. */
    public void grantPackage(String number, String packageCode) {
        packages.put(number, packageCode);
    }

    /** A test's own change to the data: from now on the entry under this key is the given JSON. */
    public void replaceData(String key, String json) {
        data.add(key, JsonParser.parseString(json));
    }

    /** The requests received on a path (without its query), in order. */
    public List<Received> requests(String path) {
        List<Received> list = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) if (r.path.split("\\?")[0].equals(path)) list.add(r);
        }
        return list;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> headers = new HashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
        Map<String, String> form = String.valueOf(headers.get("content-type")).contains("form") ? fields(body) : new HashMap<>();
        received.add(new Received(ex.getRequestMethod(), path + (query == null ? "" : "?" + query), body, form, headers));
        try {
            if (path.startsWith("/msisdn/")) {
                send(ex, 200, msisdn == null ? "No Msisdn" : "\"" + msisdn + "\"", "text/plain");
            } else if (path.startsWith("/stream/")) {
                stream(ex, path, headers);
            } else if (path.startsWith("/images/")) {
                if (path.endsWith(".html")) send(ex, 200, "<html><body><h1>" + path.substring(8) + "</h1></body></html>", "text/html");
                else send(ex, 200, image(path), "image/png");
            } else if (path.startsWith("/api/")) {
                JsonElement answer = api(path.substring(5), query == null ? new HashMap<>() : fields(query), body, form);
                if (answer == null) send(ex, 404, "Not found", "text/plain");
                else send(ex, 200, answer.toString(), "application/json");
            } else {
                send(ex, 404, "Not found", "text/plain");
            }
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e.getMessage()), "text/plain");
        }
    }

    private JsonElement api(String path, Map<String, String> query, String body, Map<String, String> form) {
        String[] parts = path.split("/");
        switch (parts[0]) {
            case "CategoryPlay": return data.get("categories");
            case "AdsRecommend": return data.get("ads");
            case "AboutLTCPlay": return data.get("about");
            case "HomePage": return homePages();
            case "ListChanel": return channels("cateid", parts.length > 1 ? parts[1] : "");
            case "SearchTag": return search(query.getOrDefault("word", ""));
            case "ListPackage": return listPackages(parts.length > 1 ? parts[1] : "");
            case "HistoryLTCPlay": return history(form);
            case "MyChanel": return myChannels(post(body));
            case "MyPackage": return myPackage(post(body));
            case "PackagePlay": return packagePlay(post(body));
            case "SubscribePackage": post(body); return message("unpaid");
            case "endstream":
            case "LTCPlaySaveLog": return new JsonObject();
            default: return null;
        }
    }

    /** The JSON body of a POST; every request the app encrypts must carry its `data`. */
    private static JsonObject post(String body) {
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        if (!json.has("data")) throw new IllegalArgumentException("data missing");
        return json;
    }

    private JsonArray channels(String field, String value) {
        JsonArray list = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("channels"))
            if (c.getAsJsonObject().get(field).getAsString().equals(value)) list.add(c);
        return list;
    }

    /** One home page per displayed category, holding that category's channels. */
    private JsonArray homePages() {
        JsonArray pages = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            JsonObject page = new JsonObject();
            page.add("chanels", channels("cateid", category.get("id").getAsString()));
            for (String key : new String[]{"display", "id", "isfree", "labels", "page"}) page.add(key, category.get(key));
            page.addProperty("icon", category.get("icon").getAsString());
            pages.add(page);
        }
        return pages;
    }

    private JsonArray search(String word) {
        String wanted = word.trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("channels"))
            if (!wanted.isEmpty() && c.getAsJsonObject().get("tags").getAsString().toLowerCase(Locale.ROOT).contains(wanted)) list.add(c);
        return list;
    }

    private JsonArray listPackages(String page) {
        JsonArray list = new JsonArray();
        for (JsonElement p : data.getAsJsonArray("packages"))
            if (p.getAsJsonObject().get("page").getAsString().equals(page)) list.add(p);
        return list;
    }

    private JsonObject packageOf(String number) {
        String code = packages.get(number);
        for (JsonElement p : data.getAsJsonArray("packages"))
            if (p.getAsJsonObject().get("code").getAsString().equals(code)) return p.getAsJsonObject();
        return null;
    }

    /** Free channels come from free categories; my channels are those the number's package allows. */
    private JsonObject myChannels(JsonObject request) {
        JsonArray free = new JsonArray(), mine = new JsonArray();
        JsonObject held = packageOf(request.get("msisdn").getAsString());
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            if (category.get("isfree").getAsBoolean()) free.addAll(channels("cateid", category.get("id").getAsString()));
        }
        if (held != null) {
            for (JsonElement c : data.getAsJsonArray("channels"))
                for (JsonElement allowed : c.getAsJsonObject().getAsJsonArray("allowpackage"))
                    if (allowed.getAsJsonObject().get("name").getAsString().equals(held.get("code").getAsString())) mine.add(c);
        }
        JsonObject answer = new JsonObject();
        answer.add("freeChanel", free);
        answer.add("myChanel", mine);
        return answer;
    }

    private JsonObject myPackage(JsonObject request) {
        String number = request.get("msisdn").getAsString();
        JsonObject held = packageOf(number);
        if (held == null) return message("nopackage");
        JsonObject answer = new JsonObject();
        answer.addProperty("msisdn", number);
        answer.addProperty("status", "Active");
        answer.add("balance", held.get("balance"));
        answer.addProperty("expiredate", java.time.LocalDateTime.now().plusHours(held.get("hours").getAsLong())
                .withNano(0).toString());
        return answer;
    }

    private JsonObject packagePlay(JsonObject request) {
        String number = request.get("msisdn").getAsString();
        JsonObject held = packageOf(number);
        if (held == null) return message("nopackage");
        String token = UUID.randomUUID().toString();
        JsonObject answer = new JsonObject();
        answer.addProperty("xplayid", "play-" + token);
        answer.addProperty("cookie", "session=" + token);
        answer.addProperty("link", baseUrl + "stream/" + token + "/index.m3u8");
        answer.addProperty("token", token);
        answer.addProperty("clientid", request.get("udid").isJsonNull() ? "" : request.get("udid").getAsString());
        answer.addProperty("isdn", number);
        answer.add("packageid", held.get("id"));
        answer.add("packagecode", held.get("code"));
        playIds.put(token, "play-" + token + "|session=" + token);
        return answer;
    }

    private JsonArray history(Map<String, String> form) {
        if (form.get("data") == null) throw new IllegalArgumentException("data missing");
        JsonElement list = data.getAsJsonObject("history").get(form.getOrDefault("msisdn", ""));
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    /** A message object from backend.json's messages: {code, msgen, msgla} or {msgen, msgla}. */
    private JsonObject message(String name) {
        return data.getAsJsonObject("messages").getAsJsonObject(name).deepCopy();
    }

    /** The stream answers only with the X-PlayID and Cookie that PackagePlay handed out for it. */
    private void stream(HttpExchange ex, String path, Map<String, String> headers) throws IOException {
        if (streamFails) { send(ex, 503, "Unavailable", "text/plain"); return; }
        String token = path.split("/")[2];
        String expected = playIds.get(token);
        String given = headers.get("x-playid") + "|" + headers.get("cookie");
        if (expected != null && expected.equals(given)) send(ex, 200, "#EXTM3U\n#EXT-X-ENDLIST\n", "application/vnd.apple.mpegurl");
        else send(ex, 403, "Forbidden", "text/plain");
    }

    /** A 48x48 PNG of one colour, taken from the image's name so that images differ. */
    private static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x404040 | (name.hashCode() & 0xBFBFBF)));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> fields(String encoded) {
        Map<String, String> map = new HashMap<>();
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, Object body, String type) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + (body instanceof byte[] ? "" : "; charset=utf-8"));
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
