// Stands in for the Facebook 3.x SDK's com.facebook.model.GraphUser: the "me" user, with the
// properties the app reads ("email", "gender") and the birthday (MM/dd/yyyy).
package com.facebook.model;

public interface GraphUser {
	Object getProperty(String propertyName);

	String getBirthday();
}
