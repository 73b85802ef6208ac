package com.tornerel.ads.exchange.inner.vast.util;

import android.content.Context;

import java.io.File;

/**
 * Where a video URL is cached on disk. The directory is set by init before the first download.
 */
public class VastFileUtil {
    private static File cacheDir;

    public static void init(Context context) {
        cacheDir = new File(context.getCacheDir(), "tornerel_ads_vast");
        cacheDir.mkdirs();
    }

    public static String getDiskPath(String url) {
        return new File(cacheDir, Integer.toHexString(url.hashCode()) + ".mp4").getPath();
    }
}
