/*
 * Loads and caches two kinds of ad configuration: one global ServerConfig and one AdUnit per ad
 * unit id. Each public request runs on a pooled worker thread and first reads an encrypted local
 * file. It compares the time of the last successful download, kept in SharedPreferences, against
 * the global refresh interval, and goes to the network only when the data is missing or stale.
 * Network results pass through requestJson's envelope check, are decrypted and parsed, delivered
 * to the callback, and then saved as the still-encrypted response together with a fresh timestamp.
 * Offline, the cached value is returned unchanged, even when it has expired.
 */
package com.tornerel.ads.core.internal.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adconfig.AdUnit;
import com.tornerel.ads.core.internal.adconfig.ServerConfig;
import com.tornerel.ads.core.internal.network.http.HttpRequest;
import com.tornerel.ads.core.internal.utils.AppUtil;
import com.tornerel.ads.core.internal.utils.FileUtil;
import com.tornerel.ads.core.internal.utils.NetworkUtil;
import com.tornerel.ads.core.internal.utils.ResponseCipher;
import com.tornerel.ads.core.internal.utils.SpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * AdSdk 配置请求。
 *
 * 有网络的情况下，只有配置过期才会向服务器请求配置。
 * 无网络的情况下，使用本地的配置。
 */
public class ConfigManager {
    private static final String TAG = "ConfigRequest";

    /**
     * Lazily created singleton, built by getInstance's double-checked block so that concurrent
     * first calls create only one manager.
     */
    private static ConfigManager instance;
    /**
     * A cached pool, so each requestGlobal or requestAdUnit call runs its cache check and any
     * network call off the caller's thread.
     */
    private ExecutorService executor;

    private final String sharedPrefName = "shared_pref_adsdk_hidden_config";
    /**
     * Holds the epoch-millisecond time of the last successful global download; it is written only
     * after a successful parse.
     */
    private final String globalTimeKey = "adglobal_request_time";
    /**
     * Formatted with the ad unit id, giving each ad unit its own timestamp in the same preferences
     * file.
     */
    private final String adUnitTimeKeyFormat = "adunit_request_time_%s";

    private final String globalFileName = "adsdk_hidden_global.txt";
    private String getAdUnitFileName(String adUnitId) {
        return String.format("adsdk_hidden_adunit_%s.txt", adUnitId);
    }

    /**
     * In-memory global config shared across worker threads. It is set by a valid cache hit, an
     * offline fallback or a successful download, and read first by getGlobalConfig.
     */
    private ServerConfig globalConfig;

