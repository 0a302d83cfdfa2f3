package com.galnelia.knife.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES解密（证件识别组件返回的证号、姓名）
 */
public class AESUtil {

	/**
	 * @param src Base64 text of AES/ECB/PKCS5Padding cipher bytes
	 * @param key 16 characters (AES-128)
	 */
	public static String Decrypt(String src, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return new String(cipher.doFinal(Base64.decode(src, Base64.DEFAULT)), "UTF-8");
	}
}
