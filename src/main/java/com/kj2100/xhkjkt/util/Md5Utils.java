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
        StringBuilder spwd = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("md5");
            byte[] digestBytes = digest.digest(str.getBytes());
            spwd = new StringBuilder();
            for (byte b : digestBytes) {
                int temp = b & 0xff;

                String shex = Integer.toHexString(temp);
                if (shex.length() == 1) {
                    spwd.append("0");
                }
                spwd.append(shex);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        return spwd.toString();
    }

}
