/*
 * Marker interface with no methods, implemented by the image and video payload types.
 */
package com.tornerel.ads.core.payload;

public interface Payload {
}
