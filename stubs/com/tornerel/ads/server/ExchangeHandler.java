// The stand-in for the ad exchange (the DspMob rtb_domain), not the real exchange. StandInServer
// mounts it at "/". It answers "GET /{pub}/ssp?..." for the publishers it knows, serves the
// placeholder video its ads point at, and records every tracker and click hit.
package com.tornerel.ads.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ExchangeHandler implements HttpHandler {
    /**
     * A few bytes standing in for an mp4 (just an ftyp box); nothing decodes it under Robolectric.
     */
    private static final byte[] VIDEO = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm'};

    private final String baseUrl;
    private final Set<String> pubNames;
    private final Set<String> htmlPubNames;
    private final List<String> hits = new CopyOnWriteArrayList<>();
    private final AtomicInteger adCount = new AtomicInteger();

    /**
     * baseUrl is the server's own address ending in "/", e.g. "http://127.0.0.1:PORT/"; the ads'
     * URLs point back at it. Only pub names in pubNames get ads. The interstitial requests carry no
     * r_type and look alike, so the interstitial markup is HTML for pub names in htmlPubNames and
     * VAST for the others. Both sets are read on each request, so a test may change them.
     */
    public ExchangeHandler(String baseUrl, Set<String> pubNames, Set<String> htmlPubNames) {
        this.baseUrl = baseUrl;
        this.pubNames = pubNames;
        this.htmlPubNames = htmlPubNames;
    }

    /**
     * Path and query of each tracker or click hit, in arrival order, e.g.
     * "/exchange/track/start?ad=1" or "/exchange/click?ad=1". The ad number counts the ads served,
     * from 1.
     */
    public List<String> getHits() {
        return hits;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String query = uri.getRawQuery();
        if (path.endsWith("/ssp")) {
            String pub = path.substring(1, path.length() - "/ssp".length());
            if (!pubNames.contains(pub)) {
                send(exchange, 204, null, null);
            } else if (query != null && query.contains("r_type=")) {
                // The rewarded video asks with r_type=incent and takes the VAST as it is.
                send(exchange, 200, "application/xml", vast(pub, adCount.incrementAndGet()));
            } else {
                int ad = adCount.incrementAndGet();
                String markup = htmlPubNames.contains(pub) ? html(ad) : vast(pub, ad);
                send(exchange, 200, "application/json", "{\"html_string\":" + quote(markup) + "}");
            }
        } else if (path.equals("/exchange/video.mp4")) {
            sendBytes(exchange, 200, "video/mp4", VIDEO);
        } else if (path.startsWith("/exchange/track/") || path.equals("/exchange/click")) {
            hits.add(query == null ? path : path + "?" + query);
            send(exchange, 200, "text/plain", "");
        } else {
            send(exchange, 404, null, null);
        }
    }

    private String vast(String pub, int ad) {
        String track = baseUrl + "exchange/track/";
        StringBuilder events = new StringBuilder();
        for (String event : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "close"}) {
            events.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(track).append(event)
                    .append("?ad=").append(ad).append("]]></Tracking>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<VAST version=\"3.0\"><Ad id=\"" + ad + "\"><InLine>"
                + "<AdSystem>stand-in exchange</AdSystem><AdTitle>" + pub + " ad " + ad + "</AdTitle>"
                + "<Impression><![CDATA[" + track + "impression?ad=" + ad + "]]></Impression>"
                + "<Creatives><Creative><Linear><Duration>00:00:04</Duration>"
                + "<TrackingEvents>" + events + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[" + baseUrl + "exchange/click?ad=" + ad
                + "]]></ClickThrough></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"320\" height=\"480\">"
                + "<![CDATA[" + baseUrl + "exchange/video.mp4]]></MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private String html(int ad) {
        return "<html><body><a href=\"" + baseUrl + "exchange/click?ad=" + ad + "\">Stand-in ad " + ad
                + "</a></body></html>";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        sendBytes(exchange, code, type, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
