/*
 * Shows the privacy policy and the terms of service, fetched from the server for the device's
 * language code. onCreate asks for one text holding both parts separated by "^^". The part before
 * the separator goes to the privacy policy view and the part after it to the terms view. The back
 * button and the system back key both close the screen with the same slide animation.
 */
package com.norvilor.gaws.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;

public class TermsofService extends Activity
{
	/** 
	 * 화면 시작시
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);	 
			setContentView(R.layout.setting_termsofservice);
			
			Common.SetActivityData(this); 
			HeadButton();
			
			// The fetch runs inside onCreate, so the texts are filled only after a reply arrives
			// or the retries end.
			String policyAndTerms = GetPrivatePolicy();
			// For "P^^T", index 0 is "P" and index 1 is "T". With no "^^" in the reply, including
			// an empty reply, reading index 1 throws; the catch logs it and both text views keep
			// their layout text.
			String terms = policyAndTerms.split("\\^\\^")[1];
			String policy = policyAndTerms.split("\\^\\^")[0];
			((TextView)findViewById(R.id.txtPrivacyPolicy)).setText(policy);
			((TextView)findViewById(R.id.txtTerms)).setText(terms);
		} 
		catch (Exception e) 
		{
			if(AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
		}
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
	
	View.OnClickListener click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			try
			{
				switch(v.getId())
				{
					case R.id.btnMenu:
					{
						new Thread(new Runnable(){
							public void run(){
								Common.InsertMemberOperationLog(TermsofService.this, "LSMU", "");
							}
						}).start();
						
						openOptionsMenu();
						break;
					}
					case R.id.btnBack:
					{
						finish();
						// Leaving slides the screen out to the right, as onBackPressed does.
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						
						break;
					}
				}
			}
			catch (Exception e) 
			{
				if(AppConfig.Debuage)
					Log.e("RIVS", getClass().getName() + " OnClickListener() : Ex=" + e.getMessage());
			}
		}
	};
	
	/** 
	 * 개인정보 처리방침과 이용약관을<br>
	 * <p>
	 * 온라인으로 가져온다.
	**/
	private String GetPrivatePolicy()
	{
		StringBuilder sbQuery = null;
		int nCnt = 0;
		String strJson = "";
		
		try
		{
			String strMT = "GetPrivatePolicy";
			sbQuery = new StringBuilder();
			String strUrl 		= AppConfig.srtDomain[1];
			String strQuery 	= "MT=%s&PV=%s";
					// The request body is "MT=GetPrivatePolicy&PV=" followed by the language code
					// from Common.GetLanCode.
					strQuery 	= String.format(strQuery, strMT, sbQuery.append(Common.GetLanCode(this)));
			
			strJson 		= Common.SendHtmlPage(strUrl, strQuery, true);
			// The request is resent while the reply is empty. After more than WHILE_COUNT retries
			// a connection-error dialog is shown, the loop stops, and the empty string goes back
			// to onCreate.
			while (Common.IsStringEmpty(strJson))
			{
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				nCnt++;
				if (Common.IsStringEmpty(strJson))
				{
					if (nCnt > AppConfig.WHILE_COUNT)
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(this);  
				        alert.setTitle(getString(R.string.app_name));  
				        alert.setMessage(getString(R.string.InfoConnectionError));  
				        alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() 
				        {  
				            @Override  
				            public void onClick(DialogInterface dialog, int which) 
				            {  
								
				            }  
				        });  
				        alert.setIcon(R.drawable.icon);
				        alert.show();
				        break;
					}
				}
			}
		}
		catch(Exception ex)
		{
			// After an exception, the method returns whatever strJson last held, which is the
			// initial empty string if no reply was stored.
			if(AppConfig.Debuage)
				Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + ex.getMessage());
		}
		
		return strJson;
	}
	
	@Override
	public void onBackPressed() 
	{
	    super.onBackPressed();
	    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
