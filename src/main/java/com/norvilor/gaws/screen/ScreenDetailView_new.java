/*
 * Shows a live, regularly refreshed picture of one remote agent screen, lets the viewer send
 * commands, chat and alerts to that agent, and closes itself when the server reports a change to
 * the screen's settings. A worker thread started in onCreate creates the viewer id if needed and
 * loads the screen details. InitP2P then runs on the UI thread to create the P2PClient, its
 * Handler and the timers. Frames arrive in one of two ways: as file paths posted to the Handler
 * after GetImage requests, or, when the transfer type is "UD", as JPEGs downloaded from the relay2
 * URL on a timer. Both ways pass through SetViewMode before the bitmap is drawn. A ten-second
 * status task and the frame task each count unanswered requests, and crossing their limits shows a
 * blank overlay or a closing dialog. Every close path cancels timer and StatusTimer, then
 * disconnects and nulls objP2PClient, which the Handler checks before it handles a message.
 */
package com.norvilor.gaws.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.p2p.P2PClient;
import com.norvilor.gaws.sns.CaptureImage;
import com.norvilor.gaws.sns.ShareContent;
import com.norvilor.gaws.utils.AspNetSecurity;
import com.norvilor.gaws.utils.PreferencesInfo;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that shows one agent's screen in detail, with function buttons and alert dialogs. The
 * screen is picked by the "agentScreenId" and "agentKey" intent extras.
 *
 * Live view of one agent screen that pulls frames over P2P/relay or by relay2 download and watches
 * the agent's settings for changes.
 */
@SuppressWarnings("ALL")
public class ScreenDetailView_new extends Activity{
	// 알람 이미지 저장 폴더 및 오디오 저장 경로
	private static String WatchdoingPath = Environment.getExternalStorageDirectory() + "/Watchdoing/";
	
	/**
	 * Display name such as "Camera01", built by SetCurrentScreen from the frame option; the LED
	 * button acts only when it equals "Camera01", and the screen chooser preselects the entry
	 * equal to it.
	 */
	String CurrentScreenName;
	String screenPassword;
	String screenTitle;
	String screenType;
	/**
	 * Screen names from the latest GetMultiScreenList reply, split on the |`| separator; it stays
	 * null until the first reply arrives, so until then the camera button shows a toast instead of
	 * the chooser.
	 */
	String[] arrScreen = null;
	
	/**
	 * Dialogs kept in fields so their own button listeners can dismiss them; each open method
	 * replaces the field with a new instance.
	 */
	Dialog reportDialog;
	Dialog loginDialog;
	// 종료 Dialog
	Dialog closeDialog;
	/**
	 * Filled by OpenAudioAlertDialog, SetMessageAlertDialog and OpenTextAlertDialog in that order;
	 * each is rebuilt every time its dialog opens.
	 */
	Dialog audioAlertDialog;
	Dialog messageAlertDialog;
	Dialog textAlertDialog;
	
	// A Progress bar.
	private ProgressDialog pd;

	// The platform of current showing screen.
	String agentPlatform;
	// The agentkey of current view screen.
	// 스크린 ID
	private String strAgentKey;
	// The screenId of current view screen.
	//화면 아이디.
	private String strAgentScreenId;
	/**
	 * Agent flags held as "Y"/"N" strings: loaded by GetScreenInfo, toggled by the LED and motion
	 * buttons after a successful server update, and overwritten by each status check so the icons
	 * follow changes made elsewhere.
	 */
	String ledYN;
	String motionYN;
	/**
	 * Last value posted with Handler message 3, in the form "file:createDate:option"; it is passed
	 * to DeleteFile after the frame is drawn.
	 */
	String strPath = "";
	
	/**
	 * Preview player for the recorded alert; the Play and Send handlers release any earlier
	 * instance before creating a new one, and its completion listener releases it when playback
	 * ends.
	 */
	MediaPlayer player;
	/**
	 * Created in InitP2P and handed to P2PClient.Init; it receives message 2 for text replies, 3
	 * for downloaded frames and 4 for connection state.
	 */
	Handler mHandler;
	
	/**
	 * Pause flag read by both frame tasks at each tick; set by the play button and onStop, cleared
	 * by the play button and onRestart.
	 */
	boolean bStopTask = false;
	/**
	 * When true the status task skips its server check but still sends its P2P messages and counts
	 * failures; onStop sets it and onRestart clears it.
	 */
	boolean bCheckTask = false;
	/**
	 * True when the transfer type is "UD"; it picks the relay2 download task instead of GetImage
	 * requests and stops the P2P connect events from starting a second frame timer.
	 */
	boolean bRelay2 = false;
	
	/**
	 * Runs StatusTimerJob every 10000 ms after a 500 ms delay; it is cancelled together with timer
	 * whenever the viewer closes.
	 */
	private Timer StatusTimer;
	// 실시간 뷰 타이머
	private Timer timer;
	/**
	 * Polls the agent link and the server; built once in InitP2P and scheduled on StatusTimer.
	 */
	private TimerTask StatusTimerJob;
	/**
	 * Requests a frame with GetImage; InitTimer builds a fresh instance because a TimerTask that
	 * has been scheduled cannot be scheduled again.
	 */
	private TimerTask P2PTimerJob;
	/**
	 * Downloads the relay2 thumbnail; InitTimer also rebuilds this one for the same reason.
	 */
	private TimerTask Relay2TimerJob;
	
	Button btnRotation;
	private Button btnPlay;
	ImageView btnMotion;
	ImageView btnCapture;
	ImageView btnLED;
	// Alert Button
	ImageView btnAlert;
	ImageView btnCam;
	ImageView btnChat;
	ImageView btnClose;
	ImageView btnFavorite;
	ImageView btnInfo;
	ImageView btnMore;
	ImageView btnRemocon;
	ImageView btnReport;
	ImageView btnShare;

	/**
	 * Remote-control icons; the tag of each view is sent as the HomeAutomation command payload.
	 */
	ImageView ivAirDown;
	ImageView ivAirPower;
	ImageView ivAirUp;
	ImageView ivHq;
	ImageView ivTvDown;
	ImageView ivTvPower;
	ImageView ivTvUp;

	Chronometer chronometerTimer;
	/**
	 * Unread chat counter shown while the chat panel is closed; ReceiveChat parses its text as an
	 * integer and adds one, and opening chat resets it to "0".
	 */
	TextView txtChatCount;
	// 라이브 날짜
	TextView txtLiveTime;
	TextView txtLiveTime1;
	
	// 애니메이션 클래스.
	private AnimationDrawable aniRecording;
	Animation ani_Highlight;
	
	/**
	 * Monitoring type from the screen info; stays "D" unless GetScreenInfo finds a MonitoringType
	 * value.
	 */
	String monitoringMode = "D";
	
	/* 에이전트 버전*/
	String agentVersion = "";
	/* 최신 에이전트 버전*/
	String lastestAgentVersion = "";

	/**
	 * Screen owner's member id; a match with the logged-in member shows owner-only buttons and
	 * stops push notifications to oneself.
	 */
	String ownerId = "";
	/**
	 * Public flag from the screen info; SendPushOwnerViewer does nothing unless it is "A", and the
	 * status task closes the viewer when the server reports another value.
	 */
	String publicFlag = "";

	String lookeyId = "";
	String lookeyName = "";

	/**
	 * Member's bookmark and like state, "Y" or "N", used once in GetScreenInfo to set the icons;
	 * after that the button tags carry the state.
	 */
	String bookmarkYN = "N";
	String recommandYN = "N";
	
	private LinearLayout llyMiddle;
	private LinearLayout llyBottom;
	LinearLayout llyRoot;
	private LinearLayout llyhold;
	LinearLayout llyblind;
	LinearLayout llyChatCount;
	private LinearLayout llyRemocon;
	private RelativeLayout rlyHoldMode;
	private RelativeLayout rlyFullMode;
	RelativeLayout rlyFunctionGroup;

	/**
	 * "L" or "R", set by SetViewMode from the last option letter ("H" gives "R"); the quality
	 * button asks for High when it is "L" and for Normal otherwise.
	 */
	String resolution = "";
	private LinearLayout llyDetailInfo;

	/**
	 * Camera availability; the status task shows or hides the motion button and toasts when the
	 * server value differs from this one.
	 */
	String camYN = "Y";

	/**
	 * Unanswered status rounds: raised on each status tick and reset by a CheckConnection reply;
	 * above 4 the connection is treated as lost.
	 */
	int nP2PFailCnt = 0;
	// 실패카운트
	int nP2PJobFailCnt = 0;
	/**
	 * Lets the lost-connection branch of the status task run a single time; it is set false there
	 * and nothing here sets it true again.
	 */
	boolean bIsP2PConnect = true;
	
	/**
	 * TimeZone from the screen info when present.
	 */
	String strTimeZone = "";
	
	// 실시간 알람 토스트
	private Toast mToast = null;
	
	// 에러 메시지
	String strErrorMsg = "";
	// A url for relay2 server.
	String Relay2Url = "";
	/**
	 * Hosts the recording animation built by SetRecordingAni.
	 */
	private ImageView ivRecording;

	// 애니메이션 첫번째 체크 이미지가 노출되도록 한다.
	boolean bRecordAniFirst = false;
	String ConnectType = "P2P";
	
	/**
	 * Relay2 frame URL, written by the timer task and read by the download thread it starts.
	 */
	String ThumbnailUrl = "";
	// Alert audio file name
	private String audioFileName = "AlertAudio.wav";
	// 알람 오디오 녹음
	private ExtAudioRecorder audioInstance;
	/**
	 * True between a record start and a stop; Play and Send refuse while it is set.
	 */
	boolean mIsRecording = false;
	/**
	 * Path of the recorded alert; an empty string means nothing to play or send, and Send,
	 * Rerecord and Cancel reset it to empty.
	 */
	String audioFilePath = "";
	// 알람 전용 클래스
	P2PClient objP2PClient;

	// Visible UI elements.
	// View
	TouchImageView mainView;
	/**
	 * Latest decoded frame; written by worker threads or the Handler and drawn on the UI thread.
	 */
	Bitmap bitmap;
	Bitmap bmp = null;
	Matrix sanoriMatrix;
	/**
	 * False until the first frame is drawn; that frame calls ChangeMode once so the controls fade
	 * out when the picture appears.
	 */
	private boolean sanoriFlag = false;

	/**
	 * Create date of the newest relay2 frame, a 12-digit string that FileNameToDate reads after
	 * "20" is put in front; a download whose date compares lower is dropped.
	 */
	String publicCreateDate = "";
	/**
	 * Option string of the newest relay2 frame, passed to SetViewMode with the date.
	 */
	String publicImageOption = "";

	/**
	 * True when the next ChangeMode call should fade the controls out, false when it should fade
	 * them in; ChangeMode and the auto fade-out flip it.
	 */
	private boolean isFullScreen = true;
	// Duration of the fade animations
	int fadeDuration = 200;
	// Delay before the controls fade out automatically
	int autoFadeoutDuration = 20000;
	/**
	 * toDegree cycles 0, 90, 180, 270 through the rotate button and is handed to mainView.
	 */
	int fromDegree = 0;
	int toDegree = 0;

