/*
 * Extends the live view activity ScreenDetailView_new with the list of replies to the same screen.
 * The overridden setContentView swaps in a layout holding both parts, so SetReplyContent can find
 * the list and the reply field after super.onCreate. GetReplyList builds the rows on a worker
 * thread and moves them into arrReplyList on the UI thread. replyClick posts a new reply and, on
 * success, calls GetReplyList again. strReplyScreenId, read from the agentScreenId extra, is sent
 * with both server calls.
 */
package com.norvilor.gaws.screen;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.model.ScreenReplyItemClass;
import com.norvilor.gaws.utils.PreferencesInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A public screen opened from the public lists: the live view of ScreenDetailView_new (same
 * extras) with the screen's replies under it. A logged-in member can post a reply.
 */
public class ScreenSubDetailView extends ScreenDetailView_new {
	
	/**
	 * The screen id sent to GetScreenReplyList and InsertScreenReplyWithLog. onCreate replaces the
	 * initial "" with the extra, which is null if the extra is missing.
	 */
	private String strReplyScreenId = "";
	private ListView lvComment;
	private TextView txtCommentCnt;
	private EditText etxtReply;
	private ScreenReplyAdapter rAdapter;
	/**
	 * Filled only by GetReplyList's UI-thread step. Its size is the count shown in the list
	 * header.
	 */
	private ArrayList<ScreenReplyItemClass> arrReplyList = new ArrayList<ScreenReplyItemClass>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Read before the first load starts, because GetReplyList sends it to the server.
			strReplyScreenId = getIntent().getStringExtra("agentScreenId");
			
