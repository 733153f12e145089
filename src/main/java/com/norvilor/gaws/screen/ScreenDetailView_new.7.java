package com.norvilor.gaws.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.utils.PreferencesInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenDetailView_new extends Activity {

	private String strAgentScreenId; //화면 아이디.
	
	boolean bRelay2 = false;
	String monitoringMode = "D" ;
	String agentVersion = "";				/* 에이전트 버전*/
	String lastestAgentVersion = "";		/* 최신 에이전트 버전*/
	String ownerId = "";
	String publicFlag = "";
	String lookeyId = "";
	String lookeyName = "";
	String bookmarkYN = "N";
	String recommandYN = "N";
	String screenType;
	String agentPlatform;
	String ledYN;
	String motionYN;
	String camYN = "Y";
	String strTimeZone = "";
	String screenTitle;
	
	/* 전송 타입 */
	String transferType = "UD";
	String affiliatesKey = "WD";
	/*화면 전송 시간*/
	String interval = "1000";	
		
	ImageView btnFavorite;
	ImageView btnLED;
	ImageView btnMotion;
	ImageView btnAlert;
	
	String info_etcInfo = "";
	String info_delimeter = " / ";
	String info_categoryInfo = "";
	String info_excuteTime = "";
	String info_detailScreenType = "PC screen";
	String info_screenViewerCount = "";
	String info_connetioncount = "";
	
	private void GetScreenInfo() {
		try{			
			JSONObject jsonObject = GetScreenInfoJSonData(strAgentScreenId);
		
			// ScreenInfo and MemberInfo arrive as JSON text inside string fields, so each is
			// parsed a second time. If either is missing, the outer catch ends the method before
			// any field, push or view is updated.
			JSONObject jObjScreenInfo = new JSONObject(jsonObject.getString("ScreenInfo"));
			JSONObject jObjMemberInfo = new JSONObject(jsonObject.getString("MemberInfo"));
			
			
			// Keys checked with isNull keep their field defaults when absent. Unchecked keys
			// (LastestAgentVersion, PublicFlag, ScreenType, CamYN, the member keys, LookeyId)
			// throw and skip everything after them.
			if (!jObjScreenInfo.isNull("AgentVersion"))
				agentVersion = jObjScreenInfo.getString("AgentVersion")
						.toString();
			lastestAgentVersion = jObjScreenInfo.getString(
					"LastestAgentVersion").toString();			
			publicFlag = jObjScreenInfo.getString("PublicFlag").toString();
			
			if (!jObjScreenInfo.isNull("TransferType"))
				transferType = jObjScreenInfo.getString("TransferType")
						.toString();
			/* 화면 전송시간 */
			if (!jObjScreenInfo.isNull("Interval"))
				interval = jObjScreenInfo.getString("Interval")
						.toString();
			
			screenType = jObjScreenInfo.getString("ScreenType").toString();
			
			if (!jObjScreenInfo.isNull("Platform"))
				agentPlatform = jObjScreenInfo.getString("Platform").toString();
	
			camYN = jObjScreenInfo.getString("CamYN").toString();
			if (!jObjScreenInfo.isNull("MotionDetectionYN"))
				motionYN = jObjScreenInfo.getString("MotionDetectionYN")
						.toString();

			if (!jObjScreenInfo.isNull("LEDYN"))
				ledYN = jObjScreenInfo.getString("LEDYN").toString();
		
			if (!jObjScreenInfo.isNull("TimeZone"))
				strTimeZone = jObjScreenInfo.getString("TimeZone")
					.toString();
			
			if (!jObjScreenInfo.isNull("AffiliatesKey"))
				affiliatesKey = jObjScreenInfo.getString("AffiliatesKey")
						.toString();
			// transferType defaults to "UD", so bRelay2 also becomes true when TransferType is
			// absent. It is only ever set to true here.
			if (transferType.equals("UD"))
				bRelay2 = true;
			

			bookmarkYN = jObjMemberInfo.getString("BookMarkYN").toString();
			recommandYN = jObjMemberInfo.getString("RecommandYN").toString();

			
			lookeyId = jObjScreenInfo.getString("LookeyId").toString();
			lookeyName = jObjScreenInfo.getString("LookeyName").toString();
			ownerId = jObjScreenInfo.getString("MemberId").toString();
			
		
			// The owner push is sent on its own thread so this method does not wait on the network
			// call.
			Thread threadCheckScreen = new Thread(new Runnable() {
				public void run() {				
					//owner에게 푸시 메시지 전송..	
					SendPushOwnerViewer("PTVACESS", strAgentScreenId, PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenDetailView_new.this));
				}
			});
			threadCheckScreen.start();
						
			// Views are only touched through runOnUiThread. InitP2P runs before the inner try, so
			// the screen text is filled in after it.
			runOnUiThread(new Runnable() {
				public void run() {
					InitP2P();
				
					try {
						((TextView) findViewById(R.id.txtRecommandCount)).setText(jObjScreenInfo.getString("RecommandCount").toString());
						
						if (!jObjScreenInfo.isNull("MonitoringType"))
							monitoringMode = jObjScreenInfo.getString(
									"MonitoringType").toString();
						screenTitle = jObjScreenInfo.getString("Title").toString();
						((TextView) findViewById(R.id.txtScreenTitle)).setText(screenTitle);
						
						ownerId = jObjScreenInfo.getString("MemberId").toString();
						
							((TextView) findViewById(R.id.txtScreenOwner)).setText(ownerId);
						
		
						((TextView) findViewById(R.id.txtScreenDesc)).setText(jObjScreenInfo.getString("Description").toString());
						
						
						// Example: ViewerCount 12 and ConnectionCount 3 give "Category : X /
						// <ExcuteDisplay> / PC screen / view : 12(3)". When ConnectionCount is
						// null, the previous value is kept, which is "" at first, giving "view :
						// 12()".
						info_etcInfo = "";
						info_delimeter = " / ";
						info_categoryInfo = "Category : " + jObjScreenInfo.getString("CategoryName").toString();
						info_excuteTime = jObjScreenInfo.getString("ExcuteDisplay").toString();
						if (!jObjScreenInfo.isNull("ConnectionCount"))
							info_connetioncount = jObjScreenInfo.getString("ConnectionCount").toString();
					
						info_detailScreenType = "PC screen";
						// Only "M" counts as mobile. Every other ScreenType shows as "PC screen".
						if (screenType.equals("M") == true)
							info_detailScreenType = "Mobile screen";
						
						info_screenViewerCount = "view : " + jObjScreenInfo.getString("ViewerCount").toString() + "(" + info_connetioncount + ")";
						
						info_etcInfo = info_categoryInfo + info_delimeter + info_excuteTime
								+ info_delimeter + info_detailScreenType
								+ info_delimeter + info_screenViewerCount;

						((TextView) findViewById(R.id.txtScreenEtcInfo))
							.setText(info_etcInfo);
							
						// If MotionDetectionYN was null, motionYN stays null and equals throws
						// here. The catch below ends the remaining button setup silently. The
						// motion button is only switched on, never set back to off.
						if (ownerId.equals(PreferencesInfo.GetPreferences(
								DataBeanClass.MEMBER_ID, ScreenDetailView_new.this))
								&& camYN.equals("Y")) {
							btnMotion.setVisibility(View.VISIBLE);
							if (motionYN.equals("Y") == true) {
								btnMotion.setBackgroundResource(R.drawable.viewer_toolbar_action_on_xml);
							}
						}
						
						// agentPlatform is null when Platform was absent, and then this line
						// throws the same way.
						if (ownerId.equals(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenDetailView_new.this)) && agentPlatform.equals("MA")) {
							btnLED.setVisibility(View.VISIBLE);						
							
						
							if (ledYN.equals("Y") == true) {
								btnLED.setBackgroundResource(R.drawable.viewer_toolbar_led_on_xml);
							}
							else
								btnLED.setBackgroundResource(R.drawable.viewer_toolbar_led_off_xml);
						}
					
						if (ownerId.equals(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenDetailView_new.this))) {
							btnAlert.setVisibility(View.VISIBLE);
						}
						
						// This must stay after the owner check so that "IA" hides the alert button
						// even for the owner.
						if (agentPlatform.equals("IA") == true){
							btnAlert.setVisibility(View.GONE);
						}
						
						/* 즐겨찾기 */						
						if (bookmarkYN.equals("Y") == true) {
							btnFavorite.setBackgroundResource(R.drawable.viewer_toolbar_favorite_on_xml);
							
							// The tag records the on state. It is never cleared here, so an "N"
							// leaves the tag unchanged.
							btnFavorite.setTag("on");
						}
						
						if (recommandYN.equals("Y") == true) {
							((ImageView) findViewById(R.id.llyLike)).setBackgroundResource(R.drawable.viewer_toolbar_good_on_xml);
							
							((ImageView) findViewById(R.id.llyLike)).setTag("on");
						}
					} catch (Exception e) {
					}
				}
			});
		
		} 
		catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", this.getLocalClassName() + " GetWebData() : Ex="
					+ e.getMessage());
		}
		
	}
	
	private void SetViewerUniqueInfo()
	{
		try
		{
			String strPlatform = "AP";
			String strUIdentity = Common.GetDeviceId(this);
			String strMemberId = PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this);
			
			JSONArray jArr = GetViewerUniqueInfoJSonData(strUIdentity, strPlatform, strMemberId);
	        
	        // The response is expected as ["T", info]. A null jArr, meaning every attempt came
	        // back empty, throws here and leaves the saved preference unchanged.
	        if( jArr.getString(0).equals("T") )
			{
	        	String strViewerUniqueInfo = jArr.getString(1);
				
				PreferencesInfo.SavePreferences("VIEWER_UNIQUE_INFO", strViewerUniqueInfo, getApplicationContext());
			}
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", this.getLocalClassName() + " onCreate() : Ex="
						+ e.getMessage());
		}
	}
	
	private JSONArray GetViewerUniqueInfoJSonData(String uIdentity, String platform, String memberId) 
	{
		JSONArray jArr = null;
		
		try {
			StringBuilder sbQuery = null;
			String strQuery = "MT=%s&PV=%s";
			String strUrl = AppConfig.srtDomain[1];		

			int nCnt = 0;
						
			sbQuery = new StringBuilder();
			// The server splits PV on "|`|", so the order must stay device id, platform, member
			// id, e.g. "abc|`|AP|`|m1".
			sbQuery.append(uIdentity).append("|`|").append(platform).append("|`|").append(memberId);
			
			strQuery = String.format(strQuery, "GetViewerUniqueInfo", sbQuery);
			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);
			
			// One first request plus retries with no delay between them. The alert appears once
			// nCnt exceeds WHILE_COUNT. For example, WHILE_COUNT 3 gives 1 + 4 = 5 requests in
			// total.
			while (Common.IsStringEmpty(strJson)) {
				
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				
				nCnt++;
				if (!Common.IsStringEmpty(strJson)) {
					break;
				} else {
					if (nCnt > AppConfig.WHILE_COUNT) {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								ScreenDetailView_new.this);
						alert.setTitle(getString(R.string.app_name));
						alert.setMessage(getString(R.string.InfoConnectionError));
						alert.setPositiveButton(getString(R.string.Ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								});
						alert.setIcon(R.drawable.icon);
						alert.show();
						break;
					}
				}
			}
			
			if (!Common.IsStringEmpty(strJson)) {
				jArr = new JSONArray(strJson);
			}
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("MyLog", this.getLocalClassName()
						+ " GetJSonData() : Ex=" + e.getMessage());
		}
		
		// Returns null when every attempt was empty or the JSON failed to parse, so callers must
		// check for null.
		return jArr;
	}
	
	/**
	 * Same request and retry pattern as GetViewerUniqueInfoJSonData. PV is screen id, resolution,
	 * member id, lookey name, in that order.
	 */
	private JSONArray CheckViewerAgent(String agentScreenId, String viewerResolution, String memberId, String lookeyName) 
	{
		JSONArray jArr = null;
		
		try {
			StringBuilder sbQuery = null;
			String strQuery = "MT=%s&PV=%s";
			String strUrl = AppConfig.srtDomain[1];		

			int nCnt = 0;
						
			sbQuery = new StringBuilder();
			sbQuery.append(agentScreenId).append("|`|").append(viewerResolution).append("|`|").append(memberId).append("|`|").append(lookeyName);
			
			strQuery = String.format(strQuery, "CheckViewerAgent", sbQuery);
			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);
			
			while (Common.IsStringEmpty(strJson)) {
				
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				
				nCnt++;
				if (!Common.IsStringEmpty(strJson)) {
					break;
				} else {
					if (nCnt > AppConfig.WHILE_COUNT) {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								ScreenDetailView_new.this);
						alert.setTitle(getString(R.string.app_name));
						alert.setMessage(getString(R.string.InfoConnectionError));
						alert.setPositiveButton(getString(R.string.Ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								});
						alert.setIcon(R.drawable.icon);
						alert.show();
						break;
					}
				}
			}
			
			if (!Common.IsStringEmpty(strJson)) {
				jArr = new JSONArray(strJson);
			}
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("MyLog", this.getLocalClassName()
						+ " GetJSonData() : Ex=" + e.getMessage());
		}
		
		return jArr;
	}
	
	/**
	 * Same request and retry pattern. PV is screen id, member id, lookey name, language code, in
	 * that order.
	 */
	private JSONArray CheckScreenInfo(String agentScreenId, String memberId, String lookeyName, String lancode) 
	{
		JSONArray jArr = null;
		
		try {
			StringBuilder sbQuery = null;
			String strQuery = "MT=%s&PV=%s";
			String strUrl = AppConfig.srtDomain[1];		

			int nCnt = 0;
						
			sbQuery = new StringBuilder();
			sbQuery.append(agentScreenId).append("|`|").append(memberId).append("|`|").append(lookeyName).append("|`|").append(lancode);
			
			strQuery = String.format(strQuery, "CheckScreenInfo", sbQuery);
			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);
			
			while (Common.IsStringEmpty(strJson)) {
				
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				
				nCnt++;
				if (!Common.IsStringEmpty(strJson)) {
					break;
				} else {
					if (nCnt > AppConfig.WHILE_COUNT) {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								ScreenDetailView_new.this);
						alert.setTitle(getString(R.string.app_name));
						alert.setMessage(getString(R.string.InfoConnectionError));
						alert.setPositiveButton(getString(R.string.Ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								});
						alert.setIcon(R.drawable.icon);
						alert.show();
						break;
					}
				}
			}
			
			if (!Common.IsStringEmpty(strJson)) {
				jArr = new JSONArray(strJson);
			}
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("MyLog", this.getLocalClassName()
						+ " GetJSonData() : Ex=" + e.getMessage());
		}
		
		return jArr;
	}
}
