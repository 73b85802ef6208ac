package com.tornerel.ads.core.internal.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC text in Base64. The server's answers are keyed by the app id: the key is the first 16
 * bytes of its SHA-256, the IV the last 16. Reports are keyed by CipherKeyUtil.
 */
public class ResponseCipher {

    public static String decrypt(String data, String appId) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(appId.getBytes("utf-8"));
        byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOfRange(hash, 0, 16),
                Arrays.copyOfRange(hash, 16, 32), Base64.decode(data, Base64.NO_WRAP));
        return new String(plain, "utf-8");
    }

    /**
     * Returns "" when the text can't be encrypted.
     */
    public static String encrypt(String data, String key, String iv) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key.getBytes("utf-8"), iv.getBytes("utf-8"),
                    data.getBytes("utf-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] cipher(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
