/*
 * Shows a tutorial page with two exits: the back button finishes it with a slide animation, and
 * the third button opens ScreenList and finishes it. Everything is wired in onCreate, and failures
 * are swallowed or logged only in debug builds.
 */
package com.norvilor.gaws.intro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.screen.ScreenList;

public class Tutorial1 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// OutOfMemoryError and every exception are swallowed, including one from super.onCreate,
		// so a failed setup leaves a blank or partly wired screen instead of a crash.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.intro_tutorial1);			
			
			Common.SetActivityData(this);
			PageInit();
			HeadButton();
		}catch(OutOfMemoryError | Exception e){  
		}
	}
	
	private void HeadButton()
	{
		try{
			((Button)findViewById(R.id.btnBack)).setOnClickListener(click);
		}catch(Exception e){
			if ( AppConfig.Debuage)Log.e("RIVS", getLocalClassName()+" HeadButton() : Ex="+e.getMessage());
		} 
	}
	
	private void PageInit()
	{
		try{	
			SetEvent();
		}catch(Exception e){
			if ( AppConfig.Debuage)Log.e("RIVS", getLocalClassName()+" SetContent() : Ex="+e.getMessage());
		} 
	}
	
	private void SetEvent() {
		try{
			((RelativeLayout)findViewById(R.id.rlyButton3)).setOnClickListener(click);
		}catch(Exception e){
				if ( AppConfig.Debuage)Log.e("RIVS", getLocalClassName()+" HeadButton() : Ex="+e.getMessage());
		} 
	}	
	
	View.OnClickListener click = new View.OnClickListener() {
		
		public void onClick(View v) {
			try{ 
				switch(v.getId()) {
					case R.id.btnBack:
					{
						finish();
						// The transition is overridden right after finish, so the slide plays as
						// this screen closes.
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						break;
					}
					case R.id.rlyButton3:
					{
						startActivity(new Intent(getApplicationContext(), ScreenList.class));
						overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
						
						// Finishing after starting ScreenList removes the tutorial from the back
						// stack, so back from ScreenList skips it.
						finish();
						break;
					}

				}
			}catch(Exception e){
				if ( AppConfig.Debuage)Log.e("RIVS", getClass().getName()+" OnClickListener() : Ex="+e.getMessage());
			} 	
		}
	};
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Uses the same slide pair as the back button, so both ways out look the same.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
