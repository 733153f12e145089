package com.norvilor.gaws;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.utils.PreferencesInfo;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.P2PPeer;
import standin.WebService;

/** Starts the replacement servers once and points the app at them; waits the way a user would. */
public final class TestSupport
{
	public static WebService web;
	public static P2PPeer peer;

	private TestSupport() {}

	/** Starts the web service and the P2P peer on free loopback ports (once per class loader). */
	public static synchronized WebService Servers()
	{
		try
		{
			if(web == null)
			{
				web = WebService.start(0);
				peer = P2PPeer.start(0);
				web.setP2P(peer);
				for(java.util.Map<String, String> screen : web.state.screens)
					peer.setAgentKey(screen.get("AgentScreenId"), screen.get("AgentKey"));
			}
			String root = "http://127.0.0.1:" + web.port();
			AppConfig.ServerRoot = root;
			AppConfig.srtDomain[0] = root;
			AppConfig.srtDomain[1] = root + "/Service.aspx";
			// The preferences file exists before worker threads race to create it (targetSdk 10 reloads it per call).
			RuntimeEnvironment.getApplication().getSharedPreferences("PreferencesInfo", android.content.Context.MODE_PRIVATE).edit().commit();
			// A device always has an ANDROID_ID.
			android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
			// An installed app always carries a signature; Main_new logs its hash.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.norvilor.gaws").signatures = new Signature[] { new Signature("00") };
			return web;
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper and lets worker threads go on until the condition holds (10 s at most). */
	public static boolean WaitFor(BooleanSupplier condition)
	{
		return WaitFor(10000, condition);
	}

	/** The same, for at most the given milliseconds. */
	public static boolean WaitFor(long ms, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + ms;
		while(System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if(condition.getAsBoolean())
				return true;
			try
			{
				Thread.sleep(20);
			}
			catch(InterruptedException e)
			{
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	/** Logs in through the login screen as a member types it; returns once the member is stored and the screen closed. */
	public static MemberLogin LogIn(String email, String password)
	{
		Servers();
		MemberLogin login = Robolectric.buildActivity(MemberLogin.class).setup().get();
		((EditText) login.findViewById(R.id.etxtMemberId)).setText(email);
		((EditText) login.findViewById(R.id.etxtPwd)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		if(!WaitFor(() -> email.equals(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, login)) && login.isFinishing()))
			throw new AssertionError("login failed for " + email);
		return login;
	}

	/** Opens the activity an intent names, as the system would. */
	public static <T extends Activity> T Open(Class<T> type, Intent intent)
	{
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity the given one started, or null. */
	public static Intent Next(Activity activity)
	{
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Every visible text on the activity's screen, joined by " | " (what the start command prints). */
	public static String ScreenText(Activity activity)
	{
		StringBuilder sb = new StringBuilder();
		Collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void Collect(View view, StringBuilder sb)
	{
		if(view.getVisibility() != View.VISIBLE)
			return;
		if(view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(sb.length() > 0 ? " | " : "").append(((TextView) view).getText());
		if(view instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				Collect(((ViewGroup) view).getChildAt(i), sb);
	}
}
