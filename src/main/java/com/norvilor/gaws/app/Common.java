package com.norvilor.gaws.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.Premium;
import com.norvilor.gaws.R;
import com.norvilor.gaws.cloudview.CloudViewerMain;
import com.norvilor.gaws.customercenter.CustomerCenterMain;
import com.norvilor.gaws.customercenter.Usage;
import com.norvilor.gaws.feedback.FeedbackMain;
import com.norvilor.gaws.intro.SubMain;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.menu.Introduce;
import com.norvilor.gaws.menu.WatchdoingMall;
import com.norvilor.gaws.mypage.MyPage_Main;
import com.norvilor.gaws.publicscreen.PublicScreenList_new;
import com.norvilor.gaws.setting.SettingMain;
import com.norvilor.gaws.utils.NetSSL;
import com.norvilor.gaws.utils.PreferencesInfo;
import com.norvilor.gaws.utils.RecycleUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Has no instance fields; its non-static methods need an instance only to be called and use the
 * same static fields as the rest.
 */
public class Common {

	private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
	/**
	 * Relative folder for the image cache, appended to the external storage root string, so it
	 * keeps its leading and trailing slashes; GetImageFileInSdCard and SetImageFileSaveInSdCard
	 * both build paths from it, which is what makes cache hits line up.
	 */
	private static String SD_CARD_PATH = "/android/data/com.norvilor.gaws/"
			+ ".image/";
	/**
	 * Chunk size in bytes (4096) for copy and for the buffered stream in GetLoadImageFromUrl.
	 */
	private static final int IO_BUFFER_SIZE = 4 * 1024;
	/**
	 * Defers to whatever HttpsURLConnection's default verifier is at the moment of each check, so
	 * a later change of that default also applies to connections that already hold this object.
	 */
	static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(
					hostname, session);
		}
	};
	/**
	 * Name of the app-private file written by the instance SetFileWrite and read back by
	 * GetFileRead.
	 */
	private static String FILE_NAME = "SYSTEM_INFO";
	
	/**
	 * Posts MT and PV as UTF-8 form fields through the client from getHttpClient and returns the
	 * reply body decoded as UTF-8. A bad URI, protocol error or I/O error is printed and yields
	 * null; a reply with any status still returns its body, since the status is not checked.
	 */
	public static String GetSSL(String ssl_location, String mt, String pv) {
		HttpClient httpclient = getHttpClient();
		URI url = null;
		HttpPost httppost = null;
		List<BasicNameValuePair> temp_listValues;
		HttpResponse response = null;
		String responseString = null;
		try {
			url = new URI(ssl_location);
			httppost = new HttpPost();
			httppost.setURI(url);
			temp_listValues = new ArrayList<BasicNameValuePair>(2);
			temp_listValues.add(new BasicNameValuePair("MT", mt));
			temp_listValues.add(new BasicNameValuePair("PV", pv));
			// UrlEncodedFormEntity percent-encodes both values, so callers pass them raw here,
			// unlike the query string given to GetSendHtmlPage.
			httppost.setEntity(new UrlEncodedFormEntity(temp_listValues, "UTF-8"));
			response = httpclient.execute(httppost);
			responseString = EntityUtils
					.toString(response.getEntity(), "UTF-8");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseString;
	}

	/**
	 * Builds an HTTP/1.1 client with UTF-8 content charset and a thread-safe connection manager
	 * serving plain http on port 80 and https on 443 through the library socket factories. If any
	 * of this setup throws, a default client with library settings is returned instead, so callers
	 * always get a non-null client.
	 */
	private static HttpClient getHttpClient() {
		HttpClient httpClient;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);
			httpClient = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}

	/**
	 * Sends query as the request body and returns the whole reply with each line followed by "\n".
	 * Every exception is swallowed, so a failed call returns an empty string or whatever was read
	 * before the failure; GetWebData and InsertMemberOperationLog rely on that blank result to
	 * retry.
	 */
	public static String GetSendHtmlPage(String url, String query,
			boolean post_get) {
		OutputStreamWriter wr = null;
		StringBuilder html = new StringBuilder();
		HttpURLConnection http = null;
		URL oUrl = null;
		BufferedReader bufferedReader = null;
		HttpsURLConnection https = null;
		try {
			oUrl = new URL(url);

			if (oUrl.getProtocol().toLowerCase().equals("https")) {
				// Sets the process-wide default socket factory before opening, so this and every
				// later HttpsURLConnection use it.
				installTlsSocketFactory();
				https = (HttpsURLConnection) oUrl.openConnection();
				https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				http = https;
			} else {
				http = (HttpURLConnection) oUrl.openConnection();
			}

			// Enabling output and then writing makes HttpURLConnection send a POST; the body goes
			// out as is, so query must already be URL-encoded form text such as "MT=x&PV=y".
			http.setDoOutput(true);
			// Without a charset argument the writer encodes with the platform default charset.
			wr = new OutputStreamWriter(http.getOutputStream());
			wr.write(query);
			wr.flush();
			// Getting the input stream completes the request; an error status makes it throw,
			// which lands in the empty catch and leaves html as read so far.
			bufferedReader = new BufferedReader(new InputStreamReader(
					http.getInputStream()));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				html.append(line + "\n");
			}
			wr.close();

		} catch (Exception e) {
		} finally {
			// Each cleanup step has its own try so one failing close does not skip the others;
			// https, when set, is the same object as http.
			try {
				if (wr != null)
					wr.close();
			} catch (Exception e) {
			}
			try {
				if (http != null)
					http.disconnect();
			} catch (Exception e) {

			}
			try {
				if (https != null)
					https.disconnect();
			} catch (Exception e) {

			}
			try {
				if (bufferedReader != null)
					bufferedReader.close();
			} catch (Exception e) {

			}
		}
		return html.toString();
	}

	/**
	 * Delegates to GetSSL, where MT and PV travel as separate form fields through HttpClient.
	 */
	public static String SendHtmlPage(String url, String mt, String pv) {
		return GetSSL(url, mt, pv);
	}

	/**
	 * Delegates to GetSendHtmlPage, where query is already a full form body; this overload never
	 * returns null.
	 */
	public static String SendHtmlPage(String url, String query,
			boolean post_get) {
		return GetSendHtmlPage(url, query, post_get);
	}

	// Installs a TLS socket factory backed by the platform trust store.
	private static void installTlsSocketFactory() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new java.security.SecureRandom());
			// The default factory applies to every HttpsURLConnection opened afterwards in the
			// process, not only to the caller's.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true for null, "" or text made only of characters String.trim removes, such as
	 * spaces, tabs and newlines; e.g. "  \t" gives true and " a " gives false.
	 */
	public static boolean IsStringEmpty(String stringValue) {
		boolean bResult = true;
		try {
			if (stringValue == null || stringValue.equals(null)
					|| stringValue.trim().equals("")) {
			} else {
				bResult = false;
			}
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("MyLog", "Common IsStringEmpty() : Ex=" + e.getMessage());
		} finally {

		}
		return bResult;
	}

	/**
	 * Hides the soft keyboard for the window that holds etxtObj; nothing is caught, so a null
	 * field throws to the caller.
	 */
	public static void SetKeyboardDown(Context content, EditText etxtObj) {
		InputMethodManager imm = (InputMethodManager) content
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etxtObj.getWindowToken(), 0);
	}

	/**
	 * Treats the argument as dip and returns pixels, exactly like ToPixelFromDP, cutting off the
	 * fraction; e.g. 10 at density 1.5 gives 15, and 3 at 1.5 gives 4 from 4.5.
	 */
	public static int ToDPFromPixel(Context context, int pixel) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				pixel, context.getResources().getDisplayMetrics());
	}

	/**
	 * Multiplies DP by the display density and truncates, e.g. 8 at density 2.0 gives 16.
	 */
	public static int ToPixelFromDP(Context context, int DP) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				DP, context.getResources().getDisplayMetrics());
	}

	/**
	 * Returns 0 for "", for text that is not a whole int after trimming such as "12.5" or
	 * "3000000000", and for null, whose equals call throws into the catch; " 42 " parses to 42.
	 */
	public static int ToParseInt(String stringValue) {
		int nResult = 0;
		try {			
			if (stringValue.equals("") || stringValue == "") {
			} else {
				nResult = Integer.parseInt(stringValue.trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			
		}
		return nResult;
	}

	/**
	 * Same rules as ToParseInt but the fallback is null rather than 0, so callers that unbox the
	 * result must check it first; " 42 " gives 42.
	 */
	public static Long ToParseLong(String stringValue) {
		Long nResult = null;
		try {
			if (stringValue.equals("") || stringValue == "") {
			} else {
				nResult = Long.valueOf(stringValue.trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		
		}
		return nResult;
	}

	/**
	 * Builds a formatter for fmt in the default locale and time zone and parses dateString; an
	 * invalid pattern or text that does not match throws to the caller, while text left over after
	 * a full match is ignored by DateFormat.parse.
	 */
	public static Date stringToDate(String dateString, String fmt)
			throws Exception {
		SimpleDateFormat dateFormat = null;
		try {
			dateFormat = new SimpleDateFormat(fmt);
		} catch (Exception e) {
			throw e;
		} finally {
			
		}
		return dateFormat.parse(dateString);
	}

	/**
	 * Formats date with fmt in the default locale and time zone; an invalid pattern throws to the
	 * caller.
	 */
	public static String dateToString(Date date, String fmt) throws Exception {
		SimpleDateFormat dateFormat = null;
		try {
			dateFormat = new SimpleDateFormat(fmt);
		} catch (Exception e) {
			throw e;
		} finally {
			
		}

		return dateFormat.format(date);
	}

	/**
	 * Reformats text in "yyyy-MM-dd HH:mm:ss" into fmt with no time-zone shift, e.g. fmt "HH:mm"
	 * turns a value ending in 09:30:00 into "09:30". Input that does not parse comes back
	 * unchanged.
	 */
	public static String GetDateFormatToString(String dateString, String fmt) {
		String strResult = dateString;
		try {
			strResult = dateToString(stringToDate(dateString,
					"yyyy-MM-dd HH:mm:ss"), fmt);
		} catch (Exception e) {
		} finally {
		
		}
		return strResult;
	}

	/**
	 * Same as the two-argument form with the input pattern supplied by the caller; any failure
	 * returns dateString unchanged.
	 */
	public static String GetDateFormatToString(String dateString,
			String baseFormat, String resultFormat) {
		String strResult = dateString;
		try {
			strResult = dateToString(stringToDate(dateString, baseFormat),
					resultFormat);
		} catch (Exception e) {
		} finally {
			
		}
		return strResult;
	}

	/**
	 * Parses dateString as UTC and formats it in the device time zone with the R.string.yyyyMMdd
	 * pattern, adding " HH:mm:ss" unless isShotTime is true. Unlike the other UTC helpers it
	 * rethrows parse failures. At UTC+9 a value at 15:00:00 shows the next day's date at 00:00:00,
	 * so the calendar day can differ from the input.
	 */
	public static String GetUtcDateToLocalDateGlobalFormat(Context c,
			String dateString, boolean isShotTime) throws Exception {
		String strResult = null;
		try {
			String strFormat = c.getResources().getString(R.string.yyyyMMdd);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date myDate = simpleDateFormat.parse(dateString);
			if (isShotTime)
				;
			else
				strFormat += " HH:mm:ss";
			SimpleDateFormat dateFormatGmt = new SimpleDateFormat(strFormat);
			strResult = dateFormatGmt.format(myDate);
		} catch (Exception e) {
			throw e;
		} finally {
			
		}

		return strResult;
	}

	/**
	 * Returns true when now lies between start and end inclusive, both parsed with format in the
	 * default zone. Parse failures are caught and give false, so the throws clause never fires for
	 * them; an end earlier than start always gives false.
	 */
	public static boolean GetPutForDate(String startDateString,
			String endDateString, String format) throws Exception {
		Date dtStart = null;
		Date dtEnd = null;
		Date currentDate = new Date();
		boolean bIsResult = false;
		Calendar cdStart = null;
		Calendar cdEnd = null;
		Calendar cdCurrent = null;
		try {
			dtStart = stringToDate(startDateString, format);
			dtEnd = stringToDate(endDateString, format);
			cdStart = Calendar.getInstance();
			cdEnd = Calendar.getInstance();
			cdCurrent = Calendar.getInstance();
			cdStart.setTime(dtStart);
			cdEnd.setTime(dtEnd);
			cdCurrent.setTime(currentDate);
			if (cdStart.getTimeInMillis() <= cdCurrent.getTimeInMillis()
					&& cdCurrent.getTimeInMillis() <= cdEnd.getTimeInMillis()) {
				bIsResult = true;
			}
		} catch (Exception e) {
		} finally {
			
		}
		return bIsResult;
	}

	/**
	 * Formats the current instant in UTC as "yyyy-MM-dd HH:mm:ss", the form the other helpers here
	 * read back as UTC.
	 */
	public static String GetCurrentUTCTime() {
		String strResult = null;
		try {
			Calendar currentDate = Calendar.getInstance();
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			strResult = formatter.format(currentDate.getTime());
		} catch (Exception e) {
		} finally {
			
		}
		return strResult;
	}

	/**
	 * Reads date as UTC and writes it back in the device zone with the same pattern. With
	 * isShotTime the pattern is date-only, so the value is read as midnight UTC and devices in
	 * zones behind UTC show the previous day. Unparsable input gives null.
	 */
	public static String GetUTCtimeToLocaltime(String date, boolean isShotTime) {
		String strResult = null;
		try {
			String strForamt = "yyyy-MM-dd HH:mm:ss";
			if (isShotTime)
				strForamt = "yyyy-MM-dd";				
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strForamt);
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date myDate = simpleDateFormat.parse(date);
			SimpleDateFormat dateFormatGmt = new SimpleDateFormat(strForamt);
			strResult = dateFormatGmt.format(myDate);
		} catch (Exception e) {
		} finally {
			
		}
		return strResult;
	}

	/**
	 * Converts "yyyy-MM-dd HH:mm:ss" from UTC to the device zone, e.g. a value at 00:30:00 becomes
	 * 09:30:00 at UTC+9. Unparsable input gives null, which DateConverter turns into its fallback.
	 */
	public static String GetUTCtimeToLocaltime(String date) {
		String strResult = null;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date myDate = simpleDateFormat.parse(date);
			SimpleDateFormat dateFormatGmt = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			strResult = dateFormatGmt.format(myDate);
		} catch (Exception e) {
		} finally {
			
		}
		return strResult;
	}

	/**
	 * Parses the leading "EEE, dd MMM yyyy HH:mm:ss" part of an HTTP Date header. Parsing from a
	 * position stops at the end of the pattern, so the trailing zone text is ignored. Both
	 * formatters use the default zone, so the clock fields pass through unchanged, e.g. 09:30:00
	 * stays 09:30:00. A failed parse yields null.
	 */
	public static String GetENGtimeToSimpleFormat(String date) {
		String strResult = null;
		try {
			SimpleDateFormat formatter_one = new SimpleDateFormat(
					"EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
			SimpleDateFormat formatter_two = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			ParsePosition pos = new ParsePosition(0);
			Date frmTime = formatter_one.parse(date, pos);
			strResult = formatter_two.format(frmTime);
		} catch (Exception e) {
		} finally {
			
		}
		return strResult;
	}

	/**
	 * Downloads without recording the server's Date header.
	 */
	public static Bitmap DownloadBannerFile(String urlString) {
		return DownloadBannerFile(urlString, false);
	}

	/**
	 * Fetches urlString with a plain DefaultHttpClient, buffers the whole body and decodes it as a
	 * Bitmap; null means some step failed or the body was not a decodable image. With
	 * isHeadTimeSave the first Date header, matched without regard to case, is stored in
	 * DataBeanClass.CONNECTION_TIME as local "yyyy-MM-dd HH:mm:ss" text.
	 */
	public static Bitmap DownloadBannerFile(String urlString,
			boolean isHeadTimeSave) {
		Bitmap bitmap = null;
		try {
			HttpGet httpRequest = null;
			try {
				// A malformed URL is only printed; httpRequest stays null, execute then fails into
				// the outer catch, and the method returns null.
				httpRequest = new HttpGet(new URL(urlString).toURI());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = null;
			try {
				response = httpClient.execute(httpRequest);
				if (isHeadTimeSave) {
					Header[] head = response.getAllHeaders();
					for (int i = 0; i < head.length; i++) {
						if (head[i].getName().toUpperCase().equals("DATE")) {
							// GetENGtimeToSimpleFormat keeps the GMT clock fields as they are and
							// GetUTCtimeToLocaltime then shifts them as UTC into the device zone,
							// so a header reading 00:30:00 GMT is stored as 09:30:00 on a UTC+9
							// device. The break keeps only the first match.
							DataBeanClass.CONNECTION_TIME = Common
									.GetUTCtimeToLocaltime(Common
											.GetENGtimeToSimpleFormat(head[i]
													.getValue()));
							break;
						}
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If execute failed above, response is still null here and this line throws into the
			// outer catch, so the method returns null.
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity bufHttpEntity = null;
			try {
				// BufferedHttpEntity reads the body fully into memory, which gives a known length
				// for the check below and a content stream that can still be read after the
				// connection is done.
				bufHttpEntity = new BufferedHttpEntity(entity);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A negative length means the size stayed unknown; that case returns null without
			// decoding.
			if (bufHttpEntity.getContentLength() >= 0) {
				InputStream is = null;
				try {
					is = bufHttpEntity.getContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} else {
				bitmap = null;
			}
		} catch (Exception e) {
		} finally {
			
		}
		return bitmap;
	}

	/**
	 * Same request, Date-header capture and buffering as DownloadBannerFile(String, boolean), but
	 * returns the raw body bytes; null covers every failure and a negative length.
	 */
	public static byte[] DownloadImageFile(String urlString,
			boolean isHeadTimeSave) {
		byte[] abyteReturn = null;
		try {
			HttpGet httpRequest = null;
			try {
				httpRequest = new HttpGet(new URL(urlString).toURI());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = null;
			try {
				response = httpClient.execute(httpRequest);
				if (isHeadTimeSave) {
					Header[] head = response.getAllHeaders();
					for (int i = 0; i < head.length; i++) {
						if (head[i].getName().toUpperCase().equals("DATE")) {
							DataBeanClass.CONNECTION_TIME = Common
									.GetUTCtimeToLocaltime(Common
											.GetENGtimeToSimpleFormat(head[i]
													.getValue()));
							break;
						}
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity bufHttpEntity = null;
			try {
				bufHttpEntity = new BufferedHttpEntity(entity);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (bufHttpEntity.getContentLength() >= 0) {
				InputStream is = null;
				try {
					is = bufHttpEntity.getContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
				abyteReturn = readFromStream(is);
				is.close();
			} else {
				abyteReturn = null;
			}
		} catch (Exception e) {
		} finally {
			
		}
		return abyteReturn;
	}

	/**
	 * Drains the stream in 1024-byte reads into a growing buffer; null input gives null, and a
	 * read error stops the loop and returns the bytes read so far. The stream is not closed here,
	 * so the caller closes it.
	 */
	private static byte[] readFromStream(InputStream pInputStream) {
		if (pInputStream == null) {
			return null;
		}
		// 바이트 단위로 데이터를 읽어서 버퍼에 쓴다.
		int lBufferSize = 1024;
		byte[] lByteBuffer = new byte[lBufferSize];
		ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream(
				2048);

		while (true) {
			int lBytesRead;
			try {
				lBytesRead = pInputStream.read(lByteBuffer);
				if (lBytesRead == -1) {
					break;
				}
				lByteArrayOutputStream.write(lByteBuffer, 0, lBytesRead);
			} catch (Throwable e) {
				e.printStackTrace(System.out);
				break;
			}
		}
		return lByteArrayOutputStream.toByteArray();
	}

	/**
	 * Shows pd as an indeterminate spinner using the loading_ani_new drawable and closes it after
	 * 15000 ms even if the work is still running. The Handler binds to the calling thread's
	 * Looper, so this must run on a thread that has one, usually the UI thread.
	 */
	public static void WD_ProgressBar(Context context, final ProgressDialog pd,
			boolean cancelable) {
		pd.setIndeterminate(true);
		pd.setCancelable(cancelable);
		pd.setIndeterminateDrawable(context.getResources().getDrawable(
				R.anim.loading_ani_new));

		pd.show();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// cancel fires any OnCancelListener set on pd, so a listener also runs when the
				// timer closes the dialog.
				pd.cancel();
				if (pd != null)
					pd.dismiss();
			}
		}, 15000);
	}
	
	/**
	 * Shows the same spinner but always cancelable, whatever cancelable says, and with no timer,
	 * so it stays until dismissed in code or cancelled by the user.
	 */
	public static void WD_ProgressBar_Cloud(Context context, final ProgressDialog pd,
			boolean cancelable) {
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		pd.setIndeterminateDrawable(context.getResources().getDrawable(
				R.anim.loading_ani_new));

		pd.show();
	}

	/**
	 * Like WD_ProgressBar with an alert icon and the waitamoment message; autoCancelSec goes to
	 * postDelayed as milliseconds, so 3000 closes the dialog after three seconds. The same Looper
	 * rule applies.
	 */
	public static void WD_ProgressBar_new(Context context,
			final ProgressDialog pd, boolean cancelable, int autoCancelSec) {
		pd.setIndeterminate(true);
		pd.setCancelable(cancelable);
		pd.setIcon(R.drawable.alert_icon);
		pd.setIndeterminateDrawable(context.getResources().getDrawable(
				R.anim.loading_ani_new));

		pd.setMessage(context.getResources().getString(R.string.waitamoment));
		pd.show();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pd.cancel();
				pd.dismiss();
			}
		}, autoCancelSec);
	}

	/**
	 * Shows a one-button dialog titled with the app name whose button only dismisses it; context
	 * must be able to host a window, such as an Activity.
	 */
	public static void ShowAlert(Context context, String text) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(context.getString(R.string.app_name));
		alert.setMessage(text);
		alert.setPositiveButton(context.getString(R.string.Ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alert.show();
	}
	
	/**
	 * Fades view in from fully transparent to opaque over duration milliseconds; errors such as a
	 * null view are ignored.
	 */
	public static void AnimationAlpha(View view, int duration)
	{
		try{
			AnimationSet as = new AnimationSet(true);
			Animation alphaAnim = new AlphaAnimation(0, 1);
			alphaAnim.setDuration(duration);
			as.addAnimation(alphaAnim);
			
			alphaAnim.setDuration(duration);
			view.startAnimation(alphaAnim);
		}catch(Exception ex){}
		
	}

	/**
	 * Uploads the file at localFileUrl as a multipart POST with boundary "*****" and returns the
	 * reply as text, or null on any failure. The body is "--*****", a Content-Disposition line
	 * naming field uploadedfile, a blank line, the file bytes, then "--*****--", each line ended
	 * by CRLF.
	 */
	public String SetAttachFileSend(String serverAshxUrl, String localFileUrl) {
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		FileInputStream mFileInputStream = null;
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		InputStream is = null;
		String strResult = null;
		try {
			mFileInputStream = new FileInputStream(localFileUrl);
			URL connectUrl = new URL(serverAshxUrl);

			// open connection
			conn = (HttpURLConnection) connectUrl
					.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			// Use a post method.
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			// The reported filename drops the app's private files folder prefix, so
			// ".../files/a.jpg" is sent as "a.jpg"; a path outside that folder is sent whole.
			dos.writeBytes("Content-Disposition:form-data;name=\"uploadedfile\";filename=\""
					+ localFileUrl.replace("/data/data/com.norvilor.gaws/files/",
							"") + "\"" + lineEnd);
			dos.writeBytes(lineEnd);
			// The file is read in one call into a buffer sized by available(), so the whole upload
			// sits in memory at once.
			int bytesAvailable = mFileInputStream.available();
			int bufferSize = bytesAvailable;
			byte[] buffer = new byte[bufferSize];
			mFileInputStream.read(buffer, 0, bufferSize);
			dos.write(buffer, 0, bufferSize);
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			mFileInputStream.close();
			dos.flush();
			is = conn.getInputStream();
			StringBuffer b = new StringBuffer();
			for (int ch = 0; (ch = is.read()) != -1;) {
				b.append((char) ch);
			}
			strResult = b.toString();
			dos.close();
		} catch (Exception e) {
		} finally {
			try {
				if (mFileInputStream != null)
					mFileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (dos != null)
					dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}
		return strResult;
	}

	/**
	 * Posts params as a UTF-8 form with a fresh DefaultHttpClient and returns the body unless the
	 * status is 404, which gives null. Any exception is logged and then System.exit(0) ends the
	 * whole process, so a failure never returns to the caller.
	 */
	public static String GetPostSendHtml(String SERVER_URL, List params) {
		HttpPost request = new HttpPost(SERVER_URL);
		String strResult = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(request);
			URL oUrl = null;
			oUrl = new URL(SERVER_URL);
			// The request has already completed by this point; installTlsSocketFactory affects
			// later HttpsURLConnection use, and both branches read the reply in the same way.
			if (oUrl.getProtocol().toLowerCase().equals("https")) {
				installTlsSocketFactory();	
				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				} 
			} else {
				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				} 
			}
		} catch (Exception e) {
			Log.e("COMMON GetPostSendHtml :", e.getMessage());
			System.exit(0);
		} finally {
			
		}
		return strResult;
	}

	/**
	 * Maps the configured country: KR gives "1042", CN gives "2052" and any other "1033"; a
	 * failure returns null.
	 */
	public static String GetCultureCode(Context c) {
		String strResult = null;
		try {
			strResult = c.getResources().getConfiguration().locale.getCountry();
			if (strResult.equals("KR"))
				strResult = "1042";
			else if (strResult.equals("CN"))
				strResult = "2052";
			else
				strResult = "1033";

		} catch (Exception e) {
		} finally {
			
		}
		return strResult;
	}

	/**
	 * Returns the cached copy when one exists; otherwise downloads, caches and returns the fresh
	 * bitmap, which comes back even when saving fails. Failures, out-of-memory included, are
	 * logged only in debug mode and give null or the bitmap already loaded.
	 */
	public static Bitmap DownloadImageFileAndSaveToSdCard(String fileUrl) {
		Bitmap imgResutl = null;
		try {
			String strSdFilaName = Common.GetFileName(fileUrl);
			imgResutl = GetImageFileInSdCard(strSdFilaName);
			if (imgResutl == null) {
				imgResutl = GetLoadImageFromUrl(fileUrl);
				try {
					// With storage mounted, a null download makes the save throw
					// NullPointerException, caught just below, so nothing is cached and null is
					// returned.
					SetImageFileSaveInSdCard(imgResutl, strSdFilaName);
				} catch (NullPointerException en) {
					if (AppConfig.Debuage)
						Log.e("MyLog", "Common "
								+ en.getStackTrace()[0].getMethodName()
								+ "  ex:" + en.getMessage());
				} catch (OutOfMemoryError em) {
					if (AppConfig.Debuage)
						Log.e("MyLog", "Common "
								+ em.getStackTrace()[0].getMethodName()
								+ "  ex:" + em.getMessage());
					em.printStackTrace();
				} catch (Exception e) {
					if (AppConfig.Debuage)
						Log.e("MyLog", "Common "
								+ e.getStackTrace()[0].getMethodName()
								+ "  ex:" + e.getMessage());
				}
			}
		} catch (NullPointerException en) {
			if (AppConfig.Debuage)
				Log.e("MyLog", "Common  "
						+ en.getStackTrace()[0].getMethodName() + "  ex:"
						+ en.getMessage());
		} catch (OutOfMemoryError em) {
			if (AppConfig.Debuage)
				Log.e("MyLog", "Common "
						+ em.getStackTrace()[0].getMethodName() + "  ex:"
						+ em.getMessage());
			em.printStackTrace();
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("MyLog", "Common "
						+ e.getStackTrace()[0].getMethodName() + "  ex:"
						+ e.getMessage());
		}
		return imgResutl;
	}

	/**
	 * Derives the cache file name from an image URL: everything from "Images/" onward with "/"
	 * replaced by "_", e.g. ".../Images/a/b.png" gives "Images_a_b.png". Without "/Images/",
	 * indexOf gives -1, so the whole URL is kept and flattened, e.g. "x/y.png" gives "x_y.png".
	 * Blank input is returned as is.
	 */
	public static String GetFileName(String fileUrl) {
		String strFileName = fileUrl;
		try {
			if (IsStringEmpty(fileUrl))
				;
			else {
				strFileName = fileUrl.substring(fileUrl.indexOf("/Images/") + 1);
				strFileName = strFileName.replace("/", "_");
			}
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("MyLog", "Common GetFileName()" + e.getMessage());
		} finally {
			
		}
		return strFileName;
	}

	/**
	 * Overwrites the private FILE_NAME file with fileWrite encoded in the default charset. If the
	 * file cannot be opened, fos stays null and the write throws into the outer catch, so nothing
	 * is written and no error reaches the caller.
	 */
	public void SetFileWrite(Activity activity, String fileWrite) {
		FileOutputStream fos = null;
		try {
			try {
				fos = activity.openFileOutput(FILE_NAME,
						Context.MODE_PRIVATE);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			try {
				fos.write(fileWrite.getBytes());
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("MyLog", "Common GetFileName()" + e.getMessage());
		} finally {
			
		}
	}

	/**
	 * Returns the whole FILE_NAME file as text, or "" when it does not exist; each 1024-byte chunk
	 * is decoded separately with the default charset.
	 */
	public String GetFileRead(Activity activity) {
		FileInputStream stream = null;
		StringBuilder sb = null;
		try {
			byte[] buffer = new byte[1024];
			sb = new StringBuilder();
			try {
				stream = activity.openFileInput(FILE_NAME);
			} catch (FileNotFoundException e) {

			}
			if (stream != null) {
				while (true) {
					try {
						int len = stream.read(buffer);
						// read returns -1 at end of file, and len <= 0 ends the loop there.
						if (len <= 0)
							break;
						sb.append(new String(buffer, 0, len));
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				}
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("MyLog", "Common GetFileName()" + e.getMessage());
		} finally {
			
		}
		return sb.toString();
	}

	/**
	 * Loads fileName from the image cache folder when external storage is mounted, decoding at two
	 * bytes per pixel (RGB_565) and full size. A missing or unreadable file gives null, as does
	 * unmounted storage.
	 */
	public static Bitmap GetImageFileInSdCard(String fileName) {
		Bitmap img = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String extStorageDirectory = Environment
						.getExternalStorageDirectory().toString();
				String strFielPath = extStorageDirectory + SD_CARD_PATH
						+ fileName;
				BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inPreferredConfig = Bitmap.Config.RGB_565;
			    options.inPurgeable = true;
			    options.inSampleSize = 1;
				img = BitmapFactory.decodeFile(strFielPath,options);
				// Scaling to the decoded outWidth and outHeight leaves the size unchanged. When
				// the decode gave null, this call fails into the catch and img stays null.
				img = Bitmap.createScaledBitmap(img, options.outWidth, options.outHeight, true);
			}
		} catch (OutOfMemoryError em) {
			if (AppConfig.Debuage)
				Log.e("MyLog", "Common "
						+ em.getStackTrace()[0].getMethodName() + "  ex:"
						+ em.getMessage());
			em.printStackTrace();
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("MyLog", "Common GetImageFileInSdCard() ex:"
						+ e.getMessage());
		} finally {
			
		}
		return img;
	}

	/**
	 * Fetches url and decodes the body only for status 200, at RGB_565 and full size; any other
	 * status, a missing entity or an error gives null. I/O and state errors abort the request so
	 * its connection is released.
	 */
	public static Bitmap GetLoadImageFromUrl(String url) {
		HttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(url);
		Bitmap bmp = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		boolean recycleFlag = false;
		try {
			HttpResponse response = client.execute(getRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) { // 응답이 정상적이라면
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					try {
						inputStream = entity.getContent();
						// 복사를 위한 byteoutputstream을 만든다.
						ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
						outputStream = new BufferedOutputStream(dataStream,
								IO_BUFFER_SIZE);
						// The body is copied in IO_BUFFER_SIZE chunks into memory before decoding,
						// so decodeByteArray sees the complete image.
						copy(inputStream, outputStream);
						outputStream.flush();
						if (recycleFlag) {
							bmp.recycle();
							bmp = null;
							recycleFlag = false;
						}

						byte[] data = dataStream.toByteArray();
						if (recycleFlag) {
							bmp.recycle();
							bmp = null;
						}

						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.inSampleSize = 1;
						// inPurgeable lets older platforms reclaim the decoded pixel memory under
						// pressure; newer platforms ignore it.
						options.inPurgeable = true;
						bmp = BitmapFactory.decodeByteArray(data, 0,
								data.length, options);
						bmp = Bitmap.createScaledBitmap(bmp, options.outWidth,
								options.outHeight, true);
					} catch (OutOfMemoryError em) {
						if (AppConfig.Debuage)
							Log.e("RIVS",
									" "
											+ em.getStackTrace()[0]
													.getMethodName() + "  ex:"
											+ em.getMessage());
						em.printStackTrace();
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
						if (outputStream != null) {
							outputStream.close();
						}
						// consumeContent drains what is left of the entity so the client can
						// release its connection; it runs after both streams are closed.
						entity.consumeContent();
					}
				}
			}
		} catch (OutOfMemoryError em) {
			if (AppConfig.Debuage)
				Log.e("RIVS", " " + em.getStackTrace()[0].getMethodName()
						+ "  ex:" + em.getMessage());
			em.printStackTrace();
		} catch (IOException e) {
			getRequest.abort();
		} catch (IllegalStateException e) {
			getRequest.abort();
		} catch (Exception e) {
			getRequest.abort();
		} finally {
			
		}
		return bmp;
	}

	/**
	 * Copies until end of stream in IO_BUFFER_SIZE chunks; neither stream is flushed or closed
	 * here.
	 */
	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * Writes bm as PNG into the cache folder under imageName, creating the folder first, and
	 * returns true only when compress, flush and close all complete. Unmounted storage gives false
	 * without writing.
	 */
	public static boolean SetImageFileSaveInSdCard(Bitmap bm, String imageName) {
		boolean bResult = false;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String extStorageDirectory = Environment
						.getExternalStorageDirectory().toString();
				// 설정한 PATH를 최종으로 사용하기 위해 사용하는 변수
				String strDirectoryPath = (extStorageDirectory + SD_CARD_PATH);
				File file = new File(strDirectoryPath, "/" + imageName);
				File mkdirF = new File(strDirectoryPath);
				if (!mkdirF.isDirectory()) {
					mkdirF.mkdirs();

				}
				OutputStream outStream = null;
				outStream = new FileOutputStream(file);
				try {
					// PNG is lossless, so the quality value 100 does not change the output.
					bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					outStream.flush();
					outStream.close();
					bResult = true;
				} finally {
					if (!bResult) {
						try {
							outStream.close();
						} catch (IOException e) {
						}
						file.delete();
					}
				}
			}
		} catch (FileNotFoundException e) {
			if (AppConfig.Debuage)
				Log.e("MyLog",
						"Common SetImageFileSaveInSdCard() FileNotFoundException ex:"
								+ e.getMessage());
		} catch (OutOfMemoryError em) {
			if (AppConfig.Debuage)
				Log.e("MyLog", "Common "
						+ em.getStackTrace()[0].getMethodName() + "  ex:"
						+ em.getMessage());
		} catch (IOException e) {
			if (AppConfig.Debuage)
				Log.e("MyLog",
						"Common SetImageFileSaveInSdCard() IOException ex:"
								+ e.getMessage());
		} finally {
			
		}
		return bResult;
	}

	public static String GetThumbnailFileFormat(String fileName) {
		String strFileName = fileName;
		try {
			if (IsStringEmpty(fileName))
				;
			else {
				String strFor = "_thumbnail";
				int nLastPos = fileName.lastIndexOf(".");
				strFileName = fileName.substring(nLastPos);
				String strHeadName = fileName.substring(0, nLastPos);
				strFileName = strHeadName + strFor + strFileName;
				if (!strFileName.contains("http://") && !strFileName.contains("https://")) {
					strFileName = "http://" + strFileName;
				}

			}
		} catch (Exception e) {
			strFileName = fileName;
		}
		return strFileName;
	}

	/**
	 * Hides the soft keyboard using the application window token of etxt; failures are only
	 * printed.
	 */
	public static void SetHideInputIMM(Context context, EditText etxt) {
		try {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					etxt.getApplicationWindowToken(),
					0);

		} catch (Exception e) {
			try {
				throw e;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Opens or creates depi_rivs.db, reads columnIndex from every row of the Enviroment table and
	 * returns true only if the last row holds "T". An empty table, a missing column or a null
	 * value all give false.
	 */
	public static boolean GetLayerManual_disable(Context context,
			String columnIndex) {
		boolean bResult = false;
		String strCheck = "";
		SQLiteDatabase Database = null;
		Cursor cursor = null;
		try {
			Database = context.openOrCreateDatabase("depi_rivs.db",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
			Database.setLocale(Locale.getDefault());
			Database.setLockingEnabled(true);
			// setVersion writes the database's user version on each call, so every open here
			// leaves it at 3.
			Database.setVersion(3);
			cursor = Database.query("Enviroment", null, null, null, null, null,
					null);
			cursor.moveToFirst();
			// The loop keeps overwriting strCheck, so only the last row's value decides the
			// result.
			while (!cursor.isAfterLast()) {
				strCheck = cursor.getString(cursor.getColumnIndex(columnIndex));
				cursor.moveToNext();
			}
			if (strCheck.equals("T")) {
				bResult = true;
			}

		} catch (Exception e) {
			bResult = false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (Database != null && Database.isOpen()) {
				Database.close();
			}
		}
		return bResult;
	}

	/**
	 * Sets columnIndex to "T" on every row of Enviroment, or inserts one row when the table is
	 * empty; errors are ignored, so the caller cannot tell whether the write happened.
	 */
	public static void SetLayerManual_disable(Context context, String columnIndex) {
		SQLiteDatabase Database = null;
		Cursor cursor = null;
		try {
			Database = context.openOrCreateDatabase("depi_rivs.db",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
			Database.setLocale(Locale.getDefault());
			Database.setLockingEnabled(true);
			Database.setVersion(3);
			cursor = Database.query("Enviroment", null, null, null, null, null,
					null);
			ContentValues values = new ContentValues();
			values.put(columnIndex, "T");
			if (cursor.getCount() > 0) {

				Database.update("Enviroment", values, null, null);
			} else {
				Database.insert("Enviroment", null, values);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (Database != null && Database.isOpen()) {
				Database.close();
			}
		}
	}

	/**
	 * Turns a UTC "yyyy-MM-dd HH:mm:ss" string into relative text: more than 15 whole days old
	 * shows the local date in R.string.yyyyMMdd, otherwise the largest non-zero unit among days,
	 * hours and minutes with its suffix, else R.string.just. For 90 minutes ago, diffDays is 0 and
	 * diffHours is 1, giving "1" plus hoursago. A time in the future gives negative counts, such
	 * as -2 hours. Input that cannot be converted is returned unchanged.
	 */
	public static String DateConverter(Context context, String text) {
		Date past = null;
		String strReturn = null;
		try {
			// 현재 시각
			Date future = new Date();
			// The UTC string is first turned into local text and then parsed in the default zone,
			// so past is the right instant; a null from the conversion makes the parse throw into
			// the catch.
			past = stringToDate(GetUTCtimeToLocaltime(text),
					"yyyy-MM-dd HH:mm:ss");
			long now = System.currentTimeMillis(); /* 현재시간을 msec으로 구한다. */

			final Date today = new Date(now);
			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			cal1.setTime(past);
			cal2.setTime(today);

			long a = cal1.getTimeInMillis();
			long b = cal2.getTimeInMillis();
			long diff = b - a;

			long seconds = diff / 1000;
			// 처음 데이터와 기준 데이터간의 분(minute) 수를 구함
			long diffMinutes = diff / (60 * 1000);
			// 처음 데이터와 기준 데이터간의 시간(hour) 수를 구함
			long diffHours = diff / (60 * 60 * 1000);
			// 처음 데이터와 기준 데이터간의 일(day) 수를 구함
			long diffDays = diff / (24 * 60 * 60 * 1000);
			// Division truncates toward zero, so 23 hours 59 minutes still counts as 0 days and
			// falls through to the hours branch.
			if (diffDays > 15)
				strReturn = dateToString(past, context.getResources()
						.getString(R.string.yyyyMMdd));
			else if (diffDays != 0)
				strReturn = diffDays
						+ context.getResources().getString(R.string.daysago);
			else if (diffHours != 0)
				strReturn = diffHours
						+ context.getResources().getString(R.string.hoursago);
			else if (diffMinutes != 0)
				strReturn = diffMinutes
						+ context.getResources().getString(R.string.minutesago);
			else
				strReturn = context.getResources().getString(R.string.just);
		} catch (Exception e) {
			strReturn = text;
			e.printStackTrace();
		}
		return strReturn;
	}

	/**
	 * Maps the UI language: codes containing "ko", "zh" or "ja" give "1042", "2052" or "1041",
	 * anything else gives "1033", which is also the result on failure. InsertMemberOperationLog
	 * sends this value with each entry.
	 */
	public static String GetLanCode(Context con) {
		String strResult = "1033";
		try {		
			Locale locale = con.getResources().getConfiguration().locale;
			String strLanCode = locale.getLanguage();
			if (strLanCode.contains("ko"))
				strResult = "1042";
			else if (strLanCode.contains("zh"))
				strResult = "2052";
			else if (strLanCode.contains("ja")) {
				strResult = "1041";
			} else
				strResult = "1033";

		} catch (Exception e) {
		} finally {
			
		}
		return strResult;
	}

	/**
	 * Decodes resource resId at RGB_565 and full size and shows it in imageView; errors are
	 * printed and leave the view unchanged.
	 */
	protected void SetDrawBigImage(Context c, ImageView imageView, int resId) {
		Bitmap src = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inPreferredConfig = Bitmap.Config.RGB_565;
		    options.inSampleSize = 1;
		    options.inPurgeable = true;
		    src = BitmapFactory.decodeResource(c.getResources(), resId, options); 
		    Bitmap resize = Bitmap.createScaledBitmap(src, options.outWidth, options.outHeight, true);
		    imageView.setImageBitmap(resize);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reads columnName from ClientUniqueInfo and returns false only when the last row holds "F";
	 * an empty table, a null value or any error gives true. Errors are caught, so nothing is
	 * thrown despite the throws clause.
	 */
	public static boolean GetGCMData_disable(Context context, String columnName)
			throws Exception {
		boolean bResult = true;
		String strCheck = "";
		SQLiteDatabase Database = null;
		Cursor cursor = null;
		try {
			Database = context.openOrCreateDatabase("depi_rivs.db",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
			Database.setLocale(Locale.getDefault());
			Database.setLockingEnabled(true);
			Database.setVersion(3);
			cursor = Database.query("ClientUniqueInfo", null, null, null, null,
					null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				strCheck = cursor.getString(cursor.getColumnIndex(columnName));
				cursor.moveToNext();
			}
			if (strCheck.equals("F")) {
				bResult = false;
			}

		} catch (Exception e) {
			bResult = true;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (Database != null && Database.isOpen()) {
				Database.close();
			}
		}
		return bResult;
	}

	/**
	 * Writes Value into columnName on every row of ClientUniqueInfo, or inserts one row when the
	 * table is empty; errors are ignored.
	 */
	public static void SetGCMData_disable(Context context, String columnName,
			String Value) throws Exception {
		SQLiteDatabase Database = null;
		Cursor cursor = null;
		try {
			Database = context.openOrCreateDatabase("depi_rivs.db",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
			Database.setLocale(Locale.getDefault());
			Database.setLockingEnabled(true);
			Database.setVersion(3);
			cursor = Database.query("ClientUniqueInfo", null, null, null, null,
					null, null);
			ContentValues values = new ContentValues();
			values.put(columnName, Value);
			if (cursor.getCount() > 0) {

				Database.update("ClientUniqueInfo", values, null,
						null);
			} else {
				Database.insert("ClientUniqueInfo", null, values);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (Database != null && Database.isOpen()) {
				Database.close();
			}
		}
	}

	/**
	 * Returns true only when the last row of ClientUniqueInfo holds "T" in columnName; an empty
	 * table or an error gives false.
	 */
	public static boolean CheckViewerPayment_disable(Context context,
			String columnName) {
		boolean bResult = false;
		String strCheck = "";
		SQLiteDatabase Database = null;
		Cursor cursor = null;
		try {
			Database = context.openOrCreateDatabase("depi_rivs.db",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
			Database.setLocale(Locale.getDefault());
			Database.setLockingEnabled(true);
			Database.setVersion(3);
			cursor = Database.query("ClientUniqueInfo", null, null, null, null,
					null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				strCheck = cursor.getString(cursor.getColumnIndex(columnName));
				cursor.moveToNext();
			}
			if (strCheck.equals("T")) {
				bResult = true;
			}

		} catch (Exception e) {
			bResult = false;
		} finally {
			if (!cursor.isClosed()) {
				cursor.close();
			}
			if (Database.isOpen()) {
				Database.close();
			}
		}
		return bResult;
	}

	/**
	 * Returns the API level of the running platform.
	 */
	public static int CheckSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Returns the raw value of columnName in the last row of ClientUniqueInfo, or "" when the
	 * table is empty. Unlike its neighbours it rethrows errors, after the finally has closed the
	 * cursor and database.
	 */
	public static String GetSQLITEData_disable(Context context, String columnName)
			throws Exception {
		String strCheck = "";
		SQLiteDatabase Database = null;
		Cursor cursor = null;
		try {
			Database = context.openOrCreateDatabase("depi_rivs.db",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
			Database.setLocale(Locale.getDefault());
			Database.setLockingEnabled(true);
			Database.setVersion(3);
			cursor = Database.query("ClientUniqueInfo", null, null, null, null,
					null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				strCheck = cursor.getString(cursor.getColumnIndex(columnName));
				cursor.moveToNext();
			}

		} catch (Exception e) {
			throw e;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (Database != null && Database.isOpen()) {
				Database.close();
			}
		}
		return strCheck;
	}

	/**
	 * Records atc in AppConfig.arrActivity once; null, or an activity already present by equals,
	 * is skipped.
	 */
	public static void SetActivityData(Activity atc) {

		if (atc != null && !AppConfig.arrActivity.contains(atc)) {
			AppConfig.arrActivity.add(atc);
		}
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException when pkgName is not installed, which is mapped
	 * to false.
	 */
	public static boolean CheckPackageInstalled(Context ctx, String pkgName) {
	    try {
	        ctx.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	        return false;
	    }
	    return true;
	}

	/**
	 * Finishes the activity held in DataBeanClass.FINISH_ACTIVITY, if any, before a menu opens a
	 * new screen. The reference is not cleared, and any error, out-of-memory included, is ignored.
	 */
	private static void SetCleaner() {
		try {

			if (DataBeanClass.FINISH_ACTIVITY != null) {
				DataBeanClass.FINISH_ACTIVITY.finish();
			}
		} catch (OutOfMemoryError | Exception e) {
		} finally {

		}
	}

	/**
	 * Handles option menu item ids 1 to 6: each logs its code on a new thread, since the log is a
	 * network call and must stay off the UI thread, then finishes FINISH_ACTIVITY and starts the
	 * target screen. Ids 2, 3 and 4 need a stored member id; without one a dialog offers the login
	 * screen. Other ids do nothing, and true is always returned so the event counts as handled.
	 */
	public static boolean GoMenu(Context ctx, MenuItem item) {

		try {
			switch (item.getItemId()) {
			case 1:
				new Thread(new Runnable() {

					@Override
					public void run() {
						InsertMemberOperationLog(ctx, "LMHM", "");
					}
				}).start();
				SetCleaner();
				Intent hm = new Intent(ctx, SubMain.class);
				ctx.startActivity(hm);
				break;
			case 2:
				new Thread(new Runnable() {

					@Override
					public void run() {
						InsertMemberOperationLog(ctx, "LMCV", "");
					}
				}).start();
				SetCleaner();
				// Login state is the stored member id, where empty or whitespace means logged out;
				// the log thread has already started, so the login prompt path is logged too.
				if (!IsStringEmpty(PreferencesInfo.GetPreferences(
						DataBeanClass.MEMBER_ID, ctx))) {

					Intent cv = new Intent(ctx, CloudViewerMain.class);
					ctx.startActivity(cv);
				}

				else {
					AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
					alert.setTitle(ctx.getString(R.string.app_name));
					alert.setMessage(ctx
							.getString(R.string.CommonCanUseLogin));
					alert.setPositiveButton(ctx.getString(R.string.Ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent(ctx,
											MemberLogin.class);
									ctx.startActivity(intent);
								}
							});
					alert.setIcon(R.drawable.icon);
					alert.show();
				}
				break;
			case 3:
				new Thread(new Runnable() {

					@Override
					public void run() {
						InsertMemberOperationLog(ctx, "LMMP", "");
					}
				}).start();
				SetCleaner();
				if (!IsStringEmpty(PreferencesInfo.GetPreferences(
						DataBeanClass.MEMBER_ID, ctx))) {
					Intent mp = new Intent(ctx, MyPage_Main.class);
					ctx.startActivity(mp);
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
					alert.setTitle(ctx.getString(R.string.app_name));
					alert.setMessage(ctx
							.getString(R.string.CommonCanUseLogin));
					alert.setPositiveButton(ctx.getString(R.string.Ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent(ctx,
											MemberLogin.class);
									ctx.startActivity(intent);
								}
							});
					alert.setIcon(R.drawable.icon);
					alert.show();
				}
				break;
			case 4:
				new Thread(new Runnable() {

					@Override
					public void run() {
						InsertMemberOperationLog(ctx, "LMFB", "");
					}
				}).start();
				SetCleaner();
				if (!IsStringEmpty(PreferencesInfo.GetPreferences(
						DataBeanClass.MEMBER_ID, ctx))) {
					Intent fb = new Intent(ctx, FeedbackMain.class);
					ctx.startActivity(fb);
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
					alert.setTitle(ctx.getString(R.string.app_name));
					alert.setMessage(ctx
							.getString(R.string.CommonCanUseLogin));
					alert.setPositiveButton(ctx.getString(R.string.Ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent(ctx,
											MemberLogin.class);
									ctx.startActivity(intent);
								}
							});
					alert.setIcon(R.drawable.icon);
					alert.show();
				}
				break;
			case 5:
				new Thread(new Runnable() {

					@Override
					public void run() {
						InsertMemberOperationLog(ctx, "LMCC", "");
					}
				}).start();
				SetCleaner();
				Intent cc = new Intent(ctx, CustomerCenterMain.class);
				ctx.startActivity(cc);
				break;
			case 6:
				new Thread(new Runnable() {

					@Override
					public void run() {
						InsertMemberOperationLog(ctx, "LMST", "");
					}
				}).start();
				SetCleaner();
				Intent st = new Intent(ctx, SettingMain.class);
				ctx.startActivity(st);
				break;
			}
		} catch (Exception e) {
		} finally {
			
		}
		return true;
	}

	/**
	 * Writes an error report on a background thread: a header with the time, class and method,
	 * then ex, logged under tag "MA" and saved by SetFileWrite as "Error_" plus a 14-digit
	 * yyyyMMddHHmmss stamp plus ".txt". Two reports in the same second share a name, and the later
	 * one replaces the earlier.
	 */
	public static void SetErrorLog(String className, String methode, String ex) {
		try {
			new Thread(new Runnable() {
				public void run() {
					try {
						StringBuilder sb = new StringBuilder();
						long now = System.currentTimeMillis(); /*
															 * 현재시간을 msec으로
															 * 구한다.
															 */
						final Date date = new Date(now);
						// "hh" is the 12-hour clock with no AM/PM marker, while the file name uses
						// 24-hour "HH", so 15:00 shows as 03 in the header and 15 in the name.
						SimpleDateFormat sdNow = new SimpleDateFormat(
								"yyyy-MM-dd hh:mm:ss");
						String strCurrentTime = sdNow.format(date);
						SimpleDateFormat sdFile = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						String strFileTime = sdFile.format(date);
						sb.append("### [" + strCurrentTime + "] ###");
						sb.append("Class : " + className + "  Methode : "
								+ methode + "\r\n ");
						sb.append(ex);
						sb.append("###########################");
						Log.e("MA", sb.toString());
						SetFileWrite(sb.toString(), "Error_" + strFileTime
								+ ".txt");
					} catch (Exception e) {
					}
				}
			}).start();
		} catch (Exception e) {
		} finally {

		}
	}

	/**
	 * Writes under external storage at /android/data/com.norvilor.agent4wd/Log, creating the directory
	 * if needed, and overwrites a file of the same name. Nothing is written when storage is not
	 * mounted.
	 */
	public static void SetFileWrite(String fileWrite, String fileName) {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String extStorageDirectory = Environment
						.getExternalStorageDirectory().toString();
				// 설정한 PATH를 최종으로 사용하기 위해 사용하는 변수
				String strDirectoryPath = extStorageDirectory
						+ "/android/data/com.norvilor.agent4wd" + "/Log";
				File mkdirF = new File(strDirectoryPath);
				if (!mkdirF.isDirectory()) {
					mkdirF.mkdirs();

				}
				// If the folder still does not exist, makeFile returns null and the stream
				// constructor throws into the catch, so nothing is written.
				File file = makeFile(mkdirF, strDirectoryPath + "/"
						+ fileName);
				FileOutputStream outStream = null;
				outStream = new FileOutputStream(file);
				outStream.write(fileWrite.getBytes());
				outStream.flush();
				outStream.close();
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e1) {
				if (AppConfig.Debuage)
					Log.e("MyLog", "Common GetFileName()" + e1.getMessage());
			}
		} finally {
			
		}
	}

	/**
	 * Returns a File for file_path, creating it empty when it does not exist, or null when dir is
	 * not a directory; a failed create is only printed and the File is still returned.
	 */
	private static File makeFile(File dir, String file_path) {
		File file = null;
		if (dir.isDirectory()) {
			file = new File(file_path);
			if (file != null && !file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * Sends "MT=mt&PV=pv" through SendHtmlPage and retries while the reply is blank; mt and pv go
	 * in as given, so they must already be URL-encoded. The result is the first non-blank reply,
	 * or "" after the last retry; with WHILE_COUNT at 3 that is one first try and four retries,
	 * five calls in all.
	 */
	public static String GetWebData(String serverUrl, String mt, String pv,
			Context context) {
		String strResult = null;
		try {
			String query = "MT=%s&PV=%s";
			String strQuery = String.format(query, mt, pv);
			String strJson = Common.SendHtmlPage(serverUrl, strQuery, true);
			int nCnt = 0;
			while (Common.IsStringEmpty(strJson)) {
				strJson = Common.SendHtmlPage(serverUrl, strQuery, true);
				nCnt++;
				if (!Common.IsStringEmpty(strJson))
					break;
				else if (nCnt > AppConfig.WHILE_COUNT) {
					break;
				}
			}
			strResult = strJson;
		} catch (Exception e) {
		} finally {
			
		}
		return strResult;
	}

	/**
	 * Reformats date from one pattern to another in the default zone; text that fails to parse is
	 * replaced by the current time, so a parse failure is not reported to the caller.
	 */
	public static String GetFromatDate(String date, String fromFormatString,
			String toFormatString) {
		SimpleDateFormat fromFormat = new SimpleDateFormat(fromFormatString);
		SimpleDateFormat toFormat = new SimpleDateFormat(toFormatString);
		Date fromDate;
		try {
			fromDate = fromFormat.parse(date);
		} catch (ParseException e) {
			fromDate = new Date();
		}
		return toFormat.format(fromDate);
	}

	/**
	 * Splits an image packet: bytes 0-3 give the header length N as a little-endian int, 4-53 a
	 * 50-byte member id, 54-61 a little-endian long, 62-65 four text bytes, and the image runs
	 * from N to the end. Returns {bitmap, the long as decimal text, the four bytes as text, member
	 * id}; slots are filled in the order 3, 1, 2, 0, so a failure part way leaves the later ones
	 * null.
	 */
	public static Object[] ConvertFileWithoutData(byte[] imageData) {
		Object[] aobjReturn = new Object[4];
		try {
			byte[] abyteInfoLength = new byte[4];
			System.arraycopy(imageData, 0, abyteInfoLength, 0,
					abyteInfoLength.length);
			int nFileInfoLength = Common.ByteToInt(abyteInfoLength);
			byte[] abyteMemberId = new byte[50];
			System.arraycopy(imageData, 4, abyteMemberId, 0,
					abyteMemberId.length);
			// Text fields are decoded with the default charset and keep any padding bytes, such as
			// trailing zeros, so callers trim them as needed.
			String strMemberId = new String(abyteMemberId);
			aobjReturn[3] = strMemberId;
			byte[] abyteCreateDate = new byte[8];
			System.arraycopy(imageData, 54, abyteCreateDate, 0,
					abyteCreateDate.length);
			aobjReturn[1] = Long.toString(Common.ByteToLong(abyteCreateDate));
			byte[] abyteCamNQuality = new byte[4];
			System.arraycopy(imageData, 62, abyteCamNQuality, 0,
					abyteCamNQuality.length);
			String strCamNQuality = new String(abyteCamNQuality);
			aobjReturn[2] = strCamNQuality;
			// If N exceeds the packet length the array size is negative; the exception is logged
			// in debug mode and slot 0 stays null.
			byte[] abyteNewFile = new byte[(imageData.length - nFileInfoLength)];
			System.arraycopy(imageData, nFileInfoLength, abyteNewFile, 0,
					abyteNewFile.length);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// inSampleSize 2 halves width and height, so a 640x480 image decodes to 320x240 with a
			// quarter of the memory.
			options.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeByteArray(abyteNewFile, 0,
					abyteNewFile.length, options);
			aobjReturn[0] = bitmap;
		} catch (OutOfMemoryError memErr) {
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e(AppConfig.Tag, e.getStackTrace()[0].getMethodName()
						+ "  ex:" + e.getMessage());
		} finally {
		}
		return aobjReturn;
	}

	/**
	 * Assembles four bytes little-endian with value[0] lowest; masking the lower three stops sign
	 * extension, and the top byte needs no mask because shifting by 24 drops its extended bits.
	 * Example: {0x10, 0x01, 0x00, 0x00} gives 0x0110, which is 272.
	 */
	public static int ByteToInt(byte[] value) {
		return value[3] << 24 | (value[2] & 0xff) << 16
				| (value[1] & 0xff) << 8 | (value[0] & 0xff);
	}

	/**
	 * Reads the first eight bytes as a little-endian long; a shorter array throws
	 * BufferUnderflowException.
	 */
	public static long ByteToLong(byte[] value) {
		ByteBuffer buffer = ByteBuffer.wrap(value);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		return buffer.getLong();
	}

	/**
	 * Sends one operation log entry unless AppConfig.ActionLogYN is "N". PV is the member id,
	 * login type, "AP", GetLanCode, codeKey, selectionValue and the stored VIEWER_UNIQUE_INFO,
	 * joined by the token "|`|"; login type is "GT" when no member id is stored, otherwise the
	 * stored LOGIN_TYPE. It blocks on the network, so callers start it on a new thread.
	 */
	public static void InsertMemberOperationLog(Context context,
			String codeKey, String selectionValue) {
		try
		{
			if (AppConfig.ActionLogYN.equals("N"))
				return;
			StringBuilder sbQuery = new StringBuilder();
			String strLoginType = "GT";
			String strRegistType = "AP";
			if(!IsStringEmpty(PreferencesInfo.GetPreferences(
					DataBeanClass.MEMBER_ID, context)))
				strLoginType = PreferencesInfo
					.GetPreferences("LOGIN_TYPE", context);
			String strUrl = AppConfig.srtDomain[1];
			String query = "MT=%s&PV=%s";
			String strToken = "|`|";
			String strQuery = String.format(
				query,
				"InsertMemberOperationLog",
				sbQuery.append(PreferencesInfo.GetPreferences(
					DataBeanClass.MEMBER_ID, context))
				.append(strToken).append(strLoginType).append(strToken)
				.append(strRegistType).append(strToken)
				.append(Common.GetLanCode(context)).append(strToken)
				.append(codeKey).append(strToken).append(selectionValue)
				.append(strToken)
				.append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", context)));
			int nCnt =0;
			// Uses the same retry count as GetWebData; the reply is not otherwise used and errors
			// are ignored.
			String strJson = Common.SendHtmlPage(strUrl, strQuery, true);
			while (Common.IsStringEmpty(strJson)) {
				strJson = Common.SendHtmlPage(strUrl, strQuery, true);				
				nCnt++;
				if (!Common.IsStringEmpty(strJson))
					break;
				else if(nCnt > AppConfig.WHILE_COUNT){
					AlertDialog.Builder alert = new AlertDialog.Builder(
							context);
				alert.setTitle(context.getString(R.string.app_name));
				alert.setMessage(context
						.getString(R.string.InfoConnectionError));
				alert.setPositiveButton(
						context.getString(R.string.Ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alert.setIcon(R.drawable.icon);
				break;
				}
			}
			if(IsStringEmpty(strJson)){
				
			}
		}catch(Exception e)
		{
			
		}
		finally{
			
		}
	}

	/**
	 * Shows msg in the custom menu_toast layout centred on screen for duration. Inflating needs an
	 * Activity; any other context fails the cast and falls back to a plain long toast with the
	 * same text.
	 */
	public static void ShowToast(Context context, String msg, int duration) {
		try {
			View toastRoot = ((Activity) context).getLayoutInflater().inflate(
					R.layout.menu_toast, null);
			TextView tv = (TextView) toastRoot.findViewById(R.id.toasttext);
			tv.setText(msg);
			Toast toast = new Toast(context);
			toast.setDuration(duration);
			toast.setView(toastRoot);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (Exception e) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Like ShowToast but reuses toast when one is given. Java passes the reference by value, so a
	 * Toast created here for a null argument is not handed back, and each such call makes a new
	 * one.
	 */
	public static void ShowRecycleToast(Context context, Toast toast, String msg, int duration) {
		try {
			View toastRoot = ((Activity) context).getLayoutInflater().inflate(
					R.layout.menu_toast, null);
			TextView tv = (TextView) toastRoot.findViewById(R.id.toasttext);
			tv.setText(msg);
			if(toast == null)
				toast = Toast.makeText(context, null, duration);
			toast.setDuration(duration);
			toast.setView(toastRoot);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (Exception e) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
	

	/**
	 * Uses the cached AGENT_KEY first; empty text or the literal "null" counts as missing. It then
	 * tries getDeviceId, then ANDROID_ID, and caches the first non-empty value. If getDeviceId
	 * throws, e.g. without phone-state permission, ANDROID_ID is taken.
	 */
	public static String GetDeviceId(Context con){
		String strMobileAgentKey = null;
		try {		
			strMobileAgentKey = PreferencesInfo
					.GetPreferences("AGENT_KEY",con);
			if (IsStringEmpty(strMobileAgentKey)
					|| strMobileAgentKey.equals("null")) {
					TelephonyManager telephonyManager = (TelephonyManager) con
							.getSystemService(Context.TELEPHONY_SERVICE);
					try {
						strMobileAgentKey = telephonyManager.getDeviceId();
					} catch (SecurityException e) {
					}
					if (IsStringEmpty(strMobileAgentKey))
						strMobileAgentKey = Settings.Secure.getString(
								con.getApplicationContext()
										.getContentResolver(),
								Settings.Secure.ANDROID_ID);
				if (IsStringEmpty(strMobileAgentKey)
						|| strMobileAgentKey.equals("null")) {

				} else {
					PreferencesInfo
					.SavePreferences(
							"AGENT_KEY",
							strMobileAgentKey,
							con);
				}
			}
		} catch (RuntimeException e) {
			// Errors are reported through SetErrorLog only in debug mode, and the key found so
			// far, possibly null, is returned.
			if (AppConfig.Debuage){
				SetErrorLog(con.getClass().getName(), "GetMobileAgentKey RuntimeException ",
						e.toString());
			}
		} catch (Exception e) {
			if (AppConfig.Debuage){
				SetErrorLog(con.getClass().getName(), "GetMobileAgentKey", e.toString());
			}
		} finally {
		}
		return strMobileAgentKey;
	}
	
	/**
	 * Opens the screen for slide menu ids 1 to 8, 10 or 11 with a slide-in transition; most ids
	 * also log a code on a new thread, but ids 1 and 3 do not, and every id except 10 first
	 * finishes FINISH_ACTIVITY. ctx must be an Activity for the transition; otherwise the cast
	 * throws after the new screen has started and the exception is caught. Returns true for every
	 * id, unknown ones included.
	 */
	public static boolean SetSlideMenuEvent(Context preCtx, int menuId)
	{
		final Context ctx = preCtx;
		Exception e = null;
		switch(menuId)
		{
		case 1:
			try {
				SetCleaner();
				Intent intent =  new Intent(ctx, PublicScreenList_new.class);
				ctx.startActivity(intent);
				((Activity)ctx).overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);	
			} catch (Exception ex) {		
				e = ex;
			}
			break;
		case 2:
			try {
				new Thread(new Runnable() {

					@Override
					public void run() {
						InsertMemberOperationLog(ctx, "LMMP", "");
					}
				}).start();
				SetCleaner();
				Intent intent =  new Intent(ctx, MyPage_Main.class);
				ctx.startActivity(intent);
				((Activity)ctx).overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);	
			} catch (Exception ex) {		
				e = ex;
			}
			break;
		case 3:
			try {
				SetCleaner();
				Intent intent =  new Intent(ctx, Premium.class);
				ctx.startActivity(intent);
				((Activity)ctx).overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);	
			} catch (Exception ex) {		
				e = ex;
			}
			break;
		case 4:
			try {
				new Thread(new Runnable() {

					@Override
					public void run() {
						InsertMemberOperationLog(ctx, "LMCV", "");
					}
				}).start();
				SetCleaner();
				Intent intent =  new Intent(ctx, CloudViewerMain.class);
				ctx.startActivity(intent);
				((Activity)ctx).overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);	
			} catch (Exception ex) {		
				e = ex;
			}
			break;
		case 5:
			try {
				new Thread(new Runnable() {

					@Override
					public void run() {
						InsertMemberOperationLog(ctx, "LMCC", "");
					}
				}).start();
				SetCleaner();
				Intent intent =  new Intent(ctx, CustomerCenterMain.class);
				ctx.startActivity(intent);
				((Activity)ctx).overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);	
			} catch (Exception ex) {		
				e = ex;
			}
			break;
		case 6:
			try {
				new Thread(new Runnable() {

					@Override
					public void run() {
						InsertMemberOperationLog(ctx, "LMST", "");
					}
				}).start();
				SetCleaner();
				Intent intent =  new Intent(ctx, SettingMain.class);
				ctx.startActivity(intent);
				((Activity)ctx).overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);	
			} catch (Exception ex) {		
				e = ex;
			}
			break;
		case 7:
			try {
				new Thread(new Runnable() {

					@Override
					public void run() {
						InsertMemberOperationLog(ctx, "LMHT", "");
					}
				}).start();
				SetCleaner();
				Intent intent =  new Intent(ctx, Usage.class);
				ctx.startActivity(intent);
				((Activity)ctx).overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);	
			} catch (Exception ex) {		
				e = ex;
			}
			break;
		case 8:
			try {
				new Thread(new Runnable() {

					@Override
					public void run() {
						InsertMemberOperationLog(ctx, "LMRC", "");
					}
				}).start();
				SetCleaner();
				Intent intent =  new Intent(ctx, Introduce.class);
				ctx.startActivity(intent);
				((Activity)ctx).overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);	
			} catch (Exception ex) {		
				e = ex;
			}
			break;
		case 10:
			try{
				new Thread(new Runnable() {

					@Override
					public void run() {
						InsertMemberOperationLog(ctx, "LIUP", "");			
					}
				}).start();
				try{	  
					 // Opens the app's store page through a market: URI; with no app to handle it
					 // startActivity throws, and the error is only logged in debug mode.
					 Uri uri = Uri.parse("market://details?id=com.norvilor.gaws");  
					 Intent i = new Intent(Intent.ACTION_VIEW, uri);  
					 ctx.startActivity(i);  
				}catch(Exception ex)
				{
					if (AppConfig.Debuage)
						Log.e("RIVS", "err" + ex.getMessage());
				}
			}catch(Exception ex)
			{
				e = ex;				
			}
			
			break;
		case 11:
			try {
				new Thread(new Runnable() {

					@Override
					public void run() {
						InsertMemberOperationLog(ctx, "LMSP", "");
					}
				}).start();
				SetCleaner();
				Intent intent =  new Intent(ctx, WatchdoingMall.class);
				ctx.startActivity(intent);
				((Activity)ctx).overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
				
				
			} catch (Exception ex) {
				e = ex;
			}
			break;
		}
		
		return true;
	}
	
	/**
	 * Returns the MD5 of s in lowercase hex, taking bytes from the default charset. BigInteger
	 * drops leading zeros, so a digest starting with 0x0f yields text starting with "f" and
	 * shorter than 32 characters.
	 */
	public static String getMD5Hash(String s) {
		String hash = null;
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(s.getBytes());
			hash = new BigInteger(1, m.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hash;
	}
	
	/**
	 * Sorts arrList in natural order in place when isAsd is true; when false it only reverses the
	 * current order, which is descending only if the list was ascending. A null isAsd throws on
	 * unboxing and the list comes back unchanged; the same list object is returned.
	 */
	public static ArrayList<String> SetSoring(ArrayList<String> arrList, Boolean isAsd)
	{
		try
		{
			if(isAsd)
				Collections.sort(arrList); 
			else
				Collections.reverse(arrList);
			
		}catch(Exception e)
		{
			
		}finally
		{
			
		}
		return arrList;		
	}
	
	/**
	 * Plays a translation whose offsets are fractions of the view's own size, e.g. fromX 0 and toX
	 * 1 slide it right by its full width. fillAfter keeps the end position drawn after the
	 * animation, but the view's layout position does not move.
	 */
	public void SetViewTransAnim(View view, int duration, Boolean isFillAfter, float fromX,  float toX, float fromY, float toY)
	{
		try
		{
			TranslateAnimation ani = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF,
					fromX,
					TranslateAnimation.RELATIVE_TO_SELF,
					toX,
					TranslateAnimation.RELATIVE_TO_SELF,
					fromY,
					TranslateAnimation.RELATIVE_TO_SELF,
					toY
					); 
			ani.setFillAfter(isFillAfter);
			ani.setDuration(duration);
			view.startAnimation(ani);
		}catch(Exception ex) {}
	}
	
	/**
	 * Captions with text size 8, which ToDPFromPixel turns into pixels.
	 */
	public Bitmap ProcessingBitmap(Bitmap bitmap, String captionText, Context con) {
		return ProcessingBitmap(bitmap, captionText, con, 8);
	}
	
	/**
	 * Copies bitmap into a new bitmap of the same size and config, ARGB_8888 when the config is
	 * unknown, and draws captionText in white on a black box at the top left. When a caption is
	 * drawn the source bitmap is recycled, so callers must not use it again; with a null caption
	 * it is kept and a plain copy is returned. Any error returns null or the unfinished copy.
	 */
	public Bitmap ProcessingBitmap(Bitmap bitmap, String captionText, Context con, int textSize) {
	    Bitmap newBitmap = null;
		Bitmap.Config config = null;
		Paint paintText = null;
		int nCommonPadding = 2;
		try{
	    	config = bitmap.getConfig();
		    if(config == null) {
		        config = Bitmap.Config.ARGB_8888;
		    }
	
		    newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
		    						bitmap.getHeight(), config); 
		 	   
		    Canvas newCanvas = new Canvas(newBitmap);
			newCanvas.drawBitmap(bitmap, 0, 0, null);
			
			String captionString = captionText;	
			
			//캡션 텍스트가 있을 경우
			if (captionString != null) {
	        	paintText = new Paint(Paint.ANTI_ALIAS_FLAG);	    
				paintText.setColor(Color.WHITE);
				// textSize is multiplied by the display density, e.g. 8 at density 2.0 gives
				// 16-pixel text.
				paintText.setTextSize(ToDPFromPixel(con,textSize));
				paintText.setStyle(Paint.Style.FILL);
				Rect rectText = new Rect();
				paintText.getTextBounds(captionString, 0, captionString.length(), rectText);   
				Paint strokePaint = new Paint();
				strokePaint.setColor(Color.BLACK);
				// The box spans from (2, 2) to the text bounds plus the 2-pixel padding and is one
				// pixel taller than the text; the baseline sits at text height plus padding, so
				// the glyphs stay inside the box.
				newCanvas.drawRect(nCommonPadding, nCommonPadding, rectText.width()+nCommonPadding, rectText.height()+nCommonPadding+1, strokePaint);
				newCanvas.drawText(captionString, nCommonPadding, rectText.height()+nCommonPadding, paintText);
				RecycleUtils.ImageRecycle(bitmap);
			}
	    }catch (Exception ex) {
		}finally
		{
			
		}
	   return newBitmap;
	}
	
	/**
	 * Reads the whole file into memory; a missing or unreadable file, or one of 2 GB or more,
	 * gives null, and the file is closed in every case.
	 */
	public static byte[] ConvertFileToByteArray(File file)
	{
		RandomAccessFile f = null;
		int length;
		byte[] data = null;
		try
		{
			// Get and check length
			f = new RandomAccessFile(file, "r");
			long longlength = f.length();
			// Casting to int and comparing back detects lengths that do not fit an int, e.g.
			// 3000000000 becomes a negative int that no longer equals the long.
			length = (int) longlength;
			if (length != longlength)
				throw new IOException("File size >= 2 GB");

			// Read file and return data
			data = new byte[length];
			f.readFully(data);
			

		}catch (Exception ex) 
		{
		}
		finally{
			if(f != null)
			{
				try{ f.close(); }catch(Exception e){}
			}
		}
		return data;
	}
	
	/**
	 * Formats the current local time with format, or with "yyyyMMddHHmmss", 14 digits, when format
	 * is blank; an invalid pattern gives null.
	 */
	public static String GetCurrentTimeToString(String format)
	{
		String strResult = null;
		try
		{
			String s = Common.IsStringEmpty(format) ? "yyyyMMddHHmmss" : format;
			SimpleDateFormat sdf = new SimpleDateFormat(s);
			strResult= sdf.format(new Date());
		}catch(Exception ex) { }
		
		return strResult;
	}

	/**
	 * Reads the same packet layout and fills the same four slots as ConvertFileWithoutData, member
	 * id included, with the same behaviour on failure.
	 */
	public static Object[] ConvertFileWithoutMemberId(byte[] imageData) {
		Object[] aobjReturn = new Object[4];
		try
		{
			byte[] abyteInfoLength = new byte[4];
			System.arraycopy(imageData, 0, abyteInfoLength, 0, abyteInfoLength.length);
			int nFileInfoLength = Common.ByteToInt(abyteInfoLength);
			byte[] abyteMemberId = new byte[50];
			System.arraycopy(imageData, 4, abyteMemberId, 0, abyteMemberId.length);
			String strMemberId = new String(abyteMemberId);
			aobjReturn[3] = strMemberId;
			byte[] abyteCreateDate = new byte[8];
			System.arraycopy(imageData, 54, abyteCreateDate, 0, abyteCreateDate.length);
			aobjReturn[1] = Long.toString(Common.ByteToLong(abyteCreateDate));
			byte[] abyteCamNQuality = new byte[4];
			System.arraycopy(imageData, 62, abyteCamNQuality, 0, abyteCamNQuality.length);
			String strCamNQuality = new String(abyteCamNQuality);
			aobjReturn[2] = strCamNQuality;
			byte[] abyteNewFile = new byte[imageData.length - nFileInfoLength];
			
			System.arraycopy(imageData, nFileInfoLength, abyteNewFile, 0, abyteNewFile.length);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeByteArray(abyteNewFile, 0, abyteNewFile.length, options);
			aobjReturn[0] = bitmap;
		}catch(OutOfMemoryError memErr)
		{
		
		}
		catch( Exception ex)
		{
			if (AppConfig.Debuage)
			{
				Log.e(AppConfig.Tag, ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
			}
		}finally
		{
			
		}
		return aobjReturn;
	}
}
