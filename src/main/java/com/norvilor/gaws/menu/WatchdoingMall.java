/*
 * Shows the site's mall page in a WebView with JavaScript enabled. onCreate sets the layout and
 * calls Common.SetActivityData, then PageInit loads the page and HeadButton wires the back button.
 * The header back button and the system back key both close the activity with the same slide
 * animation, and onDestroy frees the WebView.
 */
package com.norvilor.gaws.menu;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;

/**
 * The shop (slide menu 11, the third home banner): its page on the web site in a WebView.
 */
public class WatchdoingMall extends Activity 
{	
	private WebView webview;
	/**
	 * Built when the object is created: the first entry of AppConfig.srtDomain followed by the
	 * fixed mall path.
	 */
	private String MallUrl = AppConfig.srtDomain[0] + "/Front/Mall/Main.aspx";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
        {		
			super.onCreate(savedInstanceState);  
			setContentView(R.layout.menu_watchdoingmall); 
		
			Common.SetActivityData(this);		              
	        
			PageInit(); 
			HeadButton();   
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
			((Button)findViewById(R.id.btnBack)).setOnClickListener(click);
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
           webview = (WebView) findViewById(R.id.wvMain);
           webview.getSettings().setJavaScriptEnabled(true);
           // Links stay inside this WebView.
           webview.setWebViewClient(new WebViewClient());
           // Only the start page is loaded here. Later navigation happens inside the WebView.
           webview.loadUrl(MallUrl);
        }
        catch(Exception e)
        {
           if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName()+" PageInit() : Ex=" + e.getMessage());
        }        
    }
	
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
 						// Called right after finish so that the closing uses this animation: this
 						// screen slides out to the right while the previous one slides in from the
 						// left.
 						overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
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
	
	@Override  
    protected void onDestroy() 
	{
		super.onDestroy();
		
		try
		{
            // webview is still null if PageInit threw before findViewById. Setting it to null
            // after destroy keeps any later call from reaching the freed view. Errors from destroy
            // are ignored.
            if (webview != null) 
            {
                webview.destroy();
                webview = null;
            }
		}
		catch(Exception exp)
		{ 
		}
	}
	
	public void onBackPressed() 
	{     
		super.onBackPressed();
		
		// Gives the system back key the same slide-out animation as btnBack.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);	
	}	
}
