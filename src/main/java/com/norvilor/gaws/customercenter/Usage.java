/*
 * Shows a web page inside a WebView with a loading dialog, using a caller-supplied BannerUrl extra
 * when present and the built-in address otherwise. onCreate picks the address, inflates the layout
 * and shows the dialog, then PageInit configures and loads the WebView and HeadButton wires the
 * back button. The WebViewClient keeps followed links inside the view and dismisses the dialog
 * when a page finishes, and onDestroy tears both down.
 */
package com.norvilor.gaws.customercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;

public class Usage extends Activity 
{	
	private WebView webview;
	private ProgressDialog pd;
	/**
	 * Default address, replaced in onCreate by a non-empty BannerUrl extra; it must be settled
	 * before PageInit loads it.
	 */
	private String UsageUrl ="http://blog.example/PostList.nhn?blogId=usageguide&categoryNo=11";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
        {		
			super.onCreate(savedInstanceState); 
			
			// Read before the layout is set; a null or empty extra leaves the default address in
			// place.
			String BannerUrl=this.getIntent().getStringExtra("BannerUrl");
			if(!Common.IsStringEmpty(BannerUrl))
			{
				UsageUrl=BannerUrl;
			}
			
			setContentView(R.layout.customercenter_usage); 	
			
			// The loading dialog stays up until onPageFinished or onDestroy dismisses it.
			pd = new ProgressDialog(Usage.this,R.style.NewLoading);
			Common.WD_ProgressBar(Usage.this, pd, true);		              
	        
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
			Button btnTemp = null;
			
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
           webview = (WebView) findViewById(R.id.wvMain);
           // JavaScript is enabled and zoom set to the farthest density before loading; the client
           // set right after loadUrl is what hides the loading dialog once a page finishes.
           webview.getSettings().setJavaScriptEnabled(true);
           webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
           webview.loadUrl(UsageUrl);
           webview.setWebViewClient(new WebViewClientClass());
           
           SetEvent(); 
           
        }
        catch(Exception e)
        {
           if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName()+" SetContent() : Ex=" + e.getMessage());
        }        
    }
	
	private void SetEvent()
    {
        try
        {
        
        }
        catch(Exception e)
        {
           if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName()+" HeadButton() : Ex=" + e.getMessage());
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
 						overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
		        		break;
		        	}
		        	case R.id.btnMenu:
		        	{
		        		new Thread(new Runnable() 
		        		{
         		            public void run() 
         		            {                 		            	
         		            	Common.InsertMemberOperationLog(Usage.this, "LSMU", "");
         		            }
                         }).start(); 
                         
		        		  
		        		openOptionsMenu();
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
            // Dismisses the dialog if the page never finished loading, then clears, empties and
            // destroys the WebView and drops the reference.
            if (pd != null && pd.isShowing())
            {
            	pd.dismiss();
            }
            if (webview != null) 
            {
            	webview.clearView();
            	webview.clearCache(true);
            	webview.removeAllViews();
                webview.destroy();
                webview = null;
            }
		}
		catch(Exception exp)
		{ 
			
		}
	}
	
	private class WebViewClientClass extends WebViewClient 
	{  
	    @Override 
	    public boolean shouldOverrideUrlLoading(WebView view, String url) 
	    {
	        // Loads every followed link in this same WebView; returning true tells the WebView
	        // that the app has handled the URL itself.
	        view.loadUrl(url);
	        return true;
	    }
	    
	    @Override
	    public void onPageFinished(WebView view, String url) 
    	{
	    	// Runs for every finished page, including later link navigations, so dismiss is called
	    	// again each time.
	    	if(pd!=null)
			{
				pd.dismiss();	
			}
    	}
	}  
	
	public void onBackPressed() 
	{     
		super.onBackPressed();
		
		// Uses the same slide transition as the back button.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);	
	}	
}