    private ConfigManager() {
        executor = Executors.newCachedThreadPool();
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * AdSdk 请求总配置，执行逻辑如下：
     * 1. 获取本地的配置
     * 2. 如果有本地的配置，则检查是否在有效期内；有效则直接结束
     * 3. 如果没有本地配置或者配置过期，发起网络请求
     * 4. 如果没有网络，使用本地的配置；如果请求失败，回调 null
     */
    public void requestGlobal(final Context context, final GlobalCallback callback) {
        LogUtil.d(TAG, "requestGlobal");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ServerConfig global = getLocalGlobal(context);
                if (global != null) {
                    LogUtil.d(TAG, "Has Local Global");
                    long lastTime = getLastRequestTime(context, globalTimeKey);
                    long currentTime = System.currentTimeMillis();
                    log("LastTime: " + lastTime + "ms, CurrentTime: " + currentTime + "ms");

                    // Example: lastTime 1,000,000 and currentTime 1,600,000 give an interval of
                    // 600,000; with a refresh interval of 900,000 the cache counts as valid. When
                    // no time was ever saved, lastTime is 0, so the interval equals the current
                    // epoch time and the cache is almost always treated as expired.
                    long timeInterval = currentTime - lastTime;
                    log("TimeInterval: " + timeInterval + "ms, ValidPeriod: " + global.getRefreshInterval() + "ms");
                    if (timeInterval < global.getRefreshInterval()) {
                        // valid period
                        LogUtil.d(TAG, "Global Is Valid, Finish");
                        globalConfig = global;
                        if (callback != null) {
                            callback.onFinish(global);
                        }
                    } else {
                        // Expired
                        LogUtil.d(TAG, "Global Is Expired, Need Request");
                        // The stale local config is passed along so that it can still be used if
                        // the device turns out to be offline.
                        doRequestGlobal(context, global, callback);
                    }
                } else {
                    LogUtil.d(TAG, "Don't Has Local Global, Need Request");
                    doRequestGlobal(context, global, callback);
                }
            }
        });
    }

    /**
     * Only the offline branch uses originalGlobal. When online, any request failure reports null
     * to the callback, not the stale local copy.
     */
    private void doRequestGlobal(Context context, ServerConfig originalGlobal,
                                 final GlobalCallback callback) {
        LogUtil.d(TAG, "doRequestGlobal");
        if (NetworkUtil.isNetworkConnected(context)) {
            LogUtil.d(TAG, "Network Is Connected");
            // The host comes from the in-memory, local or default config, so the very first
            // request can still build a URL from ServerConfig.createDefault().
            String globalHostUrl = getGlobalConfig(context).getHostUrl();
            String appId = TorneRelAds.getDefault().getAppId();
            String appVersion = AppUtil.getAppVersion(context);
            String uid = SpUtil.getDefault().getString("uuid");
            String url = String.format("%sv2/ska/skc/?app_id=%s&app_ver=%s&sdk_ver=%d&uid=%s",
                    globalHostUrl, appId, appVersion, 3, uid);
            // The time limit for the global request is 15, against 10 for ad unit requests.
            requestGlobalImpl(context, url, callback);
        } else {
            // 没有网络，不请求，无法检查过期与否，使用本地数据
            LogUtil.d(TAG, "Network Is Not Connected");
            if (originalGlobal != null) {
                globalConfig = originalGlobal;
            }
            if (callback != null) {
                // This may deliver null when there is neither a network nor a local file.
                callback.onFinish(originalGlobal);
            }
        }
    }

    private void requestGlobalImpl(final Context context, String url,
                                   final GlobalCallback callback) {
        LogUtil.d(TAG, "requestGlobalImpl");

        // The response passed to onSuccess here is already the "data" field unwrapped by
        // requestJson, and it is still encrypted.
        requestJson(url, 15, new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    String global = decryptResponse(response);
                    LogUtil.d(TAG, "Request Global Success");
                    log("Global: " + global);

                    if (!TextUtils.isEmpty(global)) {
                        ServerConfig config = ServerConfig.fromString(global);
                        // globalConfig is set before the callback runs, so code that the callback
                        // triggers sees the new config through getGlobalConfig.
                        globalConfig = config; // 优先赋值
                        if (callback != null) {
                            callback.onFinish(config);
                        }
                        // The encrypted response is stored, not the decrypted text, so
                        // getLocalGlobal must decrypt it again on each read.
                        saveGlobalToLocal(context, response);
                        // The timestamp is written only after a successful parse, so a failed
                        // download leaves the old config expired and it is fetched again next
                        // time.
                        saveRequestTime(context, globalTimeKey);
                    } else {
                        // 请求成功，但是没有结果
                        notifyFailure();
                    }
                } else {
                    LogUtil.d(TAG, "Request Global Success, Is Empty");
                    notifyFailure();
                }
            }

            @Override
            public void onFail(int code) {
                LogUtil.d(TAG, "requestGlobalImpl onFail: " + code);
                notifyFailure();
            }

            private void notifyFailure() {
                if (callback != null) {
                    callback.onFinish(null);
                }
            }
        });
    }

    /**
     * Decrypts with the SDK's app id as the key. Any Exception or Error is caught and yields an
     * empty string, which every caller treats as no data.
     */
    private String decryptResponse(String response) {
        String global = "";
        try {
            global = ResponseCipher.decrypt(response, TorneRelAds.getDefault().getAppId());
        } catch (Exception | Error e){
            e.printStackTrace();
        }
        return global;
    }

    /**
     * Falls back in this order: memory, then disk, then the built-in default. The disk or default
     * result is not stored in globalConfig, so until a request sets that field each call reads and
     * decrypts the file again.
     */
    public ServerConfig getGlobalConfig(Context context) {
        if (globalConfig != null) {
            return globalConfig;
        }
        LogUtil.d(TAG, "getGlobal");
        ServerConfig global = getLocalGlobal(context);
        if (global == null) {
            LogUtil.d(TAG, "Don't Has Local Global, Get Default Global");
            global = ServerConfig.createDefault();
        } else {
            LogUtil.d(TAG, "Has Local Global");
        }
        log("Local Or Default Global: " + global);
        return global;
    }

    /**
     * Returns null when the file is missing, is empty or fails to decrypt. This null is what makes
     * requestGlobal go to the network.
     */
    private ServerConfig getLocalGlobal(Context context) {
        LogUtil.d(TAG, "getLocalGlobal");
        String globalString = "";
        File file = new File(getGlobalFilePath(context));
        String local = FileUtil.readFile(file);
        if (!TextUtils.isEmpty(local)) {
            globalString = decryptResponse(local);
        }
        if (!TextUtils.isEmpty(globalString)) {
            ServerConfig global = ServerConfig.fromString(globalString);
            LogUtil.d(TAG, "Has Local Global");
            log("Local Global: " + global);
            return global;
        } else {
            LogUtil.d(TAG, "Don't Has Local Global");
            return null;
        }
    }

    /**
     * Deletes the old file before writing with the append flag false, so the file holds only the
     * latest response. I/O failures are logged and otherwise ignored, and the in-memory config
     * stays current.
     */
    private void saveGlobalToLocal(Context context, String global) {
        log("saveGlobalToLocal");
        try {
            String globalPath = getGlobalFilePath(context);
            File globalFile = new File(globalPath);
            if (globalFile.exists()) {
                log("delete Old Global File");
                globalFile.delete();
            }
            log("Save Global To File");
            FileUtil.writeFile(global, context.getFilesDir(), globalFileName, false);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    private String getGlobalFilePath(Context context) {
        String globalPath = context.getFilesDir().getAbsolutePath()
                .concat(File.separator).concat(globalFileName);
        log("getGlobalPath: " + globalPath);
        return globalPath;
    }

    private void saveRequestTime(Context context, String key) {
        log("saveRequestTime For: " + key);
        // apply() writes to disk asynchronously, so the timestamp is visible at once in memory
        // even if it has not yet reached disk.
        getPrefs(context).edit().putLong(key, System.currentTimeMillis()).apply();
    }

    private long getLastRequestTime(Context context, String key) {
        log("getLastRequestTime For: " + key);
        return getPrefs(context).getLong(key, 0);
    }

    private SharedPreferences getPrefs(Context context) {
        // Uses the application context so that the preferences lookup does not depend on the
        // Context passed in by the caller.
        return context.getApplicationContext()
                .getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
    }

    /**
     * AdUnit 配置请求，执行逻辑如下：
     * 1. 获取本地配置
     * 2. 如果有本地配置，则检查是否在有效期内；有效则直接结束
     * 3. 如果没有本地配置或者配置过期，发起网络请求
     * 4. 如果请求失败，检查是否有有效配置进行加载；有配置加载配置，无配置返回 null
     */
    public void requestAdUnit(final Context context, final String adUnitId, final AdUnitCallback callback) {
        LogUtil.d(TAG, "requestAdunit: " + adUnitId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdUnit adUnit = getLocalAdUnit(context, adUnitId);
                // The global config supplies both the refresh interval and the host URL for ad
                // units. Ad units have no expiry of their own.
                ServerConfig global = getGlobalConfig(context);

                if (adUnit != null) {
                    LogUtil.d(TAG, "Has Local AdUnit");
                    String timeKey = getAdUnitTimeKey(adUnitId);
                    long lastTime = getLastRequestTime(context, timeKey);
                    long currentTime = System.currentTimeMillis();
                    log("lastTime: " + lastTime + "ms, currentTime: " + currentTime + "ms");

                    long timeInterval = currentTime - lastTime;
                    log("TimeInterval: " + timeInterval + "ms, ValidPeriod: " + global.getRefreshInterval() + "ms");
                    // The same comparison as for the global config, but against this unit's own
                    // timestamp key. A unit that was never saved has a timestamp of 0 and is
                    // therefore expired.
                    if (timeInterval < global.getRefreshInterval()) {
                        // ad_unit 有效期内，直接返回 adUnit
                        LogUtil.d(TAG, "AdUnit is valid, Finish");
                        if (callback != null) {
                            callback.onAdUnitLoaded(adUnit);
                        }
                    } else {
                        LogUtil.d(TAG, "AdUnit Is Expired, need request");
                        // The expired local unit is passed along so that it can serve as the
                        // fallback if the network is down or the request fails.
                        doRequestAdUnit(context, adUnitId, global.getHostUrl(), adUnit, callback);
                    }
                } else {
                    // 没有本地配置
                    LogUtil.d(TAG, "Don't Has Local AdUnit, Need Request");
                    doRequestAdUnit(context, adUnitId, global.getHostUrl(), null, callback);
                }
            }
        });
    }

    private String getAdUnitTimeKey(String adUnitId) {
        String adUnitKey = String.format(adUnitTimeKeyFormat, adUnitId);
        log("getAdUnitRequestTimeKey: " + adUnitKey);
        return adUnitKey;
    }

    private void doRequestAdUnit(Context context, final String adUnitId,
                                 String globalHostUrl, final AdUnit localAdUnit,
                                 final AdUnitCallback callback) {
        LogUtil.d(TAG, "doRequestAdUnit");
        if (NetworkUtil.isNetworkConnected(context)) {
            LogUtil.d(TAG, "Network Is Connected");
            String appId = TorneRelAds.getDefault().getAppId();
            String appVersion = AppUtil.getAppVersion(context);
            String uid = SpUtil.getDefault().getString("uuid");
            // Unlike the global URL, this one also carries the ad unit id and a fixed package-name
            // parameter c.
            String url = String.format("%sv2/ska/medc/?app_id=%s&app_ver=%s&sdk_ver=%d&uid=%s&ad_id=%s&c=%s",
                    globalHostUrl, appId, appVersion, 3, uid, adUnitId, "com.tornerel.ads");
            requestAdUnitImpl(context, adUnitId, url, localAdUnit, callback);
        } else {
            // 没有网络，不请求，无法检查过期与否，使用本地数据
            LogUtil.d(TAG, "Network is Not Connected");
            if (callback != null) {
                // Offline, the local unit is returned, and it may be null if nothing has been
                // cached yet.
                callback.onAdUnitLoaded(localAdUnit);
            }
        }
    }

    private void requestAdUnitImpl(final Context context, final String adUnitId, String url,
                                   final AdUnit localAdUnit, final AdUnitCallback callback) {
        LogUtil.d(TAG, "requestAdUnitImpl");
        requestJson(url, 10, new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    String adUnitString = decryptResponse(response);
                    if (!TextUtils.isEmpty(adUnitString)) {
                        LogUtil.d(TAG, "Request AdUnit Success");
                        log("AdUnit Is: " + adUnitString);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(adUnitString);
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                        if (jsonObject != null) {
                            JSONArray adConfigArray = jsonObject.optJSONArray("ad_config");
                            if (adConfigArray != null && adConfigArray.length() > 0) {
                                // Only the first element of ad_config is used. The callback
                                // receives whatever AdUnit.fromJson returns, including null.
                                AdUnit adUnit = AdUnit.fromJson(adConfigArray.optJSONObject(0));
                                if (callback != null) {
                                    callback.onAdUnitLoaded(adUnit);
                                }
                                // Only a non-null parse is cached and timestamped, so a bad
                                // response never overwrites a good file.
                                if (adUnit != null) {
                                    // 保存下载成功后的 AdUnit 配置到本地
                                    saveAdUnitToLocal(context, adUnitId, response);
                                    saveRequestTime(context, getAdUnitTimeKey(adUnitId));
                                }
                                // Returning here skips the shared failure path below. All other
                                // outcomes, such as an empty response, a failed decryption, bad
                                // JSON or an empty ad_config, fall through to notifyFailure.
                                return;
                            }
                        }
                    } else {
                        // 请求成功，但是没有结果
                        LogUtil.d(TAG, "Request AdUnit Success, Is Empty");
                    }
                }
                notifyFailure();
            }

            @Override
            public void onFail(int code) {
                LogUtil.d(TAG, "requestAdUnitImpl onFail: " + code);
                notifyFailure();
            }

            // On failure the cached unit is delivered instead of null. This differs from the
            // global path, which reports null on failure.
            private void notifyFailure() {
                if (callback != null) {
                    callback.onAdUnitLoaded(localAdUnit);
                }
            }
        });
    }

    /**
     * Sends a GET request with a gzip header and unwraps the server's JSON envelope. The callback
     * receives "data" only when the "code" field equals 200, and onFail is called otherwise.
     */
    private void requestJson(String url, int timeout, final @NonNull HttpRequest.HttpCallback callback) {
        LogUtil.d(TAG, "requestJson");
        log(url);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Accept-Encoding", "gzip");
        HttpRequest.get(url, headerMap, timeout, new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = null;
                try {
                    if (!TextUtils.isEmpty(response)) {
                        jsonObject = new JSONObject(response);
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

                if (jsonObject != null) {
                    // optInt returns 0 when the "code" field is absent, so such a reply is
                    // reported as onFail(0).
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        LogUtil.d(TAG, "requestJson Success");
                        // optString returns an empty string when "data" is missing, and the
                        // callers' isEmpty checks treat that as a failure.
                        String data = jsonObject.optString("data");
                        callback.onSuccess(data);
                    } else {
                        handleError(code);
                    }
                } else {
                    // A body that is empty or is not JSON is reported with code -1, to tell it
                    // apart from server-sent codes.
                    handleError(-1);
                }
            }

            @Override
            public void onFail(int code) {
                handleError(code);
            }

            private void handleError(int code) {
                LogUtil.d(TAG, "requestJson Fail: " + code);
                callback.onFail(code);
            }
        });
    }

    /**
     * Applies the same parse chain as requestAdUnitImpl to the stored encrypted response: decrypt,
     * parse JSON, take the first ad_config entry. Any failure at these steps returns null.
     */
    private AdUnit getLocalAdUnit(Context context, String adUnitId) {
        LogUtil.d(TAG, "getLocalAdUnit");
        File file = new File(getAdUnitFilePath(context, adUnitId));
        String local = FileUtil.readFile(file);
        if (!TextUtils.isEmpty(local)) {
            String adUnitString = decryptResponse(local);
            if (!TextUtils.isEmpty(adUnitString)) {
                LogUtil.d(TAG, "Has Local AdUnit");
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(adUnitString);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    JSONArray adConfigArray = jsonObject.optJSONArray("ad_config");
                    if (adConfigArray != null && adConfigArray.length() > 0) {
                        JSONObject adUnitObject = adConfigArray.optJSONObject(0);
                        if (adUnitObject != null) {
                            AdUnit adUnit = AdUnit.fromJson(adUnitObject);
                            LogUtil.d(TAG, "Parse Local AdUnit Success");
                            return adUnit;
                        }
                    }
                }
            } else {
                LogUtil.d(TAG, "Don't Has Local AdUnit");
            }
        }
        return null;
    }

    /**
     * Each ad unit gets its own file named after its id, replaced whole by each successful
     * download. Errors are caught so that a write failure does not reach the callback path.
     */
    private void saveAdUnitToLocal(Context context, String adUnitId, String adUnit) {
        log("saveAdUnitToLocal: " + adUnitId);
        try {
            String adUnitPath = getAdUnitFilePath(context, adUnitId);
            File adUnitFile = new File(adUnitPath);
            if (adUnitFile.exists()) {
                log("Delete Old AdUnit File");
                adUnitFile.delete();
            }
            log("Save AdUnit To File");
            FileUtil.writeFile(adUnit, context.getFilesDir(), getAdUnitFileName(adUnitId), false);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    private String getAdUnitFilePath(Context context, String adUnitId) {
        String adUnitPath = context.getFilesDir().getAbsolutePath()
                .concat(File.separator).concat(getAdUnitFileName(adUnitId));
        log("getAdUnitPath: " + adUnitPath);
        return adUnitPath;
    }

    // 详细日志已关闭
    private void log(String message) {
    }

    /**
     * onFinish receives null when there is no usable config: a failed online request, or offline
     * with no local file.
     */
    public interface GlobalCallback {
        void onFinish(ServerConfig config);
    }

    /**
     * adUnit may be a fresh download, a stale cached copy or null, so implementations must check
     * for null.
     */
    public interface AdUnitCallback {
        void onAdUnitLoaded(AdUnit adUnit);
    }
}
