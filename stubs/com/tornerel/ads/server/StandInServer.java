/*
 * Stand-in for the SDK's own servers (not the real service): the config host, the event host, the
 * address lookup (/ip) and, through ExchangeHandler, the ad exchange, all on one HttpServer bound
 * to 127.0.0.1 at a free port. The apps and ad units it knows come from the files in stubs/server-data/.
 */
package com.tornerel.ads.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
    private final HttpServer server;
    private final JSONObject data;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private final ExchangeHandler exchangeHandler;

    private StandInServer(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v2/ska/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = record(exchange);
                String path = exchange.getRequestURI().getPath();
                try {
                    send(exchange, 200, path.endsWith("/skc/") ? globalConfig(query) : adUnit(query));
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        });
        server.createContext("/event/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                reports.add(new String(exchange.getRequestBody().readAllBytes(), "utf-8"));
                send(exchange, 200, "{\"code\":200}");
            }
        });
        server.createContext("/ip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                send(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress());
            }
        });
        exchangeHandler = new ExchangeHandler(getUrl(), names("exchange_pubs"), names("exchange_html_pubs"));
        server.createContext("/", exchangeHandler);
        server.start();
    }

    private Set<String> names(String key) {
        Set<String> names = new HashSet<>();
        JSONArray array = data.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            names.add(array.optString(i));
        }
        return names;
    }

    /**
     * Starts the server with the apps and ad units of every data file, found from the project's
     * root.
     */
    public static StandInServer start() throws Exception {
        JSONObject data = new JSONObject().put("apps", new JSONObject()).put("ad_units", new JSONArray())
                .put("exchange_pubs", new JSONArray()).put("exchange_html_pubs", new JSONArray());
        for (File file : new File("stubs/server-data").listFiles()) {
            JSONObject part = new JSONObject(new String(Files.readAllBytes(file.toPath()), "utf-8"));
            JSONObject apps = part.optJSONObject("apps");
            for (Iterator<String> appIds = apps == null ? null : apps.keys(); appIds != null && appIds.hasNext(); ) {
                String appId = appIds.next();
                data.getJSONObject("apps").put(appId, apps.get(appId));
            }
            for (String key : new String[] {"ad_units", "exchange_pubs", "exchange_html_pubs"}) {
                JSONArray values = part.optJSONArray(key);
                for (int i = 0; values != null && i < values.length(); i++) {
                    data.getJSONArray(key).put(values.get(i));
                }
            }
        }
        return new StandInServer(data);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Path and query of every request so far, in arrival order (a copy, safe to stream while
     * requests still arrive).
     */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * Bodies of the event uploads.
     */
    public List<String> getReports() {
        return reports;
    }

    /**
     * The ad exchange's part, with the tracker and click hits it recorded.
     */
    public ExchangeHandler getExchange() {
        return exchangeHandler;
    }

    public void stop() {
        server.stop(0);
    }

    private String globalConfig(Map<String, String> query) throws Exception {
        String appId = query.get("app_id");
        JSONObject app = data.getJSONObject("apps").optJSONObject(String.valueOf(appId));
        if (app == null) {
            return "{\"code\":403}";
        }
        JSONObject global = new JSONObject(app.toString());
        global.put("host_list", new JSONArray().put(getUrl()));
        global.put("event_list", new JSONArray().put(getUrl() + "event/"));
        return envelope(global, appId);
    }

    private String adUnit(Map<String, String> query) throws Exception {
        String appId = query.get("app_id");
        JSONArray units = data.getJSONArray("ad_units");
        for (int i = 0; i < units.length(); i++) {
            JSONObject unit = units.getJSONObject(i);
            if (unit.getJSONObject("ad_property").optString("ad_id").equals(query.get("ad_id"))
                    && data.getJSONObject("apps").has(String.valueOf(appId))) {
                // "{stand-in}" in a unit stands for this server's address, e.g. an exchange's domain.
                JSONObject served = new JSONObject(unit.toString().replace("{stand-in}", getUrl()));
                return envelope(new JSONObject().put("ad_config", new JSONArray().put(served)), appId);
            }
        }
        return "{\"code\":404}";
    }

    /**
     * {"code":200,"data":…} with the JSON encrypted the way the SDK's ResponseCipher reads it:
     * AES/CBC, key and IV the two halves of the app id's SHA-256, in Base64.
     */
    private static String envelope(JSONObject json, String appId) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(appId.getBytes("utf-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal(json.toString().getBytes("utf-8")));
        return new JSONObject().put("code", 200).put("data", encrypted).toString();
    }

    private Map<String, String> record(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
                }
            }
        }
        return query;
    }

    /**
     * Sends the body, gzipped when the client accepts it.
     */
    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("utf-8");
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
