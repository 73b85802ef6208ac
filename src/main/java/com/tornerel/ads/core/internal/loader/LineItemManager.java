/*
 * A static, process-wide registry of line items keyed by med id; a later put with the same med id
 * replaces the earlier item.
 */
package com.tornerel.ads.core.internal.loader;

import com.tornerel.ads.core.internal.adconfig.LineItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every line item the configs have built, by med id.
 */
public class LineItemManager {
    private static final Map<String, LineItem> lineItems = new ConcurrentHashMap<>();

    public static void putLineItem(LineItem lineItem) {
        lineItems.put(lineItem.getMedId(), lineItem);
    }

    /**
     * Returns null for a med id that was never put.
     */
    public static LineItem getLineItem(String medId) {
        return lineItems.get(medId);
    }
}
