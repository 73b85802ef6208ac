/*
 * Guards and forwards most IFramework calls to the TorneRelAds it wraps, and adds what that object
 * does not do itself. initialize checks its arguments, sets up local storage and forwards activity
 * lifecycle events to ActivityMonitor. It then runs the delegate's initialize, requests the server
 * configuration, and starts a Timer that reports stored tracking data every five minutes. The
 * initialized flag and back-press handling live here, because the delegate's isInited and
 * onBackPressed call back into this object. release cancels the Timer before the delegate clears
 * its caches.
 */
package com.tornerel.ads.core.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.tornerel.ads.core.api.TorneRelAdsConfiguration.TorneRelAdsRuntimeException;
import com.tornerel.ads.core.common.util.LocalStorage;
import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfigs;
import com.tornerel.ads.core.internal.lifecycle.ActivityMonitor;
import com.tornerel.ads.core.internal.adconfig.ServerConfig;
import com.tornerel.ads.core.internal.config.ConfigManager;
import com.tornerel.ads.core.internal.resource.ResourceCleaner;
import com.tornerel.ads.core.internal.framework.IFramework;
import com.tornerel.ads.core.internal.tracker.TrackingReporter;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

/**
 * Wraps the real TorneRelAds: it does the null checks, lifecycle hookup and tracking, then
 * delegates to it.
 */
final class TorneRelAdsProxy implements IFramework {
    private Timer trackingTimer;
    private final int trackingIntervalMillis;
    private IFramework delegate;
    /**
     * Read by isInited here and, through the delegate, by TorneRelAds.isInited.
     */
    private boolean initialized;

    protected TorneRelAdsProxy(IFramework delegate) {
        // A Timer starts its own thread as soon as it is built, even before initialize runs.
        this.trackingTimer = new Timer();
        // 300000 ms is 5 minutes.
        this.trackingIntervalMillis = 300000;
        this.delegate = delegate;
    }

    @Override
    public void initialize(Context context, TorneRelAdsConfiguration configuration) {
        if (context == null) {
            throw new TorneRelAdsRuntimeException("Context is null");
        }

        if (configuration == null) {
            throw new TorneRelAdsRuntimeException("TorneRelAdsConfiguration is null");
        }

        // Cleared first, so if delegate.initialize throws, for example on an empty appId, isInited
        // reports false. The local storage and lifecycle callbacks set up before that call stay in
        // place.
        initialized = false;
        // The cast below assumes the application context is an Application. Each initialize
        // registers one more set of callbacks, so a second call makes ActivityMonitor receive
        // every event twice.
        Context applicationContext = context.getApplicationContext();

        // 初始化本地存储
        LocalStorage.init(context, 10 * 1024 * 1024L, 100);

        ((Application) applicationContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityMonitor.getInstance().onCreate(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ActivityMonitor.getInstance().onStart(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityMonitor.getInstance().onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ActivityMonitor.getInstance().onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ActivityMonitor.getInstance().onStop(activity);
            }

            // Not forwarded: ActivityMonitor receives no save-state event.
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityMonitor.getInstance().onDestroy(activity);
            }
        });

        delegate.initialize(context, configuration);

        // Set before the server configuration arrives, so isInited is already true while that
        // request is pending.
        initialized = true;
        // 获取服务器端配置数据后释放
        ConfigManager.getInstance().requestGlobal(applicationContext, new ConfigManager.GlobalCallback() {
            @Override
            public void onFinish(ServerConfig config) {
                // Runs once the configuration request finishes; the returned config itself is not
                // used here.
                ResourceCleaner.clean();
            }
        });

        // Each initialize schedules one more report task on the same Timer.
        sendLocalTracker();
    }

    /**
     * 发送本地累积的埋点数据
     */
    public void sendLocalTracker() {
        // Fixed-rate scheduling with a first delay of 0 runs the first report at once on the
        // Timer's thread, then every 300000 ms. Scheduling on a cancelled Timer throws
        // IllegalStateException, which is why release replaces it.
        trackingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                TrackingReporter.getInstance().report();
            }
        }, 0, trackingIntervalMillis);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Context getContext() {
        return delegate.getContext();
    }

    @Override
    public Activity getActivity() {
        return delegate.getActivity();
    }

    @Override
    public ExecutorService getThreadPool() {
        return delegate.getThreadPool();
    }

    @Override
    public void postMessage(Runnable r, boolean onMainThread, long delayMillis) {
        // Rejected here, so the delegate never receives a null Runnable.
        if (null == r) {
            throw new TorneRelAdsRuntimeException("Runnable is null!");
        }

        delegate.postMessage(r, onMainThread, delayMillis);
    }

    @Override
    public void removeMessage(Runnable r) {
        // Same null rule as postMessage.
        if (null == r) {
            throw new TorneRelAdsRuntimeException("Runnable is null!");
        }

        delegate.removeMessage(r);
    }

    @Override
    public void release() {
        // A fresh timer lets a later initialize schedule the reports again.
        trackingTimer.cancel();
        trackingTimer = new Timer();
        delegate.release();
    }

    @Override
    public String getAppId() {
        return delegate.getAppId();
    }

    @Override
    public IFramework getProxy() {
        // Already the proxy, so it returns itself instead of wrapping again.
        return this;
    }

    @Override
    public boolean isGdprConsent() {
        return delegate.isGdprConsent();
    }

    @Override
    public void setGdprConsent(boolean isConsent) {
        delegate.setGdprConsent(isConsent);
    }

    @Override
    public boolean isInited() {
        // Answered from this object's flag, because TorneRelAds.isInited calls back here and
        // forwarding would loop.
        return initialized;
    }

    @Override
    public boolean isDebugMode() {
        return delegate.isDebugMode();
    }

    @Override
    public void setGlobalNetworkConfigs(NetworkConfigs networkConfigs) {
        delegate.setGlobalNetworkConfigs(networkConfigs);
    }

    @Override
    public NetworkConfigs getGlobalNetworkConfigs() {
        return delegate.getGlobalNetworkConfigs();
    }

    @Override
    public void onBackPressed(Activity activity) {
        // Handled here instead of forwarded, because TorneRelAds.onBackPressed calls this method
        // and forwarding would recurse.
        ActivityMonitor.getInstance().onBackPressed(activity);
    }
}
