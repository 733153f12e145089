/*
 * Shows the lookeys of the member whose id is stored in preferences. onCreate sets up a handler, a
 * progress dialog and an empty adapter, then starts a worker thread that runs SetLookeyList.
 * SetLookeyList gets rows from GetLookeyJSonData, which queries the server and retries while the
 * reply is empty. It posts each row to the adapter on the UI thread, then attaches the adapter and
 * sends message 0 to close the dialog. The handler, list and adapter are static so the static
 * DelSuccess can report a delete result into this screen.
 */
package com.norvilor.gaws.mypage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.utils.PreferencesInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the member's lookeys. The list is fetched on a worker thread and attached to the ListView
 * on the UI thread, and the progress dialog stays up until then or until the fetch fails.
 */
public class MyPage_MyLookeyList_new extends Activity {

	private ListView lvLookey;

	LinearLayout llyRoot;

	Animation animation;

	/**
	 * Backing list of mAdapter, handed to it in onCreate; static so DelSuccess can remove a row by
	 * position, and replaced on every onCreate.
	 */
	private static ArrayList<ScreenkeyItemClass> arrLookeyList;

	private static ScreenkeyCustomAdapter mAdapter;

	TextView txtMore;

	View temp;

	/**
	 * Assigned in onCreate; DelSuccess depends on it already existing, since it posts its result
	 * codes here.
	 */
	private static Handler handler;

	private ProgressDialog pd;

	static Context context;

	String strDeleteFlag = "";

	boolean delFlag = false;

	private ScreenkeyCustomAdapter lookeyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			context = this;

