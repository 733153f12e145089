// Stands in for the Facebook 3.x SDK's com.facebook.Session. No Facebook server, no login
// activity, no network: opening a session signs in the user set by FacebookStandIn.setUser and
// keeps a made-up access token in SharedPreferences, so a later Session starts in
// CREATED_TOKEN_LOADED (the app's start-up auto-login opens only such a session). Status
// callbacks are posted to the main thread, as the SDK does.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Session {
	private static final String PREFERENCES = "com.facebook.standin.TokenCache";
	private static final String PROPERTY_TOKEN = "token";

	private static volatile Session activeSession;

	private final Context context;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state;
	private String accessToken;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	Session(Context context) {
		this.context = context.getApplicationContext();
		accessToken = getPreferences().getString(PROPERTY_TOKEN, null);
		state = accessToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Nothing here saves a session into a Bundle, so there is never one to restore. */
	public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy, StatusCallback callback, Bundle bundle) {
		return null;
	}

	/** Opens a new active session when a token is cached, or when a sign-in may be shown; else null. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		if (session.getState() == SessionState.CREATED_TOKEN_LOADED || allowLoginUI) {
			setActiveSession(session);
			session.openForRead(new OpenRequest(activity).setCallback(callback));
			return session;
		}
		return null;
	}

	public final synchronized SessionState getState() {
		return state;
	}

	public final synchronized boolean isOpened() {
		return state.isOpened();
	}

	public final synchronized boolean isClosed() {
		return state.isClosed();
	}

	public final synchronized String getAccessToken() {
		return accessToken;
	}

	/** Signs in the configured user (or reuses the cached token) and reports OPENED. */
	public final synchronized void openForRead(OpenRequest openRequest) {
		if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
			throw new UnsupportedOperationException("Session: an attempt was made to open a session that is not new.");
		}
		if (openRequest.callback != null) {
			callbacks.add(openRequest.callback);
		}
		if (accessToken == null) {
			accessToken = "standin-fb-" + UUID.randomUUID();
			getPreferences().edit().putString(PROPERTY_TOKEN, accessToken).commit();
		}
		setState(SessionState.OPENED);
	}

	public final synchronized void closeAndClearTokenInformation() {
		getPreferences().edit().remove(PROPERTY_TOKEN).commit();
		accessToken = null;
		setState(SessionState.CLOSED);
	}

	/** No login activity is ever started here, so there is no result to take. */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void setState(final SessionState newState) {
		state = newState;
		final List<StatusCallback> listeners = new ArrayList<StatusCallback>(callbacks);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (StatusCallback callback : listeners) {
					callback.call(Session.this, newState, null);
				}
			}
		});
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static final class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session(context);
		}
	}

	public static final class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public final OpenRequest setCallback(StatusCallback statusCallback) {
			this.callback = statusCallback;
			return this;
		}

		/** Permissions are granted as asked; nothing checks them here. */
		public final OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public final OpenRequest setPermissions(String... permissions) {
			return setPermissions(Arrays.asList(permissions));
		}
	}
}
