package com.tornerel.ads.core.internal.utils;

import android.content.Context;

import java.security.MessageDigest;

/**
 * The report key and IV: 16 hex characters each, from the MD5 of the app's package name.
 */
public class CipherKeyUtil {

    public static String getKey(Context context) {
        return md5Hex(context.getPackageName()).substring(0, 16);
    }

    public static String getIv(Context context) {
        return md5Hex(context.getPackageName()).substring(16);
    }

    private static String md5Hex(String text) {
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"))) {
                hex.append(String.format("%02x", b));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex.toString();
    }
}
