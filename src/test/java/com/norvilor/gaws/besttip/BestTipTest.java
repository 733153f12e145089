/*
 * Drives the best-tips frame under Robolectric along the path a user takes: public screen list
 * slide menu, then customer center, then best tips. Before each test the SDK-sandbox feature flags
 * are replaced by a fake with the sandbox-activity flag off. After each test the saved flags are
 * put back. The shared tips tab must list the test server's tips plus a footer and open a tip's
 * page. The manual tab must open five numbered guide pages.
 */
package com.norvilor.gaws.besttip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.TestSupport;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.customercenter.CustomerCenterMain;
import com.norvilor.gaws.publicscreen.PublicScreenList_new;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Best tips (shared tips from the web service and the user guide) in their tab frame. */
@RunWith(RobolectricTestRunner.class)
public class BestTipTest
{

	/**
	 * The real FEATURE_FLAGS object, saved by InPlaceActivities so that PlatformFlags can restore
	 * it after each test.
	 */
	private Object platformFlags;

	/**
	 * The tabs start their screens in place (LocalActivityManager → ActivityThread.startActivityNow).
	 * On SDK 35 that first asks whether the intent is an SDK-sandbox activity, a package-manager call
	 * Robolectric does not answer; with that platform flag off the launch goes on as on older SDKs.
	 */
	@Before
	public void InPlaceActivities() throws Exception
	{
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
		platformFlags = ReflectionHelpers.getStaticField(flags, "FEATURE_FLAGS");
		// The fake wraps a fresh FeatureFlagsImpl, and only the sandbox-activity flag is set on it
		// explicitly.
		Object fake = ReflectionHelpers.callConstructor(Class.forName("com.android.sdksandbox.flags.FakeFeatureFlagsImpl"),
			ClassParameter.from(Class.forName("com.android.sdksandbox.flags.FeatureFlags"), Class.forName("com.android.sdksandbox.flags.FeatureFlagsImpl").getConstructor().newInstance()));
		ReflectionHelpers.callInstanceMethod(fake, "setFlag", ClassParameter.from(String.class, ReflectionHelpers.getStaticField(flags, "FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT")),
			ClassParameter.from(boolean.class, false));
		// Flags reads its flags through this static field, so from here on the in-place tab
		// launches see the flag as off.
		ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", fake);
	}

	@After
	public void PlatformFlags() throws Exception
	{
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", platformFlags);
	}

	/** Best tips as the app reaches them: slide menu → customer center → best tips. */
	private static BoardFrame Frame()
	{
		PublicScreenList_new list = TestSupport.Open(PublicScreenList_new.class, new Intent());
		// The fifth slide-menu row opens the customer center. TestSupport.Next then returns the
		// intent the tapped activity started.
		list.findViewById(R.id.llyMenu5).performClick();
		CustomerCenterMain center = TestSupport.Open(CustomerCenterMain.class, TestSupport.Next(list));
		center.findViewById(R.id.llyBestTip).performClick();
		return TestSupport.Open(BoardFrame.class, TestSupport.Next(center));
	}

	@Test
	@Config(qualifiers = "ko")
	public void SharedTipsListTheServersTipsAndOpenTheirPages()
	{
		TestSupport.Servers();
		BoardFrame frame = Frame();
		// The frame hosts its tabs through a LocalActivityManager, so the visible tab is the
		// manager's current activity.
		Activity tips = frame.getLocalActivityManager().getCurrentActivity();
		assertTrue(tips instanceof BoardList);
		ListView list = (ListView) tips.findViewById(R.id.lvBoardList);
		// The expected row count comes from the server state, not a fixed number. With two tips
		// the list holds three children, the tips plus the footer.
		int count = TestSupport.web.state.bestTips.size();
		// The tips and the list's footer.
		assertTrue(TestSupport.WaitFor(() -> list.getAdapter() != null && list.getChildCount() == count + 1));
		assertEquals("Watch your shop from home", ((TextView) list.getChildAt(0).findViewById(R.id.txtBoardTitle)).getText().toString());
		assertEquals("Use an old phone as a camera", ((TextView) list.getChildAt(1).findViewById(R.id.txtBoardTitle)).getText().toString());

		// Position 1 is the second tip, so its page must be Tip2.html under the first configured
		// domain.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent view = TestSupport.Next(frame);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(AppConfig.srtDomain[0] + "/Front/BestTip/Tip2.html", view.getDataString());

		// The footer row opens nothing.
		list.performItemClick(list.getChildAt(count), count, list.getItemIdAtPosition(count));
		// Next returns null because the footer tap started no activity.
		assertEquals(null, TestSupport.Next(frame));
	}

	@Test
	@Config(qualifiers = "ko")
	public void ManualTabOpensTheFiveGuidePages()
	{
		TestSupport.Servers();
		BoardFrame frame = Frame();
		frame.findViewById(R.id.btnManual).performClick();
		Activity manual = frame.getLocalActivityManager().getCurrentActivity();
		assertTrue(manual instanceof ManualList);
		// Step views in order, so index i opens guide page i + 1.
		int[] steps = { R.id.llyStep1, R.id.llyStep2, R.id.llyStep3, R.id.llyStep4, R.id.llyStep5 };
		for(int i = 0; i < steps.length; i++)
		{
			manual.findViewById(steps[i]).performClick();
			Intent view = TestSupport.Next(frame);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			// For example, i = 0 expects MobileMenual1.html and i = 4 expects MobileMenual5.html.
			assertEquals(AppConfig.srtDomain[0] + "/Front/UserGuide/MobileMenual" + (i + 1) + ".html", view.getDataString());
		}

		// Back on the shared tips tab.
		frame.findViewById(R.id.btnShare).performClick();
		assertTrue(frame.getLocalActivityManager().getCurrentActivity() instanceof BoardList);
	}
}
