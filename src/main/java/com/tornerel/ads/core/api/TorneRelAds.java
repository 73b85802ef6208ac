/*
 * Holds the ad SDK's process-wide state and sets up its helpers, and is reached only through a
 * single proxy. Class loading starts a background HandlerThread, builds the message callback, then
 * creates the one TorneRelAds object; its getProxy result is the instance that getDefault returns.
 * Callers go through that proxy, which checks arguments before forwarding here. initialize must
 * run first: it creates the main Handler that postMessage needs and stores the configuration that
 * getAppId and isDebugMode read. release clears the dispatcher, the image cache and local storage.
 */
package com.tornerel.ads.core.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.tornerel.ads.core.api.TorneRelAdsConfiguration.TorneRelAdsRuntimeException;
import com.tornerel.ads.core.common.sdk.SdkManager;
import com.tornerel.ads.core.common.image.loader.option.ScaleType;
import com.tornerel.ads.core.common.image.loader.ImageOptions;
import com.tornerel.ads.core.common.image.loader.ImageLoader;
import com.tornerel.ads.core.common.image.loader.ImageLoaderConfig;
import com.tornerel.ads.core.common.util.LocalStorage;
import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfigs;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.creative.CreativePreloader;
import com.tornerel.ads.core.internal.dispatch.Dispatcher;
import com.tornerel.ads.core.internal.framework.IFramework;
import com.tornerel.ads.core.internal.utils.SpUtil;
import com.tornerel.ads.core.internal.utils.AppUtil;
import com.tornerel.ads.core.internal.utils.TaskQueue;
import com.tornerel.ads.core.internal.utils.DeviceUtil;
import com.tornerel.ads.exchange.DspMob;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TorneRelAds implements IFramework{
    public final static String TAG = "TorneRelAds";

    private Context appContext;
    private WeakReference<Context> activityContext;
    private TorneRelAdsProxy proxy;
    /**
     * Shared by every caller of getThreadPool; a cached pool creates threads on demand and reuses
     * idle ones.
     */
    private static ExecutorService threadPool = Executors.newCachedThreadPool();
    private static Handler mainHandler;
    private static Handler.Callback messageCallback;
    private TorneRelAdsConfiguration configuration;
    private TaskQueue taskQueue = new TaskQueue();
    private NetworkConfigs globalNetworkConfigs;
    /**
     * Held only in this field, so it is false until setGdprConsent is called.
     */
    private boolean gdprConsent;
    private static String testServer;
    private static boolean testMode;
    private static boolean logEnabled;

    /**
     * Started once when the class loads.
     */
    private static HandlerThread workerThread = new HandlerThread("bg-worker", Process.THREAD_PRIORITY_BACKGROUND);

    static {
        workerThread.start();
    }

    public static void setTestMode(boolean testMode) {
        TorneRelAds.testMode = testMode;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setLogEnable(boolean logEnabled) {
        TorneRelAds.logEnabled = logEnabled;
    }

    public static boolean isLogEnable() {
        return logEnabled;
    }

    /**
     * Returns the proxy rather than the TorneRelAds object, so every caller gets the proxy's
     * argument checks.
     */
    public static IFramework getDefault() {
        return instance;
    }

    private TorneRelAds() {
    }

    static {
        // Returning false for every message lets Handler fall through to its own handleMessage,
        // which MainThreadHandler does not override. Runnables posted with postDelayed bypass this
        // callback altogether.
        messageCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    default:
                }
                return false;
            }
        };
    }

    static class MainThreadHandler extends Handler {
        MainThreadHandler(Looper looper, Callback callback) {
            super(looper, callback);
        }
    }

    @Override
    public IFramework getProxy() {
        // Created once, lazily, and then reused, so repeated calls return the same proxy.
        if (proxy == null) {
            proxy = new TorneRelAdsProxy(this);
        }
        return proxy;
    }

    /**
     * Declared after both static blocks, so it is built only after workerThread has started and
     * messageCallback is set.
     */
    private static IFramework instance = new TorneRelAds().getProxy();

    private void assertProxy() {
        if (proxy == null) {
            throw new TorneRelAdsRuntimeException("You must call the method using proxy!");
        }
    }

    @Override
    public void initialize(Context context, TorneRelAdsConfiguration configuration) {
        assertProxy();

        // Stored before the appId check, so a configuration with an empty appId still replaces the
        // previous one before the exception is thrown.
        this.configuration = configuration;

        String appId = configuration.getAppId();

        // TextUtils.isEmpty rejects both null and an empty string.
        if (TextUtils.isEmpty(appId)) {
            throw new TorneRelAdsRuntimeException("AppId is null");
        }

        LogUtil.d(TAG, "Init With AppId: " + appId);

        this.activityContext = new WeakReference<>(context);
        // The application context is kept for long-lived helpers; the context as passed is kept
        // separately, and weakly, for getActivity.
        this.appContext = context.getApplicationContext();

        // Posting with onMainThread reaches the UI thread.
        mainHandler = new MainThreadHandler(Looper.getMainLooper(), messageCallback);

        //初始化 SharedPreferences
        SpUtil.getDefault().init(appContext);
        // Save AppId to SharedPreference
        SpUtil.getDefault().putString("app_id", appId);

        //设备信息
        DeviceUtil.init(appContext);

        //App 信息
        AppUtil.init(context);

        SdkManager.getInstance().init(appContext);

        initImageLoader(appContext);

        //Creative预加载
        preloadCreatives();

        DspMob.init(appContext);

        LogUtil.d(TAG, "Sdk has been initialized.");
    }

    private void preloadCreatives() {
        // A new cached pool is made on each call, apart from the static threadPool. The preload
        // runs off the calling thread, so initialize returns without waiting for it.
        ExecutorService threadPool = Executors.newCachedThreadPool();
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
            CreativePreloader.preload(appContext);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        assertProxy();
    }

    @Override
    public Context getContext() {
        assertProxy();
        return appContext;
    }

    @Override
    public Activity getActivity() {
        assertProxy();
        // Null when initialize was given a context that is not an Activity, or that Activity is gone.
        Context context = activityContext == null ? null : activityContext.get();
        return context instanceof Activity ? (Activity) context : null;
    }

    @Override
    public ExecutorService getThreadPool() {
        assertProxy();
        return threadPool;
    }

    @Override
    public void postMessage(Runnable r, boolean onMainThread, long delayMillis) {
        assertProxy();
        if (onMainThread) {
            if (mainHandler != null) {
                // On the main-thread path a negative delay becomes 0, so -5 posts the Runnable to
                // run as soon as the main looper is free. Before initialize, mainHandler is null
                // and the Runnable is dropped without an error.
                if (delayMillis < 0) {
                    delayMillis = 0;
                }
                mainHandler.postDelayed(r, delayMillis);
            }
        } else {
            // On the background path a negative delay selects taskQueue.post, and 0 or more
            // selects taskQueue.postDelayed.
            if (delayMillis < 0) {
                if (taskQueue != null) {
                    taskQueue.post(r);
                }
            } else {
                if (taskQueue != null) {
                    taskQueue.postDelayed(r, delayMillis);
                }
            }
        }
    }

    @Override
    public void removeMessage(Runnable r) {
        assertProxy();
        // The Runnable is removed from both the main handler and the task queue, so the caller
        // need not know where it was posted; failures from either one are ignored.
        if (mainHandler != null) {
            try {
                mainHandler.removeCallbacks(r);
            } catch (Exception e) {
            }
        }
        if (taskQueue != null) {
            try {
                taskQueue.remove(r);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void release() {
        assertProxy();
        destroyAll();
    }

    @Override
    public String getAppId() {
        assertProxy();
        // configuration is set only by initialize, so calling this earlier throws a
        // NullPointerException.
        return configuration.getAppId();
    }

    @Override
    public boolean isGdprConsent() {
        assertProxy();
        return gdprConsent;
    }

    @Override
    public void setGdprConsent(boolean gdprConsent) {
        assertProxy();
        this.gdprConsent = gdprConsent;
    }

    @Override
    public boolean isInited() {
        assertProxy();
        // Reads the proxy's flag, because this object keeps no initialized state of its own.
        return proxy.isInited();
    }

    @Override
    public boolean isDebugMode() {
        assertProxy();
        // Needs initialize first, for the same reason as getAppId.
        return configuration.isDebug();
    }

    @Override
    public void setGlobalNetworkConfigs(NetworkConfigs networkConfigs) {
        assertProxy();
        this.globalNetworkConfigs = networkConfigs;
    }

    @Override
    public NetworkConfigs getGlobalNetworkConfigs() {
        return globalNetworkConfigs;
    }

    public static void setTestServer(String server) {
        testServer = server;
    }

    public static String getTestServer() {
        return testServer;
    }

    @Override
    public void onBackPressed(Activity activity) {
        assertProxy();
        // Hands the call back to the proxy, whose onBackPressed reports to ActivityMonitor without
        // calling here again, so the two never loop.
        proxy.onBackPressed(activity);
    }

    private void initImageLoader(Context context) {

        // RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888. Images are cached
        // both in memory and on disk.
        ImageOptions imageOptions = new ImageOptions.Builder().cacheOnDisk(true)
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).scaleType(ScaleType.EXACTLY)
                .build();

        // cacheSize gets 50 * 1024 * 1024 = 52,428,800, and imageOptions become the defaults.
        ImageLoaderConfig imageLoaderConfig = new ImageLoaderConfig.Builder(context).cacheSize(50 * 1024 * 1024).defaultOptions(imageOptions).build();

        ImageLoader.getInstance().init(imageLoaderConfig);

    }

    /**
     * Runs the three cleanups in order; the thread pool, the task queue and the handler stay in
     * place.
     */
    private void destroyAll() {
        LogUtil.d(TAG, "destroy");

        Dispatcher.getInstance().release();

        // 清理 ImageLoader 缓存的图片
        ImageLoader.getInstance().clearCache();

        // 清理本地缓存文件
        LocalStorage.clear();

    }

}
