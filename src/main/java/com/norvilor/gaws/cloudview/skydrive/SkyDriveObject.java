package com.norvilor.gaws.cloudview.skydrive;

import org.json.JSONObject;

/**
 * One entry (folder or file) of a SkyDrive listing, as the Live "files" request returns it.
 */
public class SkyDriveObject {

	private JSONObject mObject;

	private SkyDriveObject(JSONObject object) {
		mObject = object;
	}

	/**
	 * Every entry becomes an object, whatever its type, so callers never get null.
	 */
	public static SkyDriveObject create(JSONObject object) {
		return new SkyDriveObject(object);
	}

	public String getName() {
		return mObject.optString("name");
	}

	public String getId() {
		return mObject.optString("id");
	}
}
