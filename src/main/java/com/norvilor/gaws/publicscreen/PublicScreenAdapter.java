/*
 * Fills a list of shared screens, one new row per item, and handles taps and long presses on those
 * rows. getView binds the texts, a downloaded thumbnail or a lock image, the type and category
 * icons, and attaches listeners. Tapping an item with status "R" stores it in oSelItem, then opens
 * it through StartDetail, either directly or after the password dialog wired by SetDialogEvent. On
 * mobile data, StartDetail first asks through DataAlertDialog. In the "M" tab a long press opens
 * DeleteDialog, which sends a removal request through SaveBookmarkWithLog and passes the result to
 * PublicScreenList_new.
 */
package com.norvilor.gaws.publicscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.model.ScreenItemClass;
import com.norvilor.gaws.screen.PasswordDialog;
import com.norvilor.gaws.screen.ScreenSubDetailView;
import com.norvilor.gaws.utils.ImageDownloader;
import com.norvilor.gaws.utils.NetworkUtil;
import com.norvilor.gaws.utils.PreferencesInfo;
import com.norvilor.gaws.utils.RecycleUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class PublicScreenAdapter extends ArrayAdapter<ScreenItemClass> {
	
	/**
	 * recycle() hands each view in this public set to RecycleUtils.recursiveRecycle.
	 */
	public Set<View> mRecycleSet = new HashSet<View>();
	private int curWidth=0;
	/**
	 * Only the value "M" changes getView: it shows the ON indicator for active screens and adds
	 * long-press deletion.
	 */
	private String  selectedTab = "R";
	private Context mContext;
	private int mResource;
	private ArrayList<ScreenItemClass> mList;
	private LayoutInflater mInflater;
	private ImageDownloader mImgDownloader;
	private boolean longClickPress = false;
	/**
	 * Item last tapped with status "R". The password check, StartDetail and DataAlertDialog all
	 * read it, so it must be set before any of them runs.
	 */
	ScreenItemClass oSelItem;
	/**
	 * The password dialog is kept in a field because SetDialogEvent looks up its views after the
	 * click handler has created it.
	 */
	PasswordDialog pwdDialog;
	EditText etxtPwd;
	EditText etxtPwd1;
	TextView btnOk;
	TextView btnCancel;
	Dialog dataAlertDialog;
	Dialog delete_Alert;
	TextView btnRemove;
	TextView btnDeleteCancel;
	
	/**
	 * Without a selectedTab argument the tab stays "R", so rows built by this adapter get no ON
	 * indicator and no long-press delete.
	 */
	public PublicScreenAdapter(Context context, int layoutResource, ArrayList<ScreenItemClass> objects) {
        super(context, layoutResource, objects);
        mContext = context;
        mResource = layoutResource;
        mList = objects;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImgDownloader = new ImageDownloader();
	}
	public PublicScreenAdapter(Context context, int layoutResource, ArrayList<ScreenItemClass>objects, int curWidth) {
        super(context, layoutResource, objects);
        mContext = context;
        mResource = layoutResource;
        mList = objects;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImgDownloader = new ImageDownloader();
        this.curWidth=curWidth;
	}
	public PublicScreenAdapter(Context context, int layoutResource, ArrayList<ScreenItemClass>objects, int curWidth, String selectedTab) {
        super(context, layoutResource, objects);
        mContext = context;
        mResource = layoutResource;
        mList = objects;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImgDownloader = new ImageDownloader();
        this.curWidth=curWidth;
        this.selectedTab = selectedTab;
    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(mResource, null);
        }

        // A new row is inflated from mResource on every call, whatever convertView holds.
        View view = mInflater.inflate(mResource, null);
        
		final ScreenItemClass oItem = mList.get(position);
        
		if( oItem != null ){

			TextView txtScreenTitle = (TextView)view.findViewById(R.id.txtScreenTitle);
			TextView txtCategory = (TextView)view.findViewById(R.id.txtCategory);
			TextView txtViewerCnt = (TextView)view.findViewById(R.id.txtViewerCnt);
			TextView txtLastExcuteDate = (TextView)view.findViewById(R.id.txtLastExcuteDate);
			ImageView ivScreenType = (ImageView)view.findViewById(R.id.ivScreenType);
			
			txtScreenTitle.setText(oItem.GetTitle());
			txtCategory.setText(oItem.GetCategoryName());
			txtViewerCnt.setText(oItem.GetConnectionCount());
			txtLastExcuteDate.setText(Common.DateConverter(mContext, oItem.GetLastExcuteDate() ));
			
			// Screens without a password show a thumbnail whose URL is the relay URL followed by
			// the agent key and ".jpg". For example, Relay2Url "R/" and key "K1" give "R/K1.jpg".
			if(Common.IsStringEmpty(oItem.GetScreenPassword())){
				String ThumbnailUrl = oItem.GetRelay2Url()+oItem.GetAgentKey()+".jpg";
	    		//Start Loading image
	    		ImageView imgScreen = (ImageView)view.findViewById(R.id.ivThumbnail);
	    		mImgDownloader.download(ThumbnailUrl, imgScreen);
			
	    		view.findViewById(R.id.ivThumbnail).setVisibility(View.VISIBLE);
	    		view.findViewById(R.id.ivNoImage).setVisibility(View.GONE);
	    		
			} else {
				view.findViewById(R.id.ivThumbnail).setBackgroundResource(R.drawable.list_img_secretimg_01);
				
				// Password-protected screens show a fixed lock image sized 40 x 55 dp with a 12 dp
				// top margin. At density 2.0 this becomes 80 x 110 px with a 24 px margin. The
				// cast requires mContext to be an Activity.
				DisplayMetrics outMetrics = new DisplayMetrics();
            	((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(outMetrics); 
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int)(40*outMetrics.density), (int)(55*outMetrics.density));
            	params.setMargins(0, (int)(12*outMetrics.density), 0, 0);
            	view.findViewById(R.id.ivThumbnail).setLayoutParams(params);
	    		view.findViewById(R.id.ivThumbnail).setVisibility(View.VISIBLE);
	    		view.findViewById(R.id.ivNoImage).setVisibility(View.GONE);
			}
			
			// Only type "M" swaps the type icon; any other value keeps the icon set in the layout.
			if(oItem.GetScreenType().equals("M") ){
				ivScreenType.setBackgroundResource(R.drawable.list_prev_icon_01_02);
			}
			
    		ImageView ivCategoryIcon = (ImageView)view.findViewById(R.id.ivCategoryIcon);


			// An icon name that cannot be resolved falls back to the etc preview drawable.
			try{
				ivCategoryIcon.setBackgroundDrawable(getResource(oItem.GetCategoryIconName()));
			}
			catch (PackageManager.NameNotFoundException e) {
				ivCategoryIcon.setBackgroundResource(R.drawable.category_etc_preview);
			}
			catch (Exception e) {
				ivCategoryIcon.setBackgroundResource(R.drawable.category_etc_preview);
			}
    		
			((TextView)view.findViewById(R.id.txtReplyCnt)).setText(oItem.GetCommentCount());

			if(selectedTab.equals("M")) {
				((ImageView)view.findViewById(R.id.ivActive)).setVisibility(View.VISIBLE);
				((TextView)view.findViewById(R.id.txtActiveText)).setVisibility(View.VISIBLE);
				// Status "R" switches the indicator to the ON icon and text; any other status
				// keeps whatever the layout defines for these two views.
				if(oItem.GetStatusCmd().equals("R")) {
					((ImageView)view.findViewById(R.id.ivActive)).setBackgroundResource(R.drawable.list_on_icon_01);
					((TextView)view.findViewById(R.id.txtActiveText)).setText("ON");
					((ImageView)view.findViewById(R.id.ivActive)).setVisibility(View.VISIBLE);
					((TextView)view.findViewById(R.id.txtActiveText)).setVisibility(View.VISIBLE);
				}

				((RelativeLayout)view.findViewById(R.id.llyFrame)).setOnLongClickListener (new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// The position is passed as a string and parsed back with
						// Common.ToParseInt before it reaches PublicScreenList_new.DelSuccess.
						DeleteDialog(oItem.GetSeq(), position+"", oItem.GetAgentScreenId(), oItem.GetLookeyId(), oItem.GetLookeyName());
						v.setTag("longclick");
						longClickPress = true;
						// Returning true consumes the long press, so the frame's click listener
						// does not also fire for the same touch.
						return true;
					}
				});
			}

			view.findViewById(R.id.llyFrame).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only screens with status "R" can be opened; any other status shows the
					// screen-disabled toast.
					if(oItem.GetStatusCmd().equals("R")) {
						// The item is stored before either branch, because StartDetail and the
						// password OK handler both read oSelItem instead of this row's item.
						oSelItem = oItem;
						if(Common.IsStringEmpty(oItem.GetScreenPassword())){
							StartDetail();
						}
						else{
							pwdDialog = new PasswordDialog(mContext);
							// Transparent background with alpha 50, the same setup used by the
							// other dialogs in this class.
							Drawable d = new ColorDrawable(Color.TRANSPARENT);
				    		d.setAlpha(50);
				    		pwdDialog.getWindow().setBackgroundDrawable(d);
							// Not cancelable, so only the dialog's own OK and Cancel buttons close
							// it.
							pwdDialog.setCancelable(false);
							pwdDialog.setContentView(R.layout.menu_passworddialog);
							// Must follow setContentView, since SetDialogEvent finds its buttons
							// and field inside that layout.
							SetDialogEvent();
							pwdDialog.show();
						}
					}
					else {
						Common.ShowToast(mContext, mContext.getString(R.string.Screenisdisable), Toast.LENGTH_SHORT);
					}
				}
			});
		}
        
		return view;
        
	}

	/**
	 * Shows a confirmation dialog for removing one screen. Remove sends the request with addYN "N"
	 * synchronously from the click handler and passes the reply's ErrorYN flag and the list
	 * position to PublicScreenList_new.DelSuccess.
	 */
	private void DeleteDialog(final String seq, final String position, final String agentScreenId, final String lookeyId, final String lookeyName) {
		delete_Alert = new Dialog(mContext);
		View innerView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.menu_favorite_delete_dialog, null);
		delete_Alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Drawable d = new ColorDrawable(Color.TRANSPARENT);
		d.setAlpha(50);
		delete_Alert.getWindow().setBackgroundDrawable(d);
		delete_Alert.setContentView(innerView);
		btnRemove = (TextView)innerView.findViewById(R.id.btnRemove);
		btnDeleteCancel = (TextView)innerView.findViewById(R.id.btnCancel);

		btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// SaveBookmarkWithLog returns null when no reply arrived or it could not be
					// parsed. The getString call then throws NullPointerException, which shows the
					// connection-error toast.
					JSONObject jsonObject = SaveBookmarkWithLog("N",agentScreenId, lookeyId, lookeyName);
					String strFlag = jsonObject.getString("ErrorYN");
					// getString throws if the key is missing; that lands in the generic catch and
					// also shows the connection-error toast.
					jsonObject.getString("ErrorMessage");
					PublicScreenList_new.DelSuccess(strFlag, Common.ToParseInt(position));
				} catch (NullPointerException en) {
					if (AppConfig.Debuage) Log.e("MyLog", getClass().getName() + " " + en.getStackTrace()[0].getMethodName() + "  ex:" + en.getMessage());
					Common.ShowToast(mContext, mContext.getString(R.string.InfoConnectionError), Toast.LENGTH_SHORT);
				} catch (OutOfMemoryError em) {
					if (AppConfig.Debuage) Log.e("MyLog", getClass().getName() + " " + em.getStackTrace()[0].getMethodName() + "  ex:" + em.getMessage());
					em.printStackTrace();
				} catch (Exception ex) {
					Common.ShowToast(mContext, mContext.getString(R.string.InfoConnectionError), Toast.LENGTH_SHORT);
				}
				// Reached after every catch, so the dialog closes whether the removal succeeded or
				// failed.
				delete_Alert.dismiss();
			}
		});
		btnDeleteCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete_Alert.dismiss();
			}
		});
		delete_Alert.show();
	}
	/**
	 * Posts a SaveBookmarkWithLog request to AppConfig.srtDomain[1]. Returns the parsed JSON
	 * reply, or null when every attempt came back empty or the reply failed to parse.
	 */
	private JSONObject SaveBookmarkWithLog(String addYN, String agentscreenId, String lookeyId, String lookeyName) {

		StringBuilder sbQuery = null;

		JSONObject jsonObject = null;

		try
		{
			sbQuery = new StringBuilder();
			String strUrl = AppConfig.srtDomain[1];
			// The fields are joined with this separator in a fixed order: member id, login type,
			// regist type, language code, viewer unique info, addYN, screen id, lookey id, lookey
			// name.
			String strToken = "|`|";
			// The login type stays "GT" unless a member id is stored, in which case the saved
			// LOGIN_TYPE preference is used.
			String loginType = "GT";
			String registType = "AP";
			if (!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, mContext))) {
				loginType = PreferencesInfo.GetPreferences("LOGIN_TYPE", mContext);
			}

			String strQuery = String.format("MT=%s&PV=%s",
					"SaveBookmarkWithLog",
					sbQuery
							.append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, mContext)).append(strToken)
							.append(loginType).append(strToken)
							.append(registType).append(strToken)
							.append(Common.GetLanCode(mContext))
							.append(strToken).append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", mContext))
							.append(strToken).append(addYN)
							.append(strToken).append(agentscreenId)
							.append(strToken).append(lookeyId)
							.append(strToken).append(lookeyName)

			);

			// Retry until a response arrives; after WHILE_COUNT retries show a connection error
			int nCnt = 0;
			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);
			// The request is sent WHILE_COUNT + 2 times at most. For example, with WHILE_COUNT 3
			// the first send and four loop sends all come back empty; at nCnt 4 the loop shows the
			// alert and stops.
			while (Common.IsStringEmpty(strJson))
			{
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				nCnt++;

				if (Common.IsStringEmpty(strJson) == false)
				{
					break;
				}

				if (nCnt <= AppConfig.WHILE_COUNT)
				{
					continue;
				}

				// The alert's OK button does nothing beyond closing it, and the method still
				// returns null afterwards.
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle(mContext.getString(R.string.app_name));
				alert.setMessage(mContext.getString(R.string.InfoConnectionError));
				alert.setPositiveButton(mContext.getString(R.string.Ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
				alert.setIcon(R.drawable.icon);
				alert.show();

				break;
			}

			if (Common.IsStringEmpty(strJson) == false)
			{
				jsonObject = new JSONObject(strJson);
			}

		}
		catch (Exception ex)
		{
			// Every failure, including JSON parse errors, is swallowed here and only logged when
			// AppConfig.Debuage is set.
			if (AppConfig.Debuage)
			{
				Log.e("MyLog", "AddBookMark GetJSonData() : Ex=" + ex.getMessage());
			}
		}

		return jsonObject;

	}

	/**
	 * Wires the password dialog. OK accepts only input that is exactly 4 characters long and
	 * compares it with oSelItem's password; on a match it dismisses the dialog and calls
	 * StartDetail.
	 */
	public void SetDialogEvent(){
		btnOk = (TextView)pwdDialog.findViewById(R.id.btnOk);
		btnCancel = (TextView)pwdDialog.findViewById(R.id.btnCancel);
		etxtPwd = (EditText)pwdDialog.findViewById(R.id.etxtPwd);
		
		btnOk.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String userPwd = etxtPwd.getText().toString();
				
				// For example, "12345" shows the enter-password toast, while "1234" against a
				// stored "4321" shows the check-password toast; the dialog stays open in both
				// cases.
				if(userPwd.length() != 4){
					Toast.makeText(mContext, mContext.getString(R.string.Pleaseenteryourpassword), Toast.LENGTH_LONG).show();
				} else {
					String screenPwd = oSelItem.GetScreenPassword().toString();
					if(!userPwd.equals(screenPwd)){
						Toast.makeText(mContext, mContext.getString(R.string.Pleasecheckyourpassword), Toast.LENGTH_LONG).show();
					} else {
						pwdDialog.dismiss();
						StartDetail();
					}
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				pwdDialog.dismiss();
			}
		});
	}
	
	/**
	 * Logs the "LSOIN" operation on a background thread without waiting for it, then opens
	 * ScreenSubDetailView for oSelItem, passing title, ids, key, P2P host and port, relay URL and
	 * password as extras.
	 */
	private void StartDetail(){
		new Thread(new Runnable() {
			public void run() {
				Common.InsertMemberOperationLog(mContext,"LSOIN","");	
			}
		}).start();
		
		if( NetworkUtil.Is3GAvailable(mContext) ){
			// AppConfig.Alert3G is shared app-wide. Once OK in DataAlertDialog sets it to true,
			// later opens on mobile data launch directly without asking.
			if(AppConfig.Alert3G == false){
				DataAlertDialog();
			} else {
				Intent intent = new Intent(mContext, ScreenSubDetailView.class)
				.putExtra("screenTitle", oSelItem.GetTitle().toString())
				.putExtra("agentScreenId", oSelItem.GetAgentScreenId().toString())
				.putExtra("agentKey", oSelItem.GetAgentKey())
				.putExtra("ServerHost", oSelItem.GetP2PUrl())
				.putExtra("ServerPort", oSelItem.GetP2PPort())
				.putExtra("Relay2Url", oSelItem.GetRelay2Url())
				.putExtra("ScreenPassword", oSelItem.GetScreenPassword());
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
			}
		} else {
			Intent intent = new Intent(mContext, ScreenSubDetailView.class)
			.putExtra("screenTitle", oSelItem.GetTitle().toString())
			.putExtra("agentScreenId", oSelItem.GetAgentScreenId().toString())
			.putExtra("agentKey", oSelItem.GetAgentKey())
			.putExtra("ServerHost", oSelItem.GetP2PUrl())
			.putExtra("ServerPort", oSelItem.GetP2PPort())
			.putExtra("Relay2Url", oSelItem.GetRelay2Url())
			.putExtra("ScreenPassword", oSelItem.GetScreenPassword());
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
		}
	}
	
	/**
	 * Same name-based lookup as the category list, but the fallback here is the etc preview
	 * drawable. An unknown name makes getIdentifier return 0, which makes getDrawable throw and
	 * selects the fallback.
	 */
	private Drawable getResource(String resName) throws PackageManager.NameNotFoundException {

		Resources res = null;
		Drawable drawable;
		
		try{
			Context resContext =  mContext.createPackageContext(mContext.getPackageName(), 0);
			res = resContext.getResources();
			int id = res.getIdentifier(resName, "drawable",  mContext.getPackageName());
			drawable = res.getDrawable(id);
		}
		catch (Exception e) {
			drawable = res.getDrawable(R.drawable.category_etc_preview);
		}
		
		return drawable;
		
	}
	
	/**
	 * Asks before opening a screen over mobile data. The dialog is not cancelable: Cancel only
	 * closes it, while OK records consent in AppConfig.Alert3G and launches the detail screen. Any
	 * exception while building the dialog is swallowed.
	 */
	private void DataAlertDialog() {
		
		try
		{
			dataAlertDialog = new Dialog(mContext);
			View innerView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.menu_common_dialog, null);
			dataAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Drawable d = new ColorDrawable(Color.TRANSPARENT);
    		d.setAlpha(50); 
    		dataAlertDialog.getWindow().setBackgroundDrawable(d);
			dataAlertDialog.setContentView(innerView);
			dataAlertDialog.setCancelable(false);

			TextView txtContents = (TextView)innerView.findViewById(R.id.txtContents);
			txtContents.setText( mContext.getString(R.string.Aseparatewirelessdata) );

			Button btnOk = (Button)innerView.findViewById(R.id.btnButton1);
			btnOk.setText(mContext.getString(R.string.Ok));
			Button btnCancel = (Button)innerView.findViewById(R.id.btnButton2);
			btnCancel.setText(mContext.getString(R.string.Cancel));
			
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dataAlertDialog.dismiss();
				}
			});
			
			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dataAlertDialog.dismiss();
					AppConfig.Alert3G = true;
					Intent intent = new Intent(mContext, ScreenSubDetailView.class)
					.putExtra("screenTitle", oSelItem.GetTitle().toString())
					.putExtra("agentScreenId", oSelItem.GetAgentScreenId().toString())
					.putExtra("agentKey", oSelItem.GetAgentKey())
					.putExtra("ServerHost", oSelItem.GetP2PUrl())
					.putExtra("ServerPort", oSelItem.GetP2PPort())
					.putExtra("Relay2Url", oSelItem.GetRelay2Url())
					.putExtra("ScreenPassword", oSelItem.GetScreenPassword());
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
				}
			});
			dataAlertDialog.show();
		}
		catch (Exception ex)
		{
			
		}
	}
	
	/**
	 * Goes through mRecycleSet and releases each view tree with RecycleUtils.recursiveRecycle.
	 */
	public void recycle() {
		for(View v : mRecycleSet) {
			RecycleUtils.recursiveRecycle(v); 
		} 
	}
	
}
