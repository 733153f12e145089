/*
 * Shows the signed-in member's payment history in a list, or a login prompt when no member id is
 * stored. onCreate wires the back button and then calls SetContent. SetContent either opens
 * LoginDialog, or starts a worker thread that runs GetWebData and then, on the UI thread, attaches
 * the filled adapter to the list and dismisses the progress dialog. GetWebData fetches JSON from
 * the server, turns each row into a PaymentItems with dates reformatted by GetGlobalDate, and adds
 * it to the shared adapter; an empty result instead shows a link to the premium screen. onDestroy
 * releases view references and the adapter's views.
 */
package com.norvilor.gaws.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilor.gaws.Premium;
import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.utils.PreferencesInfo;
import com.norvilor.gaws.utils.RecycleUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseHistory extends Activity {

	private ListView lvPayHistory;

	/**
	 * Filled by GetWebData on the worker thread and attached to lvPayHistory only after that fetch
	 * returns.
	 */
	private PurchaseHistoryAdapter pAdapter;

	/**
	 * Shown before the fetch starts and dismissed in the UI-thread callback that runs after
	 * GetWebData.
	 */
	private ProgressDialog pd;

	/**
	 * Built by LoginDialog only when no member id is stored; the OK handler dismisses it.
	 */
	Dialog loginDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.setting_purchasehistory);

			Common.SetActivityData(PurchaseHistory.this);

			// 이벤트를 설정한다.
			this.SetEvent();

			// SetContent looks views up by id, so it must run after setContentView.
			this.SetContent();

		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
		}
	}

	// #region 이벤트를 설정한다.

	private void SetEvent() {

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PurchaseHistory.this.finish();
				PurchaseHistory.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
	}

	// #endregion

	private void SetContent() {
		try {

			// A stored member id decides the path: with one the history is loaded, without one
			// only the login prompt is shown and no adapter or progress dialog is created.
			if (!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, PurchaseHistory.this))) {

				lvPayHistory = (ListView) findViewById(R.id.lvPayHistory);
				pAdapter = new PurchaseHistoryAdapter(PurchaseHistory.this);

				pd = new ProgressDialog(PurchaseHistory.this, R.style.NewLoading);
				Common.WD_ProgressBar(PurchaseHistory.this, pd, true);

				new Thread(new Runnable() {
					@Override
					public void run() {

						// The network call runs off the UI thread, and the adapter is attached
						// only after it returns, so the list appears once with every row the call
						// added.
						GetWebData();

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								lvPayHistory.setAdapter(pAdapter);
								pd.dismiss();
							}
						});
					}
				}).start();

				// 구글 결제 링크버튼
				TextView btnGoogleGo = (TextView) findViewById(R.id.btnGoogleGo);
				btnGoogleGo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						new Thread(new Runnable() {
							@Override
							public void run() {
								// The click is logged with its operation code on a separate thread
								// so the browser launch is not held up by the request.
								Common.InsertMemberOperationLog(PurchaseHistory.this, "LSMPLR", "");
							}
						}).start();

						Locale l = getResources().getConfiguration().locale;

						// The help page takes the device language code, for example "ko" or "en",
						// as its hl parameter.
						String strUrl = "http://support.google.com/googleplay/bin/answer.py?hl=" + l.getLanguage() + "&answer=113515";

						Uri uri = Uri.parse(strUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});

			} else {
				LoginDialog();
			}

		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
		}
	}

	// #region 결제내역 정보

	private void GetWebData() {
		try {

			String strServerPage = "";
			String strQueryString = "";

			int nWhileCount = 0;

			// Fills in as "MT=GetPaymentHistoryList&PV=<member id>|`|<language code>".
			strServerPage = "MT=%s&PV=%s";
			strQueryString = String.format(strServerPage, "GetPaymentHistoryList", PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, PurchaseHistory.this) + "|`|" + Common.GetLanCode(this));

			// 첫번째 데이터를 가져온다.
			String strHtml = Common.SendHtmlPage(AppConfig.srtDomain[1], strQueryString, true);

			// 만약 올바르지 못한 데이터가 왔다면
			while (Common.IsStringEmpty(strHtml)) {

				// 데이터를 다시 가져온다.
				strHtml = Common.SendHtmlPage(AppConfig.srtDomain[1], strQueryString, true);

				// Retries continue until a non-empty reply arrives or nWhileCount exceeds
				// AppConfig.WHILE_COUNT; if that limit were 3, there would be at most 4 retries
				// after the first call.
				nWhileCount++;

				// 올바른 데이터가 왔거나 재시도 횟수를 넘으면 중단한다.
				if (!Common.IsStringEmpty(strHtml) || nWhileCount > AppConfig.WHILE_COUNT)
					break;
			}

			// 만약 올바른 데이터가 왔다면
			if (!Common.IsStringEmpty(strHtml)) {

				// The reply must be a JSON object holding a "Table" array; bad JSON or a missing
				// key throws, is only logged, and leaves the list empty.
				JSONObject objJson = new JSONObject(strHtml);
				JSONArray jArr = objJson.getJSONArray("Table");

				if (jArr.length() > 0) {

					PaymentItems item;
					for (int i = 0; i < jArr.length(); i++) {

						item = new PaymentItems();
						item.TransNo = jArr.getJSONObject(i).getString("TransNo");

						String strPayDate = jArr.getJSONObject(i).getString("PayDate");
						item.PayDate = GetGlobalDate(strPayDate);

						item.Title = jArr.getJSONObject(i).getString("Title").trim();
						// Integer division truncates the day count to whole months before
						// Math.round sees it, so "95" gives 95 / 30 = 3 and is stored as "3".
						item.Days = Math.round(Common.ToParseInt(jArr.getJSONObject(i).getString("Days")) / 30) + "";
						item.Amount = jArr.getJSONObject(i).getString("Amount");

						String strStartDate = jArr.getJSONObject(i).getString("StartDate");
						item.StartDate = GetGlobalDate(strStartDate);

						String strEndDate = jArr.getJSONObject(i).getString("EndDate");
						item.EndDate = GetGlobalDate(strEndDate);

						// Items keep the order the server returned them in.
						pAdapter.add(item);

					}
				} else {
					// With zero rows, the empty-state text is shown on the UI thread as an
					// underlined link that opens the Premium screen.
					PurchaseHistory.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.txtNoRow)).setText(Html.fromHtml("<u><b><font color='#306bc4'>" + getString(R.string.GoPremium) + "</font></b></u>"));
							((TextView) findViewById(R.id.txtNoRow)).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(new Intent(PurchaseHistory.this, Premium.class));
								}
							});
						}
					});

				}

			}

		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
		}
	}

	// #endregion

	// #region 지역에 따라 날짜포맷을 지정한다.

	private String GetGlobalDate(String strDate) {
		String strResult = "";

		try {

			// Input is expected as yyyy-MM-dd; if parsing or formatting throws, the empty string
			// is returned and the field shows blank.
			Date d = Common.stringToDate(strDate, "yyyy-MM-dd");
			Locale l = getResources().getConfiguration().locale;

			// Any language code containing "ko" gets a Korean year, full month name and day
			// pattern; every other language gets an English abbreviated month, day and year.
			if (l.getLanguage().contains("ko")) {

				SimpleDateFormat parser = new SimpleDateFormat("yyyy년 MMMM dd일", Locale.KOREA);
				Calendar cal = Calendar.getInstance(Locale.KOREA);

				cal.setTime(d);
				strResult = parser.format(cal.getTime());

			} else {

				SimpleDateFormat parser = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
				Calendar cal = Calendar.getInstance(Locale.ENGLISH);

				cal.setTime(d);
				strResult = parser.format(cal.getTime());

			}

		} catch (Exception ex) {
			Log.e("RIVS", ex.getMessage());
		}

		return strResult;
	}

	// #endregion

	// #region 로그인을 유도한다.

	private void LoginDialog() {

		try {

			loginDialog = new Dialog(PurchaseHistory.this);

			View innerView = getLayoutInflater().inflate(R.layout.menu_common_dialog, null);

			loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// Background를 투명하게 한다.
			Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
			drawable.setAlpha(50);
			loginDialog.getWindow().setBackgroundDrawable(drawable);
			loginDialog.setContentView(innerView);

			TextView txtContents = (TextView) innerView.findViewById(R.id.txtContents);
			txtContents.setText(getString(R.string.CommonCanUseLogin));

			Button btnCancel = (Button) innerView.findViewById(R.id.btnButton1);
			btnCancel.setText(getString(R.string.Cancel));
			// Only the OK button is shown; the cancel button and its divider are hidden.
			btnCancel.setVisibility(View.GONE);

			// 확인 버튼을 클릭하면 로그인 화면으로 이동한다.
			Button btnOk = (Button) innerView.findViewById(R.id.btnButton2);
			btnOk.setText(getString(R.string.Ok));

			LinearLayout llyDivider = (LinearLayout) innerView.findViewById(R.id.llyDivider);
			llyDivider.setVisibility(View.GONE);

			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			btnOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// OK opens the login screen and finishes this activity, so leaving the login
					// screen does not return to this prompt.
					loginDialog.dismiss();
					Intent intent = new Intent(PurchaseHistory.this, MemberLogin.class);
					startActivity(intent);
					finish();

				}
			});

			loginDialog.show();

		} catch (Exception e) {}

	}

	// #endregion

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {

			// 화면의 참조변수를 없앤다.
			LinearLayout llyMainRoot = (LinearLayout) findViewById(R.id.llyMainRoot);
			// Drops view references and recycles the layout tree and the whole window before the
			// adapter's own views are released.
			RecycleUtils.unbindViewGroupReferences(llyMainRoot);
			RecycleUtils.recursiveRecycle(llyMainRoot);

			RecycleUtils.recursiveRecycle(this.getWindow().getDecorView());

			// pAdapter stays null when the login-prompt path ran, since only the signed-in path
			// creates it.
			if (pAdapter != null) {
				pAdapter.recycle();
			}

			// GC를 요청한다.
			System.gc();

			// 캐시를 모두 지워버립니다.
			RecycleUtils.clearApplicationCache(this, null);

		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS", this.getClass().getName() + " " + e.getStackTrace()[0].getMethodName() + "  ex:" + e.getMessage());
			}
		}

	}

	@Override
	public void onBackPressed() {

		// Back uses the same slide animation as the on-screen back button.
		super.onBackPressed();
		// 화면 전환 애니메이션을 지정한다.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

	}

	/**
	 * One history row built by GetWebData; Type and CouponNumber are not filled there.
	 */
	public class PaymentItems {
		public String TransNo;
		public String PayDate;
		public String Title;
		public String Days;
		public String Amount;
		public String Type;
		public String StartDate;
		public String EndDate;
		public String CouponNumber;
	}
}
