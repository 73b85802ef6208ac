package com.tornerel.ads.exchange.inner.vast.model;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the first InLine ad of a VAST document. Wrapper ads are not followed.
 */
public class VastParser {

    /**
     * The numbers, the context and parse's list are the caller's; reading an InLine ad needs none
     * of them.
     */
    public VastParser(String xml, double ratio, int size, Context context) {
    }

    /**
     * Returns null when the document has no InLine ad. Text that is not XML throws, so a caller can
     * try it as another format.
     */
    public VastAd parse(String xml, List<?> wrappers) {
        Element inLine;
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            inLine = (Element) document.getElementsByTagName("InLine").item(0);
        } catch (Exception e) {
            throw new IllegalArgumentException("Not VAST XML", e);
        }
        if (inLine == null) {
            return null;
        }
        VastAd vastAd = new VastAd();
        NodeList impressions = inLine.getElementsByTagName("Impression");
        for (int i = 0; i < impressions.getLength(); ++i) {
            vastAd.impressionTrackers.add(new TrackingUrl(impressions.item(i).getTextContent().trim()));
        }
        NodeList trackings = inLine.getElementsByTagName("Tracking");
        for (int i = 0; i < trackings.getLength(); ++i) {
            Element tracking = (Element) trackings.item(i);
            String url = tracking.getTextContent().trim();
            switch (tracking.getAttribute("event")) {
                case "start":
                    vastAd.startTrackers.add(new EventTracker(EventTracker.START, url));
                    break;
                case "firstQuartile":
                    vastAd.quartileTrackers.add(new ProgressTracker(.25f, url));
                    break;
                case "midpoint":
                    vastAd.quartileTrackers.add(new ProgressTracker(.5f, url));
                    break;
                case "thirdQuartile":
                    vastAd.quartileTrackers.add(new ProgressTracker(.75f, url));
                    break;
                case "complete":
                    vastAd.completeTrackers.add(new TrackingUrl(url));
                    break;
                case "close":
                case "closeLinear":
                    vastAd.closeTrackers.add(new TrackingUrl(url));
                    break;
                default:
                    break;
            }
        }
        NodeList clickThroughs = inLine.getElementsByTagName("ClickThrough");
        if (clickThroughs.getLength() > 0) {
            vastAd.clickUrl = clickThroughs.item(0).getTextContent().trim();
        }
        // Only a video MediaFile can be played; an ad without one keeps a null media URL.
        NodeList mediaFiles = inLine.getElementsByTagName("MediaFile");
        for (int i = 0; i < mediaFiles.getLength() && vastAd.mediaUrl == null; ++i) {
            Element mediaFile = (Element) mediaFiles.item(i);
            if (mediaFile.getAttribute("type").startsWith("video/")) {
                vastAd.mediaUrl = mediaFile.getTextContent().trim();
            }
        }
        return vastAd;
    }
}
