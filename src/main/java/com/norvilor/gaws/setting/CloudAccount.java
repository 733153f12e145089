/*
 * Lets the user sign in to and out of a Microsoft Live account, and shows the signed-in account's
 * e-mail and name. onCreate builds a LiveAuthClient, stores it on the LiveSdkSampleApplication and
 * calls initialize to restore an earlier session. A login click sends its result to this
 * activity's own onAuthComplete and onAuthError, while logout uses an inline listener. The session
 * and LiveConnectClient are held on the application object, and GetUserInfo reads the client from
 * there, so it must be set before GetUserInfo runs. SetLoginUI and SetLogoutUI swap which of the
 * two buttons is visible.
 */
package com.norvilor.gaws.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.cloudview.LiveSdkSampleApplication;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveStatus;

import java.util.Arrays;

import org.json.JSONObject;

public class CloudAccount extends Activity implements LiveAuthListener {
	private LiveSdkSampleApplication mApp;
	private LiveAuthClient mAuthClient;
	private LiveConnectClient client;
	/**
	 * One progress dialog is shared by every auth path, and each callback checks it for null
	 * before dismissing it.
	 */
	private ProgressDialog pd;
	// Button
	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.btnBack:
					finish();
					break;
				case R.id.btnMenu:
					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(CloudAccount.this, "LSMU", "");
						}
					}).start();					
					break;
				case R.id.btnLogin:
					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(CloudAccount.this, "LSMCSLI", "");
						}
					}).start();					
					// pd goes to the common progress helper before login. It is dismissed later in
					// onAuthComplete, onAuthError or GetUserInfo's callbacks.
					Common.WD_ProgressBar_Cloud(CloudAccount.this, pd, false);
					Iterable<String> scopes = Arrays.asList(AppConfig.SCOPES);
					// Passing this activity as the listener sends the login result to
					// onAuthComplete and onAuthError at the bottom of the class, not to the
					// initialize listener in onCreate.
					mAuthClient.login(CloudAccount.this, scopes, CloudAccount.this);
					break;
				case R.id.btnLogout:
					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(CloudAccount.this, "LSMCSLO", "");
						}
					}).start();		
					Common.WD_ProgressBar_Cloud(CloudAccount.this, pd, false);
					// On success the session and the client are both cleared on mApp before the
					// buttons switch back, so anything reading them from mApp sees no login.
					mAuthClient.logout(new LiveAuthListener() {
						public void onAuthError(LiveAuthException exception, Object userState) {
							showToast(exception.getMessage());
							if (pd != null) pd.dismiss();
						}

						public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
							mApp.setSession(null);
							mApp.setConnectClient(null);
							SetLogoutUI();
							if (pd != null) pd.dismiss();
						}
					});
					break;
				}
			} catch (Exception e) {
				if (AppConfig.Debuage)
					Log.e("RIVS", getClass().getName() + " OnClickListener() : Ex=" + e.getMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The dialog is created before any auth listener is registered, because every auth
			// callback dismisses it.
			pd = new ProgressDialog(CloudAccount.this, R.style.NewLoading);
			Common.WD_ProgressBar_Cloud(CloudAccount.this, pd, false);
			setContentView(R.layout.setting_cloudaccount);
			Common.SetActivityData(this);
			PageInit();
			HeadButton();
			// The cast fails unless getApplication() returns a LiveSdkSampleApplication. In that
			// case the exception lands in the catch below and no auth client is built.
			mApp = (LiveSdkSampleApplication) getApplication();
			mAuthClient = new LiveAuthClient(mApp, "YOUR_LIVE_CLIENT_ID");
			mApp.setAuthClient(mAuthClient);
			// initialize checks for an existing session using the same scopes as login. On
			// CONNECTED, pd is left open here and is closed by GetUserInfo's callbacks once the
			// profile request finishes.
			mAuthClient.initialize(Arrays.asList(AppConfig.SCOPES), new LiveAuthListener() {
				public void onAuthError(LiveAuthException exception, Object userState) {
					showToast(exception.getMessage());
					SetLogoutUI();
					if (pd != null) pd.dismiss();
				}

				public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
					if (status == LiveStatus.CONNECTED) {
						mApp.setSession(session);
						mApp.setConnectClient(new LiveConnectClient(session));
						GetUserInfo();
						SetLoginUI();
					} else {
						SetLogoutUI();
						if (pd != null) pd.dismiss();
					}
				}
			});

		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
		}
	}

	private void HeadButton() {
		try {
			Button btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(click);
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
		}
	}

	private void PageInit() {
		try {
			SetEvent();
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " SetContent() : Ex=" + e.getMessage());
		}
	}

	// 事件處理
	private void SetEvent() {
		try {
			Button btnLogin = (Button) findViewById(R.id.btnLogin);
			btnLogin.setOnClickListener(click);
			Button btnLogout = (Button) findViewById(R.id.btnLogout);
			btnLogout.setOnClickListener(click);
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
		}
	}

	// 開啟
	private void SetLoginUI() {
		try {
			Button btnLogin = (Button) findViewById(R.id.btnLogin);
			btnLogin.setVisibility(View.GONE);
			Button btnLogout = (Button) findViewById(R.id.btnLogout);
			btnLogout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("MA", getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
		}
	}

	// 關閉
	private void SetLogoutUI() {
		try {
			TextView txtMember = (TextView) findViewById(R.id.txtMemberId);
			txtMember.setText(R.string.NomemberInformation);

			Button btnLogin = (Button) findViewById(R.id.btnLogin);
			btnLogin.setVisibility(View.VISIBLE);
			Button btnLogout = (Button) findViewById(R.id.btnLogout);
			btnLogout.setVisibility(View.GONE);
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("MA", getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
		}
	}

	// 取得會員資訊
	private void GetUserInfo() {
		// Requests the "me" profile asynchronously. Both callbacks close pd, and on error the
		// member text is left unchanged.
		mApp.getConnectClient().getAsync("me", new LiveOperationListener() {
			public void onComplete(LiveOperation operation) {
				JSONObject result = operation.getResult();
				String strFirstName = result.optString("first_name");
				String strLastName = result.optString("last_name");
				JSONObject emails = result.optJSONObject("emails");
				String strEmail = "";
				if (emails != null) strEmail = emails.optString("preferred");

				TextView txtMember = (TextView) findViewById(R.id.txtMemberId);
				txtMember.setText(strEmail + "(" + strLastName + strFirstName + ")");

				if (pd != null) pd.dismiss();
			}

			public void onError(LiveOperationException exception, LiveOperation operation) {
				if (pd != null) pd.dismiss();
			}
		});
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Login errors only close the dialog here; unlike the initialize and logout listeners, no
	 * toast is shown.
	 */
	public void onAuthError(LiveAuthException exception, Object userState) {
		if (pd != null) pd.dismiss();
	}

	/**
	 * Receives the login started by btnLogin. On CONNECTED, pd is dismissed right away, before the
	 * profile request answers. Any other status clears the session and client on mApp as well as
	 * the local client field.
	 */
	public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
		if (status == LiveStatus.CONNECTED) {
			mApp.setSession(session);
			mApp.setConnectClient(new LiveConnectClient(session));
			client = mApp.getConnectClient();

			GetUserInfo();
			SetLoginUI();
			if (pd != null) pd.dismiss();
		} else {
			client = null;
			mApp.setSession(null);
			mApp.setConnectClient(null);
			SetLogoutUI();
			if (pd != null) pd.dismiss();
		}
	}
}
