package com.norvilor.gaws.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.utils.RecycleUtils;

/**
 * Capture to a JPEG file for the viewers: of a bitmap (CloudViewer) or of what a view shows, with
 * a time caption (ScreenDetailView_new). Saving and the media scan (UpdateMediaScanFile) are
 * utils.CaptureImage's.
 */
public class CaptureImage extends com.norvilor.gaws.utils.CaptureImage {

	public static String GetScreenShotPath(Bitmap bitmap) {
		return GetScreenShotPath(bitmap, 0);
	}

	/**
	 * Draws the view as it shows now, writes timeText in its top-left corner (as the
	 * viewer's time stamp) and saves it; returns the path, or null when it failed.
	 */
	public static String GetScreenShotPath(View view, String timeText, Context con) {
		String strPath = null;
		try {
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			// ProcessingBitmap recycles the source once the caption is drawn.
			Bitmap captioned = new Common().ProcessingBitmap(bitmap, timeText, con);
			strPath = GetScreenShotPath(captioned, 0);
			RecycleUtils.ImageRecycle(captioned);
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", "CaptureImage GetScreenShotPath() ex:" + e.getMessage());
		}
		return strPath;
	}
}
