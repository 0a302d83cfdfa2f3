/*
 * Hashes UTF-8 text with MD5 and returns lowercase hex: 32 characters for encrypt32, and the
 * middle 16 for encrypt16.
 */
package com.galnelia.knife.util;

import android.text.TextUtils;

import java.security.MessageDigest;

public class MD5Utils {

    private static final String MD5_CHARSET = "UTF-8";

    public static final String encrypt32(String input) throws Exception {

        return MD5Utils.encrypt(input, MD5_CHARSET);
    }

    public static final String encrypt16(String input) throws Exception {

        // substring(8, 24) keeps hex characters 8 through 23 of the 32-character digest.
        return MD5Utils.encrypt(input, MD5_CHARSET).substring(8, 24);
    }

    private static final String encrypt(String input, String charsetName) throws Exception{

        String output = "";

        // Null or empty input returns an empty string without hashing.
        if (TextUtils.isEmpty(input)) return output;

        try {

        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] bInput = input.getBytes(charsetName);

        md5.update(bInput);

        byte[]bOutInput = md5.digest();

        output = MD5Utils.bytes2HexStr(bOutInput);

        } catch (Exception x) {

           // Any digest or charset failure is rethrown as a plain Exception that carries the
           // original message.
           throw new Exception("MD5加密错误," + x.getMessage());
        }


        return output;
    }


    private static final String bytes2HexStr(byte[] input)
    {
        String output = "";

        if(input == null) return output;

        final int len = input.length;
        if (len > 0)
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++)
            {
                // Masking with 0xFF makes the byte unsigned, so -1 becomes "ff" rather than a
                // sign-extended value. A one-digit result such as "a" for 10 gets a leading zero,
                // giving "0a".
                String sTemp = Integer.toHexString(0xFF & input[i]);
                if (sTemp.length() == 1) sb.append("0");

                sb.append(sTemp);
            }

            output = sb.toString();
        }

        return output;
    }
}
