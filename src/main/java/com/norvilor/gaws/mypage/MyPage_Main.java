/*
 * Drives the "my page" menu screen. Header buttons and menu rows all share one click listener that
 * switches on the view id. Most rows first log an operation code on a separate thread and then
 * start another activity. Some rows require a stored member id, and without one they offer a login
 * prompt. At start, a background thread asks the server whether the member is premium, and only
 * when the answer is false does the UI thread add a banner ad. The manager row runs the same
 * premium check behind a progress dialog and shows a premium-upsell dialog instead of the manager
 * list when the check fails.
 */
package com.norvilor.gaws.mypage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilor.gaws.Premium;
import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.cloudview.CloudViewerMain;
import com.norvilor.gaws.manager.ManagerAgentList;
import com.norvilor.gaws.setting.Account;
import com.norvilor.gaws.setting.Notification;
import com.norvilor.gaws.setting.PurchaseHistory;
import com.norvilor.gaws.utils.PreferencesInfo;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPage_Main extends Activity
{
	private ProgressDialog pd;
	
	/**
	 * Kept as a field so the Cancel and OK listeners created in PreminumDialog can dismiss the
	 * dialog they belong to.
	 */
	Dialog preminumDialog;
	boolean bPremium = false;
	
	private AdView adView;
	/**
	 * Ad unit id passed to the AdView that SetBanner creates.
	 */
	private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	
	private LinearLayout llyBanner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mypage_main);
			
			Common.SetActivityData(this);			
			
			// PageInit only delegates to SetEvent, which binds the menu rows; HeadButton then
			// binds the header buttons to the same listener.
			PageInit();
			HeadButton();		
			
			// The premium check does network I/O, so it runs off the UI thread.
			// CheckPremiumUserJSonData returns false on any failure, so a failed check leads to
			// the banner being shown.
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						boolean bFlag = false;
						bFlag = CheckPremiumUserJSonData(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, MyPage_Main.this));					
						
						// only non-premium users see the banner
						if (!bFlag)
						{							
							// SetBanner creates and adds views, so it is posted back to the UI
							// thread.
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										SetBanner();
									}
									catch (Exception e)
									{											
									}
								}
							});							
						
						}								
					}
					catch (Exception e)
					{											
					}					
				}
			}).start();
			
		}
		catch (Exception e)
		{
			if(AppConfig.Debuage)
				Log.e("RIVS", this.getLocalClassName()+ " onCreate() : Ex="+ e.getMessage());
		}
	}
	
	private void HeadButton()
	{
		try
		{
			Button btnBack;
			
			btnBack = (Button)findViewById(R.id.btnBack);
			btnBack.setOnClickListener(click);  
			((Button)findViewById(R.id.btnMenu)).setOnClickListener(click);
		}
		catch (Exception e)
		{
			if(AppConfig.Debuage)
				Log.e("RIVS", this.getLocalClassName()+ " HeadButton() : Ex="+ e.getMessage());
		}
	}
	
	private void PageInit()
	{
		try
		{
			SetEvent();
		}
		catch (Exception e)
		{
			if(AppConfig.Debuage)
				Log.e("RIVS", this.getLocalClassName()+ " SetContent() : Ex="+ e.getMessage());
		}
	}
	
	private void SetEvent()
	{
		try
		{
			LinearLayout llyScreenkey;
			LinearLayout llyBillHistory;
			LinearLayout llyManager;
			
			
			llyScreenkey = (LinearLayout)findViewById(R.id.llyScreenkey);
			llyScreenkey.setOnClickListener(click);
			
			llyBillHistory = (LinearLayout)findViewById(R.id.llyBillHistory);
			llyBillHistory.setOnClickListener(click);
			
			llyManager = (LinearLayout)findViewById(R.id.llyManager);
			llyManager.setOnClickListener(click);
			
			((LinearLayout)findViewById(R.id.llyPayment)).setOnClickListener(click);
			((LinearLayout)findViewById(R.id.llyNotification)).setOnClickListener(click);
			((LinearLayout)findViewById(R.id.llyAccount)).setOnClickListener(click);
			((LinearLayout)findViewById(R.id.llyCloudViewer)).setOnClickListener(click);
			
		}
		catch (Exception e)
		{
			if(AppConfig.Debuage)
				Log.e("RIVS", this.getLocalClassName()+ " HeadButton() : Ex="+ e.getMessage());
		}
	}
	
	/**
	 * One listener serves every clickable view, dispatching on getId(). Each logging call is
	 * started on its own thread and not awaited, so navigation proceeds at once and the log may
	 * finish after the next activity opens.
	 */
	View.OnClickListener click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				switch (v.getId()) 
				{
				case R.id.btnBack :
					MyPage_Main.this.finish();
					// Applies the slide animation to the finish that was just requested.
					MyPage_Main.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					break;
				case R.id.btnMenu :					
					new Thread(new Runnable() {				
						@Override
						public void run() {								
							Common.InsertMemberOperationLog(MyPage_Main.this, "LSMU", "");						
						}
					}).start();					
					
					openOptionsMenu();
					break;	
					
				case R.id.llyPayment :
					new Thread(new Runnable() {				
						@Override
						public void run() {								
							Common.InsertMemberOperationLog(MyPage_Main.this, "LSMPM", "");						
						}
					}).start();
					
					Intent intent = new Intent(getApplicationContext(), Premium.class);
					// Passes the extra "type" = "C"; its meaning is decided by the receiving
					// activity.
					startActivity(intent.putExtra("type", "C"));
					break;
					
				case R.id.llyScreenkey :
					new Thread(new Runnable() {				
						@Override
						public void run() {								
							Common.InsertMemberOperationLog(MyPage_Main.this, "LSMSL", "");						
						}
					}).start();
					
					// An empty stored member id means nobody is logged in. Instead of opening the
					// list, an alert is shown whose OK button opens MemberLogin.
					if (!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, MyPage_Main.this)))
					{
						Intent it = new Intent(getApplicationContext(), MyPage_MyLookeyList_new.class);
						startActivity(it);
						MyPage_Main.this.overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
					}					
					else
					{
						new AlertDialog.Builder(MyPage_Main.this)
						.setTitle(getString(R.string.app_name))
					    .setMessage(getString(R.string.CommonCanUseLogin))
					    .setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener()
					    {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								Intent it = new Intent(MyPage_Main.this, com.norvilor.gaws.member.MemberLogin.class);
				   				startActivity(it);
							}
						})					    				    
					    .setIcon(R.drawable.icon)
					    .show();
					}					
					break;	
					
				case R.id.llyNotification :
					new Thread(new Runnable() {				
						@Override
						public void run() {								
							Common.InsertMemberOperationLog(MyPage_Main.this, "LSMNS", "");						
						}
					}).start();
					
					Intent notificationIntent = new Intent(getApplicationContext(), Notification.class);
					startActivity(notificationIntent.putExtra("type", "C"));
					break;	
					
				case R.id.llyAccount :
					new Thread(new Runnable() {				
						@Override
						public void run() {								
							Common.InsertMemberOperationLog(MyPage_Main.this, "LSMAS", "");						
						}
					}).start();
					
					Intent accIt = new Intent(getApplicationContext(), Account.class);
					startActivity(accIt);
					MyPage_Main.this.overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);					
					break;
					
				case R.id.llyBillHistory :
					new Thread(new Runnable() {				
						@Override
						public void run() {								
							Common.InsertMemberOperationLog(MyPage_Main.this, "LSMPL", "");						
						}
					}).start();
					
					Intent billIt = new Intent(getApplicationContext(), PurchaseHistory.class);
					startActivity(billIt.putExtra("type", "C"));
					MyPage_Main.this.overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
					break;
					
				case R.id.llyCloudViewer :
					new Thread(new Runnable() {				
						@Override
						public void run() {								
							Common.InsertMemberOperationLog(MyPage_Main.this, "LSMCV", "");						
						}
					}).start();
					
					if (!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, MyPage_Main.this)))
					{
						Intent cloudViewerIntent = new Intent(getApplicationContext(), CloudViewerMain.class);
						startActivity(cloudViewerIntent.putExtra("type", "C"));
						MyPage_Main.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					}
					else
					{
						new AlertDialog.Builder(MyPage_Main.this)
						.setTitle(getString(R.string.app_name))
					    .setMessage(getString(R.string.CommonCanUseLogin))
					    .setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener()
					    {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								Intent it = new Intent(MyPage_Main.this, com.norvilor.gaws.member.MemberLogin.class);
				   				startActivity(it);
							}
						})					    				    
					    .setIcon(R.drawable.icon)
					    .show();
					}
					break;
					
				case R.id.llyManager :										
					// The progress dialog is shown before the background thread starts and is
					// dismissed inside the UI-thread runnable once a branch has been taken.
					pd= new ProgressDialog(MyPage_Main.this, R.style.NewLoading);
					Common.WD_ProgressBar(MyPage_Main.this, pd, false);		
					
					new Thread(new Runnable()
					{
						public void run()
						{
							try
							{									
								boolean bFalg = CheckPremiumUserJSonData(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, MyPage_Main.this));
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										// The login check comes first, so a missing member id goes
										// straight to the login alert.
										if (!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, MyPage_Main.this)))
										{
										
											// This call's result decides the branch: true opens
											// ManagerAgentList and logs LSMAM, false logs LSMAMN
											// and shows the premium dialog.
											boolean bFalg = CheckPremiumUserJSonData(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, MyPage_Main.this));
											
											if (bFalg)
											{
												new Thread(new Runnable() {				
													@Override
													public void run() {								
														Common.InsertMemberOperationLog(MyPage_Main.this, "LSMAM", "");						
													}
												}).start();
												
												Intent intent = new Intent(getApplicationContext(), ManagerAgentList.class);
												startActivity(intent.putExtra("type", "C"));
												MyPage_Main.this.overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
											}
											else
											{
												new Thread(new Runnable() {				
													@Override
													public void run() {								
														Common.InsertMemberOperationLog(MyPage_Main.this, "LSMAMN", "");						
													}
												}).start();
												
												PreminumDialog();
											}
										}
										else
										{
											new AlertDialog.Builder(MyPage_Main.this)
											.setTitle(getString(R.string.app_name))
										    .setMessage(getString(R.string.CommonCanUseLogin))
										    .setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener()
										    {
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													dialog.dismiss();
													Intent it = new Intent(MyPage_Main.this, com.norvilor.gaws.member.MemberLogin.class);
									   				startActivity(it);
												}
											})					    				    
										    .setIcon(R.drawable.icon)
										    .show();
										}
										
										 // Runs after any of the three branches, so the spinner
										 // closes whether the user is navigated away, upsold or
										 // sent to login.
										 if (pd != null)
										 	pd.dismiss();
									}
								});
							}
							catch (OutOfMemoryError ex)
							{
								
							}
							catch (Exception e)
							{
								
							}
						}
					}).start();
					
					break;	
					
				}				
			}
			catch (Exception e)
			{
				if(AppConfig.Debuage)
					Log.e("RIVS", getClass().getName()+ " OnClickListener() : Ex="+ e.getMessage());
			}						
		}			
	};		
	
	/**
	 * Builds a title-less custom dialog from menu_common_dialog with both buttons and the divider
	 * made visible. setCancelable(false) means only the two buttons close it; OK also opens the
	 * Premium activity.
	 */
	private void PreminumDialog()
	{
		try
		{
			Button btnCancel ;
			Button btnOk ;
			LinearLayout llyDivider ;			
			preminumDialog = new Dialog(this);
			LayoutInflater inflater = getLayoutInflater();
			View innerView = inflater.inflate(R.layout.menu_common_dialog, null);	
			preminumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	
	    	// A transparent ColorDrawable as window background removes the default dialog frame,
	    	// so only the inflated layout shows.
	    	Drawable d = new ColorDrawable(android.graphics.Color.TRANSPARENT);
	    	d.setAlpha(50);	    	
	    	preminumDialog.getWindow().setBackgroundDrawable(d);

	    	preminumDialog.setContentView(innerView);
	    	preminumDialog.setCancelable(false);
	        
			TextView txtContents = (TextView)innerView.findViewById(R.id.txtContents);
			txtContents.setText(getString(R.string.Thisisapremiumservice));
			
			btnCancel = (Button)innerView.findViewById(R.id.btnButton1);
			btnCancel.setText(getString(R.string.Cancel));
			btnCancel.setVisibility(View.VISIBLE);
			
			btnOk = (Button)innerView.findViewById(R.id.btnButton2);
			btnOk.setText(getString(R.string.Ok));	
			
			llyDivider = (LinearLayout)innerView.findViewById(R.id.llyDivider);
			llyDivider.setVisibility(View.VISIBLE);
			
			btnCancel.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					preminumDialog.dismiss();
				}
			});
			
			btnOk.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					preminumDialog.dismiss();
					
					startActivity(new Intent(getApplicationContext(), Premium.class));
					MyPage_Main.this.overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
				}
			});
			
	    	preminumDialog.show();
		}
		catch (Exception e)
		{
		}
	}
	
	private boolean CheckPremiumUser(final String srtMemberID)
	{
		boolean bFlag = false;
		
		try
		{
			CheckPremiumUserJSonData(srtMemberID);
		}
		catch (Exception e)
		{
			
		}
		
		return bFlag;
	}
	
	/**
	 * Sends MT=CheckPremiumUser with the member id, using the same send-and-retry loop as the
	 * bookmark fetch. It returns true only when the first row of "Table" has PremiumYN exactly
	 * "Y". Any other value, lower-case "y", an empty reply, an empty table or a parse error yields
	 * false.
	 */
	private boolean CheckPremiumUserJSonData(final String srtMemberID)
	{
		String strUrl = "";
		String strQuery = "";
		StringBuilder sbQuery = null;
		String strJson = "";
		int nCnt = 0;
		JSONArray jArr = null;
		JSONObject jsonObject = null;	
		String PremiumYN = "";
		boolean bFlag = false;
		
		try
		{			
			sbQuery = new StringBuilder();
			strUrl = AppConfig.srtDomain[1];
			strQuery = String.format("MT=%s&PV=%s", "CheckPremiumUser", sbQuery.append(srtMemberID));					
			
			nCnt = 0;
			
			strJson = Common.SendHtmlPage(strUrl, strQuery, true);
			// One send before the loop and one per pass. If WHILE_COUNT were 1, the alert branch
			// is reached when nCnt becomes 2, after 3 sends.
			while (Common.IsStringEmpty(strJson))
			{
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				nCnt++;
				if (Common.IsStringEmpty(strJson))
				{
					if (nCnt > AppConfig.WHILE_COUNT)
					{						   				

						AlertDialog.Builder alert = new AlertDialog.Builder(getApplicationContext());
						alert.setTitle(getString(R.string.app_name));
						alert.setMessage(getString(R.string.InfoConnectionError));
						alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{

							}
						});
						alert.show();							
							
							
						break;
					}					
				}
				else
				{
					break;
				}
			}
			if (!Common.IsStringEmpty(strJson))
			{
				jsonObject = new JSONObject(strJson);
				jArr = new JSONArray(jsonObject.getString("Table"));
				// Only row 0 is consulted. An empty array makes getJSONObject(0) throw, and the
				// catch leaves bFlag false.
				PremiumYN = jArr.getJSONObject(0).getString("PremiumYN").toString();				
				if (PremiumYN.equals("Y"))
					bFlag = true;
				else
					bFlag = false;
			}
			else
			{
				bFlag = false;
			}					
		}
		catch (Exception e)
		{
			
		}
		
		return bFlag;
	}
	
	private void SetBanner()
	{
		try
		{

			// get a reference to the main layout where our ad-view will be added
			llyBanner = (LinearLayout)findViewById(R.id.llyBanner);
			
			// create the ad-view:
			adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
			
			// Clears the container first, so a repeated call leaves a single ad view in it.
			llyBanner.removeAllViews();
			
			// add it to the main layout:							
			llyBanner.addView(adView);
			
			// create a Request:
			AdRequest adRequest = new AdRequest();
			
			// ask the ad-view to load a new ad:

			adView.loadAd(adRequest);
			
			// Every callback is empty, so a failed or received ad causes no change to the screen.
			adView.setAdListener(new AdListener()
			{				
				@Override
				public void onReceiveAd(Ad arg0)
				{
				}				
				@Override
				public void onPresentScreen(Ad arg0)
				{
				}				
				@Override
				public void onLeaveApplication(Ad arg0)
				{
				}				
				@Override
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1)
				{
				}				
				@Override
				public void onDismissScreen(Ad arg0)
				{
				}
			});
			
		}
		catch (Exception e)
		{
			if(AppConfig.Debuage)
				Log.e("RIVS", this.getLocalClassName()+ " onCreate() : Ex="+ e.getMessage());
		}
	}
		
	@Override
	protected void onDestroy()
	{
		// Releases the ad view when the activity ends and clears the field so it is not destroyed
		// twice.
		if (adView != null)
		{
			adView.destroy();
			adView = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Called after super.onBackPressed, which finishes the activity, so the slide animation
		// applies to that closing transition.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
