/*
 * Lists the screens under one lookey, named by the ScreenOwner, LookeyId and LookeyName intent
 * extras. Unlike the lookey list, everything runs on the UI thread inside onCreate.
 * GetScreenJSonData sends the three values to the server, retrying while the reply is empty.
 * SetScreenList copies each row into a ScreenItemClass, and the adapter is attached after it has
 * been filled.
 */
package com.norvilor.gaws.mypage;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.model.ScreenItemClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPage_MyScreenList extends Activity {

	private ListView lvScreen;

	LinearLayout llyRoot;
	
	Animation animation;
	
	private ArrayList<ScreenItemClass> arrScreenList;

	private ScreenCustomAdapter mAdapter;

	TextView txtMore;

	View temp;
	
	private ScreenItemClass oItem = null;

	private String strScreenOwner = "",strLookeyId = "", strLookeyName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mypage_myscreenlist);

			// getStringExtra returns null for a missing extra, and StringBuilder.append then
			// writes the text "null" into the query.
			strScreenOwner = getIntent().getStringExtra(
					"ScreenOwner");
			strLookeyId = getIntent()
					.getStringExtra("LookeyId");
			strLookeyName = getIntent()
					.getStringExtra("LookeyName");
			lvScreen = (ListView) findViewById(R.id.lv_MyScreenList);
			arrScreenList = new ArrayList<ScreenItemClass>();
			mAdapter = new ScreenCustomAdapter(MyPage_MyScreenList.this,
					R.layout.screen_screenitem, arrScreenList, false);
			// The list is filled before setAdapter, so the view first draws with every row already
			// present.
			SetScreenList(strScreenOwner, strLookeyId, strLookeyName);

			lvScreen.setAdapter(mAdapter);

		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS",
						getLocalClassName() + " onCreate() : Ex="
								+ e.getMessage());
			}
		}
	}

	private void SetScreenList(String strScreenOwner, String lookeyId,
			String lookeyname) {
		try {
			JSONArray jArr = GetScreenJSonData(strScreenOwner, lookeyId,
					lookeyname);

			// A null array shows the no-row text, like an empty one.
			if (jArr != null && jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {

					// A new item is created per row; the oItem field only keeps the last one
					// added.
					oItem = new ScreenItemClass();
					oItem.SetAgentScreenId(jArr.getJSONObject(i)
							.getString("AgentScreenId").toString());
					oItem.SetScreenType(jArr.getJSONObject(i)
							.getString("ScreenType").toString());
					oItem.SetAgentKey(jArr.getJSONObject(i).getString("AgentKey")
							.toString());
					oItem.SetTitle(jArr.getJSONObject(i).getString("Title")
							.toString());
					oItem.SetDesription(jArr.getJSONObject(i)
							.getString("Description").toString());
					oItem.SetCategoryId(jArr.getJSONObject(i)
							.getString("CategoryId").toString());
					oItem.SetCategoryName(jArr.getJSONObject(i)
							.getString("CategoryName").toString());
					// The item's lookey id takes the row's MemberId value, and LimitCount below
					// takes LimitViewer.
					oItem.SetLookeyId(jArr.getJSONObject(i).getString("MemberId")
							.toString());
					oItem.SetLastExcuteDate(jArr.getJSONObject(i)
							.getString("LastExcuteDate").toString());
					oItem.SetCamYN(jArr.getJSONObject(i).getString("CamYN")
							.toString());
					oItem.SetPrivacyYN(jArr.getJSONObject(i)
							.getString("PrivacyYN").toString());
					oItem.SetPublicFlag(jArr.getJSONObject(i)
							.getString("PublicFlag").toString());
					oItem.SetViewerCount(jArr.getJSONObject(i)
							.getString("ViewerCount").toString());
					oItem.SetLimitCount(jArr.getJSONObject(i)
							.getString("LimitViewer").toString());
					oItem.SetRecommandCount(jArr.getJSONObject(i)
							.getString("RecommandCount").toString());
					oItem.SetStatusCmd(jArr.getJSONObject(i)
							.getString("StatusCmd").toString());
					mAdapter.add(oItem);	
				}
				// One refresh after all rows are added instead of one per row.
				mAdapter.notifyDataSetChanged();
			} else {
				((TextView) findViewById(R.id.txtNoRow))
						.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS",
						getLocalClassName() + " GetWebData() : Ex="
								+ e.getMessage());

			}
		}

	}

	private JSONArray GetScreenJSonData(String screenOwnerid, String lookeyid,
			String lookeyname) {

		JSONArray jArr = null;
		JSONObject jsonObject = null;
		try {

			String strUrl = AppConfig.srtDomain[1], strQuery = "";
			StringBuilder sbQuery = new StringBuilder();
			String strToken = "|`|";
			String json = "";
			int nCnt = 0;

			// Values are joined with "|`|" and inserted as given. Owner "A", lookey "7" and name
			// "Home" give "MT=GetMyScreenListByLookey&PV=A|`|7|`|Home".
			strQuery = String.format("MT=%s&PV=%s",
					"GetMyScreenListByLookey", sbQuery.append(screenOwnerid)
							.append(strToken).append(lookeyid)
							.append(strToken).append(lookeyname)
							);
			json = Common.SendHtmlPage(strUrl, strQuery, true);

			// retry until a response arrives, giving up after WHILE_COUNT attempts
			while (Common.IsStringEmpty(json)) {
				json = Common.SendHtmlPage(strUrl, strQuery, true);
				if (Common.IsStringEmpty(json) == false) {
					break;
				}
				nCnt++;

				if (nCnt > AppConfig.WHILE_COUNT) {

					// The alert is built directly because this method runs on the UI thread,
					// called from onCreate.
					android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
							MyPage_MyScreenList.this);
					alert.setTitle(getString(R.string.app_name));
					alert.setMessage(getString(R.string.InfoConnectionError));
					alert.setPositiveButton(getString(R.string.Ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							});
					alert.setIcon(R.drawable.icon);
					alert.show();
					break;
				}
			}

			// An empty reply leaves jArr null, and SetScreenList then shows the no-row text.
			if (!Common.IsStringEmpty(json)) {
				jsonObject = new JSONObject(json);
				jArr = new JSONArray(jsonObject.getString("Table"));
			}

		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex="
						+ e.getMessage());

			}
		}
		return jArr;
	}
}
