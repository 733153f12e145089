/*
 * Drives the public screen list activity under Robolectric the way a user reaches it, and checks
 * each displayed list against what the test web service answers for the same request. Each test
 * first opens the list through an earlier activity: the hub's browse button when logged out, or
 * the slide menu of a logged-in member's screen list. Reload clicks a button and treats the grid
 * getting a new adapter object as the sign that the reload finished. Served sends the same method
 * and fields straight to the service state, so the expected titles come from the service rather
 * than from fixed lists. Row, Text and ResId read rendered rows through the adapter's getView.
 */
package com.norvilor.gaws.publicscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.TestSupport;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.intro.SubMain;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.model.ScreenItemClass;
import com.norvilor.gaws.screen.ScreenList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebServiceState;

/** The public screen list as the app reaches it: newest/popular, search, categories, favourites. */
@RunWith(RobolectricTestRunner.class)
public class PublicScreenList_newTest
{
	@Before
	public void SetUp()
	{
		// Runs before every test, so each one opens its activities against the servers TestSupport
		// sets up.
		TestSupport.Servers();
		// AppConfig.Alert3G is a static field, so its value carries over to later tests in the
		// same process unless something resets it.
		AppConfig.Alert3G = true;
	}

	/** SubMain's "browse" without a login opens the list: newest first, then popular; rows show icons and thumbnails. */
	@Test
	public void BrowseLoggedOutListsNewestThenPopular()
	{
		PublicScreenList_new list = OpenFromSubMain();
		// The first list shown must equal the service's answer for sort field "R", which this test
		// takes to be the newest screens.
		assertEquals(Served("SelectPublicScreenList", "R"), Titles(list));

		Reload(list, R.id.btnPopular);
		assertEquals(Served("SelectPublicScreenList", "P"), Titles(list));
		// Equality with the "P" answer alone would also pass if both answers were the same. This
		// check shows the popular list really differs from the first one.
		assertNotEquals(Served("SelectPublicScreenList", "R"), Titles(list));

		// A row: the category icon named by the server, the phone icon of a mobile screen, a live thumbnail.
		View row = Row(list, "Bob cat cam");
		// Icons are compared by the drawable resource each background was created from, not by
		// pixels.
		assertEquals("Pet", Text(row, R.id.txtCategory));
		assertEquals(R.drawable.category_pet_preview, ResId(row, R.id.ivCategoryIcon));
		assertEquals(R.drawable.list_prev_icon_01_02, ResId(row, R.id.ivScreenType));
		ImageView thumb = (ImageView) row.findViewById(R.id.ivThumbnail);
		// The thumbnail loads asynchronously, so WaitFor polls until the image view has a
		// drawable.
		assertTrue(TestSupport.WaitFor(() -> thumb.getDrawable() != null));
		assertEquals(View.VISIBLE, thumb.getVisibility());
	}

