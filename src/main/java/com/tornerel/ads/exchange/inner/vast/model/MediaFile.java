package com.tornerel.ads.exchange.inner.vast.model;

public class MediaFile {
    private final String value;

    /**
     * value is the MediaFile element's text: the video URL.
     */
    public MediaFile(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