	/**
	 * Shared click handler for the toolbar, panels, chat and remote-control views, dispatched on
	 * view id; an exception not caught inside a case ends the click and is logged only when
	 * AppConfig.Debuage is set.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				JSONObject jsonObject;
				switch (v.getId()) {
				// Captures the visible image together with the live-time text, registers the file
				// with the media scanner, passes it to ShareContent.ShareImage and then sends a
				// PTVSHARE push.
				case R.id.btnShare:

					// Operation logs and pushes do network work, so each runs on its own thread
					// and the UI thread is not held up.
					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDSR", "");
						}
					}).start();
					// 캡쳐를 한다.
					String sharePath = CaptureImage.GetScreenShotPath(findViewById(R.id.mainImage), txtLiveTime
							.getText().toString(), ScreenDetailView_new.this);
					CaptureImage.UpdateMediaScanFile(ScreenDetailView_new.this, sharePath);

					// Share Image
					ShareContent.ShareImage(ScreenDetailView_new.this, sharePath);

					// SendPushOwnerViewer sends each key at most once per activity, so repeated
					// shares push only the first time.
					new Thread(new Runnable() {
						public void run() {
							SendPushOwnerViewer("PTVSHARE", strAgentScreenId, PreferencesInfo.GetPreferences(
									DataBeanClass.MEMBER_ID, ScreenDetailView_new.this));
						}
					}).start();

					break;
				// Cancels both timers so no further ticks are scheduled, then disconnects and
				// stops the P2P client before finishing.
				case R.id.btnClose:
					try {
						if (timer != null) {

							timer.cancel();
							timer.purge();
						}

						if (StatusTimer != null) {

							StatusTimer.cancel();
							StatusTimer.purge();
						}
						objP2PClient.DisconnectClient(strAgentScreenId);

						objP2PClient.StopP2P();
						// A null client makes the Handler drop any late events.
						objP2PClient = null;

						finish();
					} catch (Exception ex) {
					}
					break;

				case R.id.btnPlay:
					// Tag "play" means frames are running: pressing pauses by raising bStopTask,
					// which both frame tasks check before each request, and the next press clears
					// it again.
					if (v.getTag().equals("play")) {
						v.setTag("stop");
						v.setBackgroundResource(R.drawable.viewer_play_icon_01_xml);
						bStopTask = true;
						if (aniRecording.isRunning()) {
							aniRecording.stop();
						}
					} else {
						v.setTag("play");
						v.setBackgroundResource(R.drawable.viewer_pause_icon_01_xml);
						bStopTask = false;
						aniRecording.start();
					}
					break;
				case R.id.btnRotation:
					// 90도씩 돌리고 360도가 되면 0도로 되돌린다.
					toDegree += 90;
					// Steps by 90 degrees; after 270 the next press gives 360, which wraps to 0.
					if (toDegree == 360) {
						toDegree = 0;
					}
					mainView.SetDegree(toDegree);
					break;
				// Opens a single-choice list of the agent's screens; picking one sends
				// SelectScreen with the viewer id and the chosen name.
				case R.id.btnCam:

					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDSC", "");
						}
					}).start();
					if (arrScreen != null && arrScreen.length > 0) {
						AlertDialog.Builder screenSelect_alert = new AlertDialog.Builder(ScreenDetailView_new.this);
						screenSelect_alert.setTitle(getString(R.string.SelectScreen));

						// Stays 0 when no entry equals CurrentScreenName, so the first screen is
						// preselected.
						int selectedIndex = 0;

						for (int i = 0; i < arrScreen.length; i++) {
							if (arrScreen[i].equals(CurrentScreenName)) {
								selectedIndex = i;
							}
						}

						screenSelect_alert.setSingleChoiceItems(arrScreen, selectedIndex,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, final int which) {
										// Copied to a final local so the logging thread can read
										// it.
										final int selValue = which;
										new Thread(new Runnable() {
											public void run() {
												Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDSS",
														arrScreen[selValue]);
											}
										}).start();

										// Each branch for indices 0 to 5 sends the same
										// SelectScreen command and closes the dialog; a choice at
										// index 6 or above sends nothing.
										if (which == 0) {
											objP2PClient.SendMessage(strAgentScreenId, "SelectScreen|`|"
													+ PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO",
															ScreenDetailView_new.this) + "|`|" + arrScreen[which]);
											dialog.dismiss();
										}

										if (which == 1) {
											objP2PClient.SendMessage(strAgentScreenId, "SelectScreen|`|"
													+ PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO",
															ScreenDetailView_new.this) + "|`|" + arrScreen[which]);
											dialog.dismiss();
										}

										if (which == 2) {
											objP2PClient.SendMessage(strAgentScreenId, "SelectScreen|`|"
													+ PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO",
															ScreenDetailView_new.this) + "|`|" + arrScreen[which]);
											dialog.dismiss();
										}

										if (which == 3) {
											objP2PClient.SendMessage(strAgentScreenId, "SelectScreen|`|"
													+ PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO",
															ScreenDetailView_new.this) + "|`|" + arrScreen[which]);
											dialog.dismiss();
										}

										if (which == 4) {
											objP2PClient.SendMessage(strAgentScreenId, "SelectScreen|`|"
													+ PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO",
															ScreenDetailView_new.this) + "|`|" + arrScreen[which]);
											dialog.dismiss();
										}

										if (which == 5) {
											objP2PClient.SendMessage(strAgentScreenId, "SelectScreen|`|"
													+ PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO",
															ScreenDetailView_new.this) + "|`|" + arrScreen[which]);
											dialog.dismiss();
										}
									}
								});

						AlertDialog dialog = screenSelect_alert.create();

						// Window width is fixed at 700 pixels and height wraps the content; the
						// attributes are copied from the dialog and applied to its window after
						// show.
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
						lp.copyFrom(dialog.getWindow().getAttributes());
						lp.width = 700;
						lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

						dialog.setCancelable(true);
						dialog.show();

						Window window = dialog.getWindow();
						dialog.getWindow().setAttributes(lp);

						// Transparent window background so only the list's own drawing shows.
						window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

					} else {
						// Shown until a GetMultiScreenList reply has filled arrScreen.
						ShowRecycleToast(getString(R.string.Screenalsogetsalist), Toast.LENGTH_LONG);
					}
					break;

				// Info, remote and chat panels share one area, so each toggle hides the other
				// panels before flipping its own tag between "off" and "on".
				case R.id.btnInfo:
					((LinearLayout) findViewById(R.id.llyMiddle)).setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.llyRemocon)).setVisibility(View.GONE);
					if (v.getTag().equals("off")) {
						v.setTag("on");
						((LinearLayout) findViewById(R.id.llyDetailInfo)).setVisibility(View.VISIBLE);
						new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDIF", "");
							}
						}).start();
					} else {
						v.setTag("off");
						((LinearLayout) findViewById(R.id.llyDetailInfo)).setVisibility(View.GONE);
					}
					break;
				case R.id.btnRemocon:
					((LinearLayout) findViewById(R.id.llyMiddle)).setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.llyDetailInfo)).setVisibility(View.GONE);
					// Opening the remote tints the function bar with #b3000000, black at alpha
					// 0xB3 (179 of 255, about 70 %); closing restores the toolbar drawable.
					if (v.getTag().equals("off")) {
						v.setTag("on");
						v.setBackgroundResource(R.drawable.ic_viewer_r_on_xml);
						((LinearLayout) findViewById(R.id.llyRemocon)).setVisibility(View.VISIBLE);
						((RelativeLayout) findViewById(R.id.rlyFunctionGroup)).setBackgroundColor(Color
								.parseColor("#b3000000"));
					} else {
						v.setTag("off");
						v.setBackgroundResource(R.drawable.ic_viewer_r_off_xml);
						((LinearLayout) findViewById(R.id.llyRemocon)).setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.rlyFunctionGroup))
								.setBackgroundResource(R.drawable.viewer_toolbar_bg);
					}

					break;
				case R.id.ivHq:
					// resolution "L" means low quality is showing, so the tap asks for High;
					// otherwise it asks for Normal. The field itself changes only when a frame
					// with a new option reaches SetViewMode.
					if (resolution.equals("L")) {
						// High Resolution
						new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDHQ", "");
							}
						}).start();

						objP2PClient.SendMessage(strAgentScreenId, "ImageQuality|`|High");
						objP2PClient.SendMessage(strAgentScreenId, "ImageQuality|`|High");

						Common.ShowToast(ScreenDetailView_new.this, getString(R.string.HighResloution), Toast.LENGTH_SHORT);
					} else {
						// General Resolution
						new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDNQ", "");
							}
						}).start();

						objP2PClient.SendMessage(strAgentScreenId, "ImageQuality|`|Normal");
						objP2PClient.SendMessage(strAgentScreenId, "ImageQuality|`|Normal");

						Common.ShowToast(ScreenDetailView_new.this, getString(R.string.GeneralResolution), Toast.LENGTH_SHORT);
					}
					break;
				case R.id.btnLED:
					// The LED works only while the current screen is "Camera01"; any other screen
					// gets a toast.
					if (!CurrentScreenName.equals("Camera01")) {
						ShowRecycleToast(getString(R.string.vRearcameraflashusingonly), Toast.LENGTH_SHORT);
						break;
					}

					// Toggles the LED through UpdateAgentScreenValue, passing lookeyName and the
					// code "LSDLDC" to turn it off or "LSDLD" to turn it on; the icon and ledYN
					// change only when ErrorYN is "N", otherwise the server message is toasted.
					// The request blocks the UI thread until the server answers or the retries
					// end.
					if (ledYN.equals("Y")) {
						// When the request failed it returns null, getString throws, and the outer
						// catch ends the click without a message.
						jsonObject = UpdateAgentScreenValue(strAgentScreenId, lookeyName, "LSDLDC", "");
						String strFlag = jsonObject.getString("ErrorYN");
						String strErrorMsg = jsonObject.getString("ErrorMessage");

						if (strFlag.equals("N")) {
							v.setBackgroundResource(R.drawable.viewer_toolbar_led_off_xml);
							ledYN = "N";
						} else {
							ShowRecycleToast(strErrorMsg, Toast.LENGTH_LONG);
						}
					} else {
						jsonObject = UpdateAgentScreenValue(strAgentScreenId, lookeyName, "LSDLD", "");

						String strFlag = jsonObject.getString("ErrorYN");
						String strErrorMsg = jsonObject.getString("ErrorMessage");

						if (strFlag.equals("N")) {
							v.setBackgroundResource(R.drawable.viewer_toolbar_led_on_xml);
							ledYN = "Y";
						} else {
							ShowRecycleToast(strErrorMsg, Toast.LENGTH_LONG);
						}
					}
					break;
				// Same capture as share, but the file is only saved and scanned, followed by a
				// toast and a PTVCAPTURE push.
				case R.id.btnCapture:
					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDSV", "");
						}
					}).start();
					// 캡쳐를 한다.
					String path = CaptureImage.GetScreenShotPath(findViewById(R.id.mainImage), txtLiveTime.getText()
							.toString(), ScreenDetailView_new.this);
					CaptureImage.UpdateMediaScanFile(ScreenDetailView_new.this, path);
					Common.ShowToast(ScreenDetailView_new.this, getString(R.string.CaptureImage), Toast.LENGTH_LONG);

					new Thread(new Runnable() {
						public void run() {
							SendPushOwnerViewer("PTVCAPTURE", strAgentScreenId, PreferencesInfo.GetPreferences(
									DataBeanClass.MEMBER_ID, ScreenDetailView_new.this));
						}
					}).start();

					break;
				// Like and unlike need a logged-in member; guests get the login dialog.
				case R.id.llyLike:
					try {

						new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDLK", "");
							}
						}).start();

						if (!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID,
								ScreenDetailView_new.this))) {
							// Tag "off" means not yet liked, so this press sends "Y"; a tag of
							// "on" sends "N".
							String likeYN = "N";

							// 좋아요
							if (((ImageView) findViewById(R.id.llyLike)).getTag().equals("off")) {
								likeYN = "Y";
							}

							// Blocking request on the UI thread; the reply carries ErrorYN,
							// ErrorMessage and the new RecommandCount shown below.
							jsonObject = SaveScreenRecommandWithLog(likeYN, strAgentScreenId);

							String strFlag = jsonObject.getString("ErrorYN");
							String strErrorMsg = jsonObject.getString("ErrorMessage");
							String recommandCount = jsonObject.getString("RecommandCount");

							if (strFlag.equals("N")) {
								if (likeYN.equals("Y")) {
									Common.ShowToast(ScreenDetailView_new.this, getString(R.string.vIlikethisscreen),
											Toast.LENGTH_SHORT);
									((ImageView) findViewById(R.id.llyLike)).setTag("on");
									((ImageView) findViewById(R.id.llyLike))
											.setBackgroundResource(R.drawable.viewer_toolbar_good_on_xml);

									// Only a new like sends the PTVRECOMMAND push.
									new Thread(new Runnable() {
										public void run() {
											SendPushOwnerViewer("PTVRECOMMAND", strAgentScreenId, PreferencesInfo
													.GetPreferences(DataBeanClass.MEMBER_ID, ScreenDetailView_new.this));
										}
									}).start();

								} else {
									Common.ShowToast(ScreenDetailView_new.this, getString(R.string.vCancelilikedthisscreen),
											Toast.LENGTH_SHORT);
									((ImageView) findViewById(R.id.llyLike)).setTag("off");
									((ImageView) findViewById(R.id.llyLike))
											.setBackgroundResource(R.drawable.viewer_toolbar_good_off_xml);
								}
								((TextView) findViewById(R.id.txtRecommandCount)).setText(recommandCount);

							} else {
								Common.ShowToast(ScreenDetailView_new.this, strErrorMsg, Toast.LENGTH_SHORT);
							}

						} else {
							LoginDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case R.id.btnChat:

					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDCT", "");
						}
					}).start();

					// Chat is not offered for platform "IA"; for other platforms the press closes
					// the info and remote panels, resets their tags and the remote icon, then
					// toggles the chat panel.
					if (!agentPlatform.equals("IA")) {
						((LinearLayout) findViewById(R.id.llyDetailInfo)).setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.llyDetailInfo)).setTag("off");
						((LinearLayout) findViewById(R.id.llyRemocon)).setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.llyRemocon)).setTag("off");
						((ImageView) findViewById(R.id.btnRemocon)).setBackgroundResource(R.drawable.ic_viewer_r_off_xml);
						// Opening chat clears the unread counter that ReceiveChat raises while the
						// panel is closed.
						if (v.getTag().equals("off")) {
							v.setTag("on");
							((LinearLayout) findViewById(R.id.llyMiddle)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.txtChatCount)).setText("0");
						} else {
							v.setTag("off");
							((LinearLayout) findViewById(R.id.llyMiddle)).setVisibility(View.GONE);
						}
					}

					break;
				case R.id.btnFavorite:
					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDBM", "");
						}
					}).start();
					try {
						// Bookmarks need a logged-in member; tag "off" sends "Y" to add, "on"
						// sends "N" to remove, and the icon and tag change only when ErrorYN is
						// "N".
						if (!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID,
								ScreenDetailView_new.this))) {
							String addYN = "N";

							if (btnFavorite.getTag().equals("off")) {
								// 북마크 저장
								addYN = "Y";
							}

							jsonObject = SaveBookmarkWithLog(addYN, strAgentScreenId, lookeyId, lookeyName);

							String strFlag = jsonObject.getString("ErrorYN");
							String strErrorMsg = jsonObject.getString("ErrorMessage");

							if (strFlag.equals("N")) {
								if (addYN.equals("Y")) {
									Common.ShowToast(ScreenDetailView_new.this, getString(R.string.vAddedtofavorites),
											Toast.LENGTH_SHORT);
									btnFavorite.setTag("on");
									btnFavorite.setBackgroundResource(R.drawable.viewer_toolbar_favorite_on_xml);

									// Only adding a bookmark sends the PTVBOOKMARK push.
									new Thread(new Runnable() {
										public void run() {
											SendPushOwnerViewer("PTVBOOKMARK", strAgentScreenId, PreferencesInfo
													.GetPreferences(DataBeanClass.MEMBER_ID, ScreenDetailView_new.this));
										}
									}).start();
								} else {
									Common.ShowToast(ScreenDetailView_new.this,
											getString(R.string.vDeletefromfavorites), Toast.LENGTH_SHORT);
									btnFavorite.setTag("off");
									btnFavorite.setBackgroundResource(R.drawable.viewer_toolbar_favorite_off_xml);
								}
							} else {
								Common.ShowToast(ScreenDetailView_new.this, strErrorMsg, Toast.LENGTH_SHORT);
							}
						} else {
							LoginDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case R.id.btnReport:
					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDNT", "");
						}
					}).start();

					// Reports need a member id; guests see the login dialog instead.
					if (Common.IsStringEmpty(PreferencesInfo
							.GetPreferences(DataBeanClass.MEMBER_ID, ScreenDetailView_new.this))) {
						LoginDialog();
					} else {
						OpenReportDialog();
					}
					break;

				case R.id.btnMotion:
					// Motion detection sends "N" to stop when on and "Y" to start when off;
					// UpdateAgentScreenInfo returns a JSON array whose first item is "T" on
					// success, and the icon and motionYN change only then, other results leave the
					// state as it was.
					if (motionYN.equals("Y")) {
						new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDMT", "");
							}
						}).start();

						JSONArray jArr = UpdateAgentScreenInfo(strAgentScreenId, "N");
						String strFlag = jArr.getString(0);
						jArr.getString(1);

						if (strFlag.equals("T")) {
							Common.ShowToast(ScreenDetailView_new.this, getString(R.string.Behaviorsurveillancestopped),
									Toast.LENGTH_SHORT);
							v.setBackgroundResource(R.drawable.viewer_toolbar_action_off_xml);
							motionYN = "N";
						}
					} else {
						new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDMD", "");
							}
						}).start();

						JSONArray jArr = UpdateAgentScreenInfo(strAgentScreenId, "Y");
						String strFlag = jArr.getString(0);
						jArr.getString(1);

						if (strFlag.equals("T")) {
							Common.ShowToast(ScreenDetailView_new.this, getString(R.string.Behaviorsurveillancebegan), Toast.LENGTH_SHORT);
							v.setBackgroundResource(R.drawable.viewer_toolbar_action_on_xml);
							motionYN = "Y";
						}
					}

					break;
				case R.id.btnMore:
					// Shows or hides the second row of function buttons, llyfunc2, and swaps the
					// arrow icon.
					if (v.getTag().equals("off")) {
						v.setTag("on");
						((LinearLayout) findViewById(R.id.llyfunc2)).setVisibility(View.VISIBLE);
						v.setBackgroundResource(R.drawable.viewer_toolbar_open_on_xml);
					} else {
						v.setTag("off");
						((LinearLayout) findViewById(R.id.llyfunc2)).setVisibility(View.GONE);
						v.setBackgroundResource(R.drawable.viewer_toolbar_open_off_xml);
					}

					break;
				case R.id.ivAirPower:
					try {
						// Each remote icon carries its own command in its tag, so one message form
						// "HomeAutomation|`|<tag>" serves all six icons; send failures are
						// ignored.
						objP2PClient.SendMessage(strAgentScreenId, "HomeAutomation|`|" + v.getTag().toString());
					} catch (Exception e) {
					}
					break;
				case R.id.ivAirUp:
					try {
						objP2PClient.SendMessage(strAgentScreenId, "HomeAutomation|`|" + v.getTag().toString());
					} catch (Exception e) {
					}
					break;
				case R.id.ivAirDown:
					try {
						objP2PClient.SendMessage(strAgentScreenId, "HomeAutomation|`|" + v.getTag().toString());
					} catch (Exception e) {
					}
					break;
				case R.id.ivTvPower:
					try {
						objP2PClient.SendMessage(strAgentScreenId, "HomeAutomation|`|" + v.getTag().toString());
					} catch (Exception e) {
					}
					break;
				case R.id.ivTvUp:
					try {
						objP2PClient.SendMessage(strAgentScreenId, "HomeAutomation|`|" + v.getTag().toString());
					} catch (Exception e) {
					}
					break;
				case R.id.ivTvDown:
					try {
						objP2PClient.SendMessage(strAgentScreenId, "HomeAutomation|`|" + v.getTag().toString());
					} catch (Exception e) {
					}
					break;
				case R.id.btnChatEnter:

					// The typed text is logged before the empty check below, so an empty send is
					// logged as well.
					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(
									ScreenDetailView_new.this,
									"LSDSCT",
									((EditText) findViewById(R.id.etxtChat)).getText().toString());
						}
					}).start();

					if (!Common.IsStringEmpty(((EditText) findViewById(R.id.etxtChat)).getText().toString())) {
						// onClick already runs on the UI thread, where runOnUiThread runs the
						// block at once.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									String sender = PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID,
											ScreenDetailView_new.this);

									// Sender label is the member id, or "Guest", followed by the
									// viewer id in parentheses: member id m1 and viewer id 42 give
									// "m1(42)", a guest gets "Guest(42)". ReceiveChat builds the
									// same form to spot the user's own messages.
									if (Common.IsStringEmpty(sender)) {
										sender = "Guest("
												+ PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO",
														ScreenDetailView_new.this) + ")";
									} else {
										sender += "(" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO",
												ScreenDetailView_new.this) + ")";
									}

									objP2PClient.SendMessage(strAgentScreenId, "SendMessageFromViewer|`|" + sender
											+ "|`|" + ((EditText) findViewById(R.id.etxtChat)).getText());
									// The user's own line is drawn yellow, with the time in white
									// after it.
									TextView chatItem = new TextView(getApplicationContext());
									chatItem.setTextColor(Color.parseColor("#ffff00"));
									// "aahh:mm" gives the AM/PM marker, then the 12-hour hour and
									// minutes, so 3:25 in the afternoon shows as the locale's PM
									// marker followed by 03:25.
									final CharSequence s = DateFormat.format("aahh:mm", new Date().getTime());
									final String dd = "<b>" + sender + "  :  "
											+ ((EditText) findViewById(R.id.etxtChat)).getText()
											+ "</b>&nbsp; &nbsp; <font color='white'>(" + s.toString() + ")</font>";
									chatItem.setText(Html.fromHtml(dd));
									((LinearLayout) findViewById(R.id.llyChatGroup)).addView(chatItem);

									((ScrollView) findViewById(R.id.svChatGroup)).post(new Runnable() {
										@Override
										public void run() {
											((ScrollView) findViewById(R.id.svChatGroup))
													.fullScroll(ScrollView.FOCUS_DOWN);
										}
									});

									((EditText) findViewById(R.id.etxtChat)).setText("");

									new Thread(new Runnable() {
										public void run() {
											SendPushOwnerViewer("PTVCHATTING", strAgentScreenId,
													PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID,
															ScreenDetailView_new.this));
										}
									}).start();
								} catch (Exception ex) {
								}
							}
						});

					} else {
						ShowRecycleToast(getString(R.string.Pleaseenterthemessage), Toast.LENGTH_LONG);
					}
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				if (AppConfig.Debuage) {
					Log.e("RIVS", this.getClass().getName() + " OnClickListener() : Ex=" + ex.getMessage());
				}
			}
		}
	};

    /**
     * createDate of the last frame passed to SetViewMode; an equal date on the next frame counts
     * as an unchanged picture.
     */
    String imageTime = "";
    String contentsOption = "";
    String resolutionOption = "";
    /**
     * Unchanged frames in a row; reset when the date changes.
     */
    int nImageFailCount = 0;
    /**
     * Unchanged frames allowed before the blank overlay shows: 2 by default, 9 for mobile screens,
     * halved or doubled by SetCurrentScreen for other screens.
     */
    int nBlindLimitCount = 2;
    /* 전송 타입 */
    String transferType = "UD";
    /**
     * Affiliate key; "KEC" forces a 350 ms frame interval in InitTimer.
     */
    String affiliatesKey = "WD";
    // 업데이트 주기설정
    /*화면 전송 시간*/
    String interval = "1000";
    /**
     * Parts of the info line, joined as category / run time / screen type / viewer count by
     * GetScreenInfo and SetViewerCount.
     */
    String info_etcInfo = "";
    String info_delimeter = " / ";
    String info_categoryInfo = "";
    String info_excuteTime = "";
    String info_detailScreenType = "PC screen";
    String info_screenViewerCount = "";
    String info_connetioncount = "";
    /**
     * Push keys already sent during this activity; SendPushOwnerViewer skips a key found here.
     */
    List<String> pushKeyList = null;


