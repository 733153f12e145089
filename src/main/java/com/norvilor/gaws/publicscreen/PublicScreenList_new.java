/*
 * Shows a grid of public screens fetched from a web endpoint, with newest, popular and favorite
 * tabs, keyword search, a category drawer and a sliding side menu. Most loads follow one pattern:
 * on the UI thread the code shows a ProgressDialog and builds a fresh list and
 * PublicScreenAdapter, then a background thread calls a Get...JSonData method that posts an MT/PV
 * query through Common.SendHtmlPage with bounded retries and returns the response's Table array. A
 * Set... method turns each row into an item added to the adapter, and a runOnUiThread block binds
 * the adapter and dismisses the dialog. strSelectedTab is shared state that decides the sort value
 * sent with list queries. At startup a premium check runs before the first list load, and a
 * non-premium answer adds an ad banner; a static handler and DelSuccess let other code report a
 * favorite removal back to this screen.
 */
package com.norvilor.gaws.publicscreen;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.anim.CollapseAnimation;
import com.norvilor.gaws.anim.ExpandAnimation;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.model.CategoryItemClass;
import com.norvilor.gaws.model.ScreenItemClass;
import com.norvilor.gaws.utils.PreferencesInfo;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicScreenList_new extends Activity {

	/**
	 * Ad unit id handed to the banner AdView that SetBanner creates.
	 */
	private final static String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	private Context context;
	private AdView adView;
	private LinearLayout llyBanner;
	private String lancode;
	/**
	 * Each load creates a new dialog here, and the completion runnable dismisses whichever dialog
	 * this field holds at the moment it runs; handler message 0 also dismisses it.
	 */
	private ProgressDialog pd;
	private ListView lv_CategoryList;
	private EditText etxtKeyword;
	private GridView lvScreen;
	/**
	 * Static so the static DelSuccess can remove a row by position; every load replaces it with a
	 * new list before building the adapter.
	 */
	private static ArrayList<ScreenItemClass> arrScreenList = null;
	/**
	 * Static copy of mHandler set in onCreate, used by DelSuccess to post result codes 1 and 2;
	 * onDestroy clears it.
	 */
	private static Handler handler;
	private Handler mHandler;
	private PublicScreenAdapter mAdapter;
	private CategoryCustomAdapter cAdapter;
	private ArrayList<CategoryItemClass> arrCategoryList;
	/**
	 * Sort code sent as the first PV value of list queries: set to "R" by btnNewst (the initial
	 * value), "P" by btnPopular and "M" by btnFavoriteScreen, and also read by DoSearch and
	 * category loads.
	 */
	private String strSelectedTab = "R";
	/**
	 * Reused holder that each parse loop reassigns once per JSON row before adding it to the
	 * adapter.
	 */
	private ScreenItemClass oItem = null;
	private RelativeLayout rlySearchResultInfo;
	private LinearLayout llyCategoryContainer;
	private LinearLayout menuPanel;
	private LinearLayout slidingPanel;
	private LinearLayout maskingPanel;
	/**
	 * Slide menu width in pixels, computed in SetSlideMenu as menuRate times the screen width and
	 * passed to both menu animations.
	 */
	private int panelWidth;
	private DisplayMetrics metrics;
	private Button btnNewst;
	private Button btnPopular;
	private Button btnMasking;
	private Button btnDoSearch;
	private Button btnSearch;
	private Button btnFavoriteScreen;
	private Button btnSearchClose;
	/**
	 * Written from the startup background thread with the result of CheckPremiumUserJSonData;
	 * stays false when the check fails.
	 */
	private boolean bPremium = false;

	/**
	 * True while the slide menu is open; btnMenu toggles it, and the masking panel and the back
	 * key reset it to false when they collapse the menu.
	 */
	private boolean isExpanded = false;
	// Share of the screen width the slide menu covers
	float menuRate = 0.86f;
	FrameLayout.LayoutParams menuPanelParameters;
	FrameLayout.LayoutParams slidingPanelParameters;
	FrameLayout.LayoutParams maskingPanelParameters;
	Dialog loginDialog;
	/**
	 * Display width in pixels, passed to every PublicScreenAdapter built here.
	 */
	private int curWidth;
	Animation category_ani_close, category_ani_open;
	LinearLayout llyMore, llyRoot;
	View temp;
	DialogInterface.OnClickListener dlistener;
	Animation animation;
	/**
	 * Maps each slide menu view id to a mode number for Common.SetSlideMenuEvent; an id outside
	 * the switch leaves mode at 0, which is still passed on.
	 */
	private View.OnClickListener slideMenuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int mode = 0;

				switch (v.getId()) {
					case R.id.llyMenu1:
						mode = 1;
						break;
					case R.id.llyMenu2:
						mode = 2;
						break;
					case R.id.llyMenu3:
						mode = 3;
						break;
					case R.id.llyMenu4:
						mode = 4;
						break;
					case R.id.llyMenu5:
						mode = 5;
						break;
					case R.id.llyMenu6:
						mode = 6;
						break;
					case R.id.llyGoGuide:
						mode = 7;
						break;
					case R.id.llyIntroduce:
						mode = 8;
						break;
					case R.id.llyGoMall:
						mode = 11;
						break;
					case R.id.btnUpdate:
						mode = 10;
						break;
					case R.id.llyMenuMasking:
						mode = 9;
						break;
				}
				// Runs for every mode, including 9, before the menu collapses, so the common
				// handler sees the masking tap too.
				Common.SetSlideMenuEvent(context, mode);
				// Only a tap on the masking panel while the menu is open closes it; the other
				// entries leave the panel state alone.
				if (isExpanded && mode == 9) {
					isExpanded = false;
					// Same arguments as the collapse in btnMenu and onBackPressed, so every
					// closing path runs the same animation.
					new CollapseAnimation(menuPanel, slidingPanel, maskingPanel, panelWidth, 2, -menuRate, 2, 0.0f, 0, 0.0f, 0, 0.0f);
				}

			} catch (Exception e) {
			}
		}
	};

	/**
	 * Shared listener for the header buttons, the three tabs, the search controls and the category
	 * masking view; it dispatches on the view id.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				InputMethodManager imm;
				switch (v.getId()) {
					case R.id.btnBack:
						finish();
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						break;
					case R.id.btnCategory:
						// Operation logs go out on their own short-lived thread so the network
						// call never blocks the click; the code string names the action.
						new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(context, "LSOC", "");
							}
						}).start();
						// Assigns the fields that the close animation's end listener reads later,
						// so the drawer is looked up here before any animation starts on it.
						lv_CategoryList = (ListView) findViewById(R.id.lv_CategoryList);
						llyCategoryContainer = (LinearLayout) findViewById(R.id.llyCategoryContainer);
						// GONE means the drawer is closed: this branch opens it and reloads the
						// categories, while the else branch only plays the close animation.
						if (llyCategoryContainer.getVisibility() == View.GONE) {
							pd = new ProgressDialog(context, R.style.NewLoading);
							Common.WD_ProgressBar(context, pd, false);
							llyCategoryContainer.setVisibility(View.VISIBLE);
							llyCategoryContainer.startAnimation(category_ani_open);
							// A new list and adapter on each open keeps categories from the
							// previous open from being appended a second time.
							arrCategoryList = new ArrayList<CategoryItemClass>();
							cAdapter = new CategoryCustomAdapter(context, R.layout.screen_categoryitem, arrCategoryList);
							new Thread(new Runnable() {
								public void run() {
									// Fills cAdapter on the background thread; the adapter is
									// bound to the list only afterwards on the UI thread.
									SetCategoryData();
									runOnUiThread(new Runnable() {
										public void run() {
											try {
												lv_CategoryList.setAdapter(cAdapter);
												if (pd != null) {
													pd.dismiss();
												}
											} catch (NullPointerException en)	{
												if (AppConfig.Debuage) {
													Log.e("MyLog", getClass().getName() + " " + en.getStackTrace()[0].getMethodName() + "  ex:" + en.getMessage());
												}
											} catch (OutOfMemoryError em)  {
												if (AppConfig.Debuage) {
													Log.e("MyLog", getClass().getName() + " " + em.getStackTrace()[0].getMethodName() + "  ex:" + em.getMessage());
												}
												em.printStackTrace();
											} catch (Exception e) {
											}
										}
									});
								}
							}).start();
							// Replaces any earlier item listener on each open; the listener reads
							// the current arrCategoryList, so positions match the rows shown.
							lv_CategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								// Holds the tapped category id so both threads started below can
								// read it after onItemClick has returned.
								String strTemp = "";	
								public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
									pd = new ProgressDialog(context, R.style.NewLoading);
									Common.WD_ProgressBar(context, pd, false);
									lvScreen = (GridView) findViewById(R.id.lv_ScreenList);
									arrScreenList = new ArrayList<ScreenItemClass>();
									mAdapter = new PublicScreenAdapter(context, R.layout.screen_screenitem, arrScreenList, curWidth);
									// Read before the threads start; a tap on row 2 sends the id
									// of the third category in arrCategoryList.
									strTemp = arrCategoryList.get(position).GetCategoryId();
									new Thread(new Runnable() {						
										public void run() {
											// Row number "0", an empty keyword and a category id
											// make GetScreenJSonData take its category branch,
											// sending the search method with four values.
											SetScreenList("0", "" , strTemp);
											runOnUiThread(new Runnable() {
												public void run() {
													try {
														lvScreen.setAdapter(mAdapter);
														// The drawer closes only after the new grid adapter
														// is bound, and the search result banner is hidden
														// because this is not a keyword search.
														llyCategoryContainer.startAnimation(category_ani_close);
														rlySearchResultInfo.setVisibility(View.GONE);
														if (pd != null) {
															pd.dismiss();
														}
													} catch (NullPointerException en)	{
														if (AppConfig.Debuage) {
															Log.e("MyLog", getClass().getName() + " " + en.getStackTrace()[0].getMethodName() + "  ex:" + en.getMessage());
														}
													} catch (OutOfMemoryError em)  {
														if (AppConfig.Debuage) {
															Log.e("MyLog", getClass().getName() + " " + em.getStackTrace()[0].getMethodName() + "  ex:" + em.getMessage());
														}
														em.printStackTrace();
													} catch (Exception e) {
													}
												}
											});
										}
									}).start();

									new Thread(new Runnable() {
										public void run() {
											// Logged with the selected category id as its detail
											// value.
											Common.InsertMemberOperationLog(context, "LSOSC", strTemp);
										}
									}).start();
								}
							});
						} else {
							llyCategoryContainer.startAnimation(category_ani_close);
						}
						break;
					case R.id.btnFavoriteScreen:
						new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(context, "LSOP", "");
							}
						}).start();
						// The selected tab gets a white background with blue text and the other
						// two tabs the reverse; the btnNewst and btnPopular cases use the same
						// pattern.
						btnFavoriteScreen.setBackgroundColor(Color.parseColor("#ffffff"));
						btnFavoriteScreen.setTextColor(Color.parseColor("#0789ba"));
						btnPopular.setBackgroundColor(Color.parseColor("#0789ba"));
						btnPopular.setTextColor(Color.parseColor("#ffffff"));
						btnNewst.setBackgroundColor(Color.parseColor("#0789ba"));
						btnNewst.setTextColor(Color.parseColor("#ffffff"));
						rlySearchResultInfo.setVisibility(View.GONE);
						imm = (InputMethodManager) PublicScreenList_new.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						// Stored like the other tab codes, but the favorites query does not send
						// it; it reaches the adapter through the five-argument constructor below.
						strSelectedTab = "M";
						pd = new ProgressDialog(context, R.style.NewLoading);
						Common.WD_ProgressBar(context, pd, false);
						lvScreen = (GridView) findViewById(R.id.lv_ScreenList);
						arrScreenList = new ArrayList<ScreenItemClass>();
						mAdapter = new PublicScreenAdapter(context, R.layout.screen_screenitem, arrScreenList, curWidth, strSelectedTab);
						new Thread(new Runnable() {						
							public void run() {
								// The favorites request is keyed by the member id kept in
								// preferences.
								SetFavoriteScreenList(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID,PublicScreenList_new.this));
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											lvScreen.setAdapter(mAdapter);
											if (pd != null) {
												pd.dismiss();
											}
										} catch (NullPointerException en)	{
											if (AppConfig.Debuage) {
												Log.e("MyLog", getClass().getName() + " " + en.getStackTrace()[0].getMethodName() + "  ex:" + en.getMessage());
											}
										} catch (OutOfMemoryError em)  {
											if (AppConfig.Debuage) {
												Log.e("MyLog", getClass().getName() + " " + em.getStackTrace()[0].getMethodName() + "  ex:" + em.getMessage());
											}
											em.printStackTrace();
										} catch (Exception e) {
										}
									}
								});
							}
						}).start();
						break;
					// This local variable shadows the field; tapping the dim area behind the
					// drawer closes it with the normal close animation.
					case R.id.llyCategoryMasking:
						LinearLayout llyCategoryContainer = (LinearLayout) findViewById(R.id.llyCategoryContainer);
						llyCategoryContainer.startAnimation(category_ani_close);
						break;
					case R.id.btnSearch:
						new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(context, "LSOS", "");
							}
						}).start();
						// Shows the search group and sets the listeners of its three controls
						// again; EtcButton has already attached the same listener to them.
						RelativeLayout rlySearchGroup = (RelativeLayout) findViewById(R.id.rlySearchGroup);
						rlySearchGroup.setVisibility(View.VISIBLE);
						btnDoSearch.setOnClickListener(click);
						btnSearchClose.setOnClickListener(click);
						btnMasking.setOnClickListener(click);
						break;
					case R.id.btnDoSearch:
						// DoSearch checks the keyword and starts the load itself; the keyboard is
						// then hidden whether or not a search began.
						DoSearch();
						imm = (InputMethodManager) PublicScreenList_new.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						break;
					case R.id.btnSearchClose:
						// Clears only the text; the search group stays visible.
						etxtKeyword.setText("");
						break;
					// Tapping outside the search box hides the search group and the keyboard
					// without searching.
					case R.id.btnMasking:
						rlySearchGroup = (RelativeLayout) findViewById(R.id.rlySearchGroup);
						rlySearchGroup.setVisibility(View.GONE);
						imm = (InputMethodManager) PublicScreenList_new.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						break;
					case R.id.btnNewst:
						new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(context, "LSON", "");
							}
						}).start();
						btnNewst.setBackgroundColor(Color.parseColor("#ffffff"));
						btnNewst.setTextColor(Color.parseColor("#0789ba"));
						btnPopular.setBackgroundColor(Color.parseColor("#0789ba"));
						btnPopular.setTextColor(Color.parseColor("#ffffff"));
						btnFavoriteScreen.setBackgroundColor(Color.parseColor("#0789ba"));
						btnFavoriteScreen.setTextColor(Color.parseColor("#ffffff"));
						rlySearchResultInfo.setVisibility(View.GONE);
						imm = (InputMethodManager) PublicScreenList_new.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						strSelectedTab = "R";
						pd = new ProgressDialog(context, R.style.NewLoading);
						Common.WD_ProgressBar(context, pd, false);
						lvScreen = (GridView) findViewById(R.id.lv_ScreenList);
						arrScreenList = new ArrayList<ScreenItemClass>();
						mAdapter = new PublicScreenAdapter(context, R.layout.screen_screenitem, arrScreenList, curWidth);
						new Thread(new Runnable() {						
							public void run() {
								// No keyword and no category make GetScreenJSonData send the
								// select method with only the sort code and language code.
								SetScreenList("0", "" , "");
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											lvScreen.setAdapter(mAdapter);
											if (pd != null) {
												pd.dismiss();
											}
										} catch (NullPointerException en)	{
											if (AppConfig.Debuage) {
												Log.e("MyLog", getClass().getName() + " " + en.getStackTrace()[0].getMethodName() + "  ex:" + en.getMessage());
											}
										} catch (OutOfMemoryError em)  {
											if (AppConfig.Debuage) {
												Log.e("MyLog", getClass().getName() + " " + em.getStackTrace()[0].getMethodName() + "  ex:" + em.getMessage());
											}
											em.printStackTrace();
										} catch (Exception e) {
										}
									}
								});
							}
						}).start();
						break;
					case R.id.btnPopular:
						new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(context, "LSOP", "");
							}
						}).start();
						btnPopular.setBackgroundColor(Color.parseColor("#ffffff"));
						btnPopular.setTextColor(Color.parseColor("#0789ba"));
						btnNewst.setBackgroundColor(Color.parseColor("#0789ba"));
						btnNewst.setTextColor(Color.parseColor("#ffffff"));
						btnFavoriteScreen.setBackgroundColor(Color.parseColor("#0789ba"));
						btnFavoriteScreen.setTextColor(Color.parseColor("#ffffff"));
						rlySearchResultInfo.setVisibility(View.GONE);
						imm = (InputMethodManager) PublicScreenList_new.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						strSelectedTab = "P";
						pd = new ProgressDialog(context, R.style.NewLoading);
						Common.WD_ProgressBar(context, pd, false);
						lvScreen = (GridView) findViewById(R.id.lv_ScreenList);
						arrScreenList = new ArrayList<ScreenItemClass>();
						mAdapter = new PublicScreenAdapter(context, R.layout.screen_screenitem, arrScreenList, curWidth);
						new Thread(new Runnable() {						
							public void run() {
								// Same request as the newest tab, differing only in the "P" sort
								// code stored just above.
								SetScreenList("0", "" , "");
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											lvScreen.setAdapter(mAdapter);
											if (pd != null) {
												pd.dismiss();
											}
										} catch (NullPointerException en)	{
											if (AppConfig.Debuage) {
												Log.e("MyLog", getClass().getName() + " " + en.getStackTrace()[0].getMethodName() + "  ex:" + en.getMessage());
											}
										} catch (OutOfMemoryError em)  {
											if (AppConfig.Debuage) {
												Log.e("MyLog", getClass().getName() + " " + em.getStackTrace()[0].getMethodName() + "  ex:" + em.getMessage());
											}
											em.printStackTrace();
										} catch (Exception e) {
										}
									}
								});
							}
						}).start();
						break;
					case R.id.btnMenu:
						new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(context, "LSMU", "");
							}
						}).start();
						// The flag flips before the animation starts, so the next tap on btnMenu
						// runs the opposite animation.
						if (!isExpanded) {
							isExpanded = true;
							new ExpandAnimation(menuPanel, slidingPanel, maskingPanel, panelWidth, 2, 0.0f, 2, -menuRate, 0, 0.0f, 0, 0.0f);
						} else {
							isExpanded = false;
							new CollapseAnimation(menuPanel, slidingPanel, maskingPanel, panelWidth, 2, -menuRate, 2, 0.0f, 0, 0.0f, 0, 0.0f);
						}
						break;
				}
			} catch (Exception e) {
				if (AppConfig.Debuage) {
					Log.e("RIVS", getClass().getName() + " OnClickListener() : Ex=" + e.getMessage());
				}
			}
		}
	};

	/**
	 * Order matters: layout first, then the handler, the progress dialog, listeners, the slide
	 * menu and the drawer animations, and the width and adapter must exist before the background
	 * load adds to them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.publicscreen_publicscreenlist_new);
			context = this;
			Common.SetActivityData(this);

			// Message codes: 0 dismisses the progress dialog, 1 reports a removed favorite and
			// refreshes the grid, 2 reports a failed removal.
			handler = mHandler = new Handler() {
				public void handleMessage(Message msg) {
					if(msg.what == 0) {
						if (pd != null) {
							pd.dismiss();
						}
					} else if(msg.what == 1) {//Delete Successful.
						Common.ShowToast(context, getString(R.string.Favoriteshavebeenremoved), Toast.LENGTH_LONG);
						// Relies on DelSuccess having removed the row from arrScreenList before
						// posting 1; when the count drops to 0 the empty notice and its text are
						// shown.
						mAdapter.notifyDataSetChanged();
						if (mAdapter.getCount() == 0) {
							LinearLayout llyNotice = (LinearLayout)findViewById(R.id.llyNoScreen);
							llyNotice.setVisibility(View.VISIBLE);
							TextView txtNoRow = ((TextView) findViewById(R.id.txtNoRow));
							txtNoRow.setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.txtNoRow)).setText(getString(R.string.vRegisteredsecuritycameras));
						}
					} else if(msg.what == 2) {//Delete Fail.
						Common.ShowToast(context, getString(R.string.RemoveFavoritefailed), Toast.LENGTH_LONG);
					}
				}
			};
			// Shown until the startup load's UI runnable dismisses it.
			pd = new ProgressDialog(context, R.style.NewLoading);
			Common.WD_ProgressBar(context, pd, false);

			// Listeners and the slide menu are set up before any data arrives, so the controls
			// work while the first load runs.
			HeadButton();
			EtcButton();
			SetSlideMenu();

			category_ani_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.public_category_close);
			category_ani_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.public_category_open);
			// The open animation makes the masking view visible as it starts, so taps outside the
			// drawer can close it.
			category_ani_open.setAnimationListener(new Animation.AnimationListener()
			{
				public void onAnimationEnd(Animation arg0) {
				}

				public void onAnimationRepeat(Animation arg0) {
				}

				public void onAnimationStart(Animation arg0) {
					LinearLayout llyCategoryMasking = (LinearLayout)findViewById(R.id.llyCategoryMasking);
					llyCategoryMasking.setVisibility(View.VISIBLE);
				}
			});
			// Keeps the end frame of the close animation until the end listener moves the
			// container itself.
			category_ani_close.setFillAfter(true);
			category_ani_close.setAnimationListener(new Animation.AnimationListener(){
				public void onAnimationEnd(Animation animation){
					// Hides the container and its masking view, then lays the container out one
					// width further left; for a container 300 px wide at left 0 the new bounds run
					// from -300 to 0.
					llyCategoryContainer.setVisibility(View.GONE);
					LinearLayout llyCategoryMasking = (LinearLayout)findViewById(R.id.llyCategoryMasking);
					llyCategoryMasking.setVisibility(View.GONE);

					int left = (int) (llyCategoryContainer.getLeft() - llyCategoryContainer.getWidth() * 1.0);
					llyCategoryContainer.layout(left, llyCategoryContainer.getTop(),
							llyCategoryContainer.getMeasuredWidth() + left, llyCategoryContainer.getTop()
							+ llyCategoryContainer.getMeasuredHeight());

				}  

				public void onAnimationRepeat(Animation arg0) {
				}

				public void onAnimationStart(Animation arg0) {
				}
			});

			// Stored before the background thread starts, because every query builder appends it.
			lancode = Common.GetLanCode(this);
			Display display = getWindowManager().getDefaultDisplay(); 
			// Pixel width handed to each PublicScreenAdapter for sizing the grid items.
			curWidth = display.getWidth();		
			lvScreen = (GridView) findViewById(R.id.lv_ScreenList);

			arrScreenList = new ArrayList<ScreenItemClass>();
			mAdapter = new PublicScreenAdapter(context, R.layout.screen_screenitem, arrScreenList, curWidth);

			// The premium check runs first and its errors are ignored, so the list still loads; a
			// non-premium answer posts SetBanner from inside the check.
			new Thread(new Runnable() {
				public void run() {
					try {
						bPremium = CheckPremiumUserJSonData(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID,context));
					} catch (Exception e) { }
					SetScreenList("0", "" , "");
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								// The no-row text is hidden only when the first load produced at
								// least one item.
								if (mAdapter.getCount() > 0) {
									((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.GONE);
								}
								lvScreen.setAdapter(mAdapter);
								if (pd != null) {
									pd.dismiss();
								}
							} catch (NullPointerException en)	{
								if (AppConfig.Debuage) {
									Log.e("MyLog", getClass().getName() + " " + en.getStackTrace()[0].getMethodName() + "  ex:" + en.getMessage());
								}
							} catch (OutOfMemoryError em)  {
								if (AppConfig.Debuage) {
									Log.e("MyLog", getClass().getName() + " " + em.getStackTrace()[0].getMethodName() + "  ex:" + em.getMessage());
								}
								em.printStackTrace();
							} catch (Exception e) {
							}
						}
					});
				}
			}).start();

		} catch (NullPointerException en)	{
			if (AppConfig.Debuage) {
				Log.e("RIVS", getClass().getName() + " " + en.getStackTrace()[0].getMethodName() + "  ex:" + en.getMessage());
			}
		} catch (OutOfMemoryError em)  {
			if (AppConfig.Debuage) {
				Log.e("RIVS", getClass().getName() + " " + em.getStackTrace()[0].getMethodName() + "  ex:" + em.getMessage());
			}
			em.printStackTrace();
		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS", getClass().getName() + " " + e.getStackTrace()[0].getMethodName() + "  ex:" + e.getMessage());
			}
			// Rethrows only to catch at once and print the stack trace; onCreate never lets the
			// exception escape.
			try 	{
				throw e;
			} catch(Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Sizes the three slide menu panels from the screen width, wires the menu entries and fills in
	 * the version text.
	 */
	public void SetSlideMenu() {
		try {
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// For a 1080 px wide screen, 1080 × 0.86 = 928.8, which truncates to a 928 px menu.
			panelWidth = (int) (metrics.widthPixels * menuRate);
			menuPanel = (LinearLayout) this.findViewById(R.id.llyMenu);
			menuPanelParameters = (FrameLayout.LayoutParams) menuPanel.getLayoutParams();
			// The menu panel sits on the right, the main panel keeps the full screen width on the
			// left, and the masking panel below covers the part not under the menu.
			menuPanelParameters.gravity = Gravity.RIGHT;
			menuPanelParameters.width = panelWidth;
			menuPanel.setLayoutParams(menuPanelParameters);

			slidingPanel = (LinearLayout) this.findViewById(R.id.llyMain);
			slidingPanelParameters = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
			slidingPanelParameters.width = metrics.widthPixels;
			slidingPanelParameters.gravity = Gravity.LEFT;
			slidingPanel.setLayoutParams(slidingPanelParameters);

			maskingPanel = (LinearLayout) this.findViewById(R.id.llyMenuMasking);
			maskingPanel.setOnClickListener(slideMenuClick);
			maskingPanelParameters = (FrameLayout.LayoutParams) maskingPanel.getLayoutParams();
			// With the 1080 px example the masking panel is 1080 − 928 = 152 px wide.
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
			((LinearLayout) findViewById(R.id.llyIntroduce)).setOnClickListener(slideMenuClick);
			((LinearLayout) findViewById(R.id.llyGoMall)).setOnClickListener(slideMenuClick);
			((Button) findViewById(R.id.btnUpdate)).setOnClickListener(slideMenuClick);	

			// The guide and mall entries and their divider lines are shown only when the language
			// code equals "1042"; for other codes the layout's own visibility applies.
			if (Common.GetLanCode(this).equals("1042")) {
				((LinearLayout) findViewById(R.id.llyGoGuide)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.llyGoGuideLine)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.llyGoMall)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.llyGoMallLine)).setVisibility(View.VISIBLE);
			}

			((TextView) findViewById(R.id.txtCurrentVersion)).setText(getString(R.string.nCurrentversion) + " " + getString(R.string.CVersion));
			// Versions are compared as integers after dropping the dots: a current "1.2.3" gives
			// 123 and a latest "1.3.0" gives 130, so the update button is shown.
			String curVersion = getString(R.string.CVersion).replace(".", "");
			String latestVersion = AppConfig.LatestVersionText.replace(".", "");
			if (Common.ToParseInt(curVersion) < Common.ToParseInt(latestVersion)) {
				((TextView) findViewById(R.id.txtLatestVersion)).setText(getString(R.string.LatestversionText) + " " + AppConfig.LatestVersionText);
				((Button) findViewById(R.id.btnUpdate)).setVisibility(View.VISIBLE);	
			} else {
				((TextView) findViewById(R.id.txtLatestVersion)).setText(getString(R.string.nLatestversion));	
				((Button) findViewById(R.id.btnUpdate)).setVisibility(View.GONE);	
			}	
		} catch (Exception e) 	{
		}

	}


	/**
	 * Wires the category, back and menu header buttons to the shared click listener.
	 */
	private void HeadButton() {
		try {
			((Button) findViewById(R.id.btnCategory)).setOnClickListener(click);
			((Button) findViewById(R.id.btnBack)).setOnClickListener(click);
			((Button) findViewById(R.id.btnMenu)).setOnClickListener(click);
		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS", getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
			}
		}
	}

	/**
	 * Looks up the tab and search views into fields used by the click cases, then wires them and
	 * the category masking view to the shared listener.
	 */
	private void EtcButton() {
		try {
			btnNewst = (Button)findViewById(R.id.btnNewst);
			btnPopular = (Button)findViewById(R.id.btnPopular);
			btnFavoriteScreen = (Button)findViewById(R.id.btnFavoriteScreen);
			btnSearch = (Button)findViewById(R.id.btnSearch);
			btnDoSearch = (Button)findViewById(R.id.btnDoSearch);
			btnSearchClose = (Button)findViewById(R.id.btnSearchClose);
			btnMasking = (Button)findViewById(R.id.btnMasking);
			etxtKeyword = (EditText) findViewById(R.id.etxtKeyword);
			rlySearchResultInfo = (RelativeLayout)findViewById(R.id.rlySearchResultInfo);
			btnNewst.setOnClickListener(click);
			btnPopular.setOnClickListener(click);
			btnFavoriteScreen.setOnClickListener(click);
			btnSearch.setOnClickListener(click);
			btnDoSearch.setOnClickListener(click);
			btnSearchClose.setOnClickListener(click);
			btnMasking.setOnClickListener(click);
			LinearLayout llyCategoryMasking = (LinearLayout)findViewById(R.id.llyCategoryMasking);
			llyCategoryMasking.setOnClickListener(click);
			// The keyboard's search action takes the same path as tapping btnDoSearch; returning
			// false leaves the editor's default handling in place.
			etxtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if(actionId == EditorInfo.IME_ACTION_SEARCH) {
						btnDoSearch.performClick();
					}
					return false;  
				}
			});
		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS", getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
			}
		}
	}

	/**
	 * An empty keyword only shows a toast, and no request or progress dialog starts.
	 */
	private void DoSearch() {
		if (Common.IsStringEmpty(etxtKeyword.getText().toString())) {
			Common.ShowToast(this, getString(R.string.Pleaseenterthekeyword), Toast.LENGTH_SHORT);
		} else {
			new Thread(new Runnable() {
				public void run() {
					// The keyword is read from the field when the thread runs and logged as the
					// detail value.
					Common.InsertMemberOperationLog(context, "LSOSS", etxtKeyword.getText().toString());
				}
			}).start();
			// The search group closes before the load so the result grid is visible.
			RelativeLayout rlySearchGroup = (RelativeLayout) findViewById(R.id.rlySearchGroup);
			rlySearchGroup.setVisibility(View.GONE);
			pd = new ProgressDialog(context, R.style.NewLoading);
			Common.WD_ProgressBar(context, pd, false);
			lvScreen = (GridView) findViewById(R.id.lv_ScreenList);
			arrScreenList = new ArrayList<ScreenItemClass>();
			mAdapter = new PublicScreenAdapter(context, R.layout.screen_screenitem, arrScreenList, curWidth);
			new Thread(new Runnable() {						
				public void run() {
					// A non-empty keyword with an empty category makes GetScreenJSonData use the
					// search method, sorted by the current strSelectedTab.
					SetScreenList("0", etxtKeyword.getText().toString() , "");
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								lvScreen.setAdapter(mAdapter);
								if (pd != null) {
									pd.dismiss();
								}
							} catch (NullPointerException en)	{
								if (AppConfig.Debuage) {
									Log.e("MyLog", getClass().getName() + " " + en.getStackTrace()[0].getMethodName() + "  ex:" + en.getMessage());
								}
							} catch (OutOfMemoryError em)  {
								if (AppConfig.Debuage) {
									Log.e("MyLog", getClass().getName() + " " + em.getStackTrace()[0].getMethodName() + "  ex:" + em.getMessage());
								}
								em.printStackTrace();
							} catch (Exception e) {
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Shows the search banner: a row count of "0" picks the no-data image and a no-results
	 * message, and any other count picks the result image and a message with the count; the
	 * keyword is wrapped in HTML font tags and rendered through Html.fromHtml.
	 */
	private void SetSearchResultInfo(String word, String rowCnt) {
		try {
			String lancode = Common.GetLanCode(this);	
			String txtKeywordInfo = "";

			if (rowCnt.equals("0")) {
				((RelativeLayout) findViewById(R.id.rlySearchResultInfo)).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.ivSearImage)).setBackgroundResource(R.drawable.bg_sh_nodata);
				// Language code "1042" picks a different message markup than the English text in
				// the else branch.
				if (lancode.equals("1042")) {
					txtKeywordInfo = "<font color='#0065ff'> \"" + word + "\"</font> 총 <font color='#0065ff'>" + rowCnt + "</font>건 검색되었습니다. <br> 해당 검색어를 다시 확인해 주시기 바랍니다.";	
				} else {
					txtKeywordInfo = "No results found for  <font color='#0065ff'>\"" + word + "\"</font>";
				}
				((TextView) findViewById(R.id.txtKeywordInfo)).setText(Html.fromHtml(txtKeywordInfo));
			} else {
				((RelativeLayout) findViewById(R.id.rlySearchResultInfo)).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.ivSearImage)).setBackgroundResource(R.drawable.bg_sh_result);
				if (lancode.equals("1042")) {
					txtKeywordInfo = "<font color='#0065ff'> \"" + word + "\"</font> 총 <font color='#0065ff'>" + rowCnt + "</font>건 검색되었습니다.";
				} else {
					txtKeywordInfo = "Showing results for  <font color='#0065ff'>\"" + word + "\"</font>  found a total of <font color='#0065ff'>" + rowCnt + "</font>";
				}
				((TextView) findViewById(R.id.txtKeywordInfo)).setText(Html.fromHtml(txtKeywordInfo));
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Runs on a background thread: fetches one page of screens for the current tab, adds each row
	 * to mAdapter and posts the matching no-row or search banner state to the UI thread.
	 */
	private void SetScreenList(String rowNum, String keyword, String categoryId) {
		try {
			// A null array from a failed request makes length() throw; the catch below logs it and
			// leaves the adapter empty and the notice views unchanged.
			JSONArray jsonArray = GetScreenJSonData(rowNum, strSelectedTab, keyword, categoryId);
			if (jsonArray.length() > 0) {
				// The row count of this response is copied into a final local so the UI runnable
				// can show it in the search banner.
				final int searchResultRow = jsonArray.length();	
				if (!keyword.equals("")) {
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								SetSearchResultInfo(etxtKeyword.getText().toString(), String.valueOf(searchResultRow));	
								((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.GONE);
							} catch (Exception e) {
							}
						}
					});
				}
				// Required keys are read with getString, which throws when a key is missing; the
				// outer catch then stops the loop, so rows added earlier stay and later rows are
				// dropped.
				for(int i = 0; i < jsonArray.length(); i++) {
					oItem = new ScreenItemClass();
					// Main info
					if (!jsonArray.getJSONObject(i).isNull("RowNo")) {
						oItem.SetRowNo(jsonArray.getJSONObject(i).getString("RowNo").toString());
					}
					oItem.SetAgentScreenId(jsonArray.getJSONObject(i).getString("AgentScreenId").toString());
					oItem.SetScreenType(jsonArray.getJSONObject(i).getString("ScreenType").toString());				
					oItem.SetAgentKey(jsonArray.getJSONObject(i).getString("AgentKey").toString());
					oItem.SetTitle(jsonArray.getJSONObject(i).getString("Title").toString());
					if (!jsonArray.getJSONObject(i).isNull("Description")) {
						oItem.SetDesription(jsonArray.getJSONObject(i).getString("Description").toString());
					}
					oItem.SetCategoryId(jsonArray.getJSONObject(i).getString("CategoryId").toString());
					oItem.SetCategoryName(jsonArray.getJSONObject(i).getString("CategoryName").toString());
					// In this list the MemberId value is stored with SetLookeyId;
					// SetFavoriteScreenList stores the same key with SetMemberId.
					oItem.SetLookeyId(jsonArray.getJSONObject(i).getString("MemberId").toString());
					oItem.SetLastExcuteDate(jsonArray.getJSONObject(i).getString("LastExcuteDate").toString());
					oItem.SetCamYN(jsonArray.getJSONObject(i).getString("CamYN").toString());
					if (!jsonArray.getJSONObject(i).isNull("PrivacyYN")) {
						oItem.SetPrivacyYN(jsonArray.getJSONObject(i).getString("PrivacyYN").toString());
					}
					oItem.SetPublicFlag(jsonArray.getJSONObject(i).getString("PublicFlag").toString());
					oItem.SetViewerCount(jsonArray.getJSONObject(i).getString("ViewerCount").toString());
					oItem.SetLimitCount(jsonArray.getJSONObject(i).getString("LimitViewer").toString());
					oItem.SetRecommandCount(jsonArray.getJSONObject(i).getString("RecommandCount").toString());
					// P2P Status info
					oItem.SetStatusCmd(jsonArray.getJSONObject(i).getString("StatusCmd").toString());
					oItem.SetP2PUrl(jsonArray.getJSONObject(i).getString("P2PUrl").toString());
					oItem.SetP2PPort(jsonArray.getJSONObject(i).getString("P2PPort").toString());
					oItem.SetRelay2Url(jsonArray.getJSONObject(i).getString("Relay2Url").toString());
					// Optional info
					if (!jsonArray.getJSONObject(i).isNull("ScreenPassword")) {
						oItem.SetScreenPassword(jsonArray.getJSONObject(i).getString("ScreenPassword").toString());
					}
					if (!jsonArray.getJSONObject(i).isNull("CategoryIconName")) {
						// Keeps the icon file name up to its first dot, so "cam.png" becomes
						// "cam".
						oItem.SetCategoryIconName(jsonArray.getJSONObject(i).getString("CategoryIconName").toString().split("\\.")[0]);
					}
					if (!jsonArray.getJSONObject(i).isNull("ConnectionCount")) {
						oItem.SetConnectionCount(jsonArray.getJSONObject(i).getString("ConnectionCount").toString());
					}
					if (!jsonArray.getJSONObject(i).isNull("CommentCount")) {
						oItem.SetCommentCount(jsonArray.getJSONObject(i).getString("CommentCount").toString());
					}
					// Adds to the adapter built on the UI thread before this load started; it is
					// bound to the grid afterwards.
					mAdapter.add(oItem);
				}
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.GONE);
						} catch (Exception e) {
						}
					}
				});
			} else {
				// An empty result without a keyword shows the no-row text; with a keyword it shows
				// the search banner with a count of "0".
				if (keyword.equals("")) {
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								((RelativeLayout) findViewById(R.id.rlySearchResultInfo)).setVisibility(View.GONE);
								((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.VISIBLE);
							} catch (Exception e) {
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								SetSearchResultInfo(keyword, "0");
								((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.GONE);
							} catch (Exception e) {
							}
						}
					});
				}
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS", getLocalClassName() + " GetWebData() : Ex=" + e.getMessage());
			}
		}
	}

	/**
	 * Builds the list query and returns the response's Table array, or null when no response
	 * arrives or parsing fails; rowNum is accepted but not sent.
	 */
	private JSONArray GetScreenJSonData(String rowNum, String sort, String keyword, String categoryId) {
		JSONArray jsonArray = null;
		JSONObject jsonObject = null;
		StringBuilder sbQuery = null;
		try {
			sbQuery = new StringBuilder();
			// All requests in this class go to the second entry of AppConfig.srtDomain.
			final String strUrl = AppConfig.srtDomain[1];
			final String strToken = "|`|";
			String strQuery = "MT=%s&PV=%s";
			if (!keyword.equals("")) {
				// A keyword or a category id selects the search method with four values joined by
				// "|`|": sort R, code L, category 7 and no keyword give "R|`|L|`|7|`|".
				strQuery = String.format(strQuery, "SearchPublicScreenList", sbQuery.append(sort).append(strToken).append(lancode).append(strToken).append(categoryId).append(strToken).append(keyword));
			} else {
				if (!categoryId.equals("")) {
					strQuery = String.format(strQuery, "SearchPublicScreenList", sbQuery.append(sort).append(strToken).append(lancode).append(strToken).append(categoryId).append(strToken).append(keyword));

				} else {
					// Without keyword or category only the sort and language codes are sent, for
					// example "R|`|L".
					strQuery = String.format(strQuery, "SelectPublicScreenList", sbQuery.append(sort).append(strToken).append(lancode));
				}
			}
			String strJson = "";

			int nCnt = 0 ;
			// One request, then a retry loop while the reply is empty: with a WHILE_COUNT of 3 the
			// counter reaches 4 before it exceeds the limit, so up to 5 requests go out in all.
			strJson = Common.SendHtmlPage(strUrl, strQuery, true);
			while (Common.IsStringEmpty(strJson))	{
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				nCnt++;
				if (Common.IsStringEmpty(strJson) == false ||  nCnt > AppConfig.WHILE_COUNT)
				{
					if (Common.IsStringEmpty(strJson)) {
						// This method runs on a background thread, so the connection error alert
						// is posted to the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									AlertDialog.Builder alert = new AlertDialog.Builder(context);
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
					}
					break;
				}
			}	
			// The response is a JSON object whose Table value is read as a string and parsed again
			// as an array.
			if (Common.IsStringEmpty(strJson) == false) {
				jsonObject = new JSONObject(strJson);
				jsonArray = new JSONArray(jsonObject.getString("Table"));
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + e.getMessage());
			}
		}
		return jsonArray;
	}

	/**
	 * Returns true only when the first row's PremiumYN is "Y"; any other value posts SetBanner to
	 * the UI thread, while no response or a parse error returns false without a banner.
	 */
	private boolean CheckPremiumUserJSonData(String memberId) {
		JSONObject jsonObject = null;
		StringBuilder sbQuery = null;
		boolean bFlag = false;
		try {
			sbQuery = new StringBuilder();
			final String strUrl = AppConfig.srtDomain[1];
			String strQuery = "MT=%s&PV=%s";
			// Sends the member id as the only PV value.
			strQuery = String.format(strQuery, "CheckPremiumUser", sbQuery.append(memberId));
			String strJson = "";	
			int nCnt = 0 ;
			strJson = Common.SendHtmlPage(strUrl, strQuery, true);
			while (Common.IsStringEmpty(strJson))	{
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				nCnt++;
				if (Common.IsStringEmpty(strJson) == false ||  nCnt > AppConfig.WHILE_COUNT) {			
					if (Common.IsStringEmpty(strJson)) {
						AlertDialog.Builder alert = new AlertDialog.Builder(getApplicationContext());
						alert.setTitle(getString(R.string.app_name));
						alert.setMessage(getString(R.string.InfoConnectionError));
						alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						alert.show();
					}
					break;
				}
			}
			if (Common.IsStringEmpty(strJson) == false) {
				jsonObject = new JSONObject(strJson);
				JSONArray jsonArray = new JSONArray(jsonObject.getString("Table"));
				// Only the first row is read; an empty Table throws here and the catch returns
				// false.
				String PremiumYN = jsonArray.getJSONObject(0).getString("PremiumYN").toString();
				if (PremiumYN.equals("Y")) {
					bFlag = true;
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								SetBanner();
							} catch (Exception e) {
							}
						}
					});
				}
			}
		} catch (Exception e) {
		}

		return bFlag;
	}

	/**
	 * Runs on a background thread and fills cAdapter from the category response; a null array
	 * throws at length() and the catch logs it, leaving the drawer list empty.
	 */
	private void SetCategoryData() {
		try {
			JSONArray jsonArray = GetCategoryJSonData();
			for(int i=0; i < jsonArray.length(); i++) {
				CategoryItemClass ocItem = new CategoryItemClass();
				ocItem.SetCategoryId(jsonArray.getJSONObject(i).getString("CategoryId").toString());
				ocItem.SetCategoryName(jsonArray.getJSONObject(i).getString("CategoryName").toString());
				ocItem.SetHaveScreenCnt(jsonArray.getJSONObject(i).getString("HaveScreenCnt").toString());
				ocItem.SetDepth(jsonArray.getJSONObject(i).getString("Depth").toString());
				ocItem.SetParentId(jsonArray.getJSONObject(i).getString("ParentId").toString());
				ocItem.SetSortOrder(jsonArray.getJSONObject(i).getString("SortOrder").toString());
				if (!jsonArray.getJSONObject(i).isNull("CreateDate")) {
					ocItem.SetCreateDate(jsonArray.getJSONObject(i).getString("CreateDate").toString());
				}
				if (!jsonArray.getJSONObject(i).isNull("CategoryOnIconName")) {
					// The on and off icon names are cut at their first dot, the same way as screen
					// icon names.
					ocItem.SetCategoryOnIconName(jsonArray.getJSONObject(i).getString("CategoryOnIconName").toString().split("\\.")[0]);
				}
				if (!jsonArray.getJSONObject(i).isNull("CategoryOffIconName")) {
					ocItem.SetCategoryOffIconName(jsonArray.getJSONObject(i).getString("CategoryOffIconName").toString().split("\\.")[0]);
				}
				cAdapter.add(ocItem);
			}
			// Signals the change once after all rows have been added rather than once per row.
			cAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS", getLocalClassName() + " GetWebData() : Ex=" + e.getMessage());
			}
		}
	}

	/**
	 * Requests the category list with the language code as its only value, using the same retry
	 * and alert flow as GetScreenJSonData.
	 */
	private JSONArray GetCategoryJSonData() {
		JSONArray jsonArray = null;
		JSONObject jsonObject = null;
		StringBuilder sbQuery = null;
		try {
			sbQuery = new StringBuilder();
			final String strUrl = AppConfig.srtDomain[1];
			String strQuery = "MT=%s&PV=%s";
			strQuery = String.format(strQuery, "SelectCategoryList", sbQuery.append(lancode));
			String strJson = "";

			int nCnt = 0 ;
			strJson = Common.SendHtmlPage(strUrl, strQuery, true);
			while (Common.IsStringEmpty(strJson))	{
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				nCnt++;
				if (Common.IsStringEmpty(strJson) == false ||  nCnt > AppConfig.WHILE_COUNT)
				{
					if (Common.IsStringEmpty(strJson)) {
						runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder alert = new AlertDialog.Builder(context);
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
					}
					break;
				}
			}	
			if (Common.IsStringEmpty(strJson) == false) {
				jsonObject = new JSONObject(strJson);
				jsonArray = new JSONArray(jsonObject.getString("Table"));
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + e.getMessage());
			}
		}
		return jsonArray;
	}

	/**
	 * Same flow as SetScreenList for the favorites tab, without RowNo and with the optional Seq,
	 * LookeyId and LookeyName keys; an empty result shows the no-row text with its own message.
	 */
	private void SetFavoriteScreenList(String memberId) {
		try {
			JSONArray jsonArray = GetFavoriteScreenJSonData(memberId);
			if (jsonArray.length() > 0) {
				for(int i=0; i < jsonArray.length(); i++) {
					oItem = new ScreenItemClass();
					// Main info
					oItem.SetAgentScreenId(jsonArray.getJSONObject(i).getString("AgentScreenId").toString());
					oItem.SetScreenType(jsonArray.getJSONObject(i).getString("ScreenType").toString());
					oItem.SetAgentKey(jsonArray.getJSONObject(i).getString("AgentKey").toString());
					oItem.SetTitle(jsonArray.getJSONObject(i).getString("Title").toString());
					if (!jsonArray.getJSONObject(i).isNull("Description")) {
						oItem.SetDesription(jsonArray.getJSONObject(i).getString("Description").toString());
					}
					oItem.SetCategoryId(jsonArray.getJSONObject(i).getString("CategoryId").toString());
					oItem.SetCategoryName(jsonArray.getJSONObject(i).getString("CategoryName").toString());
					// Here MemberId goes to SetMemberId, and the optional LookeyId below fills
					// SetLookeyId.
					oItem.SetMemberId(jsonArray.getJSONObject(i).getString("MemberId").toString());
					oItem.SetLastExcuteDate(jsonArray.getJSONObject(i).getString("LastExcuteDate").toString());
					oItem.SetCamYN(jsonArray.getJSONObject(i).getString("CamYN").toString());
					if (!jsonArray.getJSONObject(i).isNull("PrivacyYN")) {
						oItem.SetPrivacyYN(jsonArray.getJSONObject(i).getString("PrivacyYN").toString());
					}
					oItem.SetPublicFlag(jsonArray.getJSONObject(i).getString("PublicFlag").toString());
					oItem.SetViewerCount(jsonArray.getJSONObject(i).getString("ViewerCount").toString());
					oItem.SetLimitCount(jsonArray.getJSONObject(i).getString("LimitViewer").toString());
					oItem.SetRecommandCount(jsonArray.getJSONObject(i).getString("RecommandCount").toString());	
					// P2P Status info
					oItem.SetStatusCmd(jsonArray.getJSONObject(i).getString("StatusCmd").toString());
					oItem.SetP2PUrl(jsonArray.getJSONObject(i).getString("P2PUrl").toString());
					oItem.SetP2PPort(jsonArray.getJSONObject(i).getString("P2PPort").toString());
					oItem.SetRelay2Url(jsonArray.getJSONObject(i).getString("Relay2Url").toString());
					// Optional info
					if (!jsonArray.getJSONObject(i).isNull("ScreenPassword")) {
						oItem.SetScreenPassword(jsonArray.getJSONObject(i).getString("ScreenPassword").toString());
					}
					if (!jsonArray.getJSONObject(i).isNull("CategoryIconName")) {
						oItem.SetCategoryIconName(jsonArray.getJSONObject(i).getString("CategoryIconName").toString().split("\\.")[0]);
					}
					if (!jsonArray.getJSONObject(i).isNull("Seq")) {
						oItem.SetSeq(jsonArray.getJSONObject(i).getString("Seq").toString());
					}
					if (!jsonArray.getJSONObject(i).isNull("LookeyId")) {
						// LookeyName is read only when LookeyId is present, and getString throws
						// if it is missing, which ends the loop through the outer catch.
						oItem.SetLookeyId(jsonArray.getJSONObject(i).getString("LookeyId").toString());
						oItem.SetLookeyName(jsonArray.getJSONObject(i).getString("LookeyName").toString());
					}
					if (!jsonArray.getJSONObject(i).isNull("ConnectionCount")) {
						oItem.SetConnectionCount(jsonArray.getJSONObject(i).getString("ConnectionCount").toString());
					}
					if (!jsonArray.getJSONObject(i).isNull("CommentCount")) {
						oItem.SetCommentCount(jsonArray.getJSONObject(i).getString("CommentCount").toString());
					}
					mAdapter.add(oItem);
				}
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.GONE);
						} catch (Exception e) {
						}
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							((TextView) findViewById(R.id.txtNoRow)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.txtNoRow)).setText(getString(R.string.vRegisteredsecuritycameras));
						} catch (Exception e) {
						}
					}
				});
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS", getLocalClassName() + " GetWebData() : Ex=" + e.getMessage());
			}
		}
	}

	/**
	 * Requests the member's bookmarked screens with the member id and language code joined by
	 * "|`|", using the same retry and alert flow as the other fetches.
	 */
	private JSONArray GetFavoriteScreenJSonData(String memberId) {
		JSONArray jsonArray = null;
		JSONObject jsonObject = null;
		StringBuilder sbQuery = null;
		try {
			sbQuery = new StringBuilder();
			final String strUrl = AppConfig.srtDomain[1];
			final String strToken = "|`|";
			String strQuery = "MT=%s&PV=%s";
			strQuery = String.format(strQuery, "SelectMyBookmarkScreenList", sbQuery.append(memberId).append(strToken).append(lancode));

			String strJson = "";

			int nCnt = 0 ;
			strJson = Common.SendHtmlPage(strUrl, strQuery, true);
			while (Common.IsStringEmpty(strJson))	{
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				nCnt++;
				if (Common.IsStringEmpty(strJson) == false ||  nCnt > AppConfig.WHILE_COUNT)
				{
					if (Common.IsStringEmpty(strJson)) {
						runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder alert = new AlertDialog.Builder(context);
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
					}
					break;
				}
			}	
			if (Common.IsStringEmpty(strJson) == false) {
				jsonObject = new JSONObject(strJson);
				jsonArray = new JSONArray(jsonObject.getString("Table"));
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + e.getMessage());
			}
		}
		return jsonArray;
	}

	/**
	 * Shows a titleless dialog asking the user to log in; the cancel button and the divider are
	 * hidden, so OK is the only action and it opens MemberLogin.
	 */
	private void LoginDialog() {
		try {
			loginDialog = new Dialog(this);

			View innerView = getLayoutInflater().inflate(R.layout.menu_common_dialog, null);	
			loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A black ColorDrawable with alpha 50 out of 255 gives the dialog a faint translucent
			// backdrop.
			Drawable d = new ColorDrawable(0x000000);
			d.setAlpha(50);				

			loginDialog.getWindow().setBackgroundDrawable(d);
			loginDialog.setContentView(innerView);

			TextView txtContents = (TextView) innerView.findViewById(R.id.txtContents);
			txtContents.setText(getString(R.string.CommonCanUseLogin));				

			Button btnCancel = (Button) innerView.findViewById(R.id.btnButton1);
			btnCancel.setText(getString(R.string.Cancel));
			btnCancel.setVisibility(View.GONE);

			Button btnOk = (Button) innerView.findViewById(R.id.btnButton2);
			btnOk.setText(getString(R.string.Ok));
			((LinearLayout) innerView.findViewById(R.id.llyDivider)).setVisibility(View.GONE);

			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

				}
			});
			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The dialog is dismissed before the login activity starts, so it does not
					// remain open behind it.
					loginDialog.dismiss();
					final Intent intent = new Intent(context, MemberLogin.class);
					startActivity(intent);

				}
			});

			loginDialog.show();
		} catch (Exception e) { }
	}

	/**
	 * Static hook for reporting a favorite removal: flag "N" posts message 1 and removes the row
	 * at position, and any other flag posts 2; a null handler or a bad position lands in the catch
	 * and is ignored.
	 */
	public static void DelSuccess(String flag, int position) {
		try	{
			if (flag.equals("N")) {
				// The message is only queued, so when this runs on the main thread the removal
				// below completes before handleMessage refreshes the adapter.
				handler.sendEmptyMessage(1);
				arrScreenList.remove(position);
			} else {
				handler.sendEmptyMessage(2);				
			}
		} catch (Exception e) { }
	}

	/**
	 * Runs on the UI thread, posted by CheckPremiumUserJSonData for non-premium members, and
	 * places a single banner ad in llyBanner.
	 */
	private void SetBanner() {
		try {

			llyBanner = (LinearLayout)findViewById(R.id.llyBanner);
			adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
			// Clearing the container first keeps only one banner even if this runs more than once.
			llyBanner.removeAllViews();
			// Add the adView to it
			llyBanner.addView(adView);
			// Initiate a generic request to load it with an ad
			adView.loadAd(new AdRequest());
			// Set an AdListener on the AdView
			adView.setAdListener(new AdListener() {
				public void onReceiveAd(Ad ad) {
				}
				public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
				}
				public void onPresentScreen(Ad ad) {
				}
				public void onDismissScreen(Ad ad) {
				}
				public void onLeaveApplication(Ad ad) {
				}
			});
		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS", getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
			}
		}
	}

	/**
	 * Sets the enabled state of every descendant of viewGroup, recursing into nested groups; the
	 * group passed in keeps its own state, so a panel holding a row of two buttons disables the
	 * row and both buttons but not itself.
	 */
	public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
		int childCount = viewGroup.getChildCount(); 
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i); 
			view.setEnabled(enabled); 
			if (view instanceof ViewGroup) {
				enableDisableViewGroup((ViewGroup) view, enabled);
			}
		}
	}

	/**
	 * Releases the banner and drops queued handler messages so nothing posted by DelSuccess runs
	 * after the activity is gone.
	 */
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			// The static handler is cleared only if it still points to this instance's handler, so
			// a newer instance's handler stays in place.
			if (handler == mHandler) {
				handler = null;
			}
			mHandler = null;
		}
		super.onDestroy();
	}

	/**
	 * Back finishes the activity only when both the slide menu and the category drawer are closed;
	 * otherwise it closes whichever of them is open and stays on this screen.
	 */
	public void onBackPressed() {
		if (!isExpanded && ((LinearLayout) findViewById(R.id.llyCategoryContainer)).getVisibility() == View.GONE) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} else {
			if (isExpanded) {
				isExpanded = false;
				new CollapseAnimation(menuPanel, slidingPanel, maskingPanel, panelWidth, 2, -menuRate, 2, 0.0f, 0, 0.0f, 0, 0.0f);
			}
			// The drawer is checked separately, so one back press can close both the menu and the
			// drawer.
			if (((LinearLayout) findViewById(R.id.llyCategoryContainer)).getVisibility() != View.GONE) {
				((LinearLayout) findViewById(R.id.llyCategoryContainer)).startAnimation(category_ani_close);
			}
		}
	}
}
