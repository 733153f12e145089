/*
 * Shows the account settings screen: whether a member id is stored in preferences, the login type
 * (Facebook or the app's own), and an auto-login toggle. Each onResume binds the click listeners,
 * then draws the logged-in or logged-out layout from preferences, so the screen is refreshed after
 * returning from the login screen. Logout clears stored member data and logs out the Facebook,
 * Dropbox and Live sessions. It then sends a GetViewerGCMInfo request and opens the login screen.
 * Toggling auto-login writes "T" or "F" back to preferences at once.
 */
package com.norvilor.gaws.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.cloudview.LiveSdkSampleApplication;
import com.norvilor.gaws.cloudview.dropbox.DropboxUtil;
import com.norvilor.gaws.facebook.FacebookUtil;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.utils.PreferencesInfo;
import com.facebook.Session;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;

import org.json.JSONArray;

public class Account extends Activity implements LiveAuthListener {

	private String  strUserId;
	private String  strPwdTemp;
	
	private String  IsAutoLogin;

	private int nRowCount ;

	String strUIdentity; /*디바이스ID*/ 
	
	/**
	 * Looked up in SetEvent and used by SetLoginUI and SetLogoutUI, so SetEvent has to run before
	 * either of them.
	 */
	private ImageView ivFacebookIcon; 

	    /**
	     * The authentication client
	     */
	    private LiveAuthClient mAuthClient;