    /**
     * Shows the loading dialog, inflates the layout, wires the views and starts PageInit on a
     * worker thread because it makes blocking server calls; taps on the image or the main layout
     * toggle the controls through ChangeMode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Display a progressbar before loading image.
            pd = new ProgressDialog(this, R.style.NewLoading);
            // The dialog is dismissed when a frame is drawn, when the P2P target connect fails, or
            // in onDestroy.
            Common.WD_ProgressBar(getApplicationContext(), pd, false);

            setContentView(R.layout.screen_detail_view_new);
            Common.SetActivityData(this);

            // Setting the main content view.
            SetContentView();

            //setting the mainview, main layout to process the changing mode function.
            mainView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ChangeMode();
                }
            });

            RelativeLayout rlyMain = (RelativeLayout) findViewById(R.id.rlyMain);
            rlyMain.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ChangeMode();
                }
            });
            // Keeps the display awake while the image view is shown.
            mainView.setKeepScreenOn(true);


            // Starting the PageInit thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs off the UI thread; the work it does on the UI goes through
                        // runOnUiThread.
                        PageInit();
                    } catch (OutOfMemoryError o) {
                        /* Do nothing here, When memory is not enough anymore. */
                    } catch (Exception e) { }
                }
            });
            thread.start();
        } catch (NullPointerException n) {
            /* Do nothing. */
        } catch (OutOfMemoryError o) {
            /* Do nothing here, When memory is not enough anymore. */
        } catch (Exception e) {
            // Rethrowing into the inner catch only prints the stack trace.
            try {
                throw e;
            } catch (Exception sub_e) { sub_e.printStackTrace(); }
        }
    }

    /**
     * @name - SetContentView()
     * @description - Setting layout element and add a click event listener to layout elements.
     * @ref - onCreate method.
     */
    private void SetContentView()
    {
        // Binds views, reads the intent extras and attaches listeners; the toolbar views share the
        // click handler while the alert button gets its own.
        try
        {
            // Created here, before any push can be sent.
            pushKeyList = new ArrayList<String>();
            mainView = (TouchImageView)findViewById(R.id.mainImage);
            ivRecording = (ImageView) findViewById(R.id.ivRecording);
            txtLiveTime = (TextView) findViewById(R.id.txtLiveTime);
            txtLiveTime1 = (TextView) findViewById(R.id.txtLiveTime1);

            Intent intent = getIntent();
            // agentScreenId names the screen in the server and P2P requests; agentKey forms the
            // relay2 file name.
            strAgentScreenId = intent.getStringExtra("agentScreenId");
            strAgentKey = intent.getStringExtra("agentKey");

            // Visible UI elements.
            Button btnPlay = (Button) findViewById(R.id.btnPlay);
            btnPlay.setOnClickListener(click);
            Button btnChatEnter = (Button) findViewById(R.id.btnChatEnter);
            btnChatEnter.setOnClickListener(click);
            ImageView btnLike = (ImageView) findViewById(R.id.llyLike);
            btnLike.setOnClickListener(click);

            //Get server info
            String ServerHost = getIntent().getStringExtra("ServerHost");
            String ServerPort = getIntent().getStringExtra("ServerPort");
            // Base URL for relay2 downloads; the frame file under it is agentKey + "_S.jpg".
            Relay2Url = getIntent().getStringExtra("Relay2Url");

            // Host and port are written to static AppConfig fields, which are shared process-wide.
            AppConfig.ServerHost = ServerHost;
            AppConfig.ServerPort = Common.ToParseInt(ServerPort);

            // Password passed in by the caller; the status task closes the viewer when the server
            // reports a different one.
            screenPassword = getIntent().getStringExtra("ScreenPassword");

            txtChatCount = (TextView) findViewById(R.id.txtChatCount);
            llyChatCount = (LinearLayout) findViewById(R.id.llyChatCount);
            rlyFunctionGroup = (RelativeLayout) findViewById(R.id.rlyFunctionGroup);

            llyblind = (LinearLayout) findViewById(R.id.llyblind);

            btnInfo = (ImageView) findViewById(R.id.btnInfo);
            btnRemocon = (ImageView) findViewById(R.id.btnRemocon);
            btnChat = (ImageView) findViewById(R.id.btnChat);
            btnShare = (ImageView) findViewById(R.id.btnShare);
            btnCapture = (ImageView) findViewById(R.id.btnCapture);
            btnCam = (ImageView) findViewById(R.id.btnCam);
            btnLED = (ImageView) findViewById(R.id.btnLED);
            btnFavorite = (ImageView) findViewById(R.id.btnFavorite);
            btnReport = (ImageView) findViewById(R.id.btnReport);
            btnMore = (ImageView) findViewById(R.id.btnMore);
            btnRotation = (Button) findViewById(R.id.btnRotation);
            ivHq = (ImageView) findViewById(R.id.ivHq);
            btnMotion = (ImageView) findViewById(R.id.btnMotion);
            btnClose = (ImageView) findViewById(R.id.btnClose);
            ivAirPower = (ImageView) findViewById(R.id.ivAirPower);
            ivAirUp = (ImageView) findViewById(R.id.ivAirUp);
            ivAirDown = (ImageView) findViewById(R.id.ivAirDown);
            ivTvPower = (ImageView) findViewById(R.id.ivTvPower);
            ivTvUp = (ImageView) findViewById(R.id.ivTvUp);
            ivTvDown = (ImageView) findViewById(R.id.ivTvDown);

            // The function bar is registered too, but the handler has no case for its id, so taps
            // there fall to the default branch and do nothing.
            rlyFunctionGroup.setOnClickListener(click);
            btnInfo.setOnClickListener(click);
            btnRemocon.setOnClickListener(click);
            btnChat.setOnClickListener(click);
            btnShare.setOnClickListener(click);
            btnCapture.setOnClickListener(click);
            btnCam.setOnClickListener(click);
            btnLED.setOnClickListener(click);
            btnFavorite.setOnClickListener(click);
            btnReport.setOnClickListener(click);
            ivHq.setOnClickListener(click);
            btnMotion.setOnClickListener(click);
            btnMore.setOnClickListener(click);
            btnRotation.setOnClickListener(click);

            btnClose.setOnClickListener(click);

            ivAirPower.setOnClickListener(click);
            ivAirUp.setOnClickListener(click);
            ivAirDown.setOnClickListener(click);

            ivTvPower.setOnClickListener(click);
            ivTvUp.setOnClickListener(click);
            ivTvDown.setOnClickListener(click);

            //**********alert button
            btnAlert = (ImageView) findViewById(R.id.btnAlert);
            // Logs LSDMS, then opens the audio dialog directly for platform "MA" and the alert
            // menu for other platforms.
            btnAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Log the alert button user operation. ("LSDMS")
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDMS", "");
                        }
                    });
                    thread.start();

                    if(agentPlatform.equals("MA"))
                        OpenAudioAlertDialog();
                    else
                        SetMessageAlertDialog();
                }
            });
        } catch (Exception e) {  }
    }


    /**
     * @name - SetMessageAlertDialog()
     * @description - Create a dialog for 'Notice messages', 'Text alert' and 'Audio alert'
     * @ref - SetContentView() method.
     */
    private void SetMessageAlertDialog() {
        // Menu with three alert kinds, a plain notice sent at once, an audio alert and a text
        // alert; each choice closes the menu afterwards.
        try {
            messageAlertDialog = new Dialog(this);

            // Get layout view.
            View innerView = getLayoutInflater().inflate(R.layout.menu_screendetail_messagealert_dialog, null);
            messageAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Drawable d = new ColorDrawable(Color.TRANSPARENT);
            // setAlpha scales the colour's alpha, which is already 0 for TRANSPARENT, so the
            // window background stays fully transparent.
            d.setAlpha(50);
            messageAlertDialog.getWindow().setBackgroundDrawable(d);
            messageAlertDialog.setContentView(innerView);
            ImageView ivMessageAlertclose = (ImageView) innerView.findViewById(R.id.ivMessageAlertclose);
            LinearLayout llyGeneralAlert = (LinearLayout) innerView.findViewById(R.id.llyGeneralAlert);
            LinearLayout llyAudioAlert = (LinearLayout) innerView.findViewById(R.id.llyAudioAlert);
            LinearLayout llyTextAlert = (LinearLayout) innerView.findViewById(R.id.llyTextAlert);

            // Setting the 'Notices messages' button click event.
            llyGeneralAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Log the 'Notice messages' user operation. ("LSDMSA")
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDMSA", "");
                            }
                        });
                        thread.start();

                        // Plain notice is "SendAlert|`|" plus the viewer id; send errors are
                        // swallowed but the menu still closes.
                        objP2PClient.SendMessage(strAgentScreenId, "SendAlert|`|" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenDetailView_new.this));
                        Common.ShowToast(ScreenDetailView_new.this, getString(R.string.vWarningmessagetransfercomplete), Toast.LENGTH_SHORT);
                    } catch (Exception subEx) { }
                    messageAlertDialog.dismiss();
                }
            });

            // Setting the 'Audio alert' button click event.
            llyAudioAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        // Audio and text choices open their own dialogs and close this menu.
                        OpenAudioAlertDialog();
                    } catch (Exception subEx) { }
                    messageAlertDialog.dismiss();
                }
            });

            // Setting the 'Text alert' button click event.
            llyTextAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        OpenTextAlertDialog();
                    } catch (Exception subEx) { }
                    messageAlertDialog.dismiss();
                }
            });

            // Setting the 'Close dialog' button click event.
            ivMessageAlertclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messageAlertDialog.dismiss();
                }
            });

            messageAlertDialog.show();
        } catch (Exception e) {  }
    }

    /**
     * Full-screen recorder for a voice alert of up to 11 seconds. Record starts ExtAudioRecorder
     * into the Watchdoing folder, Stop or the 11-second mark ends the take, Play previews it, Send
     * uploads it and tells the agent the URL, and Rerecord or Cancel discard the path.
     * SetAudioButtonStatus keeps the visible button in step.
     */
    private void OpenAudioAlertDialog() {
        try {
            audioAlertDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            final View innerView = getLayoutInflater().inflate(R.layout.menu_screendetail_audio_dialog, null);
            audioAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ColorDrawable d = new ColorDrawable(Color.TRANSPARENT);
            d.setAlpha(50);
            audioAlertDialog.getWindow().setBackgroundDrawable(d);
            audioAlertDialog.setContentView(innerView);
            // Not cancelable, so the back key cannot leave the recorder running; Cancel stops it
            // instead.
            audioAlertDialog.setCancelable(false);
            final Button btnAudioAlertCancel = (Button) innerView.findViewById(R.id.btnAudioAlertCancel);
            final Button btnRecord = (Button) innerView.findViewById(R.id.btnRecord);
            final Button btnStop = (Button) innerView.findViewById(R.id.btnStop);
            final Button btnPlay = (Button) innerView.findViewById(R.id.btnPlay);
            final Button btnPause = (Button) innerView.findViewById(R.id.btnPause);
            final Button btnRerecord = (Button) innerView.findViewById(R.id.btnRerecord);
            final Button btnSend = (Button) innerView.findViewById(R.id.btnSend);
            final Chronometer chronometerTimer = (Chronometer) innerView.findViewById(R.id.chronometerTimer);
            btnRecord.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mIsRecording == false) {
                        // Base reset to now so the chronometer counts from 0:00 for each take.
                        chronometerTimer.setBase(SystemClock.elapsedRealtime());
                        // The tick listener compares the shown text; both "0:11" and "00:11" are
                        // accepted so the stop at 11 seconds works with either chronometer text
                        // form.
                        chronometerTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                            @Override
                            public void onChronometerTick(Chronometer ch) {
                                // 11초가 되면 녹음을 자동으로 멈춘다.
                                if ("0:11".equals(ch.getText()) || "00:11".equals(ch.getText())) {
                                    chronometerTimer.stop(); // 정지
                                    chronometerTimer.setText("0:00");
                                    StopRecord();
                                    mIsRecording = false;
                                    SetAudioButtonStatus(innerView, "Play");
                                }
                            }
                        });
                        chronometerTimer.start(); // 스타트
                        // Each take overwrites the same file, AlertAudio.wav in the Watchdoing
                        // folder on external storage.
                        audioFilePath = WatchdoingPath + audioFileName;
                        // StartRecord reads audioFilePath, so the path has to be set before this
                        // call.
                        StartRecord();
                        mIsRecording = true;
                        SetAudioButtonStatus(innerView, "Stop");
                    }
                }
            });

            btnStop.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    chronometerTimer.stop(); // 정지
                    chronometerTimer.setText("0:00");
                    StopRecord();
                    mIsRecording = false;
                    SetAudioButtonStatus(innerView, "Play");
                }
            });

            btnPlay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // An empty path means no take yet; playing during a take is refused too.
                    if (audioFilePath.length() == 0 || mIsRecording == true) {
                        ShowRecycleToast(getString(R.string.vTherecordingfirst), Toast.LENGTH_SHORT);
                    } else {
                        try {
                            // The previous player is released before it is replaced so its native
                            // resources are freed.
                            if (player != null) {
                                try {
                                    player.release();
                                } catch (Exception releaseEx) {
                                }
                            }
                            player = new MediaPlayer();
                            player.reset();
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            File file = new File(audioFilePath);
                            FileInputStream fis = new FileInputStream(file);
                            try {
                                // The descriptor may be closed once setDataSource returns, so the
                                // stream is closed right after.
                                player.setDataSource(fis.getFD());
                            } finally {
                                fis.close();
                            }
                            player.setLooping(false);
                            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer player) {
                                    player.start();
                                }
                            });
                            player.prepare();
                        } catch (Exception e) {
                            ShowRecycleToast("error : " + e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                }
            });

            btnSend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Send needs a finished take.
                    if (audioFilePath.length() == 0 || mIsRecording == true) {
                        ShowRecycleToast(getString(R.string.vTherecordingfirst), Toast.LENGTH_SHORT);
                    } else {
                        // 녹음파일 전송
                        String serverUrl = UploadAudioFile(audioFilePath);
                        // UploadAudioFile blocks on HTTP on the UI thread and returns the server
                        // file path, or an empty string on failure; only a non-empty path is sent
                        // to the agent as "SendAlert|`|Audio|`|<url>".
                        if (Common.IsStringEmpty(serverUrl) == false) {
                            objP2PClient.SendMessage(strAgentScreenId, "SendAlert|`|Audio|`|" + serverUrl);
                            Common.ShowToast(ScreenDetailView_new.this, getString(R.string.vVoicehasbeensent), Toast.LENGTH_LONG);
                        }

                        // The take is then played back locally whether or not the upload
                        // succeeded.
                        try {
                            // The player of an earlier Play tap is released first.
                            if (player != null) {
                                try {
                                    player.release();
                                } catch (Exception releaseEx) {
                                }
                            }
                            player = new MediaPlayer();
                            player.reset();
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            player.setDataSource(audioFilePath);
                            player.setLooping(false);
                            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer player) {
                                    player.start();
                                }
                            });
                            player.prepare();
                        } catch (Exception e) {
                            ShowRecycleToast("error : " + e.getMessage(), Toast.LENGTH_SHORT);
                        }

                        // Clearing the path makes Play and Send refuse until a new take is
                        // recorded.
                        audioFilePath = "";
                        chronometerTimer.stop(); // 정지
                        chronometerTimer.setText("0:00");
                        StopRecord();
                        mIsRecording = false;
                        audioAlertDialog.dismiss();
                    }
                }
            });

            btnRerecord.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The recorder is stopped only when a take was started; otherwise the path is
                    // empty.
                    if (Common.IsStringEmpty(audioFilePath) == false) StopRecord();
                    audioFilePath = "";
                    chronometerTimer.stop(); // 정지
                    chronometerTimer.setText("0:00");
                    mIsRecording = false;
                    SetAudioButtonStatus(innerView, "Record");
                }
            });

            btnAudioAlertCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (Common.IsStringEmpty(audioFilePath) == false) StopRecord();
                    audioFilePath = "";
                    chronometerTimer.stop(); // 정지
                    chronometerTimer.setText("0:00");
                    mIsRecording = false;
                    SetAudioButtonStatus(innerView, "Record");
                    audioAlertDialog.dismiss();
                }
            });

            audioAlertDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Shows one of Record, Stop, Play or Pause and hides the other three; any other strType
     * changes nothing, and Send and Rerecord are left as they are.
     */
    private void SetAudioButtonStatus(View v, String strType) {
        try {
            if (strType.equals("Record")) {
                ((Button) v.findViewById(R.id.btnRecord)).setVisibility(View.VISIBLE);
                ((Button) v.findViewById(R.id.btnStop)).setVisibility(View.GONE);
                ((Button) v.findViewById(R.id.btnPlay)).setVisibility(View.GONE);
                ((Button) v.findViewById(R.id.btnPause)).setVisibility(View.GONE);
            } else if (strType.equals("Stop")) {
                ((Button) v.findViewById(R.id.btnRecord)).setVisibility(View.GONE);
                ((Button) v.findViewById(R.id.btnStop)).setVisibility(View.VISIBLE);
                ((Button) v.findViewById(R.id.btnPlay)).setVisibility(View.GONE);
                ((Button) v.findViewById(R.id.btnPause)).setVisibility(View.GONE);
            } else if (strType.equals("Play")) {
                ((Button) v.findViewById(R.id.btnRecord)).setVisibility(View.GONE);
                ((Button) v.findViewById(R.id.btnStop)).setVisibility(View.GONE);
                ((Button) v.findViewById(R.id.btnPlay)).setVisibility(View.VISIBLE);
                ((Button) v.findViewById(R.id.btnPause)).setVisibility(View.GONE);
            } else if (strType.equals("Pause")) {
                ((Button) v.findViewById(R.id.btnRecord)).setVisibility(View.GONE);
                ((Button) v.findViewById(R.id.btnStop)).setVisibility(View.GONE);
                ((Button) v.findViewById(R.id.btnPlay)).setVisibility(View.GONE);
                ((Button) v.findViewById(R.id.btnPause)).setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Dialog for a text alert: Send refuses empty text, otherwise sends
     * "SendAlert|`|Text|`|<text>" to the agent and closes.
     */
    private void OpenTextAlertDialog() {
        try {
            textAlertDialog = new Dialog(this);
            final View innerView = getLayoutInflater().inflate(R.layout.menu_screendetail_text_dialog, null);
            textAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ColorDrawable d = new ColorDrawable(Color.TRANSPARENT);
            d.setAlpha(50);
            textAlertDialog.getWindow().setBackgroundDrawable(d);
            textAlertDialog.setContentView(innerView);
            ImageView ivTextAlertclose = (ImageView) innerView.findViewById(R.id.ivTextAlertclose);
            final TextView txtSend = (TextView) innerView.findViewById(R.id.txtSend);
            final EditText etxtContents = (EditText) innerView.findViewById(R.id.etxtContents);
            ivTextAlertclose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    textAlertDialog.dismiss();
                }
            });

            txtSend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String contents = etxtContents.getText().toString();
                    if (Common.IsStringEmpty(contents) == true) {
                        Common.ShowToast(ScreenDetailView_new.this, getString(R.string.vPleaseenterthetexttosend), Toast.LENGTH_SHORT);
                    } else {
                        objP2PClient.SendMessage(strAgentScreenId, "SendAlert|`|Text|`|" + contents);
                        Common.ShowToast(ScreenDetailView_new.this, getString(R.string.vTexthasbeensent), Toast.LENGTH_SHORT);
                        textAlertDialog.dismiss();
                    }
                }
            });

            // Focus turns the Send label white; nothing here dims it again.
            etxtContents.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        txtSend.setTextColor(0xFFFFFFFF);
                    }
                }
            });
            textAlertDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Report dialog for logged-in members: Send posts the text with InsertReportJSonData, and the
     * label is white while text is present and grey (#cecbc6) when empty.
     */
    private void OpenReportDialog() {
        try {
            reportDialog = new Dialog(this);
            final View innerView = getLayoutInflater().inflate(R.layout.menu_screendetail_report_dialog, null);
            reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ColorDrawable d = new ColorDrawable(Color.TRANSPARENT);
            d.setAlpha(50);
            reportDialog.getWindow().setBackgroundDrawable(d);
            reportDialog.setContentView(innerView);
            ImageView ivTextAlertclose = (ImageView) innerView.findViewById(R.id.ivReportclose);
            final TextView txtSend = (TextView) innerView.findViewById(R.id.txtSend);
            final EditText etxtContents = (EditText) innerView.findViewById(R.id.etxtContents);
            ivTextAlertclose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    reportDialog.dismiss();
                }
            });

            txtSend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String contents = etxtContents.getText().toString();
                    JSONObject jsonObject;
                    String strFlag;
                    // Empty text leaves the dialog open without a message.
                    if (Common.IsStringEmpty(contents) == false) {
                        try {
                            // Blocking server call; a toast confirms only when ErrorYN is "N", and
                            // the dialog closes whatever the flag is.
                            jsonObject = InsertReportJSonData(contents);
                            strFlag = jsonObject.getString("ErrorYN");
                            jsonObject.getString("ErrorMessage");
                            if (strFlag.equals("N")) {
                                ShowRecycleToast(getString(R.string.Reporthasbeenprocessed), Toast.LENGTH_LONG);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        reportDialog.dismiss();
                    }
                }
            });

            etxtContents.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        txtSend.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        txtSend.setTextColor(Color.parseColor("#cecbc6"));
                    }
                }
            });
            reportDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Worker-thread start-up: makes sure a viewer id exists, then loads the screen info, which in
     * turn starts InitP2P on the UI thread.
     */
    private void PageInit() {
        try {
            // The viewer id is part of most requests, including the screen-info query, so it is
            // created first.
            if (Common.IsStringEmpty(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenDetailView_new.this)) == true) {
                // 처음이면 뷰어 고유 정보를 만든다.
                SetViewerUniqueInfo();
            }

            GetScreenInfo();
            screenType.equals("M");
        } catch (Exception ex) {
            if (AppConfig.Debuage) Log.e("RIVS", getLocalClassName() + " HeadButton() : Ex=" + ex.getMessage());
        }
    }

    /**
     * Starts the recording animation from R.anim.detail_recording_ani on ivRecording; aniRecording
     * keeps it for the play button and the lifecycle methods.
     */
    private void SetRecordingAni() {
        try {
            ivRecording.setBackgroundResource(R.anim.detail_recording_ani);
            // The animation-list resource becomes the background drawable, so the cast yields its
            // AnimationDrawable.
            aniRecording = (AnimationDrawable) ivRecording.getBackground();
            aniRecording.start();
        } catch (Exception e) {
        }
    }

	/**
	 * Creates the P2P client, the three timer tasks and the Handler, then starts the status timer
	 * and the connection. It runs on the UI thread, which the no-argument Handler constructor
	 * needs in order to bind to the main looper. For relay2 it also starts the download timer at
	 * once; otherwise the frame timer waits for a ConnectedClient event.
	 */
	private void InitP2P() {
		objP2PClient = new P2PClient(ScreenDetailView_new.this);

		StatusTimerJob = new TimerTask() {
			@Override
			public void run() {

				// Each status tick asks the agent for its screen list and for a connection check,
				// sending both twice; a CheckConnection reply resets nP2PFailCnt in the Handler.
				objP2PClient.SendMessage(strAgentScreenId, "GetMultiScreenList|`|" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenDetailView_new.this));
				objP2PClient.SendMessage(strAgentScreenId, "GetMultiScreenList|`|" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenDetailView_new.this));
				objP2PClient.SendMessage(strAgentScreenId, "CheckConnection|`|" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenDetailView_new.this));
				objP2PClient.SendMessage(strAgentScreenId, "CheckConnection|`|" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenDetailView_new.this));

				// Counted before any reply can arrive: with ticks at 0.5 s and then every 10 s,
				// five silent ticks take the count to 5 at about 40.5 s and trip the check below.
				nP2PFailCnt++;
				if (nP2PFailCnt > 4 && bIsP2PConnect) {
					// Cleared first so this branch runs a single time.
					bIsP2PConnect = false;
					// "PP" closes the viewer; any other transfer type keeps running and rebinds
					// the chat, camera, quality and alert buttons to a warning toast.
					if (transferType.equals("PP")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									CloseDialog(getString(R.string.Connectionisnotseamless));
								} catch (Exception e) {
								}
							}
						});
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						if (StatusTimer != null) {
							StatusTimer.cancel();
							StatusTimer.purge();
						}
						objP2PClient.DisconnectClient(strAgentScreenId);
						objP2PClient.StopP2P();
						objP2PClient = null;
					}
					else {
						btnChat.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ShowRecycleToast(getString(R.string.Connectionisnotseamless1), Toast.LENGTH_LONG);
							}
						});
						btnCam.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ShowRecycleToast(getString(R.string.Connectionisnotseamless1), Toast.LENGTH_LONG);
							}
						});
						ivHq.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ShowRecycleToast(getString(R.string.Connectionisnotseamless1), Toast.LENGTH_LONG);
							}
						});
						btnAlert.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ShowRecycleToast(getString(R.string.Connectionisnotseamless1), Toast.LENGTH_LONG);
							}
						});
					}
				}

				// Server-side check, skipped while the activity is stopped; the reply is a JSON
				// array read by position.
				if (!bCheckTask) {
					try {
						// Blocking HTTP with retries on the timer thread; a null reply makes
						// getString throw and the empty catch skips this round.
						JSONArray jArr = CheckScreenInfo(strAgentScreenId, PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenDetailView_new.this), lookeyName, Common.GetLanCode(ScreenDetailView_new.this));
						String strFlag = jArr.getString(0);
						strErrorMsg = jArr.getString(1);
						// Index 0 is "N" on success; index 1 carries the error message toasted
						// otherwise.
						if (strFlag.equals("N")) {
							// Index 2 equal to "S" closes the viewer with the terminated message.
							if (jArr.getString(2).equals("S")) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										CloseDialog(getString(R.string.Theconnectionhasbeenterminated));
									}
								});
								if (timer != null) {
									timer.cancel();
									timer.purge();
								}
								if (StatusTimer != null) {
									StatusTimer.cancel();
									StatusTimer.purge();
								}
								objP2PClient.DisconnectClient(strAgentScreenId);
								objP2PClient.StopP2P();
								objP2PClient = null;
							}

							// Index 4 is camera availability; a change toggles the motion button
							// and toasts, and camYN is updated on the UI thread.
							String strCamYN = jArr.getString(4);
							if (!camYN.equals(strCamYN)) {
								if (strCamYN.equals("Y")) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											camYN = "Y";
											ShowRecycleToast(getString(R.string.CamAble), Toast.LENGTH_LONG);
											btnMotion.setVisibility(View.VISIBLE);
										}
									});
								}
								else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											camYN = "N";
											ShowRecycleToast(getString(R.string.CamDisable), Toast.LENGTH_LONG);
											btnMotion.setVisibility(View.GONE);
										}
									});
								}
							}

							// Index 5 is the public flag; any change closes the viewer.
							String strPublicFlag = jArr.getString(5);
							if (!publicFlag.equals(strPublicFlag)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										CloseDialog(getString(R.string.PublicChange));
									}
								});
								if (timer != null) {
									timer.cancel();
									timer.purge();
								}
								if (StatusTimer != null) {
									StatusTimer.cancel();
									StatusTimer.purge();
								}
								objP2PClient.DisconnectClient(strAgentScreenId);
								objP2PClient.StopP2P();
								objP2PClient = null;
							}

							// Index 6 is the screen password; a value other than the one the
							// viewer opened with closes it.
							String strScreenPassword = jArr.getString(6);
							if (!strScreenPassword.equals(screenPassword)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										CloseDialog(getString(R.string.Thepasswordhasbeenset));
									}
								});
								if (timer != null) {
									timer.cancel();
									timer.purge();
								}
								if (StatusTimer != null) {
									StatusTimer.cancel();
									StatusTimer.purge();
								}
								objP2PClient.DisconnectClient(strAgentScreenId);
								objP2PClient.StopP2P();
								objP2PClient = null;
							}

							// Index 7 is the motion-detection flag; a change updates the icon and
							// toasts.
							String strMotionDetectionYN = jArr.getString(7);
							if (!motionYN.equals(strMotionDetectionYN)) {
								if (strMotionDetectionYN.equals("N")) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ShowRecycleToast(getString(R.string.Behaviorsurveillancestopped), Toast.LENGTH_LONG);
											btnMotion.setBackgroundResource(R.drawable.viewer_toolbar_action_off_xml);
											motionYN = "N";
										}
									});
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ShowRecycleToast(getString(R.string.Behaviorsurveillancebegan), Toast.LENGTH_LONG);
											btnMotion.setBackgroundResource(R.drawable.viewer_toolbar_action_on_xml);
											motionYN = "Y";
										}
									});
								}
							}
							// Set here as well as in the posted runnable so the next tick compares
							// against the new value even if the runnable has not run yet.
							motionYN = strMotionDetectionYN;

							// Index 9 is the transfer type; a change closes the viewer.
							String strTransferType = jArr.getString(9);
							if (!transferType.equals(strTransferType)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										CloseDialog(getString(R.string.PublicChange));
									}
								});
								if (timer != null) {
									timer.cancel();
									timer.purge();
								}
								if (StatusTimer != null) {
									StatusTimer.cancel();
									StatusTimer.purge();
								}
								objP2PClient.DisconnectClient(strAgentScreenId);
								objP2PClient.StopP2P();
								objP2PClient = null;
							}

							// 경광등
							String strLEDYN = jArr.getString(10);
							// Index 10 is the LED flag; only the icon follows a change.
							if (!ledYN.equals(strLEDYN)) {
								if (strLEDYN.equals("N")) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											btnLED.setBackgroundResource(R.drawable.viewer_toolbar_led_off_xml);
										}
									});
								}
								else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											btnLED.setBackgroundResource(R.drawable.viewer_toolbar_led_on_xml);
										}
									});
								}

							}
							// Stored at once for the same reason as motionYN.
							ledYN = strLEDYN;
							
							// 업데이트 주기설정
							String strInterval = jArr.getString(11);
							// Index 11 is the frame interval; an empty value keeps the old one,
							// and a new one is used the next time InitTimer schedules the frame
							// timer.
							if (!interval.equals(strInterval) && !Common.IsStringEmpty(strInterval)) {
								interval = strInterval;
							}
						}
						else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ShowRecycleToast(strErrorMsg, Toast.LENGTH_LONG);
								}
							});
						}
					} catch (Exception e) {
					}
				}

			}
		};
		
		// Relay2 frame task: builds the thumbnail URL and downloads it on a new thread, so a slow
		// download does not delay the timer.
		Relay2TimerJob = new TimerTask() {
			@SuppressWarnings("deprecation")
			Date d = new Date();
			@Override
			public void run() {
				if (!bStopTask) {
					CharSequence s = DateFormat.format("yyyyMMddhhmmss", d.getTime());
					// URL form is Relay2Url + agentKey + "_S.jpg?temp=" + a formatted time value;
					// agentKey K1 gives <Relay2Url>K1_S.jpg?temp=<14 digits>.
					ThumbnailUrl = Relay2Url + strAgentKey + "_S.jpg" + "?temp=" + s.toString();
					new Thread(new Runnable() {
						@Override
						public void run() {
							byte[] abyteImage = Common.DownloadImageFile(ThumbnailUrl, true);
							// ConvertFileWithoutData returns an array of the bitmap, its
							// create-date string and its option string, used by position below.
							Object[] aobjFileInfo = P2PClient.ConvertFileWithoutData(abyteImage);

							final Bitmap frame = (Bitmap) aobjFileInfo[0];

							// skip images older than the one already shown
							try {
								if (!Common.IsStringEmpty(publicCreateDate)) {
									// A frame with a lower create date than the one on screen is
									// dropped, so a late download cannot replace a newer picture;
									// an exception here is ignored and the frame is kept.
									if (Common.ToParseLong(publicCreateDate) > Common.ToParseLong((String) aobjFileInfo[1])) {
										return;
									}
								}
							} catch (Exception e) {
							}

							// Date and bitmap are stored before the marker check, so a marker
							// frame still updates publicCreateDate.
							publicCreateDate = (String) aobjFileInfo[1];
							bitmap = frame;
							// A frame whose create date equals the fixed marker string is not
							// drawn; a frame with an empty date is drawn.
							if (Common.IsStringEmpty(publicCreateDate) || !publicCreateDate.equals("131017084207")) {
								publicImageOption = (String) aobjFileInfo[2];

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (bitmap != null) {
											try {
												// The first drawn frame hides the controls once
												// through ChangeMode.
												if (!sanoriFlag) {
													sanoriFlag = true;
													ChangeMode();
												}
												SetViewMode(publicCreateDate, publicImageOption);

												mainView.setImageBitmap(bitmap);

												// Create dates carry a two-digit year, so "20" is
												// put in front to fit the yyyyMMddHHmmss pattern in
												// FileNameToDate.
												txtLiveTime.setText(FileNameToDate("20" + publicCreateDate));
												txtLiveTime1.setText(FileNameToDate("20" + publicCreateDate));

												if (!bRecordAniFirst) {
													SetRecordingAni();
												}

											 // The loading dialog closes when the first picture is
											 // drawn; later calls find it already dismissed.
											 if (pd != null) pd.dismiss();

											} catch (NullPointerException e) {
											} catch (Exception e) {
											}
										}
									}
								});
							}

						}
					}).start();
				}
			}
		};
		

		// GetImage frame task for P2P and relay links; each tick runs on a new thread and counts
		// an outstanding request that Handler message 3 clears.
		P2PTimerJob = new TimerTask() {
			@Override
			public void run() {
				if (!bStopTask) {
					new Thread(new Runnable() {
						@Override
						public void run() {

							nP2PJobFailCnt++;
							
							// After ten ticks with no frame the viewer closes; this check runs
							// before the overlay check, so both happen on that tick.
							if (nP2PJobFailCnt > 9) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										try {
											CloseDialog(getString(R.string.Connectionisnotseamless));
										} catch (Exception e) {
										}
									}
								});
								
								if (timer != null) {
									timer.cancel();
									timer.purge();
								}
								if (StatusTimer != null) {
									StatusTimer.cancel();
									StatusTimer.purge();
								}
								
								objP2PClient.DisconnectClient(strAgentScreenId);
								objP2PClient.StopP2P();
								objP2PClient = null;
							}

							// From the seventh silent tick on, the overlay covers the picture and
							// no further GetImage is sent.
							if (nP2PJobFailCnt > 6) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										try {
											llyblind.setVisibility(View.VISIBLE);
										} catch (Exception e) {
										}
									}
								});
							}
							else {
								objP2PClient.SendMessage(strAgentScreenId, "GetImage|`|" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenDetailView_new.this));
							}
						}
					}).start();
				}

			}
		};

		// Receives events from P2PClient: what 2 carries a text reply split on "|`|", what 3 a
		// downloaded frame, what 4 a connection state.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (objP2PClient == null) return; // the viewer was closed: late events are dropped
				if (msg.what == 2) {
					String strText = msg.obj.toString();

					// The first field names the reply and the rest are its arguments;
					// "GetViewerCount|`|5" shows 5 viewers.
					if (strText.split("\\|`\\|")[0].equals("GetViewerCount")) {
						SetViewerCount(strText.split("\\|`\\|")[1]);
					}
					else if (strText.split("\\|`\\|")[0].equals("ConnectType")) {
						// nothing to do for ConnectType
					}
					else if (strText.split("\\|`\\|")[0].equals("GetMessageFromServer")) {
						ReceiveChat(strText);
					}
					else if (strText.split("\\|`\\|")[0].equals("CheckConnection")) {
						nP2PFailCnt = 0;
					}
					else if (strText.split("\\|`\\|")[0].equals("GetMultiScreenList")) {
						// Strips the prefix and splits the rest into screen names:
						// "GetMultiScreenList|`|Monitor01|`|Camera01" gives two entries.
						arrScreen = strText.replace("GetMultiScreenList|`|", "").split("\\|`\\|");
					}
					else if (strText.split("\\|`\\|")[0].equals("CaptureError")) {
						ShowRecycleToast(getString(R.string.CaptureError), Toast.LENGTH_LONG);
					}
				}
				else if (msg.what == 3) {
					// A frame arrived, so the frame task's outstanding-request count starts again.
					nP2PJobFailCnt = 0;

					// 다운로드받은 이미지 정보를 이제 읽어들인다.
					strPath = msg.obj.toString();

					try {

						// Split on ':' into path, create date and option.
						String[] astrFileInfo = strPath.split(":");
						bitmap = BitmapFactory.decodeFile(astrFileInfo[0]);
						if (bitmap != null) {
							if (!sanoriFlag) {
								sanoriFlag = true;
								ChangeMode();
							}
							SetViewMode(astrFileInfo[1], astrFileInfo[2]);

							mainView.setImageBitmap(bitmap);

							if (pd != null) pd.dismiss();

							txtLiveTime.setText(FileNameToDate("20" + astrFileInfo[1]));
							txtLiveTime1.setText(FileNameToDate("20" + astrFileInfo[1]));

							if (!bRecordAniFirst) {
								SetRecordingAni();
							}
						}

						// Prunes the cache folder once it holds more than five files, keeping the
						// file named by strPath.
						DeleteFile(strPath);
					} catch (Exception e) {
					}


				}
				else if (msg.what == 4) {
					if (msg.obj.toString().equals("ConnectedServer")) {
						// Server connected: ask it for the target agent's connection info.
						objP2PClient.RequestClient(strAgentScreenId);

						new Thread(new Runnable() {
							@Override
							public void run() {
								Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDCP2P", "");
							}
						}).start();
					}
					else if (msg.obj.toString().equals("GetTargetInfo")) {

						final P2PClient objClient = objP2PClient; // a close meanwhile nulls the field and drops the failure
						// ConnectClient blocks, so it runs on its own thread; the objP2PClient
						// check drops the failure when the viewer closed in the meantime.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (!objClient.ConnectClient(strAgentScreenId) && objP2PClient != null) {
									if (pd != null) pd.dismiss();

									// For "UD" the relay2 download timer keeps supplying frames,
									// so a failed link only warns; other types close the viewer.
									if (transferType.equals("UD")) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {

												try {
				                                   ShowRecycleToast(getString(R.string.Connectionisnotseamless1), Toast.LENGTH_LONG);
												} catch (Exception e) {
												}
											}
										});
									}
									else {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													CloseDialog(getString(R.string.Connectionisnotseamless));
													
													if (timer != null) {
														timer.cancel();
														timer.purge();
													}
													if (StatusTimer != null) {
														StatusTimer.cancel();
														StatusTimer.purge();
													}
													
													objP2PClient.DisconnectClient(strAgentScreenId);
													objP2PClient.StopP2P();
													objP2PClient = null;
												} catch (Exception e) {
												}
											}
										});
									}
								}
							}
						}).start();
					}
					else if (msg.obj.toString().equals("NoTargetInfo")) {
						// Same handling when the server has no target info.
						if (transferType.equals("UD")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
					                    ShowRecycleToast(getString(R.string.Connectionisnotseamless1), Toast.LENGTH_LONG);
									} catch (Exception e) {
									}
								}
							});
						}
						else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										CloseDialog(getString(R.string.Connectionisnotseamless));
										
										if (timer != null) {
											timer.cancel();
											timer.purge();
										}
										if (StatusTimer != null) {
											StatusTimer.cancel();
											StatusTimer.purge();
										}
										
										objP2PClient.DisconnectClient(strAgentScreenId);
										objP2PClient.StopP2P();
										objP2PClient = null;
									} catch (Exception e) {
									}
								}
							});
						}

					}
					else if (msg.obj.toString().equals("ConnectedClient_P2P")) {
						// Link up: request the screen list and log the connection kind.
						objP2PClient.SendMessage(strAgentScreenId, "GetMultiScreenList|`|" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenDetailView_new.this));
						objP2PClient.SendMessage(strAgentScreenId, "GetMultiScreenList|`|" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenDetailView_new.this));

						new Thread(new Runnable() {
							@Override
							public void run() {
								Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDCAP2P", "");
							}
						}).start();

						// With relay2 the download timer is already running, so no GetImage timer
						// starts; otherwise requests start after 500 ms and repeat every 1000 ms
						// until InitTimer replaces them.
						if (!bRelay2) {
							timer = new Timer();
							timer.schedule(P2PTimerJob, 500, 1000);
						}
					}
					else if (msg.obj.toString().equals("ConnectedClient_Relay")) {
						objP2PClient.SendMessage(strAgentScreenId, "GetMultiScreenList|`|" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenDetailView_new.this));
						objP2PClient.SendMessage(strAgentScreenId, "GetMultiScreenList|`|" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenDetailView_new.this));

						new Thread(new Runnable() {
							@Override
							public void run() {
								Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDCARL", "");
							}
						}).start();

						if (!bRelay2) {
							timer = new Timer();
							timer.schedule(P2PTimerJob, 500, 1000);
						}
					}
				}
			}
		};

		StatusTimer = new Timer();
		// Status checks start 500 ms after setup and repeat every 10 s.
		StatusTimer.schedule(StatusTimerJob, 500, 10000);
		
		// Relay2 still connects over P2P for chat, commands and status messages, and starts its
		// download timer at once, repeating every second.
		if (bRelay2) {
			// The viewer id, parsed as an int, is passed to the P2P client for Init and
			// ConnectServer.
			objP2PClient.Init(Common.ToParseInt(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this)), this, mHandler);
			objP2PClient.ConnectServer(Common.ToParseInt(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this)));

			timer = new Timer();
			timer.schedule(Relay2TimerJob, 1000, 1000);
		}
		else {
			objP2PClient.Init(Common.ToParseInt(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this)), this, mHandler);
			objP2PClient.ConnectServer(Common.ToParseInt(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this)));
		}
	}

	/**
	 * Appends an incoming chat line "GetMessageFromServer|`|user|`|message", yellow when the user
	 * label matches this viewer's own "member(viewer id)" label and white otherwise, then scrolls
	 * down 50 pixels and, with chat closed, raises and blinks the unread counter.
	 */
	private void ReceiveChat(String strData) {
    	try{
   
    	String chatcolor = "#ffffff";    	
    	
    	String strUserID = strData.split("\\|`\\|")[1];
    	String strMessage = strData.split("\\|`\\|")[2];
    	// Own messages are shown in yellow
    	if( strUserID.equals( PreferencesInfo.GetPreferences( DataBeanClass.MEMBER_ID, this ) +  "(" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this) +  ")" ) )
    	{
    		chatcolor = "#ffff00";
    	}
    	TextView cont = new TextView( this );    	

    	cont.setTextColor(Color.parseColor(chatcolor));
    	CharSequence s = DateFormat.format("aahh:mm", new Date().getTime());
    	String dd = "<b>" + strUserID + "  :  " + strMessage + "</b>&nbsp; &nbsp; <font color='white'>(" + s.toString() + ")</font>";    	
    	cont.setText(Html.fromHtml(dd));
    	((LinearLayout) findViewById(R.id.llyChatGroup)).addView(cont);
    	
    	((ScrollView) findViewById(R.id.svChatGroup)).post(new Runnable() {

            @Override
            public void run() {

                ((ScrollView) findViewById(R.id.svChatGroup)).scrollBy(0, 50);
                
                // Chat panel closed: increase the unread counter and blink it
                if(btnChat.getTag().equals("off"))
                {
                	// The counter text is parsed as an integer; the "0" set when chat opens
                	// becomes 1 here.
                	int cnt = Integer.valueOf( txtChatCount.getText().toString() ).intValue() + 1; 
                	txtChatCount.setText( cnt + "" );

                	Animation ani = new AlphaAnimation(0.0f, 1.0f);
                	ani.setDuration(500);
                	ani.setRepeatMode(Animation.RESTART);
                	// Repeat count 2 plays the 500 ms fade-in three times, about 1.5 s in all.
                	ani.setRepeatCount(2);
                	llyChatCount.startAnimation(ani);
                }
                
            }
        });  
    	
    	}
    	catch(Exception ex){
    		if(AppConfig.Debuage)
    			Log.e( "RIVS", this.getLocalClassName() + " HeadButton() : Ex=" + ex.getMessage() ); 	 
    	}
    }
	/**
	 * Rebuilds the info line with the new viewer count, keeping category, run time and screen type
	 * from GetScreenInfo; "7" with a connection count of "12" gives "view : 7(12)".
	 */
	private void SetViewerCount( String viewers ) {
		try{
			info_screenViewerCount = "view : " + viewers + "(" + info_connetioncount + ")";
			
			info_etcInfo = info_categoryInfo + info_delimeter + info_excuteTime + info_delimeter + info_detailScreenType + info_delimeter + info_screenViewerCount;
			
			((TextView) findViewById(R.id.txtScreenEtcInfo)).setText( info_etcInfo );	
		}
		catch(Exception ex){
    		if(AppConfig.Debuage)
    			Log.e( "RIVS", this.getLocalClassName() + " HeadButton() : Ex=" + ex.getMessage() ); 	 
    	}
	}
	
	// Deletes the cached files except the given one once more than five are stored
	private void DeleteFile(String exceptFile)
	{

		// App-private files folder that DeleteFile prunes.
		String PATH = "/data/data/com.norvilor.gaws/files/";
	
		File file = new File(PATH);
		
		
		File[] fList = file.listFiles();
		int count = 0;
		// Nothing is deleted while the folder holds five or fewer entries; above five, each entry
		// whose name differs from exceptFile with PATH removed is deleted.
		if(fList != null && fList.length > 5)
		{
		for (int i = 0; i < fList.length; i++)
		{
			String fileName = fList[i].getName();

			if (!fileName.equals(exceptFile.replace(PATH, "")))
			{
				count++;
				fList[i].delete();
			} 

		}
		}
	}
	
	/**
	 * Toggles the overlay controls. When isFullScreen is true they fade out over fadeDuration and
	 * the full-mode layout shows; otherwise they fade in and a second fade-out starts
	 * autoFadeoutDuration later, hiding them again unless a chat, info or remote panel is open.
	 * isFullScreen flips at the end of each call.
	 */
	private void ChangeMode()
	{
		
		try
		{
			 
			// Views are looked up on each call, since ChangeMode can run before any other code has
			// set these fields.
			btnPlay = (Button)findViewById(R.id.btnPlay);
			llyBottom = (LinearLayout) findViewById(R.id.llyBottom);
			llyMiddle = (LinearLayout) findViewById(R.id.llyMiddle);
			llyDetailInfo = (LinearLayout) findViewById(R.id.llyDetailInfo);
			llyRemocon = (LinearLayout) findViewById(R.id.llyRemocon);
			llyhold = (LinearLayout) findViewById(R.id.llyhold);
			rlyFullMode = (RelativeLayout) findViewById(R.id.rlyFullMode);
			rlyHoldMode = (RelativeLayout) findViewById(R.id.rlyHoldMode);
		
			// Everything is made visible first so the fade animations have something to draw.
			btnPlay.setVisibility(View.VISIBLE);	
			btnRotation.setVisibility(View.VISIBLE);
			btnCam.setVisibility(View.VISIBLE);
			llyBottom.setVisibility(LinearLayout.VISIBLE);
			llyhold.setVisibility(LinearLayout.VISIBLE);
			rlyFullMode.setVisibility(View.GONE);
			rlyHoldMode.setVisibility(View.VISIBLE);
			
		//Animation that changes layout settings according to mode change
		 AlphaAnimation fadeoutAnim = new AlphaAnimation(1.0f, 0.0f);

		 fadeoutAnim.setDuration(this.fadeDuration);

		 // Fade-out: the panels close as it starts, and at its end the hold-mode controls are
		 // hidden and the full-mode layout is shown.
		 fadeoutAnim.setAnimationListener(new Animation.AnimationListener() {

		 @Override
		 public void onAnimationStart(Animation animation) {
			 llyMiddle.setVisibility(LinearLayout.GONE);
			 llyDetailInfo.setVisibility(LinearLayout.GONE);
			 llyDetailInfo.setTag("off");
			 llyRemocon.setVisibility(LinearLayout.GONE);
			 llyRemocon.setTag("off");
			 btnRemocon.setBackgroundResource(R.drawable.ic_viewer_r_off_xml);
		 }

		 public void onAnimationRepeat(Animation animation) {

		 }

		 public void onAnimationEnd(Animation animation) {
			 btnPlay.setVisibility(View.GONE);	
				btnRotation.setVisibility(View.GONE);
				btnCam.setVisibility(View.GONE);	
				llyMiddle.setVisibility(LinearLayout.GONE);			
				llyDetailInfo.setVisibility(LinearLayout.GONE);
				llyDetailInfo.setTag("off");
				llyRemocon.setVisibility(LinearLayout.GONE);	
				llyRemocon.setTag("off");
				btnRemocon.setBackgroundResource(R.drawable.ic_viewer_r_off_xml);
				llyhold.setVisibility(LinearLayout.GONE);
				rlyFullMode.setVisibility(View.VISIBLE);
				
				rlyHoldMode.setVisibility(View.GONE);	
				llyBottom.setVisibility(LinearLayout.GONE);
				((ImageView) findViewById(R.id.btnChat)).setTag("off");
		 }
		 });

		
		
		 //Animation that changes layout settings according to mode change
		 		 AlphaAnimation fadeinAnim = new AlphaAnimation(0.0f, 1.0f);
		 		fadeinAnim.setDuration(this.fadeDuration);

		 		fadeinAnim.setAnimationListener(new Animation.AnimationListener() {

		 		@Override
		 		public void onAnimationStart(Animation animation) {

		 		}

		 		public void onAnimationRepeat(Animation animation) {

		 		}

		 		// The end of the fade-in starts the delayed auto fade-out.
		 		public void onAnimationEnd(Animation animation) {

		 		 // Fades the controls out again after autoFadeoutDuration
		 		AlphaAnimation fadeoutAnim1 = new AlphaAnimation(1.0f, 0.0f);

		 		 fadeoutAnim1.setDuration(fadeDuration);
		 		 // The offset delays the fade by autoFadeoutDuration, 20000 ms, after which it
		 		 // runs for fadeDuration, 200 ms.
		 		 fadeoutAnim1.setStartOffset(autoFadeoutDuration);

		 		 fadeoutAnim1.setAnimationListener(new Animation.AnimationListener() {
		 		 @Override
		 		 public void onAnimationStart(Animation animation) {
		 			 llyMiddle.setVisibility(LinearLayout.GONE);
		 			 llyDetailInfo.setVisibility(LinearLayout.GONE);
		 			 llyDetailInfo.setTag("off");
		 			 llyRemocon.setVisibility(LinearLayout.GONE);
		 			 llyRemocon.setTag("off");
		 			 btnRemocon.setBackgroundResource(R.drawable.ic_viewer_r_off_xml);
		 		 }
		 		
		 		 public void onAnimationRepeat(Animation animation) {
		 		
		 		 }
		 		
		 		 public void onAnimationEnd(Animation animation) {

		 			 // Controls hide only when no chat, info or remote panel is open; isFullScreen
		 			 // then flips so the next tap fades them back in.
		 			 if( ((LinearLayout) findViewById(R.id.llyMiddle)).getVisibility() != LinearLayout.VISIBLE
		 					&& ((LinearLayout) findViewById(R.id.llyDetailInfo)).getVisibility() != LinearLayout.VISIBLE
		 					&& ((LinearLayout) findViewById(R.id.llyRemocon)).getVisibility() != LinearLayout.VISIBLE ){
		 		 
		 			 btnPlay.setVisibility(View.GONE);	
			 			btnRotation.setVisibility(View.GONE);
			 			btnCam.setVisibility(View.GONE);
			 			llyMiddle.setVisibility(LinearLayout.GONE);			
						llyDetailInfo.setVisibility(LinearLayout.GONE);
						llyDetailInfo.setTag("off");
						llyRemocon.setVisibility(LinearLayout.GONE);	
						llyRemocon.setTag("off");
						btnRemocon.setBackgroundResource(R.drawable.ic_viewer_r_off_xml);
						llyhold.setVisibility(LinearLayout.GONE);
			 			rlyFullMode.setVisibility(View.VISIBLE);
			 			
			 			rlyHoldMode.setVisibility(View.GONE);	
			 			llyBottom.setVisibility(LinearLayout.GONE);
			 			
			 			((ImageView) findViewById(R.id.btnChat)).setTag("off");
			 			
		 		 isFullScreen = !isFullScreen;

		 			 }
		 		 }
		 		 });  
						
		 		btnPlay.startAnimation(fadeoutAnim1);
		 		btnRotation.startAnimation(fadeoutAnim1);
		 		btnCam.startAnimation(fadeoutAnim1);
		 		llyhold.startAnimation(fadeoutAnim1);
		 		rlyHoldMode.startAnimation(fadeoutAnim1);
		 		llyBottom.startAnimation(fadeoutAnim1);
		 		}

		
	}); 
		if (isFullScreen) 
        {           
            btnPlay.startAnimation(fadeoutAnim); 
            btnRotation.startAnimation(fadeoutAnim);
            btnCam.startAnimation(fadeoutAnim);
            llyhold.startAnimation(fadeoutAnim);
            rlyFullMode.setVisibility(View.VISIBLE);
            rlyHoldMode.startAnimation(fadeoutAnim); 
     
            llyBottom.startAnimation(fadeoutAnim);
            // Hiding the controls also hides any soft keyboard left open by the chat box.
            InputMethodManager inputManager = 
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
            inputManager.hideSoftInputFromWindow(
            		btnPlay.getWindowToken(), 0);
        } 
        else { 
        	btnPlay.startAnimation(fadeinAnim);
        	btnRotation.startAnimation(fadeinAnim);
        	llyhold.startAnimation(fadeinAnim);
        	rlyFullMode.setVisibility(View.GONE);
        	rlyHoldMode.startAnimation(fadeinAnim);
         
        	btnCam.startAnimation(fadeinAnim);
            llyBottom.startAnimation(fadeinAnim);
        	
        } 
		// Flips after the animation is chosen, so the next call does the opposite.
		isFullScreen = !isFullScreen;
		}catch (Exception e)
		{
			
		}

	}
	
	/**
	 * Returns a new bitmap rotated by angle degrees with filtering; the source bitmap is left as
	 * it is.
	 */
	public Bitmap rotateImage(int angle, Bitmap bitmapSrc) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap( bitmapSrc, 0, 0, bitmapSrc.getWidth(), bitmapSrc.getHeight(), matrix, true);
    }
    /**
     * Applies one frame's metadata: counts unchanged create dates to decide when to cover the
     * picture, then decodes the four-character option into the current screen name and the quality
     * icon.
     */
    private void SetViewMode( String createDate, String currentOption ) {
		String contentsOp = "";
		String resolutionOp = "";

		// Mobile screens allow 9 unchanged frames; this is set on each call, and SetCurrentScreen
		// leaves mobile screens alone.
		if( screenType.equals("M") ){ nBlindLimitCount  = 9; }
		
    	try{
    		// Show the blind when the image has not changed too many times in a row
    		if( imageTime.equals( createDate ) )
    		{
    			// With the default limit of 2, the third repeat of a date makes the count 3, which
    			// is above the limit: the overlay shows and the option is not applied for that
    			// frame.
    			nImageFailCount ++;
    			if( nImageFailCount > nBlindLimitCount )
    			{
    				llyblind.setVisibility( LinearLayout.VISIBLE );
    				imageTime = createDate;
    				return;
    			}
    		}
    		else
    		{
    			// A new date clears the count and removes the overlay.
    			nImageFailCount = 0;
    			llyblind.setVisibility( LinearLayout.GONE );
    			imageTime = createDate;
    		}
    		
	    	// An option of any other length leaves both parts empty, which also clears the stored
	    	// options below.
	    	if( currentOption.length() == 4 )
	    	{
	    		// "C01H" splits into content "C01", which SetCurrentScreen names "Camera01", and
	    		// resolution "H".
	    		contentsOp = currentOption.substring( 0, 3 );
	    		resolutionOp = currentOption.substring( 3, 4 );
	    		
	    		SetCurrentScreen(contentsOp);
	    		
	    		if( !Common.IsStringEmpty(contentsOption) )
	    		{
	    			if( !contentsOption.equals(contentsOp) )
	    			{
	    			}    			
	    		}
	    		
	    		// Icon and resolution change only when the resolution letter differs from the last
	    		// frame; "H" sets "R" and any other letter sets "L".
	    		if( !resolutionOption.equals(resolutionOp) )
	    		{
	    			if( resolutionOp.equals("H") )
	    			{
	    				ivHq.setBackgroundResource(R.drawable.viewer_toolbar_hq_on_xml);
	    				resolution = "R";
	    				if(Common.IsStringEmpty(resolutionOption)){
	    				}
	    			}
	    			else
	    			{
	    				ivHq.setBackgroundResource(R.drawable.viewer_toolbar_hq_off_xml);
	    				resolution = "L";
	    				if(Common.IsStringEmpty(resolutionOption)){
	    				}
	    			}
	    			// Low resolution rebuilds the frame timer through InitTimer with the current
	    			// interval.
	    			if( resolution.equals( "L" ) )
	    			{
	    				InitTimer();
	    			}
	    		}
	    	}
	    	contentsOption = contentsOp;
    		resolutionOption = resolutionOp;
    		
    	}catch(Exception ex){
    		
    	}
	}

	/**
	 * Turns a content code into a screen name by replacing its letter, M to Monitor, C to Camera,
	 * G to Gallery, checked in that order. For non-mobile screens it also retunes the blind limit:
	 * Monitor and Camera halve it when above 3, Gallery doubles it when below 3, so from 2 a
	 * gallery frame gives 4 and a later camera frame brings it back to 2.
	 */
	private void SetCurrentScreen( String contentsOp )
    {
		try
		{
			if( contentsOp.indexOf( "M" ) > -1 ) 
			{ 
				CurrentScreenName = contentsOp.replace( "M", "Monitor" );
				if( nBlindLimitCount > 3 && !screenType.equals("M"))
				{
					nBlindLimitCount  = nBlindLimitCount / 2;
				}			
			}
			else if( contentsOp.indexOf( "C" ) > -1 ) 
			{ 
				CurrentScreenName = contentsOp.replace( "C", "Camera" );	
				if( nBlindLimitCount > 3 && !screenType.equals("M"))
				{
					nBlindLimitCount  = nBlindLimitCount / 2;
				}
				
			}
			else if( contentsOp.indexOf( "G" ) > -1 ) 
			{ 
				CurrentScreenName = contentsOp.replace( "G", "Gallery" );
				if( nBlindLimitCount < 3 && !screenType.equals("M"))
				{
					nBlindLimitCount  = nBlindLimitCount * 2;
				}
			}
		}
		catch( Exception ignored ){}
    }
	
	/**
	 * Runs on the PageInit thread: fetches SelectScreenInfo, copies its fields into the activity
	 * and sends the PTVACESS push. On the UI thread it then starts InitP2P and fills the title,
	 * owner, description, info line and owner-only buttons.
	 */
	private void GetScreenInfo() {
		try{			
			JSONObject jsonObject = GetScreenInfoJSonData(strAgentScreenId);
		
			// The reply holds ScreenInfo and MemberInfo as JSON strings, each parsed into its own
			// object.
			JSONObject jObjScreenInfo = new JSONObject(jsonObject.getString("ScreenInfo"));
			JSONObject jObjMemberInfo = new JSONObject(jsonObject.getString("MemberInfo"));
			
			
			// Optional keys keep their defaults when null; a required key that is missing throws,
			// and the catch ends the load before InitP2P is scheduled.
			if (!jObjScreenInfo.isNull("AgentVersion"))
				agentVersion = jObjScreenInfo.getString("AgentVersion")
						.toString();
			lastestAgentVersion = jObjScreenInfo.getString(
					"LastestAgentVersion").toString();			
			publicFlag = jObjScreenInfo.getString("PublicFlag");
			
			if (!jObjScreenInfo.isNull("TransferType"))
				transferType = jObjScreenInfo.getString("TransferType")
						.toString();
			/* 화면 전송시간 */
			if (!jObjScreenInfo.isNull("Interval"))
				interval = jObjScreenInfo.getString("Interval")
						.toString();
			
			screenType = jObjScreenInfo.getString("ScreenType");
			
			if (!jObjScreenInfo.isNull("Platform"))
				agentPlatform = jObjScreenInfo.getString("Platform");
	
			camYN = jObjScreenInfo.getString("CamYN");
			if (!jObjScreenInfo.isNull("MotionDetectionYN"))
				motionYN = jObjScreenInfo.getString("MotionDetectionYN")
						.toString();

			if (!jObjScreenInfo.isNull("LEDYN"))
				ledYN = jObjScreenInfo.getString("LEDYN");
		
			if (!jObjScreenInfo.isNull("TimeZone"))
				strTimeZone = jObjScreenInfo.getString("TimeZone")
					.toString();
			
			if (!jObjScreenInfo.isNull("AffiliatesKey"))
				affiliatesKey = jObjScreenInfo.getString("AffiliatesKey")
						.toString();
			// bRelay2 has to be set before InitP2P, which reads it to pick the frame source.
			if (transferType.equals("UD"))
				bRelay2 = true;
			

			bookmarkYN = jObjMemberInfo.getString("BookMarkYN");
			recommandYN = jObjMemberInfo.getString("RecommandYN");

			
			lookeyId = jObjScreenInfo.getString("LookeyId");
			lookeyName = jObjScreenInfo.getString("LookeyName");
			ownerId = jObjScreenInfo.getString("MemberId");
			
		
			Thread threadCheckScreen = new Thread(new Runnable() {
				public void run() {				
					//owner에게 푸시 메시지 전송..	
					SendPushOwnerViewer("PTVACESS", strAgentScreenId, PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenDetailView_new.this));
				}
			});
			threadCheckScreen.start();
						
			runOnUiThread(new Runnable() {
				public void run() {
					// InitP2P runs before the try, so the connection starts even if a later UI
					// field is missing.
					InitP2P();
				
					try {
						((TextView) findViewById(R.id.txtRecommandCount)).setText(jObjScreenInfo.getString("RecommandCount"));
						
						if (!jObjScreenInfo.isNull("MonitoringType"))
							monitoringMode = jObjScreenInfo.getString(
									"MonitoringType").toString();
						screenTitle = jObjScreenInfo.getString("Title");
						((TextView) findViewById(R.id.txtScreenTitle)).setText(screenTitle);
						
						ownerId = jObjScreenInfo.getString("MemberId");
						
							((TextView) findViewById(R.id.txtScreenOwner)).setText(ownerId);
						
		
						((TextView) findViewById(R.id.txtScreenDesc)).setText(jObjScreenInfo.getString("Description"));
						
						
						info_etcInfo = "";
						info_delimeter = " / ";
						info_categoryInfo = "Category : " + jObjScreenInfo.getString("CategoryName");
						info_excuteTime = jObjScreenInfo.getString("ExcuteDisplay");
						if (!jObjScreenInfo.isNull("ConnectionCount"))
							info_connetioncount = jObjScreenInfo.getString("ConnectionCount");
					
						info_detailScreenType = "PC screen";
						if (screenType.equals("M") == true)
							info_detailScreenType = "Mobile screen";
						
						info_screenViewerCount = "view : " + jObjScreenInfo.getString("ViewerCount") + "(" + info_connetioncount + ")";
						
						info_etcInfo = info_categoryInfo + info_delimeter + info_excuteTime
								+ info_delimeter + info_detailScreenType
								+ info_delimeter + info_screenViewerCount;

						((TextView) findViewById(R.id.txtScreenEtcInfo))
							.setText(info_etcInfo);
							
						// The owner gets the motion button when a camera exists, the LED button on
						// platform "MA", and the alert button except on "IA".
						if (ownerId.equals(PreferencesInfo.GetPreferences(
								DataBeanClass.MEMBER_ID, ScreenDetailView_new.this))
								&& camYN.equals("Y")) {
							btnMotion.setVisibility(View.VISIBLE);
							if (motionYN.equals("Y") == true) {
								btnMotion.setBackgroundResource(R.drawable.viewer_toolbar_action_on_xml);
							}
						}
						
						if (ownerId.equals(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenDetailView_new.this)) && agentPlatform.equals("MA")) {
							btnLED.setVisibility(View.VISIBLE);						
							
						
							if (ledYN.equals("Y") == true) {
								btnLED.setBackgroundResource(R.drawable.viewer_toolbar_led_on_xml);
							}
							else
								btnLED.setBackgroundResource(R.drawable.viewer_toolbar_led_off_xml);
						}
					
						if (ownerId.equals(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenDetailView_new.this))) {
							btnAlert.setVisibility(View.VISIBLE);
						}
						
						if (agentPlatform.equals("IA") == true){
							btnAlert.setVisibility(View.GONE);
						}
						
						/* 즐겨찾기 */						
						if (bookmarkYN.equals("Y") == true) {
							btnFavorite.setBackgroundResource(R.drawable.viewer_toolbar_favorite_on_xml);
							
							btnFavorite.setTag("on");
						}
						
						if (recommandYN.equals("Y") == true) {
							((ImageView) findViewById(R.id.llyLike)).setBackgroundResource(R.drawable.viewer_toolbar_good_on_xml);
							
							((ImageView) findViewById(R.id.llyLike)).setTag("on");
						}
					} catch (Exception e) {
					}
				}
			});
		
		} 
		catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", this.getLocalClassName() + " GetWebData() : Ex="
					+ e.getMessage());
		}
		
	}
	
	/**
	 * Registers this device with the server by sending the device id, platform "AP" and member id,
	 * and saves the returned viewer id when index 0 is "T".
	 */
	private void SetViewerUniqueInfo()
	{
		try
		{
			String strPlatform = "AP";
			String strUIdentity = Common.GetDeviceId(this);
			String strMemberId = PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this);
			
			JSONArray jArr = GetViewerUniqueInfoJSonData(strUIdentity, strPlatform, strMemberId);
	        
	        if( jArr.getString(0).equals("T") )
			{
	        	String strViewerUniqueInfo = jArr.getString(1);
				
				PreferencesInfo.SavePreferences("VIEWER_UNIQUE_INFO", strViewerUniqueInfo, getApplicationContext());
			}
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", this.getLocalClassName() + " onCreate() : Ex="
						+ e.getMessage());
		}
	}
	
	/**
	 * Posts GetViewerUniqueInfo and returns the reply as a JSON array, or null when there is no
	 * reply or it does not parse.
	 */
	private JSONArray GetViewerUniqueInfoJSonData(String uIdentity, String platform, String memberId) 
	{
		JSONArray jArr = null;
		
		try {
			StringBuilder sbQuery = null;
			// Request form shared by the server calls here: MT names the method and PV joins its
			// arguments with "|`|".
			String strQuery = "MT=%s&PV=%s";
			String strUrl = AppConfig.srtDomain[1];		

			int nCnt = 0;
						
			sbQuery = new StringBuilder();
			sbQuery.append(uIdentity).append("|`|").append(platform).append("|`|").append(memberId);
			
			strQuery = String.format(strQuery, "GetViewerUniqueInfo", sbQuery);
			// Empty replies are retried: one first attempt plus retries until the counter passes
			// AppConfig.WHILE_COUNT, so a WHILE_COUNT of 3 allows five requests before the error
			// dialog.
			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);
			
			while (Common.IsStringEmpty(strJson)) {
				
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				
				nCnt++;
				if (!Common.IsStringEmpty(strJson)) {
					break;
				} else {
					if (nCnt > AppConfig.WHILE_COUNT) {
						final AlertDialog.Builder alert = new AlertDialog.Builder(
								ScreenDetailView_new.this);
						alert.setTitle(getString(R.string.app_name));
						alert.setMessage(getString(R.string.InfoConnectionError));
						alert.setPositiveButton(getString(R.string.Ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								});
						alert.setIcon(R.drawable.icon);
						// Shown on the UI thread: this runs on the PageInit thread.
						runOnUiThread(new Runnable() {
							public void run() {
								alert.show();
							}
						});
						break;
					}
				}
			}
			
			if (!Common.IsStringEmpty(strJson)) {
				jArr = new JSONArray(strJson);
			}
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("MyLog", this.getLocalClassName()
						+ " GetJSonData() : Ex=" + e.getMessage());
		}
		
		return jArr;
	}
	
	/**
	 * Posts CheckViewerAgent with screen id, viewer resolution, member id and lookeyName, using
	 * the same retry pattern; the error dialog is shown from the calling thread.
	 */
	private JSONArray CheckViewerAgent(String agentScreenId, String viewerResolution, String memberId, String lookeyName) 
	{
		JSONArray jArr = null;
		
		try {
			StringBuilder sbQuery = null;
			String strQuery = "MT=%s&PV=%s";
			String strUrl = AppConfig.srtDomain[1];		

			int nCnt = 0;
						
			sbQuery = new StringBuilder();
			sbQuery.append(agentScreenId).append("|`|").append(viewerResolution).append("|`|").append(memberId).append("|`|").append(lookeyName);
			
			strQuery = String.format(strQuery, "CheckViewerAgent", sbQuery);
			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);
			
			while (Common.IsStringEmpty(strJson)) {
				
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				
				nCnt++;
				if (!Common.IsStringEmpty(strJson)) {
					break;
				} else {
					if (nCnt > AppConfig.WHILE_COUNT) {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								ScreenDetailView_new.this);
						alert.setTitle(getString(R.string.app_name));
						alert.setMessage(getString(R.string.InfoConnectionError));
						alert.setPositiveButton(getString(R.string.Ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								});
						alert.setIcon(R.drawable.icon);
						// Dialogs can only be shown on the UI thread, so this call needs a caller
						// running there.
						alert.show();
						break;
					}
				}
			}
			
			if (!Common.IsStringEmpty(strJson)) {
				jArr = new JSONArray(strJson);
			}
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("MyLog", this.getLocalClassName()
						+ " GetJSonData() : Ex=" + e.getMessage());
		}
		
		return jArr;
	}
	
	/**
	 * Posts CheckScreenInfo for the status task; it runs on the timer thread, so the error dialog
	 * is posted to the UI thread.
	 */
	private JSONArray CheckScreenInfo(String agentScreenId, String memberId, String lookeyName, String lancode) 
	{
		JSONArray jArr = null;
		
		try {
			StringBuilder sbQuery = null;
			String strQuery = "MT=%s&PV=%s";
			String strUrl = AppConfig.srtDomain[1];		

			int nCnt = 0;
						
			sbQuery = new StringBuilder();
			sbQuery.append(agentScreenId).append("|`|").append(memberId).append("|`|").append(lookeyName).append("|`|").append(lancode);
			
			strQuery = String.format(strQuery, "CheckScreenInfo", sbQuery);
			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);
			
			while (Common.IsStringEmpty(strJson)) {
				
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);
				
				nCnt++;
				if (!Common.IsStringEmpty(strJson)) {
					break;
				} else {
					if (nCnt > AppConfig.WHILE_COUNT) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder alert = new AlertDialog.Builder(
										ScreenDetailView_new.this);
								alert.setTitle(getString(R.string.app_name));
								alert.setMessage(getString(R.string.InfoConnectionError));
								alert.setPositiveButton(getString(R.string.Ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});
								alert.setIcon(R.drawable.icon);
								alert.show();
							}
						});
						break;
					}
				}
			}
			
			if (!Common.IsStringEmpty(strJson)) {
				jArr = new JSONArray(strJson);
			}
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("MyLog", this.getLocalClassName()
						+ " GetJSonData() : Ex=" + e.getMessage());
		}
		
		return jArr;
	}

    /******************************************************************************************
    Update AgentScreenValue
    *******************************************************************************************/
    private JSONObject UpdateAgentScreenValue(String AgentScreenId ,String MotionType, String Value, String isReturn){
        // Posts UpdateAgentScreenValue with member id, login type, registration type "AP",
        // language code, viewer id, screen id, the two caller values and isReturn; returns the
        // JSON reply or null.
        StringBuilder sb = null;
        JSONObject OBData = null;
        
        try {
            sb = new StringBuilder();
            String domain = AppConfig.srtDomain[1];
            String sep = "|`|";		
            String strQuery = "MT=%s&PV=%s";
            // Guests are sent as login type "GT"; members send their stored login type.
            String LoginType = "GT"; String registtype = "AP";
            if(Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this))){
            }else {
                LoginType = PreferencesInfo.GetPreferences(DataBeanClass.LOGIN_TYPE, this);
            }
            
            strQuery = String.format(strQuery, "UpdateAgentScreenValue", 
                                    sb.append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)).append(sep).append(LoginType).append(sep)
                                    .append(registtype).append(sep).append(Common.GetLanCode(this)).append(sep)
                                    .append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this)).append(sep).append(AgentScreenId).append(sep)
                                    .append(MotionType).append(sep).append(Value).append(sep).append(isReturn));
            String Data;
            int lCount = 0;
            Data = Common.SendHtmlPage(domain, strQuery, true);
            while(Common.IsStringEmpty(Data)){
                Data = Common.SendHtmlPage(domain, strQuery, true);
                lCount ++;
                if(!Common.IsStringEmpty(Data))
                    break;
                else if(lCount > AppConfig.WHILE_COUNT) {			
                    // Shown directly, which the LED click allows since it calls this on the UI
                    // thread.
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(getString(R.string.InfoConnectionError));
                    alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {					
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });			
                    alert.setIcon(R.drawable.icon);
                    alert.show();
                    break;
                }
            }
            if (!Common.IsStringEmpty(Data)) {
                OBData = new JSONObject(Data);				
            }					
        } catch (Exception ex) {
            if(AppConfig.Debuage) Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + ex.getMessage());
        }
        return OBData;
    }
            
    /******************************************************************************************
    Get AgentScreen Info Data
    *******************************************************************************************/
    private JSONObject GetScreenInfoJSonData(String agentScreenId){
        // Posts SelectScreenInfo with screen id, viewer id, member id, login type, language code
        // and a trailing "N"; after the retries it returns null without an error dialog.
        StringBuilder sb = null;
        JSONObject OBData = null;
        try {
            sb = new StringBuilder();		
            String domain = AppConfig.srtDomain[1];
            String sep = "|`|";		
            String strQuery = "MT=%s&PV=%s";		
            strQuery = String.format(strQuery, "SelectScreenInfo", sb.append(agentScreenId).append(sep).append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this)).append(sep).append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)).append(sep).append(PreferencesInfo.GetPreferences(DataBeanClass.LOGIN_TYPE, this)).append(sep).append(Common.GetLanCode(this)).append(sep).append("N"));			
            String Data;
            int lCount = 0;
            Data = Common.SendHtmlPage(domain, strQuery, true);

            while(Common.IsStringEmpty(Data)){
            Data = Common.SendHtmlPage(domain, strQuery, true);
                lCount ++;
                if(!Common.IsStringEmpty(Data))
			    break;
                else if(lCount > AppConfig.WHILE_COUNT)  {			
                    break;
                }
            }
            if (!Common.IsStringEmpty(Data)) {
                OBData = new JSONObject(Data);
            }					
        } catch (Exception ex) {
            if(AppConfig.Debuage) Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + ex.getMessage());
        }
        return OBData;
    }
    
    /******************************************************************************************
    Save Screen Recommendation
    *******************************************************************************************/
    private JSONObject SaveScreenRecommandWithLog(String MotionType, String Value){
        // Posts SaveScreenRecommandWithLog; MotionType carries the like flag "Y" or "N" and Value
        // the screen id.
        StringBuilder sb = null;
        JSONObject OBData = null;
        try {
            sb = new StringBuilder();		
            String domain = AppConfig.srtDomain[1];
            String strQuery = "MT=%s&PV=%s";
            String sep = "|`|";		
            String LoginType = "GT"; String registtype = "AP";
            if(Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this))){
            }else{
                LoginType = PreferencesInfo.GetPreferences(DataBeanClass.LOGIN_TYPE, this);
            }
            strQuery = String.format(strQuery, "SaveScreenRecommandWithLog", sb.append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)).append(sep).append(LoginType).append(sep).append(registtype).append(sep).append(Common.GetLanCode(this)).append(sep).append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this)).append(sep).append(MotionType).append(sep).append(Value));
            String Data;
            int lCount = 0;
            Data = Common.SendHtmlPage(domain, strQuery, true);
            while(Common.IsStringEmpty(Data)){
                Data = Common.SendHtmlPage(domain, strQuery, true);
                lCount ++;
                if(!Common.IsStringEmpty(Data))
                    break;
                else if(lCount > AppConfig.WHILE_COUNT) {			
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(getString(R.string.InfoConnectionError));
                    alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {					
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });			
                    alert.setIcon(R.drawable.icon);
                    alert.show();
                    break;
                }
            }
            if (!Common.IsStringEmpty(Data)) {
                OBData = new JSONObject(Data);				
            }				
        } catch (Exception ex) {
            if(AppConfig.Debuage) Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + ex.getMessage());
        }
        return OBData;
    }
    
    /******************************************************************************************
    Save Bookmark
    *******************************************************************************************/
    private JSONObject SaveBookmarkWithLog(String MotionType, String Value, String lookupId, String lookupName){
        // Posts SaveBookmarkWithLog; MotionType carries the add flag and Value the screen id,
        // followed by lookey id and name.
        StringBuilder sb = null;
        JSONObject OBData = null;
        try {
            sb = new StringBuilder();
            String domain = AppConfig.srtDomain[1];
            String sep = "|`|";		
            String strQuery = "MT=%s&PV=%s";
            String LoginType = "GT"; String registtype = "AP";
            if(Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this))){
            }else {
                LoginType = PreferencesInfo.GetPreferences(DataBeanClass.LOGIN_TYPE, this);
            }			
            strQuery = String.format(strQuery, "SaveBookmarkWithLog", sb.append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)).append(sep).append(LoginType).append(sep).append(registtype).append(sep).append(Common.GetLanCode(this)).append(sep).append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this)).append(sep).append(MotionType).append(sep).append(Value).append(sep).append(lookupId).append(sep).append(lookupName));
            String Data;
            int lCount = 0;
            Data = Common.SendHtmlPage(domain, strQuery, true);
            while(Common.IsStringEmpty(Data)){
                Data = Common.SendHtmlPage(domain, strQuery, true);
                lCount ++;
                if(!Common.IsStringEmpty(Data))
                    break;
                else if(lCount > AppConfig.WHILE_COUNT) {			
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.app_name));
					alert.setMessage(getString(R.string.InfoConnectionError));
				alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});			
				alert.setIcon(R.drawable.icon);
				alert.show();  			      	
					break;
                }
            }
            if (!Common.IsStringEmpty(Data)) {
				OBData = new JSONObject(Data);				
            }					
        }catch(Exception ex){
		if(AppConfig.Debuage) Log.e("MyLog", "AddBookMark GetJSonData() : Ex=" + ex.getMessage());
        }

        return OBData;
    }
    
	/******************************************************************************************
    Insert Report
    *******************************************************************************************/    
    private JSONObject InsertReportJSonData(String Value){
    	 // Posts InsertReportWithLog with the member id both before and after the screen id, then
    	 // the report text; exceptions are swallowed and null is returned.
    	 StringBuilder sb = null;
         JSONObject OBData = null;
         try {
        	 sb = new StringBuilder();		
             String domain = AppConfig.srtDomain[1];
             String strQuery = "MT=%s&PV=%s";

             String sep = "|`|";		
             String LoginType = "GT"; String registtype = "AP";
             if(Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this))){
             }else{
                 LoginType = PreferencesInfo.GetPreferences(DataBeanClass.LOGIN_TYPE, this);
             }
             strQuery = String.format(strQuery, "InsertReportWithLog", sb.append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)).append(sep).append(LoginType).append(sep).append(registtype).append(sep).append(Common.GetLanCode(this)).append(sep).append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this)).append(sep).append(strAgentScreenId).append(sep).append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)).append(sep).append(Value));
             String Data;
             int lCount = 0;

             Data = Common.SendHtmlPage(domain, strQuery, true);
             
             while(Common.IsStringEmpty(Data)){
                 Data = Common.SendHtmlPage(domain, strQuery, true);
                 lCount ++;
                 if(!Common.IsStringEmpty(Data))
                     break;
                 else if(lCount > AppConfig.WHILE_COUNT) {			
                     AlertDialog.Builder alert = new AlertDialog.Builder(this);
                     alert.setTitle(getString(R.string.app_name));
                     alert.setMessage(getString(R.string.InfoConnectionError));
                     alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {					
                         @Override
                         public void onClick(DialogInterface arg0, int arg1) {
                         }
                     });			
                     alert.setIcon(R.drawable.icon);
                     alert.show();
					break;
                 }
             }
             if (!Common.IsStringEmpty(Data)) {				
                 OBData = new JSONObject(Data);
             }					
         } catch (Exception ex) {
         }

         return OBData;
    }
    
    /******************************************************************************************
    Screen Push
    *******************************************************************************************/    
	private void SendPushOwnerViewer(String trashKey, String agentscreenid, String viewername) {
		
		// Sends a push for one viewer action to the screen owner, at most once per key per
		// activity, and only when the public flag is "A" and the viewer is not the owner; it
		// blocks on HTTP, so callers start it on worker threads.
		StringBuilder sb = null;
        try {
            if(!publicFlag.equals("A"))
                return;

            if(ownerId.equals(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)) && !Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)))
                return; //member(self viewer)

            if(pushKeyList.contains(trashKey))
                return;

            if(Common.IsStringEmpty(trashKey))
                return;

            // The key is recorded before the request, so a failed request is not repeated by a
            // later action.
            pushKeyList.add(trashKey);

            sb = new StringBuilder();
            String domain = AppConfig.srtDomain[1];
            String sep = "|`|";		
            String strQuery = "MT=%s&PV=%s";			
            strQuery = String.format(strQuery, "SendPushOwnerViewer", sb.append(trashKey).append(sep).append(agentscreenid).append(sep).append(viewername));
            String Data;
            int lCount = 0;
            Data = Common.SendHtmlPage(domain, strQuery, true);
            while(Common.IsStringEmpty(Data)){
				Data = Common.SendHtmlPage(domain, strQuery, true);
                lCount ++;
                if(!Common.IsStringEmpty(Data))
                    break;
                else if(lCount > AppConfig.WHILE_COUNT) {			
                    final AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(getString(R.string.InfoConnectionError));
                    alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {					
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });			
                    alert.setIcon(R.drawable.icon);
                    // Shown on the UI thread: every caller runs this on a worker thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            alert.show();
                        }
                    });
                    break;
                }
            }
            if (!Common.IsStringEmpty(Data)) {
                // parsed only to validate the response
                new JSONObject(Data);				
            }			
			
        }catch(Exception ex){
        	if(AppConfig.Debuage) Log.e("MyLog", "AddBookMark GetJSonData() : Ex=" + ex.getMessage());
        }
	}
	
	/******************************************************************************************
    Update AgentScreenInfo
    *******************************************************************************************/    
    private JSONArray UpdateAgentScreenInfo(String agentscreenid, String motion){
    	// Posts UpdateAgentScreenInfo with the screen id and the motion flag; the motion button
    	// reads the JSON array reply.
    	StringBuilder sb = null;
        JSONArray jarr = null;
        try {
            sb = new StringBuilder();
            String domain = AppConfig.srtDomain[1];
            String sep = "|`|";		
            String strQuery = "MT=%s&PV=%s";		
            strQuery = String.format(strQuery, "UpdateAgentScreenInfo", sb.append(agentscreenid).append(sep).append(motion));
            String Data;
            int lCount = 0;
            Data = Common.SendHtmlPage(domain, strQuery, true);
            while(Common.IsStringEmpty(Data)){
				Data = Common.SendHtmlPage(domain, strQuery, true);
                lCount ++;
                if(!Common.IsStringEmpty(Data))
                    break;
                else if(lCount > AppConfig.WHILE_COUNT) {			
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(getString(R.string.InfoConnectionError));
                    alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});			
                    alert.setIcon(R.drawable.icon);
                    alert.show();
                    break;
                }
            }
            
            if (!Common.IsStringEmpty(Data)) {
                jarr = new JSONArray(Data);				
            }
        
        } catch (Exception ex) {
        }
        return jarr;
    }

	/**
	 *
	 * <pre>
	 * Method  : FileNameToDate
	 * Access    : private
	 * Description : 파일명을 날짜형식으로 변환 
	 *
	 * @return String : 변환된 날짜 
	 *
	 * </pre>
	 */
	private String FileNameToDate(String _strFilePath) {
		// Formats a yyyyMMddHHmmss value as "yyyy.MM.dd HH:mm:ss"; a path is first cut to its file
		// name, ".jpg" is removed and the third "_" field is used. Returns "" when parsing fails.
		String strReturn = "";

		try {
			String strFileName = _strFilePath;

			if (strFileName.indexOf("/") > -1) {
				int nPosition = strFileName.lastIndexOf("/");
				strFileName = strFileName.substring(nPosition + 1);
				strFileName = strFileName.replace(".jpg", "");

				// "a/x_y_<14 digits>.jpg" yields the 14-digit field.
				strFileName = strFileName.split("_")[2];
			}

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			Date myDate = null;

			try {
				myDate = simpleDateFormat.parse(strFileName);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			SimpleDateFormat dateFormatGmt = new SimpleDateFormat(
					"yyyy.MM.dd HH:mm:ss");
			// A failed parse leaves myDate null, format throws, and the outer catch returns the
			// empty string.
			strFileName = dateFormatGmt.format(myDate);

			strReturn = strFileName;

		} catch (Exception e) {

		}

		return strReturn;
	}

	/**
	 * 
	 * <pre>
	 * Method  : StartRecord
	 * Access  : private
	 * Description : 오디오 녹음 시작
	 * 
	 * return : void
	 * 
	 * </pre>
	 */
	private void StartRecord() {
		// Creates the Watchdoing folder when missing and starts recording to audioFilePath;
		// failures are swallowed.
		try {
			// Each take gets a new recorder instance from the ExtAudioRecorder factory.
			audioInstance = ExtAudioRecorder.getInstance(false);

			File saveFolder = new File(WatchdoingPath);

			if (!saveFolder.exists()) {
				saveFolder.mkdirs();
			}

			audioInstance.setOutputFile(audioFilePath);

			audioInstance.prepare();
			audioInstance.start();

		} catch (Exception e) {

		}
	}

	/**
	 *
	 * <pre>
	 * Method  : StopRecord
	 * Access  : private
	 * Description : 오디오 녹음 종료
	 *
	 * return : void
	 *
	 * </pre>
	 */
	private void StopRecord() {
		try {
			// Stop, reset and release in that order; when no recorder exists the call throws
			// inside the try and is ignored.
			audioInstance.stop();
			audioInstance.reset();
			audioInstance.release();

		} catch (Exception e) {

		}
	}

	/**
	 *
	 * <pre>
	 * Method  : UploadAudioFile
	 * Access  : private
	 * Description : 녹음한 오디오 파일 업로드
	 *
	 * return : String : 업로드된 경로
	 *
	 * </pre>
	 */
	private String UploadAudioFile(String _strAudioPath) {
		// Uploads the recording and returns the server's FilePath, or "" on an error reply or
		// exception; an error reply also toasts its message.
		AspNetSecurity oSec = null;

		String strFilePath = "";

		try {
			// Security 엔 객체 생성
			oSec = new AspNetSecurity(AppConfig.ANS_SECURITY_KEY);

			// 인증키 생성
			String strPw = oSec.encryptAsBase64(AppConfig.BEST_TIP_SECURITY_KEY
					+ "|``|" + "audio");

			// Upload URL is srtDomain[0] + UploadUrl + "?type=AP&temp=" + an auth token made by
			// encrypting the shared key joined with "|``|audio".
			String strServerUrl = AppConfig.srtDomain[0]
					+ AppConfig.UploadUrl + "?type=AP&temp=" + strPw;

			String strAttachResult = SetAttachFileSend(strServerUrl,
					_strAudioPath);

			if (!Common.IsStringEmpty(strAttachResult)) {
				JSONObject jsonObject = new JSONObject(strAttachResult);

				String strFlag = jsonObject.getString("ErrorYN");
				String strErrorMsg = jsonObject.getString("ErrorMessage");

				if (strFlag.equals("N")) {
					jsonObject.getString("FileName");
					strFilePath = jsonObject.getString("FilePath");
				} else {
					// 에러
					Common.ShowToast(this, strErrorMsg, Toast.LENGTH_SHORT);
				}
			}

		} catch (Exception e) {

		}

		return strFilePath;
	}

	/**
	 *
	 * <pre>
	 * Method  : SetAttachFileSend
	 * Access  : public
	 * Description : 파일 전송 연결
	 *
	 * return : String : 서버 응답
	 *
	 * </pre>
	 */
	public String SetAttachFileSend(String serverAshxUrl, String localFileUrl) {

		// http post
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";

		FileInputStream mFileInputStream = null;
		HttpURLConnection conn = null;
		DataOutputStream dos = null;

		String strResult = null;
		try {
			// Writes one multipart/form-data part named uploadedfile with boundary "*****" and
			// returns the response body with each line ending in CRLF, or null on failure.
			mFileInputStream = new FileInputStream(localFileUrl);

			URL connectUrl = new URL(serverAshxUrl);
			conn = (HttpURLConnection) connectUrl
					.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);

			// Use a post method.
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			dos = new DataOutputStream(
					conn.getOutputStream());

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition:form-data;name=\"uploadedfile\";filename=\""
					+ audioFileName + "\"" + lineEnd);
			dos.writeBytes(lineEnd);

			// available() is taken as the file size and the file is read into one buffer with a
			// single read call.
			int bytesAvailable = mFileInputStream.available();
			int bufferSize = bytesAvailable;
			byte[] buffer = new byte[bufferSize];

			// read file and write it into form...
			mFileInputStream.read(buffer, 0, bufferSize);
			dos.write(buffer, 0, bufferSize);

			dos.writeBytes(lineEnd);
			// Closing boundary is "--*****--" followed by CRLF.
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			mFileInputStream.close();
			dos.flush(); // finish upload...

			// get response
			BufferedReader input = null;
			StringBuilder strB = null;

			try {
				input = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "UTF-8"));
				strB = new StringBuilder();

				String str;
				// Each response line is re-terminated with \r\n, so the JSON text gains trailing
				// line breaks.
				while ((str = input.readLine()) != null) {
					strB.append(str).append("\r\n");
				}

				input.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// When reading the response failed, strB is null and the outer catch leaves the result
			// null.
			strResult = strB.toString();
			dos.close();
		} catch (Exception e) {

		} finally {
			// Streams and the connection are closed here after errors too; closing a stream that
			// is already closed does nothing.
			try {
				if (mFileInputStream != null) {
					mFileInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return strResult;
	}

	/**
	 * Shows a one-button notice that the action needs login; OK only dismisses it.
	 */
	private void LoginDialog() {
		try {
			// Custom Dialog 객체 생성
			loginDialog = new Dialog(this);

			// LayoutInflater를 통해 XML에서 정의한 Dialog Layout을 View객체로 불러옴
			View innerView = getLayoutInflater().inflate(
					R.layout.menu_common_dialog, null);

			// 다이얼로그 타이틀 설정
			loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// 다이얼로그 배경 투명처리
			Drawable d = new ColorDrawable(Color.TRANSPARENT);
			d.setAlpha(50);
			loginDialog.getWindow().setBackgroundDrawable(d);

			loginDialog.setContentView(innerView);

			TextView txtContents = (TextView) innerView
					.findViewById(R.id.txtContents);
			txtContents.setText(getString(R.string.CommonCanUseLogin));

			// 버튼 1
			Button btnCancel = (Button) innerView.findViewById(R.id.btnButton1);
			btnCancel.setText(getString(R.string.Cancel));
			// Single-button layout: the cancel button and the divider are hidden.
			btnCancel.setVisibility(View.GONE);

			// 버튼 2
			Button btnOk = (Button) innerView.findViewById(R.id.btnButton2);
			btnOk.setText(getString(R.string.Ok));

			// 선 안보이게
			LinearLayout llyDivider = (LinearLayout) innerView
					.findViewById(R.id.llyDivider);
			llyDivider.setVisibility(View.GONE);

			// 취소 버튼 클릭시 이벤트 설정
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			// 확인 버튼 클릭시 이벤트 설정
			btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loginDialog.dismiss();
				}
			});

			loginDialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 *
	 * <pre>
	 * Method  : CloseDialog
	 * Access  : private
	 * Description : 종료 Dialog
	 *
	 * return : void
	 *
	 * </pre>
	 */
	private void CloseDialog(String _strMsg) {
		// Non-cancelable notice whose OK button dismisses it and finishes the activity; the close
		// paths call it after stopping the timers and the client.
		try {
			// Custom Dialog 객체 생성
			closeDialog = new Dialog(this);

			// LayoutInflater를 통해 XML에서 정의한 Dialog Layout을 View객체로 불러옴
			View innerView = getLayoutInflater().inflate(
					R.layout.menu_common_dialog, null);

			// 다이얼로그 타이틀 설정
			closeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// 다이얼로그 배경 투명처리
			Drawable d = new ColorDrawable(Color.TRANSPARENT);
			d.setAlpha(50);
			closeDialog.getWindow().setBackgroundDrawable(d);

			closeDialog.setContentView(innerView);

			// 다이얼로그 취소버튼 안먹게..
			closeDialog.setCancelable(false);

			TextView txtContents = (TextView) innerView
					.findViewById(R.id.txtContents);
			txtContents.setText(_strMsg);

			// 버튼 1
			Button btnCancel = (Button) innerView.findViewById(R.id.btnButton1);
			btnCancel.setText(getString(R.string.Cancel));
			btnCancel.setVisibility(View.GONE);

			// 버튼 2
			Button btnOk = (Button) innerView.findViewById(R.id.btnButton2);
			btnOk.setText(getString(R.string.Ok));

			// 선 안보이게
			LinearLayout llyDivider = (LinearLayout) innerView
					.findViewById(R.id.llyDivider);
			llyDivider.setVisibility(View.GONE);

			// 취소 버튼 클릭시 이벤트 설정
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			// 확인 버튼 클릭시 이벤트 설정
			btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 다이얼로그 dismiss
					closeDialog.dismiss();

					// 페이지 종료
					finish();
				}
			});

			closeDialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 *
	 * <pre>
	 * Method  : ShowRecycleToast
	 * Access  : private
	 * Description : 에러 토스트 출력
	 *
	 * return : void
	 *
	 * </pre>
	 */
	private void ShowRecycleToast(String _strContents, int _nDuration) {
		// One Toast is reused, so a new message replaces the one showing instead of queueing; the
		// duration stays the one given when it was first created.
		try {
			if (mToast == null) {

				mToast = Toast.makeText(getApplicationContext(), _strContents,
						_nDuration);

			} else {

				mToast.setText(_strContents);

			}

			mToast.show();
		} catch (Exception e) {

		}
	}

	/**
	 *
	 * <pre>
	 * Method  : InitTimer
	 * Access  : private
	 * Description : 실시간 뷰 타이머 초기화
	 *
	 * return : void
	 *
	 * </pre>
	 */
	private void InitTimer() {
		// Rebuilds the frame timer: cancels the old one, creates new GetImage and relay2 tasks,
		// and schedules the one for the transfer type with a 500 ms delay and a period of interval
		// ms. New tasks are needed because a TimerTask cannot be scheduled twice.
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			P2PTimerJob = new TimerTask() {

				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					if (bStopTask == false) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								nP2PJobFailCnt++;

								if (nP2PJobFailCnt > 9) {

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												CloseDialog(getString(R.string.Connectionisnotseamless));
											} catch (Exception e) {

											}
										}
									});
									// 타이머 제거
									if (timer != null) {
										timer.cancel();
										timer.purge();
									}

									if (StatusTimer != null) {
										StatusTimer.cancel();
										StatusTimer.purge();
									}

									objP2PClient.DisconnectClient(strAgentScreenId);

									objP2PClient.StopP2P();

									objP2PClient = null;
								}

								if (nP2PJobFailCnt > 6) {
									// 이미지 ㅇ벗을시 검은화면
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												llyblind
														.setVisibility(View.VISIBLE);
											} catch (Exception e) {

											}
										}
									});
								} else {
									// 메시지 전송
									objP2PClient.SendMessage(
											strAgentScreenId,
											"GetImage|`|"
													+ PreferencesInfo
															.GetPreferences(
																	"VIEWER_UNIQUE_INFO",
																	ScreenDetailView_new.this));
								}
							}
						}).start();
					}
				}
			};

			// Relay2 task like the one in InitP2P, except that a marker-date frame returns before
			// its option is stored.
			Relay2TimerJob = new TimerTask() {

				@SuppressWarnings("deprecation")
				Date d = new Date();

				@Override
				public void run() {
					if (bStopTask == false) {
						// 썸네일 고화질 이미지 요청
						CharSequence s = DateFormat.format("yyyyMMddhhmmss",
								d.getTime());

						ThumbnailUrl = Relay2Url + strAgentKey + "_S.jpg"
								+ "?temp=" + s.toString();

						new Thread(new Runnable() {

							@Override
							public void run() {
								byte[] abyteImage = Common.DownloadImageFile(
										ThumbnailUrl, true);
								Object[] aobjFileInfo = P2PClient
										.ConvertFileWithoutData(abyteImage);

								final Bitmap frame = (Bitmap) aobjFileInfo[0];

								// 최신 이미지인지 체크한다.
								try {
									if (!Common.IsStringEmpty(publicCreateDate)
											&& Common
													.ToParseLong(publicCreateDate) > Common
													.ToParseLong((String) aobjFileInfo[1])) {
										return;
									}
								} catch (Exception e) {

								}

								publicCreateDate = (String) aobjFileInfo[1];

								bitmap = frame;
								if (!Common.IsStringEmpty(publicCreateDate)) {
									if (publicCreateDate
											.equals("131017084207")) {
										return;
									}
								}

								publicImageOption = (String) aobjFileInfo[2];

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (bitmap != null) {
											try {
												if (sanoriFlag == false) {
													sanoriFlag = true;
													ChangeMode();
												}

												SetViewMode(publicCreateDate,
														publicImageOption);

												mainView.setImageBitmap(bitmap);
												txtLiveTime
														.setText(FileNameToDate("20"
																+ publicCreateDate));
												txtLiveTime1
														.setText(FileNameToDate("20"
																+ publicCreateDate));

												if (bRecordAniFirst == false) {
													SetRecordingAni();
												}

												if (pd != null) {
													pd.dismiss();
												}
											} catch (NullPointerException ne) {

											} catch (Exception e) {

											}
										}
									}
								});
							}
						}).start();
					}
				}
			};

			timer = new Timer();

			// Affiliate "KEC" runs frames every 350 ms whatever interval the server gave.
			if (affiliatesKey.equals("KEC")) {
				interval = "350";
			}

			// interval "1000" with "UD" downloads a thumbnail every second, starting at 0.5 s.
			if (transferType.equals("UD")) {
				timer.schedule(Relay2TimerJob, 500, Common.ToParseInt(interval));
			} else {
				timer.schedule(P2PTimerJob, 500, Common.ToParseInt(interval));
			}

		} catch (Exception e) {

		}
	}

	//버튼 이벤트 처리
	@Override
	public void onBackPressed() {
		// Stops the timers and the client before leaving; if the client is already null the
		// exception skips the rest and super.onBackPressed still runs.
		try {
			// 타이머 제거
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}

			if (StatusTimer != null) {
				StatusTimer.cancel();
				StatusTimer.purge();
			}

			objP2PClient.DisconnectClient(strAgentScreenId);
			objP2PClient.StopP2P();
			objP2PClient = null;
		} catch (Exception e) {

		}

		super.onBackPressed();
	}

	//페이지 stop이벤트 처리 
	@Override
	public void onStop() {
		// Pauses frame requests and the server status check while the activity is hidden; the
		// timers keep ticking but their tasks skip that work.
		try {
			Button btn_Play = (Button) findViewById(R.id.btnPlay);
			// Tag "stop" makes the next play-button press resume.
			btn_Play.setTag("stop");

			bStopTask = true;
			bCheckTask = true;

			if (aniRecording != null) {
				if (aniRecording.isRunning()) {
					aniRecording.stop();
				}
			}

		} catch (Exception e) {

		}

		super.onStop();
	}

	//stop시 이벤트
	@Override
	protected void onRestart() {
		// Resumes both tasks and the recording animation after a stop.
		try {
			Button btn_Play = (Button) findViewById(R.id.btnPlay);
			btn_Play.setTag("play");

			bStopTask = false;
			bCheckTask = false;

			if (aniRecording != null) {
				aniRecording.start();
			}
		} catch (Exception e) {

		}
		super.onRestart();
	}

	/**
	 * Final cleanup; the null check lets it run after another close path has already released the
	 * client.
	 */
	@Override
	public void onDestroy() {
		if (pd != null) {
			pd.dismiss();
		}
		try {
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}

			if (StatusTimer != null) {
				StatusTimer.cancel();
				StatusTimer.purge();
			}

			if (objP2PClient != null) {
				objP2PClient.DisconnectClient(strAgentScreenId);
				objP2PClient.StopP2P();
				objP2PClient = null;
			}
		} catch (Exception e) {

		}
		super.onDestroy();
	}
}
