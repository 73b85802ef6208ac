/*
 * Turns VAST text into a VAST object through the model parser and returns null instead of
 * throwing.
 */
package com.tornerel.ads.exchange.inner.vast.parser;

import com.tornerel.ads.exchange.inner.vast.model.VAST;

import java.util.ArrayList;

public class VastParser {
    /**
     * Returns null when the text is not XML.
     */
    public static VAST parse(String xml) {
        try {
            // The ratio, size and null context are not read by the model parser; a document
            // without an InLine ad still gives a VAST, with a null ad.
            return new VAST(new com.tornerel.ads.exchange.inner.vast.model.VastParser(xml, 1.0, 200, null)
                    .parse(xml, new ArrayList<>()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
