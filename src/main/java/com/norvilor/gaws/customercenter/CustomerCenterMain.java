/*
 * Shows a menu screen of support entries, each of which logs a usage code on its own thread and
 * then opens another screen, with a back button that closes it. onCreate inflates the layout,
 * wires the listeners through PageInit, SetEvent and HeadButton, then starts a background thread
 * that asks the server whether the stored member is premium. When the reply says not premium,
 * SetBanner builds the banner ad on the UI thread, and onDestroy releases that ad view. Feedback
 * is gated by a stored member id; without one, a dialog offers the login screen.
 */
package com.norvilor.gaws.customercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.besttip.BoardFrame;
import com.norvilor.gaws.feedback.FeedbackMain;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.setting.Faq;
import com.norvilor.gaws.setting.TermsofService;
import com.norvilor.gaws.utils.PreferencesInfo;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerCenterMain extends Activity 
{	
	/**
	 * Container the ad view is inserted into; it is looked up only when SetBanner runs.
	 */
	private LinearLayout llyBanner;
	/**
	 * Created only when the member is not premium; otherwise it stays null, which onDestroy checks
	 * before destroying it.
	 */
	private AdView adView;    
	private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
        {		
			super.onCreate(savedInstanceState);  
			// setContentView must come before PageInit and HeadButton, since both look up views by
			// id and would get null before the layout exists.
			setContentView(R.layout.customercenter_main); 
		
			Common.SetActivityData(this);		              
	        
			PageInit(); 
			HeadButton();   
			
			// The premium check does network I/O, so it runs off the UI thread; its boolean result
			// is not used and any exception is swallowed, so its only visible effect is the banner
			// it may post back.
			new Thread(new Runnable() 
	        {
	    		public void run() 
	    		{ 
	    			try
	    	         {	    		
		    			CheckPremiumUserJSonData(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, CustomerCenterMain.this));
	    	         }
	    	         catch(Exception e)
	    	         {	    	        
	    	         }     	        
	    		}
	    	}).start();
				
	    		
		} 
		catch (Exception e) 
		{
			if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName()+" onCreate() : Ex=" + e.getMessage());
		}    	
	}
	
	private void HeadButton()
	{	
		try
		{
			Button btnTemp = null;
			
			// Ids of header buttons that share the click listener; a failed lookup throws inside
			// the loop, and the catch then stops wiring any later ids.
			int arr[] = {
						 R.id.btnBack
							};
			
			for (int idx : arr) 
			{				
				btnTemp = (Button)findViewById(idx);
				btnTemp.setOnClickListener(click);	
			}
		}
		catch(Exception e)
		{
			if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName()+" HeadButton() : Ex=" + e.getMessage());
		}
	}
	
	private void PageInit()
    {
        try
        {   
           SetEvent(); 
          
        }
        catch(Exception e)
        {
           if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName()+" SetContent() : Ex=" + e.getMessage());
        }        
    }
	
	private void SetEvent()
    {
        // Every row shares one listener that dispatches on the view id; the usage row and its
        // spacer are made visible only for one language code, and for any other code the layout's
        // own visibility applies.
        try
        {
        	((LinearLayout)findViewById(R.id.llyUsage)).setOnClickListener(click); 
        	((LinearLayout)findViewById(R.id.llyHelp)).setOnClickListener(click); 
        	((LinearLayout)findViewById(R.id.llyAbout)).setOnClickListener(click); 
        	((LinearLayout)findViewById(R.id.llyTerms)).setOnClickListener(click); 
        	((LinearLayout)findViewById(R.id.llyFeedback)).setOnClickListener(click); 
        	((LinearLayout)findViewById(R.id.llyBestTip)).setOnClickListener(click);
        	
        	
        	//Check LanCode for ShowUsage
        	if(Common.GetLanCode(this).equals("1042")) // Korean
        	{
        		((LinearLayout)findViewById(R.id.llyUsage)).setVisibility(LinearLayout.VISIBLE);
        		((LinearLayout)findViewById(R.id.llyUsageSpace)).setVisibility(LinearLayout.VISIBLE);
        	}
        }
        catch(Exception e)
        {
           if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName()+" HeadButton() : Ex=" + e.getMessage());
        }        
    }
	
	/**
	 * Shared by the header button and all menu rows; each case except back and menu logs its own
	 * operation code on a new thread and then starts the target screen with a slide transition.
	 */
	View.OnClickListener click = new View.OnClickListener()  
 	{
 		public void onClick(View v)  
 		{ 
 			try
 			{
 				switch (v.getId())
 				{	
 					case R.id.btnBack:
		        	{
 						finish(); 						
 						// Called right after finish so that closing uses the slide animation
 						// instead of the default.
 						overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
		        		break;		        		
		        	}	
		        	case R.id.btnMenu:
		        	{
		        		// Logging runs on a new thread so the network call does not block the
		        		// click handler.
		        		new Thread(new Runnable() 
		        		{
         		            public void run() 
         		            {                 		            	
         		            	Common.InsertMemberOperationLog(CustomerCenterMain.this, "LSMU", "");
         		            }
                         }).start(); 
		        		
		        		openOptionsMenu();
		        		
                    	break;
                    }
		        	case R.id.llyUsage:
		        	{  
		        		new Thread(new Runnable() 
		        		{
         		            public void run() 
         		            {                 		            	
         		            	Common.InsertMemberOperationLog(CustomerCenterMain.this, "LSMHT", "");
         		            }
                         }).start(); 
		        		
		        		Intent intent = new Intent(CustomerCenterMain.this,Usage.class);
 				    	startActivity(intent); 	
 				    	overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
						
						break;
					}
				    case R.id.llyHelp:
				    {
				    	new Thread(new Runnable() 
				    	{
        		            public void run() 
        		            {                		              
        		            	Common.InsertMemberOperationLog(CustomerCenterMain.this, "LSMAQ", "");
        		            }
                        }).start(); 
				    	
				    	Intent intent = new Intent(CustomerCenterMain.this,Faq.class);
						startActivity(intent); 	
						overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
				    	
						break;
					}
				    case R.id.llyBestTip:
				    {
				    	new Thread(new Runnable() 
				    	{
        		            public void run() 
        		            {                		              
        		            	Common.InsertMemberOperationLog(CustomerCenterMain.this, "LSMBT", "");
        		            }
                        }).start(); 
				    	
				    	Intent intent = new Intent(CustomerCenterMain.this,BoardFrame.class);
						startActivity(intent); 	
						overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
				    	
						break;
					}
				    case R.id.llyTerms:
				    {				    	
				    	new Thread(new Runnable() 
				    	{
        		            public void run() 
        		            {                		              
        		            	Common.InsertMemberOperationLog(CustomerCenterMain.this, "LSMTC", "");
        		            }
                        }).start(); 
				    	
				    	Intent intent = new Intent(CustomerCenterMain.this,TermsofService.class);
						startActivity(intent); 
						overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
				    	
						break;
					}
				    case R.id.llyAbout:
				    {
				    	new Thread(new Runnable() 
				    	{
        		            public void run() 
        		            {                		              
        		            	Common.InsertMemberOperationLog(CustomerCenterMain.this, "LSMAI", "");
        		            }
                        }).start(); 
				    	
				    	Intent intent = new Intent(CustomerCenterMain.this,About.class);
				    	startActivity(intent);  
				    	overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
				    	
						break;
					 }
				    case R.id.llyFeedback:
				    {
				    	new Thread(new Runnable() 
				    	{
        		            public void run() 
        		            {                		              
        		            	Common.InsertMemberOperationLog(CustomerCenterMain.this, "LSMFB", "");
        		            }
                        }).start(); 
				    	
				    	//feedback is only for logged-in members
				    	
				    	String strMemberId = PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, CustomerCenterMain.this);
				    	// An empty stored member id means no login: a dialog is shown whose OK
				    	// button opens MemberLogin without the slide transition; otherwise
				    	// FeedbackMain opens directly.
				    	if(Common.IsStringEmpty(strMemberId))
				    	{
					   		AlertDialog.Builder alert = new AlertDialog.Builder(CustomerCenterMain.this);
					   		alert.setTitle(getString(R.string.app_name));
					   		alert.setMessage(getString(R.string.CommonCanUseLogin));   		
				    		alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener()
				    		{
				    			public void onClick(DialogInterface dialog, int which)
				    			{   		        					
				    				dialog.dismiss(); 
				    				Intent intent = new Intent(CustomerCenterMain.this,MemberLogin.class);
				    				startActivity(intent); 
				    				
				    			}
				    		});
				    		alert.setIcon(R.drawable.icon);
				    		alert.show(); 
				    	}
				    	else
				    	{
				    		Intent intent = new Intent(CustomerCenterMain.this,FeedbackMain.class);
				    		startActivity(intent);
				    		overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
				    	}
						
						break;
					}
				}  
				
 			}
 			catch(Exception e)
 			{
 				if(AppConfig.Debuage)Log.e("RIVS", getClass().getName()+" OnClickListener() : Ex=" + e.getMessage());
 			}
		}
	};
	
	/**
	 * Runs on the background thread started in onCreate. Sends the method name CheckPremiumUser
	 * with the member id as PV to the second configured domain, then reads PremiumYN from the
	 * first row of the Table array in the JSON reply. Returns true only when that value is exactly
	 * Y; for any other value it posts SetBanner to the UI thread and returns false, as it also
	 * does when any exception is caught.
	 */
	private boolean CheckPremiumUserJSonData(String MemberID)
    {	
		StringBuilder sbQuery = null;
		JSONObject jsonObject = null;
		JSONArray jsonArray = null;
		boolean bflag=false;
		
		try
		{
			boolean bret=false;
			sbQuery = new StringBuilder();
			String SendUrl=AppConfig.srtDomain[1];
			String SendArgument="MT=%s&PV=%s";			
			// sbQuery starts empty, so append yields just the id, and a null id becomes the text
			// null; for the id abc the argument is MT=CheckPremiumUser&PV=abc.
			String argument=String.format(SendArgument, "CheckPremiumUser",sbQuery.append(MemberID));	
			
			int i=0;//check loop count
			
			String JsonData=Common.SendHtmlPage(SendUrl, argument,true);
			
			// The loop ends either when a non-empty reply is parsed or through the break after the
			// retry limit. If WHILE_COUNT were 3, retries with i at 1, 2 and 3 that still come
			// back empty keep looping, and the retry that sets i to 4 breaks, so five requests are
			// sent in total, which is WHILE_COUNT plus two.
			while(bret==false)//retries until data arrives or the retry limit is passed
			{
				if(Common.IsStringEmpty(JsonData))
				{					
					JsonData=Common.SendHtmlPage(SendUrl, argument,true);
					
					i=i+1;
					
					if(Common.IsStringEmpty(JsonData))
					{
						if(i>AppConfig.WHILE_COUNT)//give up after WHILE_COUNT retries
						{
							AlertDialog.Builder alert = new AlertDialog.Builder(getApplicationContext());
				    		alert.setTitle(getString(R.string.app_name));
				    		alert.setMessage(getString(R.string.InfoConnectionError));   		
				    		alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener()
				    		{
				    			public void onClick(DialogInterface dialog, int which)
				    			{      		        					
				    				
				    			}
				    		});
				    		alert.show();
				    		
				    		break;//end loop
						}
					}					
				}	
				
				// The reply may come from the first request or from a retry; parse errors,
				// including an empty Table array, jump to the outer catch and the method returns
				// false.
				if(!Common.IsStringEmpty(JsonData))
				{
					bret=true;
					
					jsonObject = new JSONObject(JsonData);
					jsonArray = new JSONArray(jsonObject.getString("Table"));					
					
					String PremiumYN=jsonArray.getJSONObject(0).getString("PremiumYN").toString();
					
					if(PremiumYN.equals("Y"))
					{
						bflag=true;						
					}
					else
					{
						// Views may only be touched on the UI thread, so the banner setup is
						// posted there from this worker thread.
						runOnUiThread(new Runnable() { 
					       	 public void run() {   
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
			}//end while loop
			
			return bflag;
		}
		catch(Exception e)
		{			
			
		}
		
		return bflag;
	}
	
	/**
	 * Builds a standard-size banner AdView, replaces whatever llyBanner holds with it and starts
	 * loading a default request; it must run on the UI thread. The attached listener's callbacks
	 * have empty bodies.
	 */
	private void SetBanner()
	{
		try
        {
	       	 llyBanner=(LinearLayout)findViewById(R.id.llyBanner);
	    	 
			 // Create the adView
	         adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID); 
	         
	         // Add the adView to it
	         llyBanner.removeAllViews();
	         llyBanner.addView(adView);
	         
	         // Initiate a generic request to load it with an ad
	         AdRequest adRequest = new AdRequest();
	         
	         adView.loadAd(adRequest);
	         
	         adView.setAdListener(new AdListener() {
				@Override
				public void onDismissScreen(Ad arg0) {
					
				}
	
				@Override
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
					
				}
	
				@Override
				public void onLeaveApplication(Ad arg0) {
					
				}
	
				@Override
				public void onPresentScreen(Ad arg0) {
					
				}
	
				@Override
				public void onReceiveAd(Ad arg0) {
					
				}
			});
       }
       catch(Exception e)
       {
          if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName()+" onCreate() : Ex=" + e.getMessage());
       }		
	}
	
	@Override
	protected void onDestroy()
	{
		// adView is set only if SetBanner ran, so it may be null here; it is destroyed before
		// super.onDestroy and the reference is cleared.
		if (adView != null)
		{
			adView.destroy();
			adView = null;
		}
		super.onDestroy();
	}
	
	public void onBackPressed() 
	{     
		super.onBackPressed();
		
		// Uses the same slide transition as the back button so that both ways of leaving look
		// alike.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);		
	}	
}
