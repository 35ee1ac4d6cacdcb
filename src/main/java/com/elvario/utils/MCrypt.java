package com.elvario.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption of the request fields HttpConnection sends. The key and IV are this class's
 * own; whatever reads the fields must use the same.
 */
public class MCrypt {

    private static final String IV = "elvario-webpos-i";
    private static final String KEY = "elvario-webpos-k";

    private IvParameterSpec mIv = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));
    private SecretKeySpec mKey = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES");

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, mKey, mIv);
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
