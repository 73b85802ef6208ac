package com.tornerel.ads.exchange;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The exchange client's settings: the exchange's address (domain and publisher name), the token
 * it is asked with and the tag id the requests carry.
 */
public class DspMob {
    private static Context context;
    private static String tagId;
    private static String token;
    private static String pubName;
    private static String domain;
    private static boolean testMode;

    public static void init(Context context) {
        DspMob.context = context.getApplicationContext();
        // The player loads end cards with the image loader, which must be set up before use.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(DspMob.context));
        }
    }

    public static void init(Context context, String appId, String token, String pubName, String domain) {
        init(context);
        DspMob.tagId = appId;
        DspMob.token = token;
        DspMob.pubName = pubName;
        DspMob.domain = domain;
    }

    public static void setTestMode(boolean testMode) {
        DspMob.testMode = testMode;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static String getDomain() {
        return domain;
    }

    public static String getPubName() {
        return pubName;
    }

    public static String getToken() {
        return token;
    }

    public static String getTagId() {
        return tagId;
    }
}
