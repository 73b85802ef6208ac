// A stand-in for MoPub's MoPub, used by helper/MoPubHelper, nativead/MoPubNative,
// nativead/MoPubNative_Old, feedlist/MoPubFeedList and rewardedvideo/MoPubRewardedVideo, not the
// vendor SDK.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

/**
 * SDK entry point. initializeSdk creates the PersonalInfoManager at once (null before any
 * initializeSdk), then posts to the main looper: the SDK becomes initialized and the listener, if
 * any, gets onInitializationFinished.
 */
public class MoPub {
    public enum BrowserAgent {
        NATIVE
    }

    private static volatile boolean sInitialized;
    private static volatile PersonalInfoManager sPersonalInfoManager;

    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        if (sPersonalInfoManager == null) {
            sPersonalInfoManager = new PersonalInfoManager();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sInitialized = true;
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    public static boolean isSdkInitialized() {
        return sInitialized;
    }

    /** URLs are always opened as VIEW intents (see UrlHandler), so the agent changes nothing. */
    public static void setBrowserAgent(BrowserAgent browserAgent) {
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return sPersonalInfoManager;
    }

    /** Activity lifecycle hooks; the stand-in has no playback to resume or pause. */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
