// Stands in for the Dropbox SDK's com.dropbox.client2.session.AppKeyPair (the app's key and
// secret); the stand-in does not check them.
package com.dropbox.client2.session;

public class AppKeyPair {
	public final String key;
	public final String secret;

	public AppKeyPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
