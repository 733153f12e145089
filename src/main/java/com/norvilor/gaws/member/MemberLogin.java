/*
 * Runs a member login screen that accepts either an email and password or a Facebook account,
 * shows an ad banner, and on success saves the member's details in preferences before leaving. All
 * buttons share one click listener. Email login calls SetCheckMemberLogin("WD") on a worker
 * thread. The Facebook path goes through session callbacks to GetFBUserInfoView, then
 * SetFacebookContent, which checks sign-up before calling SetCheckMemberLogin("FB"). The fields
 * strMemberId, strMemberKey, strBirthday and strGender are set before each server call, which
 * reads them along with UserInfoInsert, and the progress dialog pd is shared between the UI and
 * worker threads.
 */
package com.norvilor.gaws.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.facebook.FacebookUtil;
import com.norvilor.gaws.screen.ScreenList;
import com.norvilor.gaws.utils.PreferencesInfo;
import com.norvilor.gaws.utils.Security;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberLogin extends Activity 
{
	private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"; //for Admob
 	private LinearLayout llyBanner;
	private AdView adView;
	private EditText etxtMemberId;
	private EditText etxtPwd;
	private ProgressDialog pd;
	/**
	 * Starts true and is cleared in onCreate when the intent extra SwitchPage is "N". When false,
	 * a successful login only finishes this screen and does not open ScreenList.
	 */
	private boolean bSwitchPage = true;
	boolean bPremium = false;
	private String strGender;
	private String strBirthday;
	/**
	 * Both fields are written just before a login call and read by SetCheckMemberLogin and
	 * UserInfoInsert. For email login strMemberKey first holds the typed password and is replaced
	 * by the server's Temp value on success. For Facebook it holds the session access token.
	 */
	private String strMemberId;
	private String strMemberKey;
	/**
	 * Kept so SetFacebookLogin can pass it to FacebookUtil when no Facebook session exists yet.
	 */
	private Bundle _savedInstanceState;  
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

	/**
	 * onCreate
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState); 
			_savedInstanceState = savedInstanceState;
			setContentView(R.layout.member_memberlogin); 
			Common.SetActivityData(MemberLogin.this);
			
			try
			{
				// When the extra is absent, getStringExtra returns null and equals throws. The
				// empty catch absorbs this, so bSwitchPage keeps its default of true.
				if(getIntent().getStringExtra("SwitchPage").equals("N"))
				{
					bSwitchPage = false;	
				}
			}
			catch (Exception e) {
			}

			// Each of these three catches its own exceptions, so a failure while binding fields
			// does not stop the close button or banner from being set up.
			PageInit();
			HeadButton();
			SetBanner();
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage) { Log.e("RIVS",getLocalClassName() + " onCreate() : Ex=" + ex.getMessage()); }
		}
	}

	/**
	 * bar button event
	 */
	private void HeadButton() 
	{
		try
		{	 
			((Button)findViewById(R.id.btnClose)).setOnClickListener(click);	
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage) { Log.e("RIVS",getLocalClassName() + " HeadButton() : Ex=" + ex.getMessage()); }
		}	
	}

	/**
	 * PageInit
	 */
	private void PageInit()
	{
		try
		{
			// Must run before SetFieldEvent, which attaches listeners to the two EditText fields
			// this method looks up.
			SetElement();
			SetEvent();
			SetFieldEvent();
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage) { Log.e("RIVS",getLocalClassName() + " SetContent() : Ex=" + ex.getMessage()); }
		}
	}

	/**
	 * Set Element
	 */
	private void SetElement()
	{
		try
		{
			etxtMemberId = (EditText)findViewById(R.id.etxtMemberId);
			etxtPwd = (EditText)findViewById(R.id.etxtPwd);
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage) { Log.e("RIVS",getLocalClassName() + " HeadButton() : Ex=" + ex.getMessage()); }
		}
	}

	/**
	 * setEvent
	 */
	private void SetEvent()
	{
		try
		{
			((Button)findViewById(R.id.btnLogin)).setOnClickListener(click);	
			((Button)findViewById(R.id.btnFindPwd)).setOnClickListener(click);
			((Button)findViewById(R.id.btnRegist)).setOnClickListener(click);
			((Button)findViewById(R.id.btnFacebookLogin)).setOnClickListener(click);
			
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage) { Log.e("RIVS",getLocalClassName() + " SetEvent() : Ex=" + ex.getMessage()); }
		}
	}
	
	/**
	 * event click
	 */
	View.OnClickListener click = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			try
			{ 
				switch (v.getId())
				{ 
				case R.id.btnMenu:
					// Operation logs are sent on a short-lived thread so the logging call does not
					// block the UI thread.
					new Thread(new Runnable(){ public void run(){ Common.InsertMemberOperationLog(MemberLogin.this, "LSMU", ""); }}).start();
					break;
				case R.id.btnLogin:
					
					new Thread(new Runnable(){ public void run(){ Common.InsertMemberOperationLog(MemberLogin.this, "LAWD", ""); }}).start();
					
					// Uses the same test the text watchers use to style the login button: at least
					// 4 password characters and a full email match. If the test fails, the click
					// only sends the log.
					if(etxtPwd.length() >= 4 && CheckEmail(etxtMemberId.getText().toString()))
					{
						if(ValidateField())
						{
							// The dialog is created and shown on the UI thread. The worker thread
							// started below relies on SetCheckMemberLogin to dismiss it.
							pd = new ProgressDialog(MemberLogin.this, R.style.NewLoading); 
							Common.WD_ProgressBar(MemberLogin.this, pd, false); 
							
							new Thread(new Runnable() {  
								public void run() 
								{ 
									try {  
										strMemberId = etxtMemberId.getText().toString().toLowerCase();
										strMemberKey = etxtPwd.getText().toString();
										// On this path strBirthday and strGender hold whatever an
										// earlier Facebook attempt left. StringBuilder writes a
										// null field as the text "null".
										SetCheckMemberLogin("WD");
									} catch (NullPointerException en) { 
										if(AppConfig.Debuage) 
											Log.e("MyLog", getClass().getName() + " " + en.getStackTrace()[0].getMethodName() +"  ex:" + en.getMessage());
									} catch (OutOfMemoryError em) { 
										if(AppConfig.Debuage) 
											Log.e("MyLog", getClass().getName() + " " +  em.getStackTrace()[0].getMethodName() +"  ex:" + em.getMessage());
										em.printStackTrace();
									}catch (Exception e){}
								}
							}).start();
						}
					}
					
					break;	
				case R.id.btnClose:
					finish();	
					break;
				case R.id.btnFindPwd:
					new Thread(new Runnable(){ public void run(){ Common.InsertMemberOperationLog(MemberLogin.this, "LASFP", ""); }}).start();

					Intent intent = new Intent(MemberLogin.this,FindPassword.class); 
					startActivity(intent); 
					break;
				case R.id.btnRegist:
					
					new Thread(new Runnable(){ public void run(){ Common.InsertMemberOperationLog(MemberLogin.this, "LAJI", ""); }}).start();
					
					Intent intent2 = new Intent(MemberLogin.this,RegistMember.class); 
					startActivity(intent2);
					break;
					
				case R.id.btnFacebookLogin:
					
					new Thread(new Runnable(){ public void run(){ Common.InsertMemberOperationLog(MemberLogin.this, "LAFB", ""); }}).start();
					
					SetFacebookLogin();
					break;
					
				}
			}
			catch(Exception ex)
			{
				if(AppConfig.Debuage) { Log.e("RIVS",getClass().getName() + " OnClickListener() : Ex=" + ex.getMessage()); }
			}
		}
	};
	
	private void SetFieldEvent()
	{
		try
		{
			etxtMemberId.setOnFocusChangeListener(new View.OnFocusChangeListener() 
			{  
				public void onFocusChange(View v, boolean hasFocus) 
				{ 
					// On focus the text turns blue. On losing focus an address that fails
					// CheckEmail turns red and shows a toast, while a valid one returns to grey.
					if (hasFocus) 
					{ 
						etxtMemberId.setTextColor(Color.parseColor("#00aeef"));
					}
					else
					{ 
						if(!CheckEmail(etxtMemberId.getText().toString()))
						{
							etxtMemberId.setTextColor(Color.parseColor("#f53333"));
							Common.ShowToast(MemberLogin.this, getString(R.string.Pleaseentertheemailformattosuit), Toast.LENGTH_SHORT);
						} 
						else
						{
							etxtMemberId.setTextColor(Color.parseColor("#575757"));	
						} 
					}
				} 
			});
			  
			etxtMemberId.addTextChangedListener(new TextWatcher() {  
				  
				public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
					// Only the button's background changes here, as a readiness hint. The click
					// handler applies the same email and length test on its own.
					if(CheckEmail(s.toString()) && etxtPwd.getText().length() >= 4)
						((Button)findViewById(R.id.btnLogin)).setBackgroundResource(R.drawable.loginpage_corner_round);
					else
						((Button)findViewById(R.id.btnLogin)).setBackgroundResource(R.drawable.loginpage_corner_round_disable);
				} 
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) 
				{
					
				}  
				  
				public void afterTextChanged(Editable s) {  
				     
				}  
			});  
			
			etxtPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() 
			{  
				public void onFocusChange(View v, boolean hasFocus) 
				{ 
					if (hasFocus) 
					{ 
						etxtPwd.setTextColor(Color.parseColor("#00aeef"));
					}
					else
					{
						// The password field only changes colour on focus; its length is checked
						// by the watcher and the click handler.
						etxtPwd.setTextColor(Color.parseColor("#575757")); 
					} 
				} 
			}); 
			
			etxtPwd.addTextChangedListener(new TextWatcher() {  
				  
				public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
					// Mirrors the member ID watcher, but takes the password from the changed text
					// and the email from the other field.
					if(s.length() >= 4 && CheckEmail(etxtMemberId.getText().toString()))
						((Button)findViewById(R.id.btnLogin)).setBackgroundResource(R.drawable.loginpage_corner_round);
					else
						((Button)findViewById(R.id.btnLogin)).setBackgroundResource(R.drawable.loginpage_corner_round_disable);
				} 
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) 
				{
					
				}  
				  
				public void afterTextChanged(Editable s) {  
				     
				}  
			}); 
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Writes what later screens read as the login state: member ID, strMemberKey encrypted with
	 * AppConfig.SECURITY_KEY as PASSWORD, the same key unencrypted as ACCESS_TOKEN, AUTO_LOGIN
	 * "T", gender and birthday. For email login it runs after strMemberKey was replaced by Temp,
	 * so both key entries come from Temp, not the typed password.
	 */
	private void UserInfoInsert()
	{
		try
		{ 
			Security security = new Security();
			PreferencesInfo.SavePreferences(DataBeanClass.MEMBER_ID, strMemberId, getApplicationContext());  
			PreferencesInfo.SavePreferences(DataBeanClass.PASSWORD, security.Encrypt(strMemberKey.getBytes(), AppConfig.SECURITY_KEY), getApplicationContext());
			PreferencesInfo.SavePreferences(DataBeanClass.ACCESS_TOKEN, strMemberKey, getApplicationContext());
			PreferencesInfo.SavePreferences(DataBeanClass.AUTO_LOGIN, "T", getApplicationContext());
			
			PreferencesInfo.SavePreferences(DataBeanClass.GENDER, strGender, getApplicationContext());
			PreferencesInfo.SavePreferences(DataBeanClass.BIRTHDAY, strBirthday, getApplicationContext());
			
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage){ Log.e("RIVS", getClass().getName() + " OnClickListener() : Ex=" +  ex.getMessage()); }
		} 
	}
	
	/**
	 * Checks in this order: empty ID, email format, empty password. It toasts the first failure
	 * and returns true only when all three pass. An exception leaves the result false.
	 */
	private Boolean ValidateField()
	{
		boolean bFlag = false;
		
		try
		{ 
			String strMemberId = etxtMemberId.getText().toString();
			String strMemberPwd = etxtPwd.getText().toString();
			
			if(Common.IsStringEmpty(strMemberId))
			{
				Common.ShowToast(this, getString(R.string.Pleaseenteryouremail), Toast.LENGTH_SHORT);	
			}
			else if(!CheckEmail(strMemberId))
			{
				Common.ShowToast(this, getString(R.string.Pleaseentertheemailformattosuit), Toast.LENGTH_SHORT);	
			}
			else if(Common.IsStringEmpty(strMemberPwd))
			{ 
				Common.ShowToast(this, getString(R.string.Pleaseenteryourpassword), Toast.LENGTH_SHORT);	
			}  
			else
			{
				bFlag = true;	
			}
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage){ Log.e("RIVS", getClass().getName() + " OnClickListener() : Ex=" +  ex.getMessage()); }
		} 
		
		return bFlag;
	} 
	
	/**
	 * matcher throws on a null argument; each caller passes getText().toString() or a
	 * CharSequence's toString().
	 */
	private boolean CheckEmail(String email)
	{
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}
	
	/**
	 * 로긴 체크 하기
	 */
	private JSONArray SetCheckMemberLogin(String loginType)
	{
		JSONArray jArr = null;
		StringBuilder sbQuery = null;   
		String strToken = "|`|"; 
		JSONObject jsonObject = null;
		try 
		{
			sbQuery = new StringBuilder();
			sbQuery.append(loginType).append(strToken).append(strMemberId).append(strToken).append(strMemberKey).append(strToken).append(Common.GetLanCode(getApplicationContext())).append(strToken).append(strBirthday).append(strToken).append(strGender).append(strToken).append("N").append(strToken).append("AP");
			
			String strReturn = Common.GetWebData(AppConfig.srtDomain[1], "CheckMemberLogin", sbQuery.toString(), getApplicationContext()); 
			
			// An empty reply returns with no toast. The finally block still dismisses the dialog.
			if(Common.IsStringEmpty(strReturn))
				return jArr;

			jsonObject = new JSONObject(strReturn);
			// getString throws when a key is missing, which skips to the catch with no toast.
			// AffiliatesKey and AdminYN are optional and default to "WD" and "N".
			String strSucessYN = jsonObject.getString("SucessYN");
			String strErrorYN = jsonObject.getString("ErrorYN");
			final String strErrorMessage = jsonObject.getString("ErrorMessage");
			String strTemp = jsonObject.getString("Temp");
			String AffiliatesKey = "WD"; String strAdminYN = "N";
			
			if(!jsonObject.isNull("AffiliatesKey"))
				AffiliatesKey = jsonObject.getString("AffiliatesKey");

			if(!jsonObject.isNull("AdminYN"))
				strAdminYN = jsonObject.getString("AdminYN");
			
			// Success requires SucessYN to be exactly "Y". Any other value takes the error branch
			// and shows ErrorMessage.
			if(strSucessYN.equals("Y"))
			{ 
				// Only email login swaps the typed password for the server's Temp value. A
				// Facebook login keeps the access token in strMemberKey.
				if(loginType.equals("WD"))
				{
					strMemberKey = strTemp;
				}
				UserInfoInsert();
				
				PreferencesInfo.SavePreferences("AFFILIATESKEY", AffiliatesKey, getApplicationContext());
				PreferencesInfo.SavePreferences("LOGIN_TYPE", loginType, getApplicationContext());
				PreferencesInfo.SavePreferences("AdminYN", strAdminYN, getApplicationContext());
				
				// Runs synchronously on this worker thread after UserInfoInsert has saved
				// MEMBER_ID, which it reads back. Its retries therefore delay closing the dialog
				// and leaving the screen.
				GetViewerGCMInfoJSonData();

				if(pd != null)
					pd.dismiss();
				
				// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing ScreenList in
				// the task instead of stacking a second copy. finish runs whether or not the
				// switch happens.
				if(bSwitchPage)
				{
					Intent intent = new Intent(this, ScreenList.class);  
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					startActivity(intent);
				}
				finish();  
			}
			else
			{

				// A failed Facebook login closes the session, if GetFBUserInfoView recorded one,
				// and marks ACCESS_TOKEN as "IsLogOut".
				if(loginType.equals("FB"))
				{
					if(this.session != null)
						FacebookUtil.OnFacebookLogout();

					PreferencesInfo.SavePreferences(DataBeanClass.ACCESS_TOKEN, "IsLogOut", getApplicationContext());
				}

				try
				{
					if(pd != null)
						pd.dismiss();
				}
				catch(Exception e) { }
				
				// This method runs on a worker thread, so the toast is posted to the UI thread.
				// The message is captured in a final local for that purpose.
				runOnUiThread(new Runnable() {
					  
				    public void run() { 
				    	Common.ShowToast(MemberLogin.this, strErrorMessage, Toast.LENGTH_SHORT);  
				    	if(pd != null)
							pd.dismiss();
				    }   
				}); 
			} 
		} 
		catch(Exception ex) 
		{
			if(AppConfig.Debuage) { Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + ex.getMessage()); }
		}
		finally
		{
			// also when no reply came or it could not be read
			if(pd != null)
				pd.dismiss();
		}
		return jArr;
	}
	
	/**
	 * 사용자의 GCM 정보를 불러온다.
	 */ 
	private JSONArray GetViewerGCMInfoJSonData()
	{
		JSONArray jArr = null; 
		StringBuilder sbQuery = null;   
		try
		{
			sbQuery = new StringBuilder();
			String strUrl = AppConfig.srtDomain[1]; 
			String strToken = "|`|";
			String query = "MT=%s&PV=%s";
			// Produces "MT=GetViewerGCMInfo&PV=" followed by the viewer info, the GCM info and the
			// saved member ID, joined by "|`|". All three values come from preferences.
			String strQuery = String.format(query, "GetViewerGCMInfo", sbQuery.append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this)).append(strToken).append(PreferencesInfo.GetPreferences("GCMINFO", this)).append(strToken).append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)));   

			// Sends once, then keeps resending while the reply is empty, counting the retries.
			// When nCnt passes AppConfig.WHILE_COUNT with still no reply, it shows an alert and
			// stops. If WHILE_COUNT were 3, the alert would come after the fifth empty reply: one
			// first send plus four retries.
			int nCnt = 0;
			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);
			while(true)
			{
				if(Common.IsStringEmpty(strJson))
				{ 
					strJson = Common.SendHtmlPage(strUrl, strQuery, true); 
					nCnt++;
					if(Common.IsStringEmpty(strJson))
					{
	    				if(nCnt > AppConfig.WHILE_COUNT)
	    				{ 
	    					// The builder is prepared on the worker thread and only show() is
	    					// posted to the UI thread. The OK button just closes the alert.
	    					final AlertDialog.Builder alert = new AlertDialog.Builder(MemberLogin.this);
	    					alert.setTitle(getString(R.string.app_name));
	    					alert.setMessage(getString(R.string.InfoConnectionError));  
	    					alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() 
	    					{ 
	    						public void onClick(DialogInterface dialog, int which) {  }  
	    					});
	    					runOnUiThread(new Runnable()
	    					{
	    						public void run()
	    						{
	    							try
	    							{
	    								alert.show();
	    							}
	    							catch(Exception e){}
	    						}
	    					});
	    					break;
	    				}
					}
				}
				else
				{
					break;
				}
			}

		      // A non-empty reply is parsed as a JSON array. A parse failure falls into the empty
		      // catch and the method returns null.
		      if(!Common.IsStringEmpty(strJson))
		    	  jArr = new JSONArray(strJson);
		}
		catch (Exception ex) 
		{ 
		} 
		return jArr; 
	}
	
	/**
	 * 광고 배너 설정
	 */
	private void SetBanner() 
	{
		try
		{
			llyBanner = (LinearLayout) findViewById(R.id.llyBanner); 
			// The banner container is emptied before the new AdView is added, so repeated calls
			// leave one banner. Every listener callback is empty.
			adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID); 
			llyBanner.removeAllViews();
			llyBanner.addView(adView);  
			adView.loadAd(new AdRequest());  
			adView.setAdListener(new AdListener() { 
				public void onReceiveAd(Ad arg0) { }
				public void onDismissScreen(Ad arg0) { }
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) { }
				public void onLeaveApplication(Ad arg0) { }
				public void onPresentScreen(Ad arg0) { }
			}); 
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage) { Log.e("RIVS",getLocalClassName() + " onCreate() : Ex=" + ex.getMessage()); }
		}
	}
	
	
	/**
	 * Used only when SetFacebookLogin finds no active session, through FacebookUtil.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Set by GetFBUserInfoView. SetFacebookContent reads its access token, and the failure, logout
	 * and activity-result paths treat a non-null value as a sign that a Facebook session was used.
	 */
	private Session session;
	
	private void SetFacebookLogin()
	{
		try 
		{
			// This local shadows the field, so nothing here sets the field.
			Session session = Session.getActiveSession();
			if (session == null) 
			{
				new FacebookUtil(getApplicationContext(), _savedInstanceState, MemberLogin.this, statusCallback).SetFacebookLogin("MEMBER");
			} 
			else 
			{
				// With an existing session, it reopens with the login UI allowed. Once the session
				// is open and a user comes back, GetFBUserInfoView runs its own "me" request to
				// read the email, gender and birthday.
				Session.openActiveSession(this, true, new Session.StatusCallback() 
				{
					public void call(Session session, SessionState state, Exception exception) 
					{
						if (session.isOpened()) 
						{ 
							Request.executeMeRequestAsync(session, new Request.GraphUserCallback() 
							{
								public void onCompleted(GraphUser user, Response response) 
								{  
									if (user != null) {  
										GetFBUserInfoView();
									}
								}
							});
						}
					}
				});
			}

		}
		catch(Exception e)
		{
			if(AppConfig.Debuage){ Common.SetErrorLog(getClass().getName(), "SetFacebookLogin", e.toString()); }
		}
	}
	
	private class SessionStatusCallback implements Session.StatusCallback 
	{
		public void call(Session session, SessionState state,Exception exception) 
		{
			// OPENING also reaches GetFBUserInfoView, but that method acts only on an opened
			// session, so an opening one does nothing there.
			if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED || state == SessionState.OPENING) 
			{
				GetFBUserInfoView();
			} 
			else 
			{ 
				// Every other state, such as closed or failed, logs the Facebook session out.
				FacebookUtil.OnFacebookLogout();

			}
		}
	}
	
	public void GetFBUserInfoView()
	{
		try
		{
			if (Session.getActiveSession() != null) 
			{ 
				session = Session.getActiveSession();
				if (session != null && session.isOpened())
				{ 
					Request request = Request.newMeRequest(session, new Request.GraphUserCallback() 
					{
						public void onCompleted(GraphUser me, Response response) 
						{
							try
							{
								if (me != null)
								{ 
									// The email is required because it becomes the member ID.
									// Without it, the user is told to sign up with an email and
									// the session is logged out.
									String StrGender = (String) me.getProperty("gender");
									String email = (String) me.getProperty("email");
									
									if (!Common.IsStringEmpty(email))
									{
										String strBirthday = null;
										if(!Common.IsStringEmpty(me.getBirthday()))
										{
											// Reorders Facebook's "MM/dd/yyyy" birthday into
											// "yyyyMMdd". If there is no birthday, null is passed
											// on.
											strBirthday = Common.GetFromatDate(me.getBirthday(), "MM/dd/yyyy","yyyyMMdd");
										} 
 										SetFacebookContent(email, strBirthday, StrGender);	
									}
									else
									{
										SetToast(getResources().getString(R.string.YouHaveALoginAndSignUpToTheMail));
										FacebookUtil.OnFacebookLogout();
									}
								}
								else
								{
									SetToast(getResources().getString(R.string.YouHaveALoginAndSignUpToTheMail));
									FacebookUtil.OnFacebookLogout();
								}
							}
							catch (Exception e) {}
						}
					});
					
					// The request is built here but started on the UI thread through
					// runOnUiThread. This method may be reached from session callbacks as well as
					// from the UI.
					runOnUiThread(new Runnable() 
					{ 
					    public void run() 
					    { 
				    		try
				    		{ 
								request.executeAsync();
				    		}
				    		catch(Exception ex)
				    		{
								if(AppConfig.Debuage){ Common.SetErrorLog(getClass().getName(), "request.executeAsync()", ex.toString()); }
				    		}
					    } 
					});
				} 
			} 
		}
		catch(Exception e)
		{
			if(AppConfig.Debuage){ Common.SetErrorLog(getClass().getName(), "GetFBUserInfoView", e.toString()); }
		}
	}
	
	/**
	 * Shows a cancelable loading dialog and fills the shared fields before starting the worker.
	 * Both SetCheckMemberLogin("FB") and the later onActivityResult path read those fields.
	 */
	private void SetFacebookContent(final String email, final String birthday, final String gender)
	{
		try
		{
			pd = ProgressDialog.show(MemberLogin.this, "", getResources().getString(R.string.loding), true, true);

			strMemberId = email;
			strMemberKey = session.getAccessToken();
			strBirthday = birthday;
			strGender = gender;
			
			new Thread(new Runnable() 
			{  
				public void run() 
				{
					// The login runs here only when the email already belongs to a member. A new
					// member finishes through the consent screen and onActivityResult.
					if(SetCheckMemberSingUp(email, birthday, gender))
					{
						SetCheckMemberLogin("FB"); 
					} 
				}
			}).start();
		}
		catch(Exception e)
		{
			if(AppConfig.Debuage){ Common.SetErrorLog(getClass().getName(), "SetFacebookContent", e.toString()); }
		}
	}
	
	private boolean SetCheckMemberSingUp(String email, String birthDay, String gender)
	{
		boolean bResult = false;

		StringBuilder sbQuery = null;   
		String strToken = "|`|";  
		JSONObject jsonObject = null; 
		try
		{ 
			sbQuery = new StringBuilder();
			// Sends the email and the culture code, each followed by the "|`|" separator.
			sbQuery.append(email).append(strToken).append(Common.GetCultureCode(getApplicationContext())).append(strToken);  
			
			String strReturn = Common.GetWebData(AppConfig.srtDomain[1], "CheckMemberSingUp", sbQuery.toString(), getApplicationContext()); 

			if(!Common.IsStringEmpty(strReturn))
			{
				jsonObject = new JSONObject(strReturn);
				String strMemberYN =  jsonObject.getString("MemberYN");
				String strErrorYN = jsonObject.getString("ErrorYN");
				final String strErrorMessage = jsonObject.getString("ErrorMessage");
				String strTemp = jsonObject.getString("Temp");
				
				// Uses contains rather than equals, so any ErrorYN or MemberYN value containing
				// "Y" counts as yes.
				if(strErrorYN.contains("Y"))
				{
					bResult = false;
					// runs on a worker thread, so the toast is posted to the UI thread
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), strErrorMessage, Toast.LENGTH_LONG).show();
						}
					});
					if(pd != null)
						pd.dismiss();
				}
				else
				{
					if(strMemberYN.contains("Y"))
					{
						bResult = true;	
					}
					else
					{
						// Opens the consent screen with the email and request code 3.
						// onActivityResult tests the result code for 3, not the request code.
						Intent intent = new Intent(getApplicationContext(), PopupAssentSingUp.class); 
						startActivityForResult(intent.putExtra(DataBeanClass.MEMBER_ID, email), 3);  
					}
				}
			}
		}
		catch (Exception e) 
		{
			if(AppConfig.Debuage){ Common.SetErrorLog(getClass().getName(), "SetCheckMemberSingUp", e.toString()); }
		}

		return bResult;
	}
	
	/**
	 * Clears the saved ID, password, birthday and gender, closes any Facebook session that was
	 * used, and marks ACCESS_TOKEN "IsLogOut" so the saved login state no longer counts.
	 */
	private void SetLogout()
	{
		try
		{
			PreferencesInfo.SavePreferences(DataBeanClass.MEMBER_ID, "", getApplicationContext());  
			PreferencesInfo.SavePreferences(DataBeanClass.PASSWORD, "", getApplicationContext());
			PreferencesInfo.SavePreferences(DataBeanClass.BIRTHDAY, "", getApplicationContext());
			PreferencesInfo.SavePreferences(DataBeanClass.GENDER, "", getApplicationContext());
			
			if(session != null)
				FacebookUtil.OnFacebookLogout();
			
			PreferencesInfo.SavePreferences(DataBeanClass.ACCESS_TOKEN, "IsLogOut", getApplicationContext());
		}
		catch(Exception e)
		{
			if(AppConfig.Debuage){ Common.SetErrorLog(getClass().getName(), "SetLogout", e.toString()); }
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		try
		{
			super.onActivityResult(requestCode, resultCode, data);
    		// A null data intent throws here and is caught below. A RESULT of "T" resumes the
    		// Facebook login on a worker thread using the fields SetFacebookContent set. Any other
    		// value undoes the attempt as a failed Facebook login does.
    		if(resultCode == 3)
    		{ 
    			if(data.getStringExtra("RESULT").equals("T"))
    			{
    				new Thread(new Runnable() {  
    					public void run() 
    					{   			
    						SetCheckMemberLogin("FB");  
    					}
    				}).start(); 
    			}
    			else
    			{
    				if(pd != null)
    					pd.dismiss();
    				
    				if(session != null)
    					FacebookUtil.OnFacebookLogout();
    				
    				PreferencesInfo.SavePreferences(DataBeanClass.ACCESS_TOKEN, "IsLogOut", getApplicationContext());
    			}
    		}
    		else if(Session.getActiveSession() != null)
    		{
    			// Other results go to the active Facebook session so its own login flow can
    			// finish.
    			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    		}
		}catch(Exception e)
		{
			if(AppConfig.Debuage){ Common.SetErrorLog(getClass().getName(), "onActivityResult", e.toString()); }
		}
	}
	
	private void SetToast(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();	
	}
	
	@Override
	protected void onDestroy()
	{
		if (adView != null)
		{
			// The ad view is destroyed and the field cleared so no banner is left holding this
			// activity.
			adView.destroy();
			adView = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStop() 
	{ 
		super.onStop();
		// Whenever the screen stops being visible, the dialog is dismissed and the activity
		// finishes. Opening FindPassword or RegistMember over it therefore ends this screen.
		try{ if(pd != null) pd.dismiss(); }catch(Exception ex){} 
		this.finish();
	}
}
