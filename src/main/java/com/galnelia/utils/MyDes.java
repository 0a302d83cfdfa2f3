/*
 * Encrypts a string with DES in the form the class comment sets out. Each call builds a fresh key
 * and cipher, so no state is kept between calls.
 */
package com.galnelia.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密（与服务端约定的编码）
 * 
 * DES/CBC/PKCS5Padding，密钥取key的前8个UTF-8字节，IV与密钥相同，结果为Base64（不换行）。
 *
 */
public class MyDes {

	public static String encrypt(String data, String key) throws Exception {

		// DESKeySpec and the 8-byte IvParameterSpec both need at least 8 key bytes, and a shorter
		// key throws. Bytes after the eighth are ignored.
		byte[] keyBytes = key.getBytes("UTF-8");
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes, 0, 8));
		// PKCS5 pads to whole 8-byte blocks: 5 input bytes give 8 output bytes and 12 Base64
		// characters, and exactly 8 give 16 bytes and 24 characters.
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
