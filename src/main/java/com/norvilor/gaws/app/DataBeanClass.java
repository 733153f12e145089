package com.norvilor.gaws.app;

import android.app.Activity;

/**
 * Preference keys (each equal to its name) and the statics shared between screens.
 */
public class DataBeanClass {
	public static final String MEMBER_ID = "MEMBER_ID";
	public static final String PASSWORD = "PASSWORD";
	public static final String AUTO_LOGIN = "AUTO_LOGIN";
	public static final String GENDER = "GENDER";
	public static final String BIRTHDAY = "BIRTHDAY";
	public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
	public static final String LOGIN_TYPE = "LOGIN_TYPE";
	public static final String NOTIFICATIONFLAG = "NOTIFICATIONFLAG";

	/** The notice Main_new shows at start-up. */
	public static String NoticeTitle = "";
	public static String NoticeContent = "";
	public static boolean bNoticeConfirm = false;

	/** Activity Common finishes before the next screen opens. */
	public static Activity FINISH_ACTIVITY = null;
	/** Connection time of the last screen image, local time. */
	public static String CONNECTION_TIME = "";
}
