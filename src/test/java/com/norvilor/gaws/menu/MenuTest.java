/*
 * Drives the app's two navigation menus and checks which activity each entry starts. Each test
 * first calls TestSupport.Servers so the web service answers, then opens a list activity and reads
 * the started intent through TestSupport.Next after every tap. When a guest taps a member entry, a
 * login alert appears and its positive button leads to MemberLogin; after TestSupport.LogIn the
 * same entries open their screens directly. The slide-menu test changes shared state (the served
 * build version and AppConfig.LatestVersionText) and restores both in a finally block so later
 * tests see the original values.
 */
package com.norvilor.gaws.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvilor.gaws.Premium;
import com.norvilor.gaws.R;
import com.norvilor.gaws.TestSupport;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.cloudview.CloudViewerMain;
import com.norvilor.gaws.customercenter.CustomerCenterMain;
import com.norvilor.gaws.customercenter.Usage;
import com.norvilor.gaws.feedback.FeedbackMain;
import com.norvilor.gaws.intro.Main_new;
import com.norvilor.gaws.intro.SubMain;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.mypage.MyPage_Main;
import com.norvilor.gaws.publicscreen.PublicScreenList;
import com.norvilor.gaws.publicscreen.PublicScreenList_new;
import com.norvilor.gaws.setting.SettingMain;
import com.norvilor.gaws.utils.PreferencesInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The options menu (Common.GoMenu) and the right slide menu (Common.SetSlideMenuEvent). */
@RunWith(RobolectricTestRunner.class)
public class MenuTest
{

	/** The app starts: its version check answers, it logs out (no auto-login) and shows the statistics. */
	private static void Launch()
	{
		Main_new main = Robolectric.buildActivity(Main_new.class).setup().get();
		// WaitFor polls until both hold: the stored access token reads "IsLogOut", so no
		// auto-login happened, and the total counter has been filled in; assertTrue fails if the
		// condition never held.
		assertTrue(TestSupport.WaitFor(() -> "IsLogOut".equals(PreferencesInfo.GetPreferences(DataBeanClass.ACCESS_TOKEN, main))
			&& ((TextView) main.findViewById(R.id.txtTotal)).getText().toString().startsWith("Total")));
	}

	private static String NextClass(Activity a)
	{
		// Reads the started intent from TestSupport.Next and returns its component's class name,
		// so callers compare against Class.getName(); a null intent throws a NullPointerException
		// here.
		return TestSupport.Next(a).getComponent().getClassName();
	}

