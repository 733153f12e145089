/*
 * Runs the app's start screen. On launch it fetches version, notice and statistics data from the
 * server, then either shows an update dialog or continues start-up, and fades in the intro layout
 * before moving on. onCreate fetches the server JSON into jObject synchronously; CheckVersion then
 * reads it and, unless an update is offered, starts SetNextProcess on a worker thread.
 * SetNextProcess restores the saved login (saved member or Facebook session) on another thread,
 * then in turn shows any notice, registers the device, refreshes GCM registration and fills the
 * statistic labels, posting UI work back with runOnUiThread. Login fields and the Facebook session
 * field are shared between these threads and the Facebook callbacks, and the end of the fade
 * decides whether SubMain or ScreenList opens next.
 */
package com.norvilor.gaws.intro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.app.Security;
import com.norvilor.gaws.cloudview.LiveSdkSampleApplication;
import com.norvilor.gaws.facebook.FacebookUtil;
import com.norvilor.gaws.screen.ScreenList;
import com.norvilor.gaws.utils.PreferencesInfo;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gcm.GCMRegistrar;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;

import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start-up activity whose animation listener, not a timer, decides when to leave this screen, so
 * the next screen opens only after the 3-second fade ends.
 */
public class Main_new extends Activity
{
	/**
	 * Root layout of the intro screen. It is assigned in onCreate after CheckVersion runs, and
	 * worker code touches it only through runnables posted to the UI thread, which run after
	 * onCreate has returned.
	 */
	LinearLayout llyDefaultMain = null;
	/**
	 * Fade-in animation whose end triggers navigation. It is attached either at the end of
	 * onCreate or, when an update dialog was shown, later from SetNextProcess.
	 */
	Animation ani;
	
	/**
	 * SetGCM dismisses this dialog only when it is non-null.
	 */
	private ProgressDialog pd = null;
		
	private boolean bResult = false;
	
	//Version Check
	private JSONObject jObject = null;
	
	/**
	 * Stays null unless CheckVersion found a newer server version; onCreate checks it to hold back
	 * the fade until the user answers the dialog.
	 */
	Dialog updateDialog;
	
	/**
	 * Launch source: V by default, switched to C in onCreate when the starting intent carries a
	 * data URI; onAnimationEnd opens SubMain for V and ScreenList for anything else.
	 */
	String caller = "V";
			
	/***************************/
	/***** Screen Static ******/
	/***************************/
	private int todayCount;
	/**
	 * These counters are written by SetScreenStatistic on a worker thread and read by the runnable
	 * it posts to the UI thread.
	 */
	private int totalCount;
	private int screenCount;
	
	/**
	 * Lets another screen close this one by delivering an intent with killFlag set to T. When the
	 * extra is missing, equals on null throws and the empty catch ignores it.
	 */
	@Override
    public void onNewIntent(Intent intent)
    {
        try
        {
        	String strKillFlag = intent.getStringExtra("killFlag");
        	
        	if(strKillFlag.equals("T"))
        	{
        		finish();
        	}
        }
        catch(Exception ex) {}
    }
	
	/***********************************************/
	/****************** Login **********************/
	/***********************************************/
	private LiveSdkSampleApplication mApp;
	/**
	 * Live client built in SetLogout only to sign out; mApp holds the application object whose
	 * session and client are cleared when that sign-out completes.
	 */
	private LiveAuthClient mAuthClient;
	/**
	 * Login state shared across threads by SetUserInfo, SetFacebookContent and
	 * SetCheckMemberLogin; strMemberKey is the value SetCheckMemberLogin encrypts into the saved
	 * password after a successful login.
	 */
	private String strMemberId;
	private String strBirthday;
	private String strAutoLogin;
	private String strGender;
	private String strMemberKey;
	
