/*
 * Shows a list of FAQ entries downloaded from the server, each of which expands to show its
 * answer. onCreate shows a progress dialog, wraps an empty list in FaqAdapter and starts a worker
 * thread. SetFaqData calls GetMobileFaqList, adds one FaqItemClass per row and then attaches the
 * adapter on the UI thread, after which the dialog is dismissed. Both the back button and the
 * system back key finish with the same slide animation.
 */
package com.norvilor.gaws.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Faq extends Activity {
	private ProgressDialog pd;
	private LinearLayout llyFaqRoot;
	private ListView lv_FaqList;
	/**
	 * Fields that are set every time onCreate runs.
	 */
	private FaqAdapter mAdapter;
	private ArrayList<FaqItemClass> arrFaqList;
	// Button
	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.btnBack:
					finish();
					// Uses the same transition as onBackPressed, so both ways out animate alike.
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					break;
				case R.id.btnMenu:
					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(Faq.this, "LSMU", "");
						}
					}).start();				
					openOptionsMenu();
					break;
				}
			} catch (Exception e) {
				if (AppConfig.Debuage)
					Log.e("RIVS", getClass().getName() + " OnClickListener() : Ex=" + e.getMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.setting_faq);
			Common.SetActivityData(this);
			PageInit();
			HeadButton();
			pd = new ProgressDialog(Faq.this, R.style.NewLoading);
			Common.WD_ProgressBar(Faq.this, pd, true);
			lv_FaqList = (ListView) findViewById(R.id.lv_FaqList);
			lv_FaqList.setDivider(null);
			arrFaqList = new ArrayList<FaqItemClass>();
			// The adapter wraps arrFaqList itself, so items added through mAdapter.add land in
			// that list, and FaqAdapter reads them through mList.
			mAdapter = new FaqAdapter(Faq.this, R.layout.setting_faqitem, arrFaqList);
			// Network work runs off the UI thread. The dialog is dismissed only after SetFaqData
			// returns, which also covers the empty and failed cases.
			new Thread(new Runnable() {
				public void run() {
					SetFaqData();
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
						}
					});
				}
			}).start();
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
		}
	}

	private void HeadButton() {
		try {
			Button btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(click);
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
		}
	}

	private void PageInit() {
		try {
			SetEvent();
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " SetContent() : Ex=" + e.getMessage());
		}
	}

	// 事件處理
	private void SetEvent() {

	}

	private void SetFaqData() {
		try {
			JSONArray jArr = GetMobileFaqList();
			// With a null or empty array the "no rows" text is shown, and the empty adapter is still
			// attached below.
			if (jArr != null && jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					FaqItemClass oItem = new FaqItemClass();
					// getString throws when a row lacks BoardTitle or BoardContent; that jumps to
					// the catch below and skips attaching the adapter.
					String strTitle = jArr.getJSONObject(i).getString("BoardTitle").toString();
					String strContent = jArr.getJSONObject(i).getString("BoardContent").toString();
					
					oItem.SetTitle(strTitle);
					oItem.SetContents(strContent);
					// Rows are added in server order, before the adapter is attached to
					// lv_FaqList.
					mAdapter.add(oItem);
				}
			} else {
				// views may only be touched on the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						TextView txtNoRow = (TextView) findViewById(R.id.txtNoRow);
						txtNoRow.setVisibility(View.VISIBLE);
					}
				});
			}
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						lv_FaqList.setAdapter(mAdapter);
					} catch (Exception ex) {

					}
				}
			});
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
		}
	}

	/**
	 * Holds one entry's title and its HTML contents. As a non-static inner class, each instance is
	 * bound to a Faq, which is why it is created inside SetFaqData.
	 */
	public class FaqItemClass {
		private String Title;
		private String Contents;

		public void SetTitle(String obj) {
			Title = obj;
		}

		public void SetContents(String obj) {
			Contents = obj;
		}
		
		public String GetTitle() {
			return this.Title;
		}

		public String GetContents() {
			return this.Contents;
		}
	}

	// 下載資訊
	private JSONArray GetMobileFaqList() {
		String Url = "", Query = "";
		String strJson = "";
		int nCnt = 0;

		try {
			JSONArray jArr = null;

			Url = AppConfig.srtDomain[1];
			// 撈資料
			StringBuilder sbQuery = new StringBuilder();
			// For language code xx, the query becomes MT=GetMobileFaqList&PV=AP|`|xx.
			sbQuery.append("AP").append("|`|").append(Common.GetLanCode(this));
			Query = String.format("MT=%s&PV=%s", "GetMobileFaqList", sbQuery);
			strJson = Common.SendHtmlPage(Url, Query, true);
			// Retries while the reply is empty. With AppConfig.WHILE_COUNT of 3, the fifth empty
			// reply makes nCnt 4, which shows the connection-error alert and stops, so at most
			// WHILE_COUNT + 2 requests are sent.
			while (Common.IsStringEmpty(strJson)) {
				strJson = Common.SendHtmlPage(Url, Query, true);
				nCnt++;
				if (!Common.IsStringEmpty(strJson))
					break;
				if (nCnt > AppConfig.WHILE_COUNT) {
					runOnUiThread(new Runnable() {
						public void run() {
							AlertDialog.Builder alert = new AlertDialog.Builder(Faq.this);
							alert.setTitle(getString(R.string.app_name));
							alert.setMessage(getString(R.string.InfoConnectionError));
							alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							});
							alert.setIcon(R.drawable.icon);
							alert.show();
						}
					});
					break;
				}
			}

			// The reply is a JSON object whose Table value is read as text and parsed again as the
			// row array. If every try came back empty, jArr stays null.
			if (Common.IsStringEmpty(strJson) == false) {
				JSONObject jsonObject = new JSONObject(strJson);
				jArr = new JSONArray(jsonObject.getString("Table"));
			}
			return jArr;
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + e.getMessage());
			// Parse or network errors also yield null, which SetFaqData treats like an empty list.
			return null;
		}
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	} 
}
