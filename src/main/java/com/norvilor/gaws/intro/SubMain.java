/*
 * Shows the intro screen and sends each tap to the screen list, the CCTV app or its store page, or
 * the tutorial, while registering the device for GCM push in the background. onResume sets the
 * layout, picks the CCTV package and URI scheme from saved preferences, shows the progress dialog
 * and calls PageInit. PageInit wires every clickable view to the shared click listener, then
 * starts a thread that runs SetGCM. SetGCM reports an existing registration id to the server
 * through GetViewerGCMInfoJSonData and dismisses the progress dialog on success or failure.
 */
package com.norvilor.gaws.intro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.publicscreen.PublicScreenList_new;
import com.norvilor.gaws.screen.ScreenList;
import com.norvilor.gaws.utils.PreferencesInfo;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONArray;

public class SubMain extends Activity {
	/**
	 * Created once in onCreate; onBackPressed hands every back press to it.
	 */
	private BackPressCloseHandler backPressCloseHandler;
	/**
	 * Recreated on every onResume. SetGCM dismisses it on the worker thread, and PageInit
	 * dismisses it if wiring the views throws.
	 */
	private ProgressDialog pd;
	Dialog closeDialog;
	DialogInterface.OnClickListener dlistener;
	Dialog updateDialog;
	/**
	 * Reset to its default in every onResume before the affiliate check, so a changed preference
	 * takes effect the next time the screen resumes.
	 */
	private String cctvPackageName;
	private String cctvSchemaName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the package "com.norvilor.wd" is installed, the user is asked to delete the previous
		// version. Any failure building that dialog is ignored so startup continues.
		if(Common.CheckPackageInstalled(this, "com.norvilor.wd"))
		{
			try
			{
				UpdateDialog();
			}catch(Exception e){}
		}
		
