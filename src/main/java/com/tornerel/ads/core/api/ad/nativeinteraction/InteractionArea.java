package com.tornerel.ads.core.api.ad.nativeinteraction;

/**
 * Which part of a native ad is clickable.
 *
 * @deprecated use {@link com.tornerel.ads.core.api.ad.nativead.layout.InteractiveArea}
 */
@Deprecated
public enum InteractionArea {
    ALL
}
