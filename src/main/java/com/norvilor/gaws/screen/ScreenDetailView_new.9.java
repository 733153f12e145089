package com.norvilor.gaws.screen;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.p2p.P2PClient;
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
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

public class ScreenDetailView_new extends Activity {

	// View
	TouchImageView mainView;

	/**
	 * Written by worker threads and read on the UI thread when the view updates.
	 */
	Bitmap bitmap;

	boolean bStopTask = false, bCheckTask = false;

	private ProgressDialog pd;


	// 알람 전용 클래스
	P2PClient objP2PClient;

	// 스크린 ID
	private String strAgentKey, strAgentScreenId;

	// 실시간 뷰 타이머
	private Timer timer, StatusTimer;

	private TimerTask P2PTimerJob, Relay2TimerJob;

	// 알람 오디오 녹음
	private ExtAudioRecorder audioInstance;

	// 알람 이미지 저장 폴더 및 오디오 저장 경로
	private static String WatchdoingPath = Environment
			.getExternalStorageDirectory() + "/Watchdoing/";

	// Alert audio file name
	private String audioFileName = "AlertAudio.wav";

	String audioFilePath = "";

	// 실패카운트
	int nP2PJobFailCnt = 0;

	// 실시간 알람 토스트
	private Toast mToast = null;

	// 에러 메시지
	String strErrorMsg = "";

	// 라이브 날짜
	TextView txtLiveTime,txtLiveTime1;

	LinearLayout llyblind;

	Dialog loginDialog;

	// 종료 Dialog
	Dialog closeDialog;

	String Relay2Url = "";

	// 애니메이션 클래스.
	private AnimationDrawable aniRecording;

	// 애니메이션 첫번째 체크 이미지가 노출되도록 한다.
	boolean bRecordAniFirst = false;

	String ThumbnailUrl = "";

	private boolean sanoriFlag = false;

	/**
	 * publicCreateDate holds the stamp of the last accepted frame. The freshness check compares
	 * against it.
	 */
	String publicCreateDate = "", publicImageOption = "";

	String transferType = "UD", affiliatesKey = "WD", interval = "1000";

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
		String strReturn = "";

