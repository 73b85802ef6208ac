/*
 * Calls getAdError on the IronSource, Unity and Vungle helpers directly, without Robolectric, and
 * compares the returned AdError codes and message text with the SDK's five error kinds.
 */
package com.tornerel.ads.mediation.helper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.tornerel.ads.core.api.listener.AdError;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.error.VungleException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The IronSource, Unity and Vungle helpers map each network error to a TorneRel error code.
 */
public class HelperAdErrorTest {
    /**
     * The five error codes as the helpers return them, numbered 0 to 4.
     */
    private static final int INTERNAL = 0, INVALID = 1, NETWORK = 2, NO_FILL = 3, TIMEOUT = 4;

    private static int ironSource(int code) {
        return IronSourceHelper.getAdError(new IronSourceError(code, "m")).getCode();
    }

    @Test
    public void ironSourceCodes() {
        assertEquals(INTERNAL, ironSource(509));
        assertEquals(INVALID, ironSource(616));
        assertEquals(NETWORK, ironSource(520));
        assertEquals(NO_FILL, ironSource(606));
        assertEquals(TIMEOUT, ironSource(608));
        // A code outside the mapping and a null error both fall back to internal.
        assertEquals(INTERNAL, ironSource(1));
        assertEquals(INTERNAL, IronSourceHelper.getAdError(null).getCode());
        // The message text keeps the network's code and message in the form "520: offline".
        assertTrue(IronSourceHelper.getAdError(new IronSourceError(520, "offline")).toString()
                .contains("520: offline"));
    }

    @Test
    public void unityErrors() {
        // Every Unity error value maps to invalid and keeps its enum name in the message text;
        // only null gives internal.
        for (UnityAds.UnityAdsError error : UnityAds.UnityAdsError.values()) {
            AdError adError = UnityHelper.getAdError(error);
            assertEquals(INVALID, adError.getCode());
            assertTrue(adError.toString().contains(error.name()));
        }
        assertEquals(INTERNAL, UnityHelper.getAdError(null).getCode());
    }

    @Test
    public void vungleCodes() {
        // Several Vungle codes can share a kind: codes 0 and 9 both give invalid.
        assertEquals(INVALID, VungleHelper.getAdError(new VungleException(0, "m")).getCode());
        assertEquals(NO_FILL, VungleHelper.getAdError(new VungleException(1, "m")).getCode());
        assertEquals(INVALID, VungleHelper.getAdError(new VungleException(9, "m")).getCode());
        assertEquals(INTERNAL, VungleHelper.getAdError(new VungleException(2, "m")).getCode());
        // The Vungle helper accepts any exception; one that is not a VungleException gives
        // internal.
        assertEquals(INTERNAL, VungleHelper.getAdError(new RuntimeException("m")).getCode());
    }
}
