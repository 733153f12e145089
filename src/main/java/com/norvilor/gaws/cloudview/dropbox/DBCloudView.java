/*
 * Shows the images of one Dropbox folder as a horizontal Gallery strip with a large preview above
 * it, after checking that a member is logged in. onCreate sends users without a stored member id
 * to MemberLogin; otherwise SetEvent binds widgets and listeners, and SetContent starts a worker
 * thread. On that thread, GetDataFilepaths lists the folder through DropboxUtil, downloads the
 * first file and checks its name against the member id or the admin flag, and then a
 * DBCloudViewAdapter is installed on the UI thread. Gallery selection and touch listeners share
 * position, swipe and timing fields to drive a delayed full-image load, swipes on the preview and
 * a tap that toggles the menus. The share dialog saves the previewed bitmap or sends it with an
 * ACTION_SEND_MULTIPLE intent.
 */
package com.norvilor.gaws.cloudview.dropbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.cloudview.lazylist.ImageLoader;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.utils.CaptureImage;
import com.norvilor.gaws.utils.PreferencesInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class DBCloudView extends Activity{
	private String Tag = "loview";
	private String strMemberId = null;
	private ArrayList<DBCloudViewItems> arrItems = null;
	private File[] _fileList = null;
	private DBCloudViewAdapter oAdapter = null;
	private int nScreenSize = 60;
	private int nScreenPage = 0;
	/**
	 * Swipe direction written by both touch listeners: "LEFT" when the finger moved to a larger x
	 * since the last move event, "RIGHT" when it moved to a smaller x.
	 */
	private String strMotionEvent = "";
	private Boolean isPaging = false;
	private String strFolderPath = null;
	/**
	 * File paths or URLs from DropboxUtil, indexed by gallery position; null means "not listed
	 * yet", and SetRefresh sets it to null to force a new listing.
	 */
	private ArrayList<String> _arrFolders = null;
	/**
	 * Makes the list get sorted once per load; SetRefresh clears it so a reload sorts again.
	 */
	private Boolean bIsFoldersSorting = false;
	private Boolean isLoading = false;
	private DropboxUtil oDropboxUtil = null;
	private Thread thSelect = null;
	
	
	/**
	 * Position recorded at the end of onItemSelected; the delayed loader compares it with its own
	 * position to tell whether the selection has moved on.
	 */
	public static int nPrevPosition = 0;
	/**
	 * Updated on every selection, including the ones a fling passes through; the swipe code uses
	 * it to pick the next or previous item.
	 */
	public static int nCurrentPosition = 0;
	
	/**
	 * Sized to the number of entries when the folder is first listed.
	 */
	public static ImageView[] arrImageScreen = null;
	/**
	 * Set to false while a selection is settling and to true once the delayed check confirms it.
	 */
	public static Boolean isDownload = true;
	public ImageLoader imageLoader;
	
	
	
	private TextView txtTitle;
	
	//-----------WIDGET ---------------
	private Gallery galView;
	private LinearLayout llyBottomGroup;
	private LinearLayout llyDeleteTemp;
	private Button btnRefresh;
	/**
	 * Large preview view; its tag "Full" or "Base" records which way the next tap toggles the
	 * menus.
	 */
	public static ImageView isBaseImage;
	
	private RelativeLayout rlyBottomButtonGroup;
	//-----------------------------------
	private ProgressDialog pd;
	
	
	
	//--- SWIPE EVENT -------
	private float downX;
	/**
	 * Last x seen in ACTION_MOVE; both touch listeners share it, along with nLockCount.
	 */
	private int prevX;
	private float upX;
	
	
	/**
	 * Recreated empty each time SetEvent runs.
	 */
	public static ArrayList<Object[]> arrDelFileName = null;
	/**
	 * Time of the last ACTION_DOWN on the preview; ACTION_UP compares against it to detect a short
	 * tap.
	 */
	Date dtAddTime;

	private int nDataCount = 0;
	public int COMPARETYPE_NAME = 0;
	public int COMPARETYPE_DATE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.cloudview_dropbox_dbcloudview);
			Common.SetActivityData(DBCloudView.this);
			// With no stored member id, only the login alert is shown. Its OK button opens
			// MemberLogin and finishes this screen, so SetEvent and SetContent never run.
			if(Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, getApplicationContext()))){
				AlertDialog.Builder alert = new AlertDialog.Builder(DBCloudView.this);
				alert.setTitle(getString(R.string.app_name));
				alert.setMessage(getString(R.string.CommonCanUseLogin));
		    	alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(getApplicationContext(), MemberLogin.class));
						finish();
					}
		    	});
		   	 	alert.setIcon(R.drawable.icon);
			   	alert.show();
			}else{
				// SetEvent must run first: the thread that SetContent starts uses galView and
				// txtTitle, which SetEvent looks up.
				SetEvent();
				SetContent();
			}
		}catch(OutOfMemoryError ex){
			if(AppConfig.Debuage)
				Log.e("MA", getClass().getName() + "onCreate"+ "  ex:" + ex.getMessage());
		}catch(Exception ex) { 			
			if(AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "onCreate", ex.toString());
		} 
	}
	
	private void SetEvent(){
		try {
			arrDelFileName = new ArrayList<Object[]>();
			
			galView = (Gallery)findViewById(R.id.galView);
			txtTitle = (TextView)findViewById(R.id.txtTitle);
			isBaseImage = (ImageView)findViewById(R.id.isBaseImage);
			btnRefresh = (Button)findViewById(R.id.btnRefresh);
			rlyBottomButtonGroup = (RelativeLayout) findViewById(R.id.rlyBottomButtonGroup);
			llyBottomGroup = (LinearLayout)findViewById(R.id.llyBottomGroup);
			
			findViewById(R.id.btnBack).setOnClickListener(click);
			findViewById(R.id.btnRefresh).setOnClickListener(click);
			btnRefresh.setOnClickListener(click);
			findViewById(R.id.btnPublicToExtender).setOnClickListener(click);
			
			
			// The initial tags are read later: "Full" by SetAllMenuAnim and "Select" by
			// SetBottomMenuAnim.
			isBaseImage.setTag("Full");
			btnRefresh.setTag("Select");
			
			// Selection callbacks fire for every item a fling passes, so onItemSelected runs many
			// times per fling; the 80 ms delay below keeps the full image load to the item where
			// the fling stops.
			galView.setCallbackDuringFling(true);
			galView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try{
						// llyDeleteTemp holds the last highlighted item root; it is reset to the
						// unselected background before the new root is marked, so only one item
						// shows as selected.
						if(llyDeleteTemp != null)
							llyDeleteTemp.setBackgroundResource(R.drawable.round_blackbox_noseleted);
						
						LinearLayout llyMainRoot = (LinearLayout) view.findViewById(R.id.llyMainRoot);
						llyMainRoot.setBackgroundResource(R.drawable.round_blackbox_seleted);
						llyDeleteTemp = llyMainRoot;
					}catch(Exception ex){
						if(AppConfig.Debuage)
							Common.SetErrorLog(getClass().getName(), "setOnItemClickListener ", ex.getMessage());
					}
		        }
			});
			
			galView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
		        	nCurrentPosition = position;
		        	
		        	try{
		        		final ImageView ivScreen = (ImageView)view.findViewById(R.id.ivScreen);
		        		final ProgressBar pb = (ProgressBar)view.findViewById(R.id.pb);
		        		// The new position has not been confirmed yet, so the flag is cleared
		        		// until the delayed runnable decides.
		        		isDownload = false;
		        		
		        		// Load the full image only if the selection is still on this item after the delay
		        		Runnable runTime = new Runnable() {
							public void run() {
		        				// nPrevPosition is set to this position later in this same call,
		        				// so after 80 ms it still matches only if no newer selection has
		        				// happened. Example: a fling selects 3, 4 and 5 within 80 ms; the
		        				// runnables for 3 and 4 see 5 and skip, and only 5 loads.
		        				if(nPrevPosition == position){
									isDownload = true;
									// The size check guards against the list having been replaced
									// by a refresh during the delay.
									if(_arrFolders != null && _arrFolders.size() > position)
										imageLoader.DisplayImage(_arrFolders.get(position), ivScreen,  pb,0);
								}
	        					else { isDownload = false; }
							}
						};
						// The Handler is created on the UI thread, where selection callbacks run,
						// so the runnable and DisplayImage run there too.
						new Handler().postDelayed(runTime, 80);

						// The thumbnail drawable is copied to the preview at once, so the large
						// view changes before the full image arrives.
						Drawable dSc = ivScreen.getDrawable();
						if (dSc != null) {
							isBaseImage.setImageDrawable(ivScreen.getDrawable());
						}
		        	
			        	//------ Thumnail evnet -----------
						if(llyDeleteTemp != null)
							llyDeleteTemp.setBackgroundResource(R.drawable.round_blackbox_noseleted);
						
						LinearLayout llyMainRoot = (LinearLayout) view.findViewById(R.id.llyMainRoot);
						llyMainRoot.setBackgroundResource(R.drawable.round_blackbox_seleted);
						llyDeleteTemp = llyMainRoot;
			            // ---------------------------------------------
					
						if(imageLoader == null)
							imageLoader = new ImageLoader(getApplicationContext());
						// The rest of this block, including recording nPrevPosition, is skipped
						// when the adapter is empty.
						if(oAdapter.getCount() >= 1){
							try{
								Drawable dTemp = ivScreen.getDrawable();
								if (dTemp != null) {
									isBaseImage.setImageDrawable(dTemp);
								}
							}catch(Exception ex){
							}
							
							if(view != null){
								// The tag holds the file name; the text between its last '_' and
								// its last '.' is parsed as yyyyMMddHHmmssSSS. Example: for a name
								// p_q_X.png, X is reformatted. A name without those characters
								// makes substring throw, and the outer catch logs it.
								if(ivScreen.getTag() != null){
									String strFileName = ivScreen.getTag().toString();
									int nStart = strFileName.lastIndexOf("_")+1;
									int nEnd = strFileName.lastIndexOf(".");
									strFileName = Common.GetDateFormatToString(strFileName.substring(nStart, nEnd), "yyyyMMddHHmmssSSS", "yyyy-MM-dd HH:mm:ss");
									((TextView)findViewById(R.id.txtImageTime)).setText(" (" +strFileName +")");
								}
			//					gal 의 index 를 등록	
								nPrevPosition =  position;
							}
						}
					}catch(Exception ex){
						if(AppConfig.Debuage)
							Common.SetErrorLog(getClass().getName(), "setOnItemSelectedListener", ex.getMessage());
					}
		        }
		 
		        @Override
		        public void onNothingSelected(AdapterView<?> arg0) {
		        }
		    });
			
			galView.setOnTouchListener(onThumbnailTouch);
			isBaseImage.setOnTouchListener(onBaseImageTouch);
		}catch(OutOfMemoryError ex){
			if(AppConfig.Debuage)
				Log.e("MA", getClass().getName() + "SetEvent"+ "  ex:" + ex.getMessage());
		} catch (Exception ex) { 
			if(AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "SetEvent", ex.toString());
		} 
	}
	
	
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View view)  {
			final int id = view.getId();
			switch (id) {
				case R.id.btnBack:
					finish();
				break;
				case R.id.btnRefresh:
					SetRefresh();
				break;
				case R.id.btnPublicToExtender:
					if(isBaseImage.getDrawable() != null)
						ViewShareDialog(((BitmapDrawable)isBaseImage.getDrawable()).getBitmap());
				break;
			}
		}
	};
	
	private Boolean isEvent = true;
	private Boolean bIsTouchDown = false;
	private int nLockCount = 0;
	private Boolean bIsClick = false;
	/**
	 * Only records swipe direction over the strip; it returns false so the Gallery still scrolls
	 * on its own.
	 */
	private View.OnTouchListener onThumbnailTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			try{
				if(oAdapter.getCount() >= 1){
					if(v == galView){
						switch(event.getAction()) {
							case MotionEvent.ACTION_UP:
								nLockCount = 0;
							break;
							case MotionEvent.ACTION_MOVE:
								int x = (int)event.getX();
								
								// nLockCount counts move events since the last ACTION_UP. The
								// first move only stores prevX, because there is no earlier x to
								// compare with.
								if(nLockCount > 0){
									if(x > prevX)
										strMotionEvent = "LEFT";
									else if(x < prevX)
										strMotionEvent = "RIGHT";
								}
								
								prevX = x;
								nLockCount = nLockCount+1;
							break;
						}
					}
				}
			}catch(Exception ex){}
			return false;
		}
	};
	
	private View.OnTouchListener onBaseImageTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			
			// When the adapter has items, every event on the preview is consumed (returns true),
			// so the view itself never handles these touches.
			if(v == isBaseImage){
				if(oAdapter.getCount() >= 1){
					switch(event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							dtAddTime= Calendar.getInstance().getTime();
						break;
					
						case MotionEvent.ACTION_UP:
							nLockCount = 0;
							// A short tap toggles the header and bottom menus
							Date dtCurrentLastTime = Calendar.getInstance().getTime();
							// A press shorter than 90 ms between down and up counts as a tap and
							// toggles the header and bottom menus.
							if((dtCurrentLastTime.getTime() - dtAddTime.getTime()) < 90)
								SetAllMenuAnim();
						break;
						case MotionEvent.ACTION_MOVE:
							int x = (int)event.getX();
							
							if(nLockCount > 0){
								if(x > prevX)
									strMotionEvent = "LEFT";
								else if(x < prevX)
									strMotionEvent = "RIGHT";
							}
							
							prevX = x;
							// The item is changed only on the third move event of a gesture, so
							// one swipe moves at most one item. Example: with 5 items and current
							// position 4, "RIGHT" is blocked because 4 < 4 fails.
							if(nLockCount == 2){
								if(bIsTouchDown == false && strMotionEvent.equals("RIGHT") && nCurrentPosition < oAdapter.getCount()-1){
									SetMoveItemToRight();
								}
								else if(bIsTouchDown == false && strMotionEvent.equals("LEFT") &&  nCurrentPosition < oAdapter.getCount()){
									SetMoveItemToLeft();
								}
							}
							nLockCount = nLockCount+1;
						break;
					}
					return true;
				}
			}
			return false;
		}
	};
		
	/**
	 * Runs on the worker thread from SetContent. Any failure, including get(0) on an empty
	 * listing, leaves _arrFolders as an empty list and closes the progress dialog through
	 * GetFilePath.
	 */
	private void GetDataFilepaths(){
		try{
			
			if(oDropboxUtil==null) oDropboxUtil = new DropboxUtil(DBCloudView.this);
			// Listing happens only when the list is null, so repeated calls reuse the earlier
			// result.
			if(_arrFolders == null){
				_arrFolders = oDropboxUtil.GetFolderListArrary(strFolderPath,true);
				arrImageScreen = new ImageView[_arrFolders.size()];
			}
			String 	strUrl = _arrFolders.get(0);
			String strFileName = strUrl.substring(strUrl.lastIndexOf("/")+1);
			// Only the first entry is downloaded; its name alone decides access to the whole
			// folder.
			File file = oDropboxUtil.GetFileDownload(strUrl,strFileName);
			Log.i("MA", "file ===="+file.getName());
			String strMemberId = PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, getApplicationContext());

			// Non-admin members may only view folders whose first file carries their member id as a
			// whole '_'-separated part of its name
			if(PreferencesInfo.GetPreferences("AdminYN", getApplicationContext()).equals("Y") || ("_" + file.getName()).contains("_" + strMemberId + "_")) {
				SetDisplay("NO_DATA",false);
				runOnUiThread(new Runnable() {
					public void run() {
						Intent oIntent = getIntent();
						oAdapter = new DBCloudViewAdapter(getApplicationContext(), _arrFolders,DBCloudView.this);
						galView.setAdapter(oAdapter);
						if(oIntent != null)
							txtTitle.setText(oIntent.getStringExtra("Title"));
					}
				});
				
			} else {
				// On denial the list is emptied, so the adapter that SetContent builds next shows
				// nothing.
				_arrFolders = new ArrayList<String>();
				runOnUiThread(new Runnable() {
					public void run() {
						SetDisplay("NO_DATA",true);
						if(pd != null)
							pd.dismiss();
					}
				});
			}
			
			if(!bIsFoldersSorting){
				_arrFolders = Common.SetSoring(_arrFolders,false);
				bIsFoldersSorting =true;
			}
			
			if(_arrFolders != null && _arrFolders.size() > 0)
				GetFilePath(true);
		}catch(OutOfMemoryError ex){
			if(AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "GetDataFilepaths OutOfMemoryError", ex.toString());
			_arrFolders = new ArrayList<String>();
			GetFilePath(true);
		}catch(Exception ex){ 
			if(AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "GetDataFilepaths", ex.toString());
			_arrFolders = new ArrayList<String>();
			GetFilePath(true);
		}
	}
	
	/**
	 * Only dismisses the progress dialog on the UI thread; the flag argument is not read.
	 */
	private void  GetFilePath(Boolean isFirst){
		try{
			runOnUiThread(new Runnable() {
				public void run() {
					if(pd != null)
						pd.dismiss();
				}
			});
		}catch(Exception ex){
		}
	}
	
	
	/**
	 * Shows the progress dialog and does the listing and download off the UI thread.
	 */
	private void SetContent(){
		pd = new ProgressDialog(this);
		Common.WD_ProgressBar(this, pd, false);
		
		strMemberId = PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, getApplicationContext());
		arrItems = new ArrayList<DBCloudViewItems>();
		new Thread(new Runnable() {
			public void run() {
				Intent oIntent = getIntent();
				if(oIntent != null)
					strFolderPath = getIntent().getStringExtra("FolderPath");
				
				GetDataFilepaths();
				runOnUiThread(new Runnable() {
					public void run() {
						// Builds the adapter again after GetDataFilepaths returns, so the gallery
						// ends up with the final list, whether sorted or emptied on denial or
						// failure.
						oAdapter = new DBCloudViewAdapter(getApplicationContext(), _arrFolders,DBCloudView.this);
						galView.setAdapter(oAdapter);
						if(oIntent != null)
							txtTitle.setText(oIntent.getStringExtra("Title"));
					}
				});
			}
		}).start();
	}
	
	/**
	 * Shows the bottom button group with one slide when the refresh button's tag is "Select", and
	 * hides it with the other slide otherwise.
	 */
	private void SetBottomMenuAnim(){
		Common oCommon = null;
		try{
			oCommon = new Common();
			if(btnRefresh.getTag().toString().equals("Select")){
				SetDisplay("BOTTOM_GROUP", true);
				oCommon.SetViewTransAnim(llyBottomGroup, 500, true, 0, 0, 0.35f, 0);
			}else{
				SetDisplay("BOTTOM_GROUP", false);
				oCommon.SetViewTransAnim(llyBottomGroup, 500, true, 0, 0, 0, 0.03f);
			}
		}catch(Exception ex){
			if(AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "SetBottomMenuAnim", ex.getMessage());
		}
	}
	
	private void SetAllMenuAnim(){
		Common oCommon = null;
		try{
			oCommon = new Common();
			btnRefresh.getTag().toString();
			float fBottomOfftion = 1.0f;
			// "Full" means the menus are showing: this tap slides the bottom group and the header
			// out and switches the tag to "Base"; the next tap reverses both.
			if(isBaseImage.getTag().toString().equals("Full")){
				isBaseImage.setTag("Base");
				oCommon.SetViewTransAnim(llyBottomGroup, 700, true, 0, 0, 0, fBottomOfftion);
				SetHeadAnim("Full");
			}else{
				isBaseImage.setTag("Full");
				oCommon.SetViewTransAnim(llyBottomGroup, 700, true, 0, 0, fBottomOfftion, 0);
				SetHeadAnim("Base");
			}
		}catch(Exception ex){
			if(AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "SetBottomMenuAnim", ex.getMessage());
		}
	}
	
	/**
	 * Slides the header by its own height: "Full" moves it from 0 up to -1 (fully above itself),
	 * and any other type moves it back from -1 to 0.
	 */
	private void SetHeadAnim(final String type){
		try {
			float nStart = 0;
			float nEnd = 0;
			if(type.equals("Full")){
				nStart = 0;
				nEnd = -1.0f;
			}else{
				nStart = -1.0f;
				nEnd = 0;
			}
			TranslateAnimation ani = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, nStart,
					Animation.RELATIVE_TO_SELF, nEnd);
			// Keeps the header at its end offset after the animation instead of snapping back.
			ani.setFillAfter(true);
			ani.setDuration(700);
	
			findViewById(R.id.rlyHead).startAnimation(ani);
			ani.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// When sliding in, the header must be visible as the animation starts; when
					// sliding out, it is hidden only at the end so the motion can be seen.
					if(!type.equals("Full"))
						SetDisplay("HEADER_VIEW", true);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if(type.equals("Full"))
						SetDisplay("HEADER_VIEW", false);
					else
						SetDisplay("HEADER_VIEW", true);
				}
			});
		} catch (Exception ex) {
			if(AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "SetHeadAnim", ex.getMessage());
		}
	}
	
	/**
	 * Order matters: _arrFolders must be null and the sort flag cleared before SetContent, so
	 * GetDataFilepaths lists and sorts again instead of reusing the old list.
	 */
	private void SetRefresh(){
		try{
			nScreenPage = 0;
			_arrFolders = null;
			bIsFoldersSorting = false;
			
			SetDeleteAllGalleryAdapter();	// Adapter 삭제
			
			SetContent();
		}catch(Exception ex){
			if(AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "SetRefresh", ex.toString());
		}
	}
	
	private void SetMoveItemToRight(){
		try {
			// No upper bound is checked here; the swipe handler only calls this below the last
			// position.
			galView.setSelection(nCurrentPosition + 1, true);
		}  catch (Exception ex) {
			if(AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "SetMoveItemToRight", ex.getMessage());
		}
	}
	
	private void SetMoveItemToLeft(){
		try {
			if(nCurrentPosition > 0)
				galView.setSelection(nCurrentPosition - 1, true);
		}  catch (Exception ex) {
			if(AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "SetMoveItemToLeft", ex.getMessage());
		}
		
	}
	
	/**
	 * Releases adapter resources with recycle before clearing its data; a null adapter or list
	 * throws, and the catch logs it.
	 */
	private void SetDeleteAllGalleryAdapter(){
		try{
			
			oAdapter.recycle();
			oAdapter.clear();
			arrItems.clear();
			galView.invalidate();
			
		}catch(Exception ex){
			
			if(AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "SetDeleteAllGalleryAdapte", ex.toString());
			
		}
	}
	
	

	
	/**
	 * Builds a title-less dialog with a transparent window background, offering save, send or
	 * cancel for the bitmap passed in; each choice dismisses the dialog.
	 */
	private void ViewShareDialog(final Bitmap img){
		try {

			final Dialog shareMenuDialog = new Dialog(DBCloudView.this);
			View innerView = getLayoutInflater().inflate(
					R.layout.cloudview_local_localview_share, null);

			shareMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			Drawable d = new ColorDrawable(Color.TRANSPARENT);
			d.setAlpha(50);
			shareMenuDialog.getWindow().setBackgroundDrawable(d);

			shareMenuDialog.setContentView(innerView);

			LinearLayout llySaveImage = (LinearLayout) innerView
					.findViewById(R.id.llySaveImage);
			llySaveImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SetScreenImageSave(img);
					Toast.makeText(DBCloudView.this,
							getResources().getString(R.string.SavedImage), Toast.LENGTH_LONG)
							.show();
					shareMenuDialog.dismiss();
				}
			});

			LinearLayout llySendImage = (LinearLayout) innerView.findViewById(R.id.llySendImage);
			llySendImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SetSendScreenImageToMail(img);
					shareMenuDialog.dismiss();

				} // end onClick
			}); // end click

			LinearLayout llyCancel = (LinearLayout) innerView.findViewById(R.id.llyCancel);
			llyCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					shareMenuDialog.dismiss();
				} // end onClick
			}); // end click

			shareMenuDialog.show();

		}catch (Exception ex) {
			if(AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "ViewStorageDialog", ex.toString());
		}
	}
	
	/**
	 * Gets a path for the bitmap from CaptureImage.GetScreenShotPath and passes it to
	 * UpdateMediaScanFile.
	 */
	private void SetScreenImageSave(Bitmap bitmap){
		CaptureImage oCap = null;
		
		try {
			oCap = new CaptureImage();
			String strFilePath = CaptureImage.GetScreenShotPath(bitmap,0);
			oCap.UpdateMediaScanFile(getApplicationContext(), strFilePath);
		} catch (OutOfMemoryError ex) {
			if(AppConfig.Debuage)
				Log.e("MA", getClass().getName() + "SetScreenImageSave"+ "  ex:" + ex.getMessage());
		} catch (Exception ex) {
			if(AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "SetScreenImageSave", ex.toString());				
		}
	}
	
	private void SetSendScreenImageToMail(Bitmap img){
		Intent emailIntent = null;
		CaptureImage oCap = null;

		try {
			emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			emailIntent.putExtra(Intent.EXTRA_TEXT, "WatchDoing..");
			emailIntent.setType("application/image");
	
			ArrayList<Uri> arrUri = new ArrayList<Uri>();
			
			// The bitmap is saved first, then GetScreenShotPath is called again for the path that
			// is attached.
			SetScreenImageSave(img);
			oCap = new CaptureImage();
			String strFilePath = CaptureImage.GetScreenShotPath(img,0);
			
			Uri uri = Uri.parse("file:///" + strFilePath.replace("/mnt/", ""));
			arrUri.add(uri);
			
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrUri);
	
			// Starting another activity stops this one, and onStop finishes it.
			startActivity(emailIntent);
		} catch (Exception ex) {
			if(AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "SetSendScreenImageToMail", ex.toString());
		}
	}
	
	
	/**
	 * Sorts by full path in case-sensitive String order and returns new File objects for the
	 * sorted paths; an empty array gives an empty array.
	 */
	public File[] sortFileList(File[] files){
		ArrayList<String> allFiles=new ArrayList<String>();
		
		for(int index=0;index < files.length ;index++){
			File afile=new File(files[index].toString());
			allFiles.add(afile.getPath());
		}

		Collections.sort(allFiles);
		ArrayList<File> x=new ArrayList<File>();

		for(int i=0;i<allFiles.size();++i){
		  x.add(new File(allFiles.get(i)));
		}

		File[] fSorted = x.toArray(new File[0]);
		return fSorted;
		}
	
	
	
	/**
	 * Orders files by name in descending order, ignoring case, because f2 is compared with f1; for
	 * example, "b.jpg" comes before "A.jpg".
	 */
	public class SortFileName implements Comparator<File> {
        public int compare(File f1, File f2) {
        	int nResult = 0;
        	
        	try{
        		return f2.getName().compareToIgnoreCase(f1.getName());
        	}catch(Exception ex){
        		if(AppConfig.Debuage)
            		Common.SetErrorLog(getClass().getName(), "SortFileName", ex.toString());
        	}
        	return nResult;
        }
    }
	
	/**
	 * Compares the numbers between the last '_' and the last '.' numerically, not as text.
	 * Example: "x_12.jpg" against "x_9.jpg" gives true; equal numbers give false; a parse failure
	 * returns the default true.
	 */
	private Boolean CompareToFile(File file1, File file2){
		Boolean bResult = true;
		
		try{
			String strFileName = file1.getName();
			int nStart = strFileName.lastIndexOf("_")+1;
			int nEnd = strFileName.lastIndexOf(".");
			long nFileNum = Long.parseLong(strFileName.substring(nStart, nEnd));
			
			strFileName = file2.getName();
			nStart = strFileName.lastIndexOf("_")+1;
			nEnd = strFileName.lastIndexOf(".");
			long nFileNum2 = Long.parseLong(strFileName.substring(nStart, nEnd));
			
			if(nFileNum > nFileNum2) bResult = true;
			else bResult = false;
			
		}catch(Exception ex){
			if(AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "CompareToFile", ex.toString());
		}
		return bResult;
	} 
	
	/**
	 * value must be a Boolean; any other type throws ClassCastException, which is logged, and an
	 * unknown type changes nothing.
	 */
	private void SetDisplay(String type, Object value) {
		try {
			if (type.equals("NO_DATA")) {
				if ((Boolean) value)
					((TextView) findViewById(R.id.txtNoData)).setVisibility(View.VISIBLE);
				else
					((TextView) findViewById(R.id.txtNoData)).setVisibility(View.GONE);
			} else if (type.equals("BOTTOM_GROUP")) {
				if ((Boolean) value)
					rlyBottomButtonGroup.setVisibility(View.VISIBLE);
				else
					rlyBottomButtonGroup.setVisibility(View.GONE);
			} else if (type.equals("HEADER_VIEW")) {
				if ((Boolean) value)
					findViewById(R.id.rlyHead).setVisibility(
							View.VISIBLE);
				else
					findViewById(R.id.rlyHead).setVisibility(View.GONE);
			}
		} catch (OutOfMemoryError ex) {
			if (AppConfig.Debuage)
				Log.e("MA", getClass().getName() + "SetDisplay"
						+ "  ex:" + ex.getMessage());
		} catch (Exception ex) {
			if (AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "SetDisplay",
						ex.toString());
		}
	}
		
	@Override
    protected void onDestroy() {
		super.onDestroy();
		
		try {
			// Releases the adapter's resources and cache, then drops the reference.
			if(oAdapter != null){
				oAdapter.recycle();
				oAdapter.SetCachClear();
				oAdapter = null;
			}
		}catch (Exception e) {
			if(AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "onDestroy", e.getMessage() + "");
		}
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		
		try {
			if(arrItems != null){
				arrItems.clear();
				arrItems = null;
			}
			// The activity finishes whenever it stops, so leaving the screen for any reason ends
			// it instead of keeping it in the back stack.
			finish();
		}catch (Exception e) {
			if(AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "onDestroy", e.getMessage() + "");
		}
	}
	
	/**
	 * Holder for one image's thumbnail, preview drawable, file name, creation time and path.
	 */
	public class DBCloudViewItems{
		public Bitmap imgThumbnail;
		public Drawable imgScreen;
		public String fileName;
		public String createTime;
		public String filePath;
	}
	
	
	
}
