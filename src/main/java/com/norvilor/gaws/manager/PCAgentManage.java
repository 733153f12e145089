/*
 * Loads the settings of one agent screen from a server, shows them as radio buttons and
 * checkboxes, and sends the user's choices back. onCreate shows a progress dialog and starts a
 * worker thread. On that thread PageInit attaches listeners, fetches JSON through GetScreenInfo
 * and lets SetScreenInfo fill the controls on the UI thread, recording each control's starting
 * state in mapKey. Toggling a control only writes an operation log entry; nothing is saved until
 * OK, the back button or the system back key calls UpdateScreenInfo. UpdateScreenInfo asks
 * GetChangeCode to compare the current states with mapKey, then sends the change codes together
 * with every setting in one request.
 */
package com.norvilor.gaws.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.utils.PreferencesInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The YN fields below are written and read only inside SetScreenInfo. Later steps depend only on
 * mapKey and on the current states of the views.
 */
public class PCAgentManage extends Activity {
	/**
	 * Progress dialog shared by the initial load and by each save. btnOk replaces it with a new
	 * instance, so later dismiss calls act on the newest one.
	 */
	private ProgressDialog pd;
	/**
	 * Read from the launching Intent's "AgentScreenId" extra. It is sent as PV to GetScreenInfo
	 * and as the seventh field of the update request.
	 */
	String strAgentScreenId;
	String strAgentKey;
	/**
	 * Shown in txtTitle once PageInit runs.
	 */
	String strTitle;
	
	/**
	 * Copied from row 0 of "Table". The YN values are compared with "Y", and publicFlag is
	 * compared with "A", which selects rdoPublic.
	 */
	String publicFlag;
	String stealthYN;
	String screenPassword;
	String lockYN;
	String camYN;
	String blackBoxYN;
	String motionDetectionYN;
	String pushNotificationYN;
	/**
	 * Defaults to "N" because these two keys are read only when present and non-null, so a reply
	 * without them leaves both sound boxes unchecked.
	 */
	String soundDetectionYN = "N";
	String soundDetectionPushNotificationYN = "N";
	String cloudYN;
	String cloudStorageLoginYN;
	String premiumYN;
	String screenType;
	
	/**
	 * Baseline states keyed by saved-state code (for example "LASTSS"). Each value is "true" or
	 * "false" as produced by ""+isChecked(). SetScreenInfo fills it and GetCompareCode reads it.
	 */
	HashMap<String, String> mapKey;
	
