/*
 * Tests the settings screen and the screens behind it under Robolectric against the web service
 * that TestSupport sets up. Each test first logs a member in or only starts the servers, then
 * reaches Settings as the app does, through the public screen list's menu. From there it moves on
 * by tapping a view and opening the intent that tap started. The checks cover which screen each
 * row starts, the login and premium gates, the admin-only statistics row, the notification and
 * alert-time switches, Live sign-in, the FAQ and help lists, terms, purchase history and the ad
 * banner. Changes to shared server state or static configuration are undone in finally blocks.
 */
package com.norvilor.gaws.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.microsoft.live.LiveStandIn;
import com.norvilor.gaws.GCMIntentService;
import com.norvilor.gaws.Premium;
import com.norvilor.gaws.R;
import com.norvilor.gaws.TestSupport;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.customercenter.CustomerCenterMain;
import com.norvilor.gaws.manager.ManagerAgentList;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.mypage.MyPage_MyLookeyList_new;
import com.norvilor.gaws.publicscreen.PublicScreenList_new;
import com.norvilor.gaws.utils.PreferencesInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Settings and the screens it opens, against the replacement web service. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest
{

	/** Settings as the app reaches it: the right slide menu's sixth row. */
	private static SettingMain Settings()
	{
		return Through(TestSupport.Open(PublicScreenList_new.class, new Intent()), R.id.llyMenu6, SettingMain.class);
	}

	/** Taps a view and opens the screen it started, which must be of the given type. */
	private static <T extends Activity> T Through(Activity from, int viewId, Class<T> type)
	{
		// The class name is checked before the screen is opened, so a tap that starts the wrong
		// screen fails here rather than later.
		from.findViewById(viewId).performClick();
		Intent next = TestSupport.Next(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return TestSupport.Open(type, next);
	}

	/** Taps a view that needs a member: the login prompt comes up and its OK opens MemberLogin. */
	private static void AssertLoginPrompt(Activity from, int viewId)
	{
		// The previous latest dialog is kept so assertNotSame proves the tap raised a new dialog,
		// not one left from an earlier check.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		from.findViewById(viewId).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, alert);
		assertEquals(from.getString(R.string.CommonCanUseLogin), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's work may be posted to the main looper, so the looper is idled
		// before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MemberLogin.class.getName(), TestSupport.Next(from).getComponent().getClassName());
	}

	/**
	 * Its child count is how the banner tests tell whether an ad was placed.
	 */
	private static ViewGroup Banner(Activity a)
	{
		return (ViewGroup) a.findViewById(R.id.llyBanner);
	}

	@Test
	public void SettingsRowsOpenTheirScreens()
	{
		// A logged-in member is needed so member-only rows open their screens instead of the login
		// prompt.
		TestSupport.LogIn("alice@example.com", "alice1234");
		SettingMain main = Settings();
		// Each pair is a row's view id and the activity a tap on it must start; all rows are
		// tapped in turn on the same settings screen.
		Object[][] rows = {
			{ R.id.llyAccount, Account.class }, { R.id.llyNoti, Notification.class },
			{ R.id.llyCloudaccount, CloudAccount.class }, { R.id.llyScreenkey, MyPage_MyLookeyList_new.class },
			{ R.id.llyTerms, TermsofService.class }, { R.id.llyPayment, Premium.class },
			{ R.id.llyPaymenthistory, PurchaseHistory.class }, { R.id.llyHelp, Help.class } };
		for(Object[] row : rows)
		{
			main.findViewById((Integer) row[0]).performClick();
			assertEquals(((Class<?>) row[1]).getName(), TestSupport.Next(main).getComponent().getClassName());
		}
		// Statistics are for the ids in AppConfig.ADMIN_ID only.
		assertEquals(View.GONE, main.findViewById(R.id.llyAdminStatistics).getVisibility());
		// The menu button only records its use.
		long menus = MenuLogs();
		// The count is taken before the tap and polled afterwards, since the server log may be
		// written after the click returns; one LSMU entry is expected.
		main.findViewById(R.id.btnMenu).performClick();
		assertTrue(TestSupport.WaitFor(() -> MenuLogs() == menus + 1));
	}

	private static long MenuLogs()
	{
		// Only entries for alice count, so other members' activity cannot disturb the
		// before-and-after comparison.
		return TestSupport.web.state.logs.stream().filter(l -> "LSMU".equals(l.get("Code")) && "alice@example.com".equals(l.get("MemberId"))).count();
	}

	@Test
	public void MemberRowsAskForLoginFirst()
	{
		// The servers start but nobody logs in, so each member row must raise the login prompt
		// instead of its screen.
		TestSupport.Servers();
		SettingMain main = Settings();
		AssertLoginPrompt(main, R.id.llyCloudaccount);
		AssertLoginPrompt(main, R.id.llyScreenkey);
		AssertLoginPrompt(main, R.id.llyManager);
	}

	@Test
	public void ManageMyAgentsIsForPremiumMembersOnly()
	{
		TestSupport.LogIn("alice@example.com", "alice1234");
		SettingMain main = Settings();

		// Not premium: the premium dialog leads to the purchase screen.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		main.findViewById(R.id.llyManager).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, alert);
		// The premium title tells this dialog apart from the login prompt, since alice is logged
		// in.
		assertEquals(main.getString(R.string.Thisisapremiumservice), shadowOf(alert).getTitle().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Premium.class.getName(), TestSupport.Next(main).getComponent().getClassName());

		// Premium by the web service's CheckPremiumUser: the agent manager opens.
		try
		{
			// Server state is shared with later tests, so premium is turned back off in finally.
			TestSupport.web.state.setPremium("alice@example.com", true);
			main.findViewById(R.id.llyManager).performClick();
			Intent next = TestSupport.Next(main);
			assertEquals(ManagerAgentList.class.getName(), next.getComponent().getClassName());
			// The agent manager must receive the type extra C.
			assertEquals("C", next.getStringExtra("type"));
		}
		finally
		{
			TestSupport.web.state.setPremium("alice@example.com", false);
		}
	}

	@Test
	public void AdminSeesStatisticsPage()
	{
		TestSupport.LogIn("admin@example.com", "admin1234");
		SettingMain main = Settings();
		// The row is visible for this id, so it counts among those AppConfig.ADMIN_ID allows.
		assertEquals(View.VISIBLE, main.findViewById(R.id.llyAdminStatistics).getVisibility());
		AdminStatistics stats = Through(main, R.id.llyAdminStatistics, AdminStatistics.class);
		String url = shadowOf((WebView) stats.findViewById(R.id.wvMain)).getLastLoadedUrl();
		// Only the path's end is checked, so the test holds whatever domain the web service runs
		// on.
		assertTrue(url, url.endsWith("/Back/Statistics/Total.aspx"));
	}

	@Test
	public void PushSwitchTurnsNotificationsOffAndOn()
	{
		TestSupport.Servers();
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification noti = Through(Settings(), R.id.llyNoti, Notification.class);
		View push = noti.findViewById(R.id.btnSetAlert);
		// The switch keeps its state in its tag and starts on.
		assertEquals("on", push.getTag());

		push.performClick();
		assertEquals("F", PreferencesInfo.GetPreferences(DataBeanClass.NOTIFICATIONFLAG, app));
		Push("activated|`|Alice office PC");
		// With the flag F, the same push posts nothing, so the NotificationManager shadow still
		// holds 0 notifications.
		assertEquals(0, shadowOf(nm).size());
		// The screen shows the stored choice when it opens again.
		assertEquals("off", Through(Settings(), R.id.llyNoti, Notification.class).findViewById(R.id.btnSetAlert).getTag());

		// The first screen's switch is tapped again; T lets the identical push post exactly one
		// notification, so only the flag differs between the two pushes.
		push.performClick();
		assertEquals("T", PreferencesInfo.GetPreferences(DataBeanClass.NOTIFICATIONFLAG, app));
		Push("activated|`|Alice office PC");
		assertEquals(1, shadowOf(nm).size());
	}

	/** A push as the GCM receiver hands it to the app's service. */
	private static void Push(String message)
	{
		// A fresh service handles each push, and onHandleIntent is called directly so the push is
		// processed on this thread before the notification count is read.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
	}

	@Test
	public void TimeSwitchAndPickersSetTheAlertWindow()
	{
		TestSupport.Servers();
		Notification noti = Through(Settings(), R.id.llyNoti, Notification.class);
		View time = noti.findViewById(R.id.btnSetAlertTime);
		time.performClick();
		assertEquals("on", time.getTag());

		// The start picker opens at the shown time and writes the chosen one back, with AM/PM.
		noti.findViewById(R.id.txtStartTime).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The start picker opens at hour 22, the time the screen shows; the end picker opens at 7.
		assertEquals(22, shadowOf(picker).getHourOfDay());
		picker.updateTime(13, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 13:05 is written back in 24-hour form with PM, and 6:30 later as 06:30 with AM, so hours
		// are zero-padded and the AM/PM label follows the hour.
		assertEquals("13:05", ((TextView) noti.findViewById(R.id.txtStartTime)).getText().toString());
		assertEquals(noti.getString(R.string.PM), ((TextView) noti.findViewById(R.id.txtStartAMPM)).getText().toString());

		noti.findViewById(R.id.txtEndTime).performClick();
		picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(7, shadowOf(picker).getHourOfDay());
		picker.updateTime(6, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("06:30", ((TextView) noti.findViewById(R.id.txtEndTime)).getText().toString());
		assertEquals(noti.getString(R.string.AM), ((TextView) noti.findViewById(R.id.txtEndAMPM)).getText().toString());

		time.performClick();
		// A second tap turns the time window off again, seen in the tag.
		assertEquals("off", time.getTag());
	}

	@Test
	public void CloudAccountSignsInAndOutOfLive()
	{
		TestSupport.LogIn("alice@example.com", "alice1234");
		// The Live account is set before the screen opens; finally restores the default account so
		// other tests see it.
		LiveStandIn.setAccount("Ann", "Lee", "ann@example.com");
		try
		{
			CloudAccount cloud = Through(Settings(), R.id.llyCloudaccount, CloudAccount.class);
			TextView member = (TextView) cloud.findViewById(R.id.txtMemberId);
			// Idling lets the screen's startup Live check finish before the no-member text is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(cloud.getString(R.string.NomemberInformation), member.getText().toString());

			cloud.findViewById(R.id.btnLogin).performClick();
			assertTrue(TestSupport.WaitFor(() -> member.getText().toString().equals("ann@example.com(LeeAnn)")));
			assertEquals(View.VISIBLE, cloud.findViewById(R.id.btnLogout).getVisibility());
			assertEquals(View.GONE, cloud.findViewById(R.id.btnLogin).getVisibility());

			// The sign-in is found again when the screen reopens.
			CloudAccount again = Through(Settings(), R.id.llyCloudaccount, CloudAccount.class);
			// On the reopened screen only the e-mail prefix is checked, proving the sign-in is
			// found again without a new login.
			assertTrue(TestSupport.WaitFor(() -> ((TextView) again.findViewById(R.id.txtMemberId)).getText().toString().startsWith("ann@example.com")));

			again.findViewById(R.id.btnLogout).performClick();
			// Logout is polled because the buttons swap back only after Live answers.
			assertTrue(TestSupport.WaitFor(() -> again.findViewById(R.id.btnLogin).getVisibility() == View.VISIBLE));
			assertEquals(again.getString(R.string.NomemberInformation), ((TextView) again.findViewById(R.id.txtMemberId)).getText().toString());
			assertEquals(View.GONE, again.findViewById(R.id.btnLogout).getVisibility());
		}
		finally
		{
			LiveStandIn.setAccount("User", "Live", "liveuser@example.com");
		}
	}

	@Test
	public void FaqListsTheServersQuestionsAndRowsExpand()
	{
		TestSupport.Servers();
		// The FAQ is reached through the customer center on the fifth menu row, not through
		// Settings.
		CustomerCenterMain center = Through(TestSupport.Open(PublicScreenList_new.class, new Intent()), R.id.llyMenu5, CustomerCenterMain.class);
		Faq faq = Through(center, R.id.llyHelp, Faq.class);
		ListView list = (ListView) faq.findViewById(R.id.lv_FaqList);
		int count = TestSupport.web.state.faq.size();
		// The list must show every FAQ entry held in the web service state.
		assertTrue(TestSupport.WaitFor(() -> list.getAdapter() != null && list.getChildCount() == count));

		View row = list.getChildAt(1);
		// Row 1's title must equal the server entry at index 1, so the list keeps the server's
		// order.
		assertEquals(TestSupport.web.state.faq.get(1).get("BoardTitle"), ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		View content = row.findViewById(R.id.llyContent);
		assertEquals(View.GONE, content.getVisibility());
		// Each tap on the row frame toggles the answer between GONE and VISIBLE.
		row.findViewById(R.id.llyFrame).performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
		// The answer's HTML shows as text.
		assertEquals("The agent is stopped or the network is down.", ((TextView) row.findViewById(R.id.txtContent)).getText().toString());
		row.findViewById(R.id.llyFrame).performClick();
		assertEquals(View.GONE, content.getVisibility());
	}

	/** With the web service out of reach the FAQ screen tells the connection error and shows its no-rows text. */
	@Test
	public void FaqWithoutServerTellsTheErrorAndShowsNoRows()
	{
		TestSupport.Servers();
		CustomerCenterMain center = Through(TestSupport.Open(PublicScreenList_new.class, new Intent()), R.id.llyMenu5, CustomerCenterMain.class);
		String service = AppConfig.srtDomain[1];
		// srtDomain is static, so pointing index 1 at port 1 on the loopback address makes the
		// request fail for this test, and the old value is restored in finally.
		AppConfig.srtDomain[1] = "http://127.0.0.1:1/Service.aspx";
		try
		{
			// The screen is opened after the address change so its request goes to the unreachable
			// address.
			Faq faq = Through(center, R.id.llyHelp, Faq.class);
			// Waiting for the no-row text lets the failed request finish before the alert's
			// message is read.
			assertTrue(TestSupport.WaitFor(() -> faq.findViewById(R.id.txtNoRow).getVisibility() == View.VISIBLE));
			assertEquals(faq.getString(R.string.InfoConnectionError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		finally
		{
			AppConfig.srtDomain[1] = service;
		}
	}

	@Test
	public void HelpBuildsTheSameQuestionsAndRowsExpand()
	{
		TestSupport.Servers();
		Help help = Through(Settings(), R.id.llyHelp, Help.class);
		ViewGroup root = (ViewGroup) help.findViewById(R.id.llyFaqRoot);
		int count = TestSupport.web.state.faq.size();
		// Each question adds its row, a line, its hidden answer and a line.
		assertTrue(TestSupport.WaitFor(() -> root.getChildCount() == 4 * count));
		for(int i = 0; i < count; i++)
			assertTrue(TestSupport.ScreenText(help).contains(TestSupport.web.state.faq.get(i).get("BoardTitle")));

		// Index 4 is the second question's row; after the row and one line, index 4 + 2 is its
		// answer.
		View answer = root.getChildAt(4 + 2);
		assertEquals(View.GONE, answer.getVisibility());
		root.getChildAt(4).performClick();
		assertEquals(View.VISIBLE, answer.getVisibility());
		// The shown answer is prefixed with A. and a space.
		assertTrue(TestSupport.ScreenText(help).contains("A. The agent is stopped or the network is down."));
		root.getChildAt(4).performClick();
		assertEquals(View.GONE, answer.getVisibility());
	}

	@Test
	public void TermsShowPolicyAndTermsApart()
	{
		TestSupport.Servers();
		TermsofService terms = Through(Settings(), R.id.llyTerms, TermsofService.class);
		assertEquals("We keep your e-mail address, your devices and the settings of your screens only to run the service.",
			((TextView) terms.findViewById(R.id.txtPrivacyPolicy)).getText().toString());
		// Only the terms text is trimmed, so the policy must match exactly while the terms may
		// carry surrounding whitespace.
		assertEquals("Watch only the screens you own or were invited to. Do not share screens of other people.",
			((TextView) terms.findViewById(R.id.txtTerms)).getText().toString().trim());
	}

	@Test
	public void PurchaseHistoryListsPaymentsAndExtendOpensPremium()
	{
		TestSupport.LogIn("alice@example.com", "alice1234");
		PurchaseHistory history = Through(Settings(), R.id.llyPaymenthistory, PurchaseHistory.class);
		ListView list = (ListView) history.findViewById(R.id.lvPayHistory);
		// alice has one payment on the server, so the list must settle at one child.
		assertTrue(TestSupport.WaitFor(() -> list.getAdapter() != null && list.getChildCount() == 1));

		View row = list.getChildAt(0);
		// Dates print as month abbreviation, day and year; the period runs Jan 5 to Feb 4, 2013,
		// 30 days.
		assertEquals("Jan 5, 2013", ((TextView) row.findViewById(R.id.txtPayDay)).getText().toString());
		assertEquals("Premium 1 month", ((TextView) row.findViewById(R.id.txtPruduct)).getText().toString());
		assertEquals("$2.99", ((TextView) row.findViewById(R.id.txtPayMoney)).getText().toString());
		// The period: start ~ end.
		assertTrue(TestSupport.ScreenText(history).contains("Jan 5, 2013 ~  | Feb 4, 2013"));
		// The no-row text stays hidden when payments exist.
		assertEquals(View.GONE, history.findViewById(R.id.txtNoRow).getVisibility());

		row.findViewById(R.id.btnExtend).performClick();
		assertEquals(Premium.class.getName(), TestSupport.Next(history).getComponent().getClassName());
	}

	@Test
	public void PurchaseHistoryWithoutPaymentsOrWithoutLogin()
	{
		// No login: the prompt's OK opens the login screen and closes the history.
		TestSupport.Servers();
		// Without login the history screen still opens and then shows a custom dialog rather than
		// an AlertDialog.
		PurchaseHistory history = Through(Settings(), R.id.llyPaymenthistory, PurchaseHistory.class);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(history.getString(R.string.CommonCanUseLogin), ((TextView) prompt.findViewById(R.id.txtContents)).getText().toString());
		// Its second button starts MemberLogin and finishes the history screen.
		prompt.findViewById(R.id.btnButton2).performClick();
		assertEquals(MemberLogin.class.getName(), TestSupport.Next(history).getComponent().getClassName());
		assertTrue(history.isFinishing());

		// A member who never paid: the "go premium" link leads to the purchase screen.
		TestSupport.LogIn("bob@example.com", "bob12345");
		// bob has no payments, so the no-row text shows the GoPremium label and acts as a link to
		// the purchase screen.
		PurchaseHistory empty = Through(Settings(), R.id.llyPaymenthistory, PurchaseHistory.class);
		TextView link = (TextView) empty.findViewById(R.id.txtNoRow);
		assertTrue(TestSupport.WaitFor(() -> link.getVisibility() == View.VISIBLE));
		assertEquals(empty.getString(R.string.GoPremium), link.getText().toString());
		link.performClick();
		assertEquals(Premium.class.getName(), TestSupport.Next(empty).getComponent().getClassName());
	}

	@Test
	public void BannerShownToMemberWithoutPremium()
	{
		TestSupport.LogIn("alice@example.com", "alice1234");
		SettingMain main = Settings();
		// The ad view may be placed after the screen opens, so the banner is polled until it holds
		// one child.
		assertTrue(TestSupport.WaitFor(() -> Banner(main).getChildCount() == 1));
		assertTrue(Banner(main).getChildAt(0) instanceof AdView);
	}

	@Test
	public void NoBannerForPremiumMember()
	{
		TestSupport.LogIn("alice@example.com", "alice1234");
		try
		{
			// Premium is set before Settings opens so the screen's first check already sees it.
			TestSupport.web.state.setPremium("alice@example.com", true);
			SettingMain main = Settings();
			// Give the premium check time to answer; no banner may come.
			assertFalse(TestSupport.WaitFor(1500, () -> Banner(main).getChildCount() > 0));
		}
		finally
		{
			// Turns premium back off so later tests see alice as non-premium.
			TestSupport.web.state.setPremium("alice@example.com", false);
		}
	}
}
