package com.norvilor.gaws.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.p2p.P2PClient;
import com.norvilor.gaws.utils.PreferencesInfo;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Live view of one agent screen that pulls frames over P2P/relay or by relay2 download and watches
 * the agent's settings for changes.
 */
public class ScreenDetailView_new extends Activity {

	ImageView btnMotion, btnLED, btnAlert, ivHq, btnChat, btnCam;
	private String strAgentScreenId, strAgentKey;
	TextView txtLiveTime, txtLiveTime1;
	
	TouchImageView mainView;
	Handler mHandler;
	String ledYN, motionYN, screenPassword;
	
	Bitmap bitmap;
	P2PClient objP2PClient;
	
	private Timer StatusTimer;
	private TimerTask P2PTimerJob, StatusTimerJob, Relay2TimerJob;
	
	private ProgressDialog pd;
	
	String strPath = "";
	boolean bStopTask = false, bCheckTask = false, bRelay2 = false;
	String publicFlag = "", lookeyName = "", camYN = "Y";
	String[] arrScreen = null;
	private Timer timer;
	int nP2PFailCnt = 0, nP2PJobFailCnt = 0;
	boolean bIsP2PConnect = true;
	
	String strErrorMsg = "";
	String Relay2Url = "";
	boolean bRecordAniFirst = false;
	String ThumbnailUrl = "";
	
	LinearLayout llyblind;
	private boolean sanoriFlag = false;
	String publicCreateDate = "";
	String publicImageOption = "";
	String transferType = "UD";
	
	// 업데이트 주기설정
	String interval = "1000";

