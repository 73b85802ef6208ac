/*
 * Runs one HTTP request on the calling thread. execute reads the method, URL, timeout, headers and
 * body from the spec set beforehand and sends the request. It then passes the connection to
 * spec.onResponse and disconnects.
 */
package com.tornerel.ads.core.internal.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Opens the connection a request spec describes and hands it to the spec; the timeout is in
 * seconds.
 */
public class HttpConnectionHelper {
    private HttpRequestSpec requestSpec;

    /**
     * Must be called before execute, which uses the spec directly.
     */
    public void setRequestSpec(HttpRequestSpec requestSpec) {
        this.requestSpec = requestSpec;
    }

    public void execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(requestSpec.getUrl()).openConnection();
            connection.setRequestMethod(requestSpec.getMethod().name());
            // The spec gives its timeout in seconds, so 15 becomes 15000 ms for both connecting
            // and reading.
            connection.setConnectTimeout(requestSpec.getTimeout() * 1000);
            connection.setReadTimeout(requestSpec.getTimeout() * 1000);
            Map<String, String> headers = requestSpec.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            String body = requestSpec.getBody();
            // A null body sends nothing. Otherwise output is enabled before getOutputStream and
            // the UTF-8 bytes are written, which already opens the connection, so the later
            // connect() has no work left.
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("utf-8"));
                }
            }
            connection.connect();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while setting up or sending leaves onResponse with a null connection,
            // which the spec has to handle.
            connection = null;
        }
        // fromCache is always false here. The connection is closed right after this call, so the
        // spec must read the response inside onResponse.
        requestSpec.onResponse(connection, false);
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * The response body, unpacked when the server sent it gzipped.
     */
    public static InputStream getInputStream(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        return "gzip".equalsIgnoreCase(connection.getContentEncoding()) ? new GZIPInputStream(in) : in;
    }

    public abstract static class HttpRequestSpec {
        public enum HttpMethod {
            GET, POST
        }

        public abstract HttpMethod getMethod();

        public abstract String getUrl();

        public abstract String getBody();

        public abstract Map<String, String> getHeaders();

        public abstract int getTimeout();

        public abstract void onResponse(HttpURLConnection connection, boolean fromCache);
    }
}
