/*
 * Applies a repeating-key XOR to bytes and carries the result in strings through ISO-8859-1, which
 * maps each byte value from 0 to 255 to one character, so the bytes survive the trip. XOR undoes
 * itself, so decrypting an encrypted string with the same key restores it.
 */
package com.ellaza.android.guid;

import java.io.UnsupportedEncodingException;

public class DataUtils {
    //异或加密
    public static byte[] xorEncryptBytes(byte b[], String key) throws UnsupportedEncodingException {
        // 口令键转换成字节数组
        byte[] keys = key.getBytes("UTF-8");
        // 结果存放入encrypts数组中
        byte[] encrypts = new byte[b.length];
        // 使用异或将字符串组合
        for (int i = 0; i < b.length; i++) {
            // The key repeats by index modulo its length: with a 2-byte key, data bytes 0, 1 and 2
            // use key bytes 0, 1 and 0; a zero-length key makes the modulo throw.
            encrypts[i] = (byte) (b[i] ^ keys[i % keys.length]);
        }
        return encrypts;
    }
    //异或解密
    private static byte[] xorDecryptBytes(byte b[], String key) throws UnsupportedEncodingException {
        // 口令键转换成字节数组
        byte[] keys = key.getBytes("UTF-8");
        // 结果直接存放回原数组中
        byte[] encrypts = b;
        // 使用异或将字符串组合
        for (int i = 0; i < b.length; i++) {
            // Results are written back into the caller's array, so the input bytes are changed.
            encrypts[i] = (byte) (encrypts[i] ^ keys[i % keys.length]);
        }
        return encrypts;
    }

    //异或加密
    public static String xorEncryptData(String data, String key) {
        try {
            return new String(xorEncryptBytes(data.getBytes(), key), "ISO-8859-1");
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("DataUtils", "xoEncryptData err:", e);
            }
            return "";
        }
    }

    //异或解密
    public static String xorDecryptData(String data, String key) {
        String result = "";
        try {
            result = new String(xorDecryptBytes(data.getBytes("ISO-8859-1"), key));
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("DataUtils", "xorDecryptData err:", e);
            }
        }
        return result;
    }

}
