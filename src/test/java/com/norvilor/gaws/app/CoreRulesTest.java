/*
 * Checks three rules the login, auto-login and P2P code rely on. A value encrypted by one Security
 * class must decrypt with the other under the same key. The p2p byte helpers must match the app's
 * readers in little-endian order. A missing or null preference must read back as an empty string.
 */
package com.norvilor.gaws.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.norvilor.gaws.utils.PreferencesInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the core classes that login, auto-login and P2P rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest
{
	@Test
	public void StoredPasswordIsReadBackAtAutoLogin() throws Exception
	{
		// MemberLogin stores with utils.Security, Main_new reads with app.Security.
		String stored = new com.norvilor.gaws.utils.Security().Encrypt("Temp-credential".getBytes(), AppConfig.SECURITY_KEY);
		// A ciphertext equal to the plain text would let an Encrypt that does nothing still pass
		// the round trip below.
		assertNotEquals("Temp-credential", stored);
		assertEquals("Temp-credential", new Security().Decrypt(stored.getBytes(), AppConfig.SECURITY_KEY));
	}

	@Test
	public void P2PByteOrderMatchesTheAppsReader()
	{
		assertEquals(0x12345678, Common.ByteToInt(com.norvilor.gaws.p2p.Common.IntToByteArray(0x12345678)));
		// Bytes {1, 2, 3, 4} read as 0x04030201, so the first byte is the least significant.
		assertEquals(0x04030201, com.norvilor.gaws.p2p.Common.ByteToInt(new byte[] { 1, 2, 3, 4 }));
		assertEquals(131216153045L, Common.ByteToLong(com.norvilor.gaws.p2p.Common.longToBytes(131216153045L)));
	}

	@Test
	public void MissingPreferenceIsEmptyNotNull()
	{
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("", PreferencesInfo.GetPreferences("NEVER_SAVED", context));
		// Storing null must not make the later read return null.
		PreferencesInfo.SavePreferences("GENDER", null, context);
		assertEquals("", PreferencesInfo.GetPreferences("GENDER", context));
	}
}
