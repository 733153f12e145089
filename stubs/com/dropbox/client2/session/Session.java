// Stands in for the Dropbox SDK's com.dropbox.client2.session.Session (what DropboxAPI asks of a
// session: whether it is linked to an account).
package com.dropbox.client2.session;

public interface Session {
	/** The access the app's Dropbox key was made for: its own app folder. */
	enum AccessType {
		APP_FOLDER
	}

	boolean isLinked();

	void unlink();
}
