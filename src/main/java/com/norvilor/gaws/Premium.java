/*
 * Lets a logged-in member start a 1, 3 or 6 month pass purchase, and leave by a back button.
 * onCreate sets the layout and registers the screen with Common.SetActivityData. It then wires the
 * three buy buttons (PageInit through SetEvent) and the back button (HeadButton) to one shared
 * listener. The listener turns each buy button into a product id for Buy, which checks the stored
 * member id and AppConfig.PayServiceYN before calling Billing.purchase and showing a toast. Each
 * step catches its own exceptions and logs them only when AppConfig.Debuage is on.
 */
package com.norvilor.gaws;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.utils.PreferencesInfo;

import standin.Billing;

/**
 * Premium purchase screen: 1, 3 and 6 month passes, each bought through the store's billing.
 * Nothing here makes a member premium; that stays the web service's CheckPremiumUser.
 */
public class Premium extends Activity 
{	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
        {		
			super.onCreate(savedInstanceState);  
			// The layout must be set before PageInit and HeadButton, since both look their buttons
			// up in it by id.
			setContentView(R.layout.mypage_premium); 
		
			// Lists this screen in AppConfig.arrActivity, so Main_new can finish it on a fresh
			// start.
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
           SetEvent(); 
        }
        catch(Exception e)
        {
           if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName()+" PageInit() : Ex=" + e.getMessage());
        }        
    }
	
	private void SetEvent()
    {
        try
        {
        	((Button)findViewById(R.id.btnBuy1)).setOnClickListener(click); 
        	((Button)findViewById(R.id.btnBuy3)).setOnClickListener(click); 
        	((Button)findViewById(R.id.btnBuy6)).setOnClickListener(click); 
        }
        catch(Exception e)
        {
           if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName()+" SetEvent() : Ex=" + e.getMessage());
        }        
    }
	
	/**
	 * A pass needs a logged-in member and the payment service on (PurchaseYN from the version
	 * check). The store's answer is only shown; premium itself is not touched here.
	 */
	private void Buy(String productId)
	{
		try
		{
			// An empty member id means no one is logged in, so the login hint is shown and no
			// purchase starts.
			String memberId = PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, Premium.this);
			
			if(Common.IsStringEmpty(memberId))
			{
				Toast.makeText(Premium.this, getString(R.string.CommonCanUseLogin), Toast.LENGTH_LONG).show();
				return;
			}
			
			// Only the exact value "N" stops here. The default is "N" until Main_new copies
			// PurchaseYN from the server, so a tap before that shows the service-preparing notice.
			if("N".equals(AppConfig.PayServiceYN))
			{
				Toast.makeText(Premium.this, getString(R.string.Serviceispreparing), Toast.LENGTH_LONG).show();
				return;
			}
			
			// The boolean from Billing.purchase only picks the toast; an exception goes to the
			// catch below and shows no toast.
			if(Billing.purchase(Premium.this, productId, memberId))
			{
				Toast.makeText(Premium.this, getString(R.string.PaymentSuccess), Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(Premium.this, getString(R.string.PaymentFail), Toast.LENGTH_LONG).show();
			}
		}
		catch(Exception e)
		{
			if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName()+" Buy() : Ex=" + e.getMessage());
		}
	}
	
	View.OnClickListener click = new View.OnClickListener()  
 	{
 		public void onClick(View v)  
 		{ 
 			try
 			{
 				// One listener serves all four buttons, told apart by view id.
 				switch (v.getId())
 				{	
 					case R.id.btnBack:
		        	{
 						finish(); 						
 						// Runs after finish so the closing screen slides out to the right, the
 						// same exit as the Back key below.
 						overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
		        		break;		        		
		        	}	
		        	case R.id.btnBuy1:
		        	{
		        		Buy("premium_1month");
		        		break;
		        	}
		        	case R.id.btnBuy3:
		        	{
		        		Buy("premium_3month");
		        		break;
		        	}
		        	case R.id.btnBuy6:
		        	{
		        		Buy("premium_6month");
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
