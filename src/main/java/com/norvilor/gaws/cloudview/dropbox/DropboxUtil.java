package com.norvilor.gaws.cloudview.dropbox;

import android.content.Context;
import android.util.Log;

import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.utils.PreferencesInfo;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session.AccessType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The app's Dropbox access: sign-in and sign-out, the account name, folder listings and file
 * downloads. The token pair of a linked session is kept in the preferences, so every new
 * DropboxUtil (on any screen, also after a restart) starts with the same login state.
 */
public class DropboxUtil {

	// The app's Dropbox key: app-folder access (the agent uploads its recordings to the app folder)
	private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	private static final AccessType ACCESS_TYPE = AccessType.APP_FOLDER;

	// Preference keys of the linked session's token pair
	private static final String DROPBOX_ACCESS_KEY = "DROPBOX_ACCESS_KEY";
	private static final String DROPBOX_ACCESS_SECRET = "DROPBOX_ACCESS_SECRET";

	private Context mContext;
	private DropboxAPI<AndroidAuthSession> mApi;

	public DropboxUtil(Context context) {
		mContext = context;
		mApi = new DropboxAPI<AndroidAuthSession>(BuildSession());
	}

	/**
	 * A session with the stored token pair when there is one, else an unlinked one.
	 */
	private AndroidAuthSession BuildSession() {
		AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
		String strKey = PreferencesInfo.GetPreferences(DROPBOX_ACCESS_KEY, mContext);
		String strSecret = PreferencesInfo.GetPreferences(DROPBOX_ACCESS_SECRET, mContext);

		if (!Common.IsStringEmpty(strKey) && !Common.IsStringEmpty(strSecret))
			return new AndroidAuthSession(appKeyPair, ACCESS_TYPE, new AccessTokenPair(strKey, strSecret));

		return new AndroidAuthSession(appKeyPair, ACCESS_TYPE);
	}

	/**
	 * Finishes a sign-in started by SetLogin, if one has succeeded since, and stores its token pair.
	 */
	public void SetContent() {
		try {
			AndroidAuthSession session = mApi.getSession();

			if (session.authenticationSuccessful()) {
				session.finishAuthentication();

				AccessTokenPair tokens = session.getAccessTokenPair();
				PreferencesInfo.SavePreferences(DROPBOX_ACCESS_KEY, tokens.key, mContext);
				PreferencesInfo.SavePreferences(DROPBOX_ACCESS_SECRET, tokens.secret, mContext);
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e("RIVS", getClass().getName() + " SetContent() : Ex=" + e.getMessage());
		}
	}

	public boolean CheckIsLogin() {
		return mApi.getSession().isLinked();
	}

	/**
	 * Starts the Dropbox sign-in. SetContent on the next resume finishes it.
	 */
	public void SetLogin() {
		try {
			mApi.getSession().startAuthentication(mContext);
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e("RIVS", getClass().getName() + " SetLogin() : Ex=" + e.getMessage());
		}
	}

	public void SetLogOut() {
		try {
			mApi.getSession().unlink();

			PreferencesInfo.SavePreferences(DROPBOX_ACCESS_KEY, "", mContext);
			PreferencesInfo.SavePreferences(DROPBOX_ACCESS_SECRET, "", mContext);
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e("RIVS", getClass().getName() + " SetLogOut() : Ex=" + e.getMessage());
		}
	}

	/**
	 * The account's display name, "" when it cannot be read.
	 */
	public String GetUserInfo() {
		String strResult = "";
		try {
			strResult = mApi.accountInfo().displayName;
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e("RIVS", getClass().getName() + " GetUserInfo() : Ex=" + e.getMessage());
		}
		return strResult;
	}

	/**
	 * The entries (folders and files) directly under path, sorted by name ascending; full Dropbox
	 * paths when isFullPath is true, else names. Empty, never null, when the folder cannot be read.
	 */
	public ArrayList<String> GetFolderListArrary(String path, boolean isFullPath) {
		ArrayList<String> arrResult = new ArrayList<String>();
		try {
			DropboxAPI.Entry entry = mApi.metadata(path, 0, null, true, null);

			if (entry.contents != null) {
				for (DropboxAPI.Entry child : entry.contents) {
					arrResult.add(isFullPath ? child.path : child.fileName());
				}
			}
			Collections.sort(arrResult);
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e("RIVS", getClass().getName() + " GetFolderListArrary() : Ex=" + e.getMessage());
		}
		return arrResult;
	}

	/**
	 * Downloads the file at path into the cache folder as fileName. The File is returned also when
	 * the download fails (it then does not exist), so callers always have the name.
	 */
	public File GetFileDownload(String path, String fileName) {
		File file = new File(mContext.getCacheDir(), fileName);
		InputStream is = null;
		FileOutputStream fos = null;
		boolean bDone = false;
		try {
			is = mApi.getFileStream(path, null);
			fos = new FileOutputStream(file);

			byte[] buffer = new byte[8192];
			int nRead;
			while ((nRead = is.read(buffer)) != -1) {
				fos.write(buffer, 0, nRead);
			}
			bDone = true;
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e("RIVS", getClass().getName() + " GetFileDownload() : Ex=" + e.getMessage());
		} finally {
			try {
				if (is != null) is.close();
				if (fos != null) fos.close();
			} catch (Exception e) {
			}
			if (!bDone) file.delete();
		}
		return file;
	}
}
