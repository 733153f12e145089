/*
 * Screen where the user types feedback of up to nMaxLength characters and sends it to a server.
 * onCreate inflates the layout and calls PageInit, which attaches the shared click listener to the
 * OK and Cancel buttons and adds a TextWatcher that recolours the counter and the OK button as the
 * length crosses the limit. Pressing OK reads the text and, if it is nonempty and within the
 * limit, InsertFeedbackJSonData builds a "|`|"-separated parameter string from stored preferences,
 * posts it, retries on empty replies and parses the reply as JSON. An ErrorYN of "N" shows a toast
 * and closes the screen; Back and Cancel close it with a slide-out animation.
 */
package com.norvilor.gaws.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.utils.PreferencesInfo;

import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************************************************
¡á  Class name 	 : FeedbackMain
◈ Filename		 : FeedbackMain.java
¡á  Explanation  : 피드백 관련 화면
***********************************************************************************************/
public class FeedbackMain extends Activity {

	/**
	 * Limit shared by the TextWatcher colouring and the OK handler's length check.
	 */
	private int nMaxLength				= 200;				// 피드백 최대 글자수
	private String strUserId;
	private String strPwdTemp;
	private String IsAutoLogin;
	
	private int nRowCount;
	private SQLiteDatabase mDatabase;
	private Cursor cursor;
	
