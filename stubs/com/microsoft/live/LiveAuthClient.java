// Stands in for the Microsoft Live SDK's com.microsoft.live.LiveAuthClient. No Live server and no
// sign-in page: login() signs in the account set by LiveStandIn.setAccount at once and remembers
// that in SharedPreferences, so initialize() finds the session again later (also after a
// restart) until logout(). Every listener call is posted to the main thread, as the SDK does.
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class LiveAuthClient {
	private static final String PREFERENCES = "com.microsoft.live.standin";
	private static final String PROPERTY_SIGNED_IN = "signedIn";

	private final Context context;

	public LiveAuthClient(Context context, String clientId) {
		this.context = context.getApplicationContext();
	}

	/** Restores the earlier sign-in: CONNECTED with a session, else UNKNOWN. */
	public void initialize(Iterable<String> scopes, LiveAuthListener listener) {
		if (getPreferences().getBoolean(PROPERTY_SIGNED_IN, false) && LiveStandIn.email != null) {
			postComplete(listener, LiveStatus.CONNECTED, new LiveConnectSession());
		} else {
			postComplete(listener, LiveStatus.UNKNOWN, null);
		}
	}

	public void login(Activity activity, Iterable<String> scopes, final LiveAuthListener listener) {
		if (LiveStandIn.email == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onAuthError(new LiveAuthException("access_denied"), null);
				}
			});
			return;
		}
		getPreferences().edit().putBoolean(PROPERTY_SIGNED_IN, true).commit();
		postComplete(listener, LiveStatus.CONNECTED, new LiveConnectSession());
	}

	public void logout(LiveAuthListener listener) {
		getPreferences().edit().remove(PROPERTY_SIGNED_IN).commit();
		postComplete(listener, LiveStatus.UNKNOWN, null);
	}

	private void postComplete(final LiveAuthListener listener, final LiveStatus status, final LiveConnectSession session) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onAuthComplete(status, session, null);
			}
		});
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
