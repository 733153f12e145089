package com.norvilor.gaws.cloudview;

import android.app.Application;

import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;

/**
 * The application object. It keeps the Live auth client, session and connect client that one
 * screen signs in with, so the other screens (cloud viewer, cloud account) reach the same ones.
 */
public class LiveSdkSampleApplication extends Application {

	private LiveAuthClient mAuthClient;
	private LiveConnectClient mConnectClient;
	private LiveConnectSession mSession;

	public void setAuthClient(LiveAuthClient authClient) {
		mAuthClient = authClient;
	}

	public void setSession(LiveConnectSession session) {
		mSession = session;
	}

	public void setConnectClient(LiveConnectClient connectClient) {
		mConnectClient = connectClient;
	}

	public LiveConnectClient getConnectClient() {
		return mConnectClient;
	}
}