		try {
			String strFileName = _strFilePath;

			// Only for paths: keeps the text after the last '/', strips ".jpg" and takes the third
			// '_'-separated field. A bare stamp is parsed as given.
			if (strFileName.indexOf("/") > -1) {
				int nPosition = strFileName.lastIndexOf("/");
				strFileName = strFileName.substring(nPosition + 1);
				strFileName = strFileName.replace(".jpg", "");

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
			// If the parse failed, myDate is null and format throws. The outer catch then returns
			// "".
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
		try {
			audioInstance = ExtAudioRecorder.getInstanse(false);

			File saveFolder = new File(WatchdoingPath);

			// The folder must exist before the recorder opens its output file. Any failure is
			// swallowed, so recording may simply not start.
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
			// Order is stop, reset, release. If one step throws, the rest are skipped.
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
		AspNetSecurity oSec = null;

		String strFilePath = "";

		try {
			// Security 엔 객체 생성
			oSec = new AspNetSecurity(AppConfig.ANS_SECURITY_KEY);

			// 인증키 생성
			String strPw = oSec.encryptAsBase64(AppConfig.BEST_TIP_SECURITY_KEY
					+ "|``|" + "audio");

			String strServerUrl = AppConfig.srtDomain[0]
					+ AppConfig.UploadUrl + "?type=AP&temp=" + strPw;

			String strAttachResult = SetAttachFileSend(strServerUrl,
					_strAudioPath);

			// Returns "" unless the server answers with ErrorYN "N". A null or empty reply is
			// ignored.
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

		String strResult = null;
		try {
			mFileInputStream = new FileInputStream(localFileUrl);

			URL connectUrl = new URL(serverAshxUrl);
			HttpURLConnection conn = (HttpURLConnection) connectUrl
					.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);

			// Use a post method.
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(
					conn.getOutputStream());

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			// The part's filename is always audioFileName, whatever localFileUrl points to.
			dos.writeBytes("Content-Disposition:form-data;name=\"uploadedfile\";filename=\""
					+ audioFileName + "\"" + lineEnd);
			dos.writeBytes(lineEnd);

			// The buffer is sized from available(), so the file is read in a single call.
			int bytesAvailable = mFileInputStream.available();
			int bufferSize = bytesAvailable;
			byte[] buffer = new byte[bufferSize];

			// read file and write it into form...
			mFileInputStream.read(buffer, 0, bufferSize);
			dos.write(buffer, 0, bufferSize);

			dos.writeBytes(lineEnd);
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
				while ((str = input.readLine()) != null) {
					strB.append(str).append("\r\n");
				}

				input.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// If reading the response failed, strB is null and the outer catch leaves strResult
			// null.
			strResult = strB.toString();
			dos.close();
		} catch (Exception e) {

		} finally {
			try {
				if (mFileInputStream != null) {
					mFileInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return strResult;
	}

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
			// Only the OK button is shown, so the empty cancel handler never runs.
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
		try {
			// Reuses one Toast so repeated messages replace the visible text instead of queueing.
			// The duration only takes effect when it is first created.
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
		try {
			// Cancels any earlier timer so a second InitTimer does not leave two polling loops
			// running.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			P2PTimerJob = new TimerTask() {

				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					// Ticks keep firing while stopped. They just do nothing until onRestart clears
					// the flag.
					if (bStopTask == false) {
						// Network work runs on a fresh thread per tick, so a slow request does not
						// delay the Timer. Requests from consecutive ticks can overlap.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Counts every tick, not just failed ones. With the 500 ms delay
								// and 1000 ms period, ticks 1 to 6 send GetImage, tick 7 (about
								// 6.5 s) blanks the view, and tick 10 (about 9.5 s) closes the
								// screen and drops the client.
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

									// The client is nulled on this worker thread, so onBackPressed
									// may find it null. Its exception handler absorbs that.
									objP2PClient.DisconnectClient(strAgentScreenId);

									objP2PClient.StopP2P();

									objP2PClient = null;
								}

								// Once the count passes 6, no more GetImage requests are sent.
								// Only the blind is shown.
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

								bitmap = (Bitmap) aobjFileInfo[0];

								// 최신 이미지인지 체크한다.
								try {
									// Drops a frame whose stamp is older than the last accepted
									// one. Equal stamps pass. If either stamp fails to parse, the
									// frame is accepted.
									if (!Common.IsStringEmpty(publicCreateDate)
											&& Common
													.ToParseLong(publicCreateDate) > Common
													.ToParseLong((String) aobjFileInfo[1])) {
										return;
									}
								} catch (Exception e) {

								}

								publicCreateDate = (String) aobjFileInfo[1];

								// A frame stamped with exactly this value is not displayed, though
								// publicCreateDate already holds it.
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
												// ChangeMode runs only for the first non-null frame
												// in this activity's life.
												if (sanoriFlag == false) {
													sanoriFlag = true;
													ChangeMode();
												}

												SetViewMode(publicCreateDate,
														publicImageOption);

												mainView.setImageBitmap(bitmap);
												// The stored stamp lacks the leading "20" that the
												// yyyyMMddHHmmss pattern in FileNameToDate needs.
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

			// Default period is 1000 ms. The "KEC" affiliate polls every 350 ms.
			if (affiliatesKey.equals("KEC")) {
				interval = "350";
			}

			// Only one job is scheduled. "UD" polls the relay thumbnail, anything else polls over
			// P2P.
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

			// Same teardown as the tenth failed tick. Any exception here is swallowed so
			// super.onBackPressed still runs.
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
		try {
			Button btn_Play = (Button) findViewById(R.id.btnPlay);
			btn_Play.setTag("stop");

			// Pauses polling without cancelling the timer, so onRestart can resume it by clearing
			// the flag.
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

	@Override
	public void onDestroy() {
		// Dismisses the progress dialog so it does not outlive the activity window.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
