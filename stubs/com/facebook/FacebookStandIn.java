// Test hooks of the Facebook 3.x SDK stand-in (com.facebook.*): the Facebook user whom opening a
// session signs in, as the Graph "me" request answers it. No Facebook server and no network.
// Defaults: fbuser@example.com, "male", birthday 01/01/1980 (MM/dd/yyyy as Graph gives it).
package com.facebook;

public final class FacebookStandIn {
	static volatile String email = "fbuser@example.com";
	static volatile String gender = "male";
	static volatile String birthday = "01/01/1980";

	private FacebookStandIn() {
	}

	/** The user that the next sign-in and "me" requests report; any value may be null or "". */
	public static void setUser(String email, String gender, String birthday) {
		FacebookStandIn.email = email;
		FacebookStandIn.gender = gender;
		FacebookStandIn.birthday = birthday;
	}

	/** Forgets the process-wide active session (tests share one class loader). */
	public static void reset() {
		Session.setActiveSession(null);
	}
}
