/*
 * Loads the signed-in member's bookmarked screens from the server and shows them in a list.
 * onCreate creates an empty list and adapter, then calls SetScreenList with the member id read
 * from preferences. SetScreenList gets a JSON array from GetScreenJSonData, turns each row into a
 * ScreenItemClass and adds it to the adapter. If no rows come back, it shows the no-row label
 * instead. The fetch runs synchronously inside onCreate, so the list is filled before setAdapter
 * attaches it to the ListView.
 */
package com.norvilor.gaws.mypage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.model.ScreenItemClass;
import com.norvilor.gaws.utils.PreferencesInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPage_FavoriteList extends Activity
{	
	private ListView lvScreen;	
	Animation animation;
	LinearLayout llyRoot;
	private ArrayList<ScreenItemClass> arrScreenList;			
	private ScreenCustomAdapter mAdapter;	
	TextView txtMore;
	/**
	 * Shared field reassigned to a fresh instance on every loop pass, so items already handed to
	 * the adapter are never overwritten by later rows.
	 */
	private ScreenItemClass oItem = null;
	
	View temp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mypage_favoritelist);
			
			lvScreen = (ListView)findViewById(R.id.lv_FavoriteList);		
			arrScreenList = new ArrayList<ScreenItemClass>();			
			mAdapter = new ScreenCustomAdapter(this, R.layout.screen_screenitem, arrScreenList, false);			
			// Fills the adapter before it is attached on the next statement, so the ListView first
			// draws with the loaded rows.
			SetScreenList(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this));		
			
			lvScreen.setAdapter(mAdapter);						
		}
		catch (Exception e)
		{
			if(AppConfig.Debuage)
				Log.e("RIVS", this.getLocalClassName()+ " onCreate() : Ex="+ e.getMessage());
		}
	}		
	
	private void SetContent()
	{
		try
		{
			
		}
		catch (Exception e)
		{
			if(AppConfig.Debuage)
				Log.e("RIVS", this.getLocalClassName()+ " SetContent() : Ex="+ e.getMessage());
		}
	}
	
	private void SetScreenList(final String srtMemberID)
	{
		JSONArray jArr = null;
		
		try
		{
			jArr = GetScreenJSonData(srtMemberID);
			// When the fetch fails the array is null, so the no-row label is shown.
			if (jArr != null && jArr.length() > 0)
			{				
				// Every getString throws if its key is absent. The outer catch then ends the loop,
				// so rows added before the bad one stay in the list, the rest are skipped, and the
				// delayed scroll is never posted.
				for (int i=0; i<jArr.length(); i++)
				{
					oItem = new ScreenItemClass();
					
					oItem.SetAgentScreenId(jArr.getJSONObject(i).getString("AgentScreenId").toString());
					oItem.SetScreenType(jArr.getJSONObject(i).getString("ScreenType").toString());
					oItem.SetAgentKey(jArr.getJSONObject(i).getString("AgentKey").toString());
					oItem.SetTitle(jArr.getJSONObject(i).getString("Title").toString());
					oItem.SetDesription(jArr.getJSONObject(i).getString("Description").toString());
					
					oItem.SetCategoryId(jArr.getJSONObject(i).getString("CategoryId").toString());
					oItem.SetCategoryName(jArr.getJSONObject(i).getString("CategoryName").toString());
					
					oItem.SetLookeyId(jArr.getJSONObject(i).getString("MemberId").toString());
					
					oItem.SetLastExcuteDate(jArr.getJSONObject(i).getString("LastExcuteDate").toString());
					oItem.SetCamYN(jArr.getJSONObject(i).getString("CamYN").toString());
					oItem.SetPrivacyYN(jArr.getJSONObject(i).getString("PrivacyYN").toString());
					oItem.SetPublicFlag(jArr.getJSONObject(i).getString("PublicFlag").toString());
					oItem.SetViewerCount(jArr.getJSONObject(i).getString("ViewerCount").toString());
					oItem.SetLimitCount(jArr.getJSONObject(i).getString("LimitViewer").toString());
					
					oItem.SetRecommandCount(jArr.getJSONObject(i).getString("RecommandCount").toString());
					
					oItem.SetStatusCmd(jArr.getJSONObject(i).getString("StatusCmd").toString());
					
					mAdapter.add(oItem);			
				}
			}
			else
			{					
				TextView txtNoRow = (TextView)findViewById(R.id.txtNoRow);
				txtNoRow.setVisibility(View.VISIBLE);
			}
			
			// The scroll is posted 100 ms later so it runs after layout has measured the content.
			// It moves the horizontal view to x = 100.
			final HorizontalScrollView llyRoot = (HorizontalScrollView)findViewById(R.id.llyRoot);
			llyRoot.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					llyRoot.scrollTo(100, 0);
				}
			}, 100L);
		}
		catch (Exception e)
		{
			if(AppConfig.Debuage)
				Log.e("RIVS", this.getLocalClassName()+ " GetWebData() : Ex="+ e.getMessage());
		}		
	}
	
	/**
	 * Sends MT=GetBookmarkList with PV set to the member id and returns the array under "Table".
	 * It returns null when every attempt comes back empty or parsing throws.
	 */
	private JSONArray GetScreenJSonData(final String srtMemberID)
	{
		String strUrl = "";
		String strQuery = "";
		StringBuilder sbQuery = null;
		String strJson = "";
		int nCnt = 0;
		JSONArray jArr = null;
		JSONObject jsonObject = null;		
		
		try
		{			
			sbQuery = new StringBuilder();
			strUrl = AppConfig.srtDomain[1];
			// The StringBuilder holds only the member id, and %s formats it through toString. An
			// id "m1" gives "MT=GetBookmarkList&PV=m1".
			strQuery = String.format("MT=%s&PV=%s", "GetBookmarkList", sbQuery.append(srtMemberID));		
			
			nCnt = 0;
			
			strJson = Common.SendHtmlPage(strUrl, strQuery, true);
			// One send happens before the loop, then one more per pass. With WHILE_COUNT = 2, the
			// alert appears on the pass where nCnt reaches 3, after 4 sends in total.
			while (Common.IsStringEmpty(strJson))
			{
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				nCnt++;
				if (Common.IsStringEmpty(strJson))
				{
					if (nCnt > AppConfig.WHILE_COUNT)
					{
						
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle(getString(R.string.app_name));
						alert.setMessage(getString(R.string.InfoConnectionError));
						alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{

							}
						});
						alert.setIcon(R.drawable.icon);
						alert.show();
						
						break;
					}
				}
				else
				{
					break;
				}
			}
			
			if (!Common.IsStringEmpty(strJson))
			{
				jsonObject = new JSONObject(strJson);
				// The "Table" entry is read as a string and parsed again as an array. A missing
				// key throws and leaves jArr null.
				jArr = new JSONArray(jsonObject.getString("Table"));
			}
		}
		catch (Exception e)
		{
			if(AppConfig.Debuage)
				Log.e("MyLog", this.getLocalClassName()+ " GetJSonData() : Ex="+ e.getMessage());
		}
		return jArr;
	}
}
