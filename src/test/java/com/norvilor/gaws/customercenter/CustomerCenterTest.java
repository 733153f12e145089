/*
 * Walks the customer center under Robolectric, reached from the fifth row of the public screen
 * list's slide menu, and checks which screen each row starts. Through taps a view, checks the
 * started intent's class and opens that screen, so multi-step paths chain through it. Feedback
 * asks for a login until a member has logged in. The usage row appears only under the Korean
 * locale. The About screen shows the latest version that Main_new's start-up check wrote into
 * AppConfig.LatestVersionText.
 */
package com.norvilor.gaws.customercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.TestSupport;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.besttip.BoardFrame;
import com.norvilor.gaws.feedback.FeedbackMain;
import com.norvilor.gaws.intro.Main_new;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.publicscreen.PublicScreenList_new;
import com.norvilor.gaws.setting.Faq;
import com.norvilor.gaws.setting.TermsofService;
import com.norvilor.gaws.utils.PreferencesInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The customer center's rows and the about screen, against the replacement web service. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCenterTest
{

	/** The customer center as the app reaches it: the right slide menu's fifth row. */
	private static CustomerCenterMain Center()
	{
		// An empty intent is enough to open the public list that hosts the slide menu.
		return Through(TestSupport.Open(PublicScreenList_new.class, new Intent()), R.id.llyMenu5, CustomerCenterMain.class);
	}

	/** Taps a view and opens the screen it started, which must be of the given type. */
	private static <T extends Activity> T Through(Activity from, int viewId, Class<T> type)
	{
		from.findViewById(viewId).performClick();
		Intent next = TestSupport.Next(from);
		// Comparing the component's class name fails the test at once if the tap opened some other
		// screen.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return TestSupport.Open(type, next);
	}

	/** The app starts: its version check answers, it logs out (no auto-login) and shows the statistics. */
	private static void Launch()
	{
		Main_new main = Robolectric.buildActivity(Main_new.class).setup().get();
		// Start-up work finishes off the main thread, so WaitFor polls until the logged-out token
		// is stored and the statistics text has arrived.
		assertTrue(TestSupport.WaitFor(() -> "IsLogOut".equals(PreferencesInfo.GetPreferences(DataBeanClass.ACCESS_TOKEN, main))
			&& ((TextView) main.findViewById(R.id.txtTotal)).getText().toString().startsWith("Total")));
	}

	private static String Text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void RowsOpenTheirScreensAndFeedbackNeedsLogin()
	{
		TestSupport.Servers();
		CustomerCenterMain center = Center();
		// The usage guide is in Korean only.
		assertEquals(View.GONE, center.findViewById(R.id.llyUsage).getVisibility());
		// Each row pairs a tappable view id with the activity class it must start.
		Object[][] rows = { { R.id.llyHelp, Faq.class }, { R.id.llyBestTip, BoardFrame.class },
			{ R.id.llyTerms, TermsofService.class }, { R.id.llyAbout, About.class } };
		for(Object[] row : rows)
		{
			// Only the started intent is checked here; none of these screens is opened.
			center.findViewById((Integer) row[0]).performClick();
			Intent next = TestSupport.Next(center);
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			// Best tips open on the shared tips tab.
			assertNull(next.getStringExtra("MenuType"));
		}

		// Saving the latest dialog before the tap lets assertNotSame prove that the tap showed a
		// new dialog rather than an earlier one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		center.findViewById(R.id.llyFeedback).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, alert);
		assertEquals(center.getString(R.string.CommonCanUseLogin), shadowOf(alert).getMessage().toString());
		// Confirming the login prompt must lead to the member login screen.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MemberLogin.class.getName(), TestSupport.Next(center).getComponent().getClassName());

		TestSupport.LogIn("bob@example.com", "bob12345");
		// A fresh customer center is opened after logging in, and feedback now opens directly
		// without a prompt.
		Through(Center(), R.id.llyFeedback, FeedbackMain.class);
	}

	@Test
	@Config(qualifiers = "ko")
	public void UsageRowShowsTheGuideInKorean()
	{
		TestSupport.Servers();
		CustomerCenterMain center = Center();
		// With the ko qualifier the usage row is visible, unlike in the test above.
		assertEquals(View.VISIBLE, center.findViewById(R.id.llyUsage).getVisibility());
		Usage usage = Through(center, R.id.llyUsage, Usage.class);
		// The usage screen shows the guide by loading this blog URL into its WebView.
		assertEquals("http://blog.example/PostList.nhn?blogId=usageguide&categoryNo=11",
			shadowOf((WebView) usage.findViewById(R.id.wvMain)).getLastLoadedUrl());
	}

	@Test
	public void AboutShowsThisVersionAndTheLatestTheServerReported()
	{
		TestSupport.Servers();
		// The server's version entry and AppConfig.LatestVersionText are static and outlive this
		// test. Both are saved here and restored in the finally block, even if an assertion fails.
		String served = TestSupport.web.state.versionInfo.get("BuildVersion");
		String known = AppConfig.LatestVersionText;
		try
		{
			// A newer build is out; the app learns of it from the version check at start-up.
			TestSupport.web.state.versionInfo.put("BuildVersion", "1.0.1");
			Launch();
			// Launch makes Main_new run its version check, which copies the served build version
			// into AppConfig.
			assertEquals("1.0.1", AppConfig.LatestVersionText);

			About about = Through(Center(), R.id.llyAbout, About.class);
			// The current version is the app's own build, 1.0.0. The latest, 1.0.1, comes from the
			// check run in Launch.
			assertEquals("Current version 1.0.0", Text(about, R.id.txtCurrentVersion));
			assertEquals("Latest version 1.0.1", Text(about, R.id.txtLatestVersion));
		}
		finally
		{
			TestSupport.web.state.versionInfo.put("BuildVersion", served);
			AppConfig.LatestVersionText = known;
		}
	}
}
