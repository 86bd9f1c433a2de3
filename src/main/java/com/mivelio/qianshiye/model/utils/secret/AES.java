package com.mivelio.qianshiye.model.utils.secret;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with a 16-character key; the cipher text is carried as Base64. Both
 * methods give null when the text can't be encrypted or decrypted with the key.
 */
public class AES {

	/**
	 * The key's UTF-8 bytes are the AES key; only 16, 24 or 32 bytes pass init, any other length
	 * gives null.
	 */
	public static String AES_Encrypt(String sKey, String sSrc) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sKey.getBytes("UTF-8"), "AES"));
			// NO_WRAP keeps the Base64 on one line; AES_Decrypt's DEFAULT decoding reads it back.
			return Base64.encodeToString(cipher.doFinal(sSrc.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	public static String AES_Decrypt(String sKey, String sSrc) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sKey.getBytes("UTF-8"), "AES"));
			// Text that is not Base64, or fails the padding check under this key, gives null.
			return new String(cipher.doFinal(Base64.decode(sSrc, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
