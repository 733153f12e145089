package com.norvilor.gaws.cloudview.dropbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;

import java.util.ArrayList;

// 드랍박스 화면 녹화 영상 리스트
public class DBScreenNameFolders extends Activity
{
	/**
	 * Lists the Dropbox folders under "/" and filters them by the keyword typed into the search
	 * box.
	 */
	private ListView lvFolders;
	private Button btnBack;
	private Button btnCancel;
	private Button btnRefresh;
	private Button btnDelete;
	private Button btnEdit;

	private EditText etxtKeyword;

	private TextView txtTitle;
	private TextView txtSearchResult;

	private ProgressDialog pd;

	private DBScreenNameFoldersAdapter oAdapter;

	String strFolderPath = null;
	private ArrayList<String> _arrFolders = null; // 폴더
	private Boolean _bIsSortingFirst = true;	// 처음으로 정렬하는지.

	DropboxUtil oDropboxUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			setContentView(R.layout.cloudview_dropbox_dbscreennamefolders);
			
			SetEvent();
			SetContent();
		}catch(Exception e)
		{
			if (AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "onCreate", e.getMessage());
		}
	}

	private void SetEvent()
	{
		try
		{
			//검색바 영역
			lvFolders = (ListView)findViewById(R.id.lvFolders);
			btnBack = (Button) findViewById(R.id.btnBack);	// 액션 바 - 뒤로 가기 버튼
			btnRefresh = (Button) findViewById(R.id.btnRefresh);	// 액션 바 - 새로 고침 버튼

			txtTitle = (TextView) findViewById(R.id.txtTitle);	// 액션 바 - 폴더명
			etxtKeyword = (EditText) findViewById(R.id.etxtKeyword);	// 콘텐츠 - 검색
			txtSearchResult = (TextView) findViewById(R.id.txtSearchResult);	// 콘텐츠 - 검색 결과 -> ""에 대한 결과

			findViewById(R.id.btnSearch).setOnClickListener(click);
			btnBack.setOnClickListener(click);
			btnRefresh.setOnClickListener(click);
		}
		catch (Exception e)
		{
			if (AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "SetEvent", e.getMessage());
		}
	}

	private void SetContent()
	{	
		try
		{
			oAdapter = new DBScreenNameFoldersAdapter(getApplicationContext(), strFolderPath,txtTitle.getText().toString());
			lvFolders.setAdapter(oAdapter);

			pd = new ProgressDialog(this, R.style.NewLoading);	// 로딩 표시
			Common.WD_ProgressBar(getApplicationContext(), pd, false);
			
			// 폴더 내 디렉터리 가져오기.
			SetBinding();
		}catch(Exception e)
		{
			if (AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "SetContent", e.getMessage());
		}		
	}

	/*
	Threading 환경에서 작업하기 위해 쓰레드를 사용하고, RunOnUIThread 콜백을 통해서 화면에 바인딩 한다.
	*/
	private void SetBinding()
	{
		// A new DropboxUtil is built on each bind because onStop clears the field.
		final DropboxUtil oUtil = oDropboxUtil = new DropboxUtil(this);
		try
		{
			//메인 드랍박스 로그인 되있어야 함.
			if (oDropboxUtil.CheckIsLogin())
			{
				//스레드 실행.
				new Thread(new Runnable()	// 스레드 생성
				{
					@Override
					public void run()
					{
						//로그인 되어 있음.
						if (_arrFolders == null)
							_arrFolders = oUtil.GetFolderListArrary("/",true);	// DropboxUtil에서 폴더 List Get
						
						/*
						runOnUiThread를 사용하여 스레드에서 ui 조작.
						해당 콜백은 UI 스레드에서 실행
						*/
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									/*
									 * 폴더 처음 진입 시, 소팅해서 보여준다.
									 * - 한계=문자열 기준.
									 */
									if(_bIsSortingFirst)
									{
										_arrFolders = Common.SetSoring(_arrFolders,false);
										_bIsSortingFirst = false;
									}
									
									String strKeyword = etxtKeyword.getText().toString();
									
									if(_arrFolders != null && _arrFolders.size() > 0)
									{
										Boolean isPass = true;
										int nResultCount = 0;
										oAdapter.clear();
										
										for(int i=0; i<_arrFolders.size(); i++)
										{
											isPass = true;
											
											// With an empty keyword every folder passes. Otherwise
											// a case-insensitive substring match decides.
											if(!Common.IsStringEmpty(strKeyword))
											{
												if(_arrFolders.get(i).toLowerCase().contains(strKeyword.toLowerCase()))
													isPass = true;
												else
													isPass = false;
											}
											if(isPass)
											{
												ForderItems oItem = new ForderItems();
												
												String strFullPath = _arrFolders.get(i);
												// The name is the text after the last "/". A path
												// with no "/" gives -1 + 1 = 0, so the whole string
												// is used.
												oItem.fileName = strFullPath.substring(strFullPath.lastIndexOf("/")+1);
												oItem.fullPath = strFullPath;
												
												// add() appends, so the adapter is cleared
												// before this loop.
												oAdapter.add(oItem);	// DBScreenNameFolderAdpater에 전달→ View로 갱신
												nResultCount++;
											}
										}
										
										if(!Common.IsStringEmpty(strKeyword))
										{
											txtSearchResult.setText("");
											
											String strCon = nResultCount > 0 ? " \"" + strKeyword + "\" 에 대한 결과값 입니다. " : "\"" + strKeyword + "\"에 대한 결과값이 없습니다.";
											SpannableStringBuilder builder = new SpannableStringBuilder(strCon);
											// The span covers the leading space, if any, both quotes
											// and the keyword. With results, for "ab" the text starts
											// with ` "ab"`, so 2 + 3 = 5 characters are coloured.
											int nEndPos = strKeyword.length() + (nResultCount > 0 ? 3 : 2);
											builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_header)), 0, nEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											
											txtSearchResult.append(builder);
											
											SetDisplay("SearchResult", true);
										}
										else
										{
											SetDisplay("SearchResult", false);
										}
										oAdapter.notifyDataSetChanged();
									}
									else	// 폴더 목록이 없을때
									{
										// This branch runs only when the cached list is null or
										// empty. A keyword that matches nothing goes through the
										// branch above and adds no rows.
										SetDisplay("NO_DATA", false);
										oAdapter.clear();
										
										if(!Common.IsStringEmpty(strKeyword))
										{
											txtSearchResult.setText("");
											
											String strCon = "\"" + strKeyword + "\"에 대한 결과값이 없습니다.";
											SpannableStringBuilder builder = new SpannableStringBuilder(strCon);
											// This text has no leading space, so only 2 is added.
											// For "ab", `"ab"` is 4 characters.
											int nEndPos = strKeyword.length() + 2;
											builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_header)), 0, nEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											
											txtSearchResult.append(builder);
											
											SetDisplay("SearchResult", true);
										}
										else
										{
										SetDisplay("NO_DATA", true);
										}
									}
								}catch(Exception e)
								{
									if (AppConfig.Debuage)
										Common.SetErrorLog(getClass().getName(),"SetBinding", e.getMessage());
								}

								// The dialog is dismissed even when binding threw, so loading
								// never stays on screen after an error.
								if(pd != null)
									pd.dismiss();
							}
						});

					}
				}).start();
			}
			else if(pd != null)
				pd.dismiss();

		}
		catch (Exception e)
		{
			if (AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "SetBinding", e.getMessage());
		}
	}

	/**
	 * 리스트 갱신
	 */
	private void SetRefresh()
	{
		try
		{
			// Each refresh shows a new dialog. The later UI callback dismisses whichever dialog pd
			// holds at that time.
			pd = new ProgressDialog(this, R.style.NewLoading);
			Common.WD_ProgressBar(getApplicationContext(), pd, false);
			
			// Rows are cleared first so the old list is not shown while loading.
			SetDeleteAllItemsInAdapter();
			txtSearchResult.setText("");
			SetDisplay("SearchResult", false);
			
			// SetBinding starts its own worker thread, so this outer thread only launches it.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					SetBinding();
				}
			}).start();
		}catch(Exception e)
		{
			if (AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "SetRefresh", e.toString());
		}
	}

	private void SetDeleteAllItemsInAdapter()
	{
		try
		{
			oAdapter.recycle();
			oAdapter.clear();
		}
		catch (Exception e)
		{
			if (AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "SetDeleteAllItemsInAdapter",
						e.getMessage());
		}
	}

	/**
	 * 타입별 화면 띄우기
	 * 
	 * @param type
	 * @param value
	 */
	private void SetDisplay(String type, Object value)
	{
		try
		{
			// value must be a String for "Title" and a Boolean for the other types. A wrong type
			// throws ClassCastException, which is only logged.
			if(type.equals("Title"))
			{
				String strContentType = (String) value;
				String strTitle = null;

				// Any other content type leaves the title set to null.
				if(strContentType.equals("BLACK_BOX"))	// 블랙박스 녹화
				{
					strTitle = getResources().getString(R.string.Blackbox);
				}
				else if(strContentType.equals("MOTION_DECTION")) // 모션감지 녹화
				{
					strTitle = getResources().getString(R.string.MonitoringDetection);
				}
				
				txtTitle.setText(strTitle);	// Title 바 - 폴더명 바꾸기 
			}
			else if(type.equals("NO_DATA"))
			{
				if((Boolean) value)	// 데이터가 없으면, TextView에 "데이터가 없습니다." 표시
					((TextView)findViewById(R.id.txtNoData)).setVisibility(View.VISIBLE);
				else
					((TextView)findViewById(R.id.txtNoData)).setVisibility(View.GONE);
			}
			else if(type.equals("SearchResult"))
			{
				if((Boolean) value)
				{
					findViewById(R.id.rlySearchResult).setVisibility(View.VISIBLE);	// 검색 결과 값
				}
				else
					findViewById(R.id.rlySearchResult).setVisibility(View.GONE);
			}
		}catch(Exception e)
		{
			if (AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "SetDisplay", e.getMessage());
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		try
		{
			if (oAdapter != null)
			{
				oAdapter.recycle();
				oAdapter = null;
			}
			System.gc();
		} catch (Exception e)
		{
			
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		try
		{
			if (oDropboxUtil != null)
				oDropboxUtil = null;
		} catch (Exception e)
		{
			
		}
	}

	View.OnClickListener click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.btnBack:	// 액션 바 - 뒤로 가기 버튼
					finish();
					break;
				case R.id.btnSearch:	// 콘텐츠 - "검색" 버튼 클릭 시
					SetRefresh();
					break;
				case R.id.btnRefresh:	// 액션 바 - 리프레쉬 버튼 클릭 시
					// Refresh clears the keyword and the cached list, so the full list is fetched
					// again. Search keeps the keyword and filters the cached list with it.
					etxtKeyword.setText("");
					_arrFolders = null;
					_bIsSortingFirst = true;
					SetRefresh();
					break;
			}
		}
	};
	
	/**
	 * Row model for the adapter. fileName is shown, and fullPath is passed on when a row is
	 * opened.
	 */
	public class ForderItems
	{
		public String fileName;
		public String fullPath;
	}
}
