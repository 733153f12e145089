package com.norvilor.gaws.app;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * Encrypts the password kept in the preferences for auto-login, and decrypts it again.
 * AES/CBC/PKCS5Padding with the SHA-256 of the key, a random IV ahead of the cipher text, all as
 * one Base64 line, so the result is stored as text and read back with getBytes().
 * utils.Security (MemberLogin) hands on to this class, so both read each other's values.
 */
public class Security {
	private static final int IV_LENGTH = 16;

	public String Encrypt(byte[] data, String key) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, GetKey(key), new IvParameterSpec(iv));
		byte[] enc = cipher.doFinal(data);

		byte[] out = new byte[IV_LENGTH + enc.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(enc, 0, out, IV_LENGTH, enc.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public String Decrypt(byte[] data, String key) throws Exception {
		byte[] in = Base64.decode(data, Base64.NO_WRAP);

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, GetKey(key), new IvParameterSpec(Arrays.copyOfRange(in, 0, IV_LENGTH)));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
	}

	private static SecretKeySpec GetKey(String key) throws Exception {
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "AES");
	}
}
