package com.tornerel.ads.core.api.model;

/**
 * Banner sizes by the server's "banner_size" value, 1 to 6; any other value is 320x50.
 */
public enum BannerAdSize {
    BANNER_320_50("320x50"),
    BANNER_320_100("320x100"),
    BANNER_300_250("300x250"),
    BANNER_468_60("468x60"),
    BANNER_728_90("728x90"),
    SMART_BANNER("smart");

    private final String desc;

    BannerAdSize(String desc) {
        this.desc = desc;
    }

    public static BannerAdSize getSize(int size) {
        return size >= 1 && size <= values().length ? values()[size - 1] : BANNER_320_50;
    }

    public static String getDesc(int size) {
        return getSize(size).desc;
    }
}
