package com.norvilor.gaws.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;

/**
 * The app's settings and the statics its screens share. The web service is found through one
 * setting, the system property "gaws.server" (default the replacement web service on this machine).
 * The values marked "from the server" are overwritten by Main_new from CheckVersionDevice.
 */
public class AppConfig {
	/** Turns the Log.e lines guarded by it on; off as in BuildConfig.DEBUG. */
	public static boolean Debuage = false;
	public static final String Tag = "GAWS";

	/** Web root of the app's web service. */
	public static String ServerRoot = System.getProperty("gaws.server", "http://127.0.0.1:18080");
	/** [0] web root (guide pages, upload base), [1] the endpoint taking "MT=..&PV=.." POSTs. */
	public static String[] srtDomain = { ServerRoot, ServerRoot + "/Service.aspx" };

	/** Retries after the first empty answer of the web service before giving up. */
	public static final int WHILE_COUNT = 3;

	/** P2P server of the open screen (its P2PUrl/P2PPort); the P2P test screen uses these defaults. */
	public static String ServerHost = "127.0.0.1";
	public static int ServerPort = 18081;

	/** Activities registered by Common.SetActivityData; Main_new finishes them on a fresh start. */
	public static ArrayList<Activity> arrActivity = new ArrayList<Activity>();

	/** Key of Security.Encrypt/Decrypt for the stored password. */
	public static final String SECURITY_KEY = "gaws.member.password.key";
	/** Key of AspNetSecurity for the upload token. */
	public static final String ANS_SECURITY_KEY = "gaws.upload.token.key";
	/** Plain-text head of the upload token. */
	public static final String BEST_TIP_SECURITY_KEY = "gaws.upload";

	/** Upload path under srtDomain[0] (from the server: UploadUrl). */
	public static String UploadUrl = "/Upload/AudioUpload.aspx";
	/** "N" turns the operation log off (from the server: OperationLogUseYN). */
	public static String ActionLogYN = "Y";
	/** From the server: PurchaseYN. */
	public static String PayServiceYN = "N";
	/** Newest app version "x.y.z" (from the server: BuildVersion); "" until known. */
	public static String LatestVersionText = "";
	/** Set once the user has accepted the mobile-data warning. */
	public static boolean Alert3G = false;

	/** GCM sender id (project number). */
	public static final String SENDER_ID = "100000000001";
	/** Microsoft Live scopes: sign-in, profile and e-mail, lasting access, SkyDrive files. */
	public static final String[] SCOPES = { "wl.signin", "wl.basic", "wl.emails", "wl.offline_access", "wl.skydrive" };
	/** Facebook permissions asked by openForRead: the e-mail and birthday that log the member in. */
	public static final List<String> PERMISSION_ARRAY_PUBLISH = Arrays.asList("email", "user_birthday");
	/** Member ids that see the administrator's statistics, separated by "|". */
	public static final String ADMIN_ID = "admin@example.com";
}
