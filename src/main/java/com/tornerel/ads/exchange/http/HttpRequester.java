/*
 * Runs each GET as a task on a shared thread pool, so request returns at once. The task opens the
 * connection, sets the given headers, reads the status and reads the body only for HTTP 200. It
 * then reports to the callback on the pool thread: the body on success, otherwise the status.
 */
package com.tornerel.ads.exchange.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Sends a GET on a background thread. Only HTTP 200 is a success; any other status goes to onFail,
 * and -1 when no status was read. The callback runs on that background thread.
 */
public class HttpRequester {
    /**
     * Shared by every request, so concurrent calls each get a pooled thread.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void request(final String url, final Map<String, String> headers, final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the URL, the connection or the status read throws.
                int code = -1;
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Null headers send the request with the connection's defaults.
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        // Asking for gzip by hand turns off the connection's own decompression.
                        if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                            in = new GZIPInputStream(in);
                        }
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                        // Decoded as UTF-8 whatever charset the response declares.
                        body = out.toString("UTF-8");
                    }
                    connection.disconnect();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                // A null callback makes the request fire and forget, as TrackerReporter uses it.
                if (callback == null) {
                    return;
                }
                // A 200 whose body read threw leaves body null, so onFail receives 200 rather than
                // -1.
                if (body != null) {
                    callback.onSuccess(body);
                } else {
                    callback.onFail(code);
                }
            }
        });
    }

    public interface HttpCallback {
        void onSuccess(String body);

        void onFail(int code);
    }
}