		// Created after the optional update dialog so back handling exists however the install
		// check turns out.
		backPressCloseHandler = new BackPressCloseHandler(this);
	}

	@Override
	protected void onResume() {
		super.onResume();		
		try
		{ 
			// The layout is set here rather than in onCreate, so views are rebuilt and listeners
			// rewired on every resume.
			setContentView(R.layout.intro_submain_final);
			
			cctvPackageName = "com.norvilor.agent4wd";
			cctvSchemaName = "gawscctv://com.wd.cctv";
			
			// All three conditions must hold: a member id is saved, an affiliate key is saved, and
			// that key equals the given value. Only then do the alternate layout and the alternate
			// CCTV package and scheme replace the defaults.
			if(!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, SubMain.this))
					&& !Common.IsStringEmpty(PreferencesInfo.GetPreferences("AFFILIATESKEY", SubMain.this))
					&& PreferencesInfo.GetPreferences("AFFILIATESKEY", SubMain.this).equals("KEC"))
			{
				setContentView(R.layout.intro_submain_ex);	
				
				cctvPackageName = "com.norvilor.agent4ex";
				cctvSchemaName = "gawscctv://com.ex.cctv";
			}
			
			// Must exist before PageInit, because both PageInit and SetGCM dismiss it.
			pd = new ProgressDialog(SubMain.this,R.style.NewLoading);
			Common.WD_ProgressBar(SubMain.this,pd,false);
			PageInit();
		} catch (NullPointerException en) {
			if ( AppConfig.Debuage)Log.e("RIVS", getClass().getName()+" "+en.getStackTrace()[0].getMethodName()+"  ex:"+en.getMessage());
		} catch (OutOfMemoryError em) {
			if ( AppConfig.Debuage)Log.e("RIVS", getClass().getName()+" "+em.getStackTrace()[0].getMethodName()+"  ex:"+em.getMessage());
			em.printStackTrace();
		} catch (Exception e) {
			if(AppConfig.Debuage)Log.e("RIVS", getClass().getName()+" "+e.getStackTrace()[0].getMethodName()+"  ex:"+e.getMessage());
			try {
				throw e;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * The logo fades from 20% to full opacity over one second, and the seven clickable views all
	 * share one listener. The GCM thread starts last, so it runs again on each resume.
	 */
	private void PageInit()
	{
		try {
			AlphaAnimation ani = new AlphaAnimation(0.2f,1.0f);
			ani.setDuration(1000); // 애니메이션 시간 (밀리초 단위)
		 
			((ImageView)findViewById(R.id.ivTopLogo)).startAnimation(ani);	
			
			((LinearLayout)findViewById(R.id.llyShow)).setOnClickListener(click);
			((LinearLayout)findViewById(R.id.llyView)).setOnClickListener(click);
			((Button)findViewById(R.id.btnShow)).setOnClickListener(click);
			((Button)findViewById(R.id.btnView)).setOnClickListener(click);
			((RelativeLayout)findViewById(R.id.rlyButton1)).setOnClickListener(click);
			((RelativeLayout)findViewById(R.id.rlyButton2)).setOnClickListener(click);
			((RelativeLayout)findViewById(R.id.rlyButton3)).setOnClickListener(click);	
			
			// SetGCM makes a server request, so it runs off the UI thread. Its exceptions are logged
			// only in debug builds; only its connection-error alert reaches the screen.
			new Thread(new Runnable()
			{
				public void run() {
					try {
						SetGCM();
					} catch (NullPointerException en) {
						if ( AppConfig.Debuage)Log.e("MyLog", getClass().getName()+" "+en.getStackTrace()[0].getMethodName()+"  ex:"+en.getMessage());
					} catch (OutOfMemoryError em) {
						if ( AppConfig.Debuage)Log.e("MyLog", getClass().getName()+" "+em.getStackTrace()[0].getMethodName()+"  ex:"+em.getMessage());
						em.printStackTrace();
					}
					catch(Exception e){}
				}
			}).start();
		} catch (Exception e) {
			if ( AppConfig.Debuage)Log.e("RIVS", getLocalClassName()+" SetContent() : Ex="+e.getMessage());
			if(pd != null)		pd.dismiss();
		} 
	}
    
    /**
     * Must run off the UI thread, since the server call can block through several retries.
     */
    private void SetGCM() 
    {
		try
		{
         GCMRegistrar.checkDevice(this);
    	 GCMRegistrar.checkManifest(this);
         final String regId = GCMRegistrar.getRegistrationId(this);
         
         // An empty id means the device has no registration yet, so it only asks GCM to register.
         // The server is contacted only when an id already exists.
         if (regId.equals("")) {
          // Automatically registers application on startup.
          GCMRegistrar.register(this, AppConfig.SENDER_ID);
         } else {
          // Device is already registered on GCM, check server.
        	 GetViewerGCMInfoJSonData(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO" , SubMain.this) , regId , PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, SubMain.this));
        	 // The id is saved only after the server call returns, so a failing call (including
        	 // one that throws) skips the save.
        	 PreferencesInfo.SavePreferences("GCMINFO", regId, getApplicationContext());
         }
         
		if(pd != null)		pd.dismiss();
		} catch (Exception e) { 
			if(pd != null)		pd.dismiss();
		}
    }
    /**
     * Sends the viewer info, GCM id and member id to the server and parses the reply into a
     * JSONArray. Any exception, including a parse failure, returns whatever jArr holds at that
     * point, which may be null.
     */
    private JSONArray GetViewerGCMInfoJSonData(String seq , String GCMClientId , String memberId)
	{		
    	JSONArray jArr = null;
    	int nCnt = 0;
		
		try
		{
			StringBuilder sbQuery = null;

			sbQuery = new StringBuilder();   					
 			String strUrl = AppConfig.srtDomain[1];
 			
			// The three values go into the PV parameter joined by this token, giving
			// "seq|`|id|`|member".
			String strToken = "|`|";
			String query = "MT=%s&PV=%s";
			String strQuery = String.format(query, "GetViewerGCMInfo", sbQuery.append(seq).append(strToken).append(GCMClientId).append(strToken).append(memberId));
 				
 			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);
 			
 			// 응답이 비어 있으면 WHILE_COUNT 회까지 재요청
 			while(true) 
 			{
 				// Retries only while the reply is empty. If WHILE_COUNT were 2, retries at nCnt 1
 				// and 2 continue, the retry at nCnt 3 is still empty so the alert shows, and that
 				// makes four requests in all.
 				if(Common.IsStringEmpty(strJson))
 				{
 					strJson = Common.SendHtmlPage(strUrl, strQuery, true);
 					nCnt++;
 					
 					if(Common.IsStringEmpty(strJson))
 					{
 						if(nCnt <= AppConfig.WHILE_COUNT)
 							continue;
 							
 						final AlertDialog.Builder alert = new AlertDialog.Builder(SubMain.this);
 						alert.setTitle(getString(R.string.app_name));
 						alert.setMessage(getString(R.string.InfoConnectionError));
 						alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {

 							public void onClick(DialogInterface dialog, int which) {
 							}
 						});
 						// The alert is shown through runOnUiThread because this code runs on the
 						// GCM worker thread.
 						runOnUiThread(new Runnable() {
 							public void run() {
 								try {
 									alert.show();
 								} catch(Exception e){}
 							}
 						});
 					}
 				}
 				// After the alert the loop still reaches this point with an empty reply, so jArr
 				// stays null.
 				if(!Common.IsStringEmpty(strJson))
 					jArr = new JSONArray(strJson);
 				
 				return jArr;
 			}
		}catch(Exception e){  return jArr;   
		}
	}
	
	/**
	 * Shared by every clickable view that PageInit wires. Any exception is logged only in debug
	 * builds.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		
		public void onClick(View v) {
			try{ 
				switch(v.getId()) {
					case R.id.btnView:
					case R.id.llyView:
					{
						// The operation log is written on its own thread so navigation is not held
						// up by it.
						new Thread(new Runnable() {
			            	@Override 
			            	public void run() {
		            			Common.InsertMemberOperationLog(SubMain.this, "LEV","");
			            	} 
			            }).start();
						
						// A user with no saved member id gets the public screen list, and a user
						// with one gets ScreenList.
						if(Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, SubMain.this)))
							startActivity(new Intent(getApplicationContext(), PublicScreenList_new.class));
						else
							startActivity(new Intent(getApplicationContext(), ScreenList.class));

						break;
					}
					case R.id.btnShow:
					case R.id.llyShow:
					case R.id.rlyButton1:
					{
						new Thread(new Runnable() {
			            	@Override 
			            	public void run() {
		            			Common.InsertMemberOperationLog(SubMain.this, "LEA","");
			            	} 
			            }).start();

	            		// The package and scheme are the values onResume chose. If the app is
	            		// installed it is opened by its custom URI scheme, otherwise its store
	            		// details page opens.
	            		if(Common.CheckPackageInstalled(SubMain.this, cctvPackageName))
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(cctvSchemaName));
							startActivity(intent);
						}						
						else
						{
							Uri uri = Uri.parse("market://details?id="+cctvPackageName);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
						break;
					}
					// Tutorial1 can itself go on to ScreenList and then finishes, so the user
					// comes back here.
					case R.id.rlyButton2:
					{
						startActivity(new Intent(getApplicationContext(), Tutorial1.class));
						overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
						break;
					}
					case R.id.rlyButton3:
					{
						startActivity(new Intent(getApplicationContext(), ScreenList.class));
						overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
						break;
					}

				}
			}catch(Exception e){
				if ( AppConfig.Debuage)Log.e("RIVS", getClass().getName()+" OnClickListener() : Ex="+e.getMessage());
			} 	
		}
	};
	
	@Override
	public void onBackPressed() {
		backPressCloseHandler.onBackPressed();
	}
	
	
	/**
	 * Builds a one-button notice from the shared dialog layout. The cancel button and the divider
	 * are hidden, so only OK shows, and OK just dismisses the dialog.
	 */
	private void UpdateDialog()
	{
		try{	
			updateDialog = new Dialog(SubMain.this);							//Dialog 선언
			View innerView = getLayoutInflater().inflate(R.layout.menu_common_dialog, null);
			
			updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	//다이얼로그의 타이틀바를 보이지 않게 한다
			Drawable d = new ColorDrawable(Color.TRANSPARENT);
			// Setting alpha on a fully transparent color leaves the window background invisible.
			d.setAlpha(50);
			updateDialog.getWindow().setBackgroundDrawable(d);
			updateDialog.setContentView(innerView);
			
			TextView txtContents = (TextView)innerView.findViewById(R.id.txtContents);
			txtContents.setText(getString(R.string.vPleasedeletethepreviousversionforsmoothservicethewatchdoing));
			
			Button btnCancel = (Button)innerView.findViewById(R.id.btnButton1);
			btnCancel.setText(getString(R.string.Cancel));
			btnCancel.setVisibility(View.GONE);	
			Button btnOk = (Button)innerView.findViewById(R.id.btnButton2);
			btnOk.setText(getString(R.string.Ok));			
			LinearLayout llyOutLineCancel = (LinearLayout)innerView.findViewById(R.id.llyDivider);			
			llyOutLineCancel.setVisibility(View.GONE);
							
			//[액션]취소
			btnCancel.setOnClickListener(new View.OnClickListener(){			
				public void onClick(View v) {			
				}});
						
			//[액션]확인
			btnOk.setOnClickListener(new View.OnClickListener(){			
				public void onClick(View v) {	
					updateDialog.dismiss();
				}});
			
			updateDialog.show();
		}catch (Exception e) {}
	}
	
	/**
	 * Uses the same layout as UpdateDialog, but here btnButton1 is OK and btnButton2 is Cancel,
	 * and both stay visible. OK goes through terminate, Cancel only dismisses.
	 */
	private void CloseDialog(){
		try{	
			closeDialog = new Dialog(SubMain.this);							//Dialog 선언
			View innerView = getLayoutInflater().inflate(R.layout.menu_common_dialog, null);
			
			closeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	//다이얼로그의 타이틀바를 보이지 않게 한다
			Drawable d = new ColorDrawable(Color.TRANSPARENT);
			d.setAlpha(50);
			closeDialog.getWindow().setBackgroundDrawable(d);
			closeDialog.setContentView(innerView);
			
			TextView txtContents = (TextView)innerView.findViewById(R.id.txtContents);
			txtContents.setText(getString(R.string.DoyouwanttoclosethisWindow));	
			
			Button btnOk = (Button)innerView.findViewById(R.id.btnButton1);
			btnOk.setText(getString(R.string.Ok));	
			Button btnCancel = (Button)innerView.findViewById(R.id.btnButton2);
			btnCancel.setText(getString(R.string.Cancel));			
			LinearLayout llyOutLineCancel = (LinearLayout)innerView.findViewById(R.id.llyDivider);
			
			//[액션]취소
			btnCancel.setOnClickListener(new View.OnClickListener(){			
				public void onClick(View v) {			
					closeDialog.dismiss();
				}});
						
			//[액션]확인
			btnOk.setOnClickListener(new View.OnClickListener(){			
				public void onClick(View v) {	
					terminate();
					finish();
				}});
			
			closeDialog.show();
		}catch (Exception e) {}
	}
	
	/**
	 * Sends the user to the home screen in a new, cleared task left out of recents, then ends the
	 * process with System.exit(0).
	 */
	public void terminate()
	{
		try
		{
			Intent i = new Intent();
			i.setAction( Intent.ACTION_MAIN );
			i.addCategory( Intent.CATEGORY_HOME );
			i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT
					| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
			startActivity(i);
			System.exit(0);
		} catch (Exception e) {
			if(AppConfig.Debuage)Log.e("MyLog", getClass().getName()+" "+e.getStackTrace()[0].getMethodName()+"  ex:"+e.getMessage());
			try {
				throw e;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}		
	}
}
