/*
 * Shows a member's screens in a grid, fetched from the server on worker threads for one of three
 * tabs, together with a slide-out side menu, a banner gallery and, for members who are not
 * premium, an ad banner. onResume and the tab or refresh buttons create a new list and adapter. A
 * thread then calls one of the Get…JSonData fetchers, turns each JSON row into a ScreenItemClass
 * in the list builders, and hands the filled adapter back to the UI thread. strSelectedTab decides
 * both the query and the empty-state text. A static handler and a static list let the static
 * DelSuccess callback drop a removed entry and refresh the live screen, while the gallery timer
 * and touch listener share a countdown that advances the banner about every five seconds.
 */
package com.norvilor.gaws.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.anim.CollapseAnimation;
import com.norvilor.gaws.anim.ExpandAnimation;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.customercenter.Usage;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.menu.WatchdoingMall;
import com.norvilor.gaws.model.ScreenItemClass;
import com.norvilor.gaws.utils.PreferencesInfo;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreate wires views, listeners and the banner gallery once; onResume rebuilds the list and
 * adapter for the current tab each time the screen comes back, so the tab held in strSelectedTab
 * survives a trip to another activity.
 */
public class ScreenList extends Activity {

	/**
	 * "R" loads own screens, "P" friends' screens and "M" bookmarked screens.
	 */
	private String strSelectedTab = "R";
	private LinearLayout llyBanner;
	LinearLayout llyMore;
	/**
	 * Replaced by a new dialog on each tab load; handler message 0, the load callbacks and
	 * onDestroy dismiss whichever instance the field holds at that moment.
	 */
	private ProgressDialog pDialog;
	/**
	 * Looked up again before each load, and given a fresh adapter only after the background fetch
	 * has filled it.
	 */
	private GridView lvScreen;
	/**
	 * menuPanel is the right-side menu, slidingPanel the full-width main content and maskingPanel
	 * the strip left uncovered beside an open menu; SetSlideMenu sizes all three and the expand
	 * and collapse animations move them together.
	 */
	private LinearLayout slidingPanel, menuPanel, maskingPanel;

	/**
	 * Written on the banner timer thread just before it posts the next selection to the UI thread,
	 * which reads it there.
	 */
	int selectedIndex;
	/**
	 * Page dots under the gallery; SetPagingIcon lights the one matching the selected position.
	 */
	ImageView ivPaging1, ivPaging2, ivPaging3, ivPaging4;
	LinearLayout llyRoot;
	private String cctvSchemaName;
	private String cctvPackageName;
	private DisplayMetrics metrics;
	/**
	 * Menu width in pixels, menuRate of the screen width; see SetSlideMenu for a worked value.
	 */
	private int panelWidth;

	FrameLayout.LayoutParams slidingPanelParameters, menuPanelParameters, maskingPanelParameters;
	/**
	 * Rebuilt with a new empty list on every load, so rows from an earlier tab never mix with the
	 * next one.
	 */
	private ScreenCustomAdapter_new mAdapter;
	Dialog loginDialog;
	Animation animation;
	DialogInterface.OnClickListener dlistener;

	/**
	 * Static so that the static DelSuccess callback can reach the live screen; it refers to the
	 * same Handler as mHandler and is cleared in onDestroy.
	 */
	private static Handler handler;
	private Handler mHandler;
	/**
	 * Static for the same reason as handler, because DelSuccess removes rows from it by position;
	 * a new list replaces it on every load.
	 */
	private static ArrayList<ScreenItemClass> arrScreenList = null;
	/**
	 * Scratch item shared by both list builders; each loop iteration assigns a new instance before
	 * filling it.
	 */
	private ScreenItemClass oItem = null;
	/**
	 * Set in onResume from CheckPremiumUserJSonData, and true only when the server row's PremiumYN
	 * is Y.
	 */
	private boolean bPremium = false;
	/**
	 * Display width read at the end of onCreate and passed to every adapter built here.
	 */
	private int curWidth;

	/**
	 * True while the side menu is open; the menu button, the masking strip and the back key read
	 * it to choose between expanding, collapsing or leaving.
	 */
	private boolean isExpanded = false;
	/**
	 * Fraction of the screen width the menu takes, also used as the relative slide distance of the
	 * expand and collapse animations.
	 */
	float menuRate = 0.86f;

	View temp;
	/**
	 * Created only when the language code is 1042; cancelled in onDestroy.
	 */
	private Timer BannerTimer;
	private TimerTask BannerTimerJob;
	/**
	 * Language code from Common.GetLanCode; compared with 1042 to pick the banner set and menu
	 * items, and appended to each list query.
	 */
	private String lancode;
	/**
	 * Refers to whichever of the two gallery views stays visible once onCreate has chosen by
	 * language code.
	 */
	private GalleryFling gallery;