	    /**
	     * Taken from getApplication() on logout; the Live logout callback clears its session and
	     * connect client.
	     */
	    private LiveSdkSampleApplication mApp;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.setting_account);
			Common.SetActivityData(this);
			
			/** 단말기 아이디를 얻는다. */
			TelephonyManager mgr =(TelephonyManager)getSystemService(Activity.TELEPHONY_SERVICE);
			// Reading the device id needs the phone-state permission; any failure is caught and
			// only logged, which leaves strUIdentity null.
			strUIdentity = mgr.getDeviceId();
			
		} catch (Exception e) {
			if (AppConfig.Debuage)Log.e("RIVS",  getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			// Order matters: PageInit looks up ivFacebookIcon, which SetUserInfo's login and
			// logout layouts then use. Running this in onResume redraws the screen after the login
			// activity returns.
			PageInit();
			HeadButton();
			SetUserInfo();
		} catch (Exception e) {
			if (AppConfig.Debuage)Log.e("RIVS",  getLocalClassName() + " onResume() : Ex=" + e.getMessage());
		}
	}

	/**
	 * 사용자 정보를 설정한다.
	 */
	private void SetUserInfo() {
		try {
			String strMemberId = PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, getApplicationContext());
			String pwd = PreferencesInfo.GetPreferences(DataBeanClass.PASSWORD, getApplicationContext());
			// Kept in a field so the toggle handler can change it and SetUpadateInfo can save it.
			IsAutoLogin = PreferencesInfo.GetPreferences(DataBeanClass.AUTO_LOGIN, getApplicationContext());
				
			// An empty stored member id, as UserInfoDelete leaves it, means logged out and selects
			// the logout layout.
			if(!Common.IsStringEmpty(strMemberId)) {
				/** 사용자 정보가 있는경우 */
				
				/** 로그인된 회원의 정보를 표시한다. */
				SetLoginUI();	
				
				/** 자동로그인 설정상태를 설정한다 */
				if(IsAutoLogin != null && IsAutoLogin.equals("T")) {
					((Button) findViewById(R.id.btnAutologin)).setBackgroundResource(R.drawable.toggle_image_on);
				} else {
					((Button) findViewById(R.id.btnAutologin)).setBackgroundResource(R.drawable.toggle_image_off);
				}
			} else	{
				/** 사용자 정보가 없는경우 */
				
				/** 로그아웃 상태를 표시한다. */
				SetLogoutUI();
				
			}
		} catch (Exception e) {
			if (AppConfig.Debuage)Log.e("RIVS",  getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
		}		
	}	
	
	/**
	 * 헤더내의 버튼을 처리한다 
	 */
	private void HeadButton() {
		try {	
			((Button) findViewById(R.id.btnBack)).setOnClickListener(click);
		
		} catch (Exception e) {
			if (AppConfig.Debuage)Log.e("RIVS",  getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
		}
	}	
	
	/**
	 * 화면을 초기화한다. 
	 */
	private void PageInit() {
		try {
			
			/** 이벤트를 설정한다 */
			SetEvent();
		} catch (Exception e) {
			if (AppConfig.Debuage)Log.e("RIVS",  getLocalClassName() + " SetContent() : Ex=" + e.getMessage());
		}
	}
	
	/**
	 * 이벤트를 설정한다 
	 */
	private void SetEvent() {
		try {
			((Button) findViewById(R.id.btnAutologin)).setOnClickListener(click);
			((TextView) findViewById(R.id.txtLogin)).setOnClickListener(click);
			((Button) findViewById(R.id.btnLogout)).setOnClickListener(click);
			((TextView) findViewById(R.id.txtMemberId)).setOnClickListener(click);
			ivFacebookIcon = (ImageView)findViewById(R.id.ivFacebookIcon);
		} catch (Exception e) {
			if (AppConfig.Debuage)Log.e("RIVS",  getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
		}		
	}
	
	/**
	 * 로그인된 사용자의 정보를 표시한다.
	 */
	private void SetLoginUI() {
		try {		

			// Any exception, such as a preference value that reaches equals as null, stops the
			// remaining steps and is only logged.
			ivFacebookIcon.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtLogin)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.txtMemberId)).setText(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, getApplicationContext()));
			((TextView) findViewById(R.id.txtMemberId)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btnLogout)).setVisibility(View.VISIBLE);	
			((TextView) findViewById(R.id.txtTypeText)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btnBlit)).setVisibility(View.GONE);

			// The tag mirrors the background so the click handler can read the toggle's state from
			// v.getTag().
			if (PreferencesInfo.GetPreferences(DataBeanClass.AUTO_LOGIN, getApplicationContext()).equals("T")) {
				((Button) findViewById(R.id.btnAutologin)).setBackgroundResource(R.drawable.toggle_image_on);
				((Button) findViewById(R.id.btnAutologin)).setTag("on");
			} else {
				((Button) findViewById(R.id.btnAutologin)).setBackgroundResource(R.drawable.toggle_image_off);
				((Button) findViewById(R.id.btnAutologin)).setTag("off");
			}
			
			/** 페이스북 회원인지 확인한다 */
			ivFacebookIcon.setVisibility(View.VISIBLE);
			// Only the exact value "FB" shows the Facebook icon and label; every other login type
			// shows the app's own icon and label.
			if(PreferencesInfo.GetPreferences(DataBeanClass.LOGIN_TYPE, getApplicationContext()).equals("FB")) {
				ivFacebookIcon.setBackgroundResource(R.drawable.menu_account_facebook);
				((TextView) findViewById(R.id.txtTypeText)).setText("Facebook");
			} else {
				ivFacebookIcon.setBackgroundResource(R.drawable.menu_serviec_center_icon_06);
				((TextView) findViewById(R.id.txtTypeText)).setText("WatchDoing");
			} 
		} catch (Exception e) {
			if (AppConfig.Debuage)Log.e("MA",  getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
		}
	}
	
	/**
	 * 로그아웃상태일때 표시한다
	 */
	private void SetLogoutUI() {
		try {
			
			// Hides the logged-in widgets and shows the login text and btnBlit. The toggle is
			// still drawn from AUTO_LOGIN, which UserInfoDelete has just reset to "T" when this
			// runs after logout.
			ivFacebookIcon.setVisibility(View.GONE);
			((TextView) findViewById(R.id.txtTypeText)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.txtMemberId)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.txtMemberId)).setText(R.string.NomemberInformation);
			((Button) findViewById(R.id.btnLogout)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.txtLogin)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btnBlit)).setVisibility(View.VISIBLE);	

			if (PreferencesInfo.GetPreferences(DataBeanClass.AUTO_LOGIN, getApplicationContext()).equals("T")) {
				((Button) findViewById(R.id.btnAutologin)).setBackgroundResource(R.drawable.toggle_image_on);
				((Button) findViewById(R.id.btnAutologin)).setTag("on");
			} else {
				((Button) findViewById(R.id.btnAutologin)).setBackgroundResource(R.drawable.toggle_image_off);
				((Button) findViewById(R.id.btnAutologin)).setTag("off");
			}
			
		} catch (Exception e) {
			if (AppConfig.Debuage)Log.e("MA",  getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
		}
	}	
	
	/**
	 * 회원저장정보를 삭제한다 
	 */
	private void UserInfoDelete() {
		try {
			// Empty strings, not removal, mark member data as gone, and SetUserInfo reads this as
			// logged out; auto-login is reset to "T" rather than cleared.
			PreferencesInfo.SavePreferences(DataBeanClass.MEMBER_ID, "", getApplicationContext());
			PreferencesInfo.SavePreferences(DataBeanClass.PASSWORD, "", getApplicationContext());
			PreferencesInfo.SavePreferences(DataBeanClass.GENDER, "", getApplicationContext());
			PreferencesInfo.SavePreferences(DataBeanClass.AUTO_LOGIN, "T", getApplicationContext());
			PreferencesInfo.SavePreferences(DataBeanClass.BIRTHDAY, "", getApplicationContext());	

			/** 페이스북 세션이 있으면 로그아웃한다. */
			Session session = Session.getActiveSession();
			// Only an active Facebook session is logged out.
			if (session != null) {
				FacebookUtil.OnFacebookLogout();
			}			
			
			// ACCESS_TOKEN gets the marker "IsLogOut" instead of an empty value.
			PreferencesInfo.SavePreferences(DataBeanClass.ACCESS_TOKEN, "IsLogOut", getApplicationContext());
		} catch (Exception e) {
			if (AppConfig.Debuage)Log.e("RIVS",  getClass().getName() + " OnClickListener() : Ex=" + e.getMessage());
		}		
		
		/** 드롭박스를 로그아웃처리한다 */
		try {
			// Dropbox logout sits in its own try, so a failure above does not skip it; its own
			// errors are dropped without logging.
			DropboxUtil drop = new DropboxUtil(getApplicationContext());
			drop.SetLogOut();
			
		} catch (Exception e) {
			
		}		
	}	
	
	/** OnClickListener */
	View.OnClickListener click = new View.OnClickListener() {                  
		@Override                 
		 public void onClick(View v) {
			try {
				// The cases that record an operation log start a new thread for
				// Common.InsertMemberOperationLog, so the click reaction does not wait for it.
				switch(v.getId()) {
					case R.id.btnBack :
						// finish is paired with a slide-right transition, the same as
						// onBackPressed.
						finish();						
						overridePendingTransition (android.R.anim.slide_in_left, android.R.anim.slide_out_right); 
						break;
					case R.id.btnMenu :
						/** 버튼의 작업이력을 저장한다. - 계정설정 화면의 메뉴버튼*/
						new Thread(new Runnable(){
							@Override
							public void run() {
								Common.InsertMemberOperationLog(Account.this, "LSMU", "");
							}
						}).start();							
						
						openOptionsMenu();
						break;
					// Steps run in this order: record the action, clear stored data, send the
					// server request, log out of Live, open the login screen, and redraw this
					// screen as logged out beneath it.
					case R.id.btnLogout :
						
						/** 버튼의 작업이력을 저장한다. - 계정설정 화면의 로그아웃 버튼*/
						new Thread(new Runnable(){
							@Override
							public void run() {
								Common.InsertMemberOperationLog(Account.this, "LSMASLO", "");
							}
						}).start();	
						
						/** 회원저장정보를 삭제한다 */
						UserInfoDelete();
						
						/** 뷰어의 GCM정보를 갱신한다 */
						try {
							// The returned array is ignored, and any failure is swallowed so the
							// logout continues.
							GetViewerGCMInfoJSonData();
						} catch (Exception e) {
						}
						
		                try {
		                	/** 라이브 계정을 로그아웃한다. */
		                	mApp = (LiveSdkSampleApplication) getApplication();
							// A new client is built on each logout. Its callback clears the
							// application's Live session and connect client only on completion,
							// and errors are ignored.
							mAuthClient = new LiveAuthClient(mApp, "YOUR_LIVE_CLIENT_ID");										
		                	mAuthClient.logout(new LiveAuthListener() {
	                            @Override
	                            public void onAuthError(LiveAuthException exception,
	                                    Object userState) {
	                            }

	                            @Override
	                            public void onAuthComplete(LiveStatus status,
	                                    LiveConnectSession session, Object userState) {
                                	mApp.setSession(null);
                                	mApp.setConnectClient(null);
	                            }
							});
		                } catch (Exception e) {
						}			
						
						/** 로그인 화면으로 이동한다. */
						startActivity(new Intent(getApplicationContext(), MemberLogin.class));
						
						/** 로그아웃 UI를 설정한다. */
						SetLogoutUI();
																						
						break;
					case R.id.txtLogin :
						
						/** 버튼의 작업이력을 저장한다. - 계정설정 화면의 로그인 텍스트 */
						new Thread(new Runnable(){
							@Override
							public void run() {
								Common.InsertMemberOperationLog(Account.this, "LSMASLI", "");
							}
						}).start();	
						
						startActivity(new Intent(getApplicationContext(), MemberLogin.class));
						break;
					case R.id.btnAutologin :
						// The tag set by SetLoginUI or SetLogoutUI holds the current state: "off"
						// switches the toggle on, and any other tag switches it off.
						if (v.getTag().equals("off")) { 

							/** 버튼의 작업이력을 저장한다. - 계정설정 화면의 자동로그인 설정 */
							new Thread(new Runnable(){
								@Override
								public void run() {
									Common.InsertMemberOperationLog(Account.this, "LSMASAT", "");
								}
							}).start();	
							
							v.setBackgroundResource(R.drawable.toggle_image_on);
							v.setTag("on");															
							// "T" means on and "F" means off; SetUpadateInfo saves whichever value
							// is set here.
							IsAutoLogin = "T";							
						} else {

							/** 버튼의 작업이력을 저장한다. - 계정설정 화면의 자동로그인 설정해제 */
							new Thread(new Runnable(){
								@Override
								public void run() {
									Common.InsertMemberOperationLog(Account.this, "LSMASUA", "");
								}
							}).start();								
							
							v.setBackgroundResource(R.drawable.toggle_image_off);
							v.setTag("off");				
							IsAutoLogin =  "F";													
						}
						
						/** 사용자정보를 갱신한다 */
						SetUpadateInfo();								
						break;
				}					
			} catch(Exception ex) {
				if (AppConfig.Debuage)
					Log.e("RIVS", getClass().getName() + " OnClickListener() : Ex=" +ex.getMessage());
			}
		}						           
	};	
	
	/**
	 * 사용자정보를 갱신한다
	 */
	private void SetUpadateInfo() {
		try {
			strUserId = PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, getApplicationContext());
			// Saves the toggle at once, so the choice persists without a separate save step.
			PreferencesInfo.SavePreferences(DataBeanClass.AUTO_LOGIN, IsAutoLogin, getApplicationContext());		
		} catch (Exception e) {
			if (AppConfig.Debuage)Log.e("RIVS",  getClass().getName() + " OnClickListener() : Ex=" + e.getMessage());
		}			
	}
	
	/**
	 * 스마트폰의 GCM정보를 삭제한다. - 로그아웃 처리할때
	 */	
	private JSONArray GetViewerGCMInfoJSonData() {		
		// Sends a GetViewerGCMInfo request to AppConfig.srtDomain[1] and parses the reply as a
		// JSON array. It returns null when no reply arrives or any step throws.
		JSONArray jArr = null;
		StringBuilder sbQuery = null;
		int nCnt = 0;
		String strJson = "";
		
		try {	
			sbQuery = new StringBuilder();
			String strUrl =  AppConfig.srtDomain[1];
			// PV joins the viewer info, GCM info and member id with this separator, e.g.
			// "v1|`|g1|`|m1".
			String strToken = "|`|";
					String query = "MT=%s&PV=%s";
					String strQuery;
			strQuery = String.format(query, "GetViewerGCMInfo", 
												sbQuery.append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this)).append(strToken)
												.append(PreferencesInfo.GetPreferences("GCMINFO", this)).append(strToken)													
												.append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)));

			
			// The first call happens before the loop, and each empty reply triggers another call.
			// Once nCnt passes AppConfig.WHILE_COUNT, an alert is shown and the loop ends. For
			// example, with WHILE_COUNT 3, five calls are made: one before the loop and four
			// inside it, and the alert follows the fourth empty retry.
			strJson = Common.SendHtmlPage(strUrl, strQuery, true);
			while(Common.IsStringEmpty(strJson)) {
				
				/** json데이타가 없는경우 다시한번 가져온다. */
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				++nCnt;
			
				/** 네트웍 오류인경우 */
				if (Common.IsStringEmpty(strJson)) {
					
					/** 지정된 숫자만큼 다시한번더 실행한다. */
					if(nCnt > AppConfig.WHILE_COUNT) {
						// The OK button only closes the dialog; after the break the reply is still
						// empty, so the method returns null.
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
							alert.setTitle(getString(R.string.app_name));          
							alert.setMessage(getString(R.string.InfoConnectionError)); 
							alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {                      
								public void onClick(DialogInterface dialog, int whichButton) {	
								}
							});   
					        alert.show();
					        break;
					}					
				}
				
			}

			// Only a non-empty reply is parsed; a reply that is not a JSON array throws, the
			// exception is swallowed, and null is returned.
			if(!Common.IsStringEmpty(strJson))
				jArr = new JSONArray(strJson);

		} catch (Exception e) {
			
		}
				
		return jArr;
	}	
	
		
	    /**
	     * The authentication listener for Auth Client
	     */
	    @Override
	    public void onAuthComplete(LiveStatus status,
	                               LiveConnectSession session,
	                               Object userState) {
	    }

	    /**
	     * The activity's own Live callbacks do nothing; the logout path passes its own listener.
	     */
	    @Override
	    public void onAuthError(LiveAuthException exception, Object userState) {
	    }    
	
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same slide-right transition as the header back button.
		overridePendingTransition (android.R.anim.slide_in_left, android.R.anim.slide_out_right); 
	}
}
