/*
 * Computes an MD5 digest of raw bytes and renders it as hex.
 */
package com.elnovo.bijie.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EnctryptUtils {

    /**
     * MD5摘要，32位小写十六进制
     */
    public static String makeMd5Sum(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
