/*
 * Opens ScreenSubDetailView from the public screen list and compares the reply list it shows with
 * the replies the fake web service stores. The member test logs in, reaches the public list
 * through the screen list's menu, taps a row with OpenFromList, and checks the live time, image,
 * replies and count before and after posting. The guest test reaches the public list from the hub
 * and shows that posting is refused. Shown reads the activity's ListView and Served reads
 * TestSupport.web.state.replies, and WaitFor polls until the two agree. The viewer field lets the
 * @After method close whatever viewer a test opened.
 */
package com.norvilor.gaws.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.TestSupport;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.intro.SubMain;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.model.ScreenItemClass;
import com.norvilor.gaws.model.ScreenReplyItemClass;
import com.norvilor.gaws.publicscreen.PublicScreenList_new;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A public screen tapped in the public list: its live view with the screen's replies under it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSubDetailViewTest
{
	private ScreenSubDetailView viewer;

	@After
	public void CloseViewer()
	{
		// The close button is pressed only when a viewer was opened and is not already finishing.
		if(viewer != null && !viewer.isFinishing())
			viewer.findViewById(R.id.btnClose).performClick();
	}

	/** A member opens bob's public screen from the list, sees it live with its replies, and posts one (empty text is refused). */
	@Test
	public void OpensLiveWithRepliesAndMemberPostsOne() throws Exception
	{
		String me = "reply10@example.com";
		// The member is registered with the fake server so that LogIn succeeds with this password.
		TestSupport.Servers().state.call("MT=InsertMemberInfo&PV=" + me + "|`|reply1234|`||`|1033");
		MemberLogin login = TestSupport.LogIn(me, "reply1234");
		Intent[] next = new Intent[1];
		assertTrue(TestSupport.WaitFor(() -> (next[0] = TestSupport.Next(login)) != null));
		ScreenList screens = TestSupport.Open(ScreenList.class, next[0]);
		// llyMenu1 is the menu entry that starts the public screen list.
		screens.findViewById(R.id.llyMenu1).performClick();
		viewer = OpenFromList(TestSupport.Open(PublicScreenList_new.class, TestSupport.Next(screens)), "201");

		TextView live = (TextView) viewer.findViewById(R.id.txtLiveTime);
		// The live time is filled in only after a frame has arrived, so the test polls for
		// non-empty text.
		assertTrue(TestSupport.WaitFor(() -> live.getText().length() > 0));
		assertNotNull(((TouchImageView) viewer.findViewById(R.id.mainImage)).getDrawable());

		// The expected list comes from the service first, and the test then waits until the viewer
		// shows the same replies in the same order.
		List<String> before = Served("201");
		assertTrue(before.contains("Nice setup!"));
		assertTrue(TestSupport.WaitFor(() -> before.equals(Shown())));
		assertEquals(String.valueOf(before.size()), ((TextView) viewer.findViewById(R.id.txtCommentCnt)).getText().toString());

		// With the field empty the send is refused with a toast, and the service's replies stay
		// unchanged.
		viewer.findViewById(R.id.txtReplySend).performClick();
		assertEquals(viewer.getString(R.string.nCommentsinput), ShadowToast.getTextOfLatestToast());
		assertEquals(before, Served("201"));

		((EditText) viewer.findViewById(R.id.etxtReply)).setText("Hello from the test");
		viewer.findViewById(R.id.txtReplySend).performClick();
		// The post goes to the service in the background, so the test waits until the service
		// holds one more reply.
		assertTrue(TestSupport.WaitFor(() -> Served("201").size() == before.size() + 1));
		// The newest stored reply is the last entry in the list, and it carries the member id and
		// the text.
		Map<String, String> stored = TestSupport.web.state.replies.get(TestSupport.web.state.replies.size() - 1);
		assertEquals(me, stored.get("MemberId"));
		assertEquals("Hello from the test", stored.get("Contents"));
		assertTrue(TestSupport.WaitFor(() -> Served("201").equals(Shown())));
		assertEquals(String.valueOf(before.size() + 1), ((TextView) viewer.findViewById(R.id.txtCommentCnt)).getText().toString());
		// A successful post also clears the input field.
		assertEquals("", ((EditText) viewer.findViewById(R.id.etxtReply)).getText().toString());
	}

	/** A guest sees the replies but is asked to log in instead of posting. */
	@Test
	public void GuestCannotPostAReply()
	{
		TestSupport.Servers();
		SubMain sub = TestSupport.Open(SubMain.class, new Intent());
		sub.findViewById(R.id.btnView).performClick();
		viewer = OpenFromList(TestSupport.Open(PublicScreenList_new.class, TestSupport.Next(sub)), "202");
		assertTrue(TestSupport.WaitFor(() -> Shown().contains("What a sleepy cat.")));

		// The count taken before the send shows that the refused post stored nothing.
		int count = TestSupport.web.state.replies.size();
		((EditText) viewer.findViewById(R.id.etxtReply)).setText("Guest reply");
		viewer.findViewById(R.id.txtReplySend).performClick();
		assertEquals(viewer.getString(R.string.CommonCanUseLogin), ShadowToast.getTextOfLatestToast());
		assertEquals(count, TestSupport.web.state.replies.size());
	}

	/** Taps the public list's row of the screen and opens what it starts. */
	private static ScreenSubDetailView OpenFromList(PublicScreenList_new list, String agentScreenId)
	{
		// Alert3G is set to true so the tap opens the viewer directly instead of showing the
		// mobile-data warning.
		AppConfig.Alert3G = true;
		GridView grid = (GridView) list.findViewById(R.id.lv_ScreenList);
		assertTrue(TestSupport.WaitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
		ListAdapter rows = grid.getAdapter();
		int row = 0;
		// The loop looks for the index whose item has the wanted agent screen id.
		while(!((ScreenItemClass) rows.getItem(row)).GetAgentScreenId().equals(agentScreenId))
			row++;
		// The click goes to the frame of a newly built row view, where the list's tap handling
		// sits.
		rows.getView(row, null, grid).findViewById(R.id.llyFrame).performClick();
		Intent intent = TestSupport.Next(list);
		assertEquals(ScreenSubDetailView.class.getName(), intent.getComponent().getClassName());
		assertEquals(agentScreenId, intent.getStringExtra("agentScreenId"));
		return TestSupport.Open(ScreenSubDetailView.class, intent);
	}

	/** The replies the list shows, oldest first as the service lists them. */
	private List<String> Shown()
	{
		List<String> shown = new ArrayList<>();
		ListAdapter a = ((ListView) viewer.findViewById(R.id.lvComment)).getAdapter();
		// Only ScreenReplyItemClass entries are collected; other items in the adapter are skipped,
		// and a null adapter gives an empty list.
		for(int i = 0; a != null && i < a.getCount(); i++)
			if(a.getItem(i) instanceof ScreenReplyItemClass)
				shown.add(((ScreenReplyItemClass) a.getItem(i)).GetContents());
		return shown;
	}

	/** The replies the web service holds for the screen. */
	private static List<String> Served(String agentScreenId)
	{
		List<String> served = new ArrayList<>();
		// The replies are kept in the service's stored order and filtered to the given screen.
		for(Map<String, String> r : TestSupport.web.state.replies)
			if(r.get("AgentScreenId").equals(agentScreenId))
				served.add(r.get("Contents"));
		return served;
	}
}
