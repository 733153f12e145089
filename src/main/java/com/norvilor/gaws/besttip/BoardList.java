/*
 * Loads a list of tip entries from the server and shows them as tappable rows, each opening the
 * entry's web address in an outside viewer. onCreate loads content only for one language code.
 * SetContent then wires the list, shows a progress dialog and starts a worker thread running
 * GetReviewData, which fetches JSON, fills the review adapter and, on an empty result, reveals the
 * no-rows label. When the fetch returns, the UI thread attaches the adapter and dismisses the
 * dialog. GetWebData builds a paged request from nPageNo and strSortType and feeds the board
 * adapter, and onDestroy releases views, adapters and caches.
 */
package com.norvilor.gaws.besttip;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.model.ReviewItemClass;
import com.norvilor.gaws.utils.MemoryLog;
import com.norvilor.gaws.utils.RecycleUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoardList extends ActivityGroup
{
    private Button btnNewest, btnPopular;
    private ListView lvList;
    private BoardListAdapter bAdapter = null;
    private ReviewListAdapter cAdapter = null;
    private ProgressDialog pd;
    
    /**
     * Sort code sent as the second part of the paged request's PV value in GetWebData.
     */
    private String strSortType = "R";
    /**
     * nPageNo is 1-based. nTotalCount and nLastPageNo are filled from the paged response in
     * GetWebData.
     */
    private int nPageNo = 1, nPageSize = 10, nTotalCount = 0; 
    private int nLastPageNo = 0; 
    private boolean bIsLock = true;
    private static String[] arrBoardNumbers;

    /**
     * Backing list that cAdapter is built over, and the bounds used by the row click handler.
     */
    private ArrayList<ReviewItemClass> arrReviewList;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.besttip_boardlist);
        
        try 
        {
            // For any other language code SetContent never runs, so the list stays empty and no
            // progress dialog appears.
            if(Common.GetLanCode(BoardList.this).equals("1042")) //한국어 코드표
            {
                SetContent();
            }
        } 
        catch (NullPointerException en) 
        {
            if(AppConfig.Debuage) Log.e("RIVS", getClass().getName()+" "+en.getStackTrace()[0].getMethodName()+"  ex:"+en.getMessage());
        }catch(OutOfMemoryError em)
        {
            if(AppConfig.Debuage) Log.e("RIVS", getClass().getName()+" "+em.getStackTrace()[0].getMethodName()+"  ex:"+em.getMessage());
            em.printStackTrace();
        }catch(Exception e)
        {
            if(AppConfig.Debuage) Log.e("RIVS", getClass().getName()+" "+e.getStackTrace()[0].getMethodName()+"  ex:"+e.getMessage());
            try
            {
                throw e;
            }catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
    }
    
    
    //####### 컨텐츠 표기 #######
    private void SetContent() 
    {
        try {
             lvList = (ListView) findViewById(R.id.lvBoardList);
             arrReviewList = new ArrayList<ReviewItemClass>();
        
             // The adapter is built over arrReviewList before any data arrives; GetReviewData adds
             // rows to it later.
             cAdapter = new ReviewListAdapter(this, R.layout.besttip_boardlist_canvas, arrReviewList);
            
             pd = new ProgressDialog(this, R.style.NewLoading);
             // This dialog is dismissed only by the UI runnable posted after GetReviewData
             // returns.
             Common.WD_ProgressBar(BoardList.this, pd, true);
             
             LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
             View vFooter = inflater.inflate(R.layout.common_listview_footer, null);

             // The footer is added before setAdapter, which older ListView versions require. It
             // also makes the list one row longer than arrReviewList.
             lvList.addFooterView(vFooter);
             
                new Thread(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        // GetReviewData swallows every Exception, so control always reaches the
                        // runnable below and the dialog is dismissed even when the fetch fails.
                        GetReviewData();
                        runOnUiThread(new Runnable() 
                        {
                             @Override
                             public void run() 
                             {
                                 // The adapter is attached only after it has been filled, so the
                                 // list first appears with its full contents.
                                 lvList.setAdapter(cAdapter);
                                 lvList.setDivider(new ColorDrawable(Color.parseColor("#d9d9d9")));
                                 lvList.setDividerHeight(1);
                                 pd.dismiss();
                             }
                        });
                    }
                }).start();

                //####### 리스트뷰 클릭이벤트 #######
                lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                      String strUrl = "";
                      String selectedVal = "";
                      
                      @Override
                      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                      {
                        // Guards against the footer, whose position equals arrReviewList.size(),
                        // and against any other row without a backing item.
                        if(position < 0 || position >= arrReviewList.size()) return;
                        strUrl = arrReviewList.get(position).GetReviewUrl();
                        // The row position, as text, is passed along with the operation log entry.
                        selectedVal = position+"";
                    
                        new Thread(new Runnable() 
                         {
                             @Override
                             public void run() 
                             {
                                 Common.InsertMemberOperationLog(BoardList.this, "LSMBTRV", selectedVal);
                             }
                         }).start();
                     
                        // The entry's URL is opened with a generic view intent, so whichever app
                        // handles that address shows it.
                        final Uri uri = Uri.parse(strUrl);
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                      }
                });
            
        }catch (Exception e) 
        {
            if(AppConfig.Debuage) Log.e("RIVS", getClass().getName()+" "+e.getStackTrace()[0].getMethodName()+"  ex:"+e.getMessage());
        }
    }
    
    private void GetReviewData() 
    {
        try 
        {
            // The request carries only the method name, as in "MT=GetBestTipList".
            String query = "MT=%s";
            
            String strQuery = String.format(query, "GetBestTipList");
            
            String strJson = Common.SendHtmlPage(AppConfig.srtDomain[1], strQuery, true);
            
            int nCnt = 0;
            // Retries while the response is empty. With a WHILE_COUNT of 3, the retries count nCnt
            // up to 4 before the break, so the page is requested at most 5 times in all.
            while(Common.IsStringEmpty(strJson)) {
                strJson = Common.SendHtmlPage(AppConfig.srtDomain[1], strQuery, true);

                nCnt++;
                if(!Common.IsStringEmpty(strJson)||nCnt>AppConfig.WHILE_COUNT)break;
            }
            
            // If every attempt came back empty, nothing is added and the no-rows label stays
            // hidden.
            if(!Common.IsStringEmpty(strJson)) 
            {
                JSONObject objJson = new JSONObject(strJson);
                // The rows are read from "Table". A missing key throws, and the silent catch
                // leaves the list as it is.
                JSONArray jArr = objJson.getJSONArray("Table");
                
                if (jArr.length() > 0) 
                {
                    for(int i = 0; i < jArr.length(); i++)
                    {
                        ReviewItemClass item = new ReviewItemClass();
                            item.SetReviewTitle(jArr.getJSONObject(i).getString("Title"));
                            item.SetReviewUrl(jArr.getJSONObject(i).getString("WebUrl"));

                        // Items are added from this worker thread, before the adapter is set on
                        // the list.
                        cAdapter.add(item);
                        cAdapter.notifyDataSetChanged();
                    }
                }else
                {    
                    // runs on a worker thread, so the view is changed on the UI thread
                    runOnUiThread(new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            TextView tv = (TextView)findViewById(R.id.txtNoRow);
                            // Shows the "no rows" label when the server returns an empty table.
                            tv.setVisibility(View.VISIBLE);
                        }
                    });
               }
             }
         }catch (Exception e) 
         {
         }
    }
    
    
    //####### 데이터 가져오기 #######
    private void GetWebData(final String ConType)
    {
        try 
        {
            StringBuilder sbQuery = new StringBuilder();
            String strToken = "|`|";
            String query = "MT=%s&PV=%s";
            
            // The PV value joins page and sort with the "|`|" token. For example, page 1 with sort
            // "R" gives "MT=GetUseExerciseListPaging&PV=1|`|R".
            String strQuery = String.format(query, "GetUseExerciseListPaging",sbQuery.append(nPageNo).append(strToken).append(strSortType).toString());
            
            String strJson = Common.SendHtmlPage(AppConfig.srtDomain[1], strQuery, true);
            
            int nCnt = 0;
            while(Common.IsStringEmpty(strJson)) {
                strJson = Common.SendHtmlPage(AppConfig.srtDomain[1], strQuery, true);

                nCnt++;
                if(!Common.IsStringEmpty(strJson)||nCnt>AppConfig.WHILE_COUNT)break;
            }
            
            if(!Common.IsStringEmpty(strJson)) 
            {
                JSONObject objJson = new JSONObject(strJson);
                JSONArray jArr = objJson.getJSONArray("Table");
                
                JSONArray jArr1 = objJson.getJSONArray("Table1");
                
                // The total row count comes from the first object of "Table1".
                nTotalCount = Common.ToParseInt(jArr1.getJSONObject(0).getString("Cnt"));
                // Pages of ten rows, rounded up. 25 rows give (24/10)+1 = 3 and 10 rows give 1. 0
                // rows give (-1/10)+1 = 1 because integer division truncates toward zero.
                nLastPageNo = ( (nTotalCount -1) / 10 ) + 1;
                                
                if (jArr.length() > 0) 
                {
                    for(int i = 0; i < jArr.length(); i++)
                    {
                        BoardListItems item = new BoardListItems();
                            item.RowNo = jArr.getJSONObject(i).getString("rowNo");
                            item.BoardTitle = jArr.getJSONObject(i).getString("BoardTitle");
                            item.FilePath = Common.GetThumbnailFileFormat(jArr.getJSONObject(i).getString("FilePath"));
                            item.Ido = jArr.getJSONObject(i).getString("Ido");
                            item.BoardId = jArr.getJSONObject(i).getString("BoardId");
                            item.BoardCount = jArr.getJSONObject(i).getString("BoardCount");
                            item.CommentCount = jArr.getJSONObject(i).getString("CommentCount");
                            item.CreateDate = jArr.getJSONObject(i).getString("CreateDate");
                            
                            // The "First" load adds items without notifying; later loads notify
                            // after each item so the visible list refreshes.
                            if(ConType.equals("First"))
                            {
                                bAdapter.add(item);
                            }else
                            {
                                bAdapter.add(item);
                                bAdapter.notifyDataSetChanged();
                            }
                   }
                }else
                {    
                       // The no-rows label is shown only when an empty page is not the last page,
                       // for example page 1 of 3.
                       if(nPageNo<nLastPageNo)
                       {
                          TextView tv = (TextView)findViewById(R.id.txtNoRow);
                          tv.setVisibility(View.VISIBLE);
                       }
               }
             }
         }catch (Exception e) 
         {
         }
    }
    
    @Override
    protected void onDestroy() 
    {
        // super.onDestroy() runs first, so the releases below work on the views of an already
        // destroyed activity.
        super.onDestroy();
        try
        {
            //Memory Release
            LinearLayout llyMainRoot = (LinearLayout)findViewById(R.id.llyMainRoot);
            RecycleUtils.unbindViewGroupReferences(llyMainRoot);
            RecycleUtils.recursiveRecycle(llyMainRoot);
            RecycleUtils.recursiveRecycle(getWindow().getDecorView());

            // bAdapter is recycled only when it is set, which releases the image views it
            // collected in getView.
            if(bAdapter != null)
                bAdapter.recycle();
            
            System.gc();
            RecycleUtils.clearApplicationCache(this, null);
            MemoryLog.logMemorySize(this);
                
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // The last step asks ActivityManager to restart this app's own package. Any failure in
            // the whole sequence is only logged, and only when AppConfig.Debuage is set.
            am.restartPackage(getPackageName());
        }catch(Exception e)
        {
            if(AppConfig.Debuage) Log.e("RIVS", getClass().getName()+" "+e.getStackTrace()[0].getMethodName()+"  ex:"+e.getMessage());
        }
    }
    
    
    
    /**
     * Plain holder for one paged row. GetWebData copies each field as text from the matching
     * column of "Table".
     */
    public class BoardListItems 
    {
        public String RowNo;
        public String BoardTitle;
        public String FilePath;
        public String Ido;
        public String BoardId;
        public String BoardCount;
        public String CommentCount;
        public String CreateDate;
        public String Type;
        public String MebermId;
    }
    
    public class BoardImage 
    {
        private String number;
        private String url;

        public String getNumber() {
            return number;
        }

        public String getUrl() {
            return url;
        }
        public void setNumber(String Num) {
            this.number = Num;
        }
        public void setUrl(String url) {
            this.url = url;
        }
    }
   
}
