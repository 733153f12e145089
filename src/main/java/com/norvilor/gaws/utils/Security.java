package com.norvilor.gaws.utils;

/**
 * Encrypts the password MemberLogin keeps for auto-login. It hands on to app.Security, with which
 * Main_new decrypts it again, so both use one algorithm and key.
 */
public class Security {
	public String Encrypt(byte[] data, String key) throws Exception {
		return new com.norvilor.gaws.app.Security().Encrypt(data, key);
	}
}
