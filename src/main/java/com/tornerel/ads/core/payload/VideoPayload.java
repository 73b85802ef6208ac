/*
 * Marks video content as a Payload; it adds no fields or methods.
 */
package com.tornerel.ads.core.payload;

public class VideoPayload implements Payload{

}