	/** The keyword search lists the matches and says how many; no match and an empty keyword are told. */
	@Test
	public void KeywordSearchShowsResultCount()
	{
		PublicScreenList_new list = OpenFromSubMain();
		list.findViewById(R.id.btnSearch).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.rlySearchGroup).getVisibility());

		// With the keyword still empty, the search only shows the prompt toast, so no reload is
		// awaited here.
		list.findViewById(R.id.btnDoSearch).performClick();
		assertEquals(list.getString(R.string.Pleaseenterthekeyword), ToastText());

		((EditText) list.findViewById(R.id.etxtKeyword)).setText("bob");
		Reload(list, R.id.btnDoSearch);
		// Four fields are passed, so Served appends nothing. The request fields become "R", SEP,
		// "1033", SEP, the empty category, SEP, "bob".
		List<String> found = Served("SearchPublicScreenList", "R", "1033", "", "bob");
		// More than one match makes the count in the info line a real check rather than a
		// single-row coincidence.
		assertTrue(found.size() > 1);
		assertEquals(found, Titles(list));
		// The search panel hides once the results arrive.
		assertEquals(View.GONE, list.findViewById(R.id.rlySearchGroup).getVisibility());
		assertTrue(Text(list, R.id.txtKeywordInfo).endsWith("found a total of " + found.size()));

		list.findViewById(R.id.btnSearch).performClick();
		((EditText) list.findViewById(R.id.etxtKeyword)).setText("no such screen");
		// Reload compares adapter identity, not row count, so it still detects the new, empty
		// result list.
		Reload(list, R.id.btnDoSearch);
		assertEquals(0, Grid(list).getAdapter().getCount());
		assertEquals("No results found for \"no such screen\"", Text(list, R.id.txtKeywordInfo));
	}

	/** The category panel lists the categories with their icons and counts; a tap lists that category's screens. */
	@Test
	public void CategoryPanelFiltersTheList()
	{
		PublicScreenList_new list = OpenFromSubMain();
		list.findViewById(R.id.btnCategory).performClick();
		ListView panel = (ListView) list.findViewById(R.id.lv_CategoryList);
		// The category panel fills asynchronously, so the test waits until its adapter has rows.
		assertTrue(TestSupport.WaitFor(() -> panel.getAdapter() != null && panel.getAdapter().getCount() > 0));
		assertEquals(View.VISIBLE, list.findViewById(R.id.llyCategoryContainer).getVisibility());

		int pet = -1;
		// The loop keeps the index of the last row titled "Pet".
		for(int i = 0; i < panel.getAdapter().getCount(); i++)
			if(Text(panel.getAdapter().getView(i, null, panel), R.id.txtCategoryTitle).equals("Pet"))
				pet = i;
		View petRow = panel.getAdapter().getView(pet, null, panel);
		// The expected category screens come from the search method with category "1006" and an
		// empty keyword. The count shown in the row must equal the size of that answer.
		List<String> pets = Served("SearchPublicScreenList", "R", "1033", "1006", "");
		assertEquals(String.valueOf(pets.size()), Text(petRow, R.id.txtScreenCount));
		assertEquals(R.drawable.category_pet_off_category, ResId(petRow, R.id.ivCategoryIcon));

		Adapter before = Grid(list).getAdapter();
		// Position and id are both the found index, as the adapter view would pass them on a real
		// tap.
		panel.performItemClick(petRow, pet, pet);
		assertTrue(TestSupport.WaitFor(() -> Grid(list).getAdapter() != before));
		assertEquals(pets, Titles(list));
		assertTrue(pets.contains("Bob cat cam"));
		// Advances the main looper clock by 2 s, so work posted with a delay has run before the
		// panel's visibility is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, list.findViewById(R.id.llyCategoryContainer).getVisibility());
	}

	/** A member's favourites tab (slide menu 1) lists the bookmarks with ON badges; a long press removes one. */
	@Test
	public void FavouritesListAndRemoveByLongPress() throws Exception
	{
		WebServiceState state = TestSupport.web.state;
		String me = "fav10@example.com";
		// The member is written straight into the service state. Its fields are joined by the
		// "|`|" separator the service splits on.
		state.call("MT=InsertMemberInfo&PV=" + me + "|`|fav12345|`||`|1033");
		for(String id : new String[] { "201", "102" })
			state.call("MT=SaveBookmarkWithLog&PV=" + me + "|`|WD|`|AP|`|1033|`||`|Y|`|" + id + "|`||`|");
		MemberLogin login = TestSupport.LogIn(me, "fav12345");
		ScreenList screens = TestSupport.Open(ScreenList.class, TestSupport.Next(login));
		screens.findViewById(R.id.llyMenu1).performClick();
		// Slide menu 1 of the member's screen list starts the public list.
		PublicScreenList_new list = Open(TestSupport.Next(screens));

		Reload(list, R.id.btnFavoriteScreen);
		// The expected order is the order the service returns the bookmarks in.
		assertEquals(List.of("Bob studio", "Alice shop POS"), Titles(list));
		assertEquals("ON", Text(Row(list, "Bob studio"), R.id.txtActiveText));
		assertEquals("OFF", Text(Row(list, "Alice shop POS"), R.id.txtActiveText));

		for(String title : new String[] { "Bob studio", "Alice shop POS" })
		{
			Row(list, title).findViewById(R.id.llyFrame).performLongClick();
			// A long press opens a dialog, and its remove button deletes the bookmark.
			ShadowDialog.getLatestDialog().findViewById(R.id.btnRemove).performClick();
			// Drains the main looper so the toast and the list refresh that follow the removal
			// have run.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(list.getString(R.string.Favoriteshavebeenremoved), ToastText());
			assertTrue(!Titles(list).contains(title));
		}
		// Both removals must have reached the service, not just the grid.
		assertTrue(Served("SelectMyBookmarkScreenList", me).isEmpty());
		// Once the last row is gone, the empty-list view takes the grid's place.
		assertEquals(View.VISIBLE, list.findViewById(R.id.llyNoScreen).getVisibility());
		assertEquals(list.getString(R.string.vRegisteredsecuritycameras), Text(list, R.id.txtNoRow));
	}

	private PublicScreenList_new OpenFromSubMain()
	{
		// An empty intent opens the hub with no login, so browsing happens as a guest.
		SubMain sub = TestSupport.Open(SubMain.class, new Intent());
		sub.findViewById(R.id.btnView).performClick();
		return Open(TestSupport.Next(sub));
	}

	private static PublicScreenList_new Open(Intent next)
	{
		// Checks that the intent the previous activity started targets the list class.
		assertEquals(PublicScreenList_new.class.getName(), next.getComponent().getClassName());
		PublicScreenList_new list = TestSupport.Open(PublicScreenList_new.class, next);
		// Waits until the grid has at least one row, so callers can read titles right away.
		assertTrue(TestSupport.WaitFor(() -> Grid(list).getAdapter() != null && Grid(list).getAdapter().getCount() > 0));
		return list;
	}

	/** Clicks a button that reloads the grid and waits for the new list. */
	private static void Reload(PublicScreenList_new list, int button)
	{
		// The old adapter is kept so its replacement can be detected. If the click never installs
		// a new adapter, WaitFor gives up and the assertion fails.
		Adapter before = Grid(list).getAdapter();
		list.findViewById(button).performClick();
		assertTrue(TestSupport.WaitFor(() -> Grid(list).getAdapter() != before));
	}

	private static GridView Grid(Activity list)
	{
		return (GridView) list.findViewById(R.id.lv_ScreenList);
	}

	private static List<String> Titles(Activity list)
	{
		List<String> titles = new ArrayList<>();
		Adapter a = Grid(list).getAdapter();
		for(int i = 0; i < a.getCount(); i++)
			titles.add(((ScreenItemClass) a.getItem(i)).GetTitle());
		return titles;
	}

	/** The row as the grid's adapter draws it. */
	private static View Row(Activity list, String title)
	{
		int i = Titles(list).indexOf(title);
		// The title is the assertion message, so a missing row names itself in the failure.
		assertTrue(title, i >= 0);
		// Takes the first row with that title and renders it fresh through the adapter.
		return Grid(list).getAdapter().getView(i, null, Grid(list));
	}

	/** Titles the web service answers for a list request. */
	private static List<String> Served(String mt, String... pv)
	{
		try
		{
			String fields = String.join(WebServiceState.SEP, pv);
			// Requests with fewer than three fields get "1033" appended.
			// Served("SelectPublicScreenList", "R") therefore sends "R", SEP, "1033".
			if(pv.length < 3)
				fields += WebServiceState.SEP + "1033";
			// The answer is a JSON object whose "Table" array holds one object per row, each with
			// a "Title".
			JSONArray rows = new JSONObject(TestSupport.web.state.call("MT=" + mt + "&PV=" + fields)).getJSONArray("Table");
			List<String> titles = new ArrayList<>();
			for(int i = 0; i < rows.length(); i++)
				titles.add(rows.getJSONObject(i).getString("Title"));
			return titles;
		}
		catch(Exception e)
		{
			// Checked JSON exceptions are wrapped so the tests that call this need not declare
			// them.
			throw new RuntimeException(e);
		}
	}

	private static String ToastText()
	{
		// Reads the text view of the app's own toast layout, not the plain toast text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toasttext)).getText().toString();
	}

	private static String Text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String Text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int ResId(View row, int id)
	{
		// Robolectric's drawable shadow records the resource id the background was inflated from.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
