package com.norvilor.gaws.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.p2p.P2PClient;
import com.norvilor.gaws.sns.CaptureImage;
import com.norvilor.gaws.sns.ShareContent;
import com.norvilor.gaws.utils.PreferencesInfo;
import java.util.Date;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenDetailView_new extends Activity {
	ImageView btnShare, btnClose, btnFavorite, btnCam, btnInfo, ivHq, btnChat, btnCapture, btnLED, btnMotion, btnMore,
			btnReport, btnRemocon, ivTvPower, ivTvUp, ivTvDown, ivAirPower, ivAirUp, ivAirDown;
	TouchImageView mainView;
	TextView txtChatCount;
	String CurrentScreenName, ledYN;
	String motionYN, agentPlatform;
	RelativeLayout rlyFunctionGroup;
	boolean bStopTask = false;
	private Timer timer, StatusTimer;
	private String strAgentScreenId;
	private AnimationDrawable aniRecording;
	private LinearLayout llyMiddle, llyRemocon, llyDetailInfo;
	String lookeyId = "";
	String lookeyName = "", resolution = "";
	String[] arrScreen = null;
	String strErrorMsg = "";
	P2PClient objP2PClient;
	TextView txtLiveTime;
	Button btnRotation;
	private Button btnPlay;
	int toDegree = 0;

	/**
	 * One listener serves every button on the viewer and dispatches on the view id. Any exception
	 * thrown by a branch ends in the catch at the bottom, so a failed branch leaves the UI as it
	 * was when the exception hit.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				JSONObject jsonObject;
				switch (v.getId()) {
				case R.id.btnShare:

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

					new Thread(new Runnable() {
						public void run() {
							SendPushOwnerViewer("PTVSHARE", strAgentScreenId, PreferencesInfo.GetPreferences(
									DataBeanClass.MEMBER_ID, ScreenDetailView_new.this));
						}
					}).start();

					break;
				case R.id.btnClose:
					// The timers are cancelled before the P2P client is torn down. If the
					// disconnect or stop throws, the empty catch swallows it and finish() is
					// skipped.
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
						objP2PClient = null;

						finish();
					} catch (Exception ex) {
					}
					break;

				case R.id.btnPlay:
					// The tag holds the current state, "play" or "stop", and must be set on the
					// view. Otherwise equals() on null throws. Pausing sets bStopTask and stops
					// the recording animation; resuming clears it and restarts the animation.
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
					if (toDegree == 360) {
						toDegree = 0;
					}
					mainView.SetDegree(toDegree);
					break;
				case R.id.btnCam:

					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDSC", "");
						}
					}).start();
					// With a null or empty screen list, no dialog is built and only a toast is
					// shown.
					if (arrScreen != null && arrScreen.length > 0) {
						AlertDialog.Builder screenSelect_alert = new AlertDialog.Builder(ScreenDetailView_new.this);
						screenSelect_alert.setTitle(getString(R.string.SelectScreen));

						int selectedIndex = 0;

						// The loop does not break, so if a name occurs twice the last match is
						// preselected. If none matches, index 0 is preselected.
						for (int i = 0; i < arrScreen.length; i++) {
							if (arrScreen[i].equals(CurrentScreenName)) {
								selectedIndex = i;
							}
						}

						screenSelect_alert.setSingleChoiceItems(arrScreen, selectedIndex,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, final int which) {
										// This final copy lets the logging thread read the chosen
										// index.
										final int selValue = which;
										new Thread(new Runnable() {
											public void run() {
												Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDSS",
														arrScreen[selValue]);
											}
										}).start();

										// Only choices 0 to 5 send "SelectScreen|`|<viewer
										// info>|`|<screen name>" and dismiss the dialog. Any later
										// entry in arrScreen does neither.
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

						// The layout is copied from the window before show(), and the copy is
						// applied after show(). The width is a fixed 700 pixels and the height
						// wraps the content.
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
						lp.copyFrom(dialog.getWindow().getAttributes());
						lp.width = 700;
						lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

						dialog.setCancelable(true);
						dialog.show();

						Window window = dialog.getWindow();
						dialog.getWindow().setAttributes(lp);

						// A ColorDrawable of 0 is fully transparent, so only the dialog's own
						// content is drawn.
						window.setBackgroundDrawable(new ColorDrawable(0));

					} else {
						ShowRecycleToast(getString(R.string.Screenalsogetsalist), 1);
					}
					break;

				case R.id.btnInfo:
					((LinearLayout) findViewById(R.id.llyMiddle)).setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.llyRemocon)).setVisibility(View.GONE);
					// The info, chat (llyMiddle) and remote control panels share one area. Opening
					// either info or remote control first hides the other two.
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
					// This handler never changes resolution. Each tap repeats the same request
					// until resolution is changed somewhere else.
					if (resolution.equals("L")) {
						// High Resolution
						new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDHQ", "");
							}
						}).start();

						objP2PClient.SendMessage(strAgentScreenId, "ImageQuality|`|High");
						objP2PClient.SendMessage(strAgentScreenId, "ImageQuality|`|High");

						Common.ShowToast(ScreenDetailView_new.this, getString(R.string.HighResloution), 0);
					} else {
						// General Resolution
						new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDNQ", "");
							}
						}).start();

						objP2PClient.SendMessage(strAgentScreenId, "ImageQuality|`|Normal");
						objP2PClient.SendMessage(strAgentScreenId, "ImageQuality|`|Normal");

						Common.ShowToast(ScreenDetailView_new.this, getString(R.string.GeneralResolution), 0);
					}
					break;
				case R.id.btnLED:
					// The LED works only on "Camera01". For any other screen, break leaves the
					// switch before any request is made.
					if (!CurrentScreenName.equals("Camera01")) {
						ShowRecycleToast(getString(R.string.vRearcameraflashusingonly), 0);
						break;
					}

					if (ledYN.equals("Y")) {
						// ErrorYN "N" means success, and only then are the icon and ledYN flipped.
						// A missing key makes getString throw JSONException, which goes to the
						// outer catch.
						jsonObject = UpdateAgentScreenValue(strAgentScreenId, lookeyName, "LSDLDC", "");
						String strFlag = jsonObject.getString("ErrorYN");
						String strErrorMsg = jsonObject.getString("ErrorMessage");

						if (strFlag.equals("N")) {
							v.setBackgroundResource(R.drawable.viewer_toolbar_led_off_xml);
							ledYN = "N";
						} else {
							ShowRecycleToast(strErrorMsg, 1);
						}
					} else {
						jsonObject = UpdateAgentScreenValue(strAgentScreenId, lookeyName, "LSDLD", "");

						String strFlag = jsonObject.getString("ErrorYN");
						String strErrorMsg = jsonObject.getString("ErrorMessage");

						if (strFlag.equals("N")) {
							v.setBackgroundResource(R.drawable.viewer_toolbar_led_on_xml);
							ledYN = "Y";
						} else {
							ShowRecycleToast(strErrorMsg, 1);
						}
					}
					break;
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
					Common.ShowToast(ScreenDetailView_new.this, getString(R.string.CaptureImage), 1);

					new Thread(new Runnable() {
						public void run() {
							SendPushOwnerViewer("PTVCAPTURE", strAgentScreenId, PreferencesInfo.GetPreferences(
									DataBeanClass.MEMBER_ID, ScreenDetailView_new.this));
						}
					}).start();

					break;
				case R.id.llyLike:
					try {

						new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDLK", "");
							}
						}).start();

						// Like, favorite and report need a stored member ID. Without one, the
						// login dialog is shown instead.
						if (!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID,
								ScreenDetailView_new.this))) {
							String likeYN = "N";

							// 좋아요
							if (((ImageView) findViewById(R.id.llyLike)).getTag().equals("off")) {
								likeYN = "Y";
							}

							jsonObject = SaveScreenRecommandWithLog(likeYN, strAgentScreenId);

							String strFlag = jsonObject.getString("ErrorYN");
							String strErrorMsg = jsonObject.getString("ErrorMessage");
							// RecommandCount is read before ErrorYN is checked. A response without
							// it throws, even on an error reply.
							String recommandCount = jsonObject.getString("RecommandCount");

							if (strFlag.equals("N")) {
								if (likeYN.equals("Y")) {
									Common.ShowToast(ScreenDetailView_new.this, getString(R.string.vIlikethisscreen),
											0);
									((ImageView) findViewById(R.id.llyLike)).setTag("on");
									((ImageView) findViewById(R.id.llyLike))
											.setBackgroundResource(R.drawable.viewer_toolbar_good_on_xml);

									new Thread(new Runnable() {
										public void run() {
											SendPushOwnerViewer("PTVRECOMMAND", strAgentScreenId, PreferencesInfo
													.GetPreferences(DataBeanClass.MEMBER_ID, ScreenDetailView_new.this));
										}
									}).start();

								} else {
									Common.ShowToast(ScreenDetailView_new.this, getString(R.string.vCancelilikedthisscreen),
											0);
									((ImageView) findViewById(R.id.llyLike)).setTag("off");
									((ImageView) findViewById(R.id.llyLike))
											.setBackgroundResource(R.drawable.viewer_toolbar_good_off_xml);
								}
								((TextView) findViewById(R.id.txtRecommandCount)).setText(recommandCount);

							} else {
								Common.ShowToast(ScreenDetailView_new.this, strErrorMsg, 0);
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

					// For platform "IA" the chat button only logs the tap and the panel never
					// opens. Otherwise the info and remote panels are closed, with their tags
					// reset to "off", before chat toggles.
					if (!agentPlatform.equals("IA")) {
						((LinearLayout) findViewById(R.id.llyDetailInfo)).setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.llyDetailInfo)).setTag("off");
						((LinearLayout) findViewById(R.id.llyRemocon)).setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.llyRemocon)).setTag("off");
						((ImageView) findViewById(R.id.btnRemocon)).setBackgroundResource(R.drawable.ic_viewer_r_off_xml);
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
						if (!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID,
								ScreenDetailView_new.this))) {
							String addYN = "N";

							// Tag "off" means the screen is not bookmarked, so the request adds
							// it. The local tag and icon change only after the server reports
							// success.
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
											0);
									btnFavorite.setTag("on");
									btnFavorite.setBackgroundResource(R.drawable.viewer_toolbar_favorite_on_xml);

									new Thread(new Runnable() {
										public void run() {
											SendPushOwnerViewer("PTVBOOKMARK", strAgentScreenId, PreferencesInfo
													.GetPreferences(DataBeanClass.MEMBER_ID, ScreenDetailView_new.this));
										}
									}).start();
								} else {
									Common.ShowToast(ScreenDetailView_new.this,
											getString(R.string.vDeletefromfavorites), 0);
									btnFavorite.setTag("off");
									btnFavorite.setBackgroundResource(R.drawable.viewer_toolbar_favorite_off_xml);
								}
							} else {
								Common.ShowToast(ScreenDetailView_new.this, strErrorMsg, 0);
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

					if (Common.IsStringEmpty(PreferencesInfo
							.GetPreferences(DataBeanClass.MEMBER_ID, ScreenDetailView_new.this))) {
						LoginDialog();
					} else {
						OpenReportDialog();
					}
					break;

				case R.id.btnMotion:
					if (motionYN.equals("Y")) {
						new Thread(new Runnable() {
							public void run() {
								Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDMT", "");
							}
						}).start();

						// Index 0 "T" means success. Index 1 is read but not used, and reading it
						// throws if the array has fewer than two entries. A result other than "T"
						// leaves the icon and motionYN unchanged, with no message.
						JSONArray jArr = UpdateAgentScreenInfo(strAgentScreenId, "N");
						String strFlag = jArr.getString(0);
						jArr.getString(1);

						if (strFlag.equals("T")) {
							Common.ShowToast(ScreenDetailView_new.this, getString(R.string.Behaviorsurveillancestopped),
									0);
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
							Common.ShowToast(ScreenDetailView_new.this, getString(R.string.Behaviorsurveillancebegan), 0);
							v.setBackgroundResource(R.drawable.viewer_toolbar_action_on_xml);
							motionYN = "Y";
						}
					}

					break;
				case R.id.btnMore:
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
						// The view's tag carries the home automation command that follows
						// "HomeAutomation|`|". A null tag throws here and is ignored.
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

					new Thread(new Runnable() {
						public void run() {
							Common.InsertMemberOperationLog(
									ScreenDetailView_new.this,
									"LSDSCT",
									((EditText) findViewById(R.id.etxtChat)).getText().toString());
						}
					}).start();

					// An empty message shows a toast and sends nothing. The log entry above is
					// written either way.
					if (!Common.IsStringEmpty(((EditText) findViewById(R.id.etxtChat)).getText().toString())) {
						// onClick already runs on the UI thread, so this Runnable runs at once
						// rather than being queued.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									String sender = PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID,
											ScreenDetailView_new.this);

									if (Common.IsStringEmpty(sender)) {
										// The sender label is "Guest(<viewer info>)" with no
										// member ID, or "<member id>(<viewer info>)" with one. For
										// member "kim" this gives "kim(<viewer info>)".
										sender = "Guest("
												+ PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO",
														ScreenDetailView_new.this) + ")";
									} else {
										sender += "(" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO",
												ScreenDetailView_new.this) + ")";
									}

									// Fields are joined with "|`|", for example
									// "SendMessageFromViewer|`|Guest(<viewer info>)|`|hello".
									objP2PClient.SendMessage(strAgentScreenId, "SendMessageFromViewer|`|" + sender
											+ "|`|" + ((EditText) findViewById(R.id.etxtChat)).getText());
									TextView chatItem = new TextView(getApplicationContext());
									chatItem.setTextColor(Color.parseColor("#ffff00"));
									// The time is shown with an AM/PM marker followed by a
									// two-digit 12-hour hour and minutes.
									final CharSequence s = DateFormat.format("aahh:mm", new Date().getTime());
									// The local copy of the line is the bold sender and text in
									// yellow, followed by the time in white parentheses. It is
									// built from the same EditText before the field is cleared
									// below.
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

									// The owner push runs only after the message has been sent and
									// echoed locally. An exception anywhere above skips it,
									// because the empty catch swallows it.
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
						ShowRecycleToast(getString(R.string.Pleaseenterthemessage), 1);
					}
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				// Every exception from the handler stops here. It is logged only when
				// AppConfig.Debuage is true and is otherwise dropped with no message to the user.
				if (AppConfig.Debuage) {
					Log.e("RIVS", this.getClass().getName() + " OnClickListener() : Ex=" + ex.getMessage());
				}
			}
		}
	};

}
