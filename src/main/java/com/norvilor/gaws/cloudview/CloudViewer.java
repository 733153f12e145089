/*
 * Signs in to the Live Connect cloud storage service, finds a fixed-name folder under the user's
 * storage root, downloads the .wd2 archives in it whose names carry the stored member id, unpacks
 * them under external storage and shows the images inside as a captioned gallery. Control runs as
 * a chain of async callbacks: the auth result leads to LoadFolder, which calls LoadFiles, and the
 * last finished download starts SetGallery on a worker thread. SetGallery builds new bitmap and
 * caption lists off the UI thread, then swaps them on the UI thread into the shared lists that
 * GuideImageAdapter reads. The progress dialog pd is shared by every step and is dismissed
 * wherever the chain stops. A long press on an image offers to save it to the device.
 */
package com.norvilor.gaws.cloudview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.cloudview.skydrive.SkyDriveObject;
import com.norvilor.gaws.sns.CaptureImage;
import com.norvilor.gaws.utils.PreferencesInfo;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveDownloadOperation;
import com.microsoft.live.LiveDownloadOperationListener;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveStatus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloude Viewer
 * @Comments 저장된 이미지가 wd2 파일로 저장되어 있기때문에 unzip하는 process가 필요함
 */
public class CloudViewer extends Activity implements LiveAuthListener {

	private int DIALOG_DOWNLOAD_ID = 0;

	private final String HOME_FOLDER = "me/skydrive";
	private String mCurrentFolderId; // 검색용
	private LiveConnectClient client; // Cloud Client
	/**
	 * Downloaded archives land here under their remote names, and CloudFileUnzip unpacks each one
	 * into a subfolder of this path named after the archive without its extension.
	 */
	private String CloudFileDownPath = Environment.getExternalStorageDirectory() + "/Watchdoing/"; // 다운로드
	private LiveSdkSampleApplication mApp; // microsoft app
	private LiveAuthClient mAuthClient; // microsoft auth 인증
	/**
	 * Shared by the auth, folder, download and gallery steps; each of them updates its message and
	 * dismisses it when the chain ends.
	 */
	private ProgressDialog pd;

	/**
	 * Recreated by each LoadFiles run and filled with the archives chosen for download; SetGallery
	 * later walks it to find their unpacked folders.
	 */
	private ArrayList<SkyDriveObject> skyDriveFiles;

	// bitmap array
	final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Parallel to bitmaps: entry n is the caption of image n, and both lists are replaced together
	 * on the UI thread so a gallery position indexes both.
	 */
	final List<String> bitmapTime = new ArrayList<String>();

	/**
	 * Stays 0 until the first configuration change, so until then the portrait branches are used
	 * everywhere this field is tested.
	 */
	private int orientation; // landScape : 2, portrait : 1

	private RelativeLayout rlyNavi;
	private Gallery gallery;

	/**
	 * Empty until LoadFolder finds the folder; the refresh button passes this stored id to
	 * LoadFiles, which only shows a toast while it is still empty.
	 */
	private String WatchdoingFolderID = "";
	DisplayMetrics metrics;

	/**
	 * Measured once in PageInit and used by the adapter to size gallery items.
	 */
	private int curWidth;
	private int curHeight;

