// Stands in for the Facebook 3.x SDK's com.facebook.Request, only the Graph "me" request: it
// answers with the user set by FacebookStandIn.setUser (null when the session is not open), on the
// main thread as the SDK does. No network.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	private final Session session;
	private final GraphUserCallback callback;

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
		newMeRequest(session, callback).executeAsync();
	}

	public void executeAsync() {
		final GraphUser user = (session != null && session.isOpened()) ? newMe() : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.onCompleted(user, new Response());
				}
			}
		});
	}

	private static GraphUser newMe() {
		final String email = FacebookStandIn.email;
		final String gender = FacebookStandIn.gender;
		final String birthday = FacebookStandIn.birthday;
		return new GraphUser() {
			public Object getProperty(String propertyName) {
				if ("email".equals(propertyName)) return email;
				if ("gender".equals(propertyName)) return gender;
				if ("birthday".equals(propertyName)) return birthday;
				return null;
			}

			public String getBirthday() {
				return birthday;
			}
		};
	}
}