	/**
	 * Created only by SetBanner, for members who are not premium, and destroyed with the activity.
	 */
	private AdView adView;
	private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	/**
	 * Order matters here: the handler exists before any load can post to it, the progress dialog
	 * exists before the first onResume load dismisses it, and SetSlideMenu needs the layout from
	 * setContentView.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.screen_screenlist_new);
			Common.SetActivityData(this);

			// Handler
			handler = mHandler = new Handler() {
				public void handleMessage(Message msg) {

					if (msg.what == 0) {
						if (pDialog != null)
							pDialog.dismiss();
					} else if (msg.what == 1) {
						Toast.makeText(ScreenList.this, getString(R.string.Favoriteshavebeenremoved), Toast.LENGTH_LONG).show();
						mAdapter.notifyDataSetChanged();
						// When the last row is gone the empty-state panel and message are shown,
						// because the grid alone would just be blank.
						if (mAdapter.getCount() == 0) {
							((LinearLayout) findViewById(R.id.llyNoScreen)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.txtNoRow)).setText(getString(R.string.vRegisteredsecuritycameras));
						}
					} else if (msg.what == 2)
						Toast.makeText(ScreenList.this, getString(R.string.RemoveFavoritefailed), Toast.LENGTH_LONG).show();

				}
			};

			// This first dialog is the one the initial onResume load dismisses.
			pDialog = new ProgressDialog(this, R.style.NewLoading);
			Common.WD_ProgressBar(getApplicationContext(), pDialog, false);

			HeadButton();
			EtcButton();
			SetSlideMenu();

			// Pulses the top logo between full and 20% opacity: 3 s fading out, 3 s fading back,
			// repeating forever.
			AlphaAnimation ani = new AlphaAnimation(1.0f, 0.2f);
			ani.setDuration(3000);
			ani.setRepeatMode(Animation.REVERSE);
			ani.setRepeatCount(Animation.INFINITE);

			lancode = Common.GetLanCode(this);
			((ImageView) findViewById(R.id.ivTopLogo)).startAnimation(ani);

			ivPaging1 = (ImageView) findViewById(R.id.ivPaging1);
			ivPaging2 = (ImageView) findViewById(R.id.ivPaging2);
			ivPaging3 = (ImageView) findViewById(R.id.ivPaging3);
			ivPaging4 = (ImageView) findViewById(R.id.ivPaging4);

			gallery = (GalleryFling) findViewById(R.id.guide_gallery);

			// For any other code the single-image gallery replaces the paged one and the dots are
			// hidden, and gallery is pointed at it so the listeners below attach to the visible
			// view.
			if (!lancode.equals("1042")) {
				((GalleryFling) findViewById(R.id.guide_gallery)).setVisibility(View.GONE);
				((GalleryFling) findViewById(R.id.guide_gallery_global)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.llyPaging)).setVisibility(View.GONE);
				gallery = (GalleryFling) findViewById(R.id.guide_gallery_global);
			}

			// Auto-advance runs only for the three-image set; the one-image set has nothing to
			// rotate to.
			if (lancode.equals("1042"))
				SetGalleryTimer();
			gallery.setAdapter(new GuideImageAdapter(this, lancode));
			// Pauses auto-advance while a finger is down; on release the countdown restarts from
			// 5000, so the next slide comes five full ticks later. Returning false leaves the
			// gesture to the gallery itself.
			gallery.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						bBannerHold = false;
						nCnt = 5000;
						break;
					case MotionEvent.ACTION_DOWN:
						bBannerHold = true;
						break;
					}
					return false;
				}

			});
			
			// For code 1042, positions 0 and 1 open Usage with the banner's page address in the
			// BannerUrl extra and position 2 opens the mall screen; other languages open the
			// download guide in a browser, with the code as a query value. Each tap is then logged
			// as LSBNL off the UI thread.
			gallery.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (lancode.equals("1042")) {
						if (position == 0) {
							startActivity(new Intent(ScreenList.this, Usage.class).putExtra("BannerUrl", "http://blog.example/posts/50188906873"));
							overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

						}
						
						else if (position == 1) {
							Uri.parse("http://blog.example/posts/50187590513");
							startActivity(new Intent(ScreenList.this, Usage.class).putExtra("BannerUrl", "http://blog.example/posts/50187590513"));
							overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						}
						
						else if (position == 2) {
							startActivity(new Intent(ScreenList.this, WatchdoingMall.class));
							overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						}

					} else {
						Uri data = Uri.parse("https://www.service.example/Front/DownloadGuide/Download.aspx?lancode=" + Common.GetLanCode(ScreenList.this));
						startActivity(new Intent(Intent.ACTION_VIEW, data));
					}

					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(ScreenList.this, "LSBNL", "");
						}
					}).start();

				}
			});

			// Keeps the page dots in step with swipes as well as timer moves; with nothing
			// selected, the first dot is lit.
			gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					SetPagingIcon(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					SetPagingIcon(0);
				}
			});

			curWidth = getWindowManager().getDefaultDisplay().getWidth();
		} catch (OutOfMemoryError Oom) {

		} catch (Exception Ex) {

		}
	}

	/**
	 * Runs on first start and on every return. With no stored member id the login prompt opens,
	 * yet a load still starts and ends with a detached grid and the empty-state views. Fetching
	 * and JSON parsing run on a new thread; only attaching the adapter and dismissing the dialog
	 * go back to the UI thread.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenList.this)))
			LoginDialog();

		// Set Screen Tab List
		lvScreen = (GridView) findViewById(R.id.lv_ScreenList);
		arrScreenList = new ArrayList<ScreenItemClass>();
		mAdapter = new ScreenCustomAdapter_new(ScreenList.this, R.layout.screen_screenitem, arrScreenList, curWidth, strSelectedTab);

		// The P and M tabs share one loader, which picks the bookmark or friend query from
		// strSelectedTab.
		if (strSelectedTab.equals("R")) {
			new Thread(new Runnable() {
				public void run() {
					SetMyScreenList(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenList.this));
					runOnUiThread(new Runnable() {
						public void run() {
							try {

								// The id is read again here rather than captured earlier, so a
								// login or logout during the fetch decides whether the grid is
								// shown.
								if (!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenList.this)))
									lvScreen.setAdapter(mAdapter);
								else {
									lvScreen.setAdapter(null);
									mAdapter.notifyDataSetChanged();
									((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.VISIBLE);
									((LinearLayout) findViewById(R.id.llyNoScreen)).setVisibility(View.VISIBLE);
								}

								if (pDialog != null)
									pDialog.dismiss();
							} catch (OutOfMemoryError Oom) {

							} catch (Exception Ex) {

							}
						}
					});
				}
			}).start();
		} else if (strSelectedTab.equals("P") || strSelectedTab.equals("M")) {
			new Thread(new Runnable() {
				public void run() {
					SetMyFriendScreenList(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenList.this));
					runOnUiThread(new Runnable() {
						public void run() {
							try {

								// Unlike the R branch, an empty id here shows only the text row,
								// not the no-screen panel.
								if (!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenList.this)))
									lvScreen.setAdapter(mAdapter);
								else {
									lvScreen.setAdapter(null);
									mAdapter.notifyDataSetChanged();
									((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.VISIBLE);
								}
								if (pDialog != null)
									pDialog.dismiss();
							} catch (OutOfMemoryError Oom) {

							} catch (Exception Ex) {

							}
						}
					});
				}
			}).start();
		}
		// The premium check runs on the calling thread after both loaders have started; a
		// non-premium answer posts SetBanner to the UI thread.
		try {
			bPremium = CheckPremiumUserJSonData(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenList.this));
		} catch (Exception Ex) {

		}
	}

	/**
	 * Both are rebuilt on every SetPagingIcon call.
	 */
	private AlphaAnimation alphaUp, alphaDown;

