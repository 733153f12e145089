// Stands in for the Microsoft Live SDK's com.microsoft.live.LiveStatus.
package com.microsoft.live;

public enum LiveStatus {
	UNKNOWN,
	CONNECTED
}