	/**
	 * Reads the intent extras before starting the worker thread, because PageInit needs strTitle
	 * and strAgentScreenId. The network fetch runs on that thread, off the UI thread.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		try
		{		
			super.onCreate(savedInstanceState); 
	       	setContentView(R.layout.manager_pcagentmanage);
	       	Common.SetActivityData(this);
	       	
	       	// Created before the fetch starts. SetScreenInfo dismisses it on both its success path
	       	// and its failure path.
	       	pd = new ProgressDialog(this, R.style.NewLoading);
			Common.WD_ProgressBar(PCAgentManage.this, pd, false);
	       	
	       	// Must exist before SetScreenInfo runs, since SetSaveCode puts into it from the UI
	       	// thread.
	       	mapKey = new HashMap<String, String>();
			
			strAgentScreenId = getIntent().getStringExtra("AgentScreenId");
			strAgentKey = getIntent().getStringExtra("AgentKey");
			strTitle = getIntent().getStringExtra("title");
			
			// Errors in PageInit, including OutOfMemoryError, are swallowed silently here.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try
					{
						PageInit();
					}
					catch(OutOfMemoryError ex)
					{ }
					catch(Exception ex)
					{ }
				}
			}); 
			t.start(); 
        }
        catch(Exception ex)
		{
        	if(AppConfig.Debuage) Log.e("RIVS",getLocalClassName() + " onCreate() : Ex=" + ex.getMessage());
		}
    }
	
	/**
	 * Both header buttons share the listener click, which switches on the view id.
	 */
	private void HeadButton() {
		
		try
		{
			((Button) findViewById(R.id.btnBack)).setOnClickListener(click);
			((Button) findViewById(R.id.btnOk)).setOnClickListener(click);
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage) Log.e("RIVS",getLocalClassName() + " HeadButton() : Ex=" + ex.getMessage());
		}
	}
	
	/**
	 * Runs on the worker thread. Listeners are attached first, the title is posted to the UI
	 * thread, and then SetScreenInfo blocks on the network. setChecked does not fire an
	 * OnClickListener, so filling the controls later writes no log entries.
	 */
	private void PageInit() {
		try
		{
			SetEvent();
			HeadButton();
			runOnUiThread(new Runnable() {
				public void run() {
					((TextView) findViewById(R.id.txtTitle)).setText(strTitle);
				}
			});
			
			SetScreenInfo();
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage) Log.e("RIVS",getLocalClassName() + " SetContent() : Ex=" + ex.getMessage());
		}
	}
	
	/**
	 * Each control's OnClickListener sends a log code through Common.InsertMemberOperationLog on a
	 * new thread, with one code for checked and another for unchecked. The setting itself is not
	 * saved here. Only the password and camera boxes also change other views.
	 */
	private void SetEvent() {
		try
		{
			((RadioButton) findViewById(R.id.rdoPublic)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Thread t = new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(PCAgentManage.this, "LASOS", "");
						}
					}); 
					t.start();  
				}
			});
			
			((RadioButton) findViewById(R.id.rdoPrivate)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Thread t = new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(PCAgentManage.this, "LASOP", "");
						}
					}); 
					t.start();
				}
			});
			
			((CheckBox) findViewById(R.id.chkScreenPwd)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox chk = (CheckBox) v;

					// The password field is enabled only while this box is checked. Unchecking
					// also clears the text, so checking again starts from an empty field.
					if (chk.isChecked()) {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASPS", "");
							}
						}); 
						t.start();
						
						((EditText) findViewById(R.id.etxtPassword)).setEnabled(true);
					} else {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASPC", "");
							}
						}); 
						t.start();
						
						((EditText) findViewById(R.id.etxtPassword)).setEnabled(false);
						((EditText) findViewById(R.id.etxtPassword)).setText("");
					}
				}
			});
			
			((CheckBox) findViewById(R.id.chkCam)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox chk = (CheckBox) v;

					// The blackbox, motion and push alarm rows depend on the camera box. Checking
					// it shows and enables them. Unchecking hides and disables them but keeps
					// their checked states, which UpdateScreenInfo still sends.
					if (chk.isChecked()) {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASCM", "");
							}
						}); 
						t.start();
						
						((CheckBox) findViewById(R.id.chkBlackbox)).setEnabled(true);
						((CheckBox) findViewById(R.id.chkMotion)).setEnabled(true);
						((CheckBox) findViewById(R.id.chkPushAlarm)).setEnabled(true);
						((LinearLayout) findViewById(R.id.llyBlackbox)).setVisibility(View.VISIBLE);
						((LinearLayout) findViewById(R.id.llyMotion)).setVisibility(View.VISIBLE);
						((LinearLayout) findViewById(R.id.llyPushAlarm)).setVisibility(View.VISIBLE);
					} else {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASCC", "");
							}
						}); 
						t.start();
						
						((CheckBox) findViewById(R.id.chkBlackbox)).setEnabled(false);
						((CheckBox) findViewById(R.id.chkMotion)).setEnabled(false);
						((CheckBox) findViewById(R.id.chkPushAlarm)).setEnabled(false);
						((LinearLayout) findViewById(R.id.llyBlackbox)).setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.llyMotion)).setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.llyPushAlarm)).setVisibility(View.GONE);
					}
				}
			});
			
			((CheckBox) findViewById(R.id.chkScreenLock)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox chk = (CheckBox) v;

					if (chk.isChecked()) {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASLS", "");
							}
						}); 
						t.start();
					} else {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASLC", "");
							}
						}); 
						t.start();
					}
				}
			});
			
			((CheckBox) findViewById(R.id.chkStealth)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox chk = (CheckBox) v;

					if (chk.isChecked()) {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASTS", "");
							}
						}); 
						t.start();
					} else {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASTC", "");
							}
						}); 
						t.start();
					}
				}
			});
			
			((CheckBox) findViewById(R.id.chkBlackbox)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox chk = (CheckBox) v;

					if (chk.isChecked()) {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASBB", "");
							}
						}); 
						t.start();
					} else {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASBC", "");
							}
						}); 
						t.start();
					}
				}
			});
			
			((CheckBox) findViewById(R.id.chkMotion)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox chk = (CheckBox) v;

					if (chk.isChecked()) {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASSM", "");
							}
						}); 
						t.start();
					} else {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASSMC", "");
							}
						}); 
						t.start();
					}
				}
			});
			
			((CheckBox) findViewById(R.id.chkPushAlarm)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox chk = (CheckBox) v;

					if (chk.isChecked()) {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASAP", "");
							}
						}); 
						t.start();
					} else {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASAPC", "");
							}
						}); 
						t.start();
					}
				}
			});
			
			((CheckBox) findViewById(R.id.chkAudioDetection)).setOnClickListener(new View.OnClickListener() {
				// Uses the same log codes as chkMotion, and chkAudioPushAlarm below uses the same
				// codes as chkPushAlarm.
				public void onClick(View v) {
					CheckBox chk = (CheckBox) v;

					if (chk.isChecked()) {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASSM", "");
							}
						}); 
						t.start();
					} else {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASSMC", "");
							}
						}); 
						t.start();
					}
				}
			});
			
			((CheckBox) findViewById(R.id.chkAudioPushAlarm)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox chk = (CheckBox) v;

					if (chk.isChecked()) {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASAP", "");
							}
						}); 
						t.start();
					} else {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASAPC", "");
							}
						}); 
						t.start();
					}
				}
			});
			
			((CheckBox) findViewById(R.id.chkCloud)).setOnClickListener(new View.OnClickListener() {
				// SetScreenInfo enables this box only when CloudYN is "Y". It shows the cloud row
				// only when cloud login and premium are both "Y".
				public void onClick(View v) {
					CheckBox chk = (CheckBox) v;
	
					if (chk.isChecked()) {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASMC", "");
							}
						}); 
						t.start();
					} else {
						Thread t = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(PCAgentManage.this, "LASMCC", "");
							}
						}); 
						t.start();
					}
				}
			});
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage) Log.e("RIVS",getLocalClassName() + " HeadButton() : Ex=" + ex.getMessage());
		}
	}
	
	/**
	 * Fetches on the calling worker thread, then posts all view work to the UI thread. For each
	 * setting it applies the server value and then records the control's resulting state with
	 * SetSaveCode. The two sound boxes are applied but not recorded, so GetChangeCode never
	 * reports them. If a step throws, the rest of the block is skipped, the codes after it stay
	 * unrecorded and count as unchanged, and pd is still dismissed.
	 */
	private void SetScreenInfo() {
		try
		{
			JSONObject jObject = GetScreenInfo();
			// "Table" and "Table1" hold JSON arrays as strings, and only row 0 of each is read
			// below. If GetScreenInfo returns null, this line throws. The outer catch then ends
			// the method and only dismisses pd.
			final JSONArray jArr = new JSONArray(jObject.getString("Table"));
			final JSONArray jArr1 = new JSONArray(jObject.getString("Table1"));
			
			runOnUiThread(new Runnable() { 
				@Override
				public void run()
				{
					try
					{			
						// Any PublicFlag other than "A", including an empty one, selects
						// rdoPrivate, so exactly one radio ends up checked.
						publicFlag = jArr.getJSONObject(0).getString("PublicFlag").toString();
						if(publicFlag.equals("A")) {
							((RadioButton) findViewById(R.id.rdoPublic)).setChecked(true);
						} else {
							((RadioButton) findViewById(R.id.rdoPrivate)).setChecked(true);
						}
						
						// The baseline stores the control's state, not the raw server text. For
						// example, PublicFlag "A" stores "true" under LASOSS.
						SetSaveCode("LASOSS", ""+((RadioButton) findViewById(R.id.rdoPublic)).isChecked());
						
						stealthYN = jArr.getJSONObject(0).getString("StealthYN").toString();
						if(stealthYN.equals("Y")) {
							((CheckBox) findViewById(R.id.chkStealth)).setChecked(true);
						}
						
						SetSaveCode("LASTSS", ""+((CheckBox) findViewById(R.id.chkStealth)).isChecked());
						
						screenPassword = jArr.getJSONObject(0).getString("ScreenPassword").toString();
						// The password box counts as on whenever the stored password is non-empty.
						// No separate YN flag exists for it.
						if(!Common.IsStringEmpty(screenPassword)) {
							((EditText) findViewById(R.id.etxtPassword)).setEnabled(true);
							((EditText) findViewById(R.id.etxtPassword)).setText(screenPassword);
							((CheckBox) findViewById(R.id.chkScreenPwd)).setChecked(true);
						}
						
						SetSaveCode("LASPSS", ""+((CheckBox) findViewById(R.id.chkScreenPwd)).isChecked());
						
						lockYN = jArr.getJSONObject(0).getString("LockYN").toString();
						if(lockYN.equals("Y")) { 
							((CheckBox) findViewById(R.id.chkScreenLock)).setChecked(true);
						}
						
						SetSaveCode("LASLSS", ""+((CheckBox) findViewById(R.id.chkScreenLock)).isChecked());
						
						camYN = jArr.getJSONObject(0).getString("CamYN").toString();
						// Only "Y" shows the dependent rows. For any other value they keep their
						// layout visibility, and their checkboxes are not disabled here.
						if (camYN.equals("Y")) {
							((CheckBox) findViewById(R.id.chkCam)).setChecked(true);
							
							((LinearLayout) findViewById(R.id.llyBlackbox)).setVisibility(View.VISIBLE);
							((LinearLayout) findViewById(R.id.llyMotion)).setVisibility(View.VISIBLE);
							((LinearLayout) findViewById(R.id.llyPushAlarm)).setVisibility(View.VISIBLE);
						}
						
						SetSaveCode("LASCMS", ""+((CheckBox) findViewById(R.id.chkCam)).isChecked());
						
						blackBoxYN = jArr.getJSONObject(0).getString("BlackBoxYN").toString();
						if (blackBoxYN.equals("Y")) {
							((CheckBox) findViewById(R.id.chkBlackbox)).setChecked(true);
						}
						
						SetSaveCode("LASBBS", ""+((CheckBox) findViewById(R.id.chkBlackbox)).isChecked());
						
						motionDetectionYN = jArr.getJSONObject(0).getString("MotionDetectionYN").toString();
						if (motionDetectionYN.equals("Y")) {
							((CheckBox) findViewById(R.id.chkMotion)).setChecked(true);
						}
						
						SetSaveCode("LASSMS", ""+((CheckBox) findViewById(R.id.chkMotion)).isChecked());
						
						pushNotificationYN = jArr.getJSONObject(0).getString("PushNotificationYN").toString();
						if (pushNotificationYN.equals("Y")) {
							((CheckBox) findViewById(R.id.chkPushAlarm)).setChecked(true);
						}
						
						SetSaveCode("LASAPS", ""+((CheckBox) findViewById(R.id.chkPushAlarm)).isChecked());

						// isNull is true for a missing key or for JSON null. Without this check, a
						// missing key would make getString throw and skip the rest of the block,
						// leaving the field at its "N" default.
						if(!jArr.getJSONObject(0).isNull("SoundDetectionYN")) {
							soundDetectionYN = jArr.getJSONObject(0).getString("SoundDetectionYN").toString();
						}
						if (soundDetectionYN.equals("Y")) {
							((CheckBox) findViewById(R.id.chkAudioDetection)).setChecked(true);
						}

						if(!jArr.getJSONObject(0).isNull("SoundDetectionPushNotificationYN")) {
							soundDetectionPushNotificationYN = jArr.getJSONObject(0).getString("SoundDetectionPushNotificationYN").toString();
						}
						
						if(soundDetectionPushNotificationYN.equals("Y")) {
							((CheckBox) findViewById(R.id.chkAudioPushAlarm)).setChecked(true);
						} 
						
						cloudYN = jArr.getJSONObject(0).getString("CloudYN").toString();
						// For values other than "Y", the box keeps its layout enabled state and
						// stays unchecked.
						if (cloudYN.equals("Y")) {
							((CheckBox) findViewById(R.id.chkCloud)).setEnabled(true);
							((CheckBox) findViewById(R.id.chkCloud)).setChecked(true);
						}
						
						SetSaveCode("LASMCS", ""+((CheckBox) findViewById(R.id.chkCloud)).isChecked());
						
						cloudStorageLoginYN = jArr.getJSONObject(0).getString("CloudStorageLoginYN").toString();
						// PremiumYN is the only value read from the second array, "Table1", again
						// from row 0.
						premiumYN = jArr1.getJSONObject(0).getString("PremiumYN").toString();
						
						if (cloudStorageLoginYN.equals("Y") && premiumYN.equals("Y")) {
							((LinearLayout) findViewById(R.id.llyCloud)).setVisibility(View.VISIBLE);
						}
						
						screenType = jArr.getJSONObject(0).getString("ScreenType").toString();
						// Runs last, so it overrides the camera-driven visibility above. In "M"
						// mode the motion and push alarm rows are shown even when the camera box
						// is off, and the cloud row is hidden even if it was just shown.
						if(screenType.equals("M")){
							SetMobileScreenMode();
						}
					}
					catch(Exception ex)
					{ }
					
					// Placed after the catch, so the dialog closes even when a JSON key is
					// missing.
					if (pd != null) pd.dismiss();
				} 
			});
	    }
		catch(Exception ex)
		{
			runOnUiThread(new Runnable() {
				public void run() {
					if (pd != null) pd.dismiss();
				}
			});
		}
	}
	
	/**
	 * Only visibility changes here. The hidden checkboxes keep their states, and UpdateScreenInfo
	 * still reads and sends them.
	 */
	private void SetMobileScreenMode() {
		((LinearLayout) findViewById(R.id.llyStealth)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.llyLock)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.llySetcam)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.llyMotion)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.llyPushAlarm)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.llyCloud)).setVisibility(View.GONE);
	}
	
	/**
	 * Sends a blocking request on the caller's thread. Returns the parsed reply, or null when
	 * every attempt came back empty or when the reply is not valid JSON.
	 */
	private JSONObject GetScreenInfo() {
		JSONObject jObject = null;
		
		try{			
			String strUrl = AppConfig.srtDomain[1];
			// PV carries only the screen id. Appending through StringBuilder turns a null id into
			// the text "null".
			String strQuery = String.format("MT=%s&PV=%s", "GetScreenInfo", new StringBuilder().append(strAgentScreenId));
			String strJSon = Common.SendHtmlPage(strUrl, strQuery, true);
			
			int nCnt = 0;
			
			// nCnt counts the retries after the first call, and the loop gives up once nCnt
			// exceeds WHILE_COUNT. With WHILE_COUNT = 3: the first call, then retries 1 to 4;
			// after retry 4, nCnt is 4 > 3, so five requests go out before null is returned. No
			// delay separates the attempts.
			while(Common.IsStringEmpty(strJSon)){
				strJSon = Common.SendHtmlPage(strUrl, strQuery, true); 
				nCnt++;
				
				if(!Common.IsStringEmpty(strJSon)) break;
				else if( nCnt > AppConfig.WHILE_COUNT){
					runOnUiThread(new Runnable() {
						public void run() {
							// Back or a rotation may have closed this screen during the retries,
							// and show() then throws.
							try {
								AlertDialog.Builder alert = new AlertDialog.Builder(PCAgentManage.this);
								alert.setTitle(getString(R.string.app_name));
								alert.setMessage(getString(R.string.InfoConnectionError));
								alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										return;
									}
								});
								alert.setIcon(R.drawable.icon);
								alert.show();
							} catch (Exception e) {
							}
						}
					});
					return null;
				}
			}
			// Non-empty text that is not JSON throws here. The catch logs it and the method
			// returns null.
			if(!Common.IsStringEmpty(strJSon)) {
				jObject = new JSONObject(strJSon);
			}
	    }catch(Exception ex){
	    	if(AppConfig.Debuage) Log.e("MyLog",getLocalClassName()  + " GetJSonData() : Ex=" + ex.getMessage());
	    }
		return jObject;
	}
	
	/**
	 * Builds a comma-separated list of codes for the controls whose state differs from the mapKey
	 * baseline, in the order public, stealth, password, lock, camera, blackbox, motion, push
	 * alarm, cloud. A changed control adds its "on" code if it is now checked, else its "off"
	 * code. Example: stealth true to false and camera false to true gives "LASTCS,LASCMS". If
	 * nothing changed, the result is an empty string.
	 */
	private String GetChangeCode()
	{
		StringBuilder sbCode = null;
		
		try
		{
			sbCode = new StringBuilder();
			
			// The radio pair is tracked through rdoPublic alone. A move to private yields LASOPS;
			// a move back to public yields LASOSS.
			Boolean bIsPass = ((RadioButton) findViewById(R.id.rdoPublic)).isChecked();
			
			if(GetCompareCode("LASOSS", ""+bIsPass)){
				String strCode = "";
				if(bIsPass) strCode = "LASOSS";
				else strCode = "LASOPS";
				// A comma goes before every code except the first, so the list has no leading or
				// trailing separator.
				if(sbCode.length() > 0) sbCode.append("," + strCode );
				else sbCode.append(strCode);
			}
			
			bIsPass = ((CheckBox) findViewById(R.id.chkStealth)).isChecked();
			if(GetCompareCode("LASTSS", ""+bIsPass)){
				String strCode = "";
				if(bIsPass) strCode = "LASTSS";
				else strCode = "LASTCS";
				
				if(sbCode.length() > 0) sbCode.append("," + strCode );
				else sbCode.append(strCode);
			}
						
			bIsPass = ((CheckBox) findViewById(R.id.chkScreenPwd)).isChecked();
			if(GetCompareCode("LASPSS", ""+bIsPass)){
				String strCode = "";
				if(bIsPass) strCode = "LASPSS";
				else strCode = "LASPCS";
				if(sbCode.length() > 0) sbCode.append("," + strCode );
				else sbCode.append(strCode);
			}
			
			bIsPass = ((CheckBox) findViewById(R.id.chkScreenLock)).isChecked();
			if(GetCompareCode("LASLSS", ""+bIsPass)){
				String strCode = "";
				if(bIsPass) strCode = "LASLSS";
				else strCode = "LASLCS";
				if(sbCode.length() > 0) sbCode.append("," + strCode );
				else sbCode.append(strCode);
			}
			
			bIsPass = ((CheckBox) findViewById(R.id.chkCam)).isChecked();
			if(GetCompareCode("LASCMS", ""+bIsPass)){
				String strCode = "";
				if(bIsPass) strCode = "LASCMS";
				else strCode = "LASCCS";
				if(sbCode.length() > 0) sbCode.append("," + strCode );
				else sbCode.append(strCode);
			}
			
			bIsPass = ((CheckBox) findViewById(R.id.chkBlackbox)).isChecked();
			if(GetCompareCode("LASBBS", ""+bIsPass)){
				String strCode = "";
				if(bIsPass) strCode = "LASBBS";
				else strCode = "LASBCS";
				if(sbCode.length() > 0) sbCode.append("," + strCode );
				else sbCode.append(strCode);
			}
			
			bIsPass = ((CheckBox) findViewById(R.id.chkMotion)).isChecked();
			if(GetCompareCode("LASSMS", ""+bIsPass)){
				String strCode = "";
				if(bIsPass) strCode = "LASSMS";
				else strCode = "LASSMCS";
				if(sbCode.length() > 0) sbCode.append("," + strCode );
				else sbCode.append(strCode);
			}
						
			bIsPass = ((CheckBox) findViewById(R.id.chkPushAlarm)).isChecked();
			if(GetCompareCode("LASAPS", ""+bIsPass)){
				String strCode = "";
				if(bIsPass) strCode = "LASAPS";
				else strCode = "LASAPCS";
				if(sbCode.length() > 0) sbCode.append("," + strCode );
				else sbCode.append(strCode);
			}
			
			bIsPass = ((CheckBox) findViewById(R.id.chkCloud)).isChecked();
			if(GetCompareCode("LASMCS", ""+bIsPass)){
				String strCode = "";
				if(bIsPass) strCode = "LASMCS";
				else strCode = "LASMCCS";
				if(sbCode.length() > 0) sbCode.append("," + strCode );
				else sbCode.append(strCode);
			}
			
			
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage) Common.SetErrorLog(getClass().getName(), "onCompleted", ex.toString());
		}
		
		// If a view lookup throws midway, the codes gathered before it are still returned.
		return sbCode.toString();
	}
	
	/**
	 * Reads every control, builds one positional request and sends it with the same retry rule as
	 * GetScreenInfo. Called from the btnOk worker thread, from the onBackPressed thread, and
	 * directly on the UI thread from btnBack. Returns the parsed reply or null.
	 */
	private JSONObject UpdateScreenInfo() {
		JSONObject jObject = null;
		StringBuilder sbQuery = null;
		String strUrl;
		// Separator between the fields of PV. Fields are identified only by their position, so the
		// append order below is part of the request format.
		String strToken = "|`|";
		String strQuery;
		String strJSon;
		String strLogCode = "";
		// These defaults are sent for controls that are off. strPublicFlag is replaced by the
		// checked radio's tag.
		String strPublicFlag = "A";
		String strStealthYN = "N";
		String strScreenPassword = "";
		String strLockYN = "N";
		String strCamYN = "N";
		String strBlackBoxYN = "N";
		String strMotionYN = "N";
		String strPushAlarmYN = "N";
		String strSoundDetectionYN = "N";
		String strSoundDetectionPushNotificationYN = "N";
		String strCloudYN = "N";
		
		try{		
			strLogCode = GetChangeCode();
			
			// If neither radio is checked, the id is -1, findViewById returns null and getTag
			// throws. The catch then returns null before any request is sent.
			int selId = ((RadioGroup) findViewById(R.id.rdgPublic)).getCheckedRadioButtonId();
			// The flag value is the radio button's layout tag, not its checked state.
			strPublicFlag = new StringBuilder().append(((RadioButton) findViewById(selId)).getTag()).toString(); 			
			
			if(((CheckBox) findViewById(R.id.chkStealth)).isChecked()){
				strStealthYN = "Y";
			}
			
			// The password is sent only while its box is checked; otherwise its field is an empty
			// string.
			if(((CheckBox) findViewById(R.id.chkScreenPwd)).isChecked()){
				strScreenPassword = ((EditText) findViewById(R.id.etxtPassword)).getText().toString();
			}
			
			if(((CheckBox) findViewById(R.id.chkScreenLock)).isChecked()){
				strLockYN = "Y";
			}
			
			if(((CheckBox) findViewById(R.id.chkCam)).isChecked()){
				strCamYN = "Y";
			}
			
			if(((CheckBox) findViewById(R.id.chkBlackbox)).isChecked()){
				strBlackBoxYN = "Y";
			}
			
			if(((CheckBox) findViewById(R.id.chkMotion)).isChecked()){
				strMotionYN = "Y";
			}
			
			if(((CheckBox) findViewById(R.id.chkPushAlarm)).isChecked()){
				strPushAlarmYN = "Y";
			}
			
			if(((CheckBox) findViewById(R.id.chkAudioDetection)).isChecked()){
				strSoundDetectionYN = "Y";
			}
	
			if(((CheckBox) findViewById(R.id.chkAudioPushAlarm)).isChecked()){
				strSoundDetectionPushNotificationYN = "Y";
			}
			
			if(((CheckBox) findViewById(R.id.chkCloud)).isChecked()){
				strCloudYN = "Y";
			}
			
			sbQuery = new StringBuilder();				
			strUrl = AppConfig.srtDomain[1];
			
			String lanCode = Common.GetLanCode(PCAgentManage.this);
			String key = PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this);  

			// Without a stored member id the user type stays "GT"; with one, it is the stored
			// LOGIN_TYPE. The regist type is always "AP".
			String strUserType = "GT"; 
			String strRegistType = "AP"; 
			if(!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this))) {
				strUserType = PreferencesInfo.GetPreferences("LOGIN_TYPE", this);
			}
			
			// PV holds 20 fields joined by 19 separators: member id, user type, regist type,
			// language code, viewer key, change codes, screen id, public flag, stealth, password,
			// lock, camera, blackbox, motion, push alarm, cloud, sound detection, sound push
			// alarm, and two fixed "N" values. Cloud comes before the two sound fields. When
			// nothing changed, the sixth field is empty, so two separators meet.
			strQuery = String.format("MT=%s&PV=%s", "UpdateManagerAgentScreenInfoWithLog", sbQuery.append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this))
			.append(strToken).append(strUserType)
			.append(strToken).append(strRegistType)
			.append(strToken).append(lanCode)
			.append(strToken).append(key)
			.append(strToken).append(strLogCode)
			.append(strToken).append(strAgentScreenId)
			.append(strToken).append(strPublicFlag)
			.append(strToken).append(strStealthYN)
			.append(strToken).append(strScreenPassword)
			.append(strToken).append(strLockYN)
			.append(strToken).append(strCamYN)
			.append(strToken).append(strBlackBoxYN)
			.append(strToken).append(strMotionYN)
			.append(strToken).append(strPushAlarmYN)
			.append(strToken).append(strCloudYN)
			.append(strToken).append(strSoundDetectionYN)
			.append(strToken).append(strSoundDetectionPushNotificationYN)
			.append(strToken).append("N")
			.append(strToken).append("N"));
			
			strJSon = Common.SendHtmlPage(strUrl, strQuery, true);
			
			int nCnt = 0;
			
			// Same retry count as GetScreenInfo. When the loop gives up, pd is dismissed together
			// with the alert and null is returned.
			while(Common.IsStringEmpty(strJSon)){
				strJSon = Common.SendHtmlPage(strUrl, strQuery, true);
				nCnt++;
				
				if(!Common.IsStringEmpty(strJSon)) break;
				else if( nCnt > AppConfig.WHILE_COUNT){
					runOnUiThread(new Runnable() {
						public void run() {
							if (pd != null) pd.dismiss();
							// Back or a rotation may have closed this screen during the retries,
							// and show() then throws.
							try {
								AlertDialog.Builder alert = new AlertDialog.Builder(PCAgentManage.this);
								alert.setTitle(getString(R.string.app_name));
								alert.setMessage(getString(R.string.InfoConnectionError));
								alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										return;
									}
								});
								alert.setIcon(R.drawable.icon);
								alert.show();
							} catch (Exception e) {
							}
						}
					});
					return null;
				}
			}
			
			// pd is dismissed after a reply has been parsed, or with the alert when no reply came.
			// When an exception is caught, it is left as it is.
			if(!Common.IsStringEmpty(strJSon)) {
				jObject = new JSONObject(strJSon);
				pd.dismiss();
			}
	    }catch(Exception ex){
	    	if(AppConfig.Debuage) Log.e("MyLog",getLocalClassName()  + " GetJSonData() : Ex=" + ex.getMessage());
	    }
		return jObject;
	}
	
	/**
	 * Records one baseline. A second put for the same code overwrites the first.
	 */
	private void SetSaveCode(String strCode, String strValue)
	{ 
		try
		{
			mapKey.put(strCode, strValue);
		}
		catch (Exception ex)
		{
			if(AppConfig.Debuage) Common.SetErrorLog(getClass().getName(), "SetChageCode", ex.toString());
		}
	}
	
	/**
	 * Returns true only when a baseline exists, is non-empty and differs from strValue. A code
	 * that was never recorded returns false, so that control is treated as unchanged. Example:
	 * baseline "false" with current "true" gives true; baseline "true" with current "true" gives
	 * false.
	 */
	private boolean GetCompareCode(String strCode, String strValue)
	{
		boolean blnResult = false; 
		try
		{			 
			String strGetValue = mapKey.get(strCode);
			
			if(!Common.IsStringEmpty(strGetValue)){
				if(!strGetValue.equals(strValue)){
					blnResult = true;
				}
			}  
		}
		catch (Exception ex)
		{
			if(AppConfig.Debuage) Common.SetErrorLog(getClass().getName(), "GetCompareCode", ex.toString());
		}
		return blnResult;
	}
	
	/**
	 * Handles the two header buttons. Back saves and leaves this screen; OK saves in the
	 * background and stays here with a new progress dialog.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			
			try
			{
				switch (v.getId()) {
				case R.id.btnBack:
					// Blocks the UI thread through any retries before navigating. Navigation
					// follows whatever the save returns.
					UpdateScreenInfo();
					
					// Opens ManagerAgentList and finishes this screen with a slide-left-in,
					// slide-right-out transition.
					Intent intent = new Intent(PCAgentManage.this, ManagerAgentList.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					finish();
					break;
					
				case R.id.btnOk:
					// The new dialog replaces pd, so UpdateScreenInfo dismisses this one rather
					// than the load dialog.
					pd = new ProgressDialog(PCAgentManage.this, R.style.NewLoading);
					Common.WD_ProgressBar(PCAgentManage.this, pd, false);
					
					Thread t = new Thread(new Runnable() {
						public void run() {
							try
							{
								UpdateScreenInfo();
							}
							catch(NullPointerException ex)
							{
								if(AppConfig.Debuage) Log.e("MyLog",getClass().getName() + " " +
							 			ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
							}
							catch(OutOfMemoryError ex)
							{
								if(AppConfig.Debuage) Log.e("MyLog",getClass().getName() + " " +
							 			ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
								ex.printStackTrace();
							}
							catch(Exception ex)
							{ }
						}
					}); 
					t.start();
					break;
				}
			}
			catch(Exception ex)
			{
				if(AppConfig.Debuage) Log.e("RIVS",getClass().getName() + " OnClickListener() : Ex=" + ex.getMessage());
			}
		}
	};
	
	/**
	 * Starts the save on a worker thread and navigates at once, so leaving the screen does not
	 * wait for the save. super.onBackPressed runs after finish(), and the transition is applied
	 * last.
	 */
	@Override
	public void onBackPressed() {
		try
		{
			Thread t = new Thread(new Runnable() {
				public void run() {
					try
					{
						UpdateScreenInfo();
					}
					catch(OutOfMemoryError ex)
					{ }
					catch(Exception ex)
					{ }
				}
			}); 
			t.start();
			
			Intent intent = new Intent(this, ManagerAgentList.class);
			startActivity(intent);
			finish();
		}
		catch(Exception ex)
		{ }
		
		// Also reached after any exception above, because that catch is empty.
		super.onBackPressed();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
