// Stands in for the GCM client helper library's com.google.android.gcm.GCMRegistrar.
// There is no GCM server here: register() makes up a registration id itself and hands it to the
// app's GCMIntentService in the same REGISTRATION intent that GCM would send, so onRegistered runs
// and the service stores the id (getRegistrationId is "" until then).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device counts as supported here. */
	public static void checkDevice(Context context) {
	}

	/** The manifest is not inspected here. */
	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "APA91-standin-" + UUID.randomUUID());
		GCMBaseIntentService.runIntentInService(context, intent, GCMBroadcastReceiver.getDefaultIntentServiceClassName(context));
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
