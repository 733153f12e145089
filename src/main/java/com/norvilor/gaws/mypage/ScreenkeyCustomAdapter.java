/*
 * List adapter for lookeys that shows each entry's owner and screen count and lets the user open
 * or delete it. A tap opens MyPage_MyScreenList with the owner, lookey id and name; a long press
 * reveals the row's delete button unless the owner is the signed-in member. Delete shows a
 * progress dialog, logs the action and calls DeleteMyLookey on a worker thread, then reports the
 * flag and row position to MyPage_MyLookeyList_new.DelSuccess. DeleteMyLookey sends the request
 * with retries and returns the parsed reply or null.
 */
package com.norvilor.gaws.mypage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.utils.PreferencesInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class ScreenkeyCustomAdapter extends ArrayAdapter<MyPage_MyLookeyList_new.ScreenkeyItemClass> {
	private ArrayList<MyPage_MyLookeyList_new.ScreenkeyItemClass> mList;
	private Context mContext;
	private int mResource;
	private LayoutInflater mInflater;
	private ProgressDialog pd;
	private boolean flag = false;
	/**
	 * Shared by all rows: set by a long press and cleared by the next click on any row's frame.
	 */
	private boolean longClickPress = false;

	public ScreenkeyCustomAdapter(Context context, int resourceID, ArrayList<MyPage_MyLookeyList_new.ScreenkeyItemClass> list, boolean gridSelected) {
		super(context, resourceID, list);
		mContext = context;
		mResource = resourceID;
		mList = list;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		flag = gridSelected;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final MyPage_MyLookeyList_new.ScreenkeyItemClass oItem = mList.get(position);
		// A fresh row is inflated on every call, ignoring the recycled view, so the listeners
		// below capture this row's own item, position and delete button.
		View convertview = mInflater.inflate(mResource, null);
		if (oItem != null) {
			((TextView) convertview.findViewById(R.id.txtMemberId)).setText(oItem.GetScreenOwner());
			((TextView) convertview.findViewById(R.id.txtHaveScreenCnt)).setText(oItem.GetHaveScreenCnt());
			final Button btnDelete = ((Button) convertview.findViewById(R.id.btnDelete));
			((LinearLayout) convertview.findViewById(R.id.llyFrame)).setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String strOwnerId = oItem.GetScreenOwner();
					// The owner is compared with the stored member id; for the member's own entry
					// a long press only shows a toast.
					if (!strOwnerId.equals(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, mContext))) {
						btnDelete.setVisibility(View.VISIBLE);
						longClickPress = true;
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.vYoucannotdeletemyaccount), Toast.LENGTH_LONG).show();
					}
					// Returning false leaves the long press unconsumed, so lifting the finger also
					// fires the frame's click listener, which sees longClickPress set and only
					// clears it, keeping the delete button shown.
					return false;
				}
			});
			((LinearLayout) convertview.findViewById(R.id.llyFrame)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A plain tap hides the delete button, or opens the lookey's screens when it is hidden. The first tap after a long press only
					// clears the flag.
					if (!longClickPress) {
						if (btnDelete.getVisibility() != View.VISIBLE)
							mContext.startActivity(new Intent(mContext, MyPage_MyScreenList.class).putExtra("ScreenOwner", oItem.GetScreenOwner()).putExtra("LookeyId", oItem.GetLookeyId()).putExtra("LookeyName", oItem.GetLookeyName()));
						btnDelete.setVisibility(View.GONE);
					} else longClickPress = false;
				}
			});

			convertview.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is shown here on the UI thread and dismissed by the worker in its
					// finally block, whatever the outcome.
					pd = new ProgressDialog(mContext, R.style.NewLoading);
					Common.WD_ProgressBar(mContext, pd, false);
					new Thread(new Runnable() {
						@Override
						public void run() {
							Common.InsertMemberOperationLog(mContext, "LSMDL", "");
						}
					}).start();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The member id comes from preferences, not from the item; a null
								// reply makes getString throw, and the catch turns that into
								// DelSuccess("Y", position).
								JSONObject jsonObject = DeleteMyLookey(oItem.GetLookeyId(), PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, mContext));
								String strFlag = jsonObject.getString("ErrorYN");
								// The message is not used, but a reply without ErrorMessage throws
								// here and is reported as "Y".
								jsonObject.getString("ErrorMessage");
								// Both branches pass the reply's flag through unchanged, so
								// DelSuccess gets "N" on success and the returned flag otherwise.
								if (strFlag.equals("N")) {
									MyPage_MyLookeyList_new.DelSuccess(strFlag, position);
								} else
									MyPage_MyLookeyList_new.DelSuccess(strFlag, position);


							} catch (OutOfMemoryError e) {
							} catch (Exception e) {
								MyPage_MyLookeyList_new.DelSuccess("Y", position);
							} finally {
								if (pd != null) pd.dismiss();
							}
						}
					}).start();
				}
			});
		}
		return convertview;
	}


	/**
	 * Keeps the first two characters and masks the rest, so "abcdef" becomes "ab****"; a key
	 * shorter than two characters makes substring throw and is returned as is, so "a" stays "a".
	 */
	private String HiddenScreenKey(String keyname) {
		String returnKey = "";

		try {
			returnKey = keyname.substring(0, 2);
			int keylength = keyname.length();
			for (int ii = 0; ii < keylength - 2; ii++) {
				returnKey += "*";
			}
		} catch (Exception e) {
			returnKey = keyname;
		}

		return returnKey;
	}

	private JSONObject DeleteMyLookey(String lookeyId, String memberId) {
		JSONObject jsonObject = null;
		try {
			StringBuilder sbQuery = new StringBuilder();
			String strUrl = AppConfig.srtDomain[1];
			String strToken = "|`|";
			String strQuery = "MT=%s&PV=%s";
			// Login type depends on whether a member id is stored, not on the memberId argument.
			String strLoginType = "GT";
			String strRegistType = "AP";
			if (!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, mContext))) {
				strLoginType = PreferencesInfo.GetPreferences("LOGIN_TYPE", mContext);
			}
			// PV joins seven values with "|`|": memberId, login type, "AP", language code,
			// VIEWER_UNIQUE_INFO, lookeyId and memberId again.
			strQuery = String.format(strQuery, "DeleteMyLookeyWithLog", sbQuery.append(memberId).append(strToken).append(strLoginType).append(strToken).append(strRegistType).append(strToken).append(Common.GetLanCode(mContext)).append(strToken).append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", mContext)).append(strToken).append(lookeyId).append(strToken).append(memberId));
			// Same retry rule as registration: one send before the loop, then retries until a
			// reply arrives or nCnt exceeds AppConfig.WHILE_COUNT.
			int nCnt = 0;
			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);
			// Retry until a response arrives or the retry limit is exceeded
			while (Common.IsStringEmpty(strJson)) {
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				nCnt++;
				if (!Common.IsStringEmpty(strJson))
					break;
				if (nCnt > AppConfig.WHILE_COUNT) {
					// An adapter has no runOnUiThread, so the alert is posted to the main thread
					// through a Handler on the main looper.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// The screen may be gone by now (back or rotation), and show() then throws.
							try {
								AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
								alert.setTitle(mContext.getString(R.string.app_name));
								alert.setMessage(mContext.getString(R.string.InfoConnectionError));
								alert.setPositiveButton(mContext.getString(R.string.Ok), new DialogInterface.OnClickListener() {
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
			// An empty reply leaves jsonObject null, and a non-JSON reply throws into the catch,
			// which also returns null.
			if (!Common.IsStringEmpty(strJson))
				jsonObject = new JSONObject(strJson);
		} catch (Exception ex) {
			if (AppConfig.Debuage)
				Log.e("MyLog", "AddBookMark GetJSonData() : Ex=" + ex.getMessage());
		}
		return jsonObject;
	}
}
