/*
 * Drives the screen list activity end to end under Robolectric and checks its tabs, rows, menu,
 * banners and dialogs. All tests but the guest one log in through OpenList, which waits for the
 * grid's first adapter. Row, Ids and Owners read that adapter fresh on each call, so an assertion
 * that follows a reload polls with TestSupport.WaitFor until the new adapter is in place. Tests
 * that change the fake service's state, such as a title or the premium flag, put the old value
 * back in a finally block so later tests see the seeded data. AppConfig.Alert3G is set before a
 * list opens wherever a test depends on the mobile-data warning.
 */
package com.norvilor.gaws.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.ads.AdView;
import com.norvilor.gaws.Premium;
import com.norvilor.gaws.R;
import com.norvilor.gaws.TestSupport;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.cloudview.CloudViewerMain;
import com.norvilor.gaws.customercenter.CustomerCenterMain;
import com.norvilor.gaws.customercenter.Usage;
import com.norvilor.gaws.intro.Main_new;
import com.norvilor.gaws.intro.SubMain;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.menu.Introduce;
import com.norvilor.gaws.menu.WatchdoingMall;
import com.norvilor.gaws.model.ScreenItemClass;
import com.norvilor.gaws.mypage.MyPage_Main;
import com.norvilor.gaws.publicscreen.PublicScreenList_new;
import com.norvilor.gaws.setting.SettingMain;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ScreenList (my and friends' screens) and opening a screen from it, as a member reaches it after logging in. */
@RunWith(RobolectricTestRunner.class)
public class ScreenListTest
{
	@Test
	public void MyScreensAndFriendsScreensWithThumbnails()
	{
		// OpenList returns only once the first tab has an adapter, so the ids can be checked here
		// without waiting.
		ScreenList list = OpenList("alice@example.com", "alice1234");

		// My screens: alice's own screens with their titles.
		assertTrue(Ids(list).containsAll(List.of("101", "102", "103", "104", "105")));
		// allMatch is also true on an empty list, so it is the containsAll check above that proves
		// rows exist.
		assertTrue(Owners(list).stream().allMatch(o -> o.equals("alice@example.com")));
		// Row builds a new view with adapter.getView and no convertView, so the view reflects the
		// item's data rather than a view already on screen.
		View row = Row(list, "101");
		assertEquals("Alice office PC", ((TextView) row.findViewById(R.id.txtScreenTitle)).getText().toString());

		// The thumbnail of an open screen is downloaded; a protected one shows the lock picture instead.
		ImageView thumb = (ImageView) row.findViewById(R.id.ivThumbnail);
		// The download finishes in the background, so the test polls until the ImageView holds a
		// BitmapDrawable.
		assertTrue(TestSupport.WaitFor(() -> thumb.getDrawable() instanceof BitmapDrawable));
		// For screen 103 the image itself stays empty and the picture comes from the view's
		// background.
		ImageView locked = (ImageView) Row(list, "103").findViewById(R.id.ivThumbnail);
		assertNull(locked.getDrawable());
		assertNotNull(locked.getBackground());

		// Friends' screens: bob's screens, reached through alice's lookey.
		list.findViewById(R.id.btnFriendScreen).performClick();
		// The tab click starts a reload, so the test waits for bob's screen 201 to appear in the
		// adapter.
		assertTrue(TestSupport.WaitFor(() -> Ids(list).contains("201")));
		// No row owned by alice remains, so the friends' tab replaces the my-screens rows rather
		// than adding to them.
		assertFalse(Owners(list).contains("alice@example.com"));
		assertEquals("Bob studio", ((TextView) Row(list, "201").findViewById(R.id.txtScreenTitle)).getText().toString());

		// Back to my screens.
		list.findViewById(R.id.btnMyScreen).performClick();
		// Both parts are needed: the stale friends' adapter still holds 201, and the my-screens
		// adapter must hold 101.
		assertTrue(TestSupport.WaitFor(() -> Ids(list).contains("101") && !Ids(list).contains("201")));
	}

	@Test
	public void RefreshReloadsTheCurrentTab()
	{
		ScreenList list = OpenList("alice@example.com", "alice1234");
		list.findViewById(R.id.btnFriendScreen).performClick();
		// Screen 203 appears only on the friends' tab, so waiting for it means the tab switch has
		// finished before the title is changed.
		assertTrue(TestSupport.WaitFor(() -> Ids(list).contains("203")));

		// The test edits the map the fake service returns for screen 203 and keeps the old title
		// so the finally block can put it back.
		Map<String, String> screen = TestSupport.web.state.screen("203");
		String title = screen.get("Title");
		try
		{
			// The owner renames the screen; refresh shows the new title, still on the friends' tab.
			screen.put("Title", "Bob shop sign (renamed)");
			list.findViewById(R.id.btnRefresh).performClick();
			// The wait needs the new title as well, because the old adapter already contains 203
			// with its old title.
			assertTrue(TestSupport.WaitFor(() -> Ids(list).contains("203")
				&& ((TextView) Row(list, "203").findViewById(R.id.txtScreenTitle)).getText().toString().equals("Bob shop sign (renamed)")));
			// Refresh stays on the friends' tab; the row for 101 would be back only if refresh had
			// switched to my screens.
			assertFalse(Ids(list).contains("101"));
		}
		finally
		{
			screen.put("Title", title);
		}
	}

	@Test
	public void EmptyListsShowTheirMessage()
	{
		// A member without screens or lookeys.
		ScreenList list = OpenList("admin@example.com", "admin1234");
		// One txtNoRow view serves every tab, and only its text changes from tab to tab.
		TextView noRow = (TextView) list.findViewById(R.id.txtNoRow);
		// The view becomes visible only after the empty load returns.
		assertTrue(TestSupport.WaitFor(() -> noRow.getVisibility() == View.VISIBLE));
		assertEquals(list.getString(R.string.vNotaregisteredscreenpleasefirstinstalltheagent), noRow.getText().toString());
		assertEquals(View.VISIBLE, list.findViewById(R.id.llyNoScreen).getVisibility());

		list.findViewById(R.id.btnFriendScreen).performClick();
		// The test waits on the text rather than the visibility, because the view is already
		// visible from the first tab.
		assertTrue(TestSupport.WaitFor(() -> noRow.getText().toString().equals(list.getString(R.string.vRegisteredsecuritycameras))));
		assertEquals(View.VISIBLE, noRow.getVisibility());
	}

	@Test
	public void FavouritesTabListsBookmarksAndALongPressRemovesOne()
	{
		// The member is created just for this test, so the list can hold exactly the two bookmarks
		// saved below.
		String me = "fav20@example.com";
		// The member is registered with the fake server so that OpenList can log in with this
		// password.
		TestSupport.Servers().state.call("MT=InsertMemberInfo&PV=" + me + "|`|fav12345|`||`|1033");
		// Bookmarks are saved for 201 and then 102, and the check below expects that same order.
		for(String id : new String[] { "201", "102" })
			TestSupport.web.state.call("MT=SaveBookmarkWithLog&PV=" + me + "|`|WD|`|AP|`|1033|`||`|Y|`|" + id + "|`||`|");
		ScreenList list = OpenList(me, "fav12345");
		list.findViewById(R.id.btnFavoriteScreen).performClick();
		assertTrue(TestSupport.WaitFor(() -> Ids(list).equals(List.of("201", "102"))));
		assertEquals("ON", ((TextView) Row(list, "201").findViewById(R.id.txtActiveText)).getText().toString());

		RemoveByLongPress(list, "201");
		// Refresh reloads the favourites from the service.
		ListAdapter before = ((GridView) list.findViewById(R.id.lv_ScreenList)).getAdapter();
		list.findViewById(R.id.btnRefresh).performClick();
		assertTrue(TestSupport.WaitFor(() -> ((GridView) list.findViewById(R.id.lv_ScreenList)).getAdapter() != before));
		assertEquals(List.of("102"), Ids(list));

		// Removing the last favourite leaves the list empty, so the friends' tab's empty text and
		// the no-screen layout show.
		RemoveByLongPress(list, "102");
		assertEquals(list.getString(R.string.vRegisteredsecuritycameras), ((TextView) list.findViewById(R.id.txtNoRow)).getText().toString());
		assertEquals(View.VISIBLE, list.findViewById(R.id.llyNoScreen).getVisibility());
	}

	/**
	 * Long-presses the row's frame to open the favourite dialog, presses its remove button, and
	 * runs the main looper so the posted removal and toast happen. It then checks the toast text
	 * and that the id has left the current adapter, all without waiting.
	 */
	private static void RemoveByLongPress(ScreenList list, String agentScreenId)
	{
		Row(list, agentScreenId).findViewById(R.id.llyFrame).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRemove).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.getString(R.string.Favoriteshavebeenremoved), ShadowToast.getTextOfLatestToast());
		assertFalse(Ids(list).contains(agentScreenId));
	}

	@Test
	public void GuestIsAskedToLogIn()
	{
		// From the launcher to the home hub, whose "my screens" button opens the list without a login.
		TestSupport.Servers();
		Main_new main = TestSupport.Open(Main_new.class, new Intent());
		// Four seconds on the main looper let the launcher's delayed move to the hub run, so Next
		// can return that intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		SubMain sub = TestSupport.Open(SubMain.class, TestSupport.Next(main));
		sub.findViewById(R.id.rlyButton3).performClick();
		ScreenList list = TestSupport.Open(ScreenList.class, TestSupport.Next(sub));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(list.getString(R.string.vPleaseloginwiththesameaccountwatchdoingsecuritycamera),
			((TextView) dialog.findViewById(R.id.txtContents)).getText().toString());
		// The list still loads behind the dialog and shows its empty message with no rows.
		assertTrue(TestSupport.WaitFor(() -> list.findViewById(R.id.txtNoRow).getVisibility() == View.VISIBLE));
		assertEquals(0, Ids(list).size());

		// The dialog's second button starts MemberLogin and finishes the list.
		dialog.findViewById(R.id.btnButton2).performClick();
		assertEquals(MemberLogin.class.getName(), TestSupport.Next(list).getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void SlideMenuOpensClosesAndReachesItsEntries()
	{
		ScreenList list = OpenList("alice@example.com", "alice1234");
		LinearLayout menu = (LinearLayout) list.findViewById(R.id.llyMenu);
		LinearLayout main = (LinearLayout) list.findViewById(R.id.llyMain);
		LinearLayout masking = (LinearLayout) list.findViewById(R.id.llyMenuMasking);

		// The menu button slides the list aside and shows the menu with a mask over the rest.
		list.findViewById(R.id.btnMenu).performClick();
		// Idle lets the slide's posted steps run before the layout is checked.
		Idle(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.VISIBLE, masking.getVisibility());
		// A negative left margin on the main layout is what pushes the list aside.
		assertTrue(((FrameLayout.LayoutParams) main.getLayoutParams()).leftMargin < 0);

		// Each entry opens its screen.
		int[] entries = { R.id.llyMenu1, R.id.llyMenu2, R.id.llyMenu3, R.id.llyMenu4, R.id.llyMenu5, R.id.llyMenu6, R.id.llyIntroduce };
		Class<?>[] screens = { PublicScreenList_new.class, MyPage_Main.class, Premium.class, CloudViewerMain.class,
			CustomerCenterMain.class, SettingMain.class, Introduce.class };
		// entries and screens are paired by index. Each click starts one activity, and
		// TestSupport.Next returns the intent that click started.
		for(int i = 0; i < entries.length; i++)
		{
			list.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), TestSupport.Next(list).getComponent().getClassName());
		}

		// A tap on the mask closes the menu.
		masking.performClick();
		Idle(1);
		assertEquals(View.GONE, masking.getVisibility());
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(0, ((FrameLayout.LayoutParams) main.getLayoutParams()).leftMargin);

		// With the menu open, back closes the menu; the next back leaves the list.
		list.findViewById(R.id.btnMenu).performClick();
		Idle(1);
		// Back with the menu open only closes the menu, so the activity is not finishing until the
		// second back.
		list.onBackPressed();
		Idle(1);
		assertEquals(View.GONE, menu.getVisibility());
		assertFalse(list.isFinishing());
		list.onBackPressed();
		assertTrue(list.isFinishing());
	}

	@Test
	public void BannerGalleryTurnsAndOpensItsPages()
	{
		// Korean: three banners turning every 5 s, the first two open the usage page, the third the mall.
		RuntimeEnvironment.setQualifiers("ko");
		ScreenList list = OpenList("alice@example.com", "alice1234");
		GalleryFling gallery = (GalleryFling) list.findViewById(R.id.guide_gallery);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.llyPaging).getVisibility());
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(0, gallery.getSelectedItemPosition());
		// Nothing is clicked here; the gallery turns on its own, and WaitFor polls until it
		// reaches position 1.
		assertTrue(TestSupport.WaitFor(() -> gallery.getSelectedItemPosition() == 1));

		// Positions 0 and 2 are tested; position 1 opens the same usage page as 0.
		gallery.performItemClick(null, 0, 0);
		Intent usage = TestSupport.Next(list);
		assertEquals(Usage.class.getName(), usage.getComponent().getClassName());
		assertNotNull(usage.getStringExtra("BannerUrl"));
		gallery.performItemClick(null, 2, 2);
		assertEquals(WatchdoingMall.class.getName(), TestSupport.Next(list).getComponent().getClassName());

		// Other languages: the one global banner opens the download guide in the browser.
		RuntimeEnvironment.setQualifiers("en");
		// A new instance is needed because the Korean one has already chosen its gallery when it
		// was created.
		ScreenList global = TestSupport.Open(ScreenList.class, new Intent(list, ScreenList.class));
		GalleryFling one = (GalleryFling) global.findViewById(R.id.guide_gallery_global);
		assertEquals(View.VISIBLE, one.getVisibility());
		assertEquals(View.GONE, global.findViewById(R.id.guide_gallery).getVisibility());
		assertEquals(View.GONE, global.findViewById(R.id.llyPaging).getVisibility());
		one.performItemClick(null, 0, 0);
		Intent browser = TestSupport.Next(global);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Only the end of the browser URL is checked.
		assertTrue(browser.getDataString().endsWith("lancode=1033"));
	}

	@Test
	public void AdBannerOnlyForMembersWithoutPremium()
	{
		ScreenList list = OpenList("bob@example.com", "bob12345");
		LinearLayout banner = (LinearLayout) list.findViewById(R.id.llyBanner);
		// A member without premium gets exactly one child in the banner: the AdView.
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof AdView);

		// The flag is read when a new list is created, and the finally block resets it so other
		// tests still see bob without premium.
		TestSupport.web.state.setPremium("bob@example.com", true);
		try
		{
			ScreenList premium = TestSupport.Open(ScreenList.class, new Intent(list, ScreenList.class));
			assertEquals(0, ((LinearLayout) premium.findViewById(R.id.llyBanner)).getChildCount());
		}
		finally
		{
			TestSupport.web.state.setPremium("bob@example.com", false);
		}
	}

	@Test
	public void OnlyARunningScreenOpensAndAProtectedOneWantsItsPassword()
	{
		// With Alert3G already true, taps open screens without the mobile-data warning that
		// MobileDataWarningOnlyOnce covers.
		AppConfig.Alert3G = true;
		ScreenList list = OpenList("alice@example.com", "alice1234");

		// A stopped screen does not open.
		Row(list, "102").performClick();
		assertEquals(list.getString(R.string.Screenisdisable), ShadowToast.getTextOfLatestToast());
		assertNull(TestSupport.Next(list));

		// A protected screen asks for its 4-digit password.
		Row(list, "103").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PasswordDialog);
		assertTrue(dialog.isShowing());
		EditText pwd = (EditText) dialog.findViewById(R.id.etxtPwd);

		// The password is checked in three cases: two digits give the enter-your-password toast,
		// 9999 is wrong and keeps the dialog open, and 1234 opens the screen.
		pwd.setText("12");
		dialog.findViewById(R.id.btnOk).performClick();
		assertEquals(list.getString(R.string.Pleaseenteryourpassword), ShadowToast.getTextOfLatestToast());

		pwd.setText("9999");
		dialog.findViewById(R.id.btnOk).performClick();
		assertEquals(list.getString(R.string.Pleasecheckyourpassword), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertNull(TestSupport.Next(list));

		pwd.setText("1234");
		dialog.findViewById(R.id.btnOk).performClick();
		assertFalse(dialog.isShowing());
		Intent open = TestSupport.Next(list);
		assertEquals(ScreenDetailView_new.class.getName(), open.getComponent().getClassName());
		assertEquals("103", open.getStringExtra("agentScreenId"));
		// The accepted password travels to the detail view as the ScreenPassword extra, next to
		// the screen id.
		assertEquals("1234", open.getStringExtra("ScreenPassword"));

		// Cancel closes the dialog without opening anything.
		Row(list, "103").performClick();
		// Each tap builds a new PasswordDialog, so the test reads the latest one again.
		Dialog again = ShadowDialog.getLatestDialog();
		again.findViewById(R.id.btnCancel).performClick();
		assertFalse(again.isShowing());
		assertNull(TestSupport.Next(list));
	}

	@Test
	public void MobileDataWarningOnlyOnce()
	{
		// False means the warning has not yet been accepted, so the first tap on an open screen
		// asks first.
		AppConfig.Alert3G = false;
		ScreenList list = OpenList("alice@example.com", "alice1234");

		// On mobile data the first open warns; cancel stays on the list.
		Row(list, "101").performClick();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals(list.getString(R.string.Aseparatewirelessdata), ((TextView) warning.findViewById(R.id.txtContents)).getText().toString());
		warning.findViewById(R.id.btnButton2).performClick();
		assertFalse(warning.isShowing());
		assertNull(TestSupport.Next(list));

		// OK opens the screen.
		Row(list, "101").performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		// Cancel did not record an answer, so the second tap shows a new warning dialog.
		assertTrue(again != warning && again.isShowing());
		again.findViewById(R.id.btnButton1).performClick();
		assertEquals("101", TestSupport.Next(list).getStringExtra("agentScreenId"));

		// From then on screens open without asking.
		Row(list, "104").performClick();
		// The latest dialog is still the accepted one, so no new warning was built for 104.
		assertTrue(ShadowDialog.getLatestDialog() == again);
		assertEquals("104", TestSupport.Next(list).getStringExtra("agentScreenId"));
	}

	// ------------------------------------------------------------------ helpers

	/** Logs in and opens the list the login screen starts, once its first tab has loaded. */
	static ScreenList OpenList(String email, String password)
	{
		MemberLogin login = TestSupport.LogIn(email, password);
		// A one-element array lets the lambda store the intent it finds.
		Intent[] next = new Intent[1];
		// Login finishes in the background, so the test polls until the login screen has started
		// its next activity.
		assertTrue(TestSupport.WaitFor(() -> (next[0] = TestSupport.Next(login)) != null));
		assertEquals(ScreenList.class.getName(), next[0].getComponent().getClassName());
		ScreenList list = TestSupport.Open(ScreenList.class, next[0]);
		GridView grid = (GridView) list.findViewById(R.id.lv_ScreenList);
		// The first tab has loaded once the grid has an adapter.
		assertTrue(TestSupport.WaitFor(() -> grid.getAdapter() != null));
		return list;
	}

	/** The row of a screen as the list draws it. */
	static View Row(Activity list, String agentScreenId)
	{
		GridView grid = (GridView) list.findViewById(R.id.lv_ScreenList);
		ListAdapter adapter = grid.getAdapter();
		// The loop matches rows by agent screen id, and an AssertionError is thrown if none
		// matches.
		for(int i = 0; i < adapter.getCount(); i++)
			if(((ScreenItemClass) adapter.getItem(i)).GetAgentScreenId().equals(agentScreenId))
				return adapter.getView(i, null, grid);
		throw new AssertionError("no row for screen " + agentScreenId);
	}

	private static List<String> Ids(Activity list)
	{
		List<String> ids = new ArrayList<String>();
		ListAdapter adapter = ((GridView) list.findViewById(R.id.lv_ScreenList)).getAdapter();
		// The null check gives an empty list before the first load; Owners has no such check and
		// needs a loaded adapter.
		for(int i = 0; adapter != null && i < adapter.getCount(); i++)
			ids.add(((ScreenItemClass) adapter.getItem(i)).GetAgentScreenId());
		return ids;
	}

	private static List<String> Owners(Activity list)
	{
		List<String> owners = new ArrayList<String>();
		ListAdapter adapter = ((GridView) list.findViewById(R.id.lv_ScreenList)).getAdapter();
		for(int i = 0; i < adapter.getCount(); i++)
			owners.add(((ScreenItemClass) adapter.getItem(i)).GetMemberId());
		return owners;
	}

	private static void Idle(int seconds)
	{
		// Runs the main looper's tasks that fall due within the given number of seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
