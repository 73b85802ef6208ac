/*
 * Defines the SDK's entry contract. initialize takes a context and configuration; the others reach
 * the shared context, current activity, thread pool, GDPR consent and global network configs.
 * postMessage chooses between the main thread and a background thread and takes a delay, and
 * removeMessage cancels a message by passing the same Runnable.
 */
package com.tornerel.ads.core.internal.framework;

import android.app.Activity;
import android.content.Context;

import com.tornerel.ads.core.api.TorneRelAdsConfiguration;
import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfigs;

import java.util.concurrent.ExecutorService;

/**
 * What the SDK offers an app; TorneRelAds does the work and TorneRelAdsProxy guards it.
 */
public interface IFramework {
    void initialize(Context context, TorneRelAdsConfiguration configuration);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    Context getContext();

    Activity getActivity();

    ExecutorService getThreadPool();

    void postMessage(Runnable r, boolean onMainThread, long delayMillis);

    void removeMessage(Runnable r);

    void release();

    String getAppId();

    IFramework getProxy();

    boolean isGdprConsent();

    void setGdprConsent(boolean gdprConsent);

    boolean isInited();

    boolean isDebugMode();

    void setGlobalNetworkConfigs(NetworkConfigs networkConfigs);

    NetworkConfigs getGlobalNetworkConfigs();

    void onBackPressed(Activity activity);
}
