/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the digest as hex; any failure, a null string
 * included, is logged and gives an empty string.
 */
package com.ellaza.android.guid;

import java.security.MessageDigest;

public class Md5Util {

    /**
     * MD5 of the string's UTF-8 bytes as 32 lower-case hex digits, two for each byte. Gives "" if
     * the digest cannot be computed.
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // The shift keeps the sign, so the mask matters: byte 0x9A gives 9 then a, and
                // 0x05 keeps its leading zero as 05.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("Md5Util", "md5 err:", e);
            }
            return "";
        }
    }
}
