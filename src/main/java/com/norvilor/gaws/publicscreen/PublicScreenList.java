/*
 * Shows public screens in pages fetched from the server as JSON, with two sort tabs, a keyword
 * search and a category filter. Every list load goes through SetScreenList, which asks
 * GetScreenJSonData for one page, turns each JSON row into a ScreenItemClass in the current
 * mAdapter, and adds a "more" footer when a page is full. The tab, search and category handlers
 * each build a fresh adapter over a fresh arrScreenList before loading. So mAdapter,
 * arrScreenList, strSelectedTab and moreFooter are shared state that must be reset together. A
 * premium check at start decides whether an ad banner appears, and user actions are logged on
 * separate threads through Common.InsertMemberOperationLog.
 */
package com.norvilor.gaws.publicscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.model.CategoryItemClass;
import com.norvilor.gaws.model.ScreenItemClass;
import com.norvilor.gaws.screen.ScreenList;
import com.norvilor.gaws.utils.PreferencesInfo;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicScreenList extends Activity{
	
	private Button btnNewst, btnPopular, btnSearch, btnDoSearch, btnSearchClose, btnMasking;
	private ListView lvScreen, lv_CategoryList;
	private LinearLayout llyBanner, llyCategoryContainer;
	LinearLayout llyMore, llyRoot;
	private RelativeLayout rlySearchResultInfo;
	private EditText etxtKeyword;
	
	/**
	 * Scratch holder reused by SetScreenList; a new ScreenItemClass is assigned for every JSON row
	 * before it goes to mAdapter, so no two rows share an object.
	 */
	private ScreenItemClass oItem = null;
	
	/**
	 * strSelectedTab is sent as the sort value of every screen request. It starts at "R", the
	 * value the btnNewst handler sets, and btnPopular switches it to "P". lancode decides which
	 * category-name field SetScreenList reads.
	 */
	private String  lancode, strSelectedTab = "R";
	/**
	 * Replaced by a new adapter before each fresh load; SetScreenList fills whichever instance is
	 * current, so the new one must be assigned before it runs.
	 */
	private PublicScreenAdapter mAdapter;
	private CategoryCustomAdapter cAdapter;
	private ArrayList<ScreenItemClass> arrScreenList;
	private ArrayList<CategoryItemClass> arrCategoryList;
	
	/**
	 * The footer now attached to lvScreen, or null before any full page; it is removed before a
	 * new one is inflated, so the list holds at most one.
	 */
	View moreFooter;	
	
	/**
	 * Display width read once in onCreate and passed to every PublicScreenAdapter.
	 */
	private int curWidth;
	/**
	 * A new ProgressDialog is created for each load and replaces the reference to the previous
	 * one.
	 */
	private ProgressDialog pd;
	/**
	 * Result of CheckPremiumUserJSonData; stays false when that check throws.
	 */
	private boolean bPremium = false;
	
	DialogInterface.OnClickListener dlistener;
	
	//ad-mob
	private AdView adView;
	private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID"; 	
	
	Animation animation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.publicscreen_publicscreenlist);
			
			Common.SetActivityData(this);
			
			// Common.WD_ProgressBar receives the dialog, and the first load below dismisses it.
			pd = new ProgressDialog(this, R.style.NewLoading);
			Common.WD_ProgressBar(this,pd,false);
			
			HeadButton();
			EtcButton();
			
			lancode = Common.GetLanCode(this);
			Display display = getWindowManager().getDefaultDisplay();
			// Read before any adapter is built, since each PublicScreenAdapter takes this width.
			curWidth = display.getWidth();			
			
			//Setting listView
			lvScreen = (ListView)findViewById(R.id.lv_ScreenList);
			arrScreenList = new ArrayList<ScreenItemClass>();
			// Built before the load but attached to lvScreen only after SetScreenList has filled
			// it.
			mAdapter = new PublicScreenAdapter(this, R.layout.screen_screenitem_new, arrScreenList, curWidth);	
			
			//Check premium state, then load screen list
			new Thread(new Runnable(){
				public void run() {
					// The thread only posts the work back with runOnUiThread, so the premium
					// request, the list request and the view updates all run on the UI thread in
					// that order.
					runOnUiThread(new Runnable(){
						public void run() {
							try{
								// A failing premium check is swallowed here so the list still
								// loads; bPremium then stays false.
								try{
									bPremium = CheckPremiumUserJSonData(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, PublicScreenList.this));
								} catch (Exception ex) {}
								
								// Row number "0" with empty keyword and category asks for the
								// first page of the general list in the current tab order.
								SetScreenList("0","","");
								lvScreen.setAdapter(mAdapter);
								pd.dismiss();
							}	catch(NullPointerException en)	{
								if(AppConfig.Debuage) Log.e("MyLog", getClass().getName() + " "	+ en.getStackTrace()[0].getMethodName()	+ "  ex:" + en.getMessage());							
							}	catch(OutOfMemoryError em)	{
								if(AppConfig.Debuage) Log.e("MyLog", getClass().getName() + " "	+ em.getStackTrace()[0].getMethodName()	+ "  ex:" + em.getMessage());
								em.printStackTrace();
							}	catch(Exception ex)	{								
							}
						}
					});								
				}
			}).start();
			
			new Thread(new Runnable(){
				public void run() {
					// Logged on its own thread so the call does not hold up onCreate; "LSON" is
					// the same code the btnNewst handler logs.
					Common.InsertMemberOperationLog(PublicScreenList.this,"LSON", "");
				}
			}).start();

		} catch(NullPointerException en) {
			if(AppConfig.Debuage) Log.e("RIVS", getClass().getName() + " " + en.getStackTrace()[0].getMethodName() + "  ex:" + en.getMessage());			
		} catch(OutOfMemoryError em) {
			if(AppConfig.Debuage) Log.e("RIVS", getClass().getName() + " " + em.getStackTrace()[0].getMethodName() + "  ex:" + em.getMessage());
			em.printStackTrace();
		} catch(Exception ex) { 
			if(AppConfig.Debuage) Log.e("RIVS", getClass().getName() + " " + ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
			try {
				throw ex;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		// Item ids 1 to 6 are what Common.GoMenu sees when an item is picked; the order argument
		// keeps them in this sequence.
		menu.add(0, 1, 0, getString(R.string.Home));
		menu.add(0, 2, 1, getString(R.string.Cloudviewer));		
		menu.add(0, 3, 2, getString(R.string.MyPage));
		menu.add(0, 4, 3, getString(R.string.Feedback));
		menu.add(0, 5, 4, getString(R.string.CustomerCenter));
		menu.add(0, 6, 5, getString(R.string.Settings));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Common.GoMenu handles the item first, then the call falls through to the default
		// handling.
		Common.GoMenu(this, item);
		return super.onOptionsItemSelected(item);
	}
	
//===========================================================Set Button===========================================================
	private void HeadButton() {
		// All three header buttons share the click listener, which tells them apart by view id.
		try {
			((Button)findViewById(R.id.btnCategory)).setOnClickListener(click);
			((Button)findViewById(R.id.btnPublicScreen)).setOnClickListener(click);
			((Button)findViewById(R.id.btnMenu)).setOnClickListener(click);
		} catch (Exception e) {			
			if(AppConfig.Debuage) Log.e("RIVS", getLocalClassName() +" HeadButton() : Ex=" +  e.getMessage());
		} 
	}	

	private void EtcButton() {
		try {
			// Each control used by the tab, search and masking cases is looked up once here and
			// routed to the same click listener.
			btnNewst 			= (Button)findViewById(R.id.btnNewst);
			btnPopular 			= (Button)findViewById(R.id.btnPopular);			
			btnSearch 			= (Button)findViewById(R.id.btnSearch);
			btnDoSearch 		= (Button)findViewById(R.id.btnDoSearch);
			btnSearchClose		= (Button)findViewById(R.id.btnSearchClose);
			btnMasking			= (Button)findViewById(R.id.btnMasking);
			
			etxtKeyword 	= (EditText)findViewById(R.id.etxtKeyword);
			rlySearchResultInfo = (RelativeLayout)findViewById(R.id.rlySearchResultInfo);
			
			btnNewst.setOnClickListener(click);
			btnPopular.setOnClickListener(click);
			btnSearch.setOnClickListener(click);
			btnDoSearch.setOnClickListener(click);
			btnSearchClose.setOnClickListener(click);
			btnMasking.setOnClickListener(click);
			
			etxtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// The keyboard's search action goes through btnDoSearch, so both paths start
					// DoSearch and hide the keyboard; returning false leaves the event unconsumed.
					if(actionId == EditorInfo.IME_ACTION_SEARCH){
						btnDoSearch.performClick();
					}
					return false;
				}
			});
			
		} catch (Exception e) {			
			if(AppConfig.Debuage) Log.e("RIVS", getLocalClassName() +" HeadButton() : Ex=" +  e.getMessage());
		} 
	}		
	
