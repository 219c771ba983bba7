/*
 * Hashes a string's UTF-8 bytes with MD5 through EnctryptUtils and returns the hex form.
 */
package com.elnovo.bijie.common.tools;

import com.elnovo.bijie.common.utils.EnctryptUtils;

import java.nio.charset.StandardCharsets;

public class MD5Util {

    /**
     * 字符串(UTF-8)的MD5，32位小写十六进制
     */
    public static String md5(String str) {
        return EnctryptUtils.makeMd5Sum(str.getBytes(StandardCharsets.UTF_8));
    }
}