	/** The options menu as the system builds and fires it on the public screen list. */
	private static Menu Options(PublicScreenList list)
	{
		// RoboMenu collects the items that onCreateOptionsMenu adds, so findItem can look them up
		// by item id without a real action bar.
		Menu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void OptionsMenuOpensItsScreensAndAsksForLogin()
	{
		TestSupport.Servers();
		PublicScreenList list = TestSupport.Open(PublicScreenList.class, new Intent());
		Menu menu = Options(list);
		// Item ids run 1 to 6; item 6 is checked by its title to confirm the ids map to the
		// expected entries.
		assertEquals(6, menu.size());
		assertEquals(list.getString(R.string.Settings), menu.findItem(6).getTitle().toString());

		// Pairs of menu item id and expected activity for the entries a guest may open without
		// logging in.
		Object[][] open = { { 1, SubMain.class }, { 5, CustomerCenterMain.class }, { 6, SettingMain.class } };
		for(Object[] o : open)
		{
			list.onOptionsItemSelected(menu.findItem((Integer) o[0]));
			assertEquals(((Class<?>) o[1]).getName(), NextClass(list));
		}
		// Cloud viewer, my page and feedback need a member.
		for(int id = 2; id <= 4; id++)
		{
			// The previous alert is kept so that assertNotSame proves this tap raised a new dialog
			// rather than leaving the last one as the latest.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			list.onOptionsItemSelected(menu.findItem(id));
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(before, alert);
			assertEquals(list.getString(R.string.CommonCanUseLogin), shadowOf(alert).getMessage().toString());
			alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling the main looper runs the work the dialog's click posted, before NextClass
			// reads the started intent.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(MemberLogin.class.getName(), NextClass(list));
		}

		// After logging in, a fresh list is opened so its menu is built for a member; ids 2 to 4
		// must now start their screens directly.
		TestSupport.LogIn("alice@example.com", "alice1234");
		PublicScreenList member = TestSupport.Open(PublicScreenList.class, new Intent());
		menu = Options(member);
		Object[][] members = { { 2, CloudViewerMain.class }, { 3, MyPage_Main.class }, { 4, FeedbackMain.class } };
		for(Object[] o : members)
		{
			member.onOptionsItemSelected(menu.findItem((Integer) o[0]));
			assertEquals(((Class<?>) o[1]).getName(), NextClass(member));
		}
	}

	@Test
	@Config(qualifiers = "ko")
	public void SlideMenuRowsOpenTheirScreens()
	{
		TestSupport.Servers();
		// The served build version and the cached latest version text are both saved so the
		// finally block can restore them for other tests.
		String served = TestSupport.web.state.versionInfo.get("BuildVersion");
		String known = AppConfig.LatestVersionText;
		try
		{
			// A newer build is out (from the start-up version check): the update button shows.
			TestSupport.web.state.versionInfo.put("BuildVersion", "1.0.1");
			Launch();
			// Launch runs the start-up version check, which must copy the served build number into
			// AppConfig.LatestVersionText.
			assertEquals("1.0.1", AppConfig.LatestVersionText);

			PublicScreenList_new list = TestSupport.Open(PublicScreenList_new.class, new Intent());
			// Each slide-menu row id paired with the activity its click must start; every row must
			// also be visible under the ko qualifier.
			Object[][] rows = {
				{ R.id.llyMenu1, PublicScreenList_new.class }, { R.id.llyMenu2, MyPage_Main.class },
				{ R.id.llyMenu3, Premium.class }, { R.id.llyMenu4, CloudViewerMain.class },
				{ R.id.llyMenu5, CustomerCenterMain.class }, { R.id.llyMenu6, SettingMain.class },
				{ R.id.llyGoGuide, Usage.class }, { R.id.llyIntroduce, Introduce.class },
				{ R.id.llyGoMall, WatchdoingMall.class } };
			for(Object[] row : rows)
			{
				View v = list.findViewById((Integer) row[0]);
				assertEquals(View.VISIBLE, v.getVisibility());
				v.performClick();
				assertEquals(((Class<?>) row[1]).getName(), NextClass(list));
			}
			View update = list.findViewById(R.id.btnUpdate);
			assertEquals(View.VISIBLE, update.getVisibility());
			update.performClick();
			// The update button must start an ACTION_VIEW intent whose market URI names this app's
			// package.
			Intent market = TestSupport.Next(list);
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals("market://details?id=com.norvilor.gaws", market.getDataString());
		}
		finally
		{
			// Restores the shared fixture state even when an assertion above failed.
			TestSupport.web.state.versionInfo.put("BuildVersion", served);
			AppConfig.LatestVersionText = known;
		}
	}

	@Test
	public void IntroduceSharesTheAppAndMallShowsTheShopPage()
	{
		TestSupport.Servers();
		PublicScreenList_new list = TestSupport.Open(PublicScreenList_new.class, new Intent());
		list.findViewById(R.id.llyIntroduce).performClick();
		// The intent the Introduce row started is used to open that screen, so its text and action
		// button can be checked.
		Introduce introduce = TestSupport.Open(Introduce.class, TestSupport.Next(list));
		assertTrue(TestSupport.ScreenText(introduce).contains(introduce.getString(R.string.vintroducingthewatchdoing)));
		introduce.findViewById(R.id.btnAction).performClick();
		Intent chooser = TestSupport.Next(introduce);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent in EXTRA_INTENT, and the shared text must end
		// with the first configured domain.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(AppConfig.srtDomain[0]));

		list.findViewById(R.id.llyGoMall).performClick();
		WatchdoingMall mall = TestSupport.Open(WatchdoingMall.class, TestSupport.Next(list));
		// The mall screen must load the first domain plus the mall path into its WebView, read
		// back through the shadow's last loaded URL.
		assertEquals(AppConfig.srtDomain[0] + "/Front/Mall/Main.aspx", shadowOf((WebView) mall.findViewById(R.id.wvMain)).getLastLoadedUrl());
	}
}