//===========================================================ETC functions===========================================================

	private void DoSearch(){
		// When Common.IsStringEmpty reports the keyword empty, only a toast is shown; nothing is
		// reset or requested.
		if(Common.IsStringEmpty(etxtKeyword.getText().toString())) {
			Common.ShowToast(this, this.getString(R.string.Pleaseenterthekeyword), Toast.LENGTH_SHORT);
		} else { 

			((RelativeLayout) findViewById(R.id.rlySearchGroup)).setVisibility(View.GONE);

			pd = new ProgressDialog(this, R.style.NewLoading);
			Common.WD_ProgressBar(this, pd, false);
			new Thread(new Runnable() {
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								lvScreen = (ListView) findViewById(R.id.lv_ScreenList);
								// A new list and adapter are built so the search results replace
								// the current rows instead of being appended to them.
								arrScreenList = new ArrayList<ScreenItemClass>();
								mAdapter = new PublicScreenAdapter(PublicScreenList.this, R.layout.screen_screenitem_new, arrScreenList, curWidth);
								// A non-empty keyword makes GetScreenJSonData send the search
								// request, and SetScreenList then shows the result banner.
								SetScreenList("0",
										etxtKeyword.getText().toString(), "");
								lvScreen.setAdapter(mAdapter);
								pd.dismiss();
							} catch (NullPointerException en) {
								if (AppConfig.Debuage)	Log.e("MyLog", getClass().getName() + " " 	+ en.getStackTrace()[0].getMethodName() + "  ex:" + en.getMessage());
							} catch (OutOfMemoryError em) {
								if (AppConfig.Debuage) Log.e("MyLog", getClass().getName() + " " + em.getStackTrace()[0].getMethodName() + "  ex:" + em.getMessage());
									em.printStackTrace();
							} catch (Exception ex) {
							}
						}
					});
				}
			}).start();
		}
	}
	
	private void SetSearchResultInfo(String word, String rowCnt){
		try{
			String lancode = Common.GetLanCode(this);
			String keywordInfo = "";

			// rowCnt is compared as text, so only the exact string "0" picks the no-data image and
			// message; any other value, such as "10", picks the result image.
			if (rowCnt.equals("0")) {
				((RelativeLayout) findViewById(R.id.rlySearchResultInfo)).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.ivSearImage)).setBackgroundResource(R.drawable.bg_sh_nodata);
				
				// Only lancode "1042" gets the first message text; every other code gets the
				// English text.
				if(lancode.equals("1042")){					
					keywordInfo = "<font color='#0065ff'> \"" + word + "\"</font> 총 <font color='#0065ff'>" + rowCnt + "</font>건 검색되었습니다. <br> 해당 검색어를 다시 확인해 주시기 바랍니다.";
				} else{
					keywordInfo = "No results found for  <font color='#0065ff'>\"" + word + "\"</font>";
				} 
				
				((TextView) findViewById(R.id.txtKeywordInfo)).setText(Html.fromHtml(keywordInfo));

			} else {
				((RelativeLayout) findViewById(R.id.rlySearchResultInfo)).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.ivSearImage)).setBackgroundResource(R.drawable.bg_sh_result);
				
				if(lancode.equals("1042")){
					keywordInfo =  "<font color='#0065ff'> \"" + word + "\"</font> 총 <font color='#0065ff'>" + rowCnt + "</font>건 검색되었습니다.";
				} else{
					keywordInfo =  "Showing results for  <font color='#0065ff'>\"" + word + "\"</font>  found a total of <font color='#0065ff'>" + rowCnt + "</font>"; 
				}				

				((TextView) findViewById(R.id.txtKeywordInfo)).setText(Html.fromHtml(keywordInfo));
			}			
		} catch(Exception ex) { }		
	}
	
	/**
	 * Loads one page and appends its rows to the current mAdapter. rowNum "0" means the first
	 * page, and a footer tap passes the RowNo of the last shown row. keyword takes precedence over
	 * categoryId, as in GetScreenJSonData.
	 */
	private void SetScreenList(String rowNum, String keyword, String categoryId) {
		try {
			JSONArray jArr = GetScreenJSonData(rowNum, strSelectedTab, keyword, categoryId);
			// A failed request returns null, which shows the no-row text.
			if (jArr != null && jArr.length() > 0) {

				// The count shown is the number of rows in this response, not a server-wide total,
				// and the word comes from the search box rather than the keyword argument.
				int searchResultRow = jArr.length(); 
				String searchKeyword = etxtKeyword.getText().toString();

				// Any non-empty keyword refreshes the result banner on every page, including pages
				// loaded from the footer.
				if (!keyword.equals("")) {
					SetSearchResultInfo(searchKeyword, searchResultRow + "");
					((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.GONE);
				}

				// getString throws on a missing field; the catch below then ends the load with the
				// earlier rows already in the adapter but no footer and no notify.
				for (int i = 0; i < jArr.length(); i++) {
					oItem = new ScreenItemClass();

					oItem.SetRowNo(jArr.getJSONObject(i).getString("RowNo").toString());
					oItem.SetAgentScreenId(jArr.getJSONObject(i).getString("AgentScreenId").toString());
					oItem.SetScreenType(jArr.getJSONObject(i).getString("ScreenType").toString());
					oItem.SetAgentKey(jArr.getJSONObject(i).getString("AgentKey").toString());
					oItem.SetTitle(jArr.getJSONObject(i).getString("Title").toString());
					oItem.SetDesription(jArr.getJSONObject(i).getString("Description").toString());
					oItem.SetCategoryId(jArr.getJSONObject(i).getString("CategoryId").toString());
					// The category name follows lancode: "1042" reads CategoryName, "2052"
					// CategoryChinaName, "1041" CategoryJapaneseName, and any other code
					// CategoryEngName.
					if (lancode.equals("1042")) 		{
						oItem.SetCategoryName(jArr.getJSONObject(i).getString("CategoryName").toString());
					} else if (lancode.equals("2052")) 	{
						oItem.SetCategoryName(jArr.getJSONObject(i).getString("CategoryChinaName").toString());
					} else if (lancode.equals("1041")) 	{
						oItem.SetCategoryName(jArr.getJSONObject(i).getString("CategoryJapaneseName").toString());
					} else 	{
						oItem.SetCategoryName(jArr.getJSONObject(i).getString("CategoryEngName").toString());
					} 
					oItem.SetLookeyId(jArr.getJSONObject(i).getString("MemberId").toString());						
					oItem.SetLastExcuteDate(jArr.getJSONObject(i).getString("LastExcuteDate").toString());						
					oItem.SetCamYN(jArr.getJSONObject(i).getString("CamYN").toString());						
					oItem.SetPrivacyYN(jArr.getJSONObject(i).getString("PrivacyYN").toString());						
					oItem.SetPublicFlag(jArr.getJSONObject(i).getString("PublicFlag").toString());						
					oItem.SetViewerCount(jArr.getJSONObject(i).getString("ViewerCount").toString());						
					oItem.SetLimitCount(jArr.getJSONObject(i).getString("LimitViewer").toString());						
					oItem.SetRecommandCount(jArr.getJSONObject(i).getString("RecommandCount").toString());						
					oItem.SetStatusCmd(jArr.getJSONObject(i).getString("StatusCmd").toString());						
					oItem.SetP2PUrl(jArr.getJSONObject(i).getString("P2PUrl").toString());						
					oItem.SetP2PPort(jArr.getJSONObject(i).getString("P2PPort").toString());						
					oItem.SetRelay2Url(jArr.getJSONObject(i).getString("Relay2Url").toString());
					
					// ScreenPassword is copied only when the field is present and not JSON null.
					if (!jArr.getJSONObject(i).isNull("ScreenPassword")){						
						oItem.SetScreenPassword(jArr.getJSONObject(i).getString("ScreenPassword").toString());						
					}

					mAdapter.add(oItem);
				}

				// A full page of 10 rows gets a "more" footer that loads the next page
				if (jArr.length() == 10) {
					// The old footer goes first, so repeated full pages never stack footers.
					lvScreen.removeFooterView(moreFooter);
					moreFooter = getLayoutInflater().inflate(R.layout.screen_moreview, null);
					lvScreen.addFooterView(moreFooter, -1, true);

					llyMore = (LinearLayout) moreFooter.findViewById(R.id.llyMore);

					moreFooter.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The footer is the last list position, so one before the last visible
							// position is the last loaded row when the footer is tapped. After a
							// first page of 10 rows the footer sits at position 10 and position 9
							// is the tenth row, whose RowNo becomes the next rowNum. keyword and
							// categoryId are the values this page was loaded with, so the next
							// page keeps the same search or filter.
							String strLastIndexRowNo = mAdapter.getItem(lvScreen.getLastVisiblePosition() - 1).GetRowNo().toString();
							SetScreenList(strLastIndexRowNo, keyword, categoryId);
							mAdapter.notifyDataSetChanged();
						}
					});

				} else {
					((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.GONE);

					// A short page ends paging: llyMore, found through the whole view tree, is
					// hidden, so a footer left from an earlier full page no longer offers more.
					llyMore = (LinearLayout) findViewById(R.id.llyMore);
					llyMore.setVisibility(View.GONE);
				}

				mAdapter.notifyDataSetChanged();

			} else {
				// An empty or null result without a keyword shows the no-row text; with a keyword
				// it shows the zero-result banner instead.
				if(keyword.equals("")){
					((RelativeLayout) findViewById(R.id.rlySearchResultInfo)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.VISIBLE);
				} else {
					SetSearchResultInfo(keyword, "0");
					((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			if(AppConfig.Debuage) Log.e("RIVS", getLocalClassName() +" GetWebData() : Ex=" +  e.getMessage());
		}
	}

	/**
	 * Builds the MT/PV query and returns the parsed Table array, or null when no reply arrives or
	 * parsing fails. For example rowNum "0", sort "R" and keyword "abc" give
	 * MT=SearchGeneralScreenList&PV=0|`|R|`|abc. With no keyword a categoryId picks
	 * GetGeneralScreenByCategory, and with neither the PV is just 0|`|R.
	 */
	private JSONArray GetScreenJSonData(String rowNum, String sort, String keyword, String categoryId) {
		JSONArray jArr = null;
		JSONObject jsonObject = null;
		StringBuilder sbQuery = null;

		try {

			sbQuery = new StringBuilder();

			String strUrl = AppConfig.srtDomain[1];
			String strToken = "|`|";
			String query = "MT=%s&PV=%s";
			String strQuery = "";

			if(!keyword.equals("")){
				strQuery = String.format(query, "SearchGeneralScreenList", sbQuery.append(rowNum).append(strToken).append(sort).append(strToken).append(keyword));
			} else {
				if(!categoryId.equals("")){
					strQuery = String.format(query, "GetGeneralScreenByCategory", sbQuery.append(rowNum).append(strToken).append(sort).append(strToken).append(categoryId));				
				} else {
					strQuery = String.format(query, "GetGeneralScreenList", sbQuery.append(rowNum).append(strToken).append(sort));				
				}
			}
			
			int nCnt = 0;
			// Each empty reply triggers a resend and raises nCnt; once nCnt passes
			// AppConfig.WHILE_COUNT, an error dialog is shown and the loop stops. With WHILE_COUNT
			// at 3 that is five requests in all. A non-empty reply at any point also exits through
			// the break.
			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);

			while (Common.IsStringEmpty(strJson)) {
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);

				nCnt++;

				if (Common.IsStringEmpty(strJson)) {
					if (nCnt <= AppConfig.WHILE_COUNT) {
						continue;
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle(getString(R.string.app_name));
						alert.setMessage(getString(R.string.InfoConnectionError));
						alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {}
						});
						alert.setIcon(R.drawable.icon);
						alert.show(); 
					}
				} 
				
				break;
			}

			// Only a non-empty reply is parsed, and its Table member holds the rows.
			if (!Common.IsStringEmpty(strJson)) {
				jsonObject = new JSONObject(strJson);
				jArr = new JSONArray(jsonObject.getString("Table"));
			}

		} catch (Exception ex) {
			if (AppConfig.Debuage) {
				Log.e("MyLog", getLocalClassName()
						+ " GetJSonData() : Ex="
						+ ex.getMessage());
			}
		}
		return jArr;
	}

	/**
	 * Returns true only when the first row's PremiumYN is "Y"; any other value shows the ad banner
	 * as a side effect. A failed request, an empty Table or a parse error returns false with no
	 * banner, since the exception is swallowed.
	 */
	private boolean CheckPremiumUserJSonData(String memberId) {
		JSONObject jsonObject = null;
		StringBuilder sbQuery = null;
		boolean bFlag = false;

		try {

			sbQuery = new StringBuilder();

			String strUrl = AppConfig.srtDomain[1];
			String query = "MT=%s&PV=%s";
			String strQuery = "";

			// The member id is the only PV value, so no separator is added.
			strQuery = String.format(query, "CheckPremiumUser", sbQuery.append(memberId));
			
			int nCnt = 0;
			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);

			// Same retry and dialog rule as GetScreenJSonData.
			while (Common.IsStringEmpty(strJson)) {
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);

				nCnt++;

				if (Common.IsStringEmpty(strJson)) {
					if (nCnt <= AppConfig.WHILE_COUNT) {
						continue;
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle(getString(R.string.app_name));
						alert.setMessage(getString(R.string.InfoConnectionError));
						alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {}
						});
						alert.show(); 
					}
				} 
				
				break;
			}

			if (!Common.IsStringEmpty(strJson)) {
				jsonObject = new JSONObject(strJson);
				JSONArray jArr = new JSONArray(jsonObject.getString("Table"));
				
				String PremiumYN = jArr.getJSONObject(0).getString("PremiumYN").toString();
				
				// Non-premium members get the ad banner
				if (PremiumYN.equals("Y")){					
					bFlag = true;					
				} else {					
					SetBanner();
				}
			}

		} catch (Exception ex) {			
		}
		return bFlag;
	}

