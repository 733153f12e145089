/*
 * Writes one debug log line naming the calling context's class with its Java heap in use, total
 * and maximum heap and allocated native heap in kilobytes, plus the device's per-app memory class
 * in megabytes; it does nothing unless AppConfig.Debuage is set.
 */
package com.norvilor.gaws.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import com.norvilor.gaws.app.AppConfig;

/**
 * Logs how much memory the app uses (when AppConfig.Debuage is on).
 */
public class MemoryLog {
	public static void logMemorySize(Context c) {
		try {
			if (!AppConfig.Debuage)
				return;
			Runtime rt = Runtime.getRuntime();
			// Heap in use is total minus free, in KB: 8,388,608 bytes total with 2,097,152 free
			// logs 6144.
			long used = (rt.totalMemory() - rt.freeMemory()) / 1024;
			ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
			Log.d(AppConfig.Tag, c.getClass().getSimpleName() + " heap used=" + used + "KB total="
					+ rt.totalMemory() / 1024 + "KB max=" + rt.maxMemory() / 1024 + "KB native="
					+ Debug.getNativeHeapAllocatedSize() / 1024 + "KB class=" + am.getMemoryClass() + "MB");
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", "MemoryLog logMemorySize() ex:" + e.getMessage());
		}
	}
}
