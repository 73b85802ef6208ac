/*
 * Sends one HTTP GET or POST through HttpConnectionHelper and turns the result into exactly one
 * HttpCallback outcome. get and post differ only in method and body; both fill an anonymous
 * request spec from their arguments and then execute the helper. The spec's onResponse reads the
 * body as UTF-8 and calls onSuccess only on HTTP 200. Every other path calls onFail with the
 * status code it got, or -1.
 */
package com.tornerel.ads.core.internal.network.http;

import com.tornerel.ads.core.internal.utils.StreamUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Map;

public class HttpRequest {
  public static void get(String url, Map<String, String> headers, int timeout,
                         HttpCallback callback) {
    request(url, HttpConnectionHelper.HttpRequestSpec.HttpMethod.GET, headers, null, timeout,
      callback);
  }

  public static void post(String url, Map<String, String> headers, String body, int timeout,
                          HttpCallback callback) {
    request(url, HttpConnectionHelper.HttpRequestSpec.HttpMethod.POST, headers, body, timeout,
      callback);
  }

  /**
   * Builds a fresh helper for every call, so nothing is shared between requests. The spec methods
   * simply return the captured arguments; GET passes a null body.
   */
  private static void request(final String url,
                              final HttpConnectionHelper.HttpRequestSpec.HttpMethod method,
                              final Map<String, String> headers, final String body,
                              final int timeout, final HttpCallback callback) {
    HttpConnectionHelper connectionHelper = new HttpConnectionHelper();
    connectionHelper.setRequestSpec(
      new HttpConnectionHelper.HttpRequestSpec() {
        @Override
        public HttpMethod getMethod() {
          return method;
        }

        @Override
        public String getUrl() {
          return url;
        }

        @Override
        public String getBody() {
          return body;
        }

        @Override
        public Map<String, String> getHeaders() {
          return headers;
        }

        @Override
        public int getTimeout() {
          return timeout;
        }

        @Override
        public void onResponse(HttpURLConnection connection, boolean fromCache) {
          // -1 is what onFail receives when no connection was handed over or getResponseCode
          // threw before a code was read.
          int responseCode = -1;
          if (connection != null) {
            try {
              responseCode = connection.getResponseCode();
              if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = HttpConnectionHelper.getInputStream(connection);
                Charset utf8 = Charset.forName("utf-8");
                String responseString = StreamUtils.readString(inputStream, utf8);
                if (callback != null) {
                  callback.onSuccess(responseString);
                }
                // Returning here is what keeps a successful response from also falling through to
                // onFail below.
                return;
              }
            } catch (Exception | Error e) {
              e.printStackTrace();
            }
          }
          if (callback != null) {
            callback.onFail(responseCode);
          }
        }
      });
    connectionHelper.execute();
  }

  public interface HttpCallback {
    void onSuccess(String response);

    void onFail(int statusCode);
  }
}
