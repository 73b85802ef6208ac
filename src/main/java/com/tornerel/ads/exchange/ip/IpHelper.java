/*
 * Fetches the device's public IP as plain text from a configurable HTTP endpoint and caches it in
 * a process-wide singleton. getIp returns the cached value, or an empty string while it starts a
 * request. Failed or empty responses retry every five seconds on the main looper until a non-empty
 * reply arrives.
 */
package com.tornerel.ads.exchange.ip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tornerel.ads.exchange.http.HttpRequester;

public class IpHelper {
    private final String TAG = "IpHelper";
    private static IpHelper instance = null;
    /**
     * Where the device's public address is asked; a run on one machine points it there.
     */
    private static String ipServer = "https://checkip.amazonaws.com";
    private Context context;
    private String ip;
    /**
     * True while a request is outstanding; requestIp returns at once while it is set.
     */
    private boolean fetching;

    private IpHelper() {
    }

    public static IpHelper getInstance() {
        if (instance == null) {
            synchronized (IpHelper.class) {
                if (instance == null) {
                    instance = new IpHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Affects only later requests; an address already cached is not refetched.
     */
    public static void setIpServer(String ipServer) {
        IpHelper.ipServer = ipServer;
    }

    /**
     * Keeps the application context and starts the first fetch.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        getIp();
    }

    /**
     * Callers get "" rather than null until a non-empty response has been stored.
     */
    public String getIp() {
        if (TextUtils.isEmpty(ip)) {
            requestIp();
            return "";
        }
        return ip;
    }

    private void requestIp() {
        if (fetching) return;
        fetching = true;
        HttpRequester.request(ipServer, null, new HttpRequester.HttpCallback() {
            @Override
            public void onSuccess(String content) {
                // The response body is stored as-is, without trimming or format checks.
                ip = content;
                if (TextUtils.isEmpty(ip)) {
                    retryRequestDelayed();
                }
                fetching = false;
            }

            @Override
            public void onFail(int code) {
                fetching = false;
                retryRequestDelayed();
            }
        });
    }

    /**
     * Each retry posts on a new main-looper handler after 5000 ms; the chain continues for as long
     * as responses fail or come back empty.
     */
    private void retryRequestDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                requestIp();
            }
        }, 5000);
    }
}
