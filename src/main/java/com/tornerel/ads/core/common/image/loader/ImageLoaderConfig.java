/*
 * Settings for ImageLoader.init: the context whose cache directory holds the disk cache, the
 * memory cache budget and the default image options. The fields are package-private so ImageLoader
 * can read them directly.
 */
package com.tornerel.ads.core.common.image.loader;

import android.content.Context;

/**
 * Settings for {@link ImageLoader#init(ImageLoaderConfig)}.
 */
public class ImageLoaderConfig {

    final Context context;
    final int cacheSize;
    final ImageOptions defaultOptions;

    private ImageLoaderConfig(Builder builder) {
        context = builder.context;
        cacheSize = builder.cacheSize;
        defaultOptions = builder.defaultOptions;
    }

    public static class Builder {

        private final Context context;
        /**
         * Defaults to 8 * 1024 * 1024 = 8,388,608 bytes, the total Bitmap.getByteCount of all
         * images kept in memory.
         */
        private int cacheSize = 8 * 1024 * 1024;
        /**
         * The default options have both caches off, ARGB_8888 decoding and no down-sampling.
         */
        private ImageOptions defaultOptions = new ImageOptions.Builder().build();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Size of the memory cache, in bytes.
         */
        public Builder cacheSize(int cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder defaultOptions(ImageOptions defaultOptions) {
            this.defaultOptions = defaultOptions;
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
