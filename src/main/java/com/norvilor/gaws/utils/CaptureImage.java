package com.norvilor.gaws.utils;

import java.io.File;
import java.io.FileOutputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;

/**
 * Saves a picture as a JPEG file in the shared Pictures folder and has the media scanner index
 * it, so it shows in the gallery.
 */
public class CaptureImage {
	/** Folder under the shared Pictures directory. */
	private static final String FOLDER = "gaws";

	/**
	 * Writes the bitmap as "yyyyMMddHHmmss.jpg" (with "_index" before ".jpg" when index > 0, for
	 * several pictures in one second) and returns the file's path, or null when it failed.
	 */
	public static String GetScreenShotPath(Bitmap bitmap, int index) {
		String strPath = null;
		FileOutputStream out = null;
		try {
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER);
			if (!dir.isDirectory())
				dir.mkdirs();
			String strName = Common.GetCurrentTimeToString("yyyyMMddHHmmss") + (index > 0 ? "_" + index : "") + ".jpg";
			File file = new File(dir, strName);
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			strPath = file.getAbsolutePath();
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", "CaptureImage GetScreenShotPath() ex:" + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		return strPath;
	}

	/** Asks the media scanner to index the file. */
	public static void UpdateMediaScanFile(Context context, String path) {
		try {
			if (path == null)
				return;
			MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { "image/jpeg" }, null);
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", "CaptureImage UpdateMediaScanFile() ex:" + e.getMessage());
		}
	}
}
