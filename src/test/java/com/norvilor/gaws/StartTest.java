package com.norvilor.gaws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.intro.Main_new;
import com.norvilor.gaws.intro.SubMain;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts from its launcher against the replacement web service and opens the home hub. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void LauncherPassesVersionCheckAndOpensSubMain()
	{
		TestSupport.Servers();
		Main_new main = Robolectric.buildActivity(Main_new.class).setup().get();
		System.out.println("[Main_new] " + TestSupport.ScreenText(main));

		// The version check answered: the latest version the server reported is kept.
		assertTrue(TestSupport.WaitFor(() -> !AppConfig.LatestVersionText.isEmpty()));

		// The splash fade ends and the home hub opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = TestSupport.Next(main);
		assertEquals(SubMain.class.getName(), next.getComponent().getClassName());

		SubMain sub = Robolectric.buildActivity(SubMain.class, next).setup().get();
		System.out.println("[SubMain] " + TestSupport.ScreenText(sub));
	}
}