//============================Set Button Click==================================
	View.OnClickListener click = new View.OnClickListener() {
		// One listener serves the header, tab and search buttons, branching on view id; an
		// exception from any branch is logged and the tap is otherwise dropped.
		public void onClick(View v) {
			try {
				switch (v.getId()) {
					case R.id.btnPublicScreen :
						// A stored MEMBER_ID is needed to open ScreenList, and this activity
						// finishes after starting it. Without one, the dialog's OK opens
						// MemberLogin and leaves this activity running.
						if (!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, PublicScreenList.this))) {
							startActivity(new Intent(getApplicationContext(), ScreenList.class));
							overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
							PublicScreenList.this.finish();
						} else {
							AlertDialog.Builder alert = new AlertDialog.Builder(PublicScreenList.this);
							alert.setTitle(PublicScreenList.this.getString(R.string.app_name));
							alert.setMessage(PublicScreenList.this.getString(R.string.CommonCanUseLogin));
							alert.setPositiveButton(PublicScreenList.this.getString(R.string.Ok),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent intent = new Intent(PublicScreenList.this,MemberLogin.class);
									PublicScreenList.this.startActivity(intent);
								}
							});
							alert.setIcon(R.drawable.icon);
							alert.show();
						}
						break;
					case R.id.btnMenu :
						new Thread(new Runnable(){
							public void run() {
								Common.InsertMemberOperationLog(PublicScreenList.this,"LSMU", "");
							}
						}).start();
						
						// Opens the options menu built in onCreateOptionsMenu, so the button
						// reaches the same items as the menu key.
						PublicScreenList.this.openOptionsMenu();
						break;
					case R.id.btnNewst :
						new Thread(new Runnable(){
							public void run() {
								Common.InsertMemberOperationLog(PublicScreenList.this,"LSON", "");
							}
						}).start();
						
						// The tab buttons swap the on and off backgrounds and text colors so only
						// the chosen tab looks active.
						v.setBackgroundResource(R.drawable.btn_tab_sh_on);
						btnPopular.setBackgroundResource(R.drawable.btn_tab_sh_off);
						btnNewst.setTextColor(Color.parseColor("#ffffff"));
						btnPopular.setTextColor(Color.parseColor("#7f7f7f"));						
						
						rlySearchResultInfo.setVisibility(View.GONE);
												
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 						
						inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						
						// GetScreenJSonData reads this as the sort on every later request,
						// including footer pages and searches.
						strSelectedTab = "R";
						
						pd = new ProgressDialog(PublicScreenList.this, R.style.NewLoading);
						Common.WD_ProgressBar(PublicScreenList.this,pd,false);
					
						new Thread(new Runnable(){
							public void run() {
								runOnUiThread(new Runnable(){
									public void run() {
										try{											
											lvScreen = (ListView)findViewById(R.id.lv_ScreenList);	
											arrScreenList = new ArrayList<ScreenItemClass>();
											mAdapter = new PublicScreenAdapter(PublicScreenList.this, R.layout.screen_screenitem_new, arrScreenList, curWidth);											
											// The current footer is detached before loading, because
											// SetScreenList adds a new one only when the first
											// page is full.
											lvScreen.removeFooterView(moreFooter);
											SetScreenList("0","","");
											lvScreen.setAdapter(mAdapter);
											pd.dismiss();
										}	catch(NullPointerException en)	{
											if(AppConfig.Debuage) Log.e("MyLog", getClass().getName() + " "	+ en.getStackTrace()[0].getMethodName()	+ "  ex:" + en.getMessage());							
										}	catch(OutOfMemoryError em)	{
											if(AppConfig.Debuage) Log.e("MyLog", getClass().getName() + " "	+ em.getStackTrace()[0].getMethodName()	+ "  ex:" + em.getMessage());
											em.printStackTrace();
										}	catch(Exception ex)	{ 
										}
									}
								});								
							}
						}).start();
					
						break;
					
					case R.id.btnPopular :
						new Thread(new Runnable(){
							public void run() {
								Common.InsertMemberOperationLog(PublicScreenList.this,"LSOP", "");
							}
						}).start();
						
						v.setBackgroundResource(R.drawable.btn_tab_sh_on);
						btnNewst.setBackgroundResource(R.drawable.btn_tab_sh_off);
						btnPopular.setTextColor(Color.parseColor("#ffffff"));
						btnNewst.setTextColor(Color.parseColor("#7f7f7f"));
						
						rlySearchResultInfo.setVisibility(View.GONE);
						
						// Reuses the InputMethodManager variable declared in the btnNewst case,
						// which stays in scope across the switch.
						inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 						
						inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						
						strSelectedTab = "P";	
						
						pd = new ProgressDialog(PublicScreenList.this, R.style.NewLoading);
						Common.WD_ProgressBar(PublicScreenList.this,pd,false);
						
						new Thread(new Runnable(){
							public void run() {
								runOnUiThread(new Runnable(){
									public void run() {
										try{
											lvScreen = (ListView)findViewById(R.id.lv_ScreenList);
											arrScreenList = new ArrayList<ScreenItemClass>();
											mAdapter = new PublicScreenAdapter(PublicScreenList.this, R.layout.screen_screenitem_new, arrScreenList, curWidth);
											// As in the btnNewst case, the footer is removed
											// before the load, so a short first page leaves none
											// behind.
											lvScreen.removeFooterView(moreFooter);
											SetScreenList("0","","");											
											lvScreen.setAdapter(mAdapter);
											pd.dismiss();
										}	catch(NullPointerException en)	{
											if(AppConfig.Debuage) Log.e("MyLog", getClass().getName() + " "	+ en.getStackTrace()[0].getMethodName()	+ "  ex:" + en.getMessage());							
										}	catch(OutOfMemoryError em)	{
											if(AppConfig.Debuage) Log.e("MyLog", getClass().getName() + " "	+ em.getStackTrace()[0].getMethodName()	+ "  ex:" + em.getMessage());
											em.printStackTrace();
										}	catch(Exception ex)	{
										}
									}
								});								
							}
						}).start();

						break;
	
					case R.id.btnSearch :					
						new Thread(new Runnable(){
							public void run() {
								Common.InsertMemberOperationLog(PublicScreenList.this,"LSOS", "");
							}
						}).start();
						((RelativeLayout)findViewById(R.id.rlySearchGroup)).setVisibility(View.VISIBLE);
						
						btnDoSearch.setOnClickListener(click);
						btnSearchClose.setOnClickListener(click);
						btnMasking.setOnClickListener(click);
						break;
						
					case R.id.btnDoSearch :
						// DoSearch runs first; the keyboard is hidden even when DoSearch only
						// shows the empty-keyword toast.
						DoSearch();
						
						InputMethodManager inputManager2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 						
						inputManager2.hideSoftInputFromWindow(v.getWindowToken(), 0);
						break;
					
					case R.id.btnSearchClose :
						// Clears only the text; the search group and the current list stay as they
						// are.
						etxtKeyword.setText("");
						break;
						
					case R.id.btnMasking : 
						((RelativeLayout)findViewById(R.id.rlySearchGroup)).setVisibility(View.GONE);
						
						// Closes the search group and keyboard without loading anything.
						InputMethodManager inputManager3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 						
						inputManager3.hideSoftInputFromWindow(v.getWindowToken(), 0);
						break;
						
					case R.id.btnCategory :
						new Thread(new Runnable(){
							public void run() {
								Common.InsertMemberOperationLog(PublicScreenList.this,"LSOC", "");
							}
						}).start();
						
						lv_CategoryList = (ListView)findViewById(R.id.lv_CategoryList);
						llyCategoryContainer = (LinearLayout)findViewById(R.id.llyCategoryContainer);
						
						// Each opening rebuilds the category adapter and requests the list again
						// under parent "1000"; a tap while it is open just hides it.
						if(llyCategoryContainer.getVisibility() == View.GONE){
							llyCategoryContainer.setVisibility(View.VISIBLE);
	
							arrCategoryList = new ArrayList<CategoryItemClass>();
							cAdapter = new CategoryCustomAdapter(PublicScreenList.this, R.layout.screen_categoryitem, arrCategoryList);
							
							SetCategoryData("1000");
																							
							lv_CategoryList.setAdapter(cAdapter);
							
							// The listener is attached on every opening and replaces the previous
							// one.
							lv_CategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								
								// Held as a field of the listener rather than a local, so the
								// logging Runnable below can read it although it is reassigned.
								String selectedCategoryId = "";
								
								public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
									lvScreen = (ListView)findViewById(R.id.lv_ScreenList);									
									arrScreenList = new ArrayList<ScreenItemClass>();
									mAdapter = new PublicScreenAdapter(PublicScreenList.this, R.layout.screen_screenitem_new, arrScreenList, curWidth);
									// Unlike the tab cases, this load runs directly in the
									// item-click handler, with no progress dialog.
									lvScreen.removeFooterView(moreFooter);									
									
									// Category "1000" is the root and lists all screens
									selectedCategoryId = arrCategoryList.get(position).GetCategoryId();
									if(selectedCategoryId.equals("1000")) {
										selectedCategoryId = "";
									}

									SetScreenList("0","",selectedCategoryId);
									lvScreen.setAdapter(mAdapter);
									
									llyCategoryContainer.setVisibility(View.GONE);									
									
									new Thread(new Runnable(){
										public void run() {
											// The log gets the filtered id, so choosing "1000"
											// logs an empty id.
											Common.InsertMemberOperationLog(PublicScreenList.this,"LSOC", selectedCategoryId);
										}
									}).start();
								}
							});							
						} else {
							llyCategoryContainer.setVisibility(View.GONE);
						}
						break;
				}
			} catch (Exception ex) {
				if(AppConfig.Debuage) Log.e("RIVS", getClass().getName() +" OnClickListener() : Ex=" +  ex.getMessage());
			}
		}
	};
	
	/**
	 * Appends one CategoryItemClass per JSON row to the current cAdapter, which must be built
	 * first. A null array from a failed request throws on length() and lands in the catch, leaving
	 * the list empty.
	 */
	private void SetCategoryData(String parentId) {
		try {
			JSONArray jArr = GetCategoryJSonData(parentId);

			for (int i = 0; i < jArr.length(); i++) {
				CategoryItemClass ocItem = new CategoryItemClass();				
				ocItem.SetCategoryId(jArr.getJSONObject(i).getString("CategoryId").toString());
				ocItem.SetCategoryName(jArr.getJSONObject(i).getString("CategoryName").toString());
				ocItem.SetCategoryEngName(jArr.getJSONObject(i).getString("CategoryEngName").toString());
				ocItem.SetCategoryChinaName(jArr.getJSONObject(i).getString("CategoryChinaName").toString());
				ocItem.SetCategoryJapaneseName(jArr.getJSONObject(i).getString("CategoryJapaneseName").toString());
				ocItem.SetHaveScreenCnt(jArr.getJSONObject(i).getString("HaveScreenCnt").toString());
				ocItem.SetDepth(jArr.getJSONObject(i).getString("Depth").toString());
				ocItem.SetParentId(jArr.getJSONObject(i).getString("ParentId").toString());
				ocItem.SetSortOrder(jArr.getJSONObject(i).getString("SortOrder").toString());
				ocItem.SetCreateDate(jArr.getJSONObject(i).getString("CreateDate").toString());				
			
				cAdapter.add(ocItem);
			}
			cAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			if(AppConfig.Debuage) Log.e("RIVS", getLocalClassName() +" GetWebData() : Ex=" +  e.getMessage());
		}
	}

	/**
	 * Same query and retry scheme as GetScreenJSonData with the single PV value parentId, for
	 * example MT=GetCategoryList&PV=1000; returns null when no reply arrives or parsing fails.
	 */
	private JSONArray GetCategoryJSonData(String parentId) {
		JSONArray jArr = null;
		JSONObject jsonObject = null;
		StringBuilder sbQuery = null;

		try {
			sbQuery = new StringBuilder();
			String strUrl = AppConfig.srtDomain[1];			
			String query = "MT=%s&PV=%s";
			String strQuery = "";

			strQuery = String.format(query, "GetCategoryList",sbQuery.append(parentId));
			
			int nCnt = 0;

			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);

			while (Common.IsStringEmpty(strJson)) {
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);

				nCnt++;

				if (Common.IsStringEmpty(strJson)) {
					if (nCnt <= AppConfig.WHILE_COUNT) {
						continue;
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle(getString(R.string.app_name));
						alert.setMessage(getString(R.string.InfoConnectionError));
						alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {}
						});
						alert.setIcon(R.drawable.icon);
						alert.show(); 
					}
				}
				break;
			}

			if (!Common.IsStringEmpty(strJson)) {
				jsonObject = new JSONObject(strJson);
				jArr = new JSONArray(jsonObject.getString("Table"));
			}
		} catch (Exception ex) {
			if (AppConfig.Debuage) {
				Log.e("MyLog", getLocalClassName()	+ " GetJSonData() : Ex="	+ ex.getMessage());
			}
		}
		return jArr;
	}	
	
	@Override
	protected void onDestroy() {
		// adView exists only after SetBanner ran for a non-premium member, so the null check
		// covers premium members and failed checks.
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		super.onDestroy();
	}
	
	private void SetBanner() {				
		try { 			
			llyBanner = (LinearLayout) findViewById(R.id.llyBanner);
			// Each call builds a new AdView; removeAllViews below keeps only this one in
			// llyBanner.
			adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID); 
			llyBanner.removeAllViews();
			llyBanner.addView(adView); 
			adView.loadAd(new AdRequest());

			// Every callback is empty, so ad load results are not acted on.
			adView.setAdListener(new AdListener() {
				public void onDismissScreen(Ad arg0) {}
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {}
				public void onLeaveApplication(Ad arg0) {}
				public void onPresentScreen(Ad arg0) {}
				public void onReceiveAd(Ad arg0) {}				
			});			
			
		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS", getLocalClassName() + " onCreate() : Ex="
						+ e.getMessage());
			}
		}
	}
}
