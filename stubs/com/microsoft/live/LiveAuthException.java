// Stands in for the Microsoft Live SDK's com.microsoft.live.LiveAuthException.
package com.microsoft.live;

public class LiveAuthException extends RuntimeException {
	LiveAuthException(String message) {
		super(message);
	}
}
