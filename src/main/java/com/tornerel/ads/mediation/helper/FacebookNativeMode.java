/*
 * Integer values for the native_mode extra read by FacebookHelper.getNativeMode.
 */
package com.tornerel.ads.mediation.helper;

public class FacebookNativeMode {
    public static final int NATIVE = 0;
    public static final int NATIVE_BANNER = 1;
}
