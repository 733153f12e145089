/*
 * Lets the user view and change the settings of one remote agent screen, identified by intent
 * extras. onCreate shows a loading dialog and starts a worker thread. The worker wires the
 * controls and fetches the screen's settings from the server. Then, on the UI thread, it ticks the
 * matching controls and records each tracked control's starting state in mapKey. Each control
 * click logs an operation code, while the on/off box asks the server to start or stop the agent
 * and, after confirmation, moves to ScreenList through handler. Pressing OK or leaving by back
 * sends every setting, plus a comma-joined list of the codes whose state differs from what was
 * recorded.
 */
package com.norvilor.gaws.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.screen.ScreenList;
import com.norvilor.gaws.utils.PreferencesInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileAgentManage extends Activity {

	/**
	 * Loading dialog shared by the startup load, the OK save and the handler path; each use
	 * creates a new instance, and the code that finishes the work dismisses whichever one pd holds
	 * at that moment.
	 */
	private ProgressDialog pd; 

	/**
	 * Values from the launching intent; strTitle, strAgentScreenId and agentPlatform are later
	 * read by PageInit, the requests and SetMobileScreenMode.
	 */
	String strTitle, strAgentKey, strAgentScreenId, agentPlatform;

	/**
	 * Copies of fields from row 0 of the server's Table (premiumYN comes from Table1), filled in
	 * SetScreenInfo; gcmClientId is sent by ExecuteAgentScreenInfo, so a start or stop request
	 * relies on the load having reached it.
	 */
	String pushNotificationYN, publicFlag, gcmClientId, cloudStorageLoginYN, premiumYN, screenPassword, blackBoxYN;

	/**
	 * statusCmd R ticks the on/off box and screenType M triggers SetMobileScreenMode;
	 * UpdateScreenInfo has locals with these same names and reads the controls instead of these
	 * fields.
	 */
	String stealthYN, lockYN, camYN, motionDetectionYN, cloudYN, screenType, statusCmd;

	/**
	 * Posted 2000 ms after the start confirmation to open ScreenList, dismiss the loading dialog
	 * and close this screen.
	 */
	Runnable run;

	/**
	 * Created on the UI thread in onCreate, so its messages and posted runnables run there;
	 * message 1 comes from the start confirmation dialog.
	 */
	Handler handler;

	AlertDialog alert;

	/**
	 * Kept as fields so each dialog's own OK listener can dismiss it.
	 */
	Dialog cautionDialog, onoffDialog;

	/**
	 * Becomes Y in SetScreenInfo right after the stored run status is applied; until then clicks
	 * on the on/off box do nothing, so no start or stop request goes out before the screen's data,
	 * including gcmClientId, is loaded.
	 */
	String pageLoad = "N"; 

	/**
	 * Starting state of each tracked control as the text true or false, keyed by the code
	 * GetChangeCode reports when that control is on; filled by SetSaveCode during the load and
	 * read by GetCompareCode.
	 */
	HashMap<String, String> mapKey = new HashMap<String, String>(); 

	/**
	 * Defaults kept when the server row lacks these keys or holds null; affiliatesKey KEC hides
	 * the motion and audio rows in SetMobileScreenMode.
	 */
	String soundDetectionYN = "N", soundDetectionPushNotificationYN = "N", fadeYN = "N", ledYN = "N", ledUseYN = "N", affiliatesKey = "WD";

	/**
	 * Shows the loading dialog and the one-time caution, builds run and handler, reads the extras,
	 * then starts the load; the extras must be read before th.start() because the thread uses them
	 * at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.manager_mobileagentmanage);

			Common.SetActivityData(this);

			pd = new ProgressDialog(this, R.style.NewLoading);
			// This dialog stays up until SetScreenInfo's UI-thread block, or its failure path,
			// dismisses it.
			Common.WD_ProgressBar(this, pd, false);

			// The caution dialog opens over the loading dialog while the load runs behind it.
			CheckPopupCaution();

			run = new Runnable() {

				@Override
				public void run() {

					// Runs 2000 ms after message 1, so the cloud loading dialog is visible that
					// long before it is dismissed here.
					Intent intent = new Intent(MobileAgentManage.this, ScreenList.class); 
					startActivity(intent); 
					if (pd != null) {
						pd.dismiss();
					}
					finish();
				}
			};

			handler = new Handler() {
				public void handleMessage(Message msg) { 
					
					// Message 0 only dismisses the current loading dialog.
					if (msg.what == 0) { 
						if (pd != null) {
							pd.dismiss();
						}

					} else if (msg.what == 1) { 
						
						// A fresh dialog replaces pd; the posted run dismisses this one after 2000
						// ms, then opens ScreenList and finishes.
						pd = new ProgressDialog(MobileAgentManage.this, R.style.NewLoading);
						Common.WD_ProgressBar_Cloud(MobileAgentManage.this, pd, false);
						handler.postDelayed(run, 2000);
					}
				}
			};

			strAgentScreenId = getIntent().getStringExtra("AgentScreenId");

			strAgentKey = getIntent().getStringExtra("AgentKey");

			strTitle = getIntent().getStringExtra("title");

			agentPlatform = getIntent().getStringExtra("AgentPlatform");

			// Keeps the network load off the UI thread; anything thrown out of PageInit, including
			// OutOfMemoryError, is dropped.
			Thread th = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						
						PageInit();

					} catch (OutOfMemoryError ex) {

					} catch (Exception ex) {

					}
				}
			});

			th.start(); 

		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS", getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
			}
		}
	}

	/**
	 * Both head buttons share the click listener, which tells them apart by view id.
	 */
	private void HeadButton() {
		try {
			((Button) findViewById(R.id.btnBack)).setOnClickListener(click);
			((Button) findViewById(R.id.btnOk)).setOnClickListener(click);

		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS", getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
			}
		}
	}

	/**
	 * Runs on the worker thread: wires the listeners, sets the title through the UI thread, then
	 * blocks in SetScreenInfo until the server answers.
	 */
	private void PageInit() {
		try {
			SetEvent();

			HeadButton(); 

			runOnUiThread(new Runnable() {
				public void run() {
					((TextView) findViewById(R.id.txtTitle)).setText(strTitle);
				}
			});

			SetScreenInfo(); 

		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS", getLocalClassName() + " SetContent() : Ex=" + e.getMessage());
			}
		}
	}

	/**
	 * Each click starts a thread that logs an operation code through
	 * Common.InsertMemberOperationLog, one code when ticked and another when unticked; no setting
	 * reaches the server here. Boxes ticked by setChecked during the load fire no click listener,
	 * so loading logs nothing.
	 */
	private void SetEvent() {
		try {
			((CheckBox) findViewById(R.id.chkOnOff)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					// Clicks are ignored until pageLoad turns Y after the load.
					if (!pageLoad.equals("N")) {
						if (((CheckBox) view).isChecked()) // 체크유무 확인
						{
							Thread thread = new Thread(new Runnable() {
								public void run() {
									// Logging runs on its own thread so the click does not wait on
									// it.
									Common.InsertMemberOperationLog(MobileAgentManage.this, "LASPRS", "");
								}
							});

							thread.start(); 

							// ExecuteAgentScreen runs on the click's thread and waits for the
							// server's reply; Y asks to start, N to stop.
							ExecuteAgentScreen("Y");

						} else {
							Thread thread = new Thread(new Runnable() {
								public void run() {
									Common.InsertMemberOperationLog(MobileAgentManage.this, "LASPRC", "");
								}
							});

							thread.start();

							ExecuteAgentScreen("N");
						}
					}
				}
			});

			((RadioButton) findViewById(R.id.rdoPublic)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only logs the choice; the value itself is sent later from the checked
					// radio's tag.
					Thread thread = new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(MobileAgentManage.this, "LASOS", "");
						}
					});

					thread.start();
				}
			});

			((RadioButton) findViewById(R.id.rdoPrivate)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) { 
					Thread thread = new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(MobileAgentManage.this, "LASOP", "");
						}
					});

					thread.start();
				}
			});

			((CheckBox) findViewById(R.id.chkScreenPwd)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Unticking also empties and disables the password field, and UpdateScreenInfo
					// sends an empty password whenever this box is off.
					if (((CheckBox) view).isChecked()) {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(MobileAgentManage.this, "LASPS", "");
							}
						});

						thread.start();

						((EditText) findViewById(R.id.etxtPassword)).setEnabled(true);
					} else {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(MobileAgentManage.this, "LASPC", "");
							}
						});

						thread.start();

						((EditText) findViewById(R.id.etxtPassword)).setEnabled(false);
						((EditText) findViewById(R.id.etxtPassword)).setText("");
					}
				}
			});

			((CheckBox) findViewById(R.id.chkCam)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The three cam-dependent options are enabled and shown only while this box is
					// ticked; unticking disables and hides them but keeps their checked state,
					// which UpdateScreenInfo still sends.
					if (((CheckBox) view).isChecked()) {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(MobileAgentManage.this, "LASCM", "");
							}
						});

						thread.start();

						((CheckBox) findViewById(R.id.chkBlackbox)).setEnabled(true);
						((CheckBox) findViewById(R.id.chkMotion)).setEnabled(true);
						((CheckBox) findViewById(R.id.chkPushAlarm)).setEnabled(true);

						((LinearLayout) findViewById(R.id.llyBlackbox)).setVisibility(View.VISIBLE);
						((LinearLayout) findViewById(R.id.llyMotion)).setVisibility(View.VISIBLE);
						((LinearLayout) findViewById(R.id.llyPushAlarm)).setVisibility(View.VISIBLE);

					} else {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(MobileAgentManage.this, "LASCC", "");
							}
						});

						thread.start();

						((CheckBox) findViewById(R.id.chkBlackbox)).setEnabled(false);
						((CheckBox) findViewById(R.id.chkMotion)).setEnabled(false);
						((CheckBox) findViewById(R.id.chkPushAlarm)).setEnabled(false);

						((LinearLayout) findViewById(R.id.llyBlackbox)).setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.llyMotion)).setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.llyPushAlarm)).setVisibility(View.GONE);
					}
				}
			});

			((CheckBox) findViewById(R.id.chkScreenLock)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (((CheckBox) view).isChecked()) {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(MobileAgentManage.this, "LASLS", "");
							}
						});

						thread.start();
					} else {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(MobileAgentManage.this, "LASLC", "");
							}
						});

						thread.start();
					}
				}
			});

			((CheckBox) findViewById(R.id.chkStealth)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (((CheckBox) view).isChecked()) {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(MobileAgentManage.this, "LASTS", "");
							}
						});

						thread.start();
					} else {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(MobileAgentManage.this, "LASTC", "");
							}
						});

						thread.start();
					}
				}
			});

			((CheckBox) findViewById(R.id.chkBlackbox)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (((CheckBox) view).isChecked()) {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(MobileAgentManage.this, "LASBB", "");
							}
						});

						thread.start();
					} else {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(MobileAgentManage.this, "LASBC", "");
							}
						});

						thread.start();
					}
				}
			});

			((CheckBox) findViewById(R.id.chkMotion)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (((CheckBox) view).isChecked()) {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(MobileAgentManage.this, "LASSM", "");
							}
						});

						thread.start();
					} else {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(MobileAgentManage.this, "LASSMC", "");
							}
						});

						thread.start();
					}
				}
			});

			((CheckBox) findViewById(R.id.chkPushAlarm)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (((CheckBox) view).isChecked()) {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(MobileAgentManage.this, "LASAP", "");
							}
						});

						thread.start();
					} else {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(MobileAgentManage.this, "LASAPC", "");
							}
						});

						thread.start();
					}
				}
			});

			((CheckBox) findViewById(R.id.chkCloud)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (((CheckBox) view).isChecked()) {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(MobileAgentManage.this, "LASMC", "");
							}
						});

						thread.start();
					} else {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(MobileAgentManage.this, "LASMCC", "");
							}
						});

						thread.start();
					}
				}
			});

			((CheckBox) findViewById(R.id.chkFade)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});

			((CheckBox) findViewById(R.id.chkLED)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});

		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("RIVS", getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
			}
		}
	}

	/**
	 * Shows the caution only while the MobileAgentCaution preference is empty; an error while
	 * reading it skips the dialog.
	 */
	private void CheckPopupCaution() {
		try {
			String strMobileAgentCaution = PreferencesInfo.GetPreferences("MobileAgentCaution", this);
			if (Common.IsStringEmpty(strMobileAgentCaution)) {
				CautionDialog();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Dismisses the dialog held in alert, if one was stored, before the activity tears down.
	 */
	@Override
	public void onDestroy() {
		if (alert != null) {
			alert.dismiss();
		}

		super.onDestroy();
	}

	/**
	 * Fetches on the calling worker thread, then applies the reply on the UI thread. Required keys
	 * are read with getString, which throws when a key is absent. The inner catch then skips every
	 * later field and baseline, but the loading dialog is still dismissed.
	 */
	private void SetScreenInfo() {
		try {
			JSONObject jAgentInfo = GetScreenInfo(); 

			// Both tables must exist and hold a row, since only row 0 of each is read. If
			// GetScreenInfo returned null, this line throws, and the outer catch ends the method
			// after only dismissing the progress dialog.
			final JSONArray jArr = new JSONArray(jAgentInfo.getString("Table"));

			final JSONArray jArr1 = new JSONArray(jAgentInfo.getString("Table1"));

			runOnUiThread(new Runnable() {
				public void run() {
					try {

						// Only R ticks the on/off box; since setChecked fires no click listener,
						// this sends no start request.
						statusCmd = jArr.getJSONObject(0).getString("StatusCmd").toString();

						if (statusCmd.equals("R")) {
							((CheckBox) findViewById(R.id.chkOnOff)).setChecked(true);
						}

						// Set here so the on/off gate opens once the stored status is shown.
						pageLoad = "Y";

						publicFlag = jArr.getJSONObject(0).getString("PublicFlag").toString();

						// A selects Public; any other value selects Private.
						if (publicFlag.equals("A")) {
							((RadioButton) findViewById(R.id.rdoPublic)).setChecked(true);
						} else {
							((RadioButton) findViewById(R.id.rdoPrivate)).setChecked(true);
						}

						// Each SetSaveCode call follows its control's update, so the baseline is
						// the loaded state; for example Public loaded stores LASOSS = true, and if
						// the user then picks Private, GetChangeCode reports LASOPS.
						SetSaveCode("LASOSS", ((RadioButton) findViewById(R.id.rdoPublic)).isChecked() + "");

						stealthYN = jArr.getJSONObject(0).getString("StealthYN").toString();

						if (stealthYN.equals("Y")) {
							((CheckBox) findViewById(R.id.chkStealth)).setChecked(true);
						}

						SetSaveCode("LASTSS", ((CheckBox) findViewById(R.id.chkStealth)).isChecked() + "");

						screenPassword = jArr.getJSONObject(0).getString("ScreenPassword").toString();

						// A non-empty stored password enables the field, fills it and ticks its
						// box.
						if (!Common.IsStringEmpty(screenPassword)) {
							((EditText) findViewById(R.id.etxtPassword)).setEnabled(true);
							((EditText) findViewById(R.id.etxtPassword)).setText(screenPassword);
							((CheckBox) findViewById(R.id.chkScreenPwd)).setChecked(true);
						}

						SetSaveCode("LASPSS", ((CheckBox) findViewById(R.id.chkScreenPwd)).isChecked() + "");

						lockYN = jArr.getJSONObject(0).getString("LockYN").toString();

						if (lockYN.equals("Y")) {
							((CheckBox) findViewById(R.id.chkScreenLock)).setChecked(true);
						}

						SetSaveCode("LASLSS", ((CheckBox) findViewById(R.id.chkScreenLock)).isChecked() + "");

						camYN = jArr.getJSONObject(0).getString("CamYN").toString();

						// Only the three rows are made visible here; the boxes' enabled state
						// comes from the layout until chkCam is clicked.
						if (camYN.equals("Y")) {
							((CheckBox) findViewById(R.id.chkCam)).setChecked(true);

							((LinearLayout) findViewById(R.id.llyBlackbox)).setVisibility(View.VISIBLE);
							((LinearLayout) findViewById(R.id.llyMotion)).setVisibility(View.VISIBLE);
							((LinearLayout) findViewById(R.id.llyPushAlarm)).setVisibility(View.VISIBLE);
						}

						SetSaveCode("LASCMS", ((CheckBox) findViewById(R.id.chkCam)).isChecked() + "");

						blackBoxYN = jArr.getJSONObject(0).getString("BlackBoxYN").toString();

						if (blackBoxYN.equals("Y")) {
							((CheckBox) findViewById(R.id.chkBlackbox)).setChecked(true);
						}

						SetSaveCode("LASBBS", ((CheckBox) findViewById(R.id.chkBlackbox)).isChecked() + "");

						motionDetectionYN = jArr.getJSONObject(0).getString("MotionDetectionYN").toString();

						if (motionDetectionYN.equals("Y")) {
							((CheckBox) findViewById(R.id.chkMotion)).setChecked(true);
						}

						SetSaveCode("LASSMS", ((CheckBox) findViewById(R.id.chkMotion)).isChecked() + "");

						pushNotificationYN = jArr.getJSONObject(0).getString("PushNotificationYN").toString();

						if (pushNotificationYN.equals("Y")) {
							((CheckBox) findViewById(R.id.chkPushAlarm)).setChecked(true);
						}

						SetSaveCode("LASAPS", ((CheckBox) findViewById(R.id.chkPushAlarm)).isChecked() + "");

						cloudYN = jArr.getJSONObject(0).getString("CloudYN").toString();

						// The cloud box is enabled and ticked only when CloudYN is Y.
						if (cloudYN.equals("Y")) {
							((CheckBox) findViewById(R.id.chkCloud)).setEnabled(true);
							((CheckBox) findViewById(R.id.chkCloud)).setChecked(true);
						}

						SetSaveCode("LASMCS", ((CheckBox) findViewById(R.id.chkCloud)).isChecked() + "");

						cloudStorageLoginYN = jArr.getJSONObject(0).getString("CloudStorageLoginYN").toString();

						// PremiumYN is the only value read from Table1; the cloud row is shown
						// only when both it and CloudStorageLoginYN are Y, so Y with N keeps it
						// hidden.
						premiumYN = jArr1.getJSONObject(0).getString("PremiumYN").toString();

						if (cloudStorageLoginYN.equals("Y") && premiumYN.equals("Y")) {
							((LinearLayout) findViewById(R.id.llyCloud)).setVisibility(View.VISIBLE);
						}

						gcmClientId = jArr.getJSONObject(0).getString("GCMClientId").toString();

						// Optional keys are read only when present and non-null (isNull covers
						// both), otherwise the defaults stay. These audio, fade and LED boxes get
						// no baseline, so GetChangeCode never lists them, though UpdateScreenInfo
						// sends their state.
						if (!jArr.getJSONObject(0).isNull("SoundDetectionYN")) {
							soundDetectionYN = jArr.getJSONObject(0).getString("SoundDetectionYN").toString();
						}

						if (soundDetectionYN.equals("Y")) {
							((CheckBox) findViewById(R.id.chkAudioDetection)).setChecked(true);
						}

						if (!jArr.getJSONObject(0).isNull("SoundDetectionPushNotificationYN")) {
							soundDetectionPushNotificationYN = jArr.getJSONObject(0).getString("SoundDetectionPushNotificationYN").toString();
						}

						if (soundDetectionPushNotificationYN.equals("Y")) {
							((CheckBox) findViewById(R.id.chkAudioPushAlarm)).setChecked(true);
						}

						if (!jArr.getJSONObject(0).isNull("FadeYN")) {
							fadeYN = jArr.getJSONObject(0).getString("FadeYN").toString();
						}

						if (fadeYN.equals("Y")) {
							((CheckBox) findViewById(R.id.chkFade)).setChecked(true);
						}

						if (!jArr.getJSONObject(0).isNull("LEDYN")) {
							ledYN = jArr.getJSONObject(0).getString("LEDYN").toString();
						}

						if (ledYN.equals("Y")) {
							((CheckBox) findViewById(R.id.chkLED)).setChecked(true);
						}

						if (!jArr.getJSONObject(0).isNull("LEDUseYN")) {
							ledUseYN = jArr.getJSONObject(0).getString("LEDUseYN").toString();
						}

						if (!jArr.getJSONObject(0).isNull("AffiliatesKey")) {
							affiliatesKey = jArr.getJSONObject(0).getString("AffiliatesKey").toString();
						}

						// Read last, so SetMobileScreenMode sees ledUseYN and affiliatesKey
						// already read above; only M applies the mobile layout.
						screenType = jArr.getJSONObject(0).getString("ScreenType").toString();

						if (screenType.equals("M")) {
							SetMobileScreenMode(); 
						}

					} catch (Exception ex) {
					}

					// Also reached after a field read fails, so the loading dialog goes away
					// whether or not all fields applied.
					if (pd != null) {
						pd.dismiss();
					}
				}
			});
		} catch (Exception ex) {
			// When no reply came or a table could not be parsed, only the dialog is dismissed;
			// controls keep their layout defaults and mapKey stays empty, so GetChangeCode later
			// reports nothing.
			runOnUiThread(new Runnable() {
				public void run() {
					if (pd != null) {
						pd.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Sends the start (Y) or stop (N) request and reacts to ErrorYN: N with start Y opens
	 * StartYNDialog, N with start N shows nothing, Y shows ErrorMessage as a long toast. A null
	 * reply makes getString throw, and the catch drops it silently.
	 */
	private void ExecuteAgentScreen(final String startYN) 
	{

		try {
			JSONObject jAgentInfo = ExecuteAgentScreenInfo(startYN);

			String strErrorFlag = jAgentInfo.getString("ErrorYN");

			String strErrorMsg = jAgentInfo.getString("ErrorMessage");

			if (strErrorFlag.equals("N") && startYN.equals("Y")) {
				StartYNDialog();

			} else if (strErrorFlag.equals("Y")) {
				Common.ShowToast(this, strErrorMsg, Toast.LENGTH_LONG);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Sets rows by agentPlatform: MA and any other unlisted value get the same rows, while IA also
	 * hides the start, motion and push rows and shows LED only when ledUseYN is Y. The cloud row
	 * is hidden in all three branches.
	 */
	private void SetMobileScreenMode() {
		// A null agentPlatform throws here, and SetScreenInfo's inner catch swallows it, leaving
		// later rows as they were.
		if (agentPlatform.equals("MA")) {
			((LinearLayout) findViewById(R.id.llyStealth)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llyLock)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llySetcam)).setVisibility(View.GONE);

			((LinearLayout) findViewById(R.id.llyMotion)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.llyPushAlarm)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.llyAudioDetection)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.llyAudioPushAlarm)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.llyFade)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.llyLED)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.llyBlackbox)).setVisibility(View.VISIBLE);

			((LinearLayout) findViewById(R.id.llyCloud)).setVisibility(View.GONE); 

		} else if (agentPlatform.equals("IA")) {
			((LinearLayout) findViewById(R.id.llyStartAgent)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llyStealth)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llyLock)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llySetcam)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llyMotion)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llyPushAlarm)).setVisibility(View.GONE);

			((LinearLayout) findViewById(R.id.llyAudioDetection)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.llyAudioPushAlarm)).setVisibility(View.VISIBLE);

			// The fade row is not touched in the IA branch, so it keeps its layout visibility.
			if (ledUseYN.equals("Y")) {
				((LinearLayout) findViewById(R.id.llyLED)).setVisibility(View.VISIBLE);
			}

			((LinearLayout) findViewById(R.id.llyBlackbox)).setVisibility(View.VISIBLE);

			((LinearLayout) findViewById(R.id.llyCloud)).setVisibility(View.GONE); 

		} else {
			((LinearLayout) findViewById(R.id.llyStealth)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llyLock)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llySetcam)).setVisibility(View.GONE);
			
			((LinearLayout) findViewById(R.id.llyMotion)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.llyPushAlarm)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.llyAudioDetection)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.llyAudioPushAlarm)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.llyFade)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.llyLED)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.llyBlackbox)).setVisibility(View.VISIBLE);

			((LinearLayout) findViewById(R.id.llyCloud)).setVisibility(View.GONE); 
		}
		
		// Applied after the platform branch so KEC overrides it; an MA screen for KEC ends with
		// the motion, push, audio and audio push rows hidden.
		if(affiliatesKey.equals("KEC")) {
			((LinearLayout) findViewById(R.id.llyMotion)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llyPushAlarm)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llyAudioDetection)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llyAudioPushAlarm)).setVisibility(View.GONE);
		}
	}

	/**
	 * Requests the settings for strAgentScreenId; returns the parsed reply, or null when every
	 * attempt was empty or the reply is not valid JSON.
	 */
	private JSONObject GetScreenInfo() {
		JSONObject json = null;

		try {
			String strUrl = AppConfig.srtDomain[1]; // 접속URL

			String strQuery = String.format("MT=%s&PV=%s",
					"GetScreenInfo", // 메소드명
					new StringBuilder().append(strAgentScreenId) // 파라미터 값

					);

			// One request before the loop, then one per pass; the loop stops once nCnt exceeds
			// WHILE_COUNT, so at most WHILE_COUNT + 2 requests go out, e.g. five when it is 3.
			int nCnt = 0;
			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);

			while (Common.IsStringEmpty(strJson)) {
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);

				nCnt++;

				if (!Common.IsStringEmpty(strJson)) {
					break;
				} else {
					if (nCnt <= AppConfig.WHILE_COUNT) {
						continue;
					} else {
						// The alert is posted to the UI thread because this method runs on the
						// worker.
						runOnUiThread(new Runnable() {
							public void run() {
								// Back or a rotation may have closed this screen during the retries,
								// and show() then throws.
								try {
									AlertDialog.Builder alert = new AlertDialog.Builder(MobileAgentManage.this);
									alert.setTitle(getString(R.string.app_name));
									alert.setMessage(getString(R.string.InfoConnectionError));
									alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {

											return;

										}
									});
									alert.setIcon(R.drawable.icon);
									alert.show();
								} catch (Exception e) {
								}
							}
						});
						break;
					}
				}
			}

			// An empty string here means the alert path ran, and json stays null.
			if (!Common.IsStringEmpty(strJson)) {
				json = new JSONObject(strJson);
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + e.getMessage());
			}
		}
		return json;
	}

	/**
	 * Builds a comma-joined list of codes for tracked controls whose state differs from mapKey.
	 * Order is fixed: public, stealth, password, lock, cam, blackbox, motion, push, cloud. A
	 * changed control adds its on code when now checked, else its off code; stealth and cam ticked
	 * after loading unticked give LASTSS,LASCMS. Returns an empty string when nothing changed.
	 */
	private String GetChangeCode() {
		StringBuilder sbCode = null;
		Boolean isPass = false;

		try {
			sbCode = new StringBuilder();

			String strCode = "";

			// The text form of isPass, true or false, matches what SetSaveCode stored for the same
			// control.
			isPass = ((RadioButton) findViewById(R.id.rdoPublic)).isChecked();

			if (GetCompareCode("LASOSS", isPass + "")) {
				if (isPass) {
					strCode = "LASOSS";
				} else {
					strCode = "LASOPS";
				}

				// The length check puts a comma only between codes, not before the first.
				if (sbCode.length() > 0) {
					sbCode.append("," + strCode);
				} else {
					sbCode.append(strCode);
				}
			}

			isPass = ((CheckBox) findViewById(R.id.chkStealth)).isChecked();

			if (GetCompareCode("LASTSS", isPass + "")) {
				if (isPass) {
					strCode = "LASTSS";
				} else {
					strCode = "LASTCS";
				}

				if (sbCode.length() > 0) {
					sbCode.append("," + strCode);
				} else {
					sbCode.append(strCode);
				}
			}

			isPass = ((CheckBox) findViewById(R.id.chkScreenPwd)).isChecked();

			if (GetCompareCode("LASPSS", isPass + "")) {
				if (isPass) {
					strCode = "LASPSS";
				} else {
					strCode = "LASPCS";
				}

				if (sbCode.length() > 0) {
					sbCode.append("," + strCode);
				} else {
					sbCode.append(strCode);
				}
			}

			isPass = ((CheckBox) findViewById(R.id.chkScreenLock)).isChecked();

			if (GetCompareCode("LASLSS", isPass + "")) {
				if (isPass) {
					strCode = "LASLSS";
				} else {
					strCode = "LASLCS";
				}

				if (sbCode.length() > 0) {
					sbCode.append("," + strCode);
				} else {
					sbCode.append(strCode);
				}
			}

			isPass = ((CheckBox) findViewById(R.id.chkCam)).isChecked();

			if (GetCompareCode("LASCMS", isPass + "")) {
				if (isPass) {
					strCode = "LASCMS";
				} else {
					strCode = "LASCCS";
				}

				if (sbCode.length() > 0) {
					sbCode.append("," + strCode);
				} else {
					sbCode.append(strCode);
				}
			}

			isPass = ((CheckBox) findViewById(R.id.chkBlackbox)).isChecked();

			if (GetCompareCode("LASBBS", isPass + "")) {
				if (isPass) {
					strCode = "LASBBS";
				} else {
					strCode = "LASBCS";
				}

				if (sbCode.length() > 0) {
					sbCode.append("," + strCode);
				} else {
					sbCode.append(strCode);
				}
			}

			isPass = ((CheckBox) findViewById(R.id.chkMotion)).isChecked();

			if (GetCompareCode("LASSMS", isPass + "")) {
				if (isPass) {
					strCode = "LASSMS";
				} else {
					strCode = "LASSMCS";
				}

				if (sbCode.length() > 0) {
					sbCode.append("," + strCode);
				} else {
					sbCode.append(strCode);
				}
			}

			isPass = ((CheckBox) findViewById(R.id.chkPushAlarm)).isChecked();

			if (GetCompareCode("LASAPS", isPass + "")) {
				if (isPass) {
					strCode = "LASAPS";
				} else {
					strCode = "LASAPCS";
				}

				if (sbCode.length() > 0) {
					sbCode.append("," + strCode);
				} else {
					sbCode.append(strCode);
				}
			}

			isPass = ((CheckBox) findViewById(R.id.chkCloud)).isChecked();

			if (GetCompareCode("LASMCS", isPass + "")) {
				if (isPass) {
					strCode = "LASMCS";
				} else {
					strCode = "LASMCCS";
				}

				if (sbCode.length() > 0) {
					sbCode.append("," + strCode);
				} else {
					sbCode.append(strCode);
				}
			}

		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Common.SetErrorLog(getClass().getName(), "onCompleted", e.toString());
			}

		}

		// If a view lookup throws, the codes gathered before it are returned.
		return sbCode.toString();
	}

	/**
	 * Sends screen id, gcmClientId, the start flag and the stored member id, joined by strToken,
	 * as the PV value. Unlike the other requests, its connection alert is built and shown
	 * directly, so it relies on running on the UI thread, where the on/off click calls it.
	 */
	private JSONObject ExecuteAgentScreenInfo(String startYN) {
		JSONObject json = null;
		StringBuilder sbQuery = null;

		try {
			sbQuery = new StringBuilder();

			String strUrl = AppConfig.srtDomain[1]; // 접속URL
			String strToken = "|`|"; // 메소드 토큰
			String strQuery = String.format("MT=%s&PV=%s",
					"ExecuteAgentScreen", // 메소드명
					sbQuery.append(strAgentScreenId).append(strToken).append(gcmClientId).append(strToken).append(startYN).append(strToken).append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)) // 파라미터 값
			);

			int nCnt = 0;
			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);

			while (Common.IsStringEmpty(strJson)) {
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);

				nCnt++;

				if (!Common.IsStringEmpty(strJson)) {
					break;
				} else {
					if (nCnt <= AppConfig.WHILE_COUNT) {
						continue;
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle(getString(R.string.app_name));
						alert.setMessage(getString(R.string.InfoConnectionError));
						alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								return;

							}
						});
						alert.setIcon(R.drawable.icon);
						// Shown inline, with no runOnUiThread, since this method runs on the
						// click's thread.
						alert.show();
						break;
					}
				}
			}

			if (!Common.IsStringEmpty(strJson)) {
				json = new JSONObject(strJson);
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + e.getMessage());
			}
		}

		return json;
	}

	/**
	 * Reads every setting from the controls and posts it with the changed-code list. Called on the
	 * UI thread by the back button, and on a worker by OK and onBackPressed. Returns the parsed
	 * reply or null, and no caller shown uses it.
	 */
	private JSONObject UpdateScreenInfo() 
	{
		JSONObject json = null;
		StringBuilder sbQuery = null;

		// These locals shadow the fields of the same names and start at N or empty, so only a
		// ticked control turns a value to Y.
		String stealthYN = "N";

		String screenPassword = "";

		String lockYN = "N";

		String camYN = "N";

		String blackBoxYN = "N";

		String motionDetectionYN = "N";

		String pushNotificationYN = "N";

		String soundDetectionYN = "N";

		String soundDetectionPushNotificationYN = "N";

		String cloudYN = "N";

		String fadeYN = "N";

		String ledYN = "N";

		try {
			// Depends on the baseline SetScreenInfo recorded; without it the list is empty.
			String strCode = GetChangeCode(); 

			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rdgPublic);

			int intCheckRadio = radioGroup.getCheckedRadioButtonId();

			// The public/private flag is the tag of the checked radio; with none checked the id is
			// -1, the lookup returns null, and the resulting exception ends the method before
			// anything is sent.
			String publicFlag = new StringBuilder().append(((RadioButton) findViewById(intCheckRadio)).getTag()).toString();

			if (((CheckBox) findViewById(R.id.chkStealth)).isChecked()) {
				stealthYN = "Y";
			}

			// The password is sent only while its box is ticked; otherwise an empty string goes
			// out.
			if (((CheckBox) findViewById(R.id.chkScreenPwd)).isChecked()) {
				screenPassword = ((EditText) findViewById(R.id.etxtPassword)).getText().toString();
			}

			if (((CheckBox) findViewById(R.id.chkScreenLock)).isChecked()) {
				lockYN = "Y";
			}

			if (((CheckBox) findViewById(R.id.chkCam)).isChecked()) {
				camYN = "Y";
			}

			if (((CheckBox) findViewById(R.id.chkBlackbox)).isChecked()) {
				blackBoxYN = "Y";
			}

			if (((CheckBox) findViewById(R.id.chkMotion)).isChecked()) {
				motionDetectionYN = "Y";
			}

			if (((CheckBox) findViewById(R.id.chkPushAlarm)).isChecked()) {
				pushNotificationYN = "Y";
			}

			if (((CheckBox) findViewById(R.id.chkCloud)).isChecked()) {
				cloudYN = "Y";
			}

			if (((CheckBox) findViewById(R.id.chkAudioDetection)).isChecked()) {
				soundDetectionYN = "Y";
			}

			if (((CheckBox) findViewById(R.id.chkAudioPushAlarm)).isChecked()) {
				soundDetectionPushNotificationYN = "Y";
			}

			if (((CheckBox) findViewById(R.id.chkFade)).isChecked()) {
				fadeYN = "Y";
			}
			
			if (((CheckBox) findViewById(R.id.chkLED)).isChecked()) {
				ledYN = "Y";
			}
			
			sbQuery = new StringBuilder();

			String strUrl = AppConfig.srtDomain[1]; // 접속URL
			String strToken = "|`|"; // 메소드 토큰

			// GT is sent when no member id is stored; with one, the stored LOGIN_TYPE replaces it.
			String strLoginType = "GT";
			String registrationType = "AP";
			if (!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this))) {
				strLoginType = PreferencesInfo.GetPreferences("LOGIN_TYPE", this);
			}

			// Field order is fixed for the server: member, login type, registration type,
			// language, viewer info, change codes, screen id, public flag, then the Y/N flags,
			// with LED before fade at the end.
			String strQuery = String.format("MT=%s&PV=%s",
					"UpdateManagerAgentScreenInfoWithLog", // 메소드명
					sbQuery.append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)) // 멤버번호
							.append(strToken)
							.append(strLoginType)
							.append(strToken)
							.append(registrationType)
							.append(strToken)
							.append(Common.GetLanCode(this)) // 언어구분 코드
							.append(strToken)
							.append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this))
							.append(strToken).append(strCode).append(strToken) // 설정
																				// 변경값
							.append(strAgentScreenId)
							.append(strToken)
							.append(publicFlag) // 작동형태
							.append(strToken)
							.append(stealthYN) // Y or N
							.append(strToken)
							.append(screenPassword) // '' or 사용자 화면암호
							.append(strToken)
							.append(lockYN) // Y or N
							.append(strToken)
							.append(camYN) // Y or N
							.append(strToken)
							.append(blackBoxYN) // Y or N
							.append(strToken)
							.append(motionDetectionYN) // Y or N
							.append(strToken)
							.append(pushNotificationYN) // Y or N
							.append(strToken)
							.append(cloudYN) // Y or N
							.append(strToken)
							.append(soundDetectionYN)
							.append(strToken)
							.append(soundDetectionPushNotificationYN)
							.append(strToken)
							.append(ledYN)
							.append(strToken)
							.append(fadeYN) 
			);

			int nCnt = 0;
			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);

			while (Common.IsStringEmpty(strJson)) {
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);

				nCnt++;

				if (!Common.IsStringEmpty(strJson)) {
					break;
				} else {
					if (nCnt <= AppConfig.WHILE_COUNT) {
						continue;
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								// Back or a rotation may have closed this screen during the retries,
								// and show() then throws.
								try {
									AlertDialog.Builder alert = new AlertDialog.Builder(MobileAgentManage.this);
									alert.setTitle(getString(R.string.app_name));
									alert.setMessage(getString(R.string.InfoConnectionError));
									alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {

											return;

										}
									});
									alert.setIcon(R.drawable.icon);
									alert.show();
								} catch (Exception e) {
								}
							}
						});
						break;
					}
				}
			}

			// The loading dialog is dismissed here only after a non-empty reply.
			if (!Common.IsStringEmpty(strJson)) {
				json = new JSONObject(strJson);

				if (pd != null) {
					pd.dismiss();
				}
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + e.getMessage());
			}
		}

		return json;
	}

	/**
	 * Records a control's starting state; a second call with the same key overwrites the first.
	 */
	private void SetSaveCode(String key, String value) {
		try {
			mapKey.put(key, value);
		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Common.SetErrorLog(getClass().getName(), "SetChageCode", e.toString());
			}
		}
	}

	/**
	 * True only when a baseline exists and differs from value, e.g. stored false against true
	 * gives true; a missing or empty entry counts as unchanged.
	 */
	private boolean GetCompareCode(String key, String value) {
		String strGetValue = "";
		boolean blnChanged = false;

		try {
			strGetValue = mapKey.get(key);

			if (!Common.IsStringEmpty(strGetValue)) {
				if (!strGetValue.equals(value)) {
					blnChanged = true;
				}
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) {
				Common.SetErrorLog(getClass().getName(), "GetCompareCode", e.toString());
			}
		}

		return blnChanged;
	}

	OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.btnBack: 
					// Back saves on the UI thread and waits for the reply before opening
					// ManagerAgentList and finishing.
					UpdateScreenInfo();

					Intent intent = new Intent(MobileAgentManage.this, ManagerAgentList.class); // 다음넘어갈
																									// 화면을
																									// 지정
					startActivity(intent); // intent가 가리키는 Activity 시작
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					finish();

					break;
				case R.id.btnOk:
					// OK keeps the user here: it shows a new loading dialog and saves on a worker,
					// and UpdateScreenInfo dismisses the dialog once a reply arrives.
					pd = new ProgressDialog(MobileAgentManage.this, R.style.NewLoading);
					Common.WD_ProgressBar(MobileAgentManage.this, pd, false);

					Thread thread = new Thread(new Runnable() {

						public void run() {
							try {
								UpdateScreenInfo();
							} catch (NullPointerException en) {
								if (AppConfig.Debuage) {
									Log.e("MyLog", getClass().getName() + " " + en.getStackTrace()[0].getMethodName() + "  ex:" + en.getMessage());
								}
							} catch (OutOfMemoryError em) {
								if (AppConfig.Debuage) {
									Log.e("MyLog", getClass().getName() + " " + em.getStackTrace()[0].getMethodName() + "  ex:" + em.getMessage());
								}
								em.printStackTrace();
							} catch (Exception e) {
							}
						}
					});

					thread.start();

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
	 * Shows the remote-control caution; it cannot be cancelled, so OK is the only way out, and OK
	 * stores MobileAgentCaution = Y so CheckPopupCaution skips it afterwards.
	 */
	private void CautionDialog() 
	{
		try {
			
			cautionDialog = new Dialog(MobileAgentManage.this);
			
			View innerView = getLayoutInflater().inflate(R.layout.menu_common_dialog, null);

			cautionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			Drawable d = new ColorDrawable(Color.TRANSPARENT);
			d.setAlpha(50);
			cautionDialog.getWindow().setBackgroundDrawable(d); 

			cautionDialog.setContentView(innerView);
			cautionDialog.setCancelable(false);

			TextView txtContents = (TextView) innerView.findViewById(R.id.txtContents);
			txtContents.setText(getString(R.string.vPleaseturnoffyoursmartphonelocksforremotecontrolofmobilesecuritycameras));

			Button btnCancel = (Button) innerView.findViewById(R.id.btnButton1);
			btnCancel.setText(getString(R.string.Cancel));
			// The shared dialog layout has two buttons; hiding Cancel and the divider leaves OK
			// alone.
			btnCancel.setVisibility(View.GONE);

			Button btnOk = (Button) innerView.findViewById(R.id.btnButton2);
			btnOk.setText(getString(R.string.Ok));

			LinearLayout llyDivider = (LinearLayout) innerView.findViewById(R.id.llyDivider);
			llyDivider.setVisibility(View.GONE);

			btnCancel.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) 
				{
				}
			});

			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{
					PreferencesInfo.SavePreferences("MobileAgentCaution", "Y", MobileAgentManage.this);

					cautionDialog.dismiss();
				}
			});

			cautionDialog.show(); 

		} catch (Exception e) {
		}
	}
	
	/**
	 * Uses the same single-button layout as the caution; OK hands off to handler, which shows the
	 * cloud loading dialog and opens ScreenList 2000 ms later.
	 */
	private void StartYNDialog() {
		try {
			
			onoffDialog = new Dialog(MobileAgentManage.this);
			
			View innerView = getLayoutInflater().inflate(R.layout.menu_common_dialog, null);

			onoffDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			Drawable d = new ColorDrawable(Color.TRANSPARENT);
			d.setAlpha(50);
			onoffDialog.getWindow().setBackgroundDrawable(d); // 백그라운드
			 // 설정

			onoffDialog.setContentView(innerView);
			onoffDialog.setCancelable(false);

			TextView txtContents = (TextView) innerView.findViewById(R.id.txtContents);
			txtContents.setText(getString(R.string.RemoteOnAlert));

			Button btnCancel = (Button) innerView.findViewById(R.id.btnButton1);
			btnCancel.setText(getString(R.string.Cancel));
			btnCancel.setVisibility(View.GONE);

			Button btnOk = (Button) innerView.findViewById(R.id.btnButton2);
			btnOk.setText(getString(R.string.Ok));

			LinearLayout llyDivider = (LinearLayout) innerView.findViewById(R.id.llyDivider);
			llyDivider.setVisibility(View.GONE);

			btnCancel.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
				}
			});

			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// handler handles the message on a later pass of the UI loop, after this
					// dialog is dismissed.
					handler.sendEmptyMessage(1);
					onoffDialog.dismiss();
				}
			});

			onoffDialog.show(); 

		} catch (Exception e) {
		}
	}

	/**
	 * Starts the save on a worker and leaves at once without waiting for the reply; the worker
	 * still reads this activity's views while it runs, and its errors are dropped.
	 */
	@Override
	public void onBackPressed() 
	{
		try {
			Thread thread = new Thread(new Runnable() // 쓰레드 생성
			{
				public void run() {
					try {
						
						UpdateScreenInfo();

					} catch (OutOfMemoryError ex) {

					} catch (Exception ex) {

					}
				}
			});

			thread.start();

			Intent intent = new Intent(MobileAgentManage.this, ManagerAgentList.class); // 다음넘어갈
																							// 화면을
																							// 지정
			startActivity(intent); // intent가 가리키는 Activity 시작
			finish();
		} catch (Exception e) {
		}

		super.onBackPressed();

		// Same slide animation as the back button path, applied after the screen finishes.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
