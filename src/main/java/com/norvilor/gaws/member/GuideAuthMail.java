/*
 * Shows a home button and, when a web mail address can be derived from the memberId extra, a
 * second button that opens that address in a browser. PageInit reads the extra, derives strDomain,
 * shows or hides and labels the guide button, and then attaches the click handler. Later, that
 * handler reads strDomain to build the view intent.
 */
package com.norvilor.gaws.member;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.intro.SubMain;
import com.norvilor.gaws.utils.RecycleUtils;

public class GuideAuthMail extends Activity {
	String strMemberId = ""; 
	/**
	 * Left empty when no mail address can be derived; PageInit then hides the guide button.
	 */
	String strDomain = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.member_guideauthmail);
			Common.SetActivityData(this);
			
			PageInit();
			HeadButton();
			
		}catch(Exception e){
			if(AppConfig.Debuage){
				Log.e("RIVS", this.getLocalClassName()+" "+"onCreate() : Ex="+e.getMessage());
			}
		}
	}
	
	private void HeadButton(){
	}
	
	private void PageInit(){
		try{
			strMemberId = getIntent().getStringExtra("memberId");
			// A missing extra becomes "", which matches no domain and holds no "@", so only the
			// home button is shown.
			if(strMemberId == null) strMemberId = "";
			// The checks run in this order and match the text anywhere in the id, so the first
			// listed domain found wins; two of the entries map to the same address.
			if(strMemberId.indexOf("naver.com") > -1){
				strDomain = "http://mail.naver.com";
			}else if(strMemberId.indexOf("google.com") > -1){
				strDomain = "http://mail.gmail.com";
			}else if(strMemberId.indexOf("gmail.com") > -1){
				strDomain = "http://mail.gmail.com";
			}else if(strMemberId.indexOf("daum.net") > -1){
				strDomain = "http://mail.daum.net";
			}else if(strMemberId.indexOf("hotmail.com") > -1){
				strDomain = "http://www.hotmail.com";
			}else if(strMemberId.indexOf("live.com") > -1){
				strDomain = "http://mail.live.com";
			}else if(strMemberId.indexOf("yahoo.com") > -1){
				strDomain = "http://mail.yahoo.com";
			}else{
				String[] arrIdParts = strMemberId.split("@");
				String strOtherDomain = arrIdParts.length > 1 ? arrIdParts[1] : "";
				if(!Common.IsStringEmpty(strOtherDomain)) {
					strDomain = "http://" + strOtherDomain;
				}
			}

			if(strDomain.equals("")){//도메인 정보 없을 경우 홈 버튼만 활성화.
				((Button)findViewById(R.id.btnHome)).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.btnGuide)).setVisibility(View.GONE);
			} else { //이메일 사이트 안내에 있는 경우는 버튼 활성화
				((Button)findViewById(R.id.btnHome)).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.btnGuide)).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.btnGuide)).setText(strDomain.replace("http://www.", "").replace("http://mail.", "").replace("http://", ""));
			}
			
			SetEvent();
			
		}catch(Exception e){
			if(AppConfig.Debuage){
				Log.e("RIVS", this.getLocalClassName()+" "+"SetContent() : Ex="+e.getMessage());
			}
		}
	}
	
	private void SetEvent(){
		try{
			((Button)findViewById(R.id.btnHome)).setOnClickListener(click);
			((Button)findViewById(R.id.btnGuide)).setOnClickListener(click);
			
		}catch(Exception e){
			if(AppConfig.Debuage){
				Log.e("RIVS", this.getLocalClassName()+" "+"HeadButton() : Ex="+e.getMessage());
			}
		}
	}
	
	
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			try {
				switch (v.getId()) {
				case R.id.btnMenu:
					new Thread(new Runnable(){
						@Override
						public void run(){
							Common.InsertMemberOperationLog(GuideAuthMail.this, "LSMU", "");
						}
					}).start();

					break;

				case R.id.btnHome:
					Intent intent = new Intent(GuideAuthMail.this, SubMain.class);
					startActivity(intent);
					finish();

					break;

				case R.id.btnGuide:
					// btnGuide is visible only when strDomain is non-empty, so this intent always
					// gets an http address.
					Intent iEmail = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strDomain));
					startActivity(iEmail);

					break;
				}

			}catch(Exception e){
				if(AppConfig.Debuage){
					Log.e("RIVS", this.getClass().getName()+" "+"OnClickListener() : Ex="+e.getMessage());
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try{
			ImageView iv = null;
			
			// On teardown the ivPhone image goes to RecycleUtils.ImageRecycle, and any failure
			// there is ignored.
			iv = (ImageView)findViewById(R.id.ivPhone);
			RecycleUtils.ImageRecycle(iv);
			
		}catch(Exception e){
			
		}
	}
	
}
