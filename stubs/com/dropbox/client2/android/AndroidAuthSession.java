// Stands in for the Dropbox SDK's com.dropbox.client2.android.AndroidAuthSession. No browser and
// no auth activity: startAuthentication completes at once for the account set by
// DropboxStandIn.setAccount, leaving a made-up token pair as the pending result (kept statically in
// DropboxStandIn, as the SDK keeps its auth activity's result) for the next session's
// authenticationSuccessful / finishAuthentication.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.DropboxStandIn;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {
	private AccessTokenPair accessTokenPair;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
		this.accessTokenPair = accessTokenPair;
	}

	public void startAuthentication(Context context) {
		DropboxStandIn.setPendingAuthentication(DropboxStandIn.getAccount() != null
				? new AccessTokenPair("standin-" + UUID.randomUUID(), UUID.randomUUID().toString()) : null);
	}

	public boolean authenticationSuccessful() {
		return DropboxStandIn.getPendingAuthentication() != null;
	}

	public void finishAuthentication() {
		AccessTokenPair result = DropboxStandIn.getPendingAuthentication();
		if (result == null) {
			throw new IllegalStateException("No authentication to finish");
		}
		DropboxStandIn.setPendingAuthentication(null);
		accessTokenPair = result;
	}

	public AccessTokenPair getAccessTokenPair() {
		return accessTokenPair;
	}

	public boolean isLinked() {
		return accessTokenPair != null;
	}

	public void unlink() {
		accessTokenPair = null;
	}
}
