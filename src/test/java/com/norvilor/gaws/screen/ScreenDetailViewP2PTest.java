/*
 * Exercises the live viewer for a screen whose frames and commands travel over the P2P peer,
 * checking each user action by what the peer's agent for screen "104" records. Every test starts
 * with OpenAliceCam, which logs in, taps that screen's row in the member's screen list and builds
 * the viewer through an ActivityController, returning after the first live time is shown. Agent()
 * and ViewerId() link the UI to the peer side. The agent keeps its viewers, messages, chat lines,
 * alerts, home-automation commands and quality setting, and the viewer's own id is read from
 * preferences. CloseViewer closes any viewer a test leaves open.
 */
package com.norvilor.gaws.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.TestSupport;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.intro.Main_new;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.model.ScreenItemClass;
import com.norvilor.gaws.utils.PreferencesInfo;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.P2PPeer;

/** The live viewer of a "PP" screen (alice's 104): images and every remote command go over the P2P peer. */
@RunWith(RobolectricTestRunner.class)
public class ScreenDetailViewP2PTest
{
	/**
	 * This test's viewer. A test sets it to null once the activity is destroyed, so the cleanup
	 * skips it.
	 */
	private ScreenDetailView_new viewer;
	/**
	 * Kept so a test can drive the viewer's lifecycle directly instead of through its buttons.
	 */
	private ActivityController<ScreenDetailView_new> controller;

	@After
	public void CloseViewer()
	{
		// Closing through the button lets the viewer leave the agent, so a later test starts with
		// a clean viewer list.
		if(viewer != null && !viewer.isFinishing())
			viewer.findViewById(R.id.btnClose).performClick();
	}

