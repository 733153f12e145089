/*
 * Screen for registering a lookey: the user enters a member id that must look like an email
 * address and a name of at least four characters. Focus and text listeners recolour the fields and
 * the OK button as input changes, but OK stays clickable and re-checks both rules itself. A valid
 * OK shows a progress dialog and runs RegistMyLookey on a worker thread, which sends the request
 * with retries and returns the parsed reply or null. Back on the UI thread, ErrorYN "N" opens
 * MyPage_MyLookeyList_new and closes this screen, while any other flag shows ErrorMessage as a
 * toast.
 */
package com.norvilor.gaws.mypage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.utils.PreferencesInfo;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class MyPage_RegistLookey_new extends Activity {
	EditText etxtMemberId, etxtLookeyName;
	Button btnOk, btnCancel;
	LinearLayout llyScreenkeyList;
	/**
	 * Created anew on each accepted OK tap and dismissed either by the UI-thread result handler or
	 * by the worker's catch blocks.
	 */
	private ProgressDialog pd;
	/**
	 * Shared handler for the back button, OK, Cancel and the list frame, as wired in SetEvent; the
	 * outer catch only logs, so a failure in any branch leaves the screen unchanged.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.btnBack:
					finish();
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					break;
				case R.id.btnMenu:
					// The operation log call runs on its own thread so it does not hold up the UI
					// thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Common.InsertMemberOperationLog(MyPage_RegistLookey_new.this, "LSMU", "");
						}
					}).start();
					break;
				case R.id.btnCancel:
					finish();
					break;
				case R.id.btnOk:
					// OK checks, in order, a name of at least four characters, the email pattern
					// on the member id, then ValidateField; failing any of them does nothing and
					// shows no message.
					if (etxtLookeyName.length() >= 4) {
						if (CheckEmail(etxtMemberId.getText().toString())) {
							if (ValidateField()) {
								pd = new ProgressDialog(MyPage_RegistLookey_new.this, R.style.NewLoading);
								Common.WD_ProgressBar(MyPage_RegistLookey_new.this, pd, false);
								// strFlag, strErrorMsg and jsonObject are fields of this Runnable
								// so that the nested UI Runnable can read them after the worker
								// sets them.
								new Thread(new Runnable() {
									String strFlag = "", strErrorMsg = "";
									JSONObject jsonObject = null;
									@Override
									public void run() {
										try {
											// A null reply makes getString throw
											// NullPointerException, and a reply without ErrorYN or
											// ErrorMessage throws JSONException; both catches
											// below only dismiss the dialog.
											jsonObject = RegistMyLookey();
											strFlag = jsonObject.getString("ErrorYN");
											strErrorMsg = jsonObject.getString("ErrorMessage");
											// Starting activities, toasts and dismissing the
											// dialog must happen on the main thread, so the result
											// handling is posted there.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (strFlag.equals("N")) {
														// The list is opened as a new activity before this
														// one finishes, so the user lands on it rather than
														// on whatever screen was below.
														startActivity(new Intent(MyPage_RegistLookey_new.this, MyPage_MyLookeyList_new.class));
														finish();
														overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
													} else {
														Common.ShowToast(MyPage_RegistLookey_new.this, strErrorMsg, Toast.LENGTH_SHORT);
													}
													if (pd != null)
														pd.dismiss();
												}
											});
										} catch (NullPointerException e1) {
											if (pd != null)
												pd.dismiss();
										} catch (OutOfMemoryError e2) {
										} catch (Exception ex) {
											if (pd != null)
												pd.dismiss();
										}

									}
								}).start();
							}
						}
					}

					break;
				case R.id.llyScreenkeyList:
					finish();
					break;
				}
			} catch (Exception e) {
				if (AppConfig.Debuage)
					Log.e("RIVS", getClass().getName() + " OnClickListener() : Ex=" + e.getMessage());
			}
		}
	};

	/**
	 * Constructor
	 */
	public MyPage_RegistLookey_new() {
	}

	/**
	 * Acitivity Create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The layout must be set before PageInit, whose findViewById calls need the inflated
			// views.
			setContentView(R.layout.mypage_registlookey_new);
			Common.SetActivityData(this);
			PageInit();
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
		}
	}

	/**
	 * Do content
	 */
	private void PageInit() {
		try {
			// SetEvent and SetFieldEvent use the views SetElement looks up, so this order is
			// required; a missing view makes them throw into their catch blocks and leaves
			// listeners unset.
			SetElement();
			SetEvent();
			SetFieldEvent();
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " SetContent() : Ex=" + e.getMessage());
		}
	}

	/**
	 * Set Element
	 */
	private void SetElement() {
		try {
			etxtMemberId = (EditText) findViewById(R.id.etxtMemberId);
			etxtLookeyName = (EditText) findViewById(R.id.etxtLookey);
			btnOk = (Button) findViewById(R.id.btnOk);
			btnCancel = (Button) findViewById(R.id.btnCancel);
			llyScreenkeyList = (LinearLayout) findViewById(R.id.llyScreenkeyList);
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
		}
	}

	/**
	 * Set Event
	 */
	private void SetEvent() {
		try {
			((Button) findViewById(R.id.btnBack)).setOnClickListener(click);
			btnOk.setOnClickListener(click);
			btnCancel.setOnClickListener(click);
			llyScreenkeyList.setOnClickListener(click);
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
		}
	}

	private void SetFieldEvent() {
		try {
			// Gaining focus turns the member id blue; leaving it with an invalid address turns it
			// red and shows a toast, otherwise grey.
			etxtMemberId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						etxtMemberId.setTextColor(Color.parseColor("#00aeef"));
					} else {
						if (!CheckEmail(etxtMemberId.getText().toString())) {
							etxtMemberId.setTextColor(Color.parseColor("#f53333"));
							Common.ShowToast(MyPage_RegistLookey_new.this, getString(R.string.Pleaseentertheemailformattosuit), Toast.LENGTH_SHORT);
						} else {
							etxtMemberId.setTextColor(Color.parseColor("#575757"));
						}
					}
				}
			});

			etxtMemberId.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (CheckEmail(s.toString()) && (etxtLookeyName.getText().length() >= 4)) {
						((Button) findViewById(R.id.btnOk)).setTextColor(Color.parseColor("#ffffff"));
					} else {
						((Button) findViewById(R.id.btnOk)).setTextColor(Color.parseColor("#cecbc6"));
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});

			etxtLookeyName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						etxtLookeyName.setTextColor(Color.parseColor("#00aeef"));
					} else {
						etxtLookeyName.setTextColor(Color.parseColor("#575757"));
					}
				}
			});

			etxtLookeyName.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if ((s.length() >= 4) && CheckEmail(etxtMemberId.getText().toString())) {
						((Button) findViewById(R.id.btnOk)).setTextColor(Color.parseColor("#ffffff"));
					} else {
						((Button) findViewById(R.id.btnOk)).setTextColor(Color.parseColor("#cecbc6"));
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true only when Common.IsStringEmpty reports neither field empty; any exception
	 * yields false, which the OK handler treats as invalid.
	 */
	private Boolean ValidateField() {
		boolean bFlag = false;
		try {
			String strMemberId = etxtMemberId.getText().toString();
			String strLookey = etxtLookeyName.getText().toString();
			if (!Common.IsStringEmpty(strMemberId) && !Common.IsStringEmpty(strLookey)) {
				bFlag = true;
			}
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", getClass().getName() + " OnClickListener() : Ex=" + e.getMessage());
		}
		return bFlag;
	}

	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

	private boolean CheckEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * Sends the insert request to AppConfig.srtDomain[1] through Common.SendHtmlPage and returns
	 * the parsed reply, or null when no reply arrived or it was not valid JSON.
	 */
	private JSONObject RegistMyLookey() {
		JSONObject jsonObject = null;
		try {
			StringBuilder sbQuery = new StringBuilder();
			String strUrl = AppConfig.srtDomain[1];
			String strToken = "|`|";
			String strQuery = "MT=%s&PV=%s";
			// Login type stays "GT" unless a member id is stored, in which case the stored
			// LOGIN_TYPE is sent.
			String strLoginType = "GT";
			String strRegistType = "AP";
			if (!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this))) {
				strLoginType = PreferencesInfo.GetPreferences("LOGIN_TYPE", this);
			}
			// PV joins eight values with "|`|": stored member id, login type, "AP", language code,
			// VIEWER_UNIQUE_INFO, stored member id again, entered member id and lookey name;
			// inserting or moving one shifts every later position.
			strQuery = String.format(strQuery, "InsertMyLookeyWithLog", sbQuery.append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)).append(strToken).append(strLoginType).append(strToken).append(strRegistType).append(strToken).append(Common.GetLanCode(this)).append(strToken).append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this)).append(strToken).append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)).append(strToken).append(etxtMemberId.getText().toString()).append(strToken).append(etxtLookeyName.getText().toString()));
			// nCnt counts sends made inside the loop; the alert and break come once it exceeds
			// AppConfig.WHILE_COUNT, so with WHILE_COUNT 3 the request goes out five times, once
			// before the loop and four times in it.
			int nCnt = 0;
			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);
			// Retry until a response arrives or the retry limit is exceeded
			while (Common.IsStringEmpty(strJson)) {
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				nCnt++;
				if (!Common.IsStringEmpty(strJson))
					break;
				if (nCnt > AppConfig.WHILE_COUNT) {
					// This runs on the worker thread, which cannot show dialogs, so the
					// connection-error alert is posted to the UI thread; the loop then breaks with
					// strJson still empty.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The screen may be gone by now (back or rotation), and show() then throws.
							try {
								AlertDialog.Builder alert = new AlertDialog.Builder(MyPage_RegistLookey_new.this);
								alert.setTitle(getString(R.string.app_name));
								alert.setMessage(getString(R.string.InfoConnectionError));
								alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								alert.setIcon(R.drawable.icon);
								alert.show();
							} catch (Exception e) {
							}
						}
					});
					break;
				}
			}
			// A reply that is not JSON throws in the constructor and is only logged, so the method
			// returns null.
			if (!Common.IsStringEmpty(strJson))
				jsonObject = new JSONObject(strJson);
		} catch (Exception ex) {
			if (AppConfig.Debuage)
				Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + ex.getMessage());
		}
		return jsonObject;
	}
	@Override
	public void onBackPressed() {
		try {
			// Back opens the lookey list before finishing, so it leads to the list rather than to
			// the screen below; super.onBackPressed then runs as well.
			startActivity(new Intent(this, MyPage_MyLookeyList_new.class));
			finish();
		} catch (Exception ex) {
		}
		super.onBackPressed();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
