package com.tornerel.ads.core.common.util;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A bounded directory of locally cached files under the app's cache dir.
 */
public class LocalStorage {

    private static File dir;

    private LocalStorage() {
    }

    /**
     * Sets up the storage directory and deletes the oldest files until at most maxCount files
     * and maxBytes bytes remain.
     */
    public static void init(Context context, long maxBytes, int maxCount) {
        dir = new File(context.getCacheDir(), "local_storage");
        dir.mkdirs();
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Newest first, so everything past the limits is the oldest.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long totalBytes = 0;
        for (int i = 0; i < files.length; i++) {
            totalBytes += files[i].length();
            if (i >= maxCount || totalBytes > maxBytes) {
                files[i].delete();
            }
        }
    }

    /**
     * Deletes the stored files.
     */
    public static void clear() {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
