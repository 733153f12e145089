/*
 * Turns incoming push messages into a status-bar notification and a toast, and reports a new push
 * registration id to the app's server. onMessage first checks the user's notification setting. It
 * then splits the message on the "|`|" token and builds the localized text from the first field,
 * the message type. For "notice" messages it fetches the notice from the server, saves it to
 * preferences and may open PushDialog at once. Toasts are posted through the handler field, and
 * each server call in the file repeats until it gets a non-empty reply or gives up.
 */
package com.norvilor.gaws;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.intro.Main_new;
import com.norvilor.gaws.menu.PushDialog;
import com.norvilor.gaws.utils.PreferencesInfo;
import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONArray;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Kept in fields only so onMessage can create and acquire the lock; the timed acquire below
	 * lets it expire without an explicit release.
	 */
	PowerManager pm;
	PowerManager.WakeLock wl;

	/**
	 * These are instance fields, cleared at the start of each message so that no value of an
	 * earlier message is carried over.
	 */
	String strNotiType = "";
	String strTitle ="";
	String strContent = "";

	/**
	 * Left empty, so a GCM error leaves no trace in the app.
	 */
	@Override
	protected void onError(Context context, String errorId) {

	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		// Never set to true in this method, so every recognised message type reaches
		// ShowNotification.
		boolean bPopup = false;

		// Only a stored "F" flag turns push handling off; see CheckNotificationSetting.
		if(CheckNotificationSetting(context))
		{
			pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "RIVS");
			// The 10000 ms timeout makes the lock release itself after ten seconds, so the screen
			// stays lit for the notification without any later cleanup.
			wl.acquire(10000);
			
			String message = intent.getStringExtra("message");
	
			if(Common.IsStringEmpty(message))
				return;
	
			// Push messages arrive as "type|`|arg|`|..."
			String comMessage = message;
			strNotiType = "";
			strTitle = "";
			strContent = "";

			// A message without the token is dropped silently, with no notification and no toast.
			if( !Common.IsStringEmpty(message) && message.indexOf("|`|") > -1 ) {
	
				// The regex escapes both pipes, so it splits on the literal "|`|", e.g.
				// "motion|`|Front door" becomes ["motion", "Front door"] and the text is built
				// from "Front door".
				if (message.split("\\|`\\|")[0].equals("activated")) {
					strNotiType = message.split("\\|`\\|")[0];
					comMessage = message.split("\\|`\\|")[1] + "  " + getString(R.string.Screenisactivated);
	
				} else if (message.split("\\|`\\|")[0].equals("motion")) {
					strNotiType = message.split("\\|`\\|")[0];
					comMessage = getString(R.string.Motionhasbeendetected) +" \"" + message.split("\\|`\\|")[1] + "\"";
	
				} else if (message.split("\\|`\\|")[0].equals("stealth")) {
					strNotiType = message.split("\\|`\\|")[0];
					
					String strScreenTitle = message.split("\\|`\\|")[1];
					String strMinute = message.split("\\|`\\|")[2];
				
					int minute = Common.ToParseInt(strMinute);
	
					// Minutes above 59 are shown as whole hours by integer division, e.g. "125"
					// gives 125 / 60 = 2; 59 or less shows the raw minute string.
					if(minute > 59)
					{
						int hours = minute / 60;

						comMessage = strScreenTitle + "\n" + getString(R.string.Thestealthendedhour).replace("[]", String.valueOf(hours));
					}
					else
					{
						comMessage = strScreenTitle + "\n" + getString(R.string.Thestealthendedminute).replace("[]", strMinute);
					}
				} else if (message.split("\\|`\\|")[0].equals("notice")) {
								
					strNotiType = "notice";
					
					String strNoticeId = message.split("\\|`\\|")[1];
	
					String strActionType = "";
					String strLinkUrl = "";
			    	
			    	// If the lookup throws, for example because the server gave no reply and
			    	// jsonObject is null, the catch leaves comMessage as the raw message and
			    	// strActionType as "", so no dialog opens.
			    	try{
			    		
			    		JSONObject jsonObject =  GetPushNoticeList(strNoticeId, Common.GetLanCode(context));
						strActionType = jsonObject.getString("ActionType");
						strTitle = jsonObject.getString("Title");
						PreferencesInfo.SavePreferences("PUSH_TITLE", strTitle, getApplicationContext());
						strContent = jsonObject.getString("Content");
						PreferencesInfo.SavePreferences("PUSH_CONTENT", strContent, getApplicationContext());
						strLinkUrl = jsonObject.getString("LinkUrl");
						PreferencesInfo.SavePreferences("PUSH_LINKURL", strLinkUrl, getApplicationContext());
						
						comMessage = getString(R.string.PushNotice);
			    	}catch (Exception e) {
					}
	
	
					// Only the action types "YN" and "O" open the dialog straight away; the
					// notification below is still posted either way.
					if( strActionType.equals("YN") || strActionType.equals("O") ) {
						Intent intentDialog = new Intent(context, PushDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentDialog.putExtra("actionType", strActionType);
						intentDialog.putExtra("title", strTitle);
						intentDialog.putExtra("msg", strContent);
						intentDialog.putExtra("url", strLinkUrl);
						context.startActivity(intentDialog);
					}
	
				} else if (message.split("\\|`\\|")[0].equals("sound")) {
					comMessage = getString(R.string.vThesoundhasbeendetected).replace("[]",message.split("\\|`\\|")[1]);
	
				} else if (message.split("\\|`\\|")[0].equals("PTVACESS")) {

					// A message holding only the type, as in "PTVACESS|`|x" versus "PTVACESS",
					// falls back to a text with no name in it.
					if(message.split("\\|`\\|").length < 2)
					{
						comMessage = getString(R.string.vMyscreenhassomeoneelseaccess);
					}
					else
					{
						comMessage = getString(R.string.vMyscreenontheaccess).replace("[]",message.split("\\|`\\|")[1]);
					}
	
				} else if (message.split("\\|`\\|")[0].equals("PTVCHATTING")) {

					if(message.split("\\|`\\|").length < 2)
					{
						comMessage = getString(R.string.vMyscreenhadachatwithsomeoneelse);
					}
					else
					{
						comMessage = getString(R.string.vWaschattingonmyscreen).replace("[]",message.split("\\|`\\|")[1]);
					}

				} else if (message.split("\\|`\\|")[0].equals("PTVRECOMMAND")) {

					comMessage = getString(R.string.vLikedmyscreen).replace("[]",message.split("\\|`\\|").length < 2 ? "" : message.split("\\|`\\|")[1]);
					
				} else if (message.split("\\|`\\|")[0].equals("PTVSHARE")) {

					if(message.split("\\|`\\|").length < 2)
					{
						comMessage = getString(R.string.vMyscreenissharedtosomeoneelse);
					}
					else
					{
						comMessage = getString(R.string.vHadtosharemyscreen).replace("[]",message.split("\\|`\\|")[1]);
					}
					
				} else if (message.split("\\|`\\|")[0].equals("PTVCAPTURE")) {

					if(message.split("\\|`\\|").length < 2)
					{
						comMessage = getString(R.string.vMyscreeniscpaturetosomeoneelse);
					}
					else
					{
						comMessage = getString(R.string.vHadtocapturemyscreen).replace("[]",message.split("\\|`\\|")[1]);
					}

				} else if (message.split("\\|`\\|")[0].equals("PTVBOOKMARK")) {

					comMessage = getString(R.string.vHadtofavoritesmyscreen).replace("[]",message.split("\\|`\\|").length < 2 ? "" : message.split("\\|`\\|")[1]);
					
				} else if (message.split("\\|`\\|")[0].equals("PTVCOMMENT")) {

					comMessage = getString(R.string.vCommentedonmycctv).replace("[]",message.split("\\|`\\|").length < 2 ? "" : message.split("\\|`\\|")[1]);
		
				} else if (message.split("\\|`\\|")[0].equals("PTVFROMCOMMENT")) {

					comMessage = getString(R.string.vReplyonmycomment).replace("[]",message.split("\\|`\\|").length < 2 ? "" : message.split("\\|`\\|")[1]);
		
				} else {
					return;
				}
	
				if( !bPopup )
					ShowNotification(context, comMessage, strNotiType, strTitle, strContent);
	
				// Each toast carries its own text in the handler message.
				final String toastText = comMessage;
				// The handler was created on the thread that built the service, so sending the
				// message from here makes the toast show on that thread.
				Thread th = new Thread(new Runnable() {
					
					public void run() {
						handler.obtainMessage(0, toastText).sendToTarget();
					}
				});
				th.start();
			}

		}
	}

	/**
	 * Message 0 shows msg.obj as a long toast, and message 1 shows a login dialog; onMessage sends
	 * only 0.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Context context = getApplicationContext();
				CharSequence text = (CharSequence) msg.obj;
				int duration = Toast.LENGTH_LONG;
		
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
		
				break;
				
			case 1:
				Context context2 = getApplicationContext();
				AlertDialog.Builder alert = new AlertDialog.Builder(context2);
				alert.setTitle(getString(R.string.app_name));
				alert.setMessage(getString(R.string.CommonCanUseLogin));
				alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
		
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		
				});
				alert.setIcon(R.drawable.icon);
				alert.show();
		
				break;
			}
		}
	};

	@Override
	protected void onRegistered(Context context, String reg_id) {

		// Any failure while saving or reporting the id is swallowed, so registration itself is
		// never interrupted.
		try {

			PreferencesInfo.SavePreferences("GCMINFO", reg_id, getApplicationContext());

			// The returned array is ignored; only the server-side effect of the call matters here.
			GetViewerGCMInfoJSonData(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", context), reg_id,
					PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, context));

		} catch (Exception e) {

		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

	}
	
	/**
	 * Returns true when the preference is missing or reading it throws, so notifications stay on
	 * by default.
	 */
	private boolean CheckNotificationSetting(Context context)
	{
		try {
			
			if(PreferencesInfo.GetPreferences(DataBeanClass.NOTIFICATIONFLAG, context).equals("F"))
				return false;
			
		} catch (Exception e) {}

		return true;
	}
	
	private static void ShowNotification(Context context, String message, String notiType, String pushTitle, String pushContent) {
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);
 
		Intent notificationIntent;
		
		// A notice notification always reopens the dialog as an "O" type with an empty link,
		// whatever action type the notice first had.
		if(notiType.equals("notice"))
		{
			notificationIntent = new Intent(context, PushDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtra("actionType", "O");
			notificationIntent.putExtra("title", pushTitle);
			notificationIntent.putExtra("msg", pushContent);
			notificationIntent.putExtra("url", "");
		}
		else
		{
			notificationIntent = new Intent(context, Main_new.class);
		}

		// Intents that differ only in extras match the same PendingIntent; FLAG_UPDATE_CURRENT
		// puts this notice's extras in it.
		PendingIntent intent = PendingIntent.getActivity(context, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(when).setContentTitle(title).setContentText(message).setContentIntent(intent).build();
		// The pattern waits 100 ms, vibrates 250 ms, pauses 100 ms, then vibrates 500 ms.
		notification.vibrate = new long[] { 100, 250, 100, 500};
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Id 0 is fixed, so each new push replaces the previous notification instead of stacking.
		notificationManager.notify(0, notification);
	}

	/**
	 * Sends "MT=GetViewerGCMInfo&PV=seq|`|regId|`|memberId" to the second configured domain and
	 * parses the reply as a JSON array; it returns null if no reply arrives or parsing fails.
	 */
	private JSONArray GetViewerGCMInfoJSonData(String seq, String GCMClientId, String memberId) {
		JSONArray jArr = null;

		StringBuilder sbQuery = null;

		try {
			sbQuery = new StringBuilder();

			String strUrl = AppConfig.srtDomain[1];
			String strToken = "|`|";

			// %s takes the StringBuilder's toString, so the joined parameters go into the query as
			// one string.
			String strQuery = String.format("MT=%s&PV=%s", "GetViewerGCMInfo",
					sbQuery.append(seq).append(strToken).append(GCMClientId).append(strToken).append(memberId));

			int nCnt = 0;
			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);

			// Retry until a response arrives or the retry limit is exceeded
			while (Common.IsStringEmpty(strJson)) {
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				nCnt++;

				if (Common.IsStringEmpty(strJson) && nCnt > AppConfig.WHILE_COUNT) {

					AlertDialog.Builder alert = new AlertDialog.Builder(getApplicationContext());
					alert.setTitle(getString(R.string.app_name));
					alert.setMessage(getString(R.string.InfoConnectionError));
					alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}

					});
					alert.show();

					break;
				}
			}

			if (!Common.IsStringEmpty(strJson)) {
				jArr = new JSONArray(strJson);
			}

		} catch (Exception e) {

		}

		return jArr;
	}

	/**
	 * Fetches one notice by id and language code using the same query form and retry rule as
	 * GetViewerGCMInfoJSonData, but parses the reply as a single JSON object; it returns null on
	 * no reply or any exception.
	 */
	private JSONObject GetPushNoticeList(String noticeId, String lancode) {
		JSONObject jsonObject = null;

		StringBuilder sbQuery = null;

		try {
			sbQuery = new StringBuilder();

			String strUrl = AppConfig.srtDomain[1];
			String strToken = "|`|";

			String strQuery = String.format("MT=%s&PV=%s", "GetPushNoticeList",
					sbQuery.append(noticeId).append(strToken).append(lancode));

			int nCnt = 0;
			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);

			// Retry until a response arrives or the retry limit is exceeded
			while (Common.IsStringEmpty(strJson)) {
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				nCnt++;

				if (Common.IsStringEmpty(strJson) && nCnt > AppConfig.WHILE_COUNT) {

					AlertDialog.Builder alert = new AlertDialog.Builder(getApplicationContext());
					alert.setTitle(getString(R.string.app_name));
					alert.setMessage(getString(R.string.InfoConnectionError));
					alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}

					});
					alert.show();

					break;
				}
			}

			if (!Common.IsStringEmpty(strJson)) {
				jsonObject = new JSONObject(strJson);
			}

		} catch (Exception e) {

		}

		return jsonObject;
	}


}
