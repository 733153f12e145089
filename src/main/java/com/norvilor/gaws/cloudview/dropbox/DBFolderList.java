/*
 * Shows, page by page, the child folders of each top-level folder under a Dropbox path passed in
 * the intent, optionally limited to top-level folders whose name starts with a date inside a
 * chosen range. SetBinding starts a worker thread that walks the sorted top-level list from
 * nCurrentPage and the sorted children of the current folder from nCurrentChidePage, posting each
 * child row to the adapter on the UI thread until the page is full. The scroll listener calls
 * SetBinding again when the list bottom shows, and bLockListView keeps one load at a time. Search
 * and Refresh rewind the cursors through SetRefresh, and the worker and UI thread share the cursor
 * and cache fields.
 */
package com.norvilor.gaws.cloudview.dropbox;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;

import java.util.ArrayList;
import java.util.Calendar;

public class DBFolderList extends Activity {

	private ListView lvFolders;
	private Button btnBack, btnRefresh;
	private DBFolderListAdapter oAdapter;
	/** The page-loading worker last started by SetBinding. */
	private Thread bindThread;
	private ProgressDialog pd;	
	private TextView txtTitle, txtStartDate, txtEndDate, txtSearchResult;
	private Button btnEdit, btnDelete, btnCancel;
	
	/**
	 * Root path from the intent extra "FolderPath"; its folders form the top-level list.
	 */
	String strFolderPath = null;

	/**
	 * Cached, sorted top-level folder paths; null makes the next load fetch them again.
	 */
	private ArrayList<String> _arrFolders = null;
	/**
	 * Children of the top-level folder being paged; null makes the worker fetch that folder's
	 * children again.
	 */
	private ArrayList<String> _arrChildFolder = null;
	/**
	 * Each flag is cleared when its list is fetched, so the list is sorted only once per fetch.
	 */
	private Boolean bIsFoldersSorting = false;
	private Boolean bIsFoldersChildSorting = false;

	private DropboxUtil oDropboxUtil = null;	

	// Listview Binding============
	private int nCurrentPage = 0;
	/**
	 * Index of the next child of _arrChildFolder to add; it is kept between loads so a page
	 * resumes mid-folder.
	 */
	private int nCurrentChidePage = 0;
	private int nPageSize = 20;
	/**
	 * Committed search range as yyyy-MM-dd text; the filter applies only while both are non-empty.
	 */
	private String _strStartDate, _strEndDate;

