package com.norvilor.gaws.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.FacebookStandIn;
import com.norvilor.gaws.GCMIntentService;
import com.norvilor.gaws.R;
import com.norvilor.gaws.TestSupport;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.publicscreen.PublicScreenList_new;
import com.norvilor.gaws.screen.ScreenList;
import com.norvilor.gaws.utils.PreferencesInfo;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebService;

/** The launcher, the home hub and the auto-login at the next start. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest
{
	@Test
	public void StartShowsNoticeAndStatisticsRegistersDeviceThenOpensLinkedScreenList()
	{
		WebService web = TestSupport.Servers();
		Application app = RuntimeEnvironment.getApplication();
		web.state.notice.put("NoticeYN", "Y");
		try
		{
			Main_new main = Robolectric.buildActivity(Main_new.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("gawsviewer://screen/101"))).setup().get();

			// The server's start-up notice pops up with its title.
			assertTrue(TestSupport.WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			assertEquals("Service notice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

			// The statistics line, the viewer registered under the number the server handed out.
			assertTrue(TestSupport.WaitFor(() -> ((TextView) main.findViewById(R.id.txtScreen)).getText().toString()
				.matches("Today : \\d+  /  Screen : " + web.state.screens.size())));
			String seq = PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", main);
			Map<String, String> viewer = Viewer(web, seq);
			assertEquals(app.getString(R.string.CVersion), viewer.get("CVersion"));

			// A new device registers with GCM; the registration reaches the server for this viewer.
			RunGcmRegistration(app);
			assertTrue(TestSupport.WaitFor(() -> !viewer.get("GCMId").isEmpty()
				&& viewer.get("GCMId").equals(PreferencesInfo.GetPreferences("GCMINFO", app))));

			// Started from a link, the splash goes on to the screen list.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertEquals(ScreenList.class.getName(), TestSupport.Next(main).getComponent().getClassName());
		}
		finally
		{
			web.state.notice.put("NoticeYN", "N");
		}
	}

	@Test
	public void NewerServerVersionOffersLaterOrUpdate()
	{
		WebService web = TestSupport.Servers();
		String version = web.state.versionInfo.get("ServerVersion");
		web.state.versionInfo.put("ServerVersion", "99");
		try
		{
			// "Later" without a forced update goes on with the start, to the home hub.
			Main_new later = Robolectric.buildActivity(Main_new.class).setup().get();
			Dialog update = ShadowDialog.getLatestDialog();
			assertEquals(web.state.versionInfo.get("DeployMessage"), ((TextView) update.findViewById(R.id.txtContents)).getText().toString());
			update.findViewById(R.id.btnButton1).performClick();
			assertTrue(TestSupport.WaitFor(() -> !PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", later).isEmpty()));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertEquals(SubMain.class.getName(), TestSupport.Next(later).getComponent().getClassName());

			// "Update now" opens the download page and closes the app; the splash goes nowhere else.
			Main_new main = Robolectric.buildActivity(Main_new.class).setup().get();
			ShadowDialog.getLatestDialog().findViewById(R.id.btnButton2).performClick();
			Intent download = TestSupport.Next(main);
			assertEquals(web.state.versionInfo.get("ViewerDownloadUrl"), download.getDataString().replaceFirst("^http://127.0.0.1:\\d+", ""));
			assertTrue(main.isFinishing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertNull(TestSupport.Next(main));

			// A forced update closes the app on "later".
			web.state.versionInfo.put("ForceUpdateYN", "Y");
			Main_new forced = Robolectric.buildActivity(Main_new.class).setup().get();
			ShadowDialog.getLatestDialog().findViewById(R.id.btnButton1).performClick();
			assertTrue(forced.isFinishing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertNull(TestSupport.Next(forced));
		}
		finally
		{
			web.state.versionInfo.put("ServerVersion", version);
			web.state.versionInfo.put("ForceUpdateYN", "N");
		}
	}

	@Test
	public void KillFlagSentToTheRunningLauncherClosesIt()
	{
		TestSupport.Servers();
		// Still on the splash (not drawn yet, so its fade has not run).
		ActivityController<Main_new> controller = Robolectric.buildActivity(Main_new.class).create().start().resume();
		assertFalse(controller.get().isFinishing());
		controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), Main_new.class).putExtra("killFlag", "T"));
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void HomeBrowsesOpensAgentStoreTutorialAndLeavesOnSecondBack()
	{
		TestSupport.Servers();
		SubMain sub = Start();

		// Logged out, "view screens" lists the public screens.
		sub.findViewById(R.id.btnView).performClick();
		assertEquals(PublicScreenList_new.class.getName(), TestSupport.Next(sub).getComponent().getClassName());

		// Without the agent app installed, its row opens the store page.
		sub.findViewById(R.id.rlyButton1).performClick();
		assertEquals("market://details?id=com.norvilor.agent4wd", TestSupport.Next(sub).getDataString());

		// The tutorial goes on to the screen list.
		sub.findViewById(R.id.rlyButton2).performClick();
		Tutorial1 tutorial = TestSupport.Open(Tutorial1.class, TestSupport.Next(sub));
		tutorial.findViewById(R.id.rlyButton3).performClick();
		assertEquals(ScreenList.class.getName(), TestSupport.Next(tutorial).getComponent().getClassName());
		assertTrue(tutorial.isFinishing());

		// Logged in, "view screens" lists the member's screens.
		TestSupport.LogIn("bob@example.com", "bob12345");
		sub.findViewById(R.id.btnView).performClick();
		assertEquals(ScreenList.class.getName(), TestSupport.Next(sub).getComponent().getClassName());

		// Back once only warns; back again leaves.
		sub.onBackPressed();
		assertEquals(sub.getString(R.string.Clicktoexit), ShadowToast.getTextOfLatestToast());
		assertFalse(sub.isFinishing());
		sub.onBackPressed();
		assertTrue(sub.isFinishing());
	}

	@Test
	public void NextStartLogsInAgainByEmailAndFacebook()
	{
		WebService web = TestSupport.Servers();
		Application app = RuntimeEnvironment.getApplication();

		// E-mail: the member logged in once; meanwhile the server moved the member to an affiliate.
		String email = "auto" + System.nanoTime() + "@example.com";
		web.state.call("MT=InsertMemberInfo&PV=" + email + "|`|auto1234|`|AP|`|1033");
		MemberLogin loggedIn = TestSupport.LogIn(email, "auto1234");
		assertTrue(TestSupport.WaitFor(loggedIn::isFinishing));
		web.state.member(email).put("AffiliatesKey", "KEC");
		SubMain sub = Start();
		assertEquals(email, PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, app));
		assertTrue(TestSupport.WaitFor(() -> "KEC".equals(PreferencesInfo.GetPreferences("AFFILIATESKEY", app))));
		sub = TestSupport.Open(SubMain.class, new Intent(app, SubMain.class));
		sub.findViewById(R.id.rlyButton1).performClick();
		assertEquals("market://details?id=com.norvilor.agent4ex", TestSupport.Next(sub).getDataString());

		// Facebook: a member logged in with Facebook; the next start (a new process: no session yet)
		// logs in again with the cached Facebook token.
		String fbEmail = "autofb" + System.nanoTime() + "@example.com";
		web.state.call("MT=InsertMemberInfo&PV=" + fbEmail + "|`|fb123456|`|AP|`|1033");
		FacebookStandIn.reset();
		FacebookStandIn.setUser(fbEmail, "female", "07/04/1990");
		MemberLogin login = TestSupport.Open(MemberLogin.class, new Intent(app, MemberLogin.class));
		login.findViewById(R.id.btnFacebookLogin).performClick();
		assertTrue(TestSupport.WaitFor(() -> "FB".equals(PreferencesInfo.GetPreferences(DataBeanClass.LOGIN_TYPE, app))));
		int logins = Logins(web, fbEmail);
		FacebookStandIn.reset();
		Start();
		assertTrue(TestSupport.WaitFor(() -> Logins(web, fbEmail) > logins));
		assertTrue(TestSupport.WaitFor(() -> "19900704".equals(PreferencesInfo.GetPreferences(DataBeanClass.BIRTHDAY, app))));
		assertEquals(fbEmail, PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, app));
	}

	/** Starts the app from its launcher, as far as the home hub; a new device's GCM registration runs. */
	private static SubMain Start()
	{
		Application app = RuntimeEnvironment.getApplication();
		Main_new main = Robolectric.buildActivity(Main_new.class).setup().get();
		assertTrue(TestSupport.WaitFor(() -> !PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", app).isEmpty()));
		if(PreferencesInfo.GetPreferences("GCMINFO", app).isEmpty())
			RunGcmRegistration(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = TestSupport.Next(main);
		assertEquals(SubMain.class.getName(), next.getComponent().getClassName());
		return TestSupport.Open(SubMain.class, next);
	}

	/** Runs the GCM registration the app asked for in its GCMIntentService, as the system would. */
	private static void RunGcmRegistration(Application app)
	{
		assertTrue(TestSupport.WaitFor(() -> shadowOf(app).peekNextStartedService() != null));
		Intent registration = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, registration).create().get().onHandleIntent(registration);
	}

	private static Map<String, String> Viewer(WebService web, String seq)
	{
		for(Map<String, String> v : web.state.viewers)
			if(v.get("ViewerSeq").equals(seq))
				return v;
		throw new AssertionError("no viewer " + seq);
	}

	/** How often the server logged the member in through auto-login (CheckMemberLogin with "Y"). */
	private static int Logins(WebService web, String memberId)
	{
		int n = 0;
		for(Map<String, String> log : web.state.logs)
			if(log.get("MT").equals("CheckMemberLogin") && log.get("MemberId").equals(memberId) && log.get("Code").equals("Y"))
				n++;
		return n;
	}
}
