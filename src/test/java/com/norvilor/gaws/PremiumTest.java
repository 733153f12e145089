/*
 * Tests the premium purchase screen, reached the way a member gets there: list menu, then
 * settings, then payment. Launch sets PurchaseYN in the web service's version info and waits until
 * Main_new has copied it into AppConfig.PayServiceYN, logged out and shown the statistics. Each
 * purchase is judged by its toast and by the member's PremiumYN on the server, which stays "N".
 * AppConfig.PayServiceYN and the web state outlive each test, so the test that changes them puts
 * them back.
 */
package com.norvilor.gaws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.intro.Main_new;
import com.norvilor.gaws.publicscreen.PublicScreenList_new;
import com.norvilor.gaws.setting.SettingMain;
import com.norvilor.gaws.utils.PreferencesInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Billing;

/** The premium purchase screen; buying never makes anyone premium, the web service does. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest
{

	/** The app starts: its version check tells whether the payment service is on (PurchaseYN). */
	private static void Launch(String purchaseYN)
	{
		// Main_new's version check reads this value from the server and stores it in
		// AppConfig.PayServiceYN, which the wait below checks.
		TestSupport.web.state.versionInfo.put("PurchaseYN", purchaseYN);
		Main_new main = Robolectric.buildActivity(Main_new.class).setup().get();
		// Done once it has logged out (no auto-login) and shows the statistics.
		assertTrue(TestSupport.WaitFor(() -> purchaseYN.equals(AppConfig.PayServiceYN)
			&& "IsLogOut".equals(PreferencesInfo.GetPreferences(DataBeanClass.ACCESS_TOKEN, main))
			&& ((TextView) main.findViewById(R.id.txtTotal)).getText().toString().startsWith("Total")));
	}

	/** The purchase screen as Settings opens it. */
	private static Premium PremiumScreen()
	{
		PublicScreenList_new list = TestSupport.Open(PublicScreenList_new.class, new Intent());
		// Each Next takes the intent the screen has just started, and Open launches it, so the
		// path through the menus is the real one.
		list.findViewById(R.id.llyMenu6).performClick();
		SettingMain settings = TestSupport.Open(SettingMain.class, TestSupport.Next(list));
		settings.findViewById(R.id.llyPayment).performClick();
		return TestSupport.Open(Premium.class, TestSupport.Next(settings));
	}

	private static String PremiumYN(String memberId)
	{
		// Reads PremiumYN from the web service's own record of the member, not from the app.
		return TestSupport.web.state.member(memberId).get("PremiumYN");
	}

	@Test
	public void BuyingAPassNeverMakesTheMemberPremium()
	{
		TestSupport.Servers();
		Launch("Y");
		TestSupport.LogIn("bob@example.com", "bob12345");
		Premium premium = PremiumScreen();
		String text = TestSupport.ScreenText(premium);
		assertTrue(text, text.contains("1 month pass") && text.contains("3 month pass") && text.contains("6 month pass"));

		// The store answers unpaid: no purchase completes.
		premium.findViewById(R.id.btnBuy1).performClick();
		// With the store answering unpaid, the screen shows PaymentFail and the server still has
		// "N".
		assertEquals(premium.getString(R.string.PaymentFail), ShadowToast.getTextOfLatestToast());
		assertEquals("N", PremiumYN("bob@example.com"));

		// Even a paid answer (a test's own) leaves premium to the web service.
		try
		{
			// setPaid is static, so the finally block sets it back to unpaid for the tests that
			// follow.
			Billing.setPaid(true);
			premium.findViewById(R.id.btnBuy3).performClick();
			assertEquals(premium.getString(R.string.PaymentSuccess), ShadowToast.getTextOfLatestToast());
			// A PaymentSuccess toast still leaves PremiumYN at "N", because only the web service
			// grants premium.
			assertEquals("N", PremiumYN("bob@example.com"));
		}
		finally
		{
			Billing.setPaid(false);
		}
	}

	@Test
	public void BuyingNeedsALoginAndThePaymentService()
	{
		TestSupport.Servers();
		// PayServiceYN is a static field that outlives the test, so it is saved here and restored
		// in finally.
		String known = AppConfig.PayServiceYN;
		try
		{
			Launch("N");
			Premium premium = PremiumScreen();
			premium.findViewById(R.id.btnBuy6).performClick();
			// With no login, the login check answers first, even though the payment service is
			// off.
			assertEquals(premium.getString(R.string.CommonCanUseLogin), ShadowToast.getTextOfLatestToast());

			TestSupport.LogIn("bob@example.com", "bob12345");
			premium = PremiumScreen();
			premium.findViewById(R.id.btnBuy6).performClick();
			// Once logged in, the payment service being off gives Serviceispreparing.
			assertEquals(premium.getString(R.string.Serviceispreparing), ShadowToast.getTextOfLatestToast());
		}
		finally
		{
			// Later tests in the same class loader expect the server to report the payment service
			// as on.
			TestSupport.web.state.versionInfo.put("PurchaseYN", "Y");
			AppConfig.PayServiceYN = known;
		}
	}
}
