/*
 * Drives the account screen end to end under Robolectric. A device is started so its GCM id is
 * registered, and a new member signs in through Facebook and is also signed in to Dropbox and
 * Live. Settings then opens the account screen, where the auto-login switch is flipped twice.
 * Logout is then checked to empty the stored credentials, remove the device's GCM id from the
 * member on the server, end all three outside sessions and open the login screen. The helpers
 * register the device, read Live's state through initialize and record a listener's reported
 * status.
 */
package com.norvilor.gaws.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookStandIn;
import com.facebook.Session;
import com.facebook.SessionState;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;
import com.norvilor.gaws.GCMIntentService;
import com.norvilor.gaws.R;
import com.norvilor.gaws.TestSupport;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.cloudview.dropbox.DropboxUtil;
import com.norvilor.gaws.intro.Main_new;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.utils.PreferencesInfo;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebService;

/** The account screen's auto-login switch and the log-out from everything. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
	@Test
	public void AutoLoginSwitchAndLogoutFromFacebookDropboxAndLive()
	{
		WebService web = TestSupport.Servers();
		Application app = RuntimeEnvironment.getApplication();
		// The device is started before login so the Facebook login has a GCM id to attach to the
		// member for the later membership checks.
		String gcmId = StartDevice(app);

		// A member logged in with Facebook, also signed in to Dropbox and Live.
		String email = "acc" + System.nanoTime() + "@example.com";
		// The nanoTime-based address keeps each run's member unique, so nothing an earlier run
		// left on the server can match it.
		web.state.call("MT=InsertMemberInfo&PV=" + email + "|`|acc12345|`|AP|`|1033");
		// Clears any Facebook user an earlier test left before this one is set.
		FacebookStandIn.reset();
		FacebookStandIn.setUser(email, "female", "02/03/1991");
		MemberLogin login = TestSupport.Open(MemberLogin.class, new Intent(app, MemberLogin.class));
		login.findViewById(R.id.btnFacebookLogin).performClick();
		// Waiting for the login screen to finish lets its round trip store the GCM id on the
		// server before that is checked.
		assertTrue(TestSupport.WaitFor(login::isFinishing));
		assertTrue(web.state.gcmIds(email).contains(gcmId));
		// Each DropboxUtil is made anew, so the sign-in must be kept outside any single instance
		// for CheckIsLogin to see it.
		new DropboxUtil(app).SetLogin();
		new DropboxUtil(app).SetContent();
		assertTrue(new DropboxUtil(app).CheckIsLogin());
		// The status this login reports is discarded; the state is read afresh through initialize.
		new LiveAuthClient(app, "YOUR_LIVE_CLIENT_ID").login(null, Arrays.asList(AppConfig.SCOPES), Listener(new AtomicReference<>()));
		assertEquals(LiveStatus.CONNECTED, LiveStatusNow(app));

		SettingMain setting = TestSupport.Open(SettingMain.class, new Intent(app, SettingMain.class));
		setting.findViewById(R.id.llyAccount).performClick();
		Account account = TestSupport.Open(Account.class, TestSupport.Next(setting));
		assertEquals(email, ((TextView) account.findViewById(R.id.txtMemberId)).getText().toString());
		assertEquals("Facebook", ((TextView) account.findViewById(R.id.txtTypeText)).getText().toString());

		// The auto-login switch turns off and on again.
		account.findViewById(R.id.btnAutologin).performClick();
		// Each tap flips the stored flag, F after the first and T after the second.
		assertEquals("F", PreferencesInfo.GetPreferences(DataBeanClass.AUTO_LOGIN, app));
		account.findViewById(R.id.btnAutologin).performClick();
		assertEquals("T", PreferencesInfo.GetPreferences(DataBeanClass.AUTO_LOGIN, app));

		// Log out: the member is forgotten here and on the server's device record, every
		// outside account is signed out, and the login screen opens.
		account.findViewById(R.id.btnLogout).performClick();
		assertEquals("", PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, app));
		assertEquals("", PreferencesInfo.GetPreferences(DataBeanClass.PASSWORD, app));
		assertFalse(web.state.gcmIds(email).contains(gcmId));
		// No active Facebook session remains, and a newly built session is only CREATED, so no
		// cached token was left to reopen it.
		assertNull(Session.getActiveSession());
		assertEquals(SessionState.CREATED, new Session.Builder(app).build().getState());
		assertFalse(new DropboxUtil(app).CheckIsLogin());
		// Live now reports UNKNOWN on initialize, where it reported CONNECTED before logout.
		assertEquals(LiveStatus.UNKNOWN, LiveStatusNow(app));
		assertEquals(MemberLogin.class.getName(), TestSupport.Next(account).getComponent().getClassName());
		// Besides starting the login screen, the account screen itself shows its login text.
		assertEquals(View.VISIBLE, account.findViewById(R.id.txtLogin).getVisibility());
	}

	/** Starts the app once on this device: the viewer and its GCM id are registered; returns the id. */
	private static String StartDevice(Application app)
	{
		// setup runs the intro screen through create, start and resume, which starts the GCM
		// registration service; the wait allows for it starting after setup returns.
		Robolectric.buildActivity(Main_new.class).setup();
		assertTrue(TestSupport.WaitFor(() -> shadowOf(app).peekNextStartedService() != null));
		Intent registration = shadowOf(app).getNextStartedService();
		// The registration intent goes straight to onHandleIntent on a freshly created service, so
		// registration runs on this thread and GCMINFO is written before it is read.
		Robolectric.buildService(GCMIntentService.class, registration).create().get().onHandleIntent(registration);
		return PreferencesInfo.GetPreferences("GCMINFO", app);
	}

	/** The Live sign-in state a screen finds when it starts (LiveAuthClient.initialize). */
	private static LiveStatus LiveStatusNow(Application app)
	{
		// initialize may answer through the listener later, so the status goes into an
		// AtomicReference that is polled until set.
		AtomicReference<LiveStatus> status = new AtomicReference<>();
		new LiveAuthClient(app, "YOUR_LIVE_CLIENT_ID").initialize(Arrays.asList(AppConfig.SCOPES), Listener(status));
		// An auth error leaves the reference null, so the wait fails rather than returning a
		// status.
		assertTrue(TestSupport.WaitFor(() -> status.get() != null));
		return status.get();
	}

	/**
	 * Stores the status of each completed auth into the given reference and ignores errors, so
	 * callers see an error only as a status that never arrives.
	 */
	private static LiveAuthListener Listener(AtomicReference<LiveStatus> status)
	{
		return new LiveAuthListener()
		{
			public void onAuthComplete(LiveStatus s, LiveConnectSession session, Object userState) { status.set(s); }
			public void onAuthError(LiveAuthException exception, Object userState) {}
		};
	}
}
