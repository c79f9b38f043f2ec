/*
 * Encrypts text with Triple DES in CBC mode and returns the result as single-line Base64.
 */
package com.common.util;

import com.elmevia.model.Configs;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES加密，密钥为Configs.Des3Key（24个字符）
 */
public class Des3Utils {

    // 固定向量（8字节）
    private static final String IV = "01234567";

    /**
     * DESede/CBC/PKCS5Padding 加密，结果Base64（不换行）
     */
    public static String encodeText(String plainText) throws Exception {
        // A new Cipher is made on each call, so no cipher state is shared between calls or
        // threads.
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(Configs.Des3Key.getBytes(StandardCharsets.UTF_8), "DESede"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        // PKCS5 padding rounds up to the next 8-byte block: 5 input bytes give 8, exactly 8 give
        // 16; 8 bytes then become 12 Base64 characters.
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return android.util.Base64.encodeToString(encrypted, android.util.Base64.NO_WRAP);
    }
}
