/*
 * Per-load choices that ImageLoader reads: whether a bitmap is written to the memory and disk
 * caches, which pixel format it is decoded in, and whether it is down-sampled to the view. The
 * fields are package-private and fixed once built.
 */
package com.tornerel.ads.core.common.image.loader;

import android.graphics.Bitmap;

import com.tornerel.ads.core.common.image.loader.option.ScaleType;

/**
 * Options for loading one image: where to cache it and how to decode it.
 */
public class ImageOptions {

    final boolean cacheOnDisk;
    final boolean cacheInMemory;
    final Bitmap.Config bitmapConfig;
    final ScaleType scaleType;

    private ImageOptions(Builder builder) {
        cacheOnDisk = builder.cacheOnDisk;
        cacheInMemory = builder.cacheInMemory;
        bitmapConfig = builder.bitmapConfig;
        scaleType = builder.scaleType;
    }

    public static class Builder {

        /**
         * Both cache flags default to false, so without them every display that misses memory
         * downloads the image again and nothing is stored.
         */
        private boolean cacheOnDisk;
        private boolean cacheInMemory;
        /**
         * Passed to BitmapFactory as inPreferredConfig; ARGB_8888 uses 4 bytes per pixel, which
         * counts against the memory cache budget.
         */
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        // null keeps the image at its full size.
        private ScaleType scaleType;

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        /**
         * Only ScaleType.EXACTLY turns on down-sampling, and only when the view has a nonzero
         * width and height.
         */
        public Builder scaleType(ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
