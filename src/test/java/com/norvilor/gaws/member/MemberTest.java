package com.norvilor.gaws.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookStandIn;
import com.norvilor.gaws.GCMIntentService;
import com.norvilor.gaws.R;
import com.norvilor.gaws.TestSupport;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.app.Security;
import com.norvilor.gaws.intro.Main_new;
import com.norvilor.gaws.screen.ScreenList;
import com.norvilor.gaws.setting.TermsofService;
import com.norvilor.gaws.utils.PreferencesInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.WebService;

/** Log in, sign up, find the password, log in with Facebook. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest
{
	@Test
	public void LogInStoresMemberReportsGcmAndOpensScreenList() throws Exception
	{
		WebService web = TestSupport.Servers();
		Application app = RuntimeEnvironment.getApplication();
		String gcmId = StartDevice();
		MemberLogin login = TestSupport.Open(MemberLogin.class, new Intent(app, MemberLogin.class));

		// A malformed e-mail or a short password is refused before anything is sent; a wrong
		// password brings the server's message, the only one shown.
		Type(login, "alice@example", "alice1234");
		Type(login, "nobody@example.com", "abc");
		Type(login, "alice@example.com", "wrong999");
		assertTrue(TestSupport.WaitFor(() -> "The password is incorrect.".equals(ToastText())));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("", PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, app));

		Type(login, "alice@example.com", "alice1234");
		assertTrue(TestSupport.WaitFor(login::isFinishing));
		assertEquals("alice@example.com", PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, app));
		assertEquals("WD", PreferencesInfo.GetPreferences(DataBeanClass.LOGIN_TYPE, app));
		// The credential is kept encrypted, and is the server's login key for the next start.
		String stored = PreferencesInfo.GetPreferences(DataBeanClass.PASSWORD, app);
		assertEquals(web.state.member("alice@example.com").get("Temp"), new Security().Decrypt(stored.getBytes(), AppConfig.SECURITY_KEY));
		assertTrue(web.state.gcmIds("alice@example.com").contains(gcmId));
		assertEquals(ScreenList.class.getName(), TestSupport.Next(login).getComponent().getClassName());
	}

	@Test
	public void SignUpShowsTermsAndPolicyAndGuidesToTheMailOnce()
	{
		WebService web = TestSupport.Servers();
		String email = "new" + System.nanoTime() + "@example.com";
		RegistMember regist = OpenFromLogin(RegistMember.class, R.id.btnRegist);

		// The terms link opens the service's terms; the privacy link the policy page.
		regist.findViewById(R.id.txtViewTerms).performClick();
		TermsofService terms = TestSupport.Open(TermsofService.class, TestSupport.Next(regist));
		assertTrue(((TextView) terms.findViewById(R.id.txtTerms)).getText().toString().startsWith("Watch only the screens"));
		regist.findViewById(R.id.txtViewPolicy).performClick();
		PrivacyPolicy policy = TestSupport.Open(PrivacyPolicy.class, TestSupport.Next(regist));
		assertTrue(shadowOf((WebView) policy.findViewById(R.id.wvMain)).getLastLoadedUrl().endsWith("PrivacyPolicy.aspx?lanCode=" + Common.GetLanCode(policy)));

		// Sign up: the member is created and the guide to the confirmation mail opens.
		FillSignUp(regist, email);
		assertTrue(TestSupport.WaitFor(regist::isFinishing));
		assertNotNull(web.state.member(email));
		GuideAuthMail guide = TestSupport.Open(GuideAuthMail.class, TestSupport.Next(regist));
		assertEquals("example.com", ((TextView) guide.findViewById(R.id.btnGuide)).getText().toString());

		// The same e-mail again: the server's error, and the screen stays.
		RegistMember again = OpenFromLogin(RegistMember.class, R.id.btnRegist);
		FillSignUp(again, email);
		assertTrue(TestSupport.WaitFor(() -> ShadowToast.shownToastCount() > 0));
		assertEquals("This e-mail is already registered.", ToastText());
		assertFalse(again.isFinishing());

		// A hyphen in a later label of the domain is a valid address too.
		String hyphen = "new" + System.nanoTime() + "@mail.my-site.com";
		RegistMember third = OpenFromLogin(RegistMember.class, R.id.btnRegist);
		FillSignUp(third, hyphen);
		assertTrue(TestSupport.WaitFor(third::isFinishing));
		assertNotNull(web.state.member(hyphen));
	}

	@Test
	public void FindPasswordGuidesMemberAndRefusesUnknownEmail()
	{
		WebService web = TestSupport.Servers();
		FindPassword find = OpenFromLogin(FindPassword.class, R.id.btnFindPwd);
		View guide = find.findViewById(R.id.txtGuideText);
		int mails = web.state.mails.size();

		((EditText) find.findViewById(R.id.etxtMemberId)).setText("bob@example.com");
		find.findViewById(R.id.btnConfirm).performClick();
		assertTrue(TestSupport.WaitFor(() -> guide.getVisibility() == View.VISIBLE));
		assertEquals("bob@example.com", web.state.mails.get(web.state.mails.size() - 1).get("To"));
		assertTrue(web.state.mails.size() > mails);

		((EditText) find.findViewById(R.id.etxtMemberId)).setText("nobody@example.com");
		find.findViewById(R.id.btnConfirm).performClick();
		assertTrue(TestSupport.WaitFor(() -> guide.getVisibility() == View.GONE));
		assertEquals("This e-mail is not registered.", ToastText());

		// A top-level domain of more than four letters is a valid address: it is asked about too.
		int toasts = ShadowToast.shownToastCount();
		((EditText) find.findViewById(R.id.etxtMemberId)).setText("carol@example.travel");
		find.findViewById(R.id.btnConfirm).performClick();
		assertTrue(TestSupport.WaitFor(() -> ShadowToast.shownToastCount() > toasts));
		assertEquals("This e-mail is not registered.", ToastText());
	}

	@Test
	public void FacebookLoginOfANewMemberAsksConsentThenLogsIn()
	{
		WebService web = TestSupport.Servers();
		Application app = RuntimeEnvironment.getApplication();
		String email = "fb" + System.nanoTime() + "@example.com";
		FacebookStandIn.reset();
		FacebookStandIn.setUser(email, "male", "01/31/1985");
		MemberLogin login = TestSupport.Open(MemberLogin.class, new Intent(app, MemberLogin.class));

		// The Facebook user is no member yet: the consent popup names the e-mail.
		login.findViewById(R.id.btnFacebookLogin).performClick();
		assertTrue(TestSupport.WaitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null));
		Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
		PopupAssentSingUp popup = TestSupport.Open(PopupAssentSingUp.class, asked);
		assertTrue(((TextView) popup.findViewById(R.id.txtTitle)).getText().toString().startsWith(email));

		// Both boxes must be ticked before OK answers.
		popup.findViewById(R.id.txtTerms).performClick();
		popup.findViewById(R.id.btnOk).performClick();
		assertEquals(app.getString(R.string.PleaseCheckIt), ToastText());
		assertFalse(popup.isFinishing());
		popup.findViewById(R.id.txtMail).performClick();
		popup.findViewById(R.id.btnOk).performClick();
		assertTrue(popup.isFinishing());

		// Agreed: the Facebook login goes through and the member exists.
		shadowOf(login).receiveResult(asked, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		assertTrue(TestSupport.WaitFor(login::isFinishing));
		assertEquals(email, PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, app));
		assertEquals("FB", PreferencesInfo.GetPreferences(DataBeanClass.LOGIN_TYPE, app));
		assertEquals("19850131", web.state.member(email).get("Birthday"));
		assertEquals(ScreenList.class.getName(), TestSupport.Next(login).getComponent().getClassName());
	}

	/** Starts the app once on this device: the viewer and its GCM id are registered; returns the id. */
	private static String StartDevice()
	{
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(Main_new.class).setup();
		assertTrue(TestSupport.WaitFor(() -> shadowOf(app).peekNextStartedService() != null));
		Intent registration = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, registration).create().get().onHandleIntent(registration);
		String gcmId = PreferencesInfo.GetPreferences("GCMINFO", app);
		assertFalse(gcmId.isEmpty());
		return gcmId;
	}

	/** Opens the screen a MemberLogin button starts. */
	private static <T extends Activity> T OpenFromLogin(Class<T> type, int button)
	{
		MemberLogin login = TestSupport.Open(MemberLogin.class, new Intent(RuntimeEnvironment.getApplication(), MemberLogin.class));
		login.findViewById(button).performClick();
		Intent next = TestSupport.Next(login);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return TestSupport.Open(type, next);
	}

	/** The text of the latest toast, also of the app's own toast layout (Common.ShowToast). */
	private static String ToastText()
	{
		Toast toast = ShadowToast.getLatestToast();
		if(toast != null && toast.getView() != null)
			return ((TextView) toast.getView().findViewById(R.id.toasttext)).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void Type(MemberLogin login, String email, String password)
	{
		((EditText) login.findViewById(R.id.etxtMemberId)).setText(email);
		((EditText) login.findViewById(R.id.etxtPwd)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	private static void FillSignUp(RegistMember regist, String email)
	{
		((EditText) regist.findViewById(R.id.etxtMemberId)).setText(email);
		((EditText) regist.findViewById(R.id.etxtPwd)).setText("pass1234");
		((EditText) regist.findViewById(R.id.etxtPwdConfirm)).setText("pass1234");
		for(int toggle : new int[] { R.id.btnCheckAllowEmail, R.id.btnCheckPrivacy, R.id.btnCheckTerms })
			regist.findViewById(toggle).performClick();
		regist.findViewById(R.id.btnRegist).performClick();
	}
}
