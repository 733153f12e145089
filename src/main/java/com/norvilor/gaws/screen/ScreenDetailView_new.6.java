package com.norvilor.gaws.screen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.utils.PreferencesInfo;
import java.io.File;
import java.util.Date;

public class ScreenDetailView_new extends Activity {

	LinearLayout llyChatCount;
	private LinearLayout llyhold;
	private LinearLayout llyRemocon,llyBottom;
	private LinearLayout llyMiddle, llyDetailInfo;
	private RelativeLayout rlyHoldMode, rlyFullMode;
	private Button btnPlay;
	ImageView btnRemocon, btnChat;
	Button btnRotation;
	ImageView btnCam;
	ImageView ivHq;
	TextView txtChatCount;
	private boolean isFullScreen = true;

	int fadeDuration = 200; // Duration of the fade animations
	int autoFadeoutDuration = 20000; // Delay before the controls fade out automatically
	
	String imageTime = "";
	String contentsOption = "";
	String resolutionOption = "";
	String resolution = "";
	String CurrentScreenName;
	private void ReceiveChat(String strData) {
    	try{
   
    	String chatcolor = "#ffffff";    	
    	
    	// Fields are separated by "|`|": index 1 is the user ID and index 2 is the message. A
    	// shorter string throws here and is caught below.
    	String strUserID = strData.split("\\|`\\|")[1];
    	String strMessage = strData.split("\\|`\\|")[2];
    	// Own messages are shown in yellow
    	if( strUserID.equals( PreferencesInfo.GetPreferences( DataBeanClass.MEMBER_ID, this ) +  "(" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this) +  ")" ) )
    	{
    		chatcolor = "#ffff00";
    	}
    	TextView cont = new TextView( this );    	

    	cont.setTextColor(Color.parseColor(chatcolor));
    	// "aa" gives the AM/PM marker before the 12-hour time, e.g. "PM03:25".
    	CharSequence s = DateFormat.format("aahh:mm", new Date().getTime());
    	String dd = "<b>" + strUserID + "  :  " + strMessage + "</b>&nbsp; &nbsp; <font color='white'>(" + s.toString() + ")</font>";    	
    	cont.setText(Html.fromHtml(dd));
    	((LinearLayout) findViewById(R.id.llyChatGroup)).addView(cont);
    	
    	((ScrollView) findViewById(R.id.svChatGroup)).post(new Runnable() {

            @Override
            public void run() {

                ((ScrollView) findViewById(R.id.svChatGroup)).scrollBy(0, 50);
                
                // Chat panel closed: increase the unread counter and blink it
                if(btnChat.getTag().equals("off"))
                {
                	// The counter text must parse as an int. This runnable runs later on the UI
                	// thread, so the surrounding try does not cover it.
                	String temp = txtChatCount.getText().toString();
                	int cnt = Integer.valueOf( temp ).intValue() + 1; 
                	txtChatCount.setText( cnt + "" );

                	Animation ani = new AlphaAnimation(0.0f, 1.0f);
                	ani.setDuration(500);
                	ani.setRepeatMode(Animation.RESTART);
                	// Two repeats give three blinks of 500 ms, about 1.5 s in all.
                	ani.setRepeatCount(2);
                	llyChatCount.startAnimation(ani);
                }
                
            }
        });  
    	
    	}
    	catch(Exception ex){
    		if(AppConfig.Debuage)
    			Log.e( "RIVS", this.getLocalClassName() + " HeadButton() : Ex=" + ex.getMessage() ); 	 
    	}
    }
	
	String info_etcInfo = "";
	String info_delimeter = " / ";
	String info_categoryInfo = "";
	String info_excuteTime = "";
	String info_detailScreenType = "PC screen";
	String info_screenViewerCount = "";
	String info_connetioncount = "";
	String screenType;
	private void SetViewerCount( String viewers ) {
		try{
			// With 3 viewers and a connection count of 5 this gives "view : 3(5)", which is joined
			// to the other info parts with " / ".
			info_screenViewerCount = "view : " + viewers + "(" + info_connetioncount + ")";
			
			info_etcInfo = info_categoryInfo + info_delimeter + info_excuteTime + info_delimeter + info_detailScreenType + info_delimeter + info_screenViewerCount;
			
			((TextView) findViewById(R.id.txtScreenEtcInfo)).setText( info_etcInfo );	
		}
		catch(Exception ex){
    		if(AppConfig.Debuage)
    			Log.e( "RIVS", this.getLocalClassName() + " HeadButton() : Ex=" + ex.getMessage() ); 	 
    	}
	}
	
	// Deletes the cached files except the given one once more than five are stored
	private void DeleteFile(String exceptFile)
	{

		String PATH = "/data/data/com.norvilor.gaws/files/";
	
		File file = new File(PATH);
		
		
		File[] fList = file.listFiles();
		int count = 0;
		// Nothing is deleted until the folder holds more than five entries. Then everything except
		// exceptFile is removed, so only that file remains.
		if(fList != null && fList.length > 5)
		{
		for (int i = 0; i < fList.length; i++)
		{
			String fileName = fList[i].getName();

			// exceptFile may be a full path, so the folder prefix is stripped before comparing it
			// with the bare file name.
			if (!fileName.equals(exceptFile.replace(PATH, "")))
			{
				count++;
				fList[i].delete();
			} 

		}
		}
	}
	
	private void ChangeMode()
	{
		
		try
		{
			 
			btnPlay = (Button)findViewById(R.id.btnPlay);
			llyBottom = (LinearLayout) findViewById(R.id.llyBottom);
			llyMiddle = (LinearLayout) findViewById(R.id.llyMiddle);
			llyDetailInfo = (LinearLayout) findViewById(R.id.llyDetailInfo);
			llyRemocon = (LinearLayout) findViewById(R.id.llyRemocon);
			llyhold = (LinearLayout) findViewById(R.id.llyhold);
			rlyFullMode = (RelativeLayout) findViewById(R.id.rlyFullMode);
			rlyHoldMode = (RelativeLayout) findViewById(R.id.rlyHoldMode);
		
			btnPlay.setVisibility(View.VISIBLE);	
			btnRotation.setVisibility(View.VISIBLE);
			// Everything is made visible first so the fade-out has something to animate. The final
			// hidden state is set in onAnimationEnd.
			btnCam.setVisibility(View.VISIBLE);
			llyBottom.setVisibility(LinearLayout.VISIBLE);
			llyhold.setVisibility(LinearLayout.VISIBLE);
			rlyFullMode.setVisibility(View.GONE);
			rlyHoldMode.setVisibility(View.VISIBLE);
			
		//Animation that changes layout settings according to mode change
		 AlphaAnimation fadeoutAnim = new AlphaAnimation(1.0f, 0.0f);

		 fadeoutAnim.setDuration(this.fadeDuration);

		 fadeoutAnim.setAnimationListener(new Animation.AnimationListener() {

		 @Override
		 public void onAnimationStart(Animation animation) {
			 llyMiddle.setVisibility(LinearLayout.GONE);
			 llyDetailInfo.setVisibility(LinearLayout.GONE);
			 llyDetailInfo.setTag("off");
			 llyRemocon.setVisibility(LinearLayout.GONE);
			 llyRemocon.setTag("off");
			 btnRemocon.setBackgroundResource(R.drawable.ic_viewer_r_off_xml);
		 }

		 public void onAnimationRepeat(Animation animation) {

		 }

		 public void onAnimationEnd(Animation animation) {
			 btnPlay.setVisibility(View.GONE);	
				btnRotation.setVisibility(View.GONE);
				btnCam.setVisibility(View.GONE);	
				llyMiddle.setVisibility(LinearLayout.GONE);			
				llyDetailInfo.setVisibility(LinearLayout.GONE);
				llyDetailInfo.setTag("off");
				llyRemocon.setVisibility(LinearLayout.GONE);	
				llyRemocon.setTag("off");
				btnRemocon.setBackgroundResource(R.drawable.ic_viewer_r_off_xml);
				llyhold.setVisibility(LinearLayout.GONE);
				rlyFullMode.setVisibility(View.VISIBLE);
				
				rlyHoldMode.setVisibility(View.GONE);	
				llyBottom.setVisibility(LinearLayout.GONE);
				((ImageView) findViewById(R.id.btnChat)).setTag("off");
		 }
		 });

		
		
		 //Animation that changes layout settings according to mode change
		 		 AlphaAnimation fadeinAnim = new AlphaAnimation(0.0f, 1.0f);
		 		fadeinAnim.setDuration(this.fadeDuration);

		 		fadeinAnim.setAnimationListener(new Animation.AnimationListener() {

		 		@Override
		 		public void onAnimationStart(Animation animation) {

		 		}

		 		public void onAnimationRepeat(Animation animation) {

		 		}

		 		// After the controls fade in, this schedules a fade-out that starts
		 		// autoFadeoutDuration (20 s) later. It hides the controls only if the middle,
		 		// detail and remocon panels are all hidden, and then flips isFullScreen back so
		 		// the next call fades in again.
		 		public void onAnimationEnd(Animation animation) {

		 		 // Fades the controls out again after autoFadeoutDuration
		 		AlphaAnimation fadeoutAnim1 = new AlphaAnimation(1.0f, 0.0f);

		 		 fadeoutAnim1.setDuration(fadeDuration);
		 		 fadeoutAnim1.setStartOffset(autoFadeoutDuration);

		 		 fadeoutAnim1.setAnimationListener(new Animation.AnimationListener() {
		 		 @Override
		 		 public void onAnimationStart(Animation animation) {
		 			 llyMiddle.setVisibility(LinearLayout.GONE);
		 			 llyDetailInfo.setVisibility(LinearLayout.GONE);
		 			 llyDetailInfo.setTag("off");
		 			 llyRemocon.setVisibility(LinearLayout.GONE);
		 			 llyRemocon.setTag("off");
		 			 btnRemocon.setBackgroundResource(R.drawable.ic_viewer_r_off_xml);
		 		 }
		 		
		 		 public void onAnimationRepeat(Animation animation) {
		 		
		 		 }
		 		
		 		 public void onAnimationEnd(Animation animation) {

		 			 if( ((LinearLayout) findViewById(R.id.llyMiddle)).getVisibility() != LinearLayout.VISIBLE
		 					&& ((LinearLayout) findViewById(R.id.llyDetailInfo)).getVisibility() != LinearLayout.VISIBLE
		 					&& ((LinearLayout) findViewById(R.id.llyRemocon)).getVisibility() != LinearLayout.VISIBLE ){
		 		 
		 			 btnPlay.setVisibility(View.GONE);	
			 			btnRotation.setVisibility(View.GONE);
			 			btnCam.setVisibility(View.GONE);
			 			llyMiddle.setVisibility(LinearLayout.GONE);			
						llyDetailInfo.setVisibility(LinearLayout.GONE);
						llyDetailInfo.setTag("off");
						llyRemocon.setVisibility(LinearLayout.GONE);	
						llyRemocon.setTag("off");
						btnRemocon.setBackgroundResource(R.drawable.ic_viewer_r_off_xml);
						llyhold.setVisibility(LinearLayout.GONE);
			 			rlyFullMode.setVisibility(View.VISIBLE);
			 			
			 			rlyHoldMode.setVisibility(View.GONE);	
			 			llyBottom.setVisibility(LinearLayout.GONE);
			 			
			 			((ImageView) findViewById(R.id.btnChat)).setTag("off");
			 			
		 		 isFullScreen = !isFullScreen;

		 			 }
		 		 }
		 		 });  
						
		 		btnPlay.startAnimation(fadeoutAnim1);
		 		btnRotation.startAnimation(fadeoutAnim1);
		 		btnCam.startAnimation(fadeoutAnim1);
		 		llyhold.startAnimation(fadeoutAnim1);
		 		rlyHoldMode.startAnimation(fadeoutAnim1);
		 		llyBottom.startAnimation(fadeoutAnim1);
		 		}

		
	}); 
		// True means the controls are showing and this call hides them. The flag flips at the end
		// of every call.
		if (isFullScreen) 
        {           
            btnPlay.startAnimation(fadeoutAnim); 
            btnRotation.startAnimation(fadeoutAnim);
            btnCam.startAnimation(fadeoutAnim);
            llyhold.startAnimation(fadeoutAnim);
            // The full-mode layout is shown at once, while the hold-mode controls fade out over
            // fadeDuration.
            rlyFullMode.setVisibility(View.VISIBLE);
            rlyHoldMode.startAnimation(fadeoutAnim); 
     
            llyBottom.startAnimation(fadeoutAnim);
            InputMethodManager inputManager = 
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
            // Entering full mode also closes the soft keyboard, in case chat input had focus.
            inputManager.hideSoftInputFromWindow(
            		btnPlay.getWindowToken(), 0);
        } 
        else { 
        	btnPlay.startAnimation(fadeinAnim);
        	btnRotation.startAnimation(fadeinAnim);
        	llyhold.startAnimation(fadeinAnim);
        	rlyFullMode.setVisibility(View.GONE);
        	rlyHoldMode.startAnimation(fadeinAnim);
         
        	btnCam.startAnimation(fadeinAnim);
            llyBottom.startAnimation(fadeinAnim);
        	
        } 
		isFullScreen = !isFullScreen;
		}catch (Exception e)
		{
			
		}

	}
	
	/**
	 * The angle is in degrees. A new bitmap is returned, and 90 or 270 swap the width and height.
	 */
	public Bitmap rotateImage(int angle, Bitmap bitmapSrc) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap( bitmapSrc, 0, 0, bitmapSrc.getWidth(), bitmapSrc.getHeight(), matrix, true);
    }
	
	int nImageFailCount = 0;
	int nBlindLimitCount = 2;
	LinearLayout llyblind;
    private void SetViewMode( String createDate, String currentOption ) {
		String contentsOp = "";
		String resolutionOp = "";

		// screenType must be set before this runs, since this line is outside the try. "M" pins
		// the limit at 9 on every call, and SetCurrentScreen leaves that value alone.
		if( screenType.equals("M") ){ nBlindLimitCount  = 9; }
		
    	try{
    		// Show the blind when the image has not changed too many times in a row
    		if( imageTime.equals( createDate ) )
    		{
    			nImageFailCount ++;
    			if( nImageFailCount > nBlindLimitCount )
    			{
    				llyblind.setVisibility( LinearLayout.VISIBLE );
    				imageTime = createDate;
    				return;
    			}
    		}
    		else
    		{
    			nImageFailCount = 0;
    			llyblind.setVisibility( LinearLayout.GONE );
    			imageTime = createDate;
    		}
    		
	    	// Four characters mean three for the contents and one for the resolution. Any other
	    	// length stores empty options below, so the next four-character option counts as
	    	// changed.
	    	if( currentOption.length() == 4 )
	    	{
	    		contentsOp = currentOption.substring( 0, 3 );
	    		resolutionOp = currentOption.substring( 3, 4 );
	    		
	    		SetCurrentScreen(contentsOp);
	    		
	    		if( !Common.IsStringEmpty(contentsOption) )
	    		{
	    			if( !contentsOption.equals(contentsOp) )
	    			{
	    			}    			
	    		}
	    		
	    		// Runs only when the resolution letter changes. "H" maps to "R" and anything else
	    		// to "L", and only "L" starts InitTimer.
	    		if( !resolutionOption.equals(resolutionOp) )
	    		{
	    			if( resolutionOp.equals("H") )
	    			{
	    				ivHq.setBackgroundResource(R.drawable.viewer_toolbar_hq_on_xml);
	    				resolution = "R";
	    				if(Common.IsStringEmpty(resolutionOption)){
	    				}
	    			}
	    			else
	    			{
	    				ivHq.setBackgroundResource(R.drawable.viewer_toolbar_hq_off_xml);
	    				resolution = "L";
	    				if(Common.IsStringEmpty(resolutionOption)){
	    				}
	    			}
	    			if( resolution.equals( "L" ) )
	    			{
	    				InitTimer();
	    			}
	    		}
	    	}
	    	contentsOption = contentsOp;
    		resolutionOption = resolutionOp;
    		
    	}catch(Exception ex){
    		
    	}
	}

	private void SetCurrentScreen( String contentsOp )
    {
		try
		{
			// Only the first matching letter is used. With the default limit of 2, Gallery doubles
			// it to 4 and Monitor or Camera halve it back to 2, so outside "M" the limit only
			// moves between 2 and 4.
			if( contentsOp.indexOf( "M" ) > -1 ) 
			{ 
				CurrentScreenName = contentsOp.replace( "M", "Monitor" );
				if( nBlindLimitCount > 3 && !screenType.equals("M"))
				{
					nBlindLimitCount  = nBlindLimitCount / 2;
				}			
			}
			else if( contentsOp.indexOf( "C" ) > -1 ) 
			{ 
				CurrentScreenName = contentsOp.replace( "C", "Camera" );	
				if( nBlindLimitCount > 3 && !screenType.equals("M"))
				{
					nBlindLimitCount  = nBlindLimitCount / 2;
				}
				
			}
			else if( contentsOp.indexOf( "G" ) > -1 ) 
			{ 
				CurrentScreenName = contentsOp.replace( "G", "Gallery" );
				if( nBlindLimitCount < 3 && !screenType.equals("M"))
				{
					nBlindLimitCount  = nBlindLimitCount * 2;
				}
			}
		}
		catch( Exception ignored ){}
    }
}
