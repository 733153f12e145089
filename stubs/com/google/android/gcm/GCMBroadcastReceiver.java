// Stands in for the GCM client helper library's com.google.android.gcm.GCMBroadcastReceiver: the
// receiver the manifest names for com.google.android.c2dm.intent.RECEIVE / REGISTRATION. It hands
// each intent on to the app's <package>.GCMIntentService, so a push with a "message" extra reaches
// GCMIntentService.onMessage.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		GCMBaseIntentService.runIntentInService(context, intent, getDefaultIntentServiceClassName(context));
	}

	static String getDefaultIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
