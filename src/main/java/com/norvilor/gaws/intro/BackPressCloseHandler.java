package com.norvilor.gaws.intro;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

import com.norvilor.gaws.R;

/**
 * Back twice to leave: the first Back only shows a hint; a second one within 2 seconds closes
 * the screen.
 */
public class BackPressCloseHandler {
	private static final long EXIT_INTERVAL = 2000;

	private Activity activity;
	private long backKeyPressedTime = 0;
	private Toast toast;

	public BackPressCloseHandler(Activity context) {
		this.activity = context;
	}

	public void onBackPressed() {
		long now = SystemClock.elapsedRealtime();
		if (backKeyPressedTime != 0 && now - backKeyPressedTime <= EXIT_INTERVAL) {
			if (toast != null)
				toast.cancel();
			activity.finish();
			return;
		}
		backKeyPressedTime = now;
		toast = Toast.makeText(activity, activity.getString(R.string.Clicktoexit), Toast.LENGTH_SHORT);
		toast.show();
	}
}
