/*
 * Checks the My page screens: a member logs in through TestSupport, the screen list opens, and the
 * slide menu's second row leads into MyPage_Main. OpenMyPage stores the screen list in the field
 * opened and the login's started intent in next. Tests read these fields afterwards, so OpenMyPage
 * must run first. Helpers wait for list rows with TestSupport.WaitFor, read toast text, and count
 * logs and owned screens in the shared web-service state. After each test, the lookey added by the
 * add test is removed, so the shared list starts out the same every time.
 */
package com.norvilor.gaws.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.Premium;
import com.norvilor.gaws.R;
import com.norvilor.gaws.TestSupport;
import com.norvilor.gaws.cloudview.CloudViewerMain;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.screen.ScreenList;
import com.norvilor.gaws.setting.Account;
import com.norvilor.gaws.setting.Notification;
import com.norvilor.gaws.setting.PurchaseHistory;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My page as the slide menu opens it: its rows, the lookeys (screen keys), a lookey's screens and the bookmark list. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest
{
	@After
	public void DropTestLookey()
	{
		// Removes only the lookey the add test creates, pairing the second member with the first
		// as owner, in case that test failed before its own delete ran; other entries stay.
		TestSupport.web.state.lookeys.removeIf(l -> l.get("MemberId").equals("bob@example.com") && l.get("ScreenOwner").equals("alice@example.com"));
	}

	@Test
	public void RowsOpenTheirScreens()
	{
		MyPage_Main page = OpenMyPage("alice@example.com", "alice1234");
		// Tap clicks a row and returns the intent it started; each row is matched to its target
		// class.
		assertEquals(MyPage_MyLookeyList_new.class.getName(), Tap(page, R.id.llyScreenkey).getComponent().getClassName());
		Intent bill = Tap(page, R.id.llyBillHistory);
		assertEquals(PurchaseHistory.class.getName(), bill.getComponent().getClassName());
		// The bill history row must pass type "C" to PurchaseHistory in its extras.
		assertEquals("C", bill.getStringExtra("type"));
		assertEquals(Premium.class.getName(), Tap(page, R.id.llyPayment).getComponent().getClassName());
		assertEquals(Notification.class.getName(), Tap(page, R.id.llyNotification).getComponent().getClassName());
		assertEquals(Account.class.getName(), Tap(page, R.id.llyAccount).getComponent().getClassName());
		assertEquals(CloudViewerMain.class.getName(), Tap(page, R.id.llyCloudViewer).getComponent().getClassName());

		// The menu button only logs its tap (the screen has no options menu of its own).
		int before = Logs("LSMU");
		page.findViewById(R.id.btnMenu).performClick();
		assertTrue(TestSupport.WaitFor(() -> Logs("LSMU") == before + 1));
	}

	@Test
	public void LookeysAddListDelete()
	{
		MyPage_Main page = OpenMyPage("bob@example.com", "bob12345");
		// The screen list opened during login is kept so its friends tab can be checked once the
		// lookey is added.
		ScreenList screens = (ScreenList) opened;
		MyPage_MyLookeyList_new list = TestSupport.Open(MyPage_MyLookeyList_new.class, Tap(page, R.id.llyScreenkey));

		// My own entry is listed but can't be deleted.
		View me = Row(list, R.id.lv_ScreenkeyList, R.id.txtMemberId, "bob@example.com");
		// Long-pressing one's own row only shows a toast; its Delete button stays hidden.
		me.findViewById(R.id.llyFrame).performLongClick();
		assertEquals(list.getString(R.string.vYoucannotdeletemyaccount), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, me.findViewById(R.id.btnDelete).getVisibility());

		MyPage_RegistLookey_new add = TestSupport.Open(MyPage_RegistLookey_new.class, Tap(list, R.id.llyEditGroup));
		EditText mail = add.findViewById(R.id.etxtMemberId), name = add.findViewById(R.id.etxtLookey);
		// A malformed e-mail is flagged when the field loses focus; OK sends nothing for it or for a short name.
		mail.setText("alice");
		// Focusing the e-mail field and then the name field makes the e-mail field lose focus,
		// which runs the format check that shows the toast.
		mail.requestFocus();
		name.requestFocus();
		assertEquals(add.getString(R.string.Pleaseentertheemailformattosuit), ToastText());
		name.setText("alicekey");
		// The latest dialog is recorded so that assertSame below proves neither invalid OK press
		// opened a new one.
		Dialog shown = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.btnOk).performClick();
		mail.setText("alice@example.com");
		// A three-letter name must be refused too, so this OK press also opens no dialog.
		name.setText("ali");
		add.findViewById(R.id.btnOk).performClick();
		assertSame(shown, ShadowDialog.getLatestDialog());

		// The server refuses an e-mail that is no member.
		mail.setText("nobody@example.com");
		name.setText("alicekey");
		add.findViewById(R.id.btnOk).performClick();
		// The refusal text comes from the server and arrives later, so the wait polls the latest
		// toast for it.
		assertTrue(TestSupport.WaitFor(() -> "This e-mail is not registered.".equals(ToastText())));

		mail.setText("alice@example.com");
		add.findViewById(R.id.btnOk).performClick();
		// On success the screen starts the updated list; the assignment inside the lambda carries
		// that intent out through the field next.
		assertTrue(TestSupport.WaitFor(() -> (next = TestSupport.Next(add)) != null));
		list = TestSupport.Open(MyPage_MyLookeyList_new.class, next);
		View alice = Row(list, R.id.lv_ScreenkeyList, R.id.txtMemberId, "alice@example.com");
		// The row's screen count must equal the number of screens the owner has in the web-service
		// state.
		assertEquals(String.valueOf(Owned("alice@example.com")), ((TextView) alice.findViewById(R.id.txtHaveScreenCnt)).getText().toString());

		// The owner's screens now show in the friends tab.
		screens.findViewById(R.id.btnFriendScreen).performClick();
		assertNotNull(Row(screens, R.id.lv_ScreenList, R.id.txtScreenTitle, "Alice office PC"));

		// A long press shows Delete, which removes the lookey.
		alice.findViewById(R.id.llyFrame).performLongClick();
		assertEquals(View.VISIBLE, alice.findViewById(R.id.btnDelete).getVisibility());
		alice.findViewById(R.id.btnDelete).performClick();
		// A separate local is needed because the lambda below cannot capture list, which was
		// reassigned above.
		MyPage_MyLookeyList_new shownList = list;
		assertTrue(TestSupport.WaitFor(() -> shownList.getString(R.string.vDeleteafriendemailsuccess).equals(ShadowToast.getTextOfLatestToast())));
		// Besides the toast, the server state itself must no longer hold the lookey.
		assertTrue(TestSupport.web.state.lookeys.stream().noneMatch(l -> l.get("MemberId").equals("bob@example.com") && l.get("ScreenOwner").equals("alice@example.com")));
	}

	@Test
	public void LookeyRowOpensItsScreensAndBookmarkListShows()
	{
		MyPage_Main page = OpenMyPage("alice@example.com", "alice1234");
		MyPage_MyLookeyList_new list = TestSupport.Open(MyPage_MyLookeyList_new.class, Tap(page, R.id.llyScreenkey));
		Row(list, R.id.lv_ScreenkeyList, R.id.txtMemberId, "bob@example.com").findViewById(R.id.llyFrame).performClick();
		Intent intent = TestSupport.Next(list);
		// Tapping a row passes the screen owner and the lookey name on to MyPage_MyScreenList.
		assertEquals("bob@example.com", intent.getStringExtra("ScreenOwner"));
		assertEquals("bobshome", intent.getStringExtra("LookeyName"));
		MyPage_MyScreenList bobs = TestSupport.Open(MyPage_MyScreenList.class, intent);
		assertEquals(Owned("bob@example.com"), ((AdapterView<?>) bobs.findViewById(R.id.lv_MyScreenList)).getAdapter().getCount());
		assertNotNull(Row(bobs, R.id.lv_MyScreenList, R.id.txtScreenTitle, "Bob studio"));

		// Nothing starts the bookmark list: opened directly, it shows my bookmarks.
		String pv = "alice@example.com|`|WD|`|AP|`|1033|`||`|%s|`|203|`||`|";
		TestSupport.web.state.call("MT=SaveBookmarkWithLog&PV=" + String.format(pv, "Y"));
		try
		{
			MyPage_FavoriteList favourites = TestSupport.Open(MyPage_FavoriteList.class, new Intent());
			assertNotNull(Row(favourites, R.id.lv_FavoriteList, R.id.txtScreenTitle, "Bob shop sign"));
		}
		finally
		{
			TestSupport.web.state.call("MT=SaveBookmarkWithLog&PV=" + String.format(pv, "N"));
		}
	}

	/**
	 * Set by OpenMyPage to the screen list reached after login.
	 */
	private Activity opened;
	/**
	 * Written from inside WaitFor lambdas, which cannot assign locals, to carry the last started
	 * intent out.
	 */
	private Intent next;

	/** Logs in, then opens My page from the screen list's slide menu (row 2). */
	private MyPage_Main OpenMyPage(String email, String password)
	{
		MemberLogin login = TestSupport.LogIn(email, password);
		// Login finishes later, so this polls until the login screen has started its next
		// activity, which is opened as a ScreenList.
		assertTrue(TestSupport.WaitFor(() -> (next = TestSupport.Next(login)) != null));
		opened = TestSupport.Open(ScreenList.class, next);
		// llyMenu2 is the slide menu row that opens My page.
		return TestSupport.Open(MyPage_Main.class, Tap(opened, R.id.llyMenu2));
	}

	private static Intent Tap(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		return TestSupport.Next(activity);
	}

	/** The row the list's adapter draws whose text view shows the text (waits for the list to load). */
	private static View Row(Activity activity, int listId, int textId, String text)
	{
		AdapterView<?> list = activity.findViewById(listId);
		// A one-element array lets the lambda hand the matching row back.
		View[] row = new View[1];
		TestSupport.WaitFor(() -> {
			for(int i = 0; i < list.getChildCount(); i++)
			{
				View v = list.getChildAt(i);
				// On a match the row is stored and true returned; v is not null here, so the
				// comparison only turns the assignment into a boolean.
				if(text.equals(((TextView) v.findViewById(textId)).getText().toString()))
					return (row[0] = v) != null;
			}
			return false;
		});
		// If the wait ran out without a match, the searched text becomes the failure message.
		assertNotNull(text, row[0]);
		return row[0];
	}

	/** The text of the latest toast, also when it is the app's own toast view (Common.ShowToast). */
	private static String ToastText()
	{
		Toast toast = ShadowToast.getLatestToast();
		if(toast == null)
			return null;
		// Common.ShowToast uses a custom view holding toasttext; a plain toast has no such view,
		// so the shadow's text is used instead.
		TextView view = toast.getView() == null ? null : toast.getView().findViewById(R.id.toasttext);
		return view != null ? view.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	private static int Logs(String code)
	{
		// Counts entries in the web-service log list whose Code matches.
		return (int) TestSupport.web.state.logs.stream().filter(l -> code.equals(l.get("Code"))).count();
	}

	private static int Owned(String memberId)
	{
		// Counts the screens the member owns in the served state, the figure the lookey row and
		// the screen list must show.
		return (int) TestSupport.web.state.screens.stream().filter(s -> s.get("MemberId").equals(memberId)).count();
	}
}
