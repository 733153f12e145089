// Test hooks of the Microsoft Live SDK stand-in (com.microsoft.live.*): the Live account that
// login() signs in and the local folder tree that plays its SkyDrive. No Live server, no network.
// Defaults: account "Live User" <liveuser@example.com>; root folder from the system property
// gaws.live.root, else <java.io.tmpdir>/live-standin. Files put under the root are what
// "me/skydrive/files", "<folderId>/files" and downloadAsync serve; the quota is 5 GB less their size.
package com.microsoft.live;

import java.io.File;

public final class LiveStandIn {
	static volatile String firstName = "User";
	static volatile String lastName = "Live";
	static volatile String email = "liveuser@example.com";
	static volatile File root = new File(System.getProperty("gaws.live.root", new File(System.getProperty("java.io.tmpdir"), "live-standin").getPath()));

	static final long QUOTA = 5L * 1024 * 1024 * 1024;

	private LiveStandIn() {
	}

	/** The account login() signs in; a null email makes login() fail with access_denied. */
	public static void setAccount(String firstName, String lastName, String email) {
		LiveStandIn.firstName = firstName;
		LiveStandIn.lastName = lastName;
		LiveStandIn.email = email;
	}

	/** The folder that plays the account's SkyDrive root (me/skydrive). */
	public static void setRoot(File root) {
		LiveStandIn.root = root;
	}
}
