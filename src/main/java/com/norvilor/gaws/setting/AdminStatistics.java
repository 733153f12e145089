/*
 * Shows a statistics page in a WebView with JavaScript enabled. A progress dialog covers the
 * screen from creation until the first page finishes loading. Links clicked inside the page load
 * in the same WebView instead of being handed to another app, and the header back button closes
 * the activity.
 */
package com.norvilor.gaws.setting;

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

public class AdminStatistics extends Activity {

	
	private ProgressDialog pd;
	private WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.setting_adminstatistics);
			// pd must exist before PageInit starts the load, because onPageFinished dismisses it.
			pd = new ProgressDialog(AdminStatistics.this, R.style.NewLoading);
			Common.WD_ProgressBar(this, pd, false);
			
			PageInit();
			HeadButton();
		} catch (Exception e) {
			if (AppConfig.Debuage)Log.e("RIVS",  getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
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
			webview = (WebView)findViewById(R.id.wvMain);  
			
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			webview.loadUrl("http://admin.stats.example/Back/Statistics/Total.aspx");
			
			// loadUrl returns before the page has loaded, so this client, set right after, still
			// receives the callbacks for the first page.
			webview.setWebViewClient(new WebViewClientClass());
			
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
	}	
	
	
	@Override
	protected void onDestroy() {
		// Dismissing a dialog that is still showing stops it from outliving the window when the
		// activity closes before the page finishes.
		if (pd != null && pd.isShowing())
			pd.dismiss();
		super.onDestroy();
	}
	
	private class WebViewClientClass extends WebViewClient {  
	    @Override  
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        // Loading the URL in this view and returning true keeps navigation inside the WebView.
	        view.loadUrl(url);  
	        return true;  
	    }  
	    
	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	// Fires for each finished page; after the first, it dismisses a dialog that is already
	    	// hidden.
	    	if (pd != null)
	    		pd.dismiss();
	    }
	}  	
	
	/** OnClickListener */
	View.OnClickListener click = new View.OnClickListener() {                  
		@Override                 
		 public void onClick(View v) {
			try {
				switch(v.getId()) {
					case R.id.btnBack :
						finish();
						break;
				}					
			} catch(Exception ex) {
				if (AppConfig.Debuage)
					Log.e("RIVS", getClass().getName() + " OnClickListener() : Ex=" +ex.getMessage());
			}
		}						           
	};		
}