	private RelativeLayout innerllyFooterRoot = null;
	/**
	 * True blocks scroll-triggered loads; it starts true and the worker clears it after a page, so
	 * scrolling does nothing before the first page binds.
	 */
	private Boolean bLockListView = true;
	private View innerFooterView;
	/**
	 * These three hold the scroll values seen when the last load was posted, so a filtered list
	 * that did not grow is not loaded again.
	 */
	private int _firstVisibleItem = 0;
	private int _totalItemCount = 0;
	private int _count = 0;
	private int _checkCount = 0;
	/**
	 * Top-level index handled by the last loop pass; moving past it drops the cached children.
	 */
	private int nPreIndex = 0;
	/**
	 * Set by the inner child loop on a full page so the outer folder loop stops too.
	 */
	private Boolean bIsloopBreak = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.cloudview_dropbox_dbfolderlist);
			
			// SetEvent must run first, because SetContent uses the views it looks up.
			SetEvent();
			SetContent();
		} catch (Exception e) {
			if (AppConfig.Debuage) Common.SetErrorLog(getClass().getName(), "onCreate", e.getMessage());
		}
	}
	
	private void SetEvent() {
		try {
			lvFolders = (ListView)findViewById(R.id.lvFolders);
			btnBack = (Button)findViewById(R.id.btnBack);			
			btnRefresh = (Button)findViewById(R.id.btnRefresh);
			txtTitle = (TextView)findViewById(R.id.txtTitle);
			txtStartDate = (TextView)findViewById(R.id.txtStartDate);
			txtEndDate = (TextView)findViewById(R.id.txtEndDate);
			txtSearchResult = (TextView)findViewById(R.id.txtSearchResult);						
			
			findViewById(R.id.btnSearch).setOnClickListener(click);
			txtStartDate.setOnClickListener(click);
			txtEndDate.setOnClickListener(click);		
			btnBack.setOnClickListener(click);
			btnRefresh.setOnClickListener(click);

			// Inflated once here and added as the list footer in SetContent; its root is the
			// spinner that SetDisplay("PROGRESS") shows.
			innerFooterView = getLayoutInflater().inflate(R.layout.listview_footer_loading, null);
			lvFolders.setOnScrollListener(new AbsListView.OnScrollListener() {

				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
					// Rows hidden from view; firstVisibleItem >= count means the last row is on
					// screen. With 22 rows and 10 visible, count is 12, so the bottom is reached
					// when row 12 is first.
					final int count = totalItemCount - visibleItemCount;					
					try {
						innerllyFooterRoot = (RelativeLayout)innerFooterView.findViewById(R.id.llyFooterRoot);					
						
						// Reached the bottom of the list: load the next page after a short delay
						if (firstVisibleItem >= count && totalItemCount != 0 && bLockListView == false) {
							if (Common.IsStringEmpty(_strStartDate) == false && Common.IsStringEmpty(_strEndDate) == false) {
								// With a filter, equal scroll values mean the last load added no
								// rows, so the footer is hidden and the lock stays on rather than
								// loading again.
								if (_firstVisibleItem == firstVisibleItem && _count == count && _totalItemCount == totalItemCount) {
									bLockListView = true;
									
									SetDisplay("PROGRESS", false);
								} else {
									bLockListView = true;
									SetDisplay("PROGRESS", true);

									Runnable run = new Runnable() {
										public void run() {
											SetBinding();									
										}
									};
								
									// The Handler is made on the UI thread, so SetBinding runs
									// there after one second and starts its own worker.
									new Handler().postDelayed(run, 1000);
									
									_firstVisibleItem = firstVisibleItem;
									_count = count;
									_totalItemCount = totalItemCount;
								}
							} else {
								// Without a filter, every bottom hit while unlocked posts a load.
								bLockListView = true;
								SetDisplay("PROGRESS", true);

								Runnable run = new Runnable() {
									public void run() {
										SetBinding();									
									}
								};
							
								new Handler().postDelayed(run, 1000);
								
								_firstVisibleItem = firstVisibleItem;
								_count = count;
								_totalItemCount = totalItemCount;
							}
						}
					} catch (Exception e) {
						if (AppConfig.Debuage) Common.SetErrorLog(getClass().getName(), "SetEvent() setOnScrollListener ", e.getMessage());
					}
				}
			});
			
		} catch (Exception e) {
			if (AppConfig.Debuage) Common.SetErrorLog(getClass().getName(), "SetEvent() ", e.getMessage());
		}
	}
	
	private void SetContent() {
		try {
			Intent intent =  getIntent();
			if(intent != null) {
				strFolderPath = intent.getStringExtra("FolderPath");
				String strTitle = intent.getStringExtra("Title");
				
				txtTitle.setText(strTitle);
			}
			
			// The adapter gets the folder path and the title already shown.
			oAdapter = new DBFolderListAdapter(getApplicationContext(), strFolderPath, txtTitle.getText().toString()); 		
			lvFolders.setAdapter(oAdapter);
			lvFolders.addFooterView(innerFooterView);
			
			// Loading dialog for the first page; the worker dismisses it once the load finishes.
			pd = new ProgressDialog(this, R.style.NewLoading); 
			Common.WD_ProgressBar(this.getApplicationContext(), pd, false);		
			
			// Clears any filter and fills today's date, so the first page is unfiltered.
			SetBaseSetting();
			SetBinding();
		} catch (Exception e) {
			if (AppConfig.Debuage) Common.SetErrorLog(getClass().getName(), "SetContent", e.getMessage());
		}
	}

	private void SetBinding() {
		// Made lazily, and made again after onStop has cleared it.
		if (oDropboxUtil == null) oDropboxUtil = new DropboxUtil(this);
		// The worker keeps its own references, since onStop may clear the helper field and
		// onDestroy the adapter field while it runs.
		final DropboxUtil oUtil = oDropboxUtil;
		final DBFolderListAdapter oList = oAdapter;
		
		try {
			// When not logged in, no worker starts and only the dialog is dismissed.
			if (oDropboxUtil.CheckIsLogin() == true) {
				// A page still loading goes on alone: a second worker would share its cursors. A
				// load posted by scrolling finds no list once onDestroy has run.
				if (oList == null || (bindThread != null && bindThread.isAlive())) return;
				
				bindThread = new Thread(new Runnable() {
					public void run() {
						// The top-level folder list is fetched when it is not cached. Search reuses
						// this cached, sorted list and only resets the paging cursors; Refresh
						// clears it so it is fetched again.
						if (_arrFolders == null) _arrFolders = oUtil.GetFolderListArrary(strFolderPath, true);
												
						try {
							if (bIsFoldersSorting == false) {
								_arrFolders = Common.SetSoring(_arrFolders, false);
								bIsFoldersSorting = true;
							}
							
							if (_arrFolders != null && _arrFolders.size() > 0) { 		
								int nResultCount = 0;
								int nRow = 0;
								
								for (int i = nCurrentPage; i < _arrFolders.size(); i++) {								
									// On the first pass of a resumed load i equals nPreIndex, so
									// the half-paged children and their cursor are kept; any later
									// folder starts from a fresh fetch.
									if (nPreIndex < i) _arrChildFolder = null;
								
									Boolean isPass = true;
									if (Common.IsStringEmpty(_strStartDate) == false && Common.IsStringEmpty(_strEndDate) == false) {
										// Dashes are removed, so yyyy-MM-dd becomes an eight-digit
										// yyyyMMdd integer whose numeric order matches calendar
										// order.
										int nStartDate = Common.ToParseInt(_strStartDate.replace("-", ""));
										int nEndDate = Common.ToParseInt(_strEndDate.replace("-", ""));
										
										if (nStartDate > 0 && nEndDate > 0) {						
											// Takes the first ten characters of the folder's last
											// path segment and removes dashes, giving the same
											// yyyyMMdd form for a name that starts with a
											// yyyy-MM-dd date.
											int nFolderTime = Common.ToParseInt(_arrFolders.get(i).substring(_arrFolders.get(i).lastIndexOf("/") + 1).substring(0, 10).replace("-", ""));																					
																		
											// Both ends are inclusive, so a range with equal start
											// and end keeps folders of that one day.
											if (nStartDate <= nFolderTime && nFolderTime <= nEndDate) isPass = true;
											else isPass = false;							
										} else isPass = true;
									}
							
									if (isPass == true) {
										if (_arrChildFolder == null) {
											// Fetched on the first visit to this folder; sorting
											// is redone and the child cursor restarts at zero.
											_arrChildFolder = oUtil.GetFolderListArrary(_arrFolders.get(i), true);
											bIsFoldersChildSorting = false; 
											nCurrentChidePage = 0;
										}
											
										// End of data: this is the last top-level folder and the
										// child cursor is past its last entry (for a folder without
										// children, once an earlier load has sorted it). It returns
										// before the unlock further down, so bLockListView stays
										// true and scrolling starts no more loads.
										if (nCurrentPage == _arrFolders.size() - 1 && (nCurrentChidePage > 0 || bIsFoldersChildSorting) && nCurrentChidePage == _arrChildFolder.size()) {
											runOnUiThread(new Runnable() {
												public void run() {
													oList.notifyDataSetChanged();
													SetDisplay("PROGRESS", false);
												}
											});
											
											bLockListView = true;
											return;
										}										
										
										if (bIsFoldersChildSorting == false) {
											_arrChildFolder = Common.SetSoring(_arrChildFolder, false);
											bIsFoldersChildSorting = true;
										}
								
										if (_arrChildFolder != null && _arrChildFolder.size() > 0) {
											for (int z = nCurrentChidePage; z < _arrChildFolder.size(); z++) {
												// The cursor moves before the row is added, so a
												// page break leaves it at the next unadded child.
												nCurrentChidePage = z + 1;
												nResultCount++; nRow++;
												
												final ForderItems oItem = new ForderItems();
												String strFullPath = _arrChildFolder.get(z);
												oItem.fileName = strFullPath.substring(strFullPath.lastIndexOf("/") + 1);
												oItem.fullPath = strFullPath;
													
												// The adapter is only changed on the UI thread; the
												// worker builds the item and posts it.
												runOnUiThread(new Runnable() {
													public void run() {
														oList.add(oItem);
													}
												});
											
												// nRow is incremented before this check, so with
												// nPageSize 20 a page holds 21 items. The cursor is
												// already past the last added item, so the next call
												// does not add it again.
												if (nRow > nPageSize) {
													bIsloopBreak = true;
													break;
												}
											}
										} else {
											// A folder without children adds nothing; the rows of
											// earlier folders stay.
											runOnUiThread(new Runnable() {
												public void run() {
													if (oList.getCount() == 0) SetDisplay("NO_DATA", true);
												}
											});
										}
									}
									
									// Records the folder in progress; a broken page resumes at
									// this same folder with its child cursor.
									nCurrentPage = i; nPreIndex = i;

									// A full page ends the whole load, not just the child loop.
									if (bIsloopBreak == true) {
										bIsloopBreak = false;
										break;
									}
								}
								
								// After the page, the search banner is shown with the range text
								// when a filter is set, hidden otherwise, and the list is
								// refreshed.
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											if (Common.IsStringEmpty(_strStartDate) == false && Common.IsStringEmpty(_strEndDate) == false) {
												txtSearchResult.setText("");  
												
												String strCon = " \"" + _strStartDate + "~" + _strEndDate + "\" 에 대한 결과값 입니다. ";  
												SpannableStringBuilder builder = new SpannableStringBuilder(strCon);
										        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_header)), 0, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
	
										        txtSearchResult.append(builder);
												SetDisplay("SearchResult", true);
										    } else SetDisplay("SearchResult", false);
											
											oList.notifyDataSetChanged();
										} catch (Exception e) {
											if (AppConfig.Debuage) Common.SetErrorLog(getClass().getName(), "SetBinding thread ", e.getMessage());
										}
									}
								});
							} else {
								// An empty or missing top-level list clears the rows and shows
								// either the no-data text or the search banner.
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											SetDisplay("NO_DATA", false);
											oList.clear();
											
											if (Common.IsStringEmpty(_strStartDate) == false && Common.IsStringEmpty(_strEndDate) == false) {
												txtSearchResult.setText("");  
												
												String strCon = " \"" + _strStartDate + "~" + _strEndDate + "\" 에 대한 결과값이 없습니다.";  
												SpannableStringBuilder builder = new SpannableStringBuilder(strCon);
										        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_header)), 0, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
	
										        txtSearchResult.append(builder);
												SetDisplay("SearchResult", true);
										    } else SetDisplay("NO_DATA", true);
										} catch (Exception e) {
											if (AppConfig.Debuage) Common.SetErrorLog(getClass().getName(), "SetBinding thread ", e.getMessage());
										}
									}
								});
							}

							// Reached only when the loop finishes without an exception, so scroll
							// loads are allowed again.
							bLockListView = false;
						} catch (Exception e) {
							if (AppConfig.Debuage) Common.SetErrorLog(getClass().getName(), "SetBinding", e.getMessage());
						}
						
						// Dismisses the loading dialog after each load except the end-of-data
						// return above, which leaves the method first.
						if (pd != null) pd.dismiss();
					}
				});
					
				bindThread.start();
			} else if (pd != null) pd.dismiss();
		} catch (Exception e) {
			if (AppConfig.Debuage) Common.SetErrorLog(getClass().getName(), "SetBinding", e.getMessage());
		}
	}
	
	/**
	 * Opens a date picker on today's date and writes the chosen date into txt as yyyy-MM-dd.
	 */
	private void SetDialogDatePicker(final TextView txt) {
		try {
			Calendar c = Calendar.getInstance(); // 현재 시간을 가져오기 위해 Calendar를 사용한다. 
			int nYear = c.get(Calendar.YEAR);
			int nMonth = c.get(Calendar.MONTH);
			int nDay = c.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog.OnDateSetListener dpDialogListener = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					String strDate = "";
					
					// The day is zero-padded below 10; the month gets one added because the
					// picker's months start at zero, so month 2, day 5 becomes "03" and "05".
					int nTenTemp = Common.ToParseInt(String.valueOf(dayOfMonth));
					String strDayTemp = nTenTemp + "";
					if (nTenTemp < 10) strDayTemp = "0" + nTenTemp;

					String strMonthTemp = String.valueOf(monthOfYear + 1);
					if (monthOfYear + 1 < 10) strMonthTemp = "0" + strMonthTemp;
									
					strDate = String.valueOf(year) + "-" + strMonthTemp + "-" + strDayTemp;

					txt.setText(strDate);						
				}
			};

			DatePickerDialog alert = new DatePickerDialog(this, dpDialogListener, nYear, nMonth, nDay);
			alert.show();
		} catch (Exception e) {
			if (AppConfig.Debuage) Common.SetErrorLog(getClass().getName(), "SetDialogDatePicker() ", e.getMessage());
		}
	}

	/**
	 * Clears the committed range and shows today in both date fields; it does not start a search.
	 */
	private void SetBaseSetting() {
		try {
			_strStartDate = null; _strEndDate = null;
			String strToday = Common.GetCurrentTimeToString("yyyy-MM-dd");
			
			txtStartDate.setText(strToday);
			txtEndDate.setText(strToday);
		} catch (Exception e) {
		}
	}

	/**
	 * Empties the list, rewinds paging and loads the first page again with a new loading dialog.
	 */
	private void SetRefresh() {
		try {
			pd = new ProgressDialog(DBFolderList.this, R.style.NewLoading); 
			Common.WD_ProgressBar(this.getApplicationContext(), pd, false);
			
			SetDeleteAllItemsInAdapter();
			txtSearchResult.setText("");
			// Rewinds all paging cursors so binding starts from the first top-level folder.
			// _arrFolders is kept here; only the Refresh button clears it to fetch it again.
			nCurrentPage = 0; nCurrentChidePage = 0; nPreIndex = 0; _arrChildFolder = null;
			
			SetBinding();
		} catch (Exception e) {
			if (AppConfig.Debuage) Common.SetErrorLog(getClass().getName(), "SetRefresh", e.toString());
		}
	}
	
	private void SetDeleteAllItemsInAdapter() {
		try {			
			oAdapter.clear();
		} catch (Exception e) {
			if (AppConfig.Debuage) Common.SetErrorLog(getClass().getName(), "SetDeleteAllItemsInAdapter", e.getMessage());
		}
	}
	
	/**
	 * Dispatches on type: "Title" takes a String content type, the others a Boolean visibility;
	 * any other type does nothing, and a wrong value type is caught below.
	 */
	private void SetDisplay(String type, Object value) {
		try {
			if (type.equals("Title") == true) {
				String strContentType = (String)value;
				
				String strTitle = null;
				if (strContentType.equals("BLACK_BOX")) {
					strTitle = getResources().getString(R.string.Blackbox);
				} else if (strContentType.equals("MOTION_DECTION")) {
					strTitle = getResources().getString(R.string.MonitoringDetection);
				}
				
				txtTitle.setText(strTitle);
			} else if (type.equals("NO_DATA") == true) {
				if ((Boolean)value == true) findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
				else findViewById(R.id.txtNoData).setVisibility(View.GONE);
			} else if (type.equals("SearchResult") == true) {
				if ((Boolean)value == true) findViewById(R.id.rlySearchResult).setVisibility(View.VISIBLE);
				else findViewById(R.id.rlySearchResult).setVisibility(View.GONE);
			} else if (type.equals("PROGRESS") == true) {
				if ((Boolean)value == true) innerllyFooterRoot.setVisibility(View.VISIBLE);
				else innerllyFooterRoot.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) Common.SetErrorLog(getClass().getName(), "SetDisplay", e.getMessage());
		}
	}
	
	/**
	 * Handles Back, Refresh, the two date fields and Search.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnBack:
					finish();
				break;
				
				case R.id.btnRefresh:
					// Ignored while a page still loads, whose worker would go on from the reset
					// cursors.
					if (bindThread != null && bindThread.isAlive()) break;
					SetBaseSetting();
					// Clearing the cache and its sorted flag makes SetBinding fetch and sort the
					// top-level list again.
					_arrFolders = null; bIsFoldersSorting = false;
					SetRefresh();					
				break;
								
				case R.id.txtStartDate:
					SetDialogDatePicker(txtStartDate);
				break;
				
				case R.id.txtEndDate:
					SetDialogDatePicker(txtEndDate);
				break;
					
				case R.id.btnSearch:
					String strErrorDateMessage = getResources().getString(R.string.CheckStartDateAndEndDate);
					
					// The shown dates are read as yyyyMMdd numbers; a value below 1 counts as
					// unset.
					int nStartDate = Common.ToParseInt(txtStartDate.getText().toString().replace("-", ""));
					int nEndDate = Common.ToParseInt(txtEndDate.getText().toString().replace("-", ""));
					
					// With neither date set, a toast shows the R.string.Ok text and nothing loads.
					if (nStartDate < 1 && nEndDate < 1) {						
						Toast.makeText(DBFolderList.this, getResources().getString(R.string.Ok), Toast.LENGTH_LONG).show();
						return;
					} else if ((nStartDate > 0 && nEndDate < 1) || (nStartDate < 1 && nEndDate > 0)) {
						Toast.makeText(DBFolderList.this, strErrorDateMessage, Toast.LENGTH_LONG).show();
						return;
					} else if (nStartDate > nEndDate) {						
						Toast.makeText(DBFolderList.this, strErrorDateMessage, Toast.LENGTH_LONG).show();
						return;
					} else if (bindThread == null || !bindThread.isAlive()) {
						// The filter is only committed after both dates pass validation, and not
						// while a page still loads. SetRefresh then rebuilds the list from the
						// first folder using them.
						_strStartDate = txtStartDate.getText().toString();
						_strEndDate = txtEndDate.getText().toString();
						SetRefresh();
					}
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			// The adapter is recycled and the field nulled, so a load posted later by scrolling
			// finds no list and returns.
			if (oAdapter != null) {
				oAdapter.recycle();
				oAdapter = null;
			}	
			
			System.gc();
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		try {
			// Drops the Dropbox helper; the next SetBinding makes a new one.
			if (oDropboxUtil != null) oDropboxUtil = null;
		} catch (Exception e) {			
		}
	}
	
	/**
	 * One row: fileName is the last path segment of fullPath.
	 */
	public class ForderItems {
		public String fileName;
		public String fullPath;
	}
}
