/*
 * Shows a pushed notice in a dialog-styled activity. onCreate hides the title bar and sets the
 * layout, then PageInit reads the actionType, url, title and msg extras into the views and into
 * two fields. The single listener click serves both buttons, and those two fields decide in it
 * whether OK opens the link. Exceptions are only logged, and only when AppConfig.Debuage is set,
 * so a failure leaves a partly filled dialog open.
 */
package com.norvilor.gaws.menu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;

/**
 * A pushed notice as a dialog: its title and HTML message. actionType "O" shows OK only; "YN"
 * shows OK (opens url) and Cancel.
 */
public class PushDialog extends Activity 
{	
	/**
	 * Kept from the intent so the click handler can tell a "YN" notice from any other. It is null
	 * when the extra is missing.
	 */
	private String strActionType;
	/**
	 * The link that OK opens. It is used only when the action type is "YN".
	 */
	private String strUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);  
		try
        {		
			// Must come before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.menu_push_dialog); 
	        
			PageInit(); 
		} 
		catch (Exception e) 
		{
			if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName()+" onCreate() : Ex=" + e.getMessage());
		}    	
	}
	
	private void PageInit()
    {
        try
        {   
        	Intent intent = getIntent();
        	strActionType = intent.getStringExtra("actionType");
        	strUrl = intent.getStringExtra("url");
        	
        	// A null title or message is shown as empty text. The message is parsed as HTML, so
        	// tags in it format the text instead of appearing.
        	String strTitle = intent.getStringExtra("title");
        	String strMsg = intent.getStringExtra("msg");
        	
        	((TextView)findViewById(R.id.txtNoticeTitle)).setText(strTitle == null ? "" : strTitle);
        	((TextView)findViewById(R.id.txtNoticeContent)).setText(Html.fromHtml(strMsg == null ? "" : strMsg));
        	
        	// Per the click handler, btnButton1 acts as Cancel and btnButton2 as OK.
        	Button btnCancel = (Button)findViewById(R.id.btnButton1);
        	Button btnOk = (Button)findViewById(R.id.btnButton2);
        	btnCancel.setOnClickListener(click);
        	btnOk.setOnClickListener(click);
        	
        	// "O" has one button; "YN" has both.
        	if(!"YN".equals(strActionType))
        	{
        		// Any action type other than "YN" hides Cancel and its divider, leaving OK alone.
        		// This includes "O", a missing extra or an unknown value.
        		btnCancel.setVisibility(View.GONE);
        		((LinearLayout)findViewById(R.id.llyDivider)).setVisibility(View.GONE);
        	}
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
 					case R.id.btnButton1:
		        	{
 						// Cancel closes the dialog without opening anything.
 						finish();
		        		break;
		        	}
 					case R.id.btnButton2:
 					{
 						// The link is opened only for a "YN" notice with a non-empty url. For "O",
 						// or for "YN" without a url, OK just closes the dialog.
 						if("YN".equals(strActionType) && !Common.IsStringEmpty(strUrl))
 						{
 							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)));
 						}
 						finish();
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
}
