/*
 * Encrypts a string of digits and multi-byte characters with MyDes under each key, then requires
 * that an independent javax.crypto DES/CBC/PKCS5Padding decryption of the Base64 text gives the
 * same string back.
 */
package com.galnelia.utils;

import static org.junit.Assert.assertEquals;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyDesTest {

	/** What the server does: DES/CBC/PKCS5Padding, key and IV = the key's first 8 bytes. */
	private static String serverDecrypt(String base64, String key) throws Exception {
		// substring(0, 8) needs a key of at least eight characters. For these ASCII keys, eight
		// characters are eight bytes, which is DES's key size and CBC's block size.
		byte[] k = key.substring(0, 8).getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
		return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), "UTF-8");
	}

	@Test
	public void encryptAgreesWithJavaxCryptoDecryption() throws Exception {
		// the three keys the app uses; the longest is cut to 8 bytes
		for (String key : new String[] { "CHANGEME", "DES_KEY_", "PLACEHOLDER_DES_KEY" }) {
			// The multi-byte characters check that both sides encode the text as UTF-8.
			String data = "860000011112222-设备";
			String encrypted = MyDes.encrypt(data, key);
			// The key is the failure message, so a failing run names the key that broke.
			assertEquals(key, data, serverDecrypt(encrypted, key));
		}
	}
}
