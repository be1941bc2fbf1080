/*
 * Decrypts license data with AES in ECB mode and PKCS5 padding, and returns null on any problem
 * instead of throwing.
 */
package com.caltevan.bsbandlib.common;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 授权文件解密（AES-256）
 */
public class CryptoUtil {

    /**
     * @return 明文；密钥无效或解密失败时返回 null
     */
    public static byte[] decrypt(byte[] aesKey, byte[] data) {
        // Only a 32-byte key passes, so AES-256 is the only key size; a 16- or 24-byte key also
        // gives null.
        if (aesKey == null || aesKey.length != 32 || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
