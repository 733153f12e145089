// Stands in for the Dropbox SDK's com.dropbox.client2.session.AccessTokenPair (the token pair of a
// linked session, which the app keeps to stay signed in).
package com.dropbox.client2.session;

public class AccessTokenPair {
	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
