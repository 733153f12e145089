// Stands in for the Facebook 3.x SDK's com.facebook.Response: the Graph answer handed to callbacks
// beside the user; the app reads nothing from it.
package com.facebook;

public class Response {
	Response() {
	}
}
