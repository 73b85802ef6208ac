/*
 * Loads an image into an ImageView in three steps: the memory cache on the calling thread, then
 * the disk cache or a download on one of three pool threads, then a decode and a post back to the
 * main thread. init must run first, because it sets the shared options, memory cache and disk
 * directory that every load reads. The options decide whether a bitmap goes into each cache and
 * whether it is down-sampled to the view's size.
 */
package com.tornerel.ads.core.common.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.tornerel.ads.core.common.image.loader.option.ScaleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews, with a memory cache and a disk cache.
 * <p>
 * Call {@link #init(ImageLoaderConfig)} before {@link #displayImage(String, ImageView)}.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * Runs at most three loads at a time; further calls wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only by init; displayImage reads memoryCache straight away, so a call before init
     * throws.
     */
    private volatile ImageOptions options;
    private volatile LruCache<String, Bitmap> memoryCache;
    private volatile File diskCacheDir;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void init(ImageLoaderConfig config) {
        options = config.defaultOptions;
        // Measures entries in bytes, so cacheSize is a byte budget, not an entry count.
        memoryCache = new LruCache<String, Bitmap>(config.cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        diskCacheDir = new File(config.context.getCacheDir(), "image_cache");
    }

    /**
     * Shows the image at url in view. The image is fetched off the main thread and set on the
     * main thread; on failure the view is left as it is.
     */
    public void displayImage(final String url, final ImageView view) {
        // The memory cache is checked even when cacheInMemory is off; it then simply stays empty.
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // The size is read here on the calling thread; a view that is not yet laid out gives 0,
        // and the image is then decoded at full size.
        final int width = view.getWidth();
        final int height = view.getHeight();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, width, height);
                if (bitmap != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    /**
     * Empties the memory cache and deletes the files of the disk cache.
     */
    public void clearCache() {
        // Each cache is skipped while still null, so this also works before init.
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
        File[] files = diskCacheDir == null ? null : diskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private Bitmap load(String url, int width, int height) {
        try {
            // The disk file is named by the URL's hash code in hex, so the same URL always maps to
            // the same file.
            File file = new File(diskCacheDir, Integer.toHexString(url.hashCode()));
            boolean onDisk = options.cacheOnDisk && file.exists();
            // A disk copy is used only when cacheOnDisk is on; otherwise the image is downloaded
            // every time it misses the memory cache.
            byte[] data = onDisk ? readAll(new FileInputStream(file)) : download(url);
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = options.bitmapConfig;
            // Halves the sample size while the next halving still covers the view; for example, a
            // 1000x800 image in a 200x150 view goes 1→2 (500x400)→4 (250x200) and stops, because
            // 125 is less than 200, so it decodes at 250x200.
            if (options.scaleType == ScaleType.EXACTLY && width > 0 && height > 0) {
                decodeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
                int sampleSize = 1;
                while (decodeOptions.outWidth / (sampleSize * 2) >= width
                        && decodeOptions.outHeight / (sampleSize * 2) >= height) {
                    sampleSize *= 2;
                }
                decodeOptions.inSampleSize = sampleSize;
                decodeOptions.inJustDecodeBounds = false;
            }
            // BitmapFactory returns null for bytes it cannot decode; the method then gives null
            // and nothing is cached.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            if (bitmap == null) {
                return null;
            }
            if (options.cacheInMemory) {
                memoryCache.put(url, bitmap);
            }
            // Only freshly downloaded bytes are written; a file already read from disk is not
            // rewritten.
            if (options.cacheOnDisk && !onDisk) {
                // Written under a temporary name first, so another load never reads half a file.
                diskCacheDir.mkdirs();
                File tmp = File.createTempFile("img", ".tmp", diskCacheDir);
                OutputStream out = new FileOutputStream(tmp);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
                tmp.renameTo(file);
            }
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] download(String url) throws IOException {
        // Opens a plain connection with default settings; the connection is released in finally
        // even when reading fails.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getInputStream throws for an HTTP error status.
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads in 8 KB chunks until end of stream and always closes the stream, including the
     * FileInputStream that load opens.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
