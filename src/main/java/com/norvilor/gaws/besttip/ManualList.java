/*
 * Shows a menu of five manual entries and, when one is tapped, opens the matching user-guide HTML
 * page on the configured domain through an ACTION_VIEW intent. onCreate sets the layout, and
 * SetContent then looks up the step rows and attaches one shared click listener, which tells the
 * rows apart by view id. Each tap also writes an operation log entry on a background thread, and
 * the page is then chosen by the current language code. onDestroy tears down the views, clears
 * caches and restarts the package.
 */
package com.norvilor.gaws.besttip;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.utils.MemoryLog;
import com.norvilor.gaws.utils.RecycleUtils;

public class ManualList extends Activity {
	private LinearLayout llyMenu;
	private LinearLayout llyImage;
	private LinearLayout llyStep1;
	private LinearLayout llyStep2;
	private LinearLayout llyStep3;
	private LinearLayout llyStep4;
	private LinearLayout llyStep5;
	private ScrollView svContent;

	/**
	 * One listener serves all five rows, and the view id picks both the log tag and the file. For
	 * example, a tap on llyStep3 under code "2052" logs "MobileMenual3" and builds the path
	 * ".../Front/UserGuide/MobileMenual3_cn.html".
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String srtHtmlFile = null;
			Uri uri = null;
			switch (v.getId()) {
			case R.id.llyStep1:
				// The log call runs on its own thread so the click handler does not wait for it.
				// Nothing reads its outcome, so it has no effect on which page opens.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Common.InsertMemberOperationLog(ManualList.this,
								"LSMBTCT", "MobileMenual1");
					}
				}).start();
				// Any code other than "1042" or "2052" falls back to the "_en" file. Adding a
				// language means adding a branch here and in each of the other four cases.
				if (Common.GetLanCode(ManualList.this).equals("1042")) {
					srtHtmlFile = "MobileMenual1.html";
				} else if (Common.GetLanCode(ManualList.this).equals("2052")) {
					srtHtmlFile = "MobileMenual1_cn.html";
				} else {
					srtHtmlFile = "MobileMenual1_en.html";
				}
				break;
			case R.id.llyStep2:
				new Thread(new Runnable() {
					@Override
					public void run() {
						Common.InsertMemberOperationLog(ManualList.this,
								"LSMBTCT", "MobileMenual2");
					}
				}).start();
				if (Common.GetLanCode(ManualList.this).equals("1042")) {
					srtHtmlFile = "MobileMenual2.html";
				} else if (Common.GetLanCode(ManualList.this).equals("2052")) {
					srtHtmlFile = "MobileMenual2_cn.html";
				} else {
					srtHtmlFile = "MobileMenual2_en.html";
				}
				break;
			case R.id.llyStep3:
				new Thread(new Runnable() {
					@Override
					public void run() {
						Common.InsertMemberOperationLog(ManualList.this,
								"LSMBTCT", "MobileMenual3");
					}
				}).start();
				if (Common.GetLanCode(ManualList.this).equals("1042")) {
					srtHtmlFile = "MobileMenual3.html";
				} else if (Common.GetLanCode(ManualList.this).equals("2052")) {
					srtHtmlFile = "MobileMenual3_cn.html";
				} else {
					srtHtmlFile = "MobileMenual3_en.html";
				}
				break;
			case R.id.llyStep4:
				new Thread(new Runnable() {
					@Override
					public void run() {
						Common.InsertMemberOperationLog(ManualList.this,
								"LSMBTCT", "MobileMenual4");
					}
				}).start();
				if (Common.GetLanCode(ManualList.this).equals("1042")) {
					srtHtmlFile = "MobileMenual4.html";
				} else if (Common.GetLanCode(ManualList.this).equals("2052")) {
					srtHtmlFile = "MobileMenual4_cn.html";
				} else {
					srtHtmlFile = "MobileMenual4_en.html";
				}
				break;
			case R.id.llyStep5:
				new Thread(new Runnable() {
					@Override
					public void run() {
						Common.InsertMemberOperationLog(ManualList.this,
								"LSMBTCT", "MobileMenual5");
					}
				}).start();
				if (Common.GetLanCode(ManualList.this).equals("1042")) {
					srtHtmlFile = "MobileMenual5.html";
				} else if (Common.GetLanCode(ManualList.this).equals("2052")) {
					srtHtmlFile = "MobileMenual5_cn.html";
				} else {
					srtHtmlFile = "MobileMenual5_en.html";
				}
				break;
			}

			// Only the first entry of srtDomain is used, and the chosen file name is appended
			// after the fixed "/Front/UserGuide/" path.
			uri = Uri.parse(AppConfig.srtDomain[0]
					+ "/Front/UserGuide/" + srtHtmlFile);
			// ACTION_VIEW hands the URI to whatever app the system resolves for viewing it, so the
			// manual is shown outside this activity.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.besttip_manuallist_new);
		// Failures during setup are caught and are logged only when AppConfig.Debuage is set.
		// onCreate therefore returns normally instead of letting the exception propagate.
		try {
			Common.SetActivityData(this);
			SetContent();

		} catch (NullPointerException en) {
			if (AppConfig.Debuage)
				Log.e("RIVS", this.getClass().getName() + " "
						+ en.getStackTrace()[0].getMethodName() + "  ex:"
						+ en.getMessage());
		} catch (OutOfMemoryError em) { // 記憶體溢出
			if (AppConfig.Debuage)
				Log.e("RIVS", this.getClass().getName() + " "
						+ em.getStackTrace()[0].getMethodName() + "  ex:"
						+ em.getMessage());
			em.printStackTrace();
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", this.getClass().getName() + " "
						+ e.getStackTrace()[0].getMethodName() + "  ex:"
						+ e.getMessage());
			try {
				throw e;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Must run after setContentView, because every lookup here reads the layout set in onCreate.
	 * All five rows share the same click listener.
	 */
	private void SetContent() {
		try {
			svContent = (ScrollView) findViewById(R.id.svContent);
			llyMenu = (LinearLayout) findViewById(R.id.llyMenu);
			llyImage = (LinearLayout) findViewById(R.id.llyImage);

			llyStep1 = (LinearLayout) findViewById(R.id.llyStep1);
			llyStep1.setOnClickListener(click);
			llyStep2 = (LinearLayout) findViewById(R.id.llyStep2);
			llyStep2.setOnClickListener(click);
			llyStep3 = (LinearLayout) findViewById(R.id.llyStep3);
			llyStep3.setOnClickListener(click);
			llyStep4 = (LinearLayout) findViewById(R.id.llyStep4);
			llyStep4.setOnClickListener(click);
			llyStep5 = (LinearLayout) findViewById(R.id.llyStep5);
			llyStep5.setOnClickListener(click);

		} catch (Exception e) {
			// The exception is logged and its stack trace printed, then swallowed, so any rows
			// bound before the failure keep their listener.
			if (AppConfig.Debuage)
				Log.e("RIVS", this.getClass().getName() + " "
						+ e.getStackTrace()[0].getMethodName() + "  ex:"
						+ e.getMessage());
			try {
				throw e;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup runs in this order: references are unbound and views recycled from the root
		// layout and the decor view, drawing caches are dropped, a garbage collection is
		// requested, and the application cache is cleared before memory usage is logged.
		try {
			// 強制回收記體
			LinearLayout llyMainRoot = (LinearLayout) findViewById(R.id.llyMainRoot);
			RecycleUtils.unbindViewGroupReferences(llyMainRoot);
			RecycleUtils.recursiveRecycle(llyMainRoot);
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());
			// These fields are set only by SetContent. If they are still null here, the resulting
			// exception is caught and logged below.
			llyStep1.destroyDrawingCache();
			llyStep2.destroyDrawingCache();
			llyStep3.destroyDrawingCache();
			llyStep4.destroyDrawingCache();
			llyStep5.destroyDrawingCache();
			System.gc();
			RecycleUtils.clearApplicationCache(this, null);
			MemoryLog.logMemorySize(this);
			// 重啟程式,釋放所有記體
			ActivityManager am = (ActivityManager) this
					.getSystemService(ACTIVITY_SERVICE);
			// The ActivityManager is obtained from the activity service and asked to restart this
			// package by its own package name.
			am.restartPackage(this.getPackageName());
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", this.getClass().getName() + " "
						+ e.getStackTrace()[0].getMethodName() + "  ex:"
						+ e.getMessage());
		}
	}

}
