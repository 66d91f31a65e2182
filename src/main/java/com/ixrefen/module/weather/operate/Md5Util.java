/*
 * Turns a string into its MD5 digest written as lowercase hex, two characters per byte. Empty or
 * null input, or a missing MD5 algorithm, gives an empty result.
 */
package com.ixrefen.module.weather.operate;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // The text is encoded with the platform's default charset.
            byte[] digest = messageDigest.digest(text.getBytes());

            StringBuilder resultBuilder = new StringBuilder();
            for (byte b : digest) {//byte按位与
                // Masking makes the byte unsigned, e.g. -1 becomes 255, written as "ff".
                int num = b & 0xff;//转换为16进制字符
                String hexStr = Integer.toHexString(num);
                // Pads single-digit values, e.g. 10 gives "a" and becomes "0a", so the result
                // stays 32 characters.
                if (hexStr.length() == 1) {//转换结果为一位要补0
                    hexStr = "0" + hexStr;
                }
                resultBuilder.append(hexStr);
            }
            return resultBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