	/**
	 * All start-up steps share one try block, so a failure stops the remaining steps; exceptions
	 * are logged here rather than thrown out of onCreate.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			// Kept so FacebookUtil can receive it later when no active Facebook session exists.
			_savedInstanceState = savedInstanceState;
			
			try
			{
				String strKillFlag = getIntent().getStringExtra("killFlag");
	        	
	        	// A launch intent with killFlag T tears the app down: this activity finishes, the
	        	// home screen is brought forward, and System.exit ends the process, so nothing
	        	// after this block runs.
	        	if(!Common.IsStringEmpty(strKillFlag) && strKillFlag.equals("T"))
	        	{
	        				
	        		finish();  
	        		
	        		Intent i = new Intent();
		        	i.setAction(Intent.ACTION_MAIN);
		        	i.addCategory(Intent.CATEGORY_HOME);
		        	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT
		        		| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		        	startActivity(i);  
		        	  
		        	System.exit(0); 
	        	}
			}
			catch(Exception ex) {}
			
			Uri uri = getIntent().getData();
			
			// A data URI means the activity was opened from a link rather than the launcher, which
			// later sends the user to ScreenList instead of SubMain.
			if(uri != null)
			{
				caller = "C";
			}
			
			setContentView(R.layout.intro_intro_new);
			
			//Log the signing key hash
		    PackageInfo info = getPackageManager().getPackageInfo("com.norvilor.gaws", PackageManager.GET_SIGNATURES);
		 
		    // Each signing certificate is hashed with SHA and logged in Base64 under the KeyHash:
		    // tag; this runs on every launch and changes no state.
		    for (Signature signature : info.signatures)
		    {
		        MessageDigest md = MessageDigest.getInstance("SHA");
		
		        md.update(signature.toByteArray());
		        Log.d("KeyHash:",Base64.encodeToString(md.digest(), Base64.DEFAULT));
		    }
			
			//Activity 초기화
			if(AppConfig.arrActivity.size() > 0)
			{
				// Finishes every activity registered in AppConfig.arrActivity, so a fresh start
				// does not sit on top of old screens; the list itself is not changed here.
				for(int i=0; i< AppConfig.arrActivity.size(); i++)
				{
					Activity atv = AppConfig.arrActivity.get(i);
					atv.finish(); 
				}
			}

			// The server request runs here on the main thread, before the layout reference is
			// taken. jObject stays null when every attempt comes back empty or the reply is not a
			// JSON object.
			jObject = CheckVersionDevice();
			
			// Must follow the fetch because it reads jObject. It either shows the update dialog,
			// which sets updateDialog, or starts SetNextProcess on a worker thread.
			CheckVersion();	
			
			llyDefaultMain = (LinearLayout)findViewById(R.id.llyDefaultMain);
			
			// Fades the layout from 20% to full opacity over 3000 ms; setFillAfter keeps the final
			// opacity after the animation ends.
			ani = new AlphaAnimation(0.2f, 1.0f); 
			ani.setDuration(3000);
			ani.setFillAfter(true);
			
			ani.setAnimationListener(new Animation.AnimationListener() {  
				public void onAnimationStart(Animation arg0) {}
				public void onAnimationRepeat(Animation arg0) {}  
				public void onAnimationEnd(Animation arg0) {			  
					Intent intent = null; 
					
					// A plain launch goes to SubMain and a link launch to ScreenList; finish then
					// removes the intro from the back stack.
					if(caller.equals("V"))
					{
						intent = new Intent(getApplicationContext(), SubMain.class);
					}
					else
					{
						intent = new Intent(getApplicationContext(), ScreenList.class);
					}
					
					startActivity(intent);
					finish();
				}  
			});  
			   
			// While an update dialog is on screen the fade is not attached, so navigation waits;
			// the Later path reaches SetNextProcess, which attaches it then. If the fetch failed,
			// updateDialog stays null and the fade still plays on the next draw.
			if(updateDialog == null) llyDefaultMain.setAnimation(ani);
		}
		catch(NullPointerException en)
		{
			if(AppConfig.Debuage)
			{
				Log.e("RIVS", this.getClass().getName() + " " + en.getStackTrace()[0].getMethodName() + "  ex:"+ en.getMessage());
			}
		}
		catch(OutOfMemoryError em)
		{
			if(AppConfig.Debuage)
			{
				Log.e("RIVS", this.getClass().getName() + " " + em.getStackTrace()[0].getMethodName() + "  ex:"+ em.getMessage());
			}

			em.printStackTrace();
		}
		catch(Exception e)
		{
			if(AppConfig.Debuage)
			{
				Log.e("RIVS", this.getClass().getName() + " " + e.getStackTrace()[0].getMethodName() + "  ex:"+ e.getMessage());
			}
			
			// The rethrow is caught at once, so its only effect is to print the stack trace; the
			// exception never leaves onCreate.
			try 
			{
				throw e;
			} 
			catch (Exception e1) 
			{
				e1.printStackTrace();
			}
			
			
		}					
	}
	
	/**
	 * Runs on a worker thread started by CheckVersion or by the dialog's Later button. The login
	 * restore gets its own thread so a slow login does not delay the steps after it, which run one
	 * after another on the calling thread.
	 */
	private void SetNextProcess()
	{
		try
		{
			//로그인 정보가져오기
				    
		    new Thread(new Runnable()
		    {
		    	public void run()
		    	{
		    		try
		    		{
		    			SetUserInfo();
		    		}
		    		catch(NullPointerException en)
		    		{
		    			if(AppConfig.Debuage)
		    			{
		    				Log.e("MyLog", this.getClass().getName() + " " + en.getStackTrace()[0].getMethodName() + "  ex:"+ en.getMessage());
		    			}
		    		}
		    		catch(OutOfMemoryError em)
		    		{
		    			if(AppConfig.Debuage)
		    			{
		    				Log.e("MyLog", this.getClass().getName() + " " + em.getStackTrace()[0].getMethodName() + "  ex:"+ em.getMessage());
		    			}

		    			em.printStackTrace();
		    		}
		    		catch(Exception e){}
		    	}
		    }).start();
		    		    
		    // Posted to the UI thread because this method runs on a worker thread; the runnable
		    // cannot run before onCreate returns, so llyDefaultMain and ani are set by then.
		    runOnUiThread(new Runnable()
		    {    		  
	    		public void run()
	    		{
	    			try
	    			{	
	    				llyDefaultMain.setAnimation(ani);
	    				llyDefaultMain.setVisibility(View.VISIBLE);
	    			}
	    			catch(Exception e){}
	    		}
		    });
		    
		    // Order matters: SetViewerUniqueInfo saves VIEWER_UNIQUE_INFO before SetGCM reads it
		    // to report the registration id. Content and SetScreenStatistic both read jObject.
		    Content();
		    SetViewerUniqueInfo();
		    SetGCM();
		    SetScreenStatistic();
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
				Log.e("RIVS", this.getClass().getName() + " " + ex.getStackTrace()[0].getMethodName() + "  ex:"+ ex.getMessage());
			}
			
			try 
			{
				throw ex;
			} 
			catch (Exception e1) 
			{
				e1.printStackTrace();
			}
		}		    	
	}
	
	/**
	 * checkDevice and checkManifest run first, so an unsupported device or manifest throws into
	 * the empty catch and registration is skipped. With no stored registration id the app
	 * registers with SENDER_ID; otherwise it reports the existing id together with the viewer
	 * sequence and member id, then saves it as GCMINFO.
	 */
	private void SetGCM()
	{
		try
		{
			GCMRegistrar.checkDevice(this);
			
			GCMRegistrar.checkManifest(this);
			
			final String regId = GCMRegistrar.getRegistrationId(this);
			
			if(regId.equals(""))
			{
				GCMRegistrar.register(this, AppConfig.SENDER_ID);
			}
			else
			{
				//GCM Viewer 정보 갱신
				String strSeq = PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this);
				String strMemberId = PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this);
				GetViewerGCMInfoJSonData(strSeq, regId, strMemberId);
				
				//GCM정보 설정
				PreferencesInfo.SavePreferences("GCMINFO", regId, getApplicationContext());
			}
			
			if(pd != null)
			{
				pd.dismiss();
			}
		}
		catch(Exception e){}
	}
	
	/**
	 * Sends MT=GetViewerGCMInfo with PV made of the viewer sequence, GCM id and member id joined
	 * by the |`| token, retrying while the reply is empty. It returns the reply parsed as a JSON
	 * array, or null when no reply arrived or the reply does not parse.
	 */
	private JSONArray GetViewerGCMInfoJSonData(String seq, String GCMClientId, String memberId)
	{ 
		JSONArray jArr = null;
		String buffer = null;
		StringBuilder sbQuery = null;
		
		try
		{
			sbQuery = new StringBuilder();
			
			String strUrl = AppConfig.srtDomain[1];
			String strToken = "|`|";
			String query = "MT=%s&PV=%s";
			// String.format renders the StringBuilder's text through %s, giving for example
			// MT=GetViewerGCMInfo&PV=seq|`|regId|`|memberId.
			String _query_string = String.format(query,"GetViewerGCMInfo",
			sbQuery
			.append(seq) 
			.append(strToken)
			.append(GCMClientId) 
			.append(strToken)
			.append(memberId)
			);
			
		    buffer = Common.SendHtmlPage(strUrl, _query_string, true);
			
		    int nCnt = 0;
		    // The same retry rule is used by the other server calls: one call before the loop,
		    // then up to WHILE_COUNT+1 more. With WHILE_COUNT 3, five calls are made in all before
		    // the connection-error alert appears.
		    while(Common.IsStringEmpty(buffer))
			{
				buffer = Common.SendHtmlPage(strUrl, _query_string, true);
			    
			    if(!Common.IsStringEmpty(buffer))
			    	break;
			    
			    nCnt = nCnt + 1;
				if(nCnt > AppConfig.WHILE_COUNT)
				{
					final AlertDialog.Builder alert = new AlertDialog.Builder(Main_new.this);
					
					alert.setTitle(getString(R.string.app_name));
					alert.setMessage(getString(R.string.InfoConnectionError));
					alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{}
					});

					// This method runs off the main thread, so the alert is shown through
					// runOnUiThread.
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
			};
			
			// Parsing has its own catch, so a malformed reply returns null here instead of
			// reaching the outer catch.
			try
			{
			    if(!Common.IsStringEmpty(buffer))
			    	jArr = new JSONArray(buffer);
			    
			    return jArr;
			}
			catch(Exception ex)
			{
				return null;
			}
		}
		catch(Exception e)
		{}
		return jArr;
	}
	
	/**
	 * Reads VersionInfo from jObject and copies the latest build text, pay flag, action-log flag
	 * and, when present, the upload URL into AppConfig before comparing versions. A missing key or
	 * a null jObject throws into the catch, and then neither the dialog nor SetNextProcess starts.
	 * The returned value is the bResult field, which this method does not change.
	 */
	private boolean CheckVersion()
	{
		 try
		 {
			//현재 버전 체크
			 JSONObject jVersionInfo = new JSONObject(jObject.getString("VersionInfo"));
			 String strServerVersion = jVersionInfo.getString("ServerVersion"); //서버 버전
			 String strServerAnswer = jVersionInfo.getString("ForceUpdateYN"); //서버 강제 패치 여부 
			 String strServerMessage = jVersionInfo.getString("DeployMessage"); //서버 버전 메세지
			 String strLinkUrl = jVersionInfo.getString("ViewerDownloadUrl"); //다운로드 링크
			 
			 AppConfig.LatestVersionText = jVersionInfo.getString("BuildVersion"); //버전 정보
			 
			 String strServiceHost = jVersionInfo.getString("ServiceHost");//어플리케이션 도메인 정보
		
			 String strPayServiceYN = jVersionInfo.getString("PurchaseYN").toString();//결제 서비스 유무
			 AppConfig.PayServiceYN = strPayServiceYN;  
			 				 
			 AppConfig.ActionLogYN = jVersionInfo.getString("OperationLogUseYN");//로그 사용 유무
			
			 // UploadUrl is optional. The isNull guard keeps AppConfig.UploadUrl at its earlier
			 // value when the server omits the key or sends null.
			 if(!jVersionInfo.isNull("UploadUrl"))
			 {
				 AppConfig.UploadUrl = jVersionInfo.getString("UploadUrl"); //업로드 도메인   
			 }
			 
			 // Versions are compared as integers: a server version of 12 against an app version of
			 // 11 opens the update dialog, while 11 against 11 continues start-up.
			 if(Common.ToParseInt(strServerVersion) > Common.ToParseInt(getString(R.string.AppVersion)))
			 {
				 UpdateDialog(strServerAnswer, strServerMessage, strLinkUrl);
			 }
			 else 
			 {
				 // SetNextProcess makes network calls, so it runs on a new thread rather than on
				 // the main thread that called this method.
				 new Thread(new Runnable() 
			     {	
			         public void run() 
			         {
		        		 try
		        		 {
		        			SetNextProcess();
		        		 }
		        		 catch(OutOfMemoryError em){}
		        		 catch (Exception e){}
			         }
			     }).start();
			 }
		 }
		 catch(Exception ex)
		 {
			 if(AppConfig.Debuage)
			 {
				 Log.e("MyLog", this.getLocalClassName() + " CheckVersion() : Ex=" + ex.getMessage());
			 }
		 }
		
		return bResult;
	}
	
	/**
	 * Sets DataBeanClass.bNoticeConfirm to true and then runs CheckNotice; any error is dropped.
	 */
	private void Content()
	{
		try
		{
			DataBeanClass.bNoticeConfirm = true;
			CheckNotice();
		}catch(Exception ex){}
	}
	
	/**
	 * Shows a non-cancelable dialog with the server's deploy message and two buttons. Update now
	 * opens linkUrl in a viewer and finishes this activity. Later closes the app when the update
	 * is forced, and otherwise resumes start-up on a worker thread.
	 */
	private void UpdateDialog(final String strServerAnswer, String strServerMessage, final String linkUrl)
	{
		try
		{
			updateDialog = new Dialog(Main_new.this);
			View innerView = (getLayoutInflater()).inflate(R.layout.menu_common_dialog, null);
			updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			// A transparent drawable with alpha 50 replaces the window background, so only the
			// inflated layout's own look shows.
			Drawable d  = new ColorDrawable(Color.TRANSPARENT);
			d.setAlpha(50);
			updateDialog.getWindow().setBackgroundDrawable(d);
			updateDialog.setContentView(innerView);
			updateDialog.setCancelable(false);
			
			TextView txtContents = (TextView)innerView.findViewById(R.id.txtContents);
			txtContents.setText(strServerMessage);
			
			Button btnLater = (Button)innerView.findViewById(R.id.btnButton1);
			btnLater.setText(getString(R.string.nLater));
			
			Button btnUpdateNow = (Button)innerView.findViewById(R.id.btnButton2);
			btnUpdateNow.setText(getString(R.string.nUpdatenow));
			btnUpdateNow.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					//다운로드 페이지 열기 후 팝업창 종료
					try
			         {
						 // If the link cannot be opened, the exception is ignored and the activity
						 // stays open; the dialog is dismissed either way.
						 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
						 finish();
			         }
					catch (Exception e) {}
				
					updateDialog.dismiss();
				}
			});
			
			
			btnLater.setOnClickListener(new View.OnClickListener() 
			 {
				@Override
				public void onClick(View v) 
				{					
					//팝업창 종료
					updateDialog.dismiss();
					
					// ForceUpdateYN is compared after toUpperCase, so y and Y both count as
					// forced; any other value lets the user continue.
					if(strServerAnswer.toUpperCase().equals("Y"))	
					{
						finish();
					}
					else
					{
						new Thread(new Runnable() 
					    {	
					         public void run() 
					         {
				        		 try
				        		 {
				        			SetNextProcess();
				        		 }
								 catch(OutOfMemoryError em){}
				        		 catch (Exception e){}
					         }
					     }).start();
					}
				}
			 });
			
			updateDialog.show();
		}catch(Exception ex)
		{}
	}
	
	/**
	 * Shows the notice stored by CheckNotice and renders its content as HTML. It reads the
	 * DataBeanClass statics, so it must run on the UI thread after they are filled.
	 */
	private void NoticePopDialog()
	{
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(Html.fromHtml(DataBeanClass.NoticeContent)).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.dismiss();
					}
				});

		AlertDialog alert = alt_bld.create();
		alert.setTitle(DataBeanClass.NoticeTitle);
		alert.setIcon(R.drawable.alert_icon);
		alert.show();
	}
	
	/**
	 * Clears the stored notice first so a stale one is not kept when the server has none. It then
	 * fills the notice and posts the popup only when NoticeYN is exactly Y.
	 */
	private void CheckNotice()
	{
		try
		{
			//현재 Notice 정보 체크
			DataBeanClass.NoticeTitle = "";
			DataBeanClass.NoticeContent = "";
			JSONObject jNoticeInfo = new JSONObject(jObject.getString("NoticeInfo"));
			String strNoticeYN = jNoticeInfo.getString("NoticeYN");
			String strNoticeTitle =  jNoticeInfo.getString("NoticeTitle");
			String strNoticeContents =  jNoticeInfo.getString("NoticeContents");
			
			if(strNoticeYN.equals("Y"))
			{
				DataBeanClass.NoticeTitle = strNoticeTitle;
				DataBeanClass.NoticeContent = strNoticeContents;
				
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						NoticePopDialog();
					}
				});
			}
		}catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
				Log.e("RIVS", this.getLocalClassName() + " GetJSonData1() : Ex=" + ex.getMessage());
			}
		}
	}
	
	/**
	 * Requests CheckVersionDevice with PV made of the platform code AP, the app version and the
	 * device language code, retrying like the other calls. The whole reply is parsed as one JSON
	 * object, whose VersionInfo, NoticeInfo and StatisticInfo strings are later read by
	 * CheckVersion, CheckNotice and SetScreenStatistic.
	 */
	private JSONObject CheckVersionDevice()
	{
		JSONObject jsonObject = null;
		String buffer = null;
		StringBuilder sbQuery = null;
		
		try
		{
			String strAppVersion = getString(R.string.AppVersion);
			sbQuery = new StringBuilder();
			
			String strUrl = AppConfig.srtDomain[1];
			String strToken = "|`|";
			String query = "MT=%s&PV=%s";
			String _query_string = String.format(query,"CheckVersionDevice",
			sbQuery
			.append("AP")
			.append(strToken)
			.append(strAppVersion)
			.append(strToken)
			.append(Common.GetLanCode(Main_new.this))
			);
			
		    buffer = Common.SendHtmlPage(strUrl, _query_string, true);
			
		    int nCnt = 0;
		    while(Common.IsStringEmpty(buffer))
			{
				buffer = Common.SendHtmlPage(strUrl, _query_string, true);
			    
			    if(!Common.IsStringEmpty(buffer))
			    	break;
			    
			    nCnt = nCnt + 1;
				if(nCnt > AppConfig.WHILE_COUNT)
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(Main_new.this);
					
					alert.setTitle(getString(R.string.app_name));
					alert.setMessage(getString(R.string.InfoConnectionError));
					alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{}
					});

					// Shown directly because this method is called from onCreate on the main
					// thread, unlike the other request methods.
					alert.show();
					
				    break;
				}
			};
			
		    // A reply that is not a JSON object throws into the catch, which logs it; the method
		    // then returns null.
		    if(!Common.IsStringEmpty(buffer))
		    	jsonObject = new JSONObject(buffer);		 
			
			return jsonObject; 
		}
		catch(Exception e){
			if(AppConfig.Debuage)
			{
				Log.e("MyLog", this.getLocalClassName() + " GetJSonData() : Ex=" + e.getMessage());
			}
		}
		
		return jsonObject;
	}
	
	/**
	 * Parses StatisticInfo from jObject into the three counters and writes them to the labels on
	 * the UI thread. With counters of 12 today, 3 screens and 40 in total, the labels read Today :
	 * 12  /  Screen : 3 and Total : 40.
	 */
	private void SetScreenStatistic()
	{
		try
		{
			JSONObject jStatisticInfo = new JSONObject(jObject.getString("StatisticInfo"));
			 
			todayCount = Common.ToParseInt(jStatisticInfo.getString("RecentCount"));
			totalCount = Common.ToParseInt(jStatisticInfo.getString("TotalCount"));
			screenCount = Common.ToParseInt(jStatisticInfo.getString("ScreenCount"));
			 
			runOnUiThread(new Runnable() {  
             public void run()
             {
            	 try
            	 {
            		 TextView txtScreen = (TextView)findViewById(R.id.txtScreen);
            		 txtScreen.setText("Today : " + todayCount + "  /  Screen : " + screenCount);
               	 	
            		 TextView txtTotal = (TextView)findViewById(R.id.txtTotal);
            		 txtTotal.setText("Total : " + totalCount);
            	 }
            	 catch (Exception e){}
             }
		});			
		}
		catch(Exception ex)
		{
			 if(AppConfig.Debuage)
			 {
				 Log.e("RIVS", this.getLocalClassName() + " onCreate() : Ex=" + ex.getMessage());
			 }
		}
	}
	
	/**
	 * Registers this device with the server and, when the reply array starts with T, saves its
	 * second element as VIEWER_UNIQUE_INFO for SetGCM. A null reply makes jArr.getString throw,
	 * which the catch logs.
	 */
	private void SetViewerUniqueInfo()
	{
		try
		{
			String strUIdentity = Common.GetDeviceId(this);
			final String strMemberId = PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this);
			
			JSONArray jArr =GetViewerUniqueInfoJSonData(strUIdentity, strMemberId);
			
			if(jArr.getString(0).equals("T"))
			{
				String strViewerUniqueInfo = jArr.getString(1);
			
				PreferencesInfo.SavePreferences("VIEWER_UNIQUE_INFO", strViewerUniqueInfo, getApplicationContext()); //Viewer 정보 저장
			}
			
		}catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
			  Log.e("RIVS", this.getLocalClassName()  + " onCreate() : Ex=" + ex.getMessage());
			}
		}	
	}
	
	/**
	 * Builds a ten-field PV string in a fixed order: device id, platform AP, member id, app
	 * version, CVersion, OS release, model, display build, an empty field and the manufacturer.
	 * The empty field keeps the manufacturer in tenth place.
	 */
	private JSONArray GetViewerUniqueInfoJSonData(String uIdentity, String memberId)
	{
		JSONArray jArr = null;
		String buffer = null;
		StringBuilder sbQuery = null;
		
		try
		{
			sbQuery = new StringBuilder();
			
			String strUrl = AppConfig.srtDomain[1];
			String strToken = "|`|";
			String query = "MT=%s&PV=%s";
			String platform = "AP";
			String _query_string = String.format(query,"GetViewerUniqueInfo",
			sbQuery
			.append(uIdentity) 
			.append(strToken)
			.append(platform) 
			.append(strToken)
			.append(memberId)
			.append(strToken)
			.append(getString(R.string.AppVersion)) 
			.append(strToken)
			.append(getString(R.string.CVersion)) 
			.append(strToken)
			.append(Build.VERSION.RELEASE)
			.append(strToken)
			.append(Build.MODEL)
			.append(strToken)
			.append(Build.DISPLAY)
			.append(strToken)
			.append("")
			.append(strToken)
			.append(Build.MANUFACTURER)
			);
			
		    buffer = Common.SendHtmlPage(strUrl, _query_string, true);
			
		    int nCnt = 0;
		    while(Common.IsStringEmpty(buffer))
			{
				buffer = Common.SendHtmlPage(strUrl, _query_string, true);
			    
			    if(!Common.IsStringEmpty(buffer))
			    	break;
			    
			    nCnt = nCnt + 1;
				if(nCnt > AppConfig.WHILE_COUNT)
				{
					final AlertDialog.Builder alert = new AlertDialog.Builder(Main_new.this);
					
					alert.setTitle(getString(R.string.app_name));
					alert.setMessage(getString(R.string.InfoConnectionError));
					alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{}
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
			};
			
		    if(!Common.IsStringEmpty(buffer))
		    	jArr = new JSONArray(buffer);
		    
		    return jArr;
		}
		catch(Exception e) 
		{
			if(AppConfig.Debuage)
			{
				Log.e("MyLog", this.getLocalClassName() + " GetJSonData() : Ex=" + e.getMessage());
			}
		}
		
		return jArr;
	}
	
	/**
	 * Loads the saved login fields. When AUTO_LOGIN is T it restores the login on a further
	 * thread; otherwise it clears everything through SetLogout.
	 */
	private void SetUserInfo()
	{
		try
		{
			strMemberId =  PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, getApplicationContext());  
			strAutoLogin = PreferencesInfo.GetPreferences(DataBeanClass.AUTO_LOGIN, getApplicationContext());
			strBirthday = PreferencesInfo.GetPreferences(DataBeanClass.BIRTHDAY, getApplicationContext());
			strGender = PreferencesInfo.GetPreferences(DataBeanClass.GENDER, getApplicationContext());
			
			if(strAutoLogin != null && strAutoLogin.equals("T"))
			{
				final String strLoginType = PreferencesInfo.GetPreferences(DataBeanClass.LOGIN_TYPE, getApplicationContext());
				
				new Thread(new Runnable()  
			    {  
			         public void run()
			         {
			        	// A Facebook login first wipes the saved member data, because
			        	// SetFacebookContent refills it from the Graph user; every other login
			        	// type re-checks the saved member with type WD.
			        	if(strLoginType.equals("FB"))
					    {
			        		 //기존 정보 삭제 후 Facebook 정보 설정
				    		PreferencesInfo.SavePreferences(DataBeanClass.MEMBER_ID, "", getApplicationContext());  
					    	PreferencesInfo.SavePreferences(DataBeanClass.PASSWORD, "", getApplicationContext()); 
					    	PreferencesInfo.SavePreferences(DataBeanClass.BIRTHDAY, "", getApplicationContext()); 
					    	PreferencesInfo.SavePreferences(DataBeanClass.GENDER, "", getApplicationContext()); 
					    	
					    	SetFacebookLogin();
					    }
					    else
					    {
					    	SetCheckMemberLogin("WD");
					    }
			         }
			    }).start();  
			 }
			 else
			 {
				 SetLogout();
			 }
		}catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
				Log.e("RIVS", this.getLocalClassName()  + " SetUserInfo() : Ex=" + ex.getMessage());
			}
		}
	}
		
	/**
	 * Clears the saved member id, password, birthday and gender, marks the access token as
	 * IsLogOut, then signs out of Live. If clearing the preferences throws, the method returns
	 * before the Live sign-out.
	 */
	private void SetLogout()
	{
		try
		{
			//현재 로그인 상태 변경
			PreferencesInfo.SavePreferences(DataBeanClass.MEMBER_ID, "", getApplicationContext());  
	    	PreferencesInfo.SavePreferences(DataBeanClass.PASSWORD, "", getApplicationContext()); 
	    	PreferencesInfo.SavePreferences(DataBeanClass.BIRTHDAY, "", getApplicationContext()); 
	    	PreferencesInfo.SavePreferences(DataBeanClass.GENDER, "", getApplicationContext()); 
	    	
	    	//Facebook Logout
	    	try
	    	{ 
	    		PreferencesInfo.SavePreferences(DataBeanClass.ACCESS_TOKEN, "IsLogOut", getApplicationContext()); 
		    }catch(Exception ex)
		    {
		    	if(AppConfig.Debuage)
		    	{
		    	  Common.SetErrorLog(this.getClass().getName(), "SetLogout Facebook logout", ex.toString());
		    	}
		    }
			
		}catch(Exception ex)
		{
			 if(AppConfig.Debuage)
			 {
				 Common.SetErrorLog(this.getClass().getName(), "SetLogout", ex.toString());
			 }
			 
			 return;
		}
		
		//Live Logout
		try
		{ 
			// getApplication must be a LiveSdkSampleApplication; otherwise the cast throws into
			// the empty catch and the Live sign-out is skipped.
			mApp = (LiveSdkSampleApplication)getApplication();
		    mAuthClient = new LiveAuthClient(mApp, "YOUR_LIVE_CLIENT_ID");
		    
		    mAuthClient.logout(new LiveAuthListener() {  
	        @Override  
	        public void onAuthError(LiveAuthException exception, Object userState) {   
	        }  
	
	        @Override  
	        public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {   
	        	
	        	// On completion the application's Live session and client are cleared; an auth
	        	// error leaves them as they were.
	        	mApp.setSession(null); 
	        	mApp.setConnectClient(null);  
	        }  
		    });
       }catch(Exception ex){}
	}
	
	/**
	 * Logs in with the current login fields and, on success, saves the login for the next start.
	 * For WD the password is the stored one decrypted with SECURITY_KEY; for other types it is the
	 * access token of the session field, so GetFBUserInfoView must have set session first.
	 */
	private JSONArray SetCheckMemberLogin(final String loginType)
	{
		JSONArray jArr = null;
		StringBuilder sbQuery = null;
		Security oScr = null;
		
		try
		{
			String strPwd = "";
			if(!loginType.equals("WD"))
			{
				strPwd = session.getAccessToken();
			}
			else
			{
				oScr = new Security();
				strPwd = oScr.Decrypt(PreferencesInfo.GetPreferences(DataBeanClass.PASSWORD, getApplicationContext()).getBytes(), AppConfig.SECURITY_KEY);
			}
			
			String strUrl = AppConfig.srtDomain[1];
			String strToken = "|`|";
		
		    sbQuery = new StringBuilder();
			
			// PV fields in order: login type, member id, password, culture code, birthday, gender,
			// Y and the platform code AP, joined by |`|.
			sbQuery
			.append(loginType)
			.append(strToken)
			.append(strMemberId) 
			.append(strToken)
			.append(strPwd)
			.append(strToken)
			.append(Common.GetCultureCode(getApplicationContext())) 
			.append(strToken)
			.append(strBirthday) 
			.append(strToken)
			.append(strGender) 
			.append(strToken)
			.append("Y") 
			.append(strToken)
			.append("AP");
			
			
			String strReturn = Common.GetWebData(strUrl, "CheckMemberLogin", sbQuery.toString(), getApplicationContext());

			// An empty reply changes nothing, so the saved login stays as it was.
			if(!Common.IsStringEmpty(strReturn))
			{
				JSONObject jLoginInfo = new JSONObject(strReturn);
				 
				String strSucessYN = jLoginInfo.getString("SucessYN");
				String strErrorYN = jLoginInfo.getString("ErrorYN");
				String strErrorMessage = jLoginInfo.getString("ErrorMessage");
				String strTemp = jLoginInfo.getString("Temp");
				String affiliatesKey = "WD";
				
				if(!jLoginInfo.isNull("AffiliatesKey"))
				{
					affiliatesKey = jLoginInfo.getString("AffiliatesKey"); 
				}
				
				// On success the saved password becomes strMemberKey, encrypted. For WD that is
				// the server's Temp value; for FB it is the access token stored by
				// SetFacebookContent. AFFILIATESKEY falls back to WD when the reply has none.
				if(strSucessYN.equals("Y"))
				{
					//로그인 성공
					oScr = new Security();
					
					//맴버 정보 저장
					PreferencesInfo.SavePreferences(DataBeanClass.MEMBER_ID, strMemberId, getApplicationContext()); 
					if(loginType.equals("WD"))
						strMemberKey = strTemp;
					PreferencesInfo.SavePreferences(DataBeanClass.PASSWORD, oScr.Encrypt(strMemberKey.getBytes(), AppConfig.SECURITY_KEY), getApplicationContext()); 
					PreferencesInfo.SavePreferences(DataBeanClass.AUTO_LOGIN, "T", getApplicationContext()); 
					PreferencesInfo.SavePreferences(DataBeanClass.GENDER, strGender, getApplicationContext()); 
				    PreferencesInfo.SavePreferences(DataBeanClass.BIRTHDAY, strBirthday, getApplicationContext()); 
					PreferencesInfo.SavePreferences("AFFILIATESKEY", affiliatesKey, getApplicationContext()); 
				}
				else if(strSucessYN.equals("N") || strErrorYN.equals("Y"))
				{
					//로그아웃 처리
					SetLogout();
				}
				else
				{
					//로그아웃 처리
					SetLogout();
				}
			}
		}
		catch(Exception e) 
		{
			if(AppConfig.Debuage)
			{
				Log.e("MyLog", this.getLocalClassName() + " GetJSonData() : Ex=" + e.getMessage());
			}
			
		}
		return jArr;
	}
	
	/***********************************************/
	/***************** Facebook ********************/
	/***********************************************/
	private Session session;
	/**
	 * The Bundle from onCreate, handed to FacebookUtil when no active session exists.
	 */
	private Bundle _savedInstanceState;
	
	private void SetToast(String messageText)
	{
		Toast.makeText(Main_new.this,  messageText, Toast.LENGTH_LONG).show();
	}
	
	/** Opens a session and retrieve the user info. **/
	private void SetFacebookLogin()
	{
		try 
		{
			// Without an active session, FacebookUtil starts the login and reports through
			// statusCallback. With one, openActiveSession is called with false so no login UI
			// appears, and once the session is open a /me request confirms a user before
			// GetFBUserInfoView reads the details. Any exception logs the user out.
			Session session = Session.getActiveSession();
			if (session == null) 
			{
				new FacebookUtil(getApplicationContext(), _savedInstanceState, this,   statusCallback).SetFacebookLogin("MAIN");
			}
			else
			{
				Session.openActiveSession(this, false, new Session.StatusCallback() {
					
					@Override
					public void call(Session session, SessionState state, Exception exception) 
					{
						if (session.isOpened()) 
						{
							// make request to the /me API
							Request.executeMeRequestAsync(session,
									new Request.GraphUserCallback() 
							{
										// callback after Graph API response with user object
										@Override
										public void onCompleted(GraphUser user,
												Response response)
										{
											if (user != null)
											{
												GetFBUserInfoView();
											}
										}
									});
						}						
					}
				});
			}
		}catch(Exception ex)
		{
			//강제 로그아웃 처리
			SetLogout();
			
			if(AppConfig.Debuage)
			{
				Common.SetErrorLog(this.getClass().getName(), "SetFacebookLogin", ex.toString());
			}						
		}
	}
	
	/**
	 * Callback handed to FacebookUtil. It calls GetFBUserInfoView whatever the session state, and
	 * that method checks itself that the session is open.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	
	private class SessionStatusCallback implements Session.StatusCallback 
	{
		@Override
		public void call(Session session, SessionState state, Exception exception) 
		{
			GetFBUserInfoView();
		}
	}
	
	/**
	 * Stores the active session in the session field, which SetFacebookContent and
	 * SetCheckMemberLogin read for the access token, then asks the Graph API for the user. A user
	 * with an email goes on to SetFacebookContent, with the birthday passed through GetFromatDate
	 * using the patterns MM/dd/yyyy and yyyyMMdd; a missing user or email logs out of Facebook.
	 */
	@SuppressWarnings("deprecation")
	public void GetFBUserInfoView()
	{
		try
		{			
			if (Session.getActiveSession() != null)
			{
				session = Session.getActiveSession();

				if (session != null && session.isOpened())
				{
					final Request request = Request.newMeRequest(session, 
					new Request.GraphUserCallback()
					{
						@Override
						public void onCompleted(GraphUser me, Response response)
						{
							try
							{							
								if (me != null)
								{		
										String StrGender = (String)me.getProperty("gender");									
										String email = (String)me.getProperty("email");
										
										if(!Common.IsStringEmpty(email))
										{						
											
											String strBirthday = null;
											
											if(!Common.IsStringEmpty(me.getBirthday()))
											{
												strBirthday = Common.GetFromatDate(me.getBirthday(),"MM/dd/yyyy", "yyyyMMdd");
											}
											
											SetFacebookContent(email, strBirthday, StrGender);
										}
										else
										{
											FacebookUtil.OnFacebookLogout();
										}
								}
								else
								{
									FacebookUtil.OnFacebookLogout();
								}							
							}
							catch(Exception ex){}
						}
					});
					
					// The request is executed from the UI thread because this method can be
					// reached from the worker thread started in SetUserInfo.
					runOnUiThread(new Runnable() {
			             public void run()
			             {	
			                	try
			                 	{			                 		
			                		request.executeAsync();
			                 	}
			                 	catch(Exception ex)
			                 	{
			                 		if(AppConfig.Debuage)
			                 		{
			                 			Common.SetErrorLog(this.getClass().getName(),"request.executeAsync()", ex.toString());
			                 		}
			                 	}
			             }
			         });									
				}
			}
		}
		catch (Exception e) 
		{
			if(AppConfig.Debuage)
			{
				Common.SetErrorLog(this.getClass().getName(),"GetFBUserInfoView", e.toString());
			}
		}
	}
	
	/**
	 * Copies the Graph user into the login fields, with the access token as strMemberKey. It logs
	 * in as FB on a new thread only when SetCheckMemberSingUp confirms the email as a member;
	 * otherwise nothing is saved.
	 */
	private void SetFacebookContent(String email, String birthday, String gender)
	{
		try
        {
			strMemberId = email;
			strMemberKey = session.getAccessToken();
			strBirthday = birthday;
			strGender = gender;
		
			if(SetCheckMemberSingUp(email, birthday, gender))
			{
				new Thread(new Runnable() 
			    {	
			         public void run() 
			         {
			        	 SetCheckMemberLogin("FB");
			         }
			    }).start();
			}
        }
        catch(Exception ex)
        {
        	if(AppConfig.Debuage)
        	{
        		Common.SetErrorLog(this.getClass().getName(), "SetFacebookContent", ex.toString());
            }
        }	
	}
	
	/**
	 * Sends the email and culture code, followed by a trailing |`| token, to CheckMemberSingUp.
	 * When ErrorYN contains Y, the server message is shown as a toast and false is returned, even
	 * if MemberYN also holds Y. Otherwise true is returned only when MemberYN contains Y; an empty
	 * reply or a parse error also gives false.
	 */
	private boolean SetCheckMemberSingUp( String member_id, String birthDay, String gender)
	{
		StringBuilder sbQuery = null;
		boolean bResult = false;
		
		try
		{
			String strToken = "|`|";
			
			sbQuery = new StringBuilder();
			sbQuery
			.append(member_id)
			.append(strToken)
			.append(Common.GetCultureCode(getApplicationContext()))
			.append(strToken);	
			
			String strReturn = Common.GetWebData(AppConfig.srtDomain[1], "CheckMemberSingUp", sbQuery.toString(), getApplicationContext());
			
			if(!Common.IsStringEmpty(strReturn))
			{
				JSONObject jLoginInfo = new JSONObject(strReturn);
				
				String strMemberYN = jLoginInfo.getString("MemberYN");
				String strErrorYN = jLoginInfo.getString("ErrorYN");
				String strErrorMessage = jLoginInfo.getString("ErrorMessage");
				String strTemp = jLoginInfo.getString("Temp");
				
				// The check uses contains rather than equals, so any value holding a Y, such as
				// YES, counts.
				if(strErrorYN.contains("Y"))
				{
					Toast.makeText(getApplicationContext(), strErrorMessage, Toast.LENGTH_LONG).show();
				}
				else if(strMemberYN.contains("Y"))
				{
					bResult = true; 
				}
			}
		}
		catch(Exception e) 
		{
			if(AppConfig.Debuage)
			{
				Common.SetErrorLog(this.getClass().getName(), "SetCheckMemberSingUp", e.toString());
			}
		}
		
		return bResult;
	}
}