	@Test
	public void OpenedFromListShowsLiveImagesThatChange()
	{
		viewer = OpenAliceCam();
		TextView live = (TextView) viewer.findViewById(R.id.txtLiveTime);
		String firstTime = live.getText().toString();
		Bitmap firstImage = ((BitmapDrawable) ((TouchImageView) viewer.findViewById(R.id.mainImage)).getDrawable()).getBitmap();

		// The live time uses fixed-width fields in "yyyy.MM.dd HH:mm:ss" order, so string order
		// matches time order and compareTo > 0 means a later frame.
		assertTrue(TestSupport.WaitFor(() -> live.getText().toString().compareTo(firstTime) > 0));
		assertTrue(firstTime.matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		Bitmap nowImage = ((BitmapDrawable) ((TouchImageView) viewer.findViewById(R.id.mainImage)).getDrawable()).getBitmap();
		// sameAs compares pixels, so a new frame with identical content would not count as a
		// change.
		assertFalse(firstImage.sameAs(nowImage));
		assertEquals(View.GONE, viewer.findViewById(R.id.llyblind).getVisibility());
		// The agent records which connection type this viewer used, and "P" is expected here.
		assertEquals("P", Agent().getConnectionType(ViewerId()));
	}

	@Test
	public void CameraChoiceSwitchesTheAgentScreen()
	{
		viewer = OpenAliceCam();
		P2PPeer.Agent agent = Agent();
		// For an agent with two screens, 1 - index picks the other one: a selected index of 0
		// gives 1, and 1 gives 0.
		int other = 1 - agent.getSelectedIndex();
		String otherName = agent.getScreens().get(other);

		viewer.findViewById(R.id.btnCam).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Both the list's toString and Arrays.toString produce the "[a, b]" form, so this compares
		// the dialog's items with the agent's screens in order.
		assertEquals(agent.getScreens().toString(), Arrays.toString(shadowOf(choice).getItems()));
		shadowOf(choice).clickOnItem(other);

		assertFalse(choice.isShowing());
		// The choice must reach the agent, which then switches its selected screen.
		assertTrue(TestSupport.WaitFor(() -> agent.getSelectedScreen().equals(otherName)));
		// frames of the chosen screen come back, and the next choice starts on it
		assertTrue(TestSupport.WaitFor(() -> otherName.equals(viewer.CurrentScreenName)));
		viewer.findViewById(R.id.btnCam).performClick();
		// The reopened dialog preselects the screen that is now showing.
		assertEquals(other, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
	}

	@Test
	public void HqTurnsHighQualityOnAndOff()
	{
		viewer = OpenAliceCam();
		P2PPeer.Agent agent = Agent();
		View hq = viewer.findViewById(R.id.ivHq);
		// The starting quality is read from the agent, so the test works whichever way it begins.
		boolean high = agent.isHighQuality();

		hq.performClick();
		assertTrue(TestSupport.WaitFor(() -> agent.isHighQuality() != high));
		// The toast names the new quality. If high was true, the first tap turns it off and toasts
		// GeneralResolution.
		assertEquals(viewer.getString(high ? R.string.GeneralResolution : R.string.HighResloution), LatestToast());
		// frames in the new quality come back and the HQ icon follows them
		assertTrue(TestSupport.WaitFor(() -> HqOn(hq) != high));

		hq.performClick();
		assertTrue(TestSupport.WaitFor(() -> agent.isHighQuality() == high));
		assertEquals(viewer.getString(high ? R.string.HighResloution : R.string.GeneralResolution), LatestToast());
		assertTrue(TestSupport.WaitFor(() -> HqOn(hq) == high));
	}

	@Test
	public void ChatLineGoesToTheAgentAndShowsOnce()
	{
		viewer = OpenAliceCam();
		// The sender label the chat uses: the member's login, then the viewer id in parentheses.
		String me = "alice@example.com(" + ViewerId() + ")";
		viewer.findViewById(R.id.btnChat).performClick();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.llyMiddle).getVisibility());

		((EditText) viewer.findViewById(R.id.etxtChat)).setText("Is the cat home?");
		viewer.findViewById(R.id.btnChatEnter).performClick();

		LinearLayout lines = (LinearLayout) viewer.findViewById(R.id.llyChatGroup);
		// The agent stores each chat line as sender, "|`|", then the text.
		assertTrue(TestSupport.WaitFor(() -> Agent().getChat().contains(me + "|`|Is the cat home?")));
		// the own line at once; the agent sends it on to the other viewers only (a frame it sent later has come)
		String later = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date());
		assertTrue(TestSupport.WaitFor(() -> ((TextView) viewer.findViewById(R.id.txtLiveTime)).getText().toString().compareTo(later) > 0));
		// Only the viewer's own line is shown, because the agent does not echo it back.
		assertEquals(1, lines.getChildCount());
		assertTrue(ChatLine(lines, 0).startsWith(me + " : Is the cat home?"));
		// Sending clears the input field.
		assertEquals("", ((EditText) viewer.findViewById(R.id.etxtChat)).getText().toString());
	}

	@Test
	public void TextAlertReachesTheAgent()
	{
		viewer = OpenAliceCam();
		ChooseAlert(R.id.llyTextAlert);
		Dialog text = ShadowDialog.getLatestDialog();
		((EditText) text.findViewById(R.id.etxtContents)).setText("Feed the cat");
		text.findViewById(R.id.txtSend).performClick();

		// A text alert reaches the agent as "Text|`|" followed by the typed content.
		assertTrue(TestSupport.WaitFor(() -> Agent().getAlerts().contains("Text|`|Feed the cat")));
		assertEquals(viewer.getString(R.string.vTexthasbeensent), LatestToast());
		assertFalse(text.isShowing());
	}

	@Test
	public void AudioAlertIsRecordedUploadedAndReachesTheAgent() throws Exception
	{
		// Robolectric's media player gives every source a 1000 ms duration and no preparation
		// delay, so playing back the recording can work.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// the launcher's version check hands out the upload path
		TestSupport.Servers();
		// Setting up the launcher runs its version check, which fills AppConfig.UploadUrl. The
		// upload is waited for until it matches the served value.
		Robolectric.buildActivity(Main_new.class).setup();
		assertTrue(TestSupport.WaitFor(() -> AppConfig.UploadUrl.equals(TestSupport.web.state.versionInfo.get("UploadUrl"))));
		viewer = OpenAliceCam();
		ChooseAlert(R.id.llyAudioAlert);
		Dialog audio = ShadowDialog.getLatestDialog();
		audio.findViewById(R.id.btnRecord).performClick();
		assertEquals(View.VISIBLE, audio.findViewById(R.id.btnStop).getVisibility());
		// One second of real time passes while recording, so the file holds sound.
		Thread.sleep(1000);
		audio.findViewById(R.id.btnStop).performClick();
		assertEquals(View.VISIBLE, audio.findViewById(R.id.btnPlay).getVisibility());
		// The new alert is expected at exactly this index of the agent's list.
		int before = Agent().getAlerts().size();
		audio.findViewById(R.id.btnSend).performClick();

		assertTrue(TestSupport.WaitFor(() -> Agent().getAlerts().size() > before));
		String alert = Agent().getAlerts().get(before);
		// An audio alert carries the URL of the uploaded file, under srtDomain[0] and
		// "/Upload/Audio/".
		assertTrue(alert, alert.startsWith("Audio|`|" + AppConfig.srtDomain[0] + "/Upload/Audio/"));
		// Removing the domain leaves the path under which the web service stored the upload.
		byte[] wav = TestSupport.web.state.uploads.get(alert.substring(("Audio|`|" + AppConfig.srtDomain[0]).length()));
		// A WAV file starts with "RIFF" in bytes 0 to 3 and has "WAVE" in bytes 8 to 11.
		assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
		assertEquals("WAVE", new String(wav, 8, 4, StandardCharsets.US_ASCII));
		// 44100 bytes is 22050 samples of 2 bytes each, which is half a second at 44.1 kHz, on top
		// of the 44-byte header.
		assertTrue(wav.length > 44 + 44100);	// over half a second of 16-bit mono sound at 44.1 kHz
		assertEquals(viewer.getString(R.string.vVoicehasbeensent), LatestToast());
		assertFalse(audio.isShowing());
	}

	@Test
	public void EmptyChatTextAlertAndUnrecordedAudioAreNotSent()
	{
		viewer = OpenAliceCam();
		// Messages from before this point are left out of the final check.
		int messages = Agent().getMessages().size();
		viewer.findViewById(R.id.btnChat).performClick();
		viewer.findViewById(R.id.btnChatEnter).performClick();
		assertEquals(viewer.getString(R.string.Pleaseenterthemessage), LatestToast());
		// No chat line is added for empty text.
		assertEquals(0, ((LinearLayout) viewer.findViewById(R.id.llyChatGroup)).getChildCount());

		ChooseAlert(R.id.llyTextAlert);
		Dialog text = ShadowDialog.getLatestDialog();
		text.findViewById(R.id.txtSend).performClick();
		assertEquals(viewer.getString(R.string.vPleaseenterthetexttosend), LatestToast());
		// The dialog stays open after the refused send, so the user can still type.
		assertTrue(text.isShowing());
		text.findViewById(R.id.ivTextAlertclose).performClick();

		ChooseAlert(R.id.llyAudioAlert);
		Dialog audio = ShadowDialog.getLatestDialog();
		audio.findViewById(R.id.btnSend).performClick();
		assertEquals(viewer.getString(R.string.vTherecordingfirst), LatestToast());
		// Sending before any recording only shows the toast and keeps the dialog open.
		assertTrue(audio.isShowing());

		List<String> sent = Agent().getMessages();
		// None of the messages sent during this test may be a chat send or an alert send.
		for(String m : sent.subList(messages, sent.size()))
			assertFalse(m, m.startsWith("SendMessageFromViewer|`|") || m.startsWith("SendAlert|`|"));
	}

	@Test
	public void RemoteControlButtonsReachTheAgent()
	{
		viewer = OpenAliceCam();
		viewer.findViewById(R.id.btnRemocon).performClick();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.llyRemocon).getVisibility());
		int before = Agent().getHomeAutomation().size();
		for(int id : new int[] { R.id.ivTvPower, R.id.ivTvUp, R.id.ivTvDown, R.id.ivAirPower, R.id.ivAirUp, R.id.ivAirDown })
			viewer.findViewById(id).performClick();

		// At least six, since only the six new entries after the baseline are compared.
		assertTrue(TestSupport.WaitFor(() -> Agent().getHomeAutomation().size() >= before + 6));
		// each send leaves on its own thread, so the order may differ
		List<String> got = Agent().getHomeAutomation().subList(before, before + 6);
		// sort(null) uses natural string order, which makes the comparison independent of the
		// order the sending threads ran in.
		got.sort(null);
		assertEquals(Arrays.asList("AirDown", "AirPower", "AirUp", "TvDown", "TvPower", "TvUp"), got);
	}

	@Test
	public void CloseDisconnectsFromTheAgent()
	{
		viewer = OpenAliceCam();
		String me = ViewerId();
		// The viewer must be registered with the agent before closing, or the later check would
		// prove nothing.
		assertTrue(Agent().getViewers().contains(me));

		viewer.findViewById(R.id.btnClose).performClick();

		assertTrue(viewer.isFinishing());
		assertTrue(TestSupport.WaitFor(() -> !Agent().getViewers().contains(me)));
		// Closing sends the agent a "DisconnectClient" message carrying this viewer's id.
		assertTrue(Agent().getMessages().contains("DisconnectClient|`|" + me));
	}

	/** Destroyed by the system instead of close or back, the viewer leaves the agent too. */
	@Test
	public void DestroyWithoutCloseDisconnectsFromTheAgent()
	{
		viewer = OpenAliceCam();
		String me = ViewerId();
		assertTrue(Agent().getViewers().contains(me));

		// The activity is destroyed without pressing close or back, as the system would do it.
		controller.pause().stop().destroy();
		// Cleared so the cleanup does not click close on a destroyed activity.
		viewer = null;

		assertTrue(TestSupport.WaitFor(() -> !Agent().getViewers().contains(me)));
	}

	// ------------------------------------------------------------------------------------------

	/** Logs in as alice, opens her screen list and taps the row of screen 104; returns once the first frame shows. */
	private ScreenDetailView_new OpenAliceCam()
	{
		// Set before every open, as the other viewer tests also do.
		AppConfig.Alert3G = true;
		MemberLogin login = TestSupport.LogIn("alice@example.com", "alice1234");
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand back the intent it found. WaitFor polls until
		// the login screen has started its next activity.
		assertTrue(TestSupport.WaitFor(() -> (next[0] = TestSupport.Next(login)) != null));
		ScreenList list = TestSupport.Open(ScreenList.class, next[0]);
		GridView grid = (GridView) list.findViewById(R.id.lv_ScreenList);
		assertTrue(TestSupport.WaitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
		ListAdapter rows = grid.getAdapter();
		int row = 0;
		// Scans the rows until the item whose agent screen id is "104".
		while(!((ScreenItemClass) rows.getItem(row)).GetAgentScreenId().equals("104"))
			row++;
		rows.getView(row, null, grid).findViewById(R.id.llyFrame).performClick();

		// Built through a controller rather than TestSupport.Open, so tests can pause, stop and
		// destroy it.
		controller = Robolectric.buildActivity(ScreenDetailView_new.class, TestSupport.Next(list)).setup();
		ScreenDetailView_new opened = controller.get();
		TextView live = (TextView) opened.findViewById(R.id.txtLiveTime);
		// A live time appears only with the first frame, so the viewer is ready to use once it is
		// non-empty.
		assertTrue(TestSupport.WaitFor(() -> live.getText().length() > 0));
		return opened;
	}

	/** The owner's alert button, then one choice of the alert dialog. */
	private void ChooseAlert(int choice)
	{
		// The alert button can appear after the viewer opens, so the test waits until it is
		// visible.
		assertTrue(TestSupport.WaitFor(() -> viewer.findViewById(R.id.btnAlert).getVisibility() == View.VISIBLE));
		viewer.findViewById(R.id.btnAlert).performClick();
		// The choice is a view inside the dialog the alert button opens.
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
	}

	private static String ChatLine(LinearLayout lines, int i)
	{

		// Collapses whitespace runs to single spaces, so line breaks in a chat line compare as
		// spaces.
		return ((TextView) lines.getChildAt(i)).getText().toString().replaceAll("\\s+", " ");
	}

	private static boolean HqOn(View hq)
	{
		// True when the HQ icon's background was inflated from the "on" drawable.
		return shadowOf(hq.getBackground()).getCreatedFromResId() == R.drawable.viewer_toolbar_hq_on_xml;
	}

	private String ViewerId()
	{
		// The viewer's id, stored in preferences under "VIEWER_UNIQUE_INFO" and read through the
		// viewer as context.
		return PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", viewer);
	}

	private static P2PPeer.Agent Agent()
	{
		return TestSupport.peer.agent("104");
	}

	/** The text of the latest toast, also when it shows the app's own toast layout. */
	private static String LatestToast()
	{
		Toast toast = ShadowToast.getLatestToast();
		assertNotNull(toast);
		// The app's own toast layout holds its text in a "toasttext" view. Other toasts fall back
		// to Robolectric's recorded text.
		if(toast.getView() != null && toast.getView().findViewById(R.id.toasttext) != null)
			return ((TextView) toast.getView().findViewById(R.id.toasttext)).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}
}