	/**
	 * Shows the progress dialog, wires the views, then asks the auth client to restore a session;
	 * a connected session starts the user info, quota and folder requests, and any other result
	 * falls back to an interactive login whose result goes to this activity's own listener
	 * methods.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 프로그레스 바 진행
		pd = new ProgressDialog(this, R.style.NewLoading);
		Common.WD_ProgressBar_Cloud(this, pd, false);

		setContentView(R.layout.cloudview_cloudviewer_test);
		Common.SetActivityData(this);

		// 초기화
		PageInit();

		// 로그인 체크
		pd.setMessage("Check login....");
		mApp = (LiveSdkSampleApplication) getApplication();
		mAuthClient = new LiveAuthClient(mApp, "YOUR_LIVE_CLIENT_ID");
		this.mApp.setAuthClient(this.mAuthClient);
		// Passing the activity itself to login means the login result reaches
		// onAuthComplete/onAuthError below, which finish the activity on failure, instead of
		// re-entering this anonymous listener.
		final LiveAuthListener mthis = this;

		// 로그인 체크
		mAuthClient.initialize(Arrays.<String> asList(AppConfig.SCOPES),
				new LiveAuthListener() {

					@Override
					public void onAuthError(LiveAuthException exception, Object userState) {
						// An init error replaces the auth client with a fresh one before starting
						// the interactive login.
						Iterable<String> scopes = Arrays.<String> asList(AppConfig.SCOPES);
						mAuthClient = new LiveAuthClient(mApp, "YOUR_LIVE_CLIENT_ID");
						mAuthClient.login(CloudViewer.this, scopes, mthis);
					}

					/**
					 * 이미 로그인이 되어있으면 사용자 정보와 저장된 WD2영상 파일리스트를 가져온다.
					 */
					@Override
					public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
						// The session and client are stored in the application object as well; the
						// three requests run in parallel, and only LoadFolder continues the chain
						// to the downloads.
						if (status == LiveStatus.CONNECTED) {
							mApp.setSession(session);
							mApp.setConnectClient(new LiveConnectClient(session));
							client = mApp.getConnectClient(); // liveconnectclient
							// 사용자정보 가져오기
							GetUserInfo();
							// quota 가져오기
							GetQuota();
							// 경로정보 가져오기
							LoadFolder(HOME_FOLDER);

						} else { // 로그인 되어있지 않으면 로그인 화면 나오게...
							Iterable<String> scopes = Arrays.<String> asList(AppConfig.SCOPES);
							mAuthClient.login(CloudViewer.this, scopes, mthis);
						}
					}
				});
	}

	/**
	 * 초기화
	 */
	private void PageInit() {
		// Any exception while wiring views is only logged when debugging is on, so the activity
		// may continue with some listeners unset.
		try {

			Display display = getWindowManager().getDefaultDisplay();

			this.curWidth = display.getWidth();
			this.curHeight = display.getHeight();

			rlyNavi = (RelativeLayout) findViewById(R.id.rlyNavi);
			((Button) findViewById(R.id.btnBack)).setOnClickListener(click);
			((Button) findViewById(R.id.btnRefresh)).setOnClickListener(click);

			gallery = (Gallery) findViewById(R.id.guide_gallery);
			// Updates the caption label on selection, reading bitmapTime at the same position as
			// the selected bitmap.
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// In landscape the time label is hidden.
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						((TextView) findViewById(R.id.txtTime)).setVisibility(View.GONE);
					} else {
						((TextView) findViewById(R.id.txtTime)).setText(bitmapTime.get(position));
						((TextView) findViewById(R.id.txtTime)).setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// 이미지를 길게 누르면 저장 Dialog를 띄운다
			gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {

					SaveDialog(bitmaps.get(position));

					// Returning false leaves the long press unconsumed.
					return false;
				}
			});

		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", this.getLocalClassName()
						+ " SetContent() : Ex=" + e.getMessage());
		}
	}

	/**
	 * Receives the interactive login result; unlike the initialize callback it keeps the client
	 * only in this activity and does not store the session in the application object.
	 */
	@Override
	public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
		if (status == LiveStatus.CONNECTED) {
			client = new LiveConnectClient(session);
			GetUserInfo();
			GetQuota();
			LoadFolder(HOME_FOLDER);
		} else {
			client = null;
			finish();
			return;
		}
	}

	/**
	 * Any login error ends the activity.
	 */
	@Override
	public void onAuthError(LiveAuthException exception, Object userState) {
		client = null;
		finish();
		return;
	}

	/**
	 * 경로 검색
	 * @param folderId
	 */
	private void LoadFolder(String folderId) {

		assert folderId != null;

		mCurrentFolderId = folderId;

		this.pd.setMessage("Get user info.....");

		// Lists the given folder (the storage root on first call) and looks for the child entry
		// whose name is exactly the fixed folder name; its id is then passed on to LoadFiles.
		client.getAsync(folderId + "/files", new LiveOperationListener() {

					@Override
					public void onComplete(LiveOperation operation) {
						final JSONObject result = operation.getResult();

						// The service reports failures inside the result JSON, so an "error"
						// object is shown as "code: message" and the chain stops here.
						if (result.has("error")) {
							JSONObject error = result.optJSONObject("error");
							String message = error.optString("message");
							String code = error.optString("code");
							showToast(code + ": " + message);
							if (pd != null) {
								pd.dismiss();
							}
						} else {
							JSONArray data = result.optJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								JSONObject temp = data.optJSONObject(i);

								SkyDriveObject skyDriveObj = SkyDriveObject.create(temp);

								// The first entry with that exact name wins; later duplicates are
								// ignored.
								if (skyDriveObj.getName().equals("WatchDoing")) {
									WatchdoingFolderID = skyDriveObj.getId();
									break;
								}
							}

							if (Common.IsStringEmpty(WatchdoingFolderID)) {

								if (pd != null) {
									pd.dismiss();
								}
								showToast(getString(R.string.Thereisnoimage));
							} else {
								LoadFiles(WatchdoingFolderID);
							}
						}
					}

					@Override
					public void onError(LiveOperationException exception, LiveOperation operation) {
						if (pd != null) {
							pd.dismiss();
						}
						showToast(exception.getMessage());
					}
				});
	}

	/**
	 * 특정 경로에 파일들을 검색한다.
	 * @param folderId
	 */
	private void LoadFiles(String folderId) {

		// folder is null
		if (Common.IsStringEmpty(folderId)) {

			if (pd != null) {
				pd.dismiss();
			}
			showToast(getString(R.string.Thereisnoimage));
		} else {

			assert folderId != null;

			mCurrentFolderId = folderId;
			// A fresh list per run, so a refresh never mixes in files chosen by an earlier run.
			skyDriveFiles = new ArrayList<SkyDriveObject>();

			// A second, horizontal dialog shows download progress alongside pd; it is cancelable,
			// which only hides it and does not stop the downloads.
			final ProgressDialog progressDialog;
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Downloading image...");

			progressDialog.setCancelable(true);
			progressDialog.show();

			client.getAsync(folderId + "/files", new LiveOperationListener() {

						@Override
						public void onComplete(LiveOperation operation) {
							JSONObject result = operation.getResult();

							if (result.has("error")) {
								JSONObject error = result.optJSONObject("error");
								String message = error.optString("message");
								String code = error.optString("code");
								showToast(code + ": " + message);
								if (pd != null) {
									pd.dismiss();
								}
								progressDialog.dismiss();

							} else {

								JSONArray data = result.optJSONArray("data");

								if (data.length() >= 1) {

									try {
										// Sorting by name descending puts the highest names first,
										// so the download cap below keeps those; if sorting
										// throws, the unsorted order is used.
										data = sortJsonArray(data);
									} catch (JSONException e2) {
										e2.printStackTrace();
									}

									File downFolder = new File(CloudFileDownPath);

									// 다운로드 받을 경로에 폴더가 없을 겨우 폴더 생성
									if (downFolder.exists() == false) {
										downFolder.mkdirs();
									}

									for (int i = 0; i < data.length(); i++) {
										JSONObject temp = data.optJSONObject(i);
										SkyDriveObject skyDriveObj = SkyDriveObject
											.create(temp);

										// Only names containing ".wd2" and the stored member id,
										// as a whole '_'-separated part, are downloaded.
										if (skyDriveObj.getName().indexOf(".wd2") > -1){

											// Prefixing "_" lets an id at the start of a name
											// match: with id 42, "42_a.wd2" becomes "_42_a.wd2"
											// and matches "_42_", while "142_a.wd2" becomes
											// "_142_a.wd2" and does not.
											if (("_" + skyDriveObj.getName()).indexOf("_" + PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID,
												CloudViewer.this) + "_") > -1){

												// downloadCnt doubles as the cap and as the
												// pending-download counter; starting from zero, the
												// sixth match pushes it above multiDownloadCount (5)
												// and stops the scan, so up to six archives are
												// queued.
												downloadCnt++;
												skyDriveFiles.add(skyDriveObj);
												if (downloadCnt > multiDownloadCount) {
													break;
												}
											}
										}
									}

									// No archive matched the member id, so nothing is downloaded
									// and both dialogs are closed.
									if (skyDriveFiles.size() < 1) {

										if (pd != null) {
											pd.dismiss();
										}
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
										showToast(getString(R.string.Pleaseloginto));
										return;
									}
									pd.setMessage("Load images...");
									// Progress is split evenly by file count, not by bytes.
									downTotalCnt = skyDriveFiles.size();
									percentCompleted = 0;
									for (int k = 0; k < skyDriveFiles.size(); k++) {
										// The local file reuses the remote name, so a later
										// download of the same name writes to the same path.
										File file = new File(
												CloudFileDownPath,
												skyDriveFiles
														.get(k)
														.getName());
										// All downloads start at once; their callbacks share
										// downloadCnt, and the last one to finish starts building
										// the gallery.
										client.downloadAsync(skyDriveFiles
														.get(k)
														.getId()
														+ "/content",
												file,
												new LiveDownloadOperationListener() {

													@Override
													public void onDownloadProgress(int totalBytes, int bytesRemaining,
																				   LiveDownloadOperation operation) {
													}

													@Override
													public void onDownloadFailed(LiveOperationException exception, LiveDownloadOperation operation) {
														// A failed download is counted as finished so
														// downloadCnt can still reach zero and the gallery
														// is built from whatever was downloaded.
														showToast("다운로드 실패!!");
														onDownloadCompleted(operation);
													}

													/**
													 *  다운로드가 모두 완료되었을 때 갤러리를 보여준다.
													 */
													@Override
													public void onDownloadCompleted(LiveDownloadOperation operation) {

														// Integer division: with 6 files each step adds 100
														// / 6 = 16, giving 16, 32, … 96 rather than 100.
														if (downloadCnt != 0) {
															progressDialog.setProgress(percentCompleted + (100 / downTotalCnt));
															percentCompleted += 100 / downTotalCnt; // 목표 퍼센트에 도달하기위함
														}
														downloadCnt--; // 다운로드 카운트 감소
														// Unpacking and decoding touch the file system, so
														// SetGallery runs on a new thread; it posts its UI
														// work back with runOnUiThread.
														if (downloadCnt == 0) { // 카운트가 0이면 다 된거임

															if (progressDialog != null) {
																progressDialog.dismiss();
															}

															Thread Loadthread = new Thread(new Runnable() {
																@Override
																public void run() {
																	try {
																		SetGallery();
																	} catch (Exception e) {
																	}
																}
															});
															Loadthread.start();

														}
													}
												});
									}
								} else {

									if (pd != null) {
										pd.dismiss();
									}
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									showToast(getString(R.string.Thereisnoimage));
								}
							}
						}

						@Override
						public void onError(LiveOperationException exception, LiveOperation operation) {
							if (pd != null) {
								pd.dismiss();
							}
							progressDialog.dismiss();
							showToast(exception.getMessage());
						}
					});
		}
	}

	/**
	 * Pending downloads counter, incremented while choosing files and decremented as each download
	 * ends.
	 */
	int downloadCnt = 0;
	/**
	 * Number of files queued in the current run; divisor for the per-file progress step.
	 */
	int downTotalCnt = 0;
	/**
	 * Cap used while choosing files; the scan stops once downloadCnt exceeds it.
	 */
	int multiDownloadCount = 5;
	/**
	 * Running progress value shown in the download dialog.
	 */
	int percentCompleted = 0;

	/**
	 * 갤러리 보여줌
	 */
	private void SetGallery() {
		// Runs on a worker thread; for each chosen archive it unpacks, decodes and captions every
		// image into new lists, and only when all archives succeed does it replace the shown lists
		// and adapter.
		try {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pd.setMessage("Load images.....");
				}
			});
			// Building into local lists keeps the adapter's shared lists untouched until the swap
			// on the UI thread, so a failure leaves the previous gallery intact.
			final List<Bitmap> newBitmaps = new ArrayList<Bitmap>();
			final List<String> newBitmapTime = new ArrayList<String>();

			// CloudFileUnzip returns the archive's subfolder under the download path, unpacking it
			// first unless that folder already exists.
			for (int i = 0; i < skyDriveFiles.size(); i++) {

				// 파일 압축 해제 경로
				String unZipFolderPath = CloudFileUnzip(
						CloudFileDownPath + skyDriveFiles.get(i)
								.getName(), CloudFileDownPath);
				// 해당 폴더 안에 있는 이미지를 읽어옴
				File zipFile = new File(unZipFolderPath);
				// 전체 이미지를 읽어옴
				try {
					File[] fList = zipFile.listFiles();
					// Reverse name order is applied only when there is more than one file; a
					// single file needs no sorting.
					if (fList != null && fList.length > 1) {
						Arrays.sort(fList, new Comparator<File>() {
							@Override
							public int compare(File object, File object2) {

								// 파일명의 정렬을 역순으로 해야 날짜순해 정렬되니 파일명을 역순으로 정렬하도록 함
								return object2.getName().compareTo(object.getName());
							}
						});
					}

					for (int k = 0; k < fList.length; k++) {

						File f1 = fList[k];

						// The code reads element 0 of the returned array as the Bitmap and element
						// 1 as the date text for the caption.
						Object[] f1Ary = Common
								.ConvertFileWithoutData(convertFileToByteArray(f1));
						Bitmap bm1 = (Bitmap) f1Ary[0];

						// The "20" prefix turns the short date text into the four-digit-year form
						// that GetCaptionDateString parses with yyyyMMddHHmmss.
						String strCaption = GetCaptionDateString("20"
								+ (String) f1Ary[1]);
						bm1 = ProcessingBitmap(bm1, strCaption);
						// The bitmap and time lists are filled together so that a gallery position
						// indexes both lists.
						newBitmaps.add(bm1);
						newBitmapTime.add(strCaption);
					}
				} catch (Exception e) {
					// 읽기에 실패하면 갤러리를 갱신하지 않고 종료
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (pd != null) {
								pd.dismiss();
							}
						}
					});
					return;
				}
			}

			// The swap and the new adapter are applied on the UI thread because the gallery and
			// its lists are read there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bitmaps.clear();
					bitmaps.addAll(newBitmaps);
					bitmapTime.clear();
					bitmapTime.addAll(newBitmapTime);
					gallery.setAdapter(new GuideImageAdapter(CloudViewer.this));

					if (pd != null) {
						pd.dismiss();
					}
				}
			});

		} catch (Exception e) {
		}
	}

	/**
	 * 사용자 정보(아이디, 이름)을 가져온다.
	 */
	private void GetUserInfo() {

		// Fills the user label with "email(lastNamefirstName)" and saves the preferred email under
		// the CLOUD_LOGIN preference; errors are ignored and the email stays empty when no emails
		// object is present.
		client.getAsync("me", new LiveOperationListener() {
			@Override
			public void onComplete(LiveOperation operation) {
				JSONObject result = operation.getResult();

				String firstName = result.optString("first_name");
				String lastName = result.optString("last_name");
				JSONObject emails = result.optJSONObject("emails");
				String email = "";
				if (emails != null) {
					email = emails.optString("preferred");
				}
				((TextView) findViewById(R.id.txtUserId)).setText(email
						+ "(" + lastName + firstName + ")");

				PreferencesInfo.SavePreferences("CLOUD_LOGIN", email, CloudViewer.this.getApplicationContext());
			}

			@Override
			public void onError(LiveOperationException exception, LiveOperation operation) {
			}
		});
	}

	/**
	 * 쿼터 업데이트
	 */
	private void GetQuota() {

		// Converts the byte counts to gibibytes with two decimals; for example an "available" of
		// 5368709120 becomes 5.00GB. Errors in the result or the request leave the label
		// unchanged.
		client.getAsync("me/skydrive/quota", new LiveOperationListener() {
					@Override
					public void onComplete(LiveOperation operation) {
						JSONObject result = operation.getResult();
						if (result.has("error")) {
							return;
						}

						String strQuota = result.optString("quota");
						Double quota = Double.valueOf(strQuota);
						quota = quota / 1024 / 1024 / 1024;
						strQuota = String.format("%.2f", quota) + "GB";

						String strAvailable = result.optString("available");
						Double available = Double.valueOf(strAvailable);
						available = available / 1024 / 1024 / 1024;
						strAvailable = String.format("%.2f", available) + "GB";

						// For these two language codes the label text comes before the amount;
						// otherwise the amount comes first.
						if (Common.GetLanCode(CloudViewer.this).equals("1042") || Common.GetLanCode(CloudViewer.this).equals("1041")) {
							((TextView) findViewById(R.id.txtQuota)).setText(getString(R.string.Available) + strAvailable);
						} else {
							((TextView) findViewById(R.id.txtQuota)).setText(strAvailable + " " + getString(R.string.Available));
						}
					}

					@Override
					public void onError(LiveOperationException exception,
										LiveOperation operation) {
					}
				});
	}

	/**
	 * 내림차순으로 정렬시킨다.
	 * 
	 */
	public static JSONArray sortJsonArray(JSONArray array) throws JSONException {
		// Sorts a JSON array of objects by their "name" strings in descending order and returns a
		// new array; a missing name compares as an empty string, so such entries go last.
		List<JSONObject> jsons = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			jsons.add(array.getJSONObject(i));
		}
		Collections.sort(jsons, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				String lid = "";
				String rid = "";

				try {
					lid = lhs.getString("name");
					rid = rhs.getString("name");
				} catch (Exception e) {
				}

				// Comparing right to left reverses natural string order, e.g. "b.wd2" sorts before
				// "a.wd2".
				return rid.compareTo(lid);
			}
		});
		return new JSONArray(jsons);
	}

	/**
	 * wd2 압축 풀기
	 * @param src
	 * @param dest
	 * @return
	 */
	private String CloudFileUnzip(String src, String dest) {

		// Unpacks the archive at src into a folder under dest named after the file without its
		// extension, e.g. ".../abc_7.wd2" goes to dest + "abc_7/", and returns that folder path.
		try {

			int nPosition = src.lastIndexOf("/");
			String strFileName = src.substring(nPosition + 1);
			int dot = strFileName.lastIndexOf(".");
			strFileName = strFileName.substring(0, dot);

			File dir = new File(dest + strFileName + "/");
			dest = dest + strFileName + "/";

			// An existing folder is treated as already unpacked: the freshly downloaded archive is
			// deleted and nothing is extracted again.
			if (dir.exists() == false) {
				dir.mkdirs();
			} else {
				// 이미 풀려 있으면 받은 wd2 파일만 지운다
				File deleteFile = new File(CloudFileDownPath + strFileName + ".wd2");
				deleteFile.delete();
				return dest;
			}

			FileInputStream fis = new FileInputStream(CloudFileDownPath + strFileName + ".wd2");
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			try {
				ZipEntry ze = null;
				String destCanonicalPath = dir.getCanonicalPath() + File.separator;
				while ((ze = zis.getNextEntry()) != null) {
					String fileName = ze.getName();
					File fileFolder = new File(dest + fileName);
					// Entries whose resolved path would fall outside the target folder, such as
					// names with "../", are skipped.
					if (!(fileFolder.getCanonicalPath() + File.separator).startsWith(destCanonicalPath)) {
						continue;
					}
					// Entries whose target already exists are not overwritten.
					if (fileFolder.exists() == false) {
						if (ze.isDirectory()) {
							fileFolder.mkdirs();
						} else {
							int size;
							int buffersize = 4096;
							byte[] buffer = new byte[buffersize];
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileFolder), buffersize);
							try {
								while ((size = zis.read(buffer, 0, buffersize)) != -1) {
									bos.write(buffer, 0, size);
								}
								bos.flush();
							} finally {
								bos.close();
							}
						}
					}
				}
			} finally {
				zis.close();
			}
			// The archive is deleted only after extraction finishes without an I/O exception.
			File deleteFile = new File(CloudFileDownPath + strFileName + ".wd2");
			deleteFile.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The folder path is returned even when extraction failed, so the caller may find it empty
		// or missing.
		return dest;
	}

	/**
	 * 갤러리 아답터 클래스
	 */
	public class GuideImageAdapter extends BaseAdapter {

		/**
		 * Adapter over the activity's shared bitmaps list; a new instance is set whenever that
		 * list is replaced or the orientation changes.
		 */
		private Context m_context;

		public GuideImageAdapter(Context c) {
			m_context = c;
		}

		@Override
		public int getCount() {
			return bitmaps.size();
		}

		@Override
		public Object getItem(int position) {
			return bitmaps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused when the gallery passes one, otherwise a new ImageView is
			// made.
			ImageView i = (ImageView) convertView;
			if (i == null)
				i = new ImageView(m_context);
			i.setImageBitmap(bitmaps.get(position));
			i.setScaleType(ImageView.ScaleType.FIT_XY);

			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Landscape height is the screen width minus 1.5 times the nav bar height, e.g.
				// 800 - 60 × 1.5 = 710.
				i.setLayoutParams(new Gallery.LayoutParams(curWidth, curWidth - (int) (rlyNavi.getHeight() * 1.5)));
			} else {
				// Portrait height is a fixed share of the screen height, e.g. 1280 / 2.5 = 512.
				i.setLayoutParams(new Gallery.LayoutParams(curWidth, (int) (curHeight / 2.5)));
			}
			return i;
		}
	}

	/**
	 * 화면 View
	 */
	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				switch (v.getId()) {

				case R.id.btnBack: // 화면 종료
					finish();
					break;

				// Refresh reruns only the file listing and downloads for the stored folder id,
				// without repeating the folder search.
				case R.id.btnRefresh:
					// 콘텐츠 목록 조회
					LoadFiles(WatchdoingFolderID);
					break;

				case R.id.btnMenu:
					// The operation log call runs on its own thread, off the UI thread, before the
					// options menu opens.
					Thread MenuThread = new Thread(new Runnable() {
						@Override
						public void run() {
							Common.InsertMemberOperationLog(CloudViewer.this, "LSMU", "");
						}
					});
					MenuThread.start();
					openOptionsMenu();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				if (AppConfig.Debuage) {
					Log.e("RIVS", this.getClass().getName() + " OnClickListener() : Ex=" + e.getMessage());
				}
			}
		}
	};

	/**
	 * Stores the new orientation, toggles the info and time views, and resets the adapter so items
	 * are rebuilt with the size rule for that orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		orientation = newConfig.orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			((LinearLayout) findViewById(R.id.llyInfo)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.txtTime)).setVisibility(View.GONE);
			gallery.removeAllViewsInLayout();
			gallery.setAdapter(new GuideImageAdapter(this));
		} else {
			((LinearLayout) findViewById(R.id.llyInfo)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtTime)).setVisibility(View.VISIBLE);
			gallery.removeAllViewsInLayout();
			gallery.setAdapter(new GuideImageAdapter(this));
		}
		super.onConfigurationChanged(newConfig);
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	private int computePrecentCompleted(int totalBytes, int bytesRemaining) {
		return (int) (((float) (totalBytes - bytesRemaining) / (float) totalBytes) * 100);
	}

	/**
	 * Reads the whole file into memory in 8 KB chunks; returns null if an IOException occurs.
	 */
	public byte[] convertFileToByteArray(File f) {
		byte[] byteArray = null;
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024 * 8];
			int bytesRead = 0;
			while ((bytesRead = inputStream.read(b)) != -1) {
				bos.write(b, 0, bytesRead);
			}
			byteArray = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return byteArray;
	}

	/**
	 * Bitmap 왼쪽 상단에 자막을 그린 새 bitmap을 만든다.
	 * @param bm1 원본 bitmap
	 * @param captionText 자막 내용
	 * @return 변경된 bitmap을 return한다.
	 */
	private Bitmap ProcessingBitmap(Bitmap bm1, String captionText) {
		// Copies bm1 into a new bitmap and draws the caption with a black backing box at the
		// top-left; returns null if creating or drawing fails.
		Bitmap newBitmap = null;
		int nCommonPadding = 2;
		try {
			try {
				newBitmap = null;
				Bitmap.Config config = bm1.getConfig();
				// Some bitmaps report no config; ARGB_8888 is used for the copy then.
				if (config == null) {
					config = Bitmap.Config.ARGB_8888;
				}
				newBitmap = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(), config);
				Canvas newCanvas = new Canvas(newBitmap);

				newCanvas.drawBitmap(bm1, 0, 0, null);

				String captionString = captionText;
				if (captionString != null) {
					// 자막을 위한 텍스트 입력
					Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
					paintText.setColor(Color.WHITE);
					paintText.setTextSize(15);
					paintText.setStyle(Paint.Style.FILL);

					// 텍스트 폭을 알기 위한 변수
					Rect rectText = new Rect();
					paintText.getTextBounds(captionString, 0, captionString.length(), rectText);

					// 글씨 뒤에 검은색 배경 그리기
					Paint strokePaint = new Paint();
					strokePaint.setColor(Color.BLACK);
					// With text bounds 140 × 11 the box spans (2,2) to (142,14) and the text
					// baseline sits at y = 13, 2 pixels in from the edges.
					newCanvas.drawRect(nCommonPadding,
						nCommonPadding,
						rectText.width() + nCommonPadding,
						rectText.height() + nCommonPadding + 1,
						strokePaint);

					// 왼쪽 상단에 날짜 데이터 뷰 (yyyy-MM-dd HH:mm:ss)
					newCanvas.drawText(captionString,
						nCommonPadding,
						(rectText.height() + nCommonPadding),
						paintText);
				} else {
					Toast.makeText(getApplicationContext(), "caption empty!", Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
			throw e;
		}
		return newBitmap;
	}

	/**
	 * 파일명에 있는 날짜 정보를 이용하여 자막 생성
	 * - yyyyMMddhhmmss -> yyyy-MM-dd HH:mm:ss
	 * @param dateString
	 * @return
	 */
	public static String GetCaptionDateString(String dateString) {
		// Reformats a yyyyMMddHHmmss string as yyyy-MM-dd HH:mm:ss; if parsing fails the input is
		// returned unchanged.
		String strResult = dateString;

		try {
			String strFormat = "yyyyMMddHHmmss";
			String strFormat1 = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strFormat);
			Date myDate = simpleDateFormat.parse(dateString);
			SimpleDateFormat dateFormatGmt = new SimpleDateFormat(strFormat1);

			strResult = dateFormatGmt.format(myDate);
		} catch (Exception e) {

		}

		return strResult;
	}

	/**
	 * @function 이미지 저장 선택 Dialog
	 * @param bitmap
	 */
	@SuppressWarnings("static-access")
	private void SaveDialog(final Bitmap bitmap) {
		// Asks before saving; the dialog cannot be dismissed by back or outside touch, so one of
		// its two buttons must be chosen.
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld
			.setCancelable(false)
			.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					// 행동 데이터 로그 업데이트(사진 저장)
					Thread MenuThread = new Thread(new Runnable() {
						@Override
						public void run() {
							Common.InsertMemberOperationLog(CloudViewer.this, "LAVIS", "");
						}
					});
					MenuThread.start();
					// Writes the bitmap through CaptureImage and asks the media scanner to index
					// the returned path so it shows in the device gallery.
					String path = CaptureImage.GetScreenShotPath(bitmap);
					CaptureImage.UpdateMediaScanFile(CloudViewer.this, path);
					Toast.makeText(CloudViewer.this, getString(R.string.CaptureImage), Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			}).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// 다이얼로그 종료
					dialog.dismiss();
				}
			});

		AlertDialog alert = alt_bld.create();
		alert.setTitle(getString(R.string.Notification));
		alert.setIcon(R.drawable.icon);
		alert.show();
	}
}
