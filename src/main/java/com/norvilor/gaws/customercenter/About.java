/*
 * Shows the running app's version and the newest version known from the server, with a back
 * button. onCreate sets the layout, registers the screen with Common.SetActivityData, fills both
 * text lines in PageInit and wires the back button in HeadButton. A failure in any step is only
 * logged, and only when AppConfig.Debuage is on.
 */
package com.norvilor.gaws.customercenter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;

/**
 * About screen: the version of this app and the latest one the server reported at start-up.
 */
public class About extends Activity 
{	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
        {		
			super.onCreate(savedInstanceState);  
			setContentView(R.layout.customercenter_about); 
		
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
        	((TextView)findViewById(R.id.txtCurrentVersion)).setText(getString(R.string.CurrentversionText) + " " + getString(R.string.CVersion));
        	((TextView)findViewById(R.id.txtLatestVersion)).setText(getString(R.string.LatestversionText) + " " + AppConfig.LatestVersionText);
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
 						// Slides the closing screen out to the right; onBackPressed gives the Back
 						// key the same exit.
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
	
	public void onBackPressed() 
	{     
		super.onBackPressed();
		
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);	
	}	
}
