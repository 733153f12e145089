package com.norvilor.gaws.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * Makes the token the web service checks on an upload ("temp" of UploadUrl).
 * AES/CBC/PKCS5Padding of the UTF-8 text, key = the first 16 bytes of SHA-256(key),
 * IV = MD5(key), Base64 on one line. The same text gives the same token, so the server can
 * decrypt it or build its own and compare.
 */
public class AspNetSecurity {
	private SecretKeySpec keySpec;
	private IvParameterSpec ivSpec;

	public AspNetSecurity(String key) throws Exception {
		byte[] keyBytes = key.getBytes("UTF-8");
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(keyBytes);
		keySpec = new SecretKeySpec(hash, 0, 16, "AES");
		ivSpec = new IvParameterSpec(MessageDigest.getInstance("MD5").digest(keyBytes));
	}

	public String encryptAsBase64(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
