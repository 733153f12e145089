/*
 * Shows the introduction screen with a back button and a share button. onCreate sets the layout,
 * registers the screen with Common.SetActivityData, wires the share button in PageInit and the
 * back button in HeadButton. Both buttons go to one listener that acts by view id. Failures are
 * only logged, and only when AppConfig.Debuage is on.
 */
package com.norvilor.gaws.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;

/**
 * The app's introduction (slide menu 8). Share sends the introduction and the home page to a
 * friend through whatever app the user picks.
 */
public class Introduce extends Activity 
{	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
        {		
			super.onCreate(savedInstanceState);  
			setContentView(R.layout.menu_introduce); 
		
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
        	((Button)findViewById(R.id.btnAction)).setOnClickListener(click);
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
 						overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
		        		break;
		        	}
 					case R.id.btnAction:
 					{
 						// A plain-text ACTION_SEND reaches any app that accepts shared text.
 						Intent intent = new Intent(Intent.ACTION_SEND);
 						intent.setType("text/plain");
 						intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.vintroducingthewatchdoing) + " " + AppConfig.srtDomain[0]);
 						// The chooser, titled by the Share string, asks for the target app on
 						// every share instead of using a saved default.
 						startActivity(Intent.createChooser(intent, getString(R.string.Share)));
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
		
		// Gives the Back key the same slide-out to the right as the back button.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);	
	}	
}