	/**
	 * Builds the three timer tasks and the message handler, then starts the status timer and
	 * connects; relay2 mode also starts the download timer right away.
	 */
	private void InitP2P() {
		objP2PClient = new P2PClient(ScreenDetailView_new.this);

		StatusTimerJob = new TimerTask() {
			@Override
			public void run() {

				objP2PClient.SendMessage(strAgentScreenId, "GetMultiScreenList|`|" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenDetailView_new.this));
				objP2PClient.SendMessage(strAgentScreenId, "GetMultiScreenList|`|" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenDetailView_new.this));
				objP2PClient.SendMessage(strAgentScreenId, "CheckConnection|`|" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenDetailView_new.this));
				objP2PClient.SendMessage(strAgentScreenId, "CheckConnection|`|" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenDetailView_new.this));

				nP2PFailCnt++;
				// The status task runs every 10 s and each CheckConnection reply sets nP2PFailCnt
				// back to 0, so the fifth tick without a reply (count 5 > 4) gives up;
				// bIsP2PConnect makes this happen only once.
				if (nP2PFailCnt > 4 && bIsP2PConnect) {
					bIsP2PConnect = false;
					// Only "PP" closes the screen and tears down the client; any other transfer
					// type stays open and points these four buttons at a toast instead.
					if (transferType.equals("PP")) {
						// TimerTask runs on the Timer's own thread, so dialogs are posted to the
						// UI thread.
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
								ShowRecycleToast(getString(R.string.Connectionisnotseamless1), 1);
							}
						});
						btnCam.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ShowRecycleToast(getString(R.string.Connectionisnotseamless1), 1);
							}
						});
						ivHq.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ShowRecycleToast(getString(R.string.Connectionisnotseamless1), 1);
							}
						});
						btnAlert.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ShowRecycleToast(getString(R.string.Connectionisnotseamless1), 1);
							}
						});
					}
				}

				if (!bCheckTask) {
					try {
						JSONArray jArr = CheckScreenInfo(strAgentScreenId, PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, ScreenDetailView_new.this), lookeyName, Common.GetLanCode(ScreenDetailView_new.this));
						// Positions in the reply: 0 flag, 1 error text, 2 stop marker, 4 cam, 5
						// public flag, 6 password, 7 motion, 9 transfer type, 10 LED, 11 interval;
						// a missing position throws, and the catch below skips every check after
						// it.
						String strFlag = jArr.getString(0);
						strErrorMsg = jArr.getString(1);
						if (strFlag.equals("N")) {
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

							String strCamYN = jArr.getString(4);
							if (!camYN.equals(strCamYN)) {
								if (strCamYN.equals("Y")) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											camYN = "Y";
											ShowRecycleToast(getString(R.string.CamAble), 1);
											btnMotion.setVisibility(View.VISIBLE);
										}
									});
								}
								else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											camYN = "N";
											ShowRecycleToast(getString(R.string.CamDisable), 1);
											btnMotion.setVisibility(View.GONE);
										}
									});
								}
							}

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

							String strMotionDetectionYN = jArr.getString(7);
							if (!motionYN.equals(strMotionDetectionYN)) {
								if (strMotionDetectionYN.equals("N")) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ShowRecycleToast(getString(R.string.Behaviorsurveillancestopped), 1);
											btnMotion.setBackgroundResource(R.drawable.viewer_toolbar_action_off_xml);
											motionYN = "N";
										}
									});
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ShowRecycleToast(getString(R.string.Behaviorsurveillancebegan), 1);
											btnMotion.setBackgroundResource(R.drawable.viewer_toolbar_action_on_xml);
											motionYN = "Y";
										}
									});
								}
							}
							// This is set here on the timer thread so the next tick compares
							// against the new value before the queued UI runnable has run.
							motionYN = strMotionDetectionYN;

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
							ledYN = strLEDYN;
							
							// 업데이트 주기설정
							String strInterval = jArr.getString(11);
							// An empty interval keeps the previous value.
							if (!interval.equals(strInterval) && !Common.IsStringEmpty(strInterval)) {
								interval = strInterval;
							}
						}
						else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ShowRecycleToast(strErrorMsg, 1);
								}
							});
						}
					} catch (Exception e) {
					}
				}

			}
		};
		
		Relay2TimerJob = new TimerTask() {
			@SuppressWarnings("deprecation")
			Date d = new Date();
			@Override
			public void run() {
				if (!bStopTask) {
					// The stamp only goes into the query string of the thumbnail URL.
					CharSequence s = DateFormat.format("yyyyMMddhhmmss", d.getTime());
					ThumbnailUrl = Relay2Url + strAgentKey + "_S.jpg" + "?temp=" + s.toString();
					new Thread(new Runnable() {
						@Override
						public void run() {
							byte[] abyteImage = Common.DownloadImageFile(ThumbnailUrl, true);
							Object[] aobjFileInfo = P2PClient.ConvertFileWithoutData(abyteImage);

							// Layout of the converted result: [0] bitmap, [1] creation stamp, [2]
							// image option.
							bitmap = (Bitmap) aobjFileInfo[0];

							// skip images older than the one already shown
							try {
								if (!Common.IsStringEmpty(publicCreateDate)) {
									// A frame with the same stamp is still shown, and a stamp that
									// fails to parse also lets the frame through.
									if (Common.ToParseLong(publicCreateDate) > Common.ToParseLong((String) aobjFileInfo[1])) {
										return;
									}
								}
							} catch (Exception e) {
							}

							publicCreateDate = (String) aobjFileInfo[1];
							// A frame whose stamp is exactly this fixed value is skipped, but an
							// empty stamp is shown.
							if (Common.IsStringEmpty(publicCreateDate) || !publicCreateDate.equals("131017084207")) {
								publicImageOption = (String) aobjFileInfo[2];

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (bitmap != null) {
											try {
												// ChangeMode runs once, on the first frame that
												// decodes; the what == 3 path uses the same flag, so
												// whichever path comes first triggers it.
												if (!sanoriFlag) {
													sanoriFlag = true;
													ChangeMode();
												}
												SetViewMode(publicCreateDate, publicImageOption);

												mainView.setImageBitmap(bitmap);

												// The stamp is prefixed with "20" before
												// FileNameToDate gets it, the same way in both frame
												// paths.
												txtLiveTime.setText(FileNameToDate("20" + publicCreateDate));
												txtLiveTime1.setText(FileNameToDate("20" + publicCreateDate));

												if (!bRecordAniFirst) {
													SetRecordingAni();
												}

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
		

		P2PTimerJob = new TimerTask() {
			@Override
			public void run() {
				if (!bStopTask) {
					new Thread(new Runnable() {
						@Override
						public void run() {

							// nP2PJobFailCnt goes up on every 1 s tick and only an arrived image
							// (what == 3) resets it; from the 7th missed tick the blind overlay
							// shows and no further GetImage is sent, and from the 10th the screen
							// closes.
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

							// When the count is above 9 this branch also runs, after the client
							// has been nulled.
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

		// The no-argument Handler binds to the Looper of the calling thread, so InitP2P must be
		// called on the UI thread for handleMessage to touch views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 2 carries text replies split on the |`| separator, what 3 a downloaded
				// image, and what 4 connection state events.
				if (msg.what == 2) {
					String temp = msg.obj.toString();

					if (temp.split("\\|`\\|")[0].equals("GetViewerCount")) {
						SetViewerCount(temp.split("\\|`\\|")[1]);
					}
					else if (temp.split("\\|`\\|")[0].equals("ConnectType")) {
						// nothing to do for ConnectType
					}
					else if (temp.split("\\|`\\|")[0].equals("GetMessageFromServer")) {
						ReceiveChat(temp);
					}
					else if (temp.split("\\|`\\|")[0].equals("CheckConnection")) {
						// This reset is what keeps the status task's failure count from ever
						// reaching 5.
						nP2PFailCnt = 0;
					}
					else if (temp.split("\\|`\\|")[0].equals("GetMultiScreenList")) {
						// After the prefix is removed, arrScreen holds every remaining
						// |`|-separated field.
						arrScreen = ((String) temp.replace("GetMultiScreenList|`|", "")).split("\\|`\\|");
					}
					else if (temp.split("\\|`\\|")[0].equals("CaptureError")) {
						ShowRecycleToast(getString(R.string.CaptureError), 1);
					}
				}
				else if (msg.what == 3) {
					nP2PJobFailCnt = 0;

					// 다운로드받은 이미지 정보를 이제 읽어들인다.
					strPath = msg.obj.toString();

					try {

						// strPath is "file:stamp:option", so a file path that holds a colon would
						// shift the fields.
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

						DeleteFile(strPath);
					} catch (Exception e) {
					}


				}
				else if (msg.what == 4) {
					// ConnectedServer only requests the agent; the image timer starts later, on a
					// ConnectedClient_* event.
					if (msg.obj.toString().equals("ConnectedServer")) {
						objP2PClient.RequestClient(strAgentScreenId);

						new Thread(new Runnable() {
							@Override
							public void run() {
								Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDCP2P", "");
							}
						}).start();
					}
					else if (msg.obj.toString().equals("GetTargetInfo")) {

						// ConnectClient runs off the UI thread; when it fails, "UD" only shows a
						// toast, while other types close the screen and stop both timers.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (!objP2PClient.ConnectClient(strAgentScreenId)) {
									if (pd != null) pd.dismiss();

									if (transferType.equals("UD")) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {

												try {
				                                   ShowRecycleToast(getString(R.string.Connectionisnotseamless1), 1);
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
						if (transferType.equals("UD")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
					                    ShowRecycleToast(getString(R.string.Connectionisnotseamless1), 1);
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
						objP2PClient.SendMessage(strAgentScreenId, "GetMultiScreenList|`|" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenDetailView_new.this));
						objP2PClient.SendMessage(strAgentScreenId, "GetMultiScreenList|`|" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenDetailView_new.this));

						new Thread(new Runnable() {
							@Override
							public void run() {
								Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDCAP2P", "");
							}
						}).start();

						// P2PTimerJob may be scheduled only once; a second connect event reaching
						// this line makes Timer.schedule throw IllegalStateException.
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

		// The status check starts after 500 ms and then repeats every 10 s in both modes.
		StatusTimer = new Timer();
		StatusTimer.schedule(StatusTimerJob, 500, 10000);
		
		// In relay2 mode the frames come from Relay2TimerJob's downloads, and the connect events
		// do not start P2PTimerJob.
		if (bRelay2) {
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
}