			SetReplyContent();
			GetReplyList();
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e("RIVS", getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
		}
	}
	
	/**
	 * The live view's layout is shown inside this screen's layout (it includes it), above the
	 * replies.
	 */
	@Override
	public void setContentView(int layoutResID) {
		// Only the parent's own layout id is swapped. Any other id passes through unchanged.
		if (layoutResID == R.layout.screen_detail_view_new)
			layoutResID = R.layout.screen_sub_detail_view;
		super.setContentView(layoutResID);
	}
	
	private void SetReplyContent() {
		try {
			lvComment = (ListView) findViewById(R.id.lvComment);
			View header = getLayoutInflater().inflate(R.layout.screen_sub_detail_view_reply_header, null);
			txtCommentCnt = (TextView) header.findViewById(R.id.txtCommentCnt);
			// Passing false for isSelectable keeps the count row from being selected. The header
			// is added before setAdapter, which older Android versions require.
			lvComment.addHeaderView(header, null, false);
			
			// The adapter keeps this list, so it is only changed in place on the UI thread.
			rAdapter = new ScreenReplyAdapter(this, R.layout.screen_screenreplyitem, arrReplyList);
			lvComment.setAdapter(rAdapter);
			
			etxtReply = (EditText) findViewById(R.id.etxtReply);
			((TextView) findViewById(R.id.txtReplySend)).setOnClickListener(replyClick);
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e("RIVS", getLocalClassName() + " SetReplyContent() : Ex=" + e.getMessage());
		}
	}
	
	/**
	 * Loads the replies (GetScreenReplyList) on a worker thread and shows them.
	 */
	private void GetReplyList() {
		new Thread(new Runnable() {
			public void run() {
				// Rows are collected in a separate list so the list the adapter shows is never
				// touched off the UI thread.
				final ArrayList<ScreenReplyItemClass> arrTemp = new ArrayList<ScreenReplyItemClass>();
				try {
					String strJson = Common.GetWebData(AppConfig.srtDomain[1], "GetScreenReplyList", strReplyScreenId, ScreenSubDetailView.this);
					
					if (!Common.IsStringEmpty(strJson)) {
						JSONObject jsonObject = new JSONObject(strJson);
						// getString then new JSONArray accepts "Table" whether it holds an array
						// or its text form.
						JSONArray jsonArray = new JSONArray(jsonObject.getString("Table"));
						
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jRow = jsonArray.getJSONObject(i);
							ScreenReplyItemClass oItem = new ScreenReplyItemClass();
							// Seq, AgentScreenId, MemberId, Contents and CreateDate must be
							// present: a missing one throws, and the catch drops the whole load.
							// TargetMemberId and ImageUrl may be absent or null and are then not
							// set.
							oItem.SetSeq(jRow.getString("Seq"));
							oItem.SetAgentScreenId(jRow.getString("AgentScreenId"));
							oItem.SetMemberId(jRow.getString("MemberId"));
							oItem.SetContents(jRow.getString("Contents"));
							oItem.SetCreateDate(jRow.getString("CreateDate"));
							if (!jRow.isNull("TargetMemberId"))
								oItem.SetTargetMemberId(jRow.getString("TargetMemberId"));
							if (!jRow.isNull("ImageUrl"))
								oItem.SetImageUrl(jRow.getString("ImageUrl"));
							arrTemp.add(oItem);
						}
					} else {
						// No reply after the retries (no network): the shown replies stay, as on an error.
						return;
					}
				} catch (Exception e) {
					// After any parse or network error nothing is posted to the UI, so the replies
					// already shown and their count stay.
					if (AppConfig.Debuage) Log.e("RIVS", getLocalClassName() + " GetReplyList() : Ex=" + e.getMessage());
					return;
				}
				
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							// The rows are replaced in place. For example, with 3 replies shown
							// and 5 fetched, the list and the header both show 5.
							arrReplyList.clear();
							arrReplyList.addAll(arrTemp);
							rAdapter.notifyDataSetChanged();
							txtCommentCnt.setText(String.valueOf(arrReplyList.size()));
						} catch (Exception e) {
							if (AppConfig.Debuage) Log.e("RIVS", getLocalClassName() + " GetReplyList() : Ex=" + e.getMessage());
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Posts the typed reply (InsertScreenReplyWithLog); only for a logged-in member and non-empty
	 * text. On success the field is cleared and the list reloaded, else the server's message shows.
	 */
	private View.OnClickListener replyClick = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				// A logged-in member is recognised by a stored member id. If it is empty, only a
				// toast is shown and nothing is sent.
				final String strMemberId = PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenSubDetailView.this);
				if (Common.IsStringEmpty(strMemberId)) {
					Toast.makeText(ScreenSubDetailView.this, getString(R.string.CommonCanUseLogin), Toast.LENGTH_LONG).show();
					return;
				}
				
				// Read on the UI thread before the worker starts, so the worker uses this fixed
				// copy even if the field changes meanwhile.
				final String strReply = etxtReply.getText().toString();
				if (Common.IsStringEmpty(strReply)) {
					Toast.makeText(ScreenSubDetailView.this, getString(R.string.nCommentsinput), Toast.LENGTH_SHORT).show();
					return;
				}
				
				new Thread(new Runnable() {
					public void run() {
						try {
							// Seven fields are joined by "|`|" in this order: member id, login
							// type, "AP", language code, the VIEWER_UNIQUE_INFO preference, screen
							// id and reply text. For example:
							// m1|`|type|`|AP|`|lang|`|info|`|id|`|hello.
							String sep = "|`|";
							StringBuilder sb = new StringBuilder();
							sb.append(strMemberId).append(sep)
								.append(PreferencesInfo.GetPreferences(DataBeanClass.LOGIN_TYPE, ScreenSubDetailView.this)).append(sep)
								.append("AP").append(sep)
								.append(Common.GetLanCode(ScreenSubDetailView.this)).append(sep)
								.append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenSubDetailView.this)).append(sep)
								.append(strReplyScreenId).append(sep)
								.append(strReply);
							
							String strJson = Common.GetWebData(AppConfig.srtDomain[1], "InsertScreenReplyWithLog", sb.toString(), ScreenSubDetailView.this);
							
							// An answer that is not valid JSON throws here. The outer catch only
							// logs it, so the user sees no message.
							final JSONObject jResult = new JSONObject(strJson);
							
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										// ErrorYN "N" means the reply was stored: the field is
										// cleared, the keyboard hidden and the list reloaded to
										// show the new reply and count. Any other value shows the
										// server's ErrorMessage and keeps the typed text.
										if (jResult.getString("ErrorYN").equals("N")) {
											etxtReply.setText("");
											Common.SetKeyboardDown(ScreenSubDetailView.this, etxtReply);
											GetReplyList();
										} else {
											Toast.makeText(ScreenSubDetailView.this, jResult.getString("ErrorMessage"), Toast.LENGTH_LONG).show();
										}
									} catch (Exception e) {
										if (AppConfig.Debuage) Log.e("RIVS", getLocalClassName() + " replyClick : Ex=" + e.getMessage());
									}
								}
							});
						} catch (Exception e) {
							if (AppConfig.Debuage) Log.e("RIVS", getLocalClassName() + " replyClick : Ex=" + e.getMessage());
						}
					}
				}).start();
			} catch (Exception e) {
				if (AppConfig.Debuage) Log.e("RIVS", getLocalClassName() + " replyClick : Ex=" + e.getMessage());
			}
		}
	};
}
