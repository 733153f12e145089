/*
 * Tests the older public screen list against the web service that TestSupport.Servers starts
 * before each test. Served calls the service state directly with the same MT and PV values the
 * screen sends, and its answer is the expected content. The titles in the list adapter, read by
 * Titles, are compared with it. Paging tests add screens to the shared screens list and remove
 * them in finally, so other tests keep the original set. Loads finish later, so the comparisons
 * poll with TestSupport.WaitFor.
 */
package com.norvilor.gaws.publicscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.TestSupport;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.intro.SubMain;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.model.CategoryItemClass;
import com.norvilor.gaws.model.ScreenItemClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebServiceState;

/**
 * The older public list. Nothing in the app starts it (no caller is implied anywhere), so it is
 * opened directly, as the manifest declares it.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicScreenListTest
{
	@Before
	public void SetUp()
	{
		TestSupport.Servers();
		// AppConfig is shared static state, so this flag is set again before every test.
		AppConfig.Alert3G = true;
	}

	/** The options menu goes through Common.GoMenu: Home opens SubMain, My page asks a guest to log in. */
	@Test
	public void OptionsMenuGoesThroughGoMenu()
	{
		PublicScreenList list = Open();
		// clickMenuItem fires the options item with that id as the system would.
		shadowOf(list).clickMenuItem(1);
		assertEquals(SubMain.class.getName(), TestSupport.Next(list).getComponent().getClassName());

		shadowOf(list).clickMenuItem(3);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.CommonCanUseLogin), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MemberLogin.class.getName(), TestSupport.Next(list).getComponent().getClassName());
	}

	/** The newest and popular tabs list the screens in the order the service sorts them. */
	@Test
	public void TabsListNewestAndPopular()
	{
		PublicScreenList list = Open();
		// The newest tab must match the service's list for PV "0","R", and the popular tab its
		// list for "0","P".
		assertEquals(Served("GetGeneralScreenList", "0", "R"), Titles(list));
		list.findViewById(R.id.btnPopular).performClick();
		assertTrue(TestSupport.WaitFor(() -> Served("GetGeneralScreenList", "0", "P").equals(Titles(list))));
		list.findViewById(R.id.btnNewst).performClick();
		assertTrue(TestSupport.WaitFor(() -> Served("GetGeneralScreenList", "0", "R").equals(Titles(list))));
	}

	/** The keyword search lists the matches with their count. */
	@Test
	public void KeywordSearchShowsResultCount()
	{
		PublicScreenList list = Open();
		list.findViewById(R.id.btnSearch).performClick();
		((EditText) list.findViewById(R.id.etxtKeyword)).setText("bob");
		list.findViewById(R.id.btnDoSearch).performClick();
		List<String> found = Served("SearchGeneralScreenList", "0", "R", "bob");
		// At least two matches are required, so the list comparison and the count cover more than
		// one row.
		assertTrue(found.size() > 1);
		assertTrue(TestSupport.WaitFor(() -> found.equals(Titles(list))));
		// The info text must end with the number of rows the service returned.
		assertTrue(((TextView) list.findViewById(R.id.txtKeywordInfo)).getText().toString().endsWith("found a total of " + found.size()));
	}

	/** The category panel (GetCategoryList of the root) filters the list; the root itself lists everything. */
	@Test
	public void CategoriesFilterTheList()
	{
		PublicScreenList list = Open();
		List<String> all = Titles(list);
		Category(list, "Pet");
		// Picking Pet must yield the service's list for category filter 1006.
		assertTrue(TestSupport.WaitFor(() -> Served("GetGeneralScreenByCategory", "0", "R", "1006").equals(Titles(list))));
		assertTrue(Titles(list).contains("Bob cat cam"));
		// Picking a category also closes the category panel.
		assertEquals(View.GONE, list.findViewById(R.id.llyCategoryContainer).getVisibility());

		Category(list, "All");
		assertTrue(TestSupport.WaitFor(() -> all.equals(Titles(list))));
	}

	/** A full page of 10 rows gets a "more" footer that appends the next page. */
	@Test
	public void MoreAppendsTheNextPage()
	{
		List<Map<String, String>> added = new ArrayList<>();
		try
		{
			// Copies up to 10 screens with PublicFlag A under new ids and titles, so the first
			// page fills to 10 and the rest spills onto a second page.
			for(Map<String, String> s : TestSupport.web.state.screens)
				if(added.size() < 10 && s.get("PublicFlag").equals("A"))
				{
					// Each copy is a new map, so changing its id and title leaves the original row
					// untouched.
					Map<String, String> copy = new ConcurrentHashMap<>(s);
					copy.put("AgentScreenId", String.valueOf(9100 + added.size()));
					copy.put("Title", "Page test " + added.size());
					added.add(copy);
				}
			TestSupport.web.state.screens.addAll(added);
			List<String> served = Served("GetGeneralScreenList", "0", "R");
			List<String> second = Served("GetGeneralScreenList", "10", "R");
			// Preconditions on the data: page one at offset 0 is full and page two at offset 10 is
			// partial, so the footer appears and later hides.
			assertEquals(10, served.size());
			assertTrue(!second.isEmpty() && second.size() < 10);

			PublicScreenList list = Open();
			assertTrue(TestSupport.WaitFor(() -> served.equals(Titles(list))));
			ListView lv = (ListView) list.findViewById(R.id.lv_ScreenList);
			// A full first page adds exactly one footer view.
			assertEquals(1, lv.getFooterViewsCount());
			// Selecting the last row and idling lays out the footer, so it becomes the list's last
			// child.
			lv.setSelection(lv.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
			View more = lv.getChildAt(lv.getChildCount() - 1);
			assertEquals(R.id.llyMore, more.getId());
			more.performClick();
			// The expected list becomes page one followed by page two.
			served.addAll(second);
			assertTrue(TestSupport.WaitFor(() -> served.equals(Titles(list))));
			// The second page is short, so the footer hides.
			assertEquals(View.GONE, more.getVisibility());
		}
		finally
		{
			// removeAll matches rows by map equality; each copy has its own AgentScreenId and
			// title, so only the added rows go.
			TestSupport.web.state.screens.removeAll(added);
		}
	}

	/** After a keyword search or a category pick, "more" appends the next page of the same search or category. */
	@Test
	public void MoreKeepsTheSearchOrCategory()
	{
		List<Map<String, String>> added = new ArrayList<>();
		// 13 copies of screen 202, titled Harbor 0 to 12, so the lists checked in MoreAppends run
		// past one 10-row page; MoreAppends asserts more than 10 rows.
		for(int i = 0; i < 13; i++)
		{
			Map<String, String> copy = new ConcurrentHashMap<>(TestSupport.web.state.screen("202"));
			copy.put("AgentScreenId", String.valueOf(9200 + i));
			copy.put("Title", "Harbor " + i);
			added.add(copy);
		}
		TestSupport.web.state.screens.addAll(added);
		try
		{
			PublicScreenList list = Open();
			list.findViewById(R.id.btnSearch).performClick();
			((EditText) list.findViewById(R.id.etxtKeyword)).setText("harbor");
			list.findViewById(R.id.btnDoSearch).performClick();
			MoreAppends(list, "SearchGeneralScreenList", "harbor");
			Category(list, "Pet");
			MoreAppends(list, "GetGeneralScreenByCategory", "1006");
		}
		finally
		{
			TestSupport.web.state.screens.removeAll(added);
		}
	}

	/** Waits for the first page the service answers, taps "more" and waits for the next page after it. */
	private static void MoreAppends(PublicScreenList list, String mt, String filter)
	{
		// Expected pages come from the service with the same filter as the last PV value, at
		// offset 0 and then offset 10.
		List<String> served = Served(mt, "0", "R", filter);
		assertTrue(TestSupport.WaitFor(() -> served.equals(Titles(list))));
		ListView lv = (ListView) list.findViewById(R.id.lv_ScreenList);
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The last laid-out child is taken to be the more footer and clicked.
		lv.getChildAt(lv.getChildCount() - 1).performClick();
		served.addAll(Served(mt, "10", "R", filter));
		assertTrue(served.size() > 10);
		assertTrue(TestSupport.WaitFor(() -> served.equals(Titles(list))));
	}

	private static PublicScreenList Open()
	{
		PublicScreenList list = TestSupport.Open(PublicScreenList.class, new Intent());
		// Waits for the first load; the result is not asserted, so an empty list is left to the
		// callers' checks.
		TestSupport.WaitFor(() -> !Titles(list).isEmpty());
		return list;
	}

	/** Opens the category panel and taps the named category. */
	private static void Category(PublicScreenList list, String name)
	{
		list.findViewById(R.id.btnCategory).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.llyCategoryContainer).getVisibility());
		ListView panel = (ListView) list.findViewById(R.id.lv_CategoryList);
		Adapter a = panel.getAdapter();
		for(int i = 0; i < a.getCount(); i++)
			if(((CategoryItemClass) a.getItem(i)).GetCategoryName().equals(name))
			{
				// Passing the row's view, its position and the position again as the id fires the
				// panel's item click listener.
				panel.performItemClick(a.getView(i, null, panel), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		// The test fails when no category in the adapter has that name.
		throw new AssertionError("no category " + name);
	}

	private static List<String> Titles(PublicScreenList list)
	{
		List<String> titles = new ArrayList<>();
		Adapter a = ((ListView) list.findViewById(R.id.lv_ScreenList)).getAdapter();
		// A null adapter gives an empty list, and items that are not ScreenItemClass are skipped.
		for(int i = 0; a != null && i < a.getCount(); i++)
			if(a.getItem(i) instanceof ScreenItemClass)
				titles.add(((ScreenItemClass) a.getItem(i)).GetTitle());
		return titles;
	}

	/** Titles the web service answers for a list request. */
	private static List<String> Served(String mt, String... pv)
	{
		try
		{
			// PV values are joined with WebServiceState.SEP, and the reply's Table array holds one
			// row per screen.
			JSONArray rows = new JSONObject(TestSupport.web.state.call("MT=" + mt + "&PV=" + String.join(WebServiceState.SEP, pv)))
				.getJSONArray("Table");
			List<String> titles = new ArrayList<>();
			for(int i = 0; i < rows.length(); i++)
				titles.add(rows.getJSONObject(i).getString("Title"));
			return titles;
		}
		catch(Exception e)
		{
			// JSON errors are rethrown unchecked so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
}
