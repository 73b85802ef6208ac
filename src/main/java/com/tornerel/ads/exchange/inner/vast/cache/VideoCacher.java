/*
 * Downloads a video to the path VastFileUtil gives for its URL, skipping the download when a file
 * is already there. The transfer goes to a temporary file that is renamed into place only after a
 * complete HTTP 200 body. The result goes to the callback on a pool thread.
 */
package com.tornerel.ads.exchange.inner.vast.cache;

import android.content.Context;

import com.tornerel.ads.exchange.inner.vast.util.VastFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a video to VastFileUtil.getDiskPath(url), where the player reads it. A video already
 * there is not downloaded again. The callback runs on a background thread.
 */
public class VideoCacher {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void cache(Context context, final String url, final CacheCallback callback) {
        // Called on each cache call so the directory exists before getDiskPath builds the path.
        VastFileUtil.init(context);
        final File file = new File(VastFileUtil.getDiskPath(url));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Checked on the pool thread; an existing file counts as a success without a
                // request.
                boolean success = file.exists();
                if (!success) {
                    // Written aside first, so a broken download never looks cached.
                    File temp = new File(file.getPath() + ".tmp");
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        // Any other status leaves success false and creates no file.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            try (InputStream in = connection.getInputStream();
                                 OutputStream out = new FileOutputStream(temp)) {
                                byte[] buffer = new byte[8192];
                                for (int n; (n = in.read(buffer)) != -1; ) {
                                    out.write(buffer, 0, n);
                                }
                            }
                            // The rename is the step that makes the video visible to the player;
                            // if it fails, success is false.
                            success = temp.renameTo(file);
                        }
                        connection.disconnect();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
                callback.onComplete(success);
            }
        });
    }

    public interface CacheCallback {
        void onComplete(boolean success);
    }
}
