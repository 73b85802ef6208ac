package com.tornerel.ads.core.common.image.loader.option;

/**
 * How a loaded image is sized for its ImageView.
 */
public enum ScaleType {

    /**
     * Decode the image down-sampled to the smallest size that still covers the view.
     */
    EXACTLY
}
