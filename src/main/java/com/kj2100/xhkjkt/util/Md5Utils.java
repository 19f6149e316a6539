/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or "" if the
 * platform lacks the algorithm.
 */
package com.kj2100.xhkjkt.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * MD5加密
     *
     * @param str 需要加密的字符串
     */
    public static String md5(String str) {
        StringBuilder hexString = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("md5");
            byte[] digestBytes = digest.digest(str.getBytes());
            hexString = new StringBuilder();
            for (byte b : digestBytes) {
                // Masking turns the signed byte into 0..255, so -1 becomes 255 and prints as "ff".
                int temp = b & 0xff;

                String byteHex = Integer.toHexString(temp);
                if (byteHex.length() == 1) {
                    // Pads one-digit values such as 0x0a so that every byte adds exactly two
                    // characters.
                    hexString.append("0");
                }
                hexString.append(byteHex);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        return hexString.toString();
    }

}
