// Stands in for the Microsoft Live SDK's com.microsoft.live.LiveConnectSession: the signed-in
// session that LiveAuthClient hands out; the app only passes it on to LiveConnectClient.
package com.microsoft.live;

public class LiveConnectSession {
	LiveConnectSession() {
	}
}
