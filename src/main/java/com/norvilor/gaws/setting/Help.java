/*
 * Builds an FAQ screen from a server list. onCreate inflates the layout, wires the back button,
 * reads the display density and shows a progress dialog. It then starts a thread that only posts
 * SetFaqData back to the UI thread, so the request in GetMobileFaqList and the building of views
 * both run on the UI thread before the dialog is dismissed. SetFaqData clears the root container
 * and calls AddFaqItem for each JSON entry. AddFaqItem appends a title row, a divider, a hidden
 * answer row and another divider. Tapping a title row toggles its answer through an "on"/"off" tag
 * and fixed id offsets.
 */
package com.norvilor.gaws.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;

import org.json.JSONArray;
import org.json.JSONObject;

public class Help extends Activity
{	
	/**
	 * Receives every generated row; SetFaqData clears it only after a list has been fetched.
	 */
	private LinearLayout llyFaqRoot;
	/**
	 * Shown in onCreate and dismissed right after SetFaqData returns; SetFaqData catches its own
	 * errors, so the dismiss is reached even when fetching fails.
	 */
	private ProgressDialog pd;
	/**
	 * Display density, used to turn dp sizes into pixels. At 2.0 the closed 11 by 14 dp arrow
	 * becomes 22 by 28 px.
	 */
	float scale;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.setting_help);
			
			Common.SetActivityData(this);
			
			PageInit();
			HeadButton();
			
			// Must be set before SetFaqData runs, because AddFaqItem multiplies every arrow and
			// title size by it.
			scale = getResources().getDisplayMetrics().density; 
			
			llyFaqRoot = (LinearLayout) findViewById(R.id.llyFaqRoot);
			
			pd = new ProgressDialog(this, R.style.NewLoading);
			Common.WD_ProgressBar(this, pd, true);
			
			// The background thread does no work of its own; it hands SetFaqData to the UI thread,
			// where the views must be created anyway.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							SetFaqData();
							pd.dismiss();
						}
					});
				}
			}).start();
		}
		catch (Exception e)
		{
			if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
		}
	}
	
	private void HeadButton()
	{
		try
		{
			((Button) findViewById(R.id.btnBack)).setOnClickListener(click);
		}
		catch (Exception e)
		{
			if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
		}
	}
	
	private void PageInit()
	{
		try
		{
			SetEvent();
		}
		catch(Exception e)
		{
			if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName() + " SetContent() : Ex=" + e.getMessage());
		}
	}
	
	private void SetEvent()
	{
	}
	
	private void SetFaqData()
	{
		try
		{
			// If the fetch fails, jArr is null and jArr.length() throws. The catch below then
			// leaves any existing views in place, because removeAllViews has not run yet.
			JSONArray jArr = GetMobileFaqList();
			llyFaqRoot.removeAllViews();
			for(int i = 0 ; i < jArr.length() ; i++)
			{
				// A missing "BoardTitle" or "BoardContent" key throws and stops the loop; rows
				// already added for earlier entries stay on screen.
				String strTitle = jArr.getJSONObject(i).getString("BoardTitle").toString();
				String strContent = jArr.getJSONObject(i).getString("BoardContent").toString();
				// The index becomes the position that AddFaqItem turns into view ids.
				AddFaqItem(strTitle, strContent, i);
			}
		}
		catch (Exception e)
		{
			if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
		}
	}
	
	/**
	 * Queries the FAQ list from the server, retrying while the response is empty.
	 * @return the "Table" array of the response, or null on failure
	 */
	private JSONArray GetMobileFaqList()
	{
		JSONArray jArr = null ;
		JSONObject jsonObject = null ;
		StringBuilder sbQuery = null;
		try
		{
			sbQuery = new StringBuilder();
			// The query has the form MT=GetMobileFaqList&PV=AP|`|<language code>; the "|`|" token
			// separates the two parameter values.
			String strUrl = AppConfig.srtDomain[1];
			String strToken = "|`|";
			String[] strProc = {"AP", Common.GetLanCode(Help.this)};
			String strQuery = String.format("MT=%s&PV=%s", "GetMobileFaqList", sbQuery.append(strProc[0]).append(strToken).append(strProc[1]));					
			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);     	

			// Counts retries after the first request. The alert appears once nCnt exceeds
			// WHILE_COUNT. With WHILE_COUNT 3, that is after the fourth retry, so five requests in
			// all.
			int nCnt = 0;
            while (Common.IsStringEmpty(strJson)) 
            {
                strJson = Common.SendHtmlPage(strUrl, strQuery, true);
                nCnt++;
                if (!Common.IsStringEmpty(strJson)) 
                {
                    break;
                } 
                else
                {
                    if (nCnt > AppConfig.WHILE_COUNT)
                    {
                    	// Shown on the UI thread, which this method runs on; the break leaves
                    	// strJson empty, so jArr stays null.
                    	AlertDialog.Builder alert = new AlertDialog.Builder( this );
 					 	alert.setTitle(getString(R.string.app_name));
 					 	alert.setMessage(getString(R.string.InfoConnectionError));
 					 	alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener()
 						 {
 							@Override
							public void onClick (DialogInterface dialog, int which)
 							{
 								
							}
 						 });
 					 	alert.setIcon(R.drawable.icon);
 					 	alert.show();
                        break;
                    }
                }
            }
            
            // The "Table" value is read as text and parsed again, so it is accepted whether the
            // server sends the array inline or as a JSON string.
            if (!Common.IsStringEmpty(strJson)) 
            {
                jsonObject = new JSONObject(strJson);
                jArr = new JSONArray(jsonObject.getString("Table"));
            }
		}
		catch (Exception e)
		{
			// Network or parse failures show the same connection-error alert as exhausted retries,
			// and the method returns null.
			if(AppConfig.Debuage)Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + e.getMessage());
			new AlertDialog.Builder(Help.this)
				.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.InfoConnectionError))
				.setPositiveButton(getString(R.string.Ok), null)
				.setIcon(R.drawable.icon)
				.show();
		}
		return jArr ;
	}
	
	/**
	 * Ids are derived from position: the title row gets 1000 + position, the answer row 1001 +
	 * position and the arrow 2000 + position. For position 2 these are 1002, 1003 and 2002. The
	 * listener reaches the answer row and the arrow by adding 1 and 1000 to the title id.
	 */
	private void AddFaqItem(String title, String content, int position)
	{
		LinearLayout llyTitle = new LinearLayout(getApplicationContext());
		LinearLayout llyContent = new LinearLayout(getApplicationContext());
		TextView txtTitle = new TextView(getApplicationContext());
		TextView txtContent = new TextView(getApplicationContext());
		TextView txtQ = new TextView(getApplicationContext());
		Button btnArrow = new Button(getApplicationContext());
		LinearLayout llySpace = new LinearLayout(getApplicationContext());
		LinearLayout llySpace1 = new LinearLayout(getApplicationContext());
		TextView txtContentA = new TextView(getApplicationContext());
		
		llyTitle.setOrientation(LinearLayout.HORIZONTAL);
		llyTitle.setPadding(10,0,5,0);
		llyTitle.setGravity(Gravity.CENTER_VERTICAL);
		llyTitle.setId(1000 + position);			
		llyTitle.setOnClickListener(new View.OnClickListener(){
			
			// Holds the opened answer row's id as text for the log call. It is a field because the
			// inner Runnable can only read fields or final locals. Opening position 2 logs "1003".
			String selectedVal = "0";

			// Toggles the answer row (id + 1) and its arrow button (id + 1000)
			@Override
			public void onClick(View v)
			{
				// The answer row starts with the tag "off" and visibility GONE in AddFaqItem, so
				// the first tap takes this branch.
				if(((LinearLayout) findViewById(v.getId() + 1)).getTag().equals("off"))
				{
			        selectedVal = (v.getId() + 1) + "";
			                
			       new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							Common.InsertMemberOperationLog(Help.this, "LSMAQS", selectedVal);
						}
					}).start();
					
					((LinearLayout) findViewById(v.getId() + 1)).setTag("on");
					((LinearLayout) findViewById(v.getId() + 1)).setVisibility(View.VISIBLE);
					
					// The open arrow swaps the width and height of the closed one: at density 1.5 it
					// is 21 by 16 px, at 2.0 28 by 22 px.
					android.widget.LinearLayout.LayoutParams lpb = new android.widget.LinearLayout.LayoutParams((int) (14 * scale), (int) (11 * scale));
					lpb.setMargins(0, 0, 10, 0);
					((Button) findViewById(v.getId() + 1000)).setLayoutParams(lpb);
					((Button) findViewById(v.getId() + 1000)).setBackgroundResource(R.drawable.list_open_arrow_off);
				}
				else
				{
					((LinearLayout) findViewById(v.getId() + 1)).setTag("off");
					((LinearLayout) findViewById(v.getId() + 1)).setVisibility(View.GONE);
					
					// Restores the closed arrow to the same 11 by 14 dp size and drawable it was
					// given in AddFaqItem.
					android.widget.LinearLayout.LayoutParams lpb = new android.widget.LinearLayout.LayoutParams((int) (11 * scale),(int) (14 * scale));
					lpb.setMargins(0, 0, 10, 0);
					((Button) findViewById(v.getId() + 1000)).setLayoutParams(lpb);
					((Button) findViewById(v.getId() + 1000)).setBackgroundResource(R.drawable.menu_icon_blit_01_xml);
				}
			}
		});
		
		txtQ.setText("Q. ");
        txtQ.setTextSize(15);
        txtQ.setTextColor(Color.parseColor("#00baff"));
		
		txtTitle.setGravity(Gravity.CENTER_VERTICAL);
		txtTitle.setText(title);
		txtTitle.setTextSize(15);
		txtTitle.setTextColor(Color.parseColor("#676767"));
		// The title row is 67 dp tall, which is 134 px at density 2.0.
		txtTitle.setHeight((int) (scale * 67));
		// Zero width with weight 1 gives the title all the space left after "Q. " and the arrow,
		// which keeps the arrow at the right edge.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		txtTitle.setLayoutParams(lp);
		
		btnArrow.setId(2000 + position);
		btnArrow.setBackgroundResource(R.drawable.menu_icon_blit_01_xml);
		android.widget.LinearLayout.LayoutParams lpb = new android.widget.LinearLayout.LayoutParams((int) (11 * scale), (int) (14 * scale));
		lpb.setMargins(0, 0, 10, 0);
		btnArrow.setLayoutParams(lpb);
		
		llyTitle.addView(txtQ);
		llyTitle.addView(txtTitle);
		llyTitle.addView(btnArrow);
		
		llyFaqRoot.addView(llyTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
		llySpace.setBackgroundColor(Color.parseColor("#D4D0CF"));
		// Dividers are a fixed 1 px high and are not scaled by density.
		llyFaqRoot.addView(llySpace, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		
		// Uses the same id and "off" tag that the title row's listener looks up and compares
		// against.
		llyContent.setId(1000 + position + 1);
		llyContent.setTag("off");
		llyContent.setOrientation(LinearLayout.VERTICAL);
		llyContent.setPadding(10,10,10,10);
		llyContent.setGravity(Gravity.CENTER_VERTICAL);
		llyContent.setVisibility(View.GONE);
		
		// The answer is parsed as HTML and then joined to "A. " as a plain string; tags and
		// entities become text, but styling spans are not kept.
		txtContent.setText("A. " + Html.fromHtml(content));
		txtContent.setTextSize(15);
		txtContent.setTextColor(Color.parseColor("#676767"));
		
		llyContent.addView(txtContent);
		llyFaqRoot.addView(llyContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		llySpace1.setBackgroundColor(Color.parseColor("#D4D0CF"));
		llyFaqRoot.addView(llySpace1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}
	
	/**
	 * Only btnBack is given this listener in this class. The menu branch logs on a background
	 * thread, then opens the options menu.
	 */
	View.OnClickListener click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				switch (v.getId())
				{
					case R.id.btnBack:
						finish();
						break;
					case R.id.btnMenu:
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								Common.InsertMemberOperationLog(Help.this, "LSMU", "");
							}
						}).start();
						openOptionsMenu();
						break;
				}
			}
			catch (Exception e)
			{
				if(AppConfig.Debuage)Log.e("RIVS", getClass().getName() + " OnClickListener() : Ex=" + e.getMessage());
			}
		}
	};
}