	/**
	 * txtTextLength shows the current character count; all three labels turn red together once the
	 * limit is passed.
	 */
	private TextView txtTextLength;
	private TextView txtTextLength1;
	private TextView txtTextLength2;
	private EditText etxtContents;		// 입력 입력창
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.feedback_feedbackmain);
			
			Common.SetActivityData(this);
			
			PageInit();
		}catch(Exception e){
			if(AppConfig.Debuage) Log.e("RIVS",this.getLocalClassName()+" onCreate() : Ex="+e.getMessage());
		}
	}
	
	/*******************************************************************
     * RetrunValue : void
     * RetrunValue : 헤드 정보 설정
     ******************************************************************/
	private void PageInit(){
		try{
			SetEvent();
			HeadButton();
		}catch (Exception e) {
			if(AppConfig.Debuage) Log.e("RIVS",this.getLocalClassName()+" SetContent() : Ex="+e.getMessage());
		}
	}

	private void HeadButton(){
	}
	
	/*******************************************************************
     * RetrunValue : void
     * RetrunValue : 이벤트 설정
     ******************************************************************/
	private void SetEvent(){
		try{
			 ((Button) findViewById(R.id.btnOk)).setOnClickListener(click);
			 ((Button) findViewById(R.id.btnCancel)).setOnClickListener(click);
			
			
			 
			 // Looked up before the watcher is added, because its callbacks use these views from
			 // the first edit on.
			 txtTextLength = (TextView) findViewById(R.id.txtTextLength);
			 txtTextLength1 = (TextView) findViewById(R.id.txtTextLength1);
			 txtTextLength2 = (TextView) findViewById(R.id.txtTextLength2);
			 etxtContents = (EditText) findViewById(R.id.etxtContent);
			 etxtContents.addTextChangedListener(new TextWatcher() {
					
				    String strCur;
	
				    // Example: 201 characters turn the labels red (#f53333), while 200 keeps them
				    // grey (#cecbc6); the counter always shows the current length.
				    public void onTextChanged(CharSequence s, int start, int before, int count) {
				    	// 피드백 글자수 확인
				    	if(s.length() > nMaxLength)
				        {
				    		txtTextLength.setTextColor(Color.parseColor("#f53333"));
				    		txtTextLength1.setTextColor(Color.parseColor("#f53333"));
				    		txtTextLength2.setTextColor(Color.parseColor("#f53333"));
				        }
				        else
				        {
				        	txtTextLength.setTextColor(Color.parseColor("#cecbc6"));
				        	txtTextLength1.setTextColor(Color.parseColor("#cecbc6"));
				        	txtTextLength2.setTextColor(Color.parseColor("#cecbc6"));
				        }
				    	txtTextLength.setText(String.valueOf(s.length()));
				    }
				   
				    public void beforeTextChanged(CharSequence s, int start,  int count, int after) {
				        strCur = s.toString();
				    }
				    
				    // OK turns white only for 1 to 200 characters and grey otherwise; it stays
				    // clickable, so the OK handler repeats both checks.
				    public void afterTextChanged(Editable s) {
				    	// 피드백 입력시 버튼 잠금
				    	if(s.length() > 0 && s.length() <= nMaxLength )
				        {
				    		((Button)findViewById(R.id.btnOk)).setTextColor(Color.parseColor("#ffffff"));
				        }
				        else
				        {
				        	((Button)findViewById(R.id.btnOk)).setTextColor(Color.parseColor("#cecbc6"));
				        }
				    	
				    }
				});

		}catch (Exception e) {
			if(AppConfig.Debuage) Log.e("RIVS",this.getLocalClassName()+" HeadButton() : Ex="+e.getMessage());
		}
	}	

	/*******************************************************************
     * RetrunValue : JSONObject
     * Parameter   : 피드백 문의
     * RetrunValue : 피드백  등록
     ******************************************************************/
	private JSONObject InsertFeedbackJSonData(String strDescription){
		// Stays null when no reply arrives or parsing fails, since every exception here is
		// swallowed.
		JSONObject jsonParentObject = null;
		StringBuilder strParam = null;
		String strTemp = "";
		try{
			strParam = new StringBuilder(); 
			// The server address is index 1 of AppConfig.srtDomain.
			final String strHttpUrl = AppConfig.srtDomain[1];
			String strLogintype = "GT";
			// Guests default to login type "GT"; when a member id is stored, the LOGIN_TYPE
			// preference is used instead.
			if(!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID,FeedbackMain.this))) strLogintype = PreferencesInfo.GetPreferences("LOGIN_TYPE",FeedbackMain.this);
			// MT names the server method and PV joins member id, login type, the literal "AP",
			// language code, viewer info, member id again and the text, e.g.
			// "m1|`|GT|`|AP|`|<lan>|`|<viewer>|`|m1|`|hello"; the description is appended as
			// typed.
			final String strUrl = String.format("MT=%s&PV=%s", "InsertFeedbackWithLog",strParam.append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID,FeedbackMain.this)+"|`|"+strLogintype+"|`|AP|`|"+Common.GetLanCode(FeedbackMain.this)+"|`|"
										 					   +PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO",FeedbackMain.this)+"|`|"+PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID,FeedbackMain.this)+"|`|"+strDescription));
			// The request runs synchronously on the calling thread, so the OK click waits for the
			// reply.
			int nConutLimit=0;
			strTemp = Common.SendHtmlPage(strHttpUrl, strUrl, true);

			// Retries while the reply is empty; with a WHILE_COUNT of 3, the error dialog appears
			// after one first request and four retries, then the loop stops.
			while(Common.IsStringEmpty(strTemp)){
				strTemp = Common.SendHtmlPage(strHttpUrl, strUrl, true);
				nConutLimit++;
				if(!Common.IsStringEmpty(strTemp)) break;
				if(nConutLimit > AppConfig.WHILE_COUNT) {
					AlertDialog.Builder alert = new AlertDialog.Builder(this); 
					alert.setTitle(getString(R.string.app_name));
					alert.setMessage(getString(R.string.InfoConnectionError));
					// The OK button only dismisses the dialog; nothing is resent.
					alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					 }
					});
					alert.setIcon(R.drawable.icon);
					alert.show();
					break;
				}
			}
			
			if(!Common.IsStringEmpty(strTemp)) jsonParentObject = new JSONObject(strTemp);
			
		}catch (Exception e) {
		}
		return jsonParentObject;
	}
	
	/**
	 * SetEvent attaches this to btnOk and btnCancel; the btnBack and btnMenu cases act only for
	 * views that are given this listener.
	 */
	View.OnClickListener click = new View.OnClickListener(){		
		@Override
		public void onClick(View v){
			try{
			switch(v.getId()){
			
			case R.id.btnBack:	// BACK버튼 눌린때 처리
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				break;
			case R.id.btnMenu:	// 옵션버튼 눌린때 처리
				// 사용자 정보 로그 DB입력
				new Thread(new Runnable() {
		 			public void run() {
		 				Common.InsertMemberOperationLog(FeedbackMain.this, "LSMU", "");
		 			}
		 		}).start();
				openOptionsMenu();
				 break;
				 
			case R.id.btnCancel:	// 피드백 등록화면 취소
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				break;
				
			case R.id.btnOk:	// 피드백 등록 처리
				
				String strDeteil;
		    	EditText detail = (EditText) findViewById(R.id.etxtContent);
				strDeteil = detail.getText().toString();
				
				// Empty or over-limit text is ignored with no message, so the screen stays open.
				if(!Common.IsStringEmpty(strDeteil))
				{
					if(strDeteil.length() <= nMaxLength )
					{
						try {
							// 피드백 저장
							JSONObject Feedback = InsertFeedbackJSonData(strDeteil);
							String strErrorYN = Feedback.getString("ErrorYN");
							String strErrorMSG = Feedback.getString("ErrorMessage");
							// Only "N" counts as success; any other value leaves the text and
							// screen in place.
							if(strErrorYN.equals("N"))
							{
								Toast.makeText(FeedbackMain.this, getString(R.string.Hasbeensenttothedevelopmentteam), Toast.LENGTH_SHORT).show();
								((EditText) findViewById(R.id.etxtContent)).setText("");
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
			}catch (Exception e) {
				if(AppConfig.Debuage) Log.e("RIVS",getClass().getName()+" OnClickListener() : Ex="+e.getMessage());
			}
		}
	};
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Same slide animation as Cancel, so every way out of the screen looks alike.
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	}
}
