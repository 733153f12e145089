// Stands in for the Microsoft Live SDK's com.microsoft.live.LiveOperationException.
package com.microsoft.live;

public class LiveOperationException extends Exception {
	LiveOperationException(String message) {
		super(message);
	}
}