	/**
	 * Dims all four dots to 30% and holds them there through fillAfter, then gives the matching
	 * dot a 300 ms fade from 30% to full, which replaces the dim animation on that view. Positions
	 * outside 0 to 3 leave every dot dimmed. Example: position 2 leaves dot 3 at full and dots 1,
	 * 2 and 4 at 30%.
	 */
	public final void SetPagingIcon(int position) {

		alphaDown = new AlphaAnimation(0.3f, 0.3f);
		alphaUp = new AlphaAnimation(0.3f, 1.0f);

		alphaDown.setDuration(100);
		alphaUp.setDuration(300);

		alphaDown.setFillAfter(true);
		alphaUp.setFillAfter(true);

		ivPaging1.startAnimation(alphaDown);
		ivPaging2.startAnimation(alphaDown);
		ivPaging3.startAnimation(alphaDown);
		ivPaging4.startAnimation(alphaDown);

		if (position == 0) {
			ivPaging1.startAnimation(alphaUp);
		}
		if (position == 1) {
			ivPaging2.startAnimation(alphaUp);
		}
		if (position == 2) {
			ivPaging3.startAnimation(alphaUp);
		}
		if (position == 3) {
			ivPaging4.startAnimation(alphaUp);
		}

	}

	/** Head Button */
	private void HeadButton() {
		// Both header controls share the click listener below, which tells them apart by view id.
		try {
			((LinearLayout) findViewById(R.id.llyGoCCTV)).setOnClickListener(click);
			((Button) findViewById(R.id.btnMenu)).setOnClickListener(click);
		} catch (Exception Ex) {

			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " HeadButton() : Ex=" + Ex.getMessage());
		}
	}

	/** Etc Button */
	private void EtcButton() {
		// The three tab buttons and refresh also go through the shared click listener.
		try {
			((Button) findViewById(R.id.btnMyScreen)).setOnClickListener(click);
			((Button) findViewById(R.id.btnFriendScreen)).setOnClickListener(click);
			((Button) findViewById(R.id.btnFavoriteScreen)).setOnClickListener(click);
			((Button) findViewById(R.id.btnRefresh)).setOnClickListener(click);
		} catch (Exception Ex) {

			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " HeadButton() : Ex=" + Ex.getMessage());
		}
	}

	/**
	 * Sizes the three panels from the screen width and wires the menu entries. Example: a
	 * 1080-pixel display gives panelWidth (int)(1080 × 0.86) = 928, a main panel 1080 wide, and a
	 * mask 1080 − 928 = 152 wide on the left, which is the part the open menu leaves uncovered.
	 */
	public void SetSlideMenu() {
		try {
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			panelWidth = (int) ((metrics.widthPixels * menuRate));

			menuPanel = (LinearLayout) findViewById(R.id.llyMenu);
			menuPanelParameters = (FrameLayout.LayoutParams) menuPanel.getLayoutParams();
			menuPanelParameters.gravity = Gravity.RIGHT;
			menuPanelParameters.width = panelWidth;
			menuPanel.setLayoutParams(menuPanelParameters);

			slidingPanel = (LinearLayout) findViewById(R.id.llyMain);
			slidingPanelParameters = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
			slidingPanelParameters.width = metrics.widthPixels;
			slidingPanelParameters.gravity = Gravity.LEFT;
			slidingPanel.setLayoutParams(slidingPanelParameters);

			// Masking에 이벤트를 할당한다.
			maskingPanel = (LinearLayout) findViewById(R.id.llyMenuMasking);
			maskingPanel.setOnClickListener(slideMenuClick);

			maskingPanelParameters = (FrameLayout.LayoutParams) maskingPanel.getLayoutParams();
			maskingPanelParameters.width = metrics.widthPixels - panelWidth;
			maskingPanelParameters.gravity = Gravity.LEFT;

			maskingPanel.setLayoutParams(maskingPanelParameters);

			((LinearLayout) findViewById(R.id.llyMenu1)).setOnClickListener(slideMenuClick);
			((LinearLayout) findViewById(R.id.llyMenu2)).setOnClickListener(slideMenuClick);
			((LinearLayout) findViewById(R.id.llyMenu3)).setOnClickListener(slideMenuClick);
			((LinearLayout) findViewById(R.id.llyMenu4)).setOnClickListener(slideMenuClick);
			((LinearLayout) findViewById(R.id.llyMenu5)).setOnClickListener(slideMenuClick);
			((LinearLayout) findViewById(R.id.llyMenu6)).setOnClickListener(slideMenuClick);

			((LinearLayout) findViewById(R.id.llyGoGuide)).setOnClickListener(slideMenuClick);
			((LinearLayout) findViewById(R.id.llyGoMall)).setOnClickListener(slideMenuClick);
			((LinearLayout) findViewById(R.id.llyIntroduce)).setOnClickListener(slideMenuClick);
			((Button) findViewById(R.id.btnUpdate)).setOnClickListener(slideMenuClick);

			// Guide and mall entries and their divider lines are shown only for code 1042;
			// otherwise their layout visibility is left unchanged.
			if (Common.GetLanCode(this).equals("1042")) {
				((LinearLayout) findViewById(R.id.llyGoGuide)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.llyGoGuideLine)).setVisibility(View.VISIBLE);

				((LinearLayout) findViewById(R.id.llyGoMall)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.llyGoMallLine)).setVisibility(View.VISIBLE);
			}

			((TextView) findViewById(R.id.txtCurrentVersion)).setText(getString(R.string.nCurrentversion) + " " + getString(R.string.CVersion));

			// Versions are compared as integers once the dots are removed: 1.2.3 becomes 123 and
			// 1.3.0 becomes 130, and since 123 < 130 the latest-version text and the update button
			// are shown.
			String curVersion = getString(R.string.CVersion).replace(".", "");
			String latestVersion = AppConfig.LatestVersionText.replace(".", "");

			if (Common.ToParseInt(curVersion) < Common.ToParseInt(latestVersion)) {
				((TextView) findViewById(R.id.txtLatestVersion)).setText(getString(R.string.LatestversionText) + " " + AppConfig.LatestVersionText);
				((Button) findViewById(R.id.btnUpdate)).setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.txtLatestVersion)).setText(getString(R.string.nLatestversion));
				((Button) findViewById(R.id.btnUpdate)).setVisibility(View.GONE);
			}

		} catch (Exception e) {

		}
	}
	

	/**
	 * Maps each menu view to an index from 1 to 11 and passes only that index, with the activity,
	 * to Common.SetSlideMenuEvent; an unlisted id passes 0.
	 */
	private View.OnClickListener slideMenuClick = new View.OnClickListener() {
		public void onClick(View view) {
			try {
				int index = 0;
				switch (view.getId()) {
				case R.id.llyMenu1:
					index = 1;
					break;
				case R.id.llyMenu2:
					index = 2;
					break;
				case R.id.llyMenu3:
					index = 3;
					break;
				case R.id.llyMenu4:
					index = 4;
					break;
				case R.id.llyMenu5:
					index = 5;
					break;
				case R.id.llyMenu6:
					index = 6;
					break;
				case R.id.llyGoGuide:
					index = 7;
					break;
				case R.id.llyIntroduce:
					index = 8;
					break;
				case R.id.llyMenuMasking:
					index = 9;
					break;
				case R.id.btnUpdate:
					index = 10;
					break;
				case R.id.llyGoMall:
					index = 11;
					break;
				}

				Common.SetSlideMenuEvent(ScreenList.this, index);

				// Only a tap on the mask, index 9, closes an open menu here; the reverse slide
				// runs from -menuRate back to 0 relative to the parent, mirroring the expand in
				// the menu button.
				if (isExpanded && index == 9) {
					isExpanded = false;
					new CollapseAnimation(menuPanel, slidingPanel, maskingPanel, panelWidth, Animation.RELATIVE_TO_PARENT, -menuRate,
							Animation.RELATIVE_TO_PARENT, 0.0f, 0, 0.0f, 0, 0.0f);
				}
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Shared by the gallery touch listener and the timer thread: bBannerHold pauses the countdown,
	 * and nCnt counts milliseconds to the next slide in steps of 1000.
	 */
	boolean bBannerHold = false;
	int nCnt = 5000;

	/**
	 * Ticks every 1000 ms after a 100 ms delay. Each unheld tick takes 1000 from nCnt; starting at
	 * 5000 it reaches 0 on the fifth tick, about five seconds, then resets and steps the gallery
	 * from 0 to 1, 1 to 2 and 2 back to 0. The == 0 test depends on nCnt staying a multiple of
	 * 1000, which the reset here and the touch listener both keep.
	 */
	private void SetGalleryTimer() {
		try {
			BannerTimerJob = new TimerTask() {
				@Override
				public void run() {
					if (!bBannerHold) {
						nCnt -= 1000;
						if (nCnt == 0) {
							nCnt = 5000;

							selectedIndex = gallery.getSelectedItemPosition();

							// The selection change is posted to the UI thread because Timer runs
							// its task on its own thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (selectedIndex == 0)
										gallery.setSelection(1);
									else if (selectedIndex == 1)
										gallery.setSelection(2);
									else if (selectedIndex == 2)
										gallery.setSelection(0);
								}
							});
						}
					}
				}
			};
			BannerTimer = new Timer();
			BannerTimer.schedule(BannerTimerJob, 100, 1000);

		} catch (Exception e) {

		}
	}

	/**
	 * Handles header and tab buttons by id. The tab branches follow one pattern: show the login
	 * prompt and stop when no member id is stored, highlight the chosen tab (white background,
	 * blue text), restore the others (blue background, white text), set strSelectedTab, then
	 * reload into a new list and adapter off the UI thread.
	 */
	OnClickListener click = new OnClickListener() {

		public void onClick(View v) {
			try {
				switch (v.getId()) {
				// Leaves this screen with a slide-out transition.
				case R.id.llyGoCCTV:
					finish();
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					break;

				case R.id.btnMenu:

					// Each log call gets its own thread so it does not block the UI thread.
					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(ScreenList.this, "LSMU", "");
						}
					}).start();

					// Toggles the menu. The expand slides from 0 to -menuRate relative to the
					// parent and sets isExpanded first, so a second tap collapses it.
					if (!isExpanded) {
						isExpanded = true;

						new ExpandAnimation(menuPanel, slidingPanel, maskingPanel, panelWidth, Animation.RELATIVE_TO_PARENT, 0.0f,
								Animation.RELATIVE_TO_PARENT, -menuRate, 0, 0.0f, 0, 0.0f);

					} else {
						isExpanded = false;

						new CollapseAnimation(menuPanel, slidingPanel, maskingPanel, panelWidth, Animation.RELATIVE_TO_PARENT, -menuRate,
								Animation.RELATIVE_TO_PARENT, 0.0f, 0, 0.0f, 0, 0.0f);

					}
					break;

				case R.id.btnMyScreen:

					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(ScreenList.this, "LSPM", "");
						}
					}).start();

					if (Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenList.this))) {
						if (Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenList.this)))
							LoginDialog();

						break;
					} else {
						v.setBackgroundColor(Color.parseColor("#ffffff"));
						((Button) findViewById(R.id.btnFriendScreen)).setBackgroundColor(Color.parseColor("#0789ba"));
						((Button) findViewById(R.id.btnFavoriteScreen)).setBackgroundColor(Color.parseColor("#0789ba"));

						((Button) findViewById(R.id.btnMyScreen)).setTextColor(Color.parseColor("#0789ba"));
						((Button) findViewById(R.id.btnFriendScreen)).setTextColor(Color.parseColor("#ffffff"));
						((Button) findViewById(R.id.btnFavoriteScreen)).setTextColor(Color.parseColor("#ffffff"));
					}

					// Set before the new adapter is built, because the adapter receives the tab
					// code.
					strSelectedTab = "R";
					pDialog = new ProgressDialog(ScreenList.this, R.style.NewLoading);
					Common.WD_ProgressBar(ScreenList.this, pDialog, false);
					// Set Screen Tab List
					lvScreen = (GridView) findViewById(R.id.lv_ScreenList);
					arrScreenList = new ArrayList<ScreenItemClass>();
					mAdapter = new ScreenCustomAdapter_new(ScreenList.this, R.layout.screen_screenitem, arrScreenList, curWidth, strSelectedTab);

					new Thread(new Runnable() {
						public void run() {
							SetMyScreenList(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenList.this));

							runOnUiThread(new Runnable() {
								public void run() {
									try {
										// There is no member id recheck here, because this branch
										// already left the switch when the id was empty.
										lvScreen.setAdapter(mAdapter);

										if (pDialog != null)
											pDialog.dismiss();
									} catch (OutOfMemoryError Oom) {

									} catch (Exception Ex) {

									}
								}
							});
						}
					}).start();
					break;

				case R.id.btnFriendScreen:

					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(ScreenList.this, "LSPF", "");
						}
					}).start();

					if (Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenList.this))) {
						if (Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenList.this)))
							LoginDialog();

						break;
					} else {
						v.setBackgroundColor(Color.parseColor("#ffffff"));
						((Button) findViewById(R.id.btnMyScreen)).setBackgroundColor(Color.parseColor("#0789ba"));
						((Button) findViewById(R.id.btnFavoriteScreen)).setBackgroundColor(Color.parseColor("#0789ba"));

						((Button) findViewById(R.id.btnFriendScreen)).setTextColor(Color.parseColor("#0789ba"));
						((Button) findViewById(R.id.btnMyScreen)).setTextColor(Color.parseColor("#ffffff"));
						((Button) findViewById(R.id.btnFavoriteScreen)).setTextColor(Color.parseColor("#ffffff"));
					}

					strSelectedTab = "P";
					pDialog = new ProgressDialog(ScreenList.this, R.style.NewLoading);
					Common.WD_ProgressBar(ScreenList.this, pDialog, false);
					// Set Screen Tab List
					lvScreen = (GridView) findViewById(R.id.lv_ScreenList);
					arrScreenList = new ArrayList<ScreenItemClass>();
					mAdapter = new ScreenCustomAdapter_new(ScreenList.this, R.layout.screen_screenitem, arrScreenList, curWidth, strSelectedTab);

					new Thread(new Runnable() {
						public void run() {
							SetMyFriendScreenList(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenList.this));
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										lvScreen.setAdapter(mAdapter);

										if (pDialog != null)
											pDialog.dismiss();
									} catch (OutOfMemoryError Oom) {

									} catch (Exception Ex) {

									}
								}
							});
						}
					}).start();
					break;

				// Unlike the other tabs, this one logs nothing before loading.
				case R.id.btnFavoriteScreen:
					if (Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenList.this))) {
						LoginDialog();
						break;
					}
					v.setBackgroundColor(Color.parseColor("#ffffff"));
					((Button) findViewById(R.id.btnMyScreen)).setBackgroundColor(Color.parseColor("#0789ba"));
					((Button) findViewById(R.id.btnFriendScreen)).setBackgroundColor(Color.parseColor("#0789ba"));

					((Button) findViewById(R.id.btnFavoriteScreen)).setTextColor(Color.parseColor("#0789ba"));
					((Button) findViewById(R.id.btnMyScreen)).setTextColor(Color.parseColor("#ffffff"));
					((Button) findViewById(R.id.btnFriendScreen)).setTextColor(Color.parseColor("#ffffff"));

					// Falls through: btnRefresh loads the selected tab.
					strSelectedTab = "M";

				// Also reached from the bookmark tab. Reloads whatever tab strSelectedTab holds,
				// with the same id recheck and empty-state handling as onResume.
				case R.id.btnRefresh:
					lvScreen = (GridView) findViewById(R.id.lv_ScreenList);
					arrScreenList = new ArrayList<ScreenItemClass>();
					mAdapter = new ScreenCustomAdapter_new(ScreenList.this, R.layout.screen_screenitem, arrScreenList, curWidth, strSelectedTab);

					pDialog = new ProgressDialog(ScreenList.this, R.style.NewLoading);
					Common.WD_ProgressBar(getApplicationContext(), pDialog, false);
					if (strSelectedTab.equals("R")) {
						new Thread(new Runnable() {
							public void run() {
								SetMyScreenList(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenList.this));
								runOnUiThread(new Runnable() {
									public void run() {
										try {

											if (!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenList.this)))
												lvScreen.setAdapter(mAdapter);
											else {
												lvScreen.setAdapter(null);
												mAdapter.notifyDataSetChanged();
												((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.VISIBLE);
												((LinearLayout) findViewById(R.id.llyNoScreen)).setVisibility(View.VISIBLE);
											}

											if (pDialog != null)
												pDialog.dismiss();
										} catch (OutOfMemoryError Oom) {

										} catch (Exception Ex) {

										}
									}
								});
							}
						}).start();
					} else if (strSelectedTab.equals("P") || strSelectedTab.equals("M")) {
						new Thread(new Runnable() {
							public void run() {
								SetMyFriendScreenList(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenList.this));
								runOnUiThread(new Runnable() {
									public void run() {
										try {

											if (!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenList.this)))
												lvScreen.setAdapter(mAdapter);
											else {
												lvScreen.setAdapter(null);
												mAdapter.notifyDataSetChanged();
												((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.VISIBLE);
											}
											if (pDialog != null)
												pDialog.dismiss();
										} catch (OutOfMemoryError Oom) {

										} catch (Exception Ex) {

										}
									}
								});
							}
						}).start();
					}
					break;
				}
			} catch (Exception Ex) {

				if (AppConfig.Debuage)
					Log.e("RIVS", getClass().getName() + " OnClickListener() : Ex=" + Ex.getMessage());
			}
		}
	};

	// Callback
	public static void DelSuccess(String flag, int position) {
		// Receives the result of an entry removal, where flag N means success and position indexes
		// the current static list. The toast and grid refresh are queued to the handler and run
		// later on the main thread; once onDestroy has cleared handler, the call fails into the
		// catch.
		try {

			if (flag.equals("N")) {
				handler.sendEmptyMessage(1);
				arrScreenList.remove(position);

			} else {
				handler.sendEmptyMessage(2);
			}

		} catch (Exception Ex) {

		}
	}

	/**
	 * Runs on a worker thread: fetches the member's own screens and adds one ScreenItemClass per
	 * JSON row to mAdapter before the caller attaches it. Fields read with getString are required;
	 * a missing one throws, the catch ends the loop, and the rows already added stay.
	 */
	private void SetMyScreenList(String memberId) {

		try {
			JSONArray jArr = GetMyScreenJSonData(memberId);

			// A null array from a failed fetch shows the empty-state views.
			if (jArr != null && jArr.length() > 0) {

				for (int i = 0; i < jArr.length(); i++) {
					oItem = new ScreenItemClass();
					oItem.SetAgentScreenId(jArr.getJSONObject(i).getString("AgentScreenId"));
					oItem.SetScreenType(jArr.getJSONObject(i).getString("ScreenType"));
					oItem.SetAgentKey(jArr.getJSONObject(i).getString("AgentKey"));
					oItem.SetTitle(jArr.getJSONObject(i).getString("Title"));
					// Optional fields are read only when present and not JSON null.
					if (!jArr.getJSONObject(i).isNull("Description"))
						oItem.SetDesription(jArr.getJSONObject(i).getString("Description"));
					oItem.SetCategoryId(jArr.getJSONObject(i).getString("CategoryId"));
					oItem.SetCategoryName(jArr.getJSONObject(i).getString("CategoryName"));
					oItem.SetMemberId(jArr.getJSONObject(i).getString("MemberId"));
					oItem.SetLastExcuteDate(jArr.getJSONObject(i).getString("LastExcuteDate"));
					oItem.SetCamYN(jArr.getJSONObject(i).getString("CamYN"));
					if (!jArr.getJSONObject(i).isNull("PrivacyYN"))
						oItem.SetPrivacyYN(jArr.getJSONObject(i).getString("PrivacyYN"));
					oItem.SetPublicFlag(jArr.getJSONObject(i).getString("PublicFlag"));
					oItem.SetViewerCount(jArr.getJSONObject(i).getString("ViewerCount"));
					oItem.SetLimitCount(jArr.getJSONObject(i).getString("LimitViewer"));
					oItem.SetRecommandCount(jArr.getJSONObject(i).getString("RecommandCount"));
					oItem.SetStatusCmd(jArr.getJSONObject(i).getString("StatusCmd"));
					oItem.SetP2PUrl(jArr.getJSONObject(i).getString("P2PUrl"));
					oItem.SetP2PPort(jArr.getJSONObject(i).getString("P2PPort"));
					oItem.SetRelay2Url(jArr.getJSONObject(i).getString("Relay2Url"));
					if (!jArr.getJSONObject(i).isNull("ScreenPassword"))
						oItem.SetScreenPassword(jArr.getJSONObject(i).getString("ScreenPassword"));

					if (!jArr.getJSONObject(i).isNull("CategoryIconName")) {
						// Only the part before the first dot is kept, so cam_home.png becomes
						// cam_home.
						oItem.SetCategoryIconName(jArr.getJSONObject(i).getString("CategoryIconName").split("\\.")[0]);
					}

					if (!jArr.getJSONObject(i).isNull("ConnectionCount")) {
						oItem.SetConnectionCount(jArr.getJSONObject(i).getString("ConnectionCount"));
					}

					if (!jArr.getJSONObject(i).isNull("CommentCount"))
						oItem.SetCommentCount(jArr.getJSONObject(i).getString("CommentCount"));

					// Rows go in through the adapter; the grid is not attached yet, so nothing is
					// drawn during the loop.
					mAdapter.add(oItem);
				}

				// Visibility changes go through the UI thread because this method runs on a
				// worker.
				ScreenList.this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.GONE);
							((LinearLayout) findViewById(R.id.llyNoScreen)).setVisibility(View.GONE);
						} catch (Exception Ex) {

						}
					}
				});
			} else {
				ScreenList.this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.VISIBLE);
							((LinearLayout) findViewById(R.id.llyNoScreen)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.txtNoRow)).setText(getString(R.string.vNotaregisteredscreenpleasefirstinstalltheagent));
						} catch (Exception Ex) {

						}
					}
				});
			}

		} catch (Exception Ex) {

			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " GetWebData() : Ex=" + Ex.getMessage());
		}
	}

	/**
	 * Same shape as SetMyScreenList, for the friend and bookmark tabs. The query is chosen from
	 * strSelectedTab when the worker runs. When LookeyId is present, LookeyName is required with
	 * it. The empty case shows only the message, with different text, and hides the no-screen
	 * panel.
	 */
	private void SetMyFriendScreenList(String memberId) {
		try {
			JSONArray jArr = strSelectedTab.equals("M") ? GetFavoriteScreenJSonData(memberId) : GetMyFriendScreenJSonData(memberId);

			if (jArr != null && jArr.length() > 0) {

				for (int i = 0; i < jArr.length(); i++) {
					oItem = new ScreenItemClass();
					oItem.SetAgentScreenId(jArr.getJSONObject(i).getString("AgentScreenId"));
					oItem.SetScreenType(jArr.getJSONObject(i).getString("ScreenType"));
					oItem.SetAgentKey(jArr.getJSONObject(i).getString("AgentKey"));
					oItem.SetTitle(jArr.getJSONObject(i).getString("Title"));
					if (!jArr.getJSONObject(i).isNull("Description"))
						oItem.SetDesription(jArr.getJSONObject(i).getString("Description"));
					oItem.SetCategoryId(jArr.getJSONObject(i).getString("CategoryId"));
					oItem.SetCategoryName(jArr.getJSONObject(i).getString("CategoryName"));
					oItem.SetMemberId(jArr.getJSONObject(i).getString("MemberId"));
					oItem.SetLastExcuteDate(jArr.getJSONObject(i).getString("LastExcuteDate"));
					oItem.SetCamYN(jArr.getJSONObject(i).getString("CamYN"));
					if (!jArr.getJSONObject(i).isNull("PrivacyYN"))
						oItem.SetPrivacyYN(jArr.getJSONObject(i).getString("PrivacyYN"));
					oItem.SetPublicFlag(jArr.getJSONObject(i).getString("PublicFlag"));
					oItem.SetViewerCount(jArr.getJSONObject(i).getString("ViewerCount"));
					oItem.SetLimitCount(jArr.getJSONObject(i).getString("LimitViewer"));
					oItem.SetRecommandCount(jArr.getJSONObject(i).getString("RecommandCount"));
					oItem.SetStatusCmd(jArr.getJSONObject(i).getString("StatusCmd"));
					if (!jArr.getJSONObject(i).isNull("LookeyId")) {
						oItem.SetLookeyId(jArr.getJSONObject(i).getString("LookeyId"));
						oItem.SetLookeyName(jArr.getJSONObject(i).getString("LookeyName"));
					}

					oItem.SetP2PUrl(jArr.getJSONObject(i).getString("P2PUrl"));
					oItem.SetP2PPort(jArr.getJSONObject(i).getString("P2PPort"));
					oItem.SetRelay2Url(jArr.getJSONObject(i).getString("Relay2Url"));
					if (!jArr.getJSONObject(i).isNull("ScreenPassword"))
						oItem.SetScreenPassword(jArr.getJSONObject(i).getString("ScreenPassword"));

					if (!jArr.getJSONObject(i).isNull("CategoryIconName")) {
						oItem.SetCategoryIconName(jArr.getJSONObject(i).getString("CategoryIconName").split("\\.")[0]);
					}

					if (!jArr.getJSONObject(i).isNull("ConnectionCount")) {
						oItem.SetConnectionCount(jArr.getJSONObject(i).getString("ConnectionCount"));
					}

					if (!jArr.getJSONObject(i).isNull("CommentCount"))
						oItem.SetCommentCount(jArr.getJSONObject(i).getString("CommentCount"));

					mAdapter.add(oItem);
				}

				ScreenList.this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.GONE);
							((LinearLayout) findViewById(R.id.llyNoScreen)).setVisibility(View.GONE);
						} catch (Exception Ex) {

						}
					}
				});
			} else {
				ScreenList.this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.VISIBLE);
							((LinearLayout) findViewById(R.id.llyNoScreen)).setVisibility(View.GONE);
							((TextView) findViewById(R.id.txtNoRow)).setText(getString(R.string.vRegisteredsecuritycameras));
						} catch (Exception Ex) {

						}
					}
				});
			}

		} catch (Exception Ex) {

			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " GetWebData() : Ex=" + Ex.getMessage());
		}
	}

	/**
	 * Sends MT=SelectMyScreenList with PV set to the member id and language code joined by |`|, so
	 * member abc and code L give MT=SelectMyScreenList&PV=abc|`|L. An empty reply is retried, and
	 * once the retry count passes AppConfig.WHILE_COUNT a connection-error alert is posted and the
	 * loop stops; with WHILE_COUNT at 3 that is one first try plus four retries, five calls in
	 * all. Returns null when no reply arrives or parsing fails.
	 */
	private JSONArray GetMyScreenJSonData(String memberId) {

		JSONObject jsonObject = null;
		JSONArray jArr = null;
		String strJson = null;
		StringBuilder sbQuery = null;

		try {

			sbQuery = new StringBuilder();
			String strUrl = AppConfig.srtDomain[1];
			String strToken = "|`|";
			String strQuery = String.format("MT=%s&PV=%s", "SelectMyScreenList", sbQuery.append(memberId).append(strToken).append(lancode));

			// Local counter that shadows the banner countdown field of the same name, so retries
			// leave the banner timer alone.
			int nCnt = 0;
			strJson = Common.SendHtmlPage(strUrl, strQuery, true);

			while (Common.IsStringEmpty(strJson)) {

				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				nCnt++;

				if (!Common.IsStringEmpty(strJson))
					break;

				if (nCnt > AppConfig.WHILE_COUNT) {

					final AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle(getString(R.string.app_name)); // 제목
					alert.setMessage(getString(R.string.InfoConnectionError));
					alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});

					alert.setIcon(R.drawable.icon);
					// Shown on the UI thread: the list loads on a worker thread.
					runOnUiThread(new Runnable() {
						public void run() {
							alert.show();
						}
					});

					break;
				}
			}

			if (!Common.IsStringEmpty(strJson)) {
				// The value under Table is read as text and parsed again as an array, so either a
				// nested array or a string holding one is accepted.
				jsonObject = new JSONObject(strJson);
				jArr = new JSONArray(jsonObject.getString("Table"));
			}
		} catch (Exception Ex) {

			if (AppConfig.Debuage)
				Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + Ex.getMessage());
		}
		return jArr;
	}

	/**
	 * Same retry and parse flow as GetMyScreenJSonData, with the SelectMyFriendScreenList method
	 * name.
	 */
	private JSONArray GetMyFriendScreenJSonData(String memberId) {

		JSONObject jsonObject = null;
		JSONArray jArr = null;
		String strJson = null;
		StringBuilder sbQuery = null;

		try {

			sbQuery = new StringBuilder();
			String strUrl = AppConfig.srtDomain[1];
			String strToken = "|`|";
			String strQuery = String.format("MT=%s&PV=%s", "SelectMyFriendScreenList", sbQuery.append(memberId).append(strToken).append(lancode));

			int nCnt = 0;
			strJson = Common.SendHtmlPage(strUrl, strQuery, true);

			while (Common.IsStringEmpty(strJson)) {

				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				nCnt++;

				if (!Common.IsStringEmpty(strJson))
					break;

				if (nCnt > AppConfig.WHILE_COUNT) {

					final AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle(getString(R.string.app_name)); // 제목
					alert.setMessage(getString(R.string.InfoConnectionError));
					alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
					alert.setIcon(R.drawable.icon);
					// Shown on the UI thread: the list loads on a worker thread.
					runOnUiThread(new Runnable() {
						public void run() {
							alert.show();
						}
					});

					break;
				}
			}

			if (!Common.IsStringEmpty(strJson)) {
				jsonObject = new JSONObject(strJson);
				jArr = new JSONArray(jsonObject.getString("Table"));
			}
		} catch (Exception Ex) {

			if (AppConfig.Debuage)
				Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + Ex.getMessage());
		}
		return jArr;
	}

	/**
	 * Same flow again with SelectMyBookmarkScreenList, used when strSelectedTab is M.
	 */
	private JSONArray GetFavoriteScreenJSonData(String memberId) {

		JSONObject jsonObject = null;
		JSONArray jArr = null;
		String strJson = null;
		StringBuilder sbQuery = null;

		try {

			sbQuery = new StringBuilder();
			String strUrl = AppConfig.srtDomain[1];
			String strToken = "|`|";
			String strQuery = String.format("MT=%s&PV=%s", "SelectMyBookmarkScreenList", sbQuery.append(memberId).append(strToken).append(lancode));

			int nCnt = 0;

			strJson = Common.SendHtmlPage(strUrl, strQuery, true);

			while (Common.IsStringEmpty(strJson)) {

				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				nCnt++;

				if (!Common.IsStringEmpty(strJson))
					break;

				if (nCnt > AppConfig.WHILE_COUNT) {
					final AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle(getString(R.string.app_name)); // 제목
					alert.setMessage(getString(R.string.InfoConnectionError));
					alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
					alert.setIcon(R.drawable.icon);
					// Shown on the UI thread: the list loads on a worker thread.
					runOnUiThread(new Runnable() {
						public void run() {
							alert.show();
						}
					});
					break;
				}
			}

			if (!Common.IsStringEmpty(strJson)) {
				jsonObject = new JSONObject(strJson);
				jArr = new JSONArray(jsonObject.getString("Table"));
			}
		} catch (Exception Ex) {

			if (AppConfig.Debuage)
				Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + Ex.getMessage());
		}
		return jArr;
	}

	/**
	 * Sends CheckPremiumUser with the member id alone, without a language code, and reads only the
	 * first row's PremiumYN: Y returns true at once. Any other value posts SetBanner to the UI
	 * thread and returns false. An empty reply, an empty table or a parse error also returns
	 * false, and in those cases no banner is set up.
	 */
	private boolean CheckPremiumUserJSonData(String memberId) {

		JSONObject jsonObject = null;
		JSONArray jArr = null;
		String strJson = null;
		String PremiumYN;
		StringBuilder sbQuery = null;
		boolean bFlag = false;

		try {

			sbQuery = new StringBuilder();
			String strUrl = AppConfig.srtDomain[1];
			String strQuery = String.format("MT=%s&PV=%s", "CheckPremiumUser", sbQuery.append(memberId));

			int nCnt = 0;
			strJson = Common.SendHtmlPage(strUrl, strQuery, true);

			while (Common.IsStringEmpty(strJson)) {

				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				nCnt++;

				if (!Common.IsStringEmpty(strJson))
					break;

				if (nCnt > AppConfig.WHILE_COUNT) {
					AlertDialog.Builder alert = new AlertDialog.Builder(getApplicationContext());
					alert.setTitle(getString(R.string.app_name)); // 제목
					alert.setMessage(getString(R.string.InfoConnectionError));
					alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
					alert.show();
					break;
				}
			}

			if (!Common.IsStringEmpty(strJson)) {
				jsonObject = new JSONObject(strJson);
				jArr = new JSONArray(jsonObject.getString("Table"));

				PremiumYN = jArr.getJSONObject(0).getString("PremiumYN").toString();

				if (PremiumYN.equals("Y"))
					return true;

				runOnUiThread(new Runnable() {
					public void run() {
						try {
							SetBanner(); // Banner Show
						} catch (Exception Ex) {

						}
					}
				});
			}
		} catch (Exception Ex) {

		}
		return bFlag;
	}

	/**
	 * Stops what could call back into this screen once it is gone: the dialog, the banner timer,
	 * the ad view and any queued handler messages.
	 */
	@Override
	public void onDestroy() {
		try {
			if (pDialog != null)
				pDialog.dismiss();
			// The banner timer ends with the activity.
			if (BannerTimer != null)
				BannerTimer.cancel();
			if (adView != null)
				adView.destroy();
			if (mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
				// The static handler is cleared only if it still belongs to this instance, because
				// a newer ScreenList may already have replaced it in its own onCreate.
				if (handler == mHandler)
					handler = null;
				mHandler = null;
			}
		} catch (Exception Ex) {

		}
		super.onDestroy();
	}

	/**
	 * * Login Dialog
	 */
	private void LoginDialog() {
		// Blocking prompt shown when no member id is stored: it cannot be cancelled and only OK is
		// visible. OK closes it, opens MemberLogin and finishes this screen, so back from the
		// login screen does not return here.
		try {

			loginDialog = new Dialog(this);
			View innerView = getLayoutInflater().inflate(R.layout.menu_common_dialog, null);
			// requestWindowFeature has to come before setContentView, or Android throws.
			loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Drawable d = new ColorDrawable(Color.TRANSPARENT);
			d.setAlpha(50);
			loginDialog.getWindow().setBackgroundDrawable(d);
			loginDialog.setContentView(innerView);
			loginDialog.setCancelable(false);

			// 텍스트를 세팅.
			TextView txtContents = (TextView) innerView.findViewById(R.id.txtContents);
			txtContents.setText(getString(R.string.vPleaseloginwiththesameaccountwatchdoingsecuritycamera));

			Button btnCancel = (Button) innerView.findViewById(R.id.btnButton1);
			btnCancel.setText(getString(R.string.Cancel));
			btnCancel.setVisibility(View.GONE);

			Button btnOk = (Button) innerView.findViewById(R.id.btnButton2);
			btnOk.setText(getString(R.string.Ok));

			((LinearLayout) innerView.findViewById(R.id.llyDivider)).setVisibility(View.GONE);

			// Button Event
			btnCancel.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
				}
			});

			// Button Event
			btnOk.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// Main 종료 시키고, 로그인 화면으로 넘어가도록.
					loginDialog.dismiss();

					startActivity(new Intent(ScreenList.this, MemberLogin.class));
					finish();
				}
			});

			loginDialog.show();
		} catch (Exception Ex) {

		}
	}

	/** Banner Init */
	private void SetBanner() {
		// Builds a standard-size banner for the unit id, replaces anything already in llyBanner
		// and requests an ad. The view is kept in adView so onDestroy can release it; the listener
		// callbacks do nothing.
		try {
			llyBanner = (LinearLayout) findViewById(R.id.llyBanner);
			adView = new com.google.ads.AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
			llyBanner.removeAllViews();
			llyBanner.addView(adView);
			adView.loadAd(new AdRequest());
			adView.setAdListener(new AdListener() {

				@Override
				public void onDismissScreen(Ad arg0) {
				}

				@Override
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
				}

				@Override
				public void onLeaveApplication(Ad arg0) {
				}

				@Override
				public void onPresentScreen(Ad arg0) {
				}

				@Override
				public void onReceiveAd(Ad arg0) {
				}
			});
			
		} catch (Exception Ex) {

			if (AppConfig.Debuage)
				Log.e("RIVS", getLocalClassName() + " onCreate() : Ex=" + Ex.getMessage());
		}
	}

	/**
	 * Supplies banner images by language code, three for 1042 and one otherwise; each position
	 * serves as both its item and its id.
	 */
	public class GuideImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context m_context;
		private String lancode;
		private int[] m_image_id = null;
		private int[] m_image_id_ko = { R.drawable.list_banner_01, R.drawable.list_banner_02, R.drawable.list_banner_04 };
		private int[] m_image_id_global = {R.drawable.bn_wd_info01,};
		private int background;

		public GuideImageAdapter(Context c, String lan) {
			m_context = c;
			lancode = lan;
			if (lancode.equals("1042"))
				m_image_id = m_image_id_ko;
			else
				m_image_id = m_image_id_global;
		}

		@Override
		public int getCount() {
			return m_image_id.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = new ImageView(m_context);
			Common.AnimationAlpha(iv, 700);
			// Position indexes m_image_id directly, so it has to stay below getCount.
			iv.setImageResource(m_image_id[position]);
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setPadding(0, 0, 0, 0);
			iv.setAdjustViewBounds(true);
			return iv;
		}
	}

	/**
	 * Back closes an open menu first; only with the menu shut does it leave the screen, using the
	 * same slide transition as the header button.
	 */
	@Override
	public void onBackPressed() {
		if (isExpanded) {
			isExpanded = false;
			new CollapseAnimation(menuPanel, slidingPanel, maskingPanel, panelWidth, Animation.RELATIVE_TO_PARENT, -menuRate,
					Animation.RELATIVE_TO_PARENT, 0.0f, 0, 0.0f, 0, 0.0f);
		} else {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}
}
