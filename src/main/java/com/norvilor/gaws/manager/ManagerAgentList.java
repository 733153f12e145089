/*
 * Loads the signed-in member's screen list from a server on a background thread and shows it
 * through ManageScreenCustomAdapter. onCreate shows a progress dialog, then PageInit binds the
 * list view and Refresh button through SetEvent and starts the load; Refresh repeats the same
 * steps with a new list and adapter. The worker calls GetMgmtScreenListJSonData, which posts a
 * query and retries until a reply arrives or a limit is passed, then SetMgmtScreenList turns each
 * JSON row into an item added to the adapter. Only after that does the UI thread attach the
 * adapter and dismiss the dialog. Back and the system back key both use slide animations.
 */
package com.norvilor.gaws.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.model.ManageScreenItemClass;
import com.norvilor.gaws.utils.PreferencesInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerAgentList extends Activity {

	/**
	 * Adapter, list and dialog are replaced together on each refresh; the worker thread adds rows
	 * to whichever adapter this field holds at that moment.
	 */
	private ManageScreenCustomAdapter mAdapter;
	/**
	 * Reused for the row currently being built in SetMgmtScreenList.
	 */
	private ManageScreenItemClass oItem = null;
	private ArrayList<ManageScreenItemClass> arrScreenList;
	private ListView    lvScreen; 
	private ProgressDialog pd;
	/**
	 * Shared handler for the Back and Refresh buttons, dispatched by view id.
	 */
	View.OnClickListener click = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.btnBack: 
					finish();
					overridePendingTransition(
							android.R.anim.slide_in_left,
							android.R.anim.slide_out_right
					);
					break;
				case R.id.btnRefresh: 
					// A fresh dialog is shown per refresh and kept in pd so the UI callback
					// dismisses the one just opened.
					pd = new ProgressDialog(ManagerAgentList.this, R.style.NewLoading);
					Common.WD_ProgressBar(ManagerAgentList.this, pd, false);
					lvScreen.setDivider(null);
					// A new list and adapter make the refresh start empty instead of appending to
					// the earlier rows.
					arrScreenList = new ArrayList<ManageScreenItemClass>();
					mAdapter = new ManageScreenCustomAdapter(ManagerAgentList.this, R.layout.manager_screenitem_new, arrScreenList);
					new Thread(new Runnable(){

						@Override
						public void run() { 
							// The network load runs off the UI thread; the member id comes from
							// stored preferences.
							SetMgmtScreenList(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ManagerAgentList.this));
							runOnUiThread(new Runnable(){

								@Override
								public void run() { 
									// The adapter is attached only after every row is added, so
									// the list appears complete at once.
									lvScreen.setAdapter(mAdapter);

									if (pd != null)
										pd.dismiss();
								}									
							});
						}

					}).start();
					break;			
			}

		}catch(Exception e){
			if (AppConfig.Debuage) Log.e("RIVS", new StringBuilder(getClass().getName()).append(" OnClickListener() : Ex=").append(e.getMessage()).toString());
		}
	}
};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.manager_mobileagentlist);
			Common.SetActivityData(this);

			// Shown before the load starts; the UI callback in PageInit dismisses it.
			pd = new ProgressDialog(ManagerAgentList.this, R.style.NewLoading);
			Common.WD_ProgressBar(ManagerAgentList.this, pd, false);
			PageInit();
			HeadButton();
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {		
		}}

	private void HeadButton() {
		try{
			((Button)findViewById(R.id.btnBack)).setOnClickListener(click);
		}catch(Exception e){
			if (AppConfig.Debuage) Log.e("RIVS", new StringBuilder(getLocalClassName()).append(" HeadButton() : Ex=").append(e.getMessage()).toString());
		}
	}
	private void PageInit() { 
		try
		{
			// SetEvent must run first because it assigns lvScreen, which the next line uses.
			SetEvent();
			lvScreen.setDivider(null);
			arrScreenList = new ArrayList<ManageScreenItemClass>();
			mAdapter = new ManageScreenCustomAdapter(this, R.layout.manager_screenitem_new, arrScreenList);
			new Thread(new Runnable(){

				@Override
				public void run() { 
					SetMgmtScreenList(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ManagerAgentList.this));
					runOnUiThread(new Runnable(){

						@Override
						public void run() { 
							lvScreen.setAdapter(mAdapter);

							if (pd != null)
								pd.dismiss(); 

						}									
					});
				}

			}).start();

		}
		catch(Exception e)
		{
			if (AppConfig.Debuage) Log.e("RIVS", new StringBuilder(getLocalClassName()).append(" SetContent() : Ex=").append(e.getMessage()).toString());
		}
	}

	private void SetEvent() {
		try{
			((Button)findViewById(R.id.btnRefresh)).setOnClickListener(click);

			// Assigns lvScreen for PageInit and the refresh handler.
			lvScreen = (ListView)findViewById(R.id.lv_ScreenList);			
		}catch(Exception e){
			if (AppConfig.Debuage) Log.e("RIVS", new StringBuilder(getLocalClassName()).append(" HeadButton() : Ex=").append(e.getMessage()).toString());
		}
	}
	/**
	 * Runs on the worker thread: view changes are posted with runOnUiThread, while items go
	 * straight into the adapter; the agent type is always "A".
	 */
	private void SetMgmtScreenList(String p_MemberId) {
		try{	 
			JSONArray jArr = GetMgmtScreenListJSonData(p_MemberId,"A");	
			// If the request failed, jArr is null and the no-rows label is shown, as for an empty
			// list.
			if(jArr == null || jArr.length()<= 0){
				runOnUiThread(new Runnable(){

					@Override
					public void run() { 
						TextView txtNoRow = (TextView)findViewById(R.id.txtNoRow);
						txtNoRow.setVisibility(View.VISIBLE);
					}									
				});
			}
			else{
				runOnUiThread(new Runnable(){

					@Override
					public void run() { 
						((TextView)findViewById(R.id.txtNoRow)).setVisibility(View.GONE);
					}									
				});

				// Platform is optional and skipped when missing or JSON null; any other missing
				// key throws JSONException, which the catch below logs, ending the loop while
				// keeping the rows already added.
				for(int i=0; i < jArr.length(); i++){
					oItem = new ManageScreenItemClass();
					oItem.SetAgentScreenId(jArr.getJSONObject(i).getString("AgentScreenId").toString());
					oItem.SetScreenType(jArr.getJSONObject(i).getString("ScreenType").toString());
					if(!jArr.getJSONObject(i).isNull("Platform"))
						oItem.SetPlatform(jArr.getJSONObject(i).getString("Platform").toString());
					oItem.SetAgentKey(jArr.getJSONObject(i).getString("AgentKey").toString());		 
					oItem.SetTitle(jArr.getJSONObject(i).getString("Title").toString());
					oItem.SetDesription(jArr.getJSONObject(i).getString("Description").toString());
					oItem.SetLookeyId(jArr.getJSONObject(i).getString("MemberId").toString());
					oItem.SetLastExcuteDate(jArr.getJSONObject(i).getString("LastExcuteDate").toString());
					oItem.SetPublicFlag(jArr.getJSONObject(i).getString("PublicFlag").toString());
					oItem.SetViewerCount(jArr.getJSONObject(i).getString("ViewerCount").toString());
					oItem.SetStatusCmd(jArr.getJSONObject(i).getString("StatusCmd").toString());

					mAdapter.add(oItem);
				}	 
			}
		}
		catch(Exception e)
		{
			if (AppConfig.Debuage) Log.e("RIVS", new StringBuilder(getLocalClassName()).append(" GetWebData() : Ex=").append(e.getMessage()).toString());
		}  
	}

	/**
	 * Builds a query such as "MT=GetMgmtScreenList&PV=m1|`|A" for member "m1" and type "A", posts
	 * it, and returns the parsed "Table" array, or null when no reply arrives or parsing fails.
	 */
	private JSONArray GetMgmtScreenListJSonData(String p_MemberId,
			String p_AgentType) {
		StringBuilder sbQuery = null;
		JSONArray jArrData = null;
		JSONObject jo = null;		
		 
		String strUrl = "";
		String strQuery = "", strType = "";
		String strReturnJSonData = "";
		try {

			sbQuery = new StringBuilder();
			strUrl = AppConfig.srtDomain[1];
			strQuery = "MT=%s&PV=%s";
			strType = "GetMgmtScreenList";
			 
			sbQuery.append(p_MemberId).append("|`|").append(p_AgentType);
			strQuery = String.format(strQuery, strType, sbQuery);

			int nCnt = 0; 
			// The first request is made before the loop, so nCnt counts only retries.
			strReturnJSonData = Common.SendHtmlPage(strUrl, strQuery, true); 
			// 응답이 올 때까지 재시도하고, 횟수를 넘으면 연결 오류를 알림
			while (Common.IsStringEmpty(strReturnJSonData)) {
				strReturnJSonData = Common.SendHtmlPage(strUrl, strQuery, true); 
				nCnt++;
				if (!Common.IsStringEmpty(strReturnJSonData)) {
					break;
				} else {
					// With WHILE_COUNT at 3, retries run until nCnt reaches 4, giving 1 + 4 = 5
					// requests before the connection-error alert is shown and the loop stops.
					if (nCnt > AppConfig.WHILE_COUNT) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder alert = new AlertDialog.Builder(ManagerAgentList.this);
				                alert.setTitle(getString(R.string.app_name));
				                alert.setMessage(getString(R.string.InfoConnectionError));

				                alert.setPositiveButton(getString(R.string.Ok),
				                        new DialogInterface.OnClickListener() {
				                            // The OK button only closes the alert.
				                            public void onClick(DialogInterface dialog, int whichButton) {
				                            }
				                        });
				                alert.setIcon(R.drawable.icon);
				                alert.show();
							}
						});
						break;
					}
				}
			}
			// After the loop stops on failure the reply is still empty, so jArrData stays null and
			// the caller shows the no-rows label.
			if (!Common.IsStringEmpty(strReturnJSonData)) {
				jo = new JSONObject(strReturnJSonData);
				// The "Table" value is taken as a string and parsed again, so it works whether the
				// server sends an array or a string holding one.
				jArrData = new JSONArray(jo.getString("Table"));
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e("MyLog", new StringBuilder(getLocalClassName()).append(" GetJSonData() : Ex=").append(e.getMessage()).toString());
		} 
		return jArrData;
	}

	@Override
	public void onBackPressed() 
	{
		// Uses the same slide animation as the Back button.
		super.onBackPressed();
		overridePendingTransition(
				android.R.anim.slide_in_left,
				android.R.anim.slide_out_right
		);
	}
}
