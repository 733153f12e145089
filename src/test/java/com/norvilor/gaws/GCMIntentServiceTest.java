/*
 * Drives GCMIntentService the way a device does: Push hands a message to GCMBroadcastReceiver,
 * which starts the service, and RunNextService takes that started intent and runs onHandleIntent
 * on the test thread, so its effects are done when it returns. Registration leaves the id in the
 * "GCMINFO" preference and in the web service's state. A message whose fields are split by "|`|"
 * becomes a notification whose text depends on its type and which opens Main_new. A notice push
 * opens PushDialog. The web service is started once per class loader, so its state carries over
 * from one test to the next.
 */
package com.norvilor.gaws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.intro.Main_new;
import com.norvilor.gaws.menu.PushDialog;
import com.norvilor.gaws.utils.PreferencesInfo;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

/** Push messages: the device registers at start-up, pushes become notifications, notices open PushDialog. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest
{
	@Test
	public void StartUpRegistersDeviceAndServerKeepsItsGcmIdForTheMember()
	{
		// LogIn starts the servers and stores the member first, so the registration that follows
		// can be tied to that member.
		TestSupport.LogIn("bob@example.com", "bob12345");
		Application app = RuntimeEnvironment.getApplication();
		// Without READ_PHONE_STATE the phone's own id can't be read, which leads to the fallback
		// checked at the end.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		// setup() creates, starts and resumes Main_new, and its start-up begins the GCM
		// registration.
		Robolectric.buildActivity(Main_new.class).setup();

		// The unregistered device asks GCM for an id; GCM's answer goes to GCMIntentService.onRegistered.
		assertTrue(TestSupport.WaitFor(() -> shadowOf(app).peekNextStartedService() != null));
		// Runs the registration service at once, so the id is stored before the checks below.
		RunNextService();

		String regId = PreferencesInfo.GetPreferences("GCMINFO", app);
		// GetPreferences gives "" for a key never saved, so an empty id means registration never
		// completed.
		assertFalse(regId.isEmpty());
		assertTrue(TestSupport.web.state.gcmIds("bob@example.com").contains(regId));

		// The phone's id can't be read here, so the device is registered under its ANDROID_ID.
		assertTrue(TestSupport.web.state.viewers.stream().anyMatch(v -> v.get("DeviceId").equals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID)) && v.get("GCMId").equals(regId)));
	}

	@Test
	public void PushesPostNotificationsThatOpenTheAppUnlessSwitchedOff()
	{
		TestSupport.Servers();
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager bar = shadowOf(manager);

		// LinkedHashMap keeps insertion order, so the cases run in the order listed. Each key is a
		// message type and its fields joined by "|`|", and each value is the notification text
		// expected for it.
		Map<String, String> shown = new LinkedHashMap<>();
		shown.put("motion|`|Office", "Motion has been detected on \"Office\"");
		shown.put("activated|`|Office", "Office  is now active.");
		// 125 minutes reads as "2 hour(s)", while 45 stays "45 minute(s)".
		shown.put("stealth|`|Office|`|125", "Office\nStealth mode ends in 2 hour(s).");
		shown.put("stealth|`|Office|`|45", "Office\nStealth mode ends in 45 minute(s).");
		shown.put("sound|`|Office", "Sound has been detected on Office.");
		// An empty name becomes "Someone" for an access push, but for a like it is left blank,
		// which gives the leading space in the expected text.
		shown.put("PTVACESS|`|", "Someone is watching your screen.");
		shown.put("PTVACESS|`|dave", "dave is watching your screen.");
		shown.put("PTVCHATTING|`|dave", "dave chatted on your screen.");
		shown.put("PTVRECOMMAND|`|dave", "dave liked your screen.");
		shown.put("PTVRECOMMAND|`|", " liked your screen.");
		shown.put("PTVSHARE|`|dave", "dave shared your screen.");
		shown.put("PTVCAPTURE|`|dave", "dave captured your screen.");
		shown.put("PTVBOOKMARK|`|dave", "dave added your screen to favorites.");
		shown.put("PTVCOMMENT|`|dave", "dave commented on your screen.");
		shown.put("PTVFROMCOMMENT|`|dave", "dave replied to your comment.");
		for(Map.Entry<String, String> push : shown.entrySet())
		{
			// Cancelling everything first makes sure the notification under id 0 comes from this
			// push and not the one before it.
			manager.cancelAll();
			Push(push.getKey());
			Notification n = bar.getNotification(0);
			assertNotNull(push.getKey(), n);
			assertEquals(push.getKey(), push.getValue(), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// The saved intent is the one the notification's PendingIntent launches when tapped.
			assertEquals(Main_new.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		}

		// The screen kept on for the push is let go again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// Eleven seconds on the main looper are enough for the wake lock taken by the last push to
		// be released.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// A message without the |`| token is dropped.
		manager.cancelAll();
		Push("motion Office");
		// size() counts posted notifications, and cancelAll just before left none.
		assertEquals(0, bar.size());

		// The member switched notifications off in the settings.
		PreferencesInfo.SavePreferences(DataBeanClass.NOTIFICATIONFLAG, "F", app);
		// The message has the right form, yet nothing is posted once NOTIFICATIONFLAG is "F".
		Push("motion|`|Office");
		assertEquals(0, bar.size());
	}

	@Test
	public void NoticePushOpensPushDialog()
	{
		TestSupport.Servers();
		Application app = RuntimeEnvironment.getApplication();
		// The notice is added only if no notice with id 1601 is present, because the web state
		// outlives each test.
		Map<String, String> survey = new ConcurrentHashMap<>();
		survey.put("NoticeId", "1601");
		survey.put("ActionType", "YN");
		survey.put("Title", "Survey");
		survey.put("Content", "<b>Tell us</b> what you think");
		survey.put("LinkUrl", "/Front/Survey.aspx");
		if(TestSupport.web.state.pushNotices.stream().noneMatch(n -> n.get("NoticeId").equals("1601")))
			TestSupport.web.state.pushNotices.add(survey);

		// "O": the notice with an OK button only.
		Push(TestSupport.web.state.sendPushNotice("1"));
		// The push starts PushDialog directly, and the intent it started is opened as the system
		// would open it.
		PushDialog dialog = TestSupport.Open(PushDialog.class, shadowOf(app).getNextStartedActivity());
		assertEquals("New viewer", Text(dialog, R.id.txtNoticeTitle));
		assertEquals("Version 1.0.0 is out.", Text(dialog, R.id.txtNoticeContent));
		// An "O" notice hides button 1. Button 2 closes the dialog and starts nothing.
		assertEquals(View.GONE, dialog.findViewById(R.id.btnButton1).getVisibility());
		dialog.findViewById(R.id.btnButton2).performClick();
		assertTrue(dialog.isFinishing());
		assertNull(TestSupport.Next(dialog));

		// "YN": yes opens the notice's link, no only closes.
		Push(TestSupport.web.state.sendPushNotice("1601"));
		Intent yn = shadowOf(app).getNextStartedActivity();
		dialog = TestSupport.Open(PushDialog.class, yn);
		assertEquals("Survey", Text(dialog, R.id.txtNoticeTitle));
		// The dialog renders the HTML in Content, so the bold tags do not appear in the text.
		assertEquals("Tell us what you think", Text(dialog, R.id.txtNoticeContent));
		dialog.findViewById(R.id.btnButton2).performClick();
		// In a "YN" notice button 2 is yes: it starts an ACTION_VIEW intent whose URL ends with
		// the notice's LinkUrl.
		Intent link = TestSupport.Next(dialog);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString(), link.getDataString().endsWith("/Front/Survey.aspx"));
		// The same intent is opened again to try button 1, the no.
		dialog = TestSupport.Open(PushDialog.class, yn);
		dialog.findViewById(R.id.btnButton1).performClick();
		assertTrue(dialog.isFinishing());
		assertNull(TestSupport.Next(dialog));

		// A notice shown in place of the one before opens its own text.
		Push(TestSupport.web.state.sendPushNotice("2"));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		// The notification under id 0 now belongs to notice 2, and its intent opens notice 2's
		// text.
		dialog = TestSupport.Open(PushDialog.class, shadowOf(n.contentIntent).getSavedIntent());
		assertEquals("Maintenance", Text(dialog, R.id.txtNoticeTitle));
	}

	/** A push as GCM delivers it: through the GCM receiver to the service it starts. */
	private static void Push(String message)
	{
		Application app = RuntimeEnvironment.getApplication();
		// The intent action and the "message" extra are what GCMBroadcastReceiver looks for to
		// start the app's service.
		new GCMBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
		RunNextService();
	}

	/** Runs the service intent the app started in GCMIntentService, as the system would. */
	private static void RunNextService()
	{
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		// The service is created and then its onHandleIntent is called directly, on the test
		// thread rather than a worker thread.
		Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	private static String Text(PushDialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
