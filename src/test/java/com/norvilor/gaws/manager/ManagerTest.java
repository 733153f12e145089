/*
 * Checks the premium-only agent manager reached from My page, working directly on the screen rows
 * of the shared web service state. SaveScreens copies alice's rows before each test and
 * RestoreScreens writes them back and drops premium, so tests that edit rows, owners or flags
 * leave no trace. The helpers open screens through login, My page and the list, and read rows,
 * dialogs and server logs, often waiting because results arrive from worker threads.
 */
package com.norvilor.gaws.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvilor.gaws.Premium;
import com.norvilor.gaws.R;
import com.norvilor.gaws.TestSupport;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.mypage.MyPage_Main;
import com.norvilor.gaws.screen.ScreenList;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Managing my agents (premium only), reached from My page: the list, PC and mobile agent settings, remote start/stop. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest
{
	/**
	 * Copies of alice's screen rows keyed by AgentScreenId, filled before each test and read back
	 * after it.
	 */
	private final Map<String, Map<String, String>> saved = new HashMap<>();

	@Before
	public void SaveScreens()
	{
		// Each row is copied with new HashMap, so edits a test makes to the live row do not reach
		// the snapshot.
		for(Map<String, String> s : TestSupport.Servers().state.screens)
			if(s.get("MemberId").equals("alice@example.com"))
				saved.put(s.get("AgentScreenId"), new HashMap<>(s));
	}

	@After
	public void RestoreScreens()
	{
		for(Map.Entry<String, Map<String, String>> e : saved.entrySet())
		{
			Map<String, String> s = TestSupport.web.state.screen(e.getKey());
			// Clearing and refilling the same map, rather than replacing it, keeps the object that
			// state.screen returns, and removes keys a test added.
			s.clear();
			s.putAll(e.getValue());
		}
		// Tests such as OpenAgentList switch premium on; this returns alice to the non-premium
		// state ManageMyAgentsNeedsPremium starts from.
		TestSupport.web.state.setPremium("alice@example.com", false);
	}

	@Test
	public void ManageMyAgentsNeedsPremium()
	{
		MyPage_Main page = OpenMyPage();
		page.findViewById(R.id.llyManager).performClick();
		assertTrue(TestSupport.WaitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
			&& page.getString(R.string.Thisisapremiumservice).equals(Text(ShadowDialog.getLatestDialog(), R.id.txtContents))));
		// btnButton2 of the premium dialog leads to the Premium page instead of the manager.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnButton2).performClick();
		assertEquals(Premium.class.getName(), TestSupport.Next(page).getComponent().getClassName());

		TestSupport.web.state.setPremium("alice@example.com", true);
		page.findViewById(R.id.llyManager).performClick();
		// Once premium, the same row goes straight to the agent list with no dialog.
		assertEquals(ManagerAgentList.class.getName(), Started(page).getComponent().getClassName());
	}

	@Test
	public void ListShowsOnOffRefreshesAndOpensSettings()
	{
		ManagerAgentList list = OpenAgentList();
		View pc = Row(list, "Alice office PC");
		assertEquals("ON", Text(pc, R.id.txtStatus));
		assertEquals(list.getString(R.string.Public), Text(pc, R.id.txtPublic));
		assertEquals("OFF", Text(Row(list, "Alice shop POS"), R.id.txtStatus));

		// The shop agent starts; a refresh shows it on.
		TestSupport.web.state.screen("102").put("StatusCmd", "R");
		list.findViewById(R.id.btnRefresh).performClick();
		assertTrue(TestSupport.WaitFor(() -> "ON".equals(Text(Row(list, "Alice shop POS"), R.id.txtStatus))));

		Row(list, "Alice phone camera").performClick();
		Intent mobile = TestSupport.Next(list);
		assertEquals(MobileAgentManage.class.getName(), mobile.getComponent().getClassName());
		// The mobile row passes its id and "MA" platform; the PC row further down passes only its
		// id to the PC screen.
		assertEquals("105", mobile.getStringExtra("AgentScreenId"));
		assertEquals("MA", mobile.getStringExtra("AgentPlatform"));
		Row(list, "Alice office PC").performClick();
		Intent intent = TestSupport.Next(list);
		assertEquals(PCAgentManage.class.getName(), intent.getComponent().getClassName());
		assertEquals("101", intent.getStringExtra("AgentScreenId"));
	}

	@Test
	public void NoRowsLabelHidesWhenRefreshFindsAgents()
	{
		// No agents yet: the list shows its no-rows label.
		for(String id : saved.keySet())
			TestSupport.web.state.screen(id).put("MemberId", "nobody@example.com");
		ManagerAgentList list = OpenAgentList();
		assertTrue(TestSupport.WaitFor(() -> list.findViewById(R.id.txtNoRow).getVisibility() == View.VISIBLE));

		// An agent is installed; a refresh lists it and the label goes.
		TestSupport.web.state.screen("101").put("MemberId", "alice@example.com");
		list.findViewById(R.id.btnRefresh).performClick();
		// Row waits until the row appears, so the label check below runs after the refreshed list
		// has loaded.
		Row(list, "Alice office PC");
		assertEquals(View.GONE, list.findViewById(R.id.txtNoRow).getVisibility());
	}

	@Test
	public void PCAgentSettingsAreSavedOnBack() throws Exception
	{
		// The agent is signed in to a cloud store and keeps its images there.
		TestSupport.web.state.screen("101").put("CloudStorageLoginYN", "Y");
		TestSupport.web.state.screen("101").put("CloudYN", "Y");
		ManagerAgentList list = OpenAgentList();
		Row(list, "Alice office PC").performClick();
		PCAgentManage pc = TestSupport.Open(PCAgentManage.class, TestSupport.Next(list));
		assertTrue(TestSupport.WaitFor(() -> ((RadioButton) pc.findViewById(R.id.rdoPublic)).isChecked()));
		assertEquals(View.VISIBLE, pc.findViewById(R.id.llyCloud).getVisibility());
		assertEquals(View.GONE, pc.findViewById(R.id.llyBlackbox).getVisibility());

		pc.findViewById(R.id.rdoPrivate).performClick();
		for(int id : new int[] { R.id.chkStealth, R.id.chkScreenPwd, R.id.chkScreenLock, R.id.chkCam })
			pc.findViewById(id).performClick();
		((EditText) pc.findViewById(R.id.etxtPassword)).setText("4321");
		assertEquals(View.VISIBLE, pc.findViewById(R.id.llyBlackbox).getVisibility());
		for(int id : new int[] { R.id.chkBlackbox, R.id.chkMotion, R.id.chkAudioDetection, R.id.chkAudioPushAlarm, R.id.chkCloud })
			pc.findViewById(id).performClick();
		// OK saves and stays; back saves again and returns to the list.
		int saves = Logs("UpdateManagerAgentScreenInfoWithLog");
		pc.findViewById(R.id.btnOk).performClick();
		Map<String, String> s = TestSupport.web.state.screen("101");
		assertTrue(TestSupport.WaitFor(() -> "P".equals(s.get("PublicFlag"))));
		// With the service out of reach OK tells the connection error, and its loading dialog goes.
		String service = AppConfig.srtDomain[1];
		// Port 1 on the loopback address is used so the request fails; the finally block restores
		// the address so later steps and tests reach the service.
		AppConfig.srtDomain[1] = "http://127.0.0.1:1/Service.aspx";
		try
		{
			pc.findViewById(R.id.btnOk).performClick();
			// Taken straight after the click, the latest dialog is the loading one; waiting for a
			// newer dialog and then checking loading is hidden shows the error path dismisses it.
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(TestSupport.WaitFor(() -> ShadowDialog.getLatestDialog() != loading));
			assertEquals(false, loading.isShowing());
		}
		finally
		{
			AppConfig.srtDomain[1] = service;
		}
		pc.onBackPressed();
		assertTrue(TestSupport.WaitFor(() -> Logs("UpdateManagerAgentScreenInfoWithLog") == saves + 2));
		// LastLog returns the Value of the most recent matching log, here the one written by the
		// back-press save.
		assertEquals("LASOPS,LASTSS,LASPSS,LASLSS,LASCMS,LASBBS,LASSMS,LASMCCS", LastLog("UpdateManagerAgentScreenInfoWithLog"));
		assertEquals("4321", s.get("ScreenPassword"));
		for(String key : new String[] { "StealthYN", "LockYN", "BlackBoxYN", "SoundDetectionYN", "SoundDetectionPushNotificationYN" })
			assertEquals(key, "Y", s.get(key));
		assertEquals("N", s.get("CloudYN"));

		// The agent list shows it private now, and so does the screen's detail.
		list = TestSupport.Open(ManagerAgentList.class, TestSupport.Next(pc));
		assertEquals("", Text(Row(list, "Alice office PC"), R.id.txtPublic));
		// Reads the screen through the service's SelectScreenInfo call, so the check covers what
		// the server returns, not only the stored row.
		JSONObject info = new JSONObject(TestSupport.web.state.call("MT=SelectScreenInfo&PV=101")).getJSONObject("ScreenInfo");
		assertEquals("P", info.getString("PublicFlag"));
		assertEquals("Y", info.getString("CamYN"));
		assertEquals("Y", info.getString("MotionDetectionYN"));
	}

	@Test
	public void MobileAgentSettingsAndRemoteStartStop()
	{
		ManagerAgentList list = OpenAgentList();
		Row(list, "Alice phone camera").performClick();
		Intent intent = TestSupport.Next(list);
		MobileAgentManage phone = TestSupport.Open(MobileAgentManage.class, intent);

		// A caution shows the first time only.
		Dialog caution = ShadowDialog.getLatestDialog();
		assertEquals(phone.getString(R.string.vPleaseturnoffyoursmartphonelocksforremotecontrolofmobilesecuritycameras), Text(caution, R.id.txtContents));
		caution.findViewById(R.id.btnButton2).performClick();
		CheckBox onOff = phone.findViewById(R.id.chkOnOff);
		assertTrue(TestSupport.WaitFor(onOff::isChecked));
		assertEquals(View.GONE, phone.findViewById(R.id.llyStealth).getVisibility());
		assertEquals(View.VISIBLE, phone.findViewById(R.id.llyLED).getVisibility());

		// LED and fade on, saved with OK.
		phone.findViewById(R.id.chkLED).performClick();
		phone.findViewById(R.id.chkFade).performClick();
		phone.findViewById(R.id.btnOk).performClick();
		Map<String, String> s = TestSupport.web.state.screen("105");
		assertTrue(TestSupport.WaitFor(() -> "Y".equals(s.get("LEDYN")) && "Y".equals(s.get("FadeYN"))));

		// Remote stop, then start: the command goes to the phone's GCM id.
		int pushes = TestSupport.web.state.pushes.size();
		onOff.performClick();
		// StatusCmd is checked right after each click without waiting, so the toggle must update
		// the row before the click returns.
		assertEquals("S", s.get("StatusCmd"));
		onOff.performClick();
		assertEquals("R", s.get("StatusCmd"));
		assertEquals("agent-gcm-alice-phone", TestSupport.web.state.pushes.get(pushes).get("GCMId"));
		assertTrue(TestSupport.web.state.pushes.get(pushes + 1).get("Message").endsWith("|`|Y"));
		Dialog started = ShadowDialog.getLatestDialog();
		assertEquals(phone.getString(R.string.RemoteOnAlert), Text(started, R.id.txtContents));
		started.findViewById(R.id.btnButton2).performClick();
		// idle runs posted tasks, then idleFor advances the clock two seconds so the delayed move
		// to ScreenList takes place.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ScreenList.class.getName(), TestSupport.Next(phone).getComponent().getClassName());

		TestSupport.Open(MobileAgentManage.class, intent);
		// Reopening with the same intent must not show the caution again: only one shown dialog
		// carries its text.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> Text(caution, R.id.txtContents).equals(Text(d, R.id.txtContents))).count());
	}

	private static MyPage_Main OpenMyPage()
	{
		// LogIn yields the login activity; Started waits for the screen list it opens after a
		// successful login.
		Activity screens = TestSupport.Open(ScreenList.class, Started(TestSupport.LogIn("alice@example.com", "alice1234")));
		screens.findViewById(R.id.llyMenu2).performClick();
		return TestSupport.Open(MyPage_Main.class, TestSupport.Next(screens));
	}

	/** My page's "manage my agents" row, as a premium member. */
	private static ManagerAgentList OpenAgentList()
	{
		// Premium is set first so the My page row opens the list directly rather than the premium
		// dialog.
		TestSupport.web.state.setPremium("alice@example.com", true);
		MyPage_Main page = OpenMyPage();
		page.findViewById(R.id.llyManager).performClick();
		return TestSupport.Open(ManagerAgentList.class, Started(page));
	}

	/** The next screen the activity started, once it has (the start may come from a worker thread). */
	private static Intent Started(Activity activity)
	{
		// The one-element array carries the value assigned inside the lambda, which cannot assign
		// a local variable.
		Intent[] next = new Intent[1];
		assertTrue(TestSupport.WaitFor(() -> (next[0] = TestSupport.Next(activity)) != null));
		return next[0];
	}

	/** The list row showing the title (waits for the list to load). */
	private static View Row(Activity activity, String title)
	{
		// Only rows the list has laid out are its children, so a title must be among them to be
		// found.
		AdapterView<?> list = activity.findViewById(R.id.lv_ScreenList);
		View[] row = new View[1];
		TestSupport.WaitFor(() -> {
			for(int i = 0; i < list.getChildCount(); i++)
				if(title.equals(Text(list.getChildAt(i), R.id.txtScreenTitle)))
					return (row[0] = list.getChildAt(i)) != null;
			return false;
		});
		// The result of WaitFor is not checked; a missing row fails here instead, with the title
		// as the message.
		assertNotNull(title, row[0]);
		return row[0];
	}

	private static String Text(Object parent, int id)
	{
		// Accepts a Dialog or a View; it returns null when the id is absent.
		View view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	private static int Logs(String mt)
	{
		// mt.equals keeps logs without an "MT" key from failing the count.
		return (int) TestSupport.web.state.logs.stream().filter(l -> mt.equals(l.get("MT"))).count();
	}

	private static String LastLog(String mt)
	{
		// Stays null when no log matches; each later match overwrites it, so the last one wins.
		String value = null;
		for(Map<String, String> l : TestSupport.web.state.logs)
			if(mt.equals(l.get("MT")))
				value = l.get("Value");
		return value;
	}
}
