package com.norvilor.gaws.sns;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;

/**
 * Hands a saved picture to the apps that can share it.
 */
public class ShareContent {
	/** Opens the chooser of ACTION_SEND for the JPEG file at path. */
	public static void ShareImage(Context context, String path) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.Share)));
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", "ShareContent ShareImage() ex:" + e.getMessage());
		}
	}
}
