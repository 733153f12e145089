/*
 * Drives the live viewer for screens whose frames come over the HTTP relay. The viewer is opened
 * from the member's screen list as a tap does it, and each test checks both the UI and the records
 * in the test web service state: bookmarks, likes, reports, pushes, viewers and screen fields.
 * Watch opens the viewer for a row and waits for its first live time. Every viewer opened through
 * Opened is closed in CloseViewers so its timers stop. Some tests change service state directly:
 * before opening, so a toggle starts off, or while the viewer runs, to trigger its status poll.
 * They put the old values back in finally blocks.
 */
package com.norvilor.gaws.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.TestSupport;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.intro.Main_new;
import com.norvilor.gaws.intro.SubMain;
import com.norvilor.gaws.publicscreen.PublicScreenList_new;
import com.norvilor.gaws.utils.PreferencesInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** The live view of a screen (HTTP relay frames), opened from ScreenList as a member does it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenDetailViewTest
{
	/**
	 * The member every test logs in as, also used to match like, bookmark and report records.
	 */
	private static final String ALICE = "alice@example.com";
	/**
	 * Every viewer a test opened through Opened, closed again after the test.
	 */
	private final List<ScreenDetailView_new> viewers = new ArrayList<ScreenDetailView_new>();

	@Test
	public void WatchLiveFramesOverRelay2()
	{
		ScreenDetailView_new viewer = Watch(ScreenListTest.OpenList(ALICE, "alice1234"), "101");

		// SelectScreenInfo: the title and the details of the screen.
		assertEquals("Alice office PC", Text(viewer, R.id.txtScreenTitle));
		assertEquals("Desktop of the office PC", Text(viewer, R.id.txtScreenDesc));
		// Only the start is checked, because the rest of the line holds a running time that
		// changes.
		assertTrue(Text(viewer, R.id.txtScreenEtcInfo).startsWith("Category : PC / Running since"));

		// Frames keep coming: a new picture with a newer live time each time.
		TouchImageView image = (TouchImageView) viewer.findViewById(R.id.mainImage);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		String time = Text(viewer, R.id.txtLiveTime);
		Object picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertTrue(time.matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The live time has fixed-width fields, so string order matches time order.
		assertTrue(TestSupport.WaitFor(() -> Text(viewer, R.id.txtLiveTime).compareTo(time) > 0));
		// A new frame must be shown as a different Bitmap object.
		assertNotEquals(picture, ((BitmapDrawable) image.getDrawable()).getBitmap());
		// The second time label mirrors the first.
		assertEquals(Text(viewer, R.id.txtLiveTime), Text(viewer, R.id.txtLiveTime1));
	}

	@Test
	public void StatusPollClosesTheViewWhenTheOwnerChangesTheScreen()
	{
		ScreenList list = ScreenListTest.OpenList(ALICE, "alice1234");
		// Each change is checked on a freshly opened viewer, and each value is put back before the
		// next.
		AssertClosedWhen(list, "StatusCmd", "S", R.string.Theconnectionhasbeenterminated);
		AssertClosedWhen(list, "PublicFlag", "P", R.string.PublicChange);
		AssertClosedWhen(list, "ScreenPassword", "4321", R.string.Thepasswordhasbeenset);
	}

	@Test
	public void BookmarkOnAndOffShowsInFavourites()
	{
		// Removes any earlier bookmark of screen 201, so the first tap adds one.
		TestSupport.web.state.bookmarks.removeIf(b -> b.get("MemberId").equals(ALICE) && b.get("AgentScreenId").equals("201"));
		ScreenList list = ScreenListTest.OpenList(ALICE, "alice1234");
		ScreenDetailView_new viewer = Watch(Friends(list), "201");
		View favourite = viewer.findViewById(R.id.btnFavorite);

		favourite.performClick();
		assertEquals(viewer.getString(R.string.vAddedtofavorites), ToastText());
		// The button's tag records its state as "on" or "off".
		assertEquals("on", favourite.getTag());
		assertTrue(IsBookmarked("201"));

		// The favourites tab of the public list (slide menu 1) shows it.
		viewer.findViewById(R.id.btnClose).performClick();
		list.findViewById(R.id.llyMenu1).performClick();
		// Slide menu 1 of the screen list starts the public list.
		PublicScreenList_new publicList = TestSupport.Open(PublicScreenList_new.class, TestSupport.Next(list));
		publicList.findViewById(R.id.btnFavoriteScreen).performClick();
		assertTrue(TestSupport.WaitFor(() -> Ids(publicList).contains("201")));

		ScreenDetailView_new again = Watch(list, "201");
		// A newly opened viewer reads the bookmark from the service and starts in the "on" state.
		assertEquals("on", again.findViewById(R.id.btnFavorite).getTag());
		again.findViewById(R.id.btnFavorite).performClick();
		assertEquals(again.getString(R.string.vDeletefromfavorites), ToastText());
		assertEquals("off", again.findViewById(R.id.btnFavorite).getTag());
		assertFalse(IsBookmarked("201"));
	}

	@Test
	public void LikeAndUnlikeWithTheCount()
	{
		// Removes any earlier like of screen 202, so the first tap is a like and the count rises.
		TestSupport.web.state.likes.removeIf(l -> l.get("MemberId").equals(ALICE) && l.get("AgentScreenId").equals("202"));
		ScreenDetailView_new viewer = Watch(Friends(ScreenListTest.OpenList(ALICE, "alice1234")), "202");
		View like = viewer.findViewById(R.id.llyLike);
		// The count shown before liking is the baseline for both checks.
		int count = Integer.parseInt(Text(viewer, R.id.txtRecommandCount));

		like.performClick();
		assertEquals(viewer.getString(R.string.vIlikethisscreen), ToastText());
		assertEquals(String.valueOf(count + 1), Text(viewer, R.id.txtRecommandCount));
		assertEquals("on", like.getTag());

		like.performClick();
		assertEquals(viewer.getString(R.string.vCancelilikedthisscreen), ToastText());
		assertEquals(String.valueOf(count), Text(viewer, R.id.txtRecommandCount));
		assertEquals("off", like.getTag());
	}

	@Test
	public void ReportTheScreen()
	{
		ScreenDetailView_new viewer = Watch(Friends(ScreenListTest.OpenList(ALICE, "alice1234")), "203");
		// The report count before sending shows whether the refused send added a record.
		int reports = TestSupport.web.state.reports.size();

		viewer.findViewById(R.id.btnReport).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Nothing is sent without a text.
		dialog.findViewById(R.id.txtSend).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(reports, TestSupport.web.state.reports.size());

		((EditText) dialog.findViewById(R.id.etxtContents)).setText("Shows private data");
		dialog.findViewById(R.id.txtSend).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(viewer.getString(R.string.Reporthasbeenprocessed), ToastText());
		// The newest report is the last one in the service's list.
		Map<String, String> report = TestSupport.web.state.reports.get(TestSupport.web.state.reports.size() - 1);
		assertEquals("203", report.get("AgentScreenId"));
		assertEquals(ALICE, report.get("MemberId"));
		assertEquals("Shows private data", report.get("Contents"));
	}

	@Test
	public void OwnerSwitchesLedAndMotionDetectionOfHisPhoneCamera()
	{
		ScreenList list = ScreenListTest.OpenList(ALICE, "alice1234");
		// Screen 105's record is edited in the service state, and both flags start at "N" so each
		// first tap turns them on.
		Map<String, String> screen = TestSupport.web.state.screen("105");
		screen.put("LEDYN", "N");
		screen.put("MotionDetectionYN", "N");
		ScreenDetailView_new viewer = Watch(list, "105");
		// the LED is the camera's: the owner picks the camera and waits for its frames
		assertTrue(TestSupport.WaitFor(() -> viewer.arrScreen != null));
		viewer.findViewById(R.id.btnCam).performClick();
		// The dialog's items follow arrScreen, so the index of "Camera01" there is the item to
		// click.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(viewer.arrScreen).indexOf("Camera01"));
		assertTrue(TestSupport.WaitFor(() -> "Camera01".equals(viewer.CurrentScreenName)));
		View led = viewer.findViewById(R.id.btnLED);
		View motion = viewer.findViewById(R.id.btnMotion);
		assertEquals(View.VISIBLE, led.getVisibility());
		assertEquals(View.VISIBLE, motion.getVisibility());
		try
		{
			led.performClick();
			// The service record is checked right after the click, with no wait.
			assertEquals("Y", screen.get("LEDYN"));
			assertEquals(R.drawable.viewer_toolbar_led_on_xml, shadowOf(led.getBackground()).getCreatedFromResId());
			led.performClick();
			assertEquals("N", screen.get("LEDYN"));
			assertEquals(R.drawable.viewer_toolbar_led_off_xml, shadowOf(led.getBackground()).getCreatedFromResId());

			motion.performClick();
			assertEquals("Y", screen.get("MotionDetectionYN"));
			assertEquals(viewer.getString(R.string.Behaviorsurveillancebegan), ToastText());
			motion.performClick();
			assertEquals("N", screen.get("MotionDetectionYN"));
			assertEquals(viewer.getString(R.string.Behaviorsurveillancestopped), ToastText());
		}
		finally
		{
			// Puts both flags back to "N" even if an assertion failed, so later tests see them
			// off.
			screen.put("LEDYN", "N");
			screen.put("MotionDetectionYN", "N");
		}

		// Someone else's phone camera offers neither.
		ScreenDetailView_new other = Watch(Friends(list), "202");
		assertEquals(View.GONE, other.findViewById(R.id.btnLED).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.btnMotion).getVisibility());
	}

	@Test
	public void CaptureAndShareThePicture()
	{
		ScreenDetailView_new viewer = Watch(ScreenListTest.OpenList(ALICE, "alice1234"), "101");
		// Captures are saved to a "gaws" folder under the shared Pictures directory.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gaws");
		// Earlier captures may already be there, so only the increase is checked.
		int saved = Files(folder).size();

		viewer.findViewById(R.id.btnCapture).performClick();
		assertEquals(viewer.getString(R.string.CaptureImage), ToastText());
		List<String> files = Files(folder);
		assertEquals(saved + 1, files.size());
		// The last name in sorted order is taken as the new file, and the media scanner must have
		// been told of its path.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().stream().anyMatch(p -> p.endsWith(files.get(files.size() - 1))));

		viewer.findViewById(R.id.btnShare).performClick();
		// Sharing starts a chooser that wraps an ACTION_SEND intent carrying a JPEG stream.
		Intent chooser = TestSupport.Next(viewer);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
	}

	@Test
	public void RotatePauseAndPlay()
	{
		ScreenDetailView_new viewer = Watch(ScreenListTest.OpenList(ALICE, "alice1234"), "101");
		TouchImageView image = (TouchImageView) viewer.findViewById(R.id.mainImage);

		// Each tap turns the picture by 90 degrees; four taps bring it back.
		Matrix upright = new Matrix(image.getImageMatrix());
		viewer.findViewById(R.id.btnRotation).performClick();
		float[] turned = new float[9];
		image.getImageMatrix().getValues(turned);
		// Turned by 90 degrees, the matrix has zero horizontal scale and a non-zero skew, since
		// cos 90 is 0 and sin 90 is 1.
		assertEquals(0f, turned[Matrix.MSCALE_X], 0.001f);
		assertNotEquals(0f, turned[Matrix.MSKEW_X], 0.001f);
		for(int i = 0; i < 3; i++)
			viewer.findViewById(R.id.btnRotation).performClick();
		// Four turns of 90 degrees make 360, which brings back the upright matrix.
		assertEquals(upright, image.getImageMatrix());

		// Pause stops the frames, play brings them back.
		View play = viewer.findViewById(R.id.btnPlay);
		play.performClick();
		// While paused the button's tag is "stop", and "play" again once resumed.
		assertEquals("stop", play.getTag());
		// 1.5 s lets any frame already on its way land before the paused time is read.
		Sleep(1500);
		String paused = Text(viewer, R.id.txtLiveTime);
		Sleep(2500);
		// 2.5 s more with no new live time shows that the frames stopped.
		assertEquals(paused, Text(viewer, R.id.txtLiveTime));
		play.performClick();
		assertEquals("play", play.getTag());
		assertTrue(TestSupport.WaitFor(() -> !Text(viewer, R.id.txtLiveTime).equals(paused)));
	}

	@Test
	public void FullScreenAndInfoPanel()
	{
		ScreenDetailView_new viewer = Watch(ScreenListTest.OpenList(ALICE, "alice1234"), "101");

		// The first frame goes full screen: only the picture and its time.
		Idle(1);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.rlyFullMode).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.rlyHoldMode).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.llyBottom).getVisibility());

		// A tap on the picture brings the controls back.
		viewer.findViewById(R.id.mainImage).performClick();
		Idle(1);
		assertEquals(View.GONE, viewer.findViewById(R.id.rlyFullMode).getVisibility());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.rlyHoldMode).getVisibility());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.llyBottom).getVisibility());

		// The info panel shows the owner and the details, and closes again.
		viewer.findViewById(R.id.btnInfo).performClick();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.llyDetailInfo).getVisibility());
		// The info panel joins owner, description and category with " | ".
		assertTrue(TestSupport.ScreenText(viewer).contains(ALICE + " | Desktop of the office PC | Category : PC"));
		viewer.findViewById(R.id.btnInfo).performClick();
		assertEquals(View.GONE, viewer.findViewById(R.id.llyDetailInfo).getVisibility());

		// Untouched, the controls go away again after 20 s.
		Idle(21);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.rlyFullMode).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.llyBottom).getVisibility());
	}

	@Test
	public void OwnerIsPushedOnceWhenSomeoneWatchesHisPublicScreen()
	{
		// Registers a push-enabled device record for the screen's owner. The finally block removes
		// it again.
		String bobDevice = BobDevice();
		try
		{
			// Removes any earlier like of screen 201, so the taps start with a like.
			TestSupport.web.state.likes.removeIf(l -> l.get("MemberId").equals(ALICE) && l.get("AgentScreenId").equals("201"));
			ScreenList list = ScreenListTest.OpenList(ALICE, "alice1234");
			int from = Pushes(bobDevice).size();

			// Alice opens bob's public screen and likes it twice: bob is told once of each.
			ScreenDetailView_new viewer = Watch(Friends(list), "201");
			View like = viewer.findViewById(R.id.llyLike);
			// Four taps: like, unlike, like, unlike.
			for(int i = 0; i < 4; i++)
				like.performClick();
			assertTrue(TestSupport.WaitFor(() -> Pushes(bobDevice).size() >= from + 2));
			// A short wait so an extra push would arrive before the exact comparison.
			Sleep(500);
			// Opening the screen pushes an access message once, and liking pushes a recommend
			// message once, however often the like is repeated.
			assertEquals(List.of("PTVACESS|`|" + ALICE, "PTVRECOMMAND|`|" + ALICE), Pushes(bobDevice).subList(from, Pushes(bobDevice).size()));
		}
		finally
		{
			TestSupport.web.state.viewers.removeIf(v -> bobDevice.equals(v.get("GCMId")));
		}
	}

	@Test
	public void CloseLeavesTheViewAndItsPeer()
	{
		ScreenDetailView_new viewer = Watch(ScreenListTest.OpenList(ALICE, "alice1234"), "101");
		// The viewer's id, under which the relay's agent lists it.
		String me = PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", viewer);
		assertTrue(TestSupport.WaitFor(() -> TestSupport.peer.agent("101").getViewers().contains(me)));

		viewer.findViewById(R.id.btnClose).performClick();
		assertTrue(viewer.isFinishing());
		assertTrue(TestSupport.WaitFor(() -> !TestSupport.peer.agent("101").getViewers().contains(me)));
		// a status still on its way when the view closed is dropped
		viewer.mHandler.obtainMessage(4, "ConnectedServer").sendToTarget();
		Idle(0);
	}

	@Test
	public void HqChangesTheRelay2Frames()
	{
		ScreenDetailView_new viewer = Watch(ScreenListTest.OpenList(ALICE, "alice1234"), "101");
		String me = PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", viewer);
		assertTrue(TestSupport.WaitFor(() -> TestSupport.peer.agent("101").getViewers().contains(me)));
		TouchImageView image = (TouchImageView) viewer.findViewById(R.id.mainImage);
		View hq = viewer.findViewById(R.id.ivHq);

		hq.performClick();
		// Frames are 640 pixels wide in high quality and 320 otherwise, and the HQ icon must
		// match.
		assertTrue(TestSupport.WaitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 640
			&& shadowOf(hq.getBackground()).getCreatedFromResId() == R.drawable.viewer_toolbar_hq_on_xml));
		hq.performClick();
		assertTrue(TestSupport.WaitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 320
			&& shadowOf(hq.getBackground()).getCreatedFromResId() == R.drawable.viewer_toolbar_hq_off_xml));
	}

	@Test
	public void GuestIsAskedToLogInForLikeFavouriteAndReport()
	{
		// A guest browses the public screens from the home hub and opens one.
		AppConfig.Alert3G = true;
		TestSupport.Servers();
		Main_new main = TestSupport.Open(Main_new.class, new Intent());
		// Four seconds on the main looper clock let the launcher start the hub.
		Idle(4);
		SubMain sub = TestSupport.Open(SubMain.class, TestSupport.Next(main));
		sub.findViewById(R.id.btnView).performClick();
		PublicScreenList_new publicList = TestSupport.Open(PublicScreenList_new.class, TestSupport.Next(sub));
		assertTrue(TestSupport.WaitFor(() -> Ids(publicList).contains("201")));
		ScreenListTest.Row(publicList, "201").performClick();
		// Passed through Opened so the cleanup closes this viewer too.
		ScreenDetailView_new viewer = Opened(TestSupport.Open(ScreenSubDetailView.class, TestSupport.Next(publicList)));
		assertTrue(TestSupport.WaitFor(() -> !Text(viewer, R.id.txtLiveTime).isEmpty()));
		// Counts before the taps, to show that a guest's taps add no likes or bookmarks.
		int likes = TestSupport.web.state.likes.size(), bookmarks = TestSupport.web.state.bookmarks.size();

		for(int id : new int[] { R.id.llyLike, R.id.btnFavorite, R.id.btnReport })
		{
			viewer.findViewById(id).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			// Each of the three controls opens the same login prompt instead of acting.
			assertEquals(viewer.getString(R.string.CommonCanUseLogin), ((TextView) dialog.findViewById(R.id.txtContents)).getText().toString());
			// btnButton2 dismisses the prompt.
			dialog.findViewById(R.id.btnButton2).performClick();
			assertFalse(dialog.isShowing());
		}
		assertEquals(likes, TestSupport.web.state.likes.size());
		assertEquals(bookmarks, TestSupport.web.state.bookmarks.size());
	}

	// ------------------------------------------------------------------ helpers

	/** Taps the screen's row and opens the viewer it starts; returns once the first frame shows. */
	private ScreenDetailView_new Watch(ScreenList list, String agentScreenId)
	{
		ScreenDetailView_new viewer = Open(list, agentScreenId);
		// The live time is set by the first frame, so waiting for it means the viewer is showing
		// frames.
		assertTrue(TestSupport.WaitFor(() -> !Text(viewer, R.id.txtLiveTime).isEmpty()));
		return viewer;
	}

	private ScreenDetailView_new Open(ScreenList list, String agentScreenId)
	{
		// Set before every open, as the other viewer tests also do.
		AppConfig.Alert3G = true;
		ScreenListTest.Row(list, agentScreenId).performClick();
		Intent intent = TestSupport.Next(list);
		// Checks that the row's tap started the viewer class, not another activity.
		assertEquals(ScreenDetailView_new.class.getName(), intent.getComponent().getClassName());
		return Opened(TestSupport.Open(ScreenDetailView_new.class, intent));
	}

	/** Keeps the viewer to close it after the test, so its timers don't poll on into other tests. */
	private ScreenDetailView_new Opened(ScreenDetailView_new viewer)
	{
		viewers.add(viewer);
		return viewer;
	}

	@After
	public void CloseViewers()
	{
		for(ScreenDetailView_new viewer : viewers)
			if(!viewer.isFinishing())
				viewer.findViewById(R.id.btnClose).performClick();
	}

	/** Opens the screen; the owner changes key to value while the viewer starts; its status poll must close it. */
	private void AssertClosedWhen(ScreenList list, String key, String value, int message)
	{
		Map<String, String> screen = TestSupport.web.state.screen("101");
		String before = screen.get(key);
		// The view count before opening rises once the viewer has read the screen's info.
		int views = Integer.parseInt(screen.get("ViewerCount"));
		try
		{
			ScreenDetailView_new viewer = Open(list, "101");
			// The viewer has read the screen (SelectScreenInfo counts the view); then the owner changes it.
			long end = System.currentTimeMillis() + 10000;
			// Polls for up to 10 s, every 5 ms, until the view count rises. If it never does, the
			// change below is made anyway.
			while(Integer.parseInt(screen.get("ViewerCount")) == views && System.currentTimeMillis() < end)
				Sleep(5);
			// The screen is changed only after the viewer has read it, so the viewer's status poll
			// is what has to notice the change.
			screen.put(key, value);

			String text = viewer.getString(message);
			Dialog[] shown = new Dialog[1];
			// The key is the failure message, so the failing change is named. The array lets the
			// lambda hand back the dialog it found.
			assertTrue(key, TestSupport.WaitFor(() -> (shown[0] = Shown(text)) != null));
			Dialog dialog = shown[0];
			// btnButton2 of the dialog finishes the viewer.
			dialog.findViewById(R.id.btnButton2).performClick();
			assertTrue(viewer.isFinishing());
		}
		finally
		{
			// Restores the old value even if an assertion failed, so the next change starts from
			// the original screen.
			screen.put(key, before);
		}
	}

	/** The dialog on screen showing this message (menu_common_dialog), or null. */
	private static Dialog Shown(String message)
	{
		for(Dialog d : ShadowDialog.getShownDialogs())
		{
			// Dialogs that were shown but are now dismissed are skipped. instanceof also rules out
			// a null view.
			View text = d.isShowing() ? d.findViewById(R.id.txtContents) : null;
			if(text instanceof TextView && ((TextView) text).getText().toString().equals(message))
				return d;
		}
		return null;
	}

	private static ScreenList Friends(ScreenList list)
	{
		// Switches the list to the friends tab and waits until screen 201 is in it.
		list.findViewById(R.id.btnFriendScreen).performClick();
		assertTrue(TestSupport.WaitFor(() -> Ids(list).contains("201")));
		return list;
	}

	private static List<String> Ids(Activity list)
	{
		List<String> ids = new ArrayList<String>();
		android.widget.ListAdapter adapter = ((GridView) list.findViewById(R.id.lv_ScreenList)).getAdapter();
		// A grid with no adapter yet gives an empty list.
		for(int i = 0; adapter != null && i < adapter.getCount(); i++)
			ids.add(((com.norvilor.gaws.model.ScreenItemClass) adapter.getItem(i)).GetAgentScreenId());
		return ids;
	}

	private static boolean IsBookmarked(String agentScreenId)
	{
		return TestSupport.web.state.bookmarks.stream()
			.anyMatch(b -> b.get("MemberId").equals(ALICE) && b.get("AgentScreenId").equals(agentScreenId));
	}

	/** Bob's phone, signed in to the service with a push id, so pushes to bob can be seen. */
	private static String BobDevice()
	{
		String gcmId = "t9-bob-phone";
		// Map.of is immutable, so its entries are copied into a mutable concurrent map.
		TestSupport.web.state.viewers.add(new ConcurrentHashMap<String, String>(Map.of("ViewerSeq", "t9-bob", "DeviceId", "t9-bob-phone",
				"GCMId", gcmId, "MemberId", "bob@example.com", "Platform", "AP")));
		return gcmId;
	}

	private static List<String> Pushes(String gcmId)
	{
		List<String> messages = new ArrayList<String>();
		// Keeps only pushes to this device id, in the order the service recorded them.
		for(Map<String, String> p : TestSupport.web.state.pushes)
			if(p.get("GCMId").equals(gcmId))
				messages.add(p.get("Message"));
		return messages;
	}

	private static List<String> Files(File folder)
	{
		// list() returns null when the folder does not exist, which counts as no files.
		String[] names = folder.list();
		List<String> files = names == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names));
		// Sorted, so the last name marks the newest capture.
		java.util.Collections.sort(files);
		return files;
	}

	/** The latest toast's text, also of the app's own toast layout (Common.ShowToast). */
	private static String ToastText()
	{
		android.widget.Toast toast = ShadowToast.getLatestToast();
		// Without a toast, a view or a "toasttext" view, this falls back to Robolectric's recorded
		// toast text.
		View text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.toasttext);
		return text instanceof TextView ? ((TextView) text).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	private static String Text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void Idle(int seconds)
	{
		// Moves the main looper clock forward and runs every task due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void Sleep(long millis)
	{
		// Sleeps in real time so background work can progress, then drains the main looper so
		// anything they posted has run.
		try { Thread.sleep(millis); } catch(InterruptedException e) { throw new RuntimeException(e); }
		shadowOf(Looper.getMainLooper()).idle();
	}
}
