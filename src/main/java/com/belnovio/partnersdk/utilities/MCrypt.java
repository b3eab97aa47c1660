package com.belnovio.partnersdk.utilities;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption with the text padded with zero bytes to a whole block. The key and iv are
 * only checked when encrypt is called.
 */
public class MCrypt {
    private final String iv;
    private final String secretKey;

    public MCrypt(String iv, String secretKey) {
        this.iv = iv;
        this.secretKey = secretKey;
    }

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secretKey.getBytes(), "AES"),
                new IvParameterSpec(iv.getBytes()));

        byte[] bytes = text.getBytes();
        return cipher.doFinal(Arrays.copyOf(bytes, (bytes.length + 15) / 16 * 16));
    }

    /**
     * Two lower-case hex digits per byte.
     */
    public static String bytesToHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
