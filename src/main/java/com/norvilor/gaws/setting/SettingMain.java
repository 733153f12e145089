/*
 * Builds the settings menu screen: every menu row and the back button share one click listener,
 * which opens the matching screen. Some rows first check that a member ID is stored, and the
 * manager row also needs the server to report the member as premium. On creation a worker thread
 * asks the server whether the stored member is premium; if not, it posts the banner setup back to
 * the UI thread. The admin statistics row is made visible only when the stored member ID matches a
 * configured admin ID, and onDestroy destroys any banner that was created.
 */
package com.norvilor.gaws.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvilor.gaws.Premium;
import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.manager.ManagerAgentList;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.mypage.MyPage_MyLookeyList_new;
import com.norvilor.gaws.utils.PreferencesInfo;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingMain extends Activity
{
	private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private AdView adView;
	private LinearLayout llyBanner;
	boolean bPremium = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			// The layout must be set before PageInit and HeadButton, because both look up views in
			// it with findViewById.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.setting_settingmain);
			PageInit();
			HeadButton();
			
			// The premium check is a blocking server request with retries, so it runs on a worker
			// thread; only the banner creation goes through runOnUiThread, because views may only
			// be changed on the UI thread.
			new Thread(new Runnable(){
				public void run(){
					
					try 
					{
						// False covers both a non-premium member and a failed or unparseable
						// reply, so the banner is shown in either case.
						if (!CheckPremiumUserJSonData(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID,SettingMain.this)))
						{
							runOnUiThread(new Runnable(){
								public void run(){
									try 
									{
										SetBanner();
									}
									catch(Exception ex)
									{
									}
								} 
							});
						}
					}
					catch(Exception ex)
					{
						
					}
				}
			}).start();
			
			// If the ID does not match, the row keeps its layout visibility; SetEvent has already
			// given it the click listener.
			if (CheckAdmin(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID,SettingMain.this)))
				((LinearLayout)findViewById(R.id.llyAdminStatistics)).setVisibility(LinearLayout.VISIBLE);
		} 
		catch (Exception e) 
		{
			if(AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
		}
	}
	
	/**
	 * 어드민 사용자 아이디인지 판별한다.
	 * @param adminID	사용자 아이디
	 * @return 존재하면 true, 그렇지 않으면 false.
	 */
	private boolean CheckAdmin(String adminID)
	{
		boolean bFlag = false;
		
		try
		{
			// ADMIN_ID holds IDs separated by '|', which must be escaped because split takes a
			// regex; for example "a|b" gives ["a","b"], so "b" returns true and "c" returns false.
			String[] admin = AppConfig.ADMIN_ID.split("\\|");
			for (int i = 0; i < admin.length; i++)
			{
				// A null adminID throws here, and the catch turns that into false.
				if (adminID.equals(admin[i]))
				{
					bFlag = true;
					break;
				}
			}
		} 
		catch (Exception e) 
		{
			bFlag = false;
		}
		
		return bFlag;
	}
	
	/**
	 * 헤드 버튼들을 설정한다.
	 */
	private void HeadButton()
	{
		try 
		{
			((Button)findViewById(R.id.btnBack)).setOnClickListener(click);
		} 
		catch (Exception e) 
		{
			if(AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
		}
	}
	
	/**
	 * 화면을 초기화한다.
	 */
	private void PageInit()
	{
		try
		{				
			SetEvent();
		}
		catch (Exception e) 
		{
			if(AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " SetContent() : Ex=" + e.getMessage());
		}		
	}

	/**
	 * 메뉴 항목들의 클릭 이벤트를 설정한다.
	**/
	private void SetEvent()
	{
		// The admin statistics row gets the listener even while hidden; it can only be clicked
		// once onCreate makes it visible.
		try
		{
			((LinearLayout)findViewById(R.id.llyAccount)).setOnClickListener(click);
			((LinearLayout)findViewById(R.id.llyNoti)).setOnClickListener(click);
			((LinearLayout)findViewById(R.id.llyCloudaccount)).setOnClickListener(click);
			((LinearLayout)findViewById(R.id.llyAdminStatistics)).setOnClickListener(click);
			((LinearLayout)findViewById(R.id.llyScreenkey)).setOnClickListener(click);
			((LinearLayout)findViewById(R.id.llyManager)).setOnClickListener(click);
			((LinearLayout)findViewById(R.id.llyTerms)).setOnClickListener(click);
			((LinearLayout)findViewById(R.id.llyPayment)).setOnClickListener(click);
			((LinearLayout)findViewById(R.id.llyPaymenthistory)).setOnClickListener(click);
			((LinearLayout)findViewById(R.id.llyHelp)).setOnClickListener(click);
			((Button)findViewById(R.id.btnMenu)).setOnClickListener(click);
		}
		catch (Exception e) 
		{
			if(AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
		}		
	}
	
	/**
	 * Dispatches on the clicked view's ID. Rows that need an account read the member ID from
	 * preferences at click time, so a login made on another screen counts without recreating this
	 * one.
	 */
	View.OnClickListener click = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			try
			{
				switch(v.getId())
				{
					case R.id.btnMenu:
					{
						// Operation logs are written on their own thread so the click is not held
						// up; btnMenu does nothing besides logging.
						new Thread(new Runnable(){
							public void run(){
								Common.InsertMemberOperationLog(SettingMain.this, "LSMU", "");
							}
						}).start();
						break;
					}
					case R.id.btnBack:
					{
						finish();
						// Called right after finish or startActivity so that this transition uses
						// the given animations.
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						
						break;
					}
					case R.id.llyAccount:
					{
						new Thread(new Runnable(){
							public void run(){
								Common.InsertMemberOperationLog(SettingMain.this, "LSMAS", "");
							}
						}).start();
						startActivity(new Intent(getApplicationContext(),Account.class));
						overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
						break;
					}
					case R.id.llyScreenkey:
					{
						new Thread(new Runnable(){
							public void run(){
								Common.InsertMemberOperationLog(SettingMain.this, "LSMSL", "");
							}
						}).start();
						
						// An empty stored member ID means no login, so instead of the screen a
						// dialog is shown whose OK button opens MemberLogin.
						String strMemberID = PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID,SettingMain.this);
						if (!Common.IsStringEmpty(strMemberID))
						{
							startActivity(new Intent(getApplicationContext(),MyPage_MyLookeyList_new.class));
							overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
						}
						else
						{
							AlertDialog.Builder alert = new AlertDialog.Builder(SettingMain.this);
							alert.setTitle(getString(R.string.app_name));
							alert.setMessage(getString(R.string.CommonCanUseLogin));
							alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() 
							{
						           public void onClick(DialogInterface dialog, int which) 
						           {
						        	    dialog.dismiss();
										Intent intent = new Intent(SettingMain.this, MemberLogin.class);
										startActivity(intent);
						           }
						    });
							alert.setIcon(R.drawable.icon);
							alert.show();
						}
						break;
					}
					case R.id.llyManager:
					{
						String strMemberID = PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID,SettingMain.this);
						if (!Common.IsStringEmpty(strMemberID))
						{
							// The manager screen needs both a login and a "Y" premium flag; this
							// call returns only after the server replies or the retries run out.
							if (CheckPremiumUserJSonData(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID,SettingMain.this)))
							{
								new Thread(new Runnable(){
									public void run(){
										Common.InsertMemberOperationLog(SettingMain.this, "LSMAM", "");
									}
								}).start();
								
								startActivity(new Intent(getApplicationContext(), ManagerAgentList.class).putExtra("type", "C"));
								
								overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
							}
							else
							{
								// A non-premium result or a failed check logs a different code and
								// offers the premium dialog instead.
								new Thread(new Runnable(){
									public void run(){
										Common.InsertMemberOperationLog(SettingMain.this, "LSMAMN", "");
									}
								}).start();
								PreminumDialog();
							}
						}
						else
						{
							AlertDialog.Builder alert = new AlertDialog.Builder(SettingMain.this);
							alert.setTitle(getString(R.string.app_name));
							alert.setMessage(getString(R.string.CommonCanUseLogin));
							alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() 
							{
						           public void onClick(DialogInterface dialog, int which) 
						           {
						        	    dialog.dismiss();
										Intent intent = new Intent(SettingMain.this, MemberLogin.class);
										startActivity(intent);
						           }
						    });
							alert.setIcon(R.drawable.icon);
							alert.show();
						}
												
						break;
					}
					case R.id.llyTerms:
					{
						// The terms, payment, payment history, help and admin statistics rows open
						// their screens with no login check and no operation log.
						Intent intent = new Intent(SettingMain.this, TermsofService.class);
						startActivity(intent);
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						break;
					}
					case R.id.llyPayment:
					{
						Intent intent = new Intent(SettingMain.this, Premium.class);
						startActivity(intent);
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						break;
					}
					case R.id.llyPaymenthistory:
					{
						Intent intent = new Intent(SettingMain.this, PurchaseHistory.class);
						startActivity(intent);
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						break;
					}
					case R.id.llyNoti:
					{
						new Thread(new Runnable(){
							public void run(){
								Common.InsertMemberOperationLog(SettingMain.this, "LSMNS", "");
							}
						}).start();
						
						Intent intent = new Intent(SettingMain.this, Notification.class);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
						break;
					}
					case R.id.llyHelp:
					{
						Intent intent = new Intent(SettingMain.this, Help.class);
						startActivity(intent);
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						break;
					}
					case R.id.llyCloudaccount:
					{
						new Thread(new Runnable(){
							public void run(){
								Common.InsertMemberOperationLog(SettingMain.this, "LSMCS", "");
							}
						}).start();
						
						String strMemberID = PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID,SettingMain.this);
						if (!Common.IsStringEmpty(strMemberID))
						{
							Intent intent = new Intent(SettingMain.this, CloudAccount.class);
							startActivity(intent);
							overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						}
						else
						{
							AlertDialog.Builder alert = new AlertDialog.Builder(SettingMain.this);
							alert.setTitle(getString(R.string.app_name));
							alert.setMessage(getString(R.string.CommonCanUseLogin));
							alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() 
							{
						           public void onClick(DialogInterface dialog, int which) 
						           {
						        	    dialog.dismiss();
										Intent intent = new Intent(SettingMain.this, MemberLogin.class);
										startActivity(intent);
						           }
						    });
							alert.setIcon(R.drawable.icon);
							alert.show();
						}
						break;
					}
					case R.id.llyAdminStatistics:
					{
						// Reachable only once onCreate has shown the row, which means the stored
						// member ID is an admin ID.
						Intent intent = new Intent(SettingMain.this, AdminStatistics.class);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
						break;
					}
				}
			}
			catch (Exception e) 
			{
				// An exception from any click is caught, so the screen stays open; it is logged
				// only when debug logging is on.
				if(AppConfig.Debuage)
					Log.e("RIVS", getClass().getName() + " OnClickListener() : Ex=" + e.getMessage());
			}
		}
	};
	
	@Override
	public void onBackPressed() 
	{
	    super.onBackPressed();
	    // Uses the same slide animation as the back button, so both ways of leaving look alike.
	    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	@Override
	protected void onDestroy()
	{
		// adView is null unless SetBanner got as far as creating it, which happens only for a
		// member not reported as premium.
		if (adView != null)
		{
			adView.destroy();
			adView = null;
		}
		super.onDestroy();
	}
	
	private void PreminumDialog()
	{
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(SettingMain.this);
		// The dialog can't be cancelled with the back key or an outside tap, so the member must
		// choose OK, which opens Premium, or Cancel.
		alt_bld.setCancelable(false).setPositiveButton(getString(R.string.Ok),new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				startActivity(new Intent(getApplicationContext(), Premium.class));
				dialog.dismiss();
			}
		}).setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.dismiss();
			}
		});
		AlertDialog alert = alt_bld.create();
		// Title for AlertDialog
		alert.setTitle(getString(R.string.Thisisapremiumservice));
		// Icon for AlertDialog
		alert.setIcon(R.drawable.icon);
		alert.show();
	}
	
	/**
	 * 프리미엄 사용자 여부<br>
	 * <p>
	 * 온라인으로 체크한다.
	**/
	private boolean CheckPremiumUserJSonData(String memberId)
	{
		JSONObject jsonObject = null;
		StringBuilder sbQuery = null;
		int nCnt = 0;
		boolean bFlag = false;
		
		try
		{
			String strMT = "CheckPremiumUser";
			sbQuery = new StringBuilder();
			String strUrl 		= AppConfig.srtDomain[1];
			String strQuery 	= "MT=%s&PV=%s";
					// The request body is "MT=CheckPremiumUser&PV=" followed by the member ID; a
					// null ID is appended as the text "null".
					strQuery 	= String.format(strQuery, strMT, sbQuery.append(memberId));
			
			// One request is sent first, and the loop resends only while the reply is empty. With
			// WHILE_COUNT of 3, after four more empty replies nCnt is 4, which exceeds 3, so the
			// error dialog is shown and the loop stops after five requests in all.
			String strJson 		= Common.SendHtmlPage(strUrl, strQuery, true);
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
				            @Override  
				            public void onClick(DialogInterface dialog, int which) 
				            {  
								
				            }  
				        });  
				           alert.show();
				           break;
					}
				}
			}
			
			// If the reply is still empty after the retries, parsing is skipped and the result
			// stays false.
			if (!Common.IsStringEmpty(strJson))
			{
				jsonObject = new JSONObject(strJson);
				// The "Table" value is itself JSON array text, and only its first row is read.
				JSONArray jArr = new JSONArray(jsonObject.getString("Table"));
				
				String PremiumYN = jArr.getJSONObject(0).getString("PremiumYN").toString();
				// Only the exact string "Y" counts as premium, so "y" or "N" give false.
				if (PremiumYN.equals("Y"))
					bFlag = true; //프리미엄계약
				else
					bFlag = false;
			}
		}
		catch(Exception ex)
		{
			// Malformed JSON, a missing "Table" or PremiumYN key, or an empty array all end here
			// as not premium.
			bFlag = false;
		}
		
		return bFlag;
	}
	
	private void SetBanner()
	{
		try
		{
			llyBanner = (LinearLayout)findViewById(R.id.llyBanner);
			
			adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
			
			// Clearing the container first keeps a second call from stacking a second banner.
			llyBanner.removeAllViews();
			llyBanner.addView(adView);
			adView.loadAd(new AdRequest());
			
			// Every callback is empty, so a load that fails leaves the container holding an ad
			// view with no ad and triggers no retry.
			adView.setAdListener(new AdListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                }

                @Override
                public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
                }

                @Override
                public void onPresentScreen(Ad ad) {
                }

                @Override
                public void onDismissScreen(Ad ad) {
                }

                @Override
                public void onLeaveApplication(Ad ad) {
                }
            });
		} 
		catch (Exception e) 
		{
			if(AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
		}
	}
}