			// Created on the UI thread, so messages run there: 0 closes the progress dialog, 1
			// shows the delete-success toast and refreshes the list, 2 shows the delete-failure
			// toast.
			handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 0) {
						pd.dismiss();
					} else if (msg.what == 1) {
						Toast.makeText(
								MyPage_MyLookeyList_new.this,
								MyPage_MyLookeyList_new.this
										.getString(R.string.vDeleteafriendemailsuccess),
								Toast.LENGTH_LONG).show();
						mAdapter.notifyDataSetChanged();
					} else if (msg.what == 2) {
						Toast.makeText(
								MyPage_MyLookeyList_new.this,
								MyPage_MyLookeyList_new.this
										.getString(R.string.vFailedtodeletetheemailafriend),
								Toast.LENGTH_LONG).show();

					}
				}
			};
			pd = new ProgressDialog(this, R.style.NewLoading);
			Common.WD_ProgressBar(this, pd, false);

			setContentView(R.layout.mypage_mylookeylist_new);
			Common.SetActivityData(this);

			PageInit();
			HeadButton();

			lvLookey = (ListView) findViewById(R.id.lv_ScreenkeyList);
			lvLookey.setDivider(null);
			// The adapter starts over an empty list; rows arrive later from the worker thread
			// through runOnUiThread.
			arrLookeyList = new ArrayList<ScreenkeyItemClass>();
			mAdapter = new ScreenkeyCustomAdapter(MyPage_MyLookeyList_new.this,
					R.layout.mypage_lookeyitem, arrLookeyList, delFlag);
			// Both fields name one adapter: the worker thread adds to lookeyAdapter, while the
			// handler and DelSuccess refresh mAdapter.
			lookeyAdapter = mAdapter;
			// The fetch runs off the UI thread because GetLookeyJSonData can call the server
			// several times before it returns.
			new Thread(new Runnable() {
				public void run() {
					try {
						SetLookeyList(PreferencesInfo.GetPreferences(
								DataBeanClass.MEMBER_ID,
								MyPage_MyLookeyList_new.this));
					} catch (NullPointerException en) {
						if (AppConfig.Debuage) {
							Log.e("MyLog", getClass().getName() + " "
									+ en.getStackTrace()[0].getMethodName()
									+ "  ex:" + en.getMessage());
						}

					} catch (OutOfMemoryError em) {
						if (AppConfig.Debuage) {
							Log.e("MyLog", getClass().getName() + " "
									+ em.getStackTrace()[0].getMethodName()
									+ "  ex:" + em.getMessage());
						}
						em.printStackTrace();
					} catch (Exception e) {

					}
				}
			}).start();

		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS",
						getLocalClassName() + " onCreate() : Ex="
								+ e.getMessage());

			}
		}
	}

	private void HeadButton() {

		try {
			((Button) findViewById(R.id.btnBack)).setOnClickListener(click);

		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS",
						getLocalClassName() + " HeadButton() : Ex="
								+ e.getMessage());

			}
		}

	}

	private void PageInit() {
		try {
			SetEvent();
		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS",
						getLocalClassName() + " SetContent() : Ex="
								+ e.getMessage());

			}
		}

	}

	/**
	 * Only btnBack, llyEditGroup and btnAdd get this listener in the code here. btnAdd finishes
	 * this screen after opening registration, while llyEditGroup leaves it on the back stack.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.btnBack:
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					break;
				case R.id.btnMenu:
					// The operation log is written on its own thread so the click returns at once.
					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(
									MyPage_MyLookeyList_new.this, "LSMU", "");
						}
					}).start();
					break;
				case R.id.llyEditGroup:
					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(
									MyPage_MyLookeyList_new.this, "LSMSLA", "");
						}
					}).start();
					startActivity(new Intent(getApplicationContext(),
							MyPage_RegistLookey_new.class));
					overridePendingTransition(R.anim.activity_slide_in_left,
							R.anim.activity_slide_out_right);
					break;

				case R.id.btnAdd:
					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(
									MyPage_MyLookeyList_new.this, "LSMSLA", "");
						}
					}).start();
					startActivity(new Intent(getApplicationContext(),
							MyPage_RegistLookey_new.class));
					overridePendingTransition(R.anim.activity_slide_in_left,
							R.anim.activity_slide_out_right);
					finish();
					break;
				}
			} catch (Exception e) {
				if (AppConfig.Debuage) {
					Log.e("RIVS", getClass().getName()
							+ " OnClickListener() : Ex=" + e.getMessage());

				}
			}
		}
	};

	/**
	 * A flag of "N" means success: message 1 is queued, then the row at position is removed, and
	 * the refresh runs later on the UI thread. For example, ("N", 2) drops the third row before
	 * the toast and refresh. Any other flag queues message 2 and keeps the list unchanged.
	 */
	public static void DelSuccess(String flag, int position) {
		try {
			if (flag.equals("N")) {
				handler.sendEmptyMessage(1);
				arrLookeyList.remove(position);
			} else {
				handler.sendEmptyMessage(2);

			}
		} catch (Exception e) {

		}
	}

	/**
	 * Runs on the worker thread and touches views only through runOnUiThread. The posted runnables
	 * run in order, so every row is added before the final runnable attaches the adapter.
	 */
	private void SetLookeyList(final String memberId) {
		try {

			ScreenkeyItemClass oItem = null;
			JSONArray jArr = GetLookeyJSonData(memberId);

			// A null array shows the empty-row text, like an empty one.
			if (jArr != null && jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {

					oItem = new ScreenkeyItemClass();
					// A row missing any of these keys throws and ends the loop. Rows already
					// posted stay, and the outer catch still sends message 0.
					oItem.SetMemberId(jArr.getJSONObject(i).getString(
							"MemberId").toString());
					oItem.SetScreenOwner(jArr.getJSONObject(i)
							.getString("ScreenOwner").toString());
					oItem.SetLookeyId(jArr.getJSONObject(i).getString(
							"LookeyId").toString());
					oItem.SetLookeyName(jArr.getJSONObject(i).getString(
							"LookeyName").toString());
					oItem.SetHaveScreenCnt(jArr.getJSONObject(i).getString(
							"HaveScreenCnt").toString());
					// A final copy is needed for the Runnable, because oItem is reassigned on each
					// pass before the posted code runs.
					final ScreenkeyItemClass addItem = oItem;
					runOnUiThread(new Runnable() {
						public void run() {
							lookeyAdapter.add(addItem);
						}
					});

				}

			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						((TextView) findViewById(R.id.txtNoRow))
								.setVisibility(View.VISIBLE);
					}
				});
			}

			runOnUiThread(new Runnable() {
				public void run() {
					try {

						lvLookey.setAdapter(lookeyAdapter);
						// Closes the progress dialog once the list is in place.
						handler.sendEmptyMessage(0);
					} catch (Exception e) {

					}
				}
			});

		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS",
						getLocalClassName() + " GetWebData() : Ex="
								+ e.getMessage());

			}
			// Closes the progress dialog on the failure path too, so it does not stay up after a
			// parse error.
			handler.sendEmptyMessage(0);
		}

	}

	private void SetEvent() {
		try {
			((LinearLayout) findViewById(R.id.llyEditGroup))
					.setOnClickListener(click);
			((Button) findViewById(R.id.btnAdd)).setOnClickListener(click);

		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS",
						getLocalClassName() + " HeadButton() : Ex="
								+ e.getMessage());

			}
		}

	}

	/**
	 * Sends "MT=GetMyLookeyList_Single&PV=<memberId>" to the second configured domain and returns
	 * the parsed "Table" array, or null on an empty reply or any parse error. The first call comes
	 * before the loop, and each failed retry adds one to nCnt. With WHILE_COUNT = 3, calls 2 to 5
	 * bring nCnt to 4, and then it gives up, making WHILE_COUNT + 2 calls in all.
	 */
	private JSONArray GetLookeyJSonData(String memberId) {

		JSONArray jArr = null;
		JSONObject jsonObject = null;
		try {

			String strUrl = AppConfig.srtDomain[1], strQuery = "";
			StringBuilder sbQuery = new StringBuilder();
			String json = "";
			int nCnt = 0;

			strQuery = String.format("MT=%s&PV=%s", "GetMyLookeyList_Single",
					sbQuery.append(memberId));
			json = Common.SendHtmlPage(strUrl, strQuery, true);

			// retry until a response arrives, giving up after WHILE_COUNT attempts
			while (Common.IsStringEmpty(json)) {
				json = Common.SendHtmlPage(strUrl, strQuery, true);
				if (Common.IsStringEmpty(json) == false) {
					break;
				}
				nCnt++;

				if (nCnt > AppConfig.WHILE_COUNT) {

					// The alert is posted to the UI thread because this method runs on the worker
					// thread.
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
										MyPage_MyLookeyList_new.this);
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
							} catch (Exception e) {

							}
						}
					});
					break;
				}
			}

			if (!Common.IsStringEmpty(json)) {
				jsonObject = new JSONObject(json);
				// The reply wraps the rows as the "Table" value, which is read as text and parsed
				// into an array.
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

	/**
	 * Holds one list row as strings. SetLookeyList never sets CreateDate, so it stays null for
	 * fetched rows.
	 */
	public class ScreenkeyItemClass {
		private String MemberId, ScreenOwner, LookeyId, LookeyName,
				HaveScreenCnt, CreateDate;

		public void SetMemberId(String mid) {
			MemberId = mid;
		}

		public void SetScreenOwner(String owner) {
			ScreenOwner = owner;
		}

		public void SetLookeyId(String lid) {
			LookeyId = lid;
		}

		public void SetLookeyName(String name) {
			LookeyName = name;
		}

		public void SetHaveScreenCnt(String cnt) {
			HaveScreenCnt = cnt;
		}

		public void SetCreateDate(String date) {
			CreateDate = date;
		}

		public String GetMemberId() {
			return MemberId;
		}

		public String GetScreenOwner() {
			return ScreenOwner;
		}

		public String GetLookeyId() {
			return LookeyId;
		}

		public String GetLookeyName() {
			return LookeyName;
		}

		public String GetHaveScreenCnt() {
			return HaveScreenCnt;
		}

		public String GetCreateDate() {
			return CreateDate;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back press uses the same slide-out animation as btnBack.
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}
}
