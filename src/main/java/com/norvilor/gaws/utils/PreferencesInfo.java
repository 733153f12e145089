package com.norvilor.gaws.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept as Strings in one private preferences file.
 */
public class PreferencesInfo {
	private static final String PREF_NAME = "PreferencesInfo";

	/**
	 * Returns "" when the key has never been saved (or was saved as null).
	 */
	public static String GetPreferences(String key, Context c) {
		SharedPreferences pref = c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	/**
	 * A null value removes the key, so it reads back as "".
	 */
	public static void SavePreferences(String key, String value, Context c) {
		SharedPreferences pref = c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		pref.edit().putString(key, value).commit();
	}
}
