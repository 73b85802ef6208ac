/*
 * A mutable record of what a shown or clicked ad contained: text, store, image and icon URLs,
 * rating and content type. Adapters fill it through setters, and the type-specific subclasses add
 * no fields.
 */
package com.tornerel.ads.core.api.tracker.contentinfo;

/**
 * What a shown or clicked ad contained.
 */
public class AdContentInfo {
    /**
     * Each field stays null until its setter is called.
     */
    private String title;
    private String body;
    private String advertiser;
    private String callToAction;
    private String store;
    private String imageUrl;
    private String iconUrl;
    private ContentType contentType;
    private String rating;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * UNKNOWN covers content that is neither video nor a large image.
     */
    public enum ContentType {
        VIDEO,
        LARGE_IMAGE,
        UNKNOWN
    }
}
