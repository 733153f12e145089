// Test hooks of the Dropbox SDK stand-in (com.dropbox.client2.*): the Dropbox account that a
// sign-in links and the local folder that plays its Dropbox. No Dropbox server, no browser, no
// network. Defaults: account "Dropbox User"; root folder from the system property
// gaws.dropbox.root, else <java.io.tmpdir>/dropbox-standin. The Dropbox path "/a/b" is <root>/a/b.
package com.dropbox.client2;

import com.dropbox.client2.session.AccessTokenPair;

import java.io.File;

public final class DropboxStandIn {
	static volatile String displayName = "Dropbox User";
	static volatile File root = new File(System.getProperty("gaws.dropbox.root", new File(System.getProperty("java.io.tmpdir"), "dropbox-standin").getPath()));
	// A finished sign-in waiting for finishAuthentication (the SDK keeps its auth activity's
	// result statically too)
	private static volatile AccessTokenPair pendingAuthentication;

	private DropboxStandIn() {
	}

	/** The account a sign-in links; null makes startAuthentication end without success. */
	public static void setAccount(String displayName) {
		DropboxStandIn.displayName = displayName;
	}

	public static String getAccount() {
		return displayName;
	}

	/** Drops a sign-in that was started but never finished (tests share one class loader). */
	public static void reset() {
		pendingAuthentication = null;
	}

	/** Used by AndroidAuthSession: the sign-in result waiting to be finished, or null. */
	public static void setPendingAuthentication(AccessTokenPair tokens) {
		pendingAuthentication = tokens;
	}

	public static AccessTokenPair getPendingAuthentication() {
		return pendingAuthentication;
	}

	/** The folder that plays the account's Dropbox root "/". */
	public static void setRoot(File root) {
		DropboxStandIn.root = root;
	}
}
