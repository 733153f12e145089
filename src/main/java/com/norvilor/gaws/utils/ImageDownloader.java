package com.norvilor.gaws.utils;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;

/**
 * Loads an image from a URL into an ImageView off the UI thread. Nothing is cached: the list
 * thumbnails (Relay2Url + AgentKey + ".jpg") are live pictures, so each request fetches afresh.
 * When a view is asked for another URL before the first one arrives, only the last one is shown.
 */
public class ImageDownloader {
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageDownloader");
			t.setDaemon(true);
			return t;
		}
	});

	/** The URL each view waits for. Touched on the UI thread only. */
	private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	public void download(final String url, final ImageView imageView) {
		if (imageView == null)
			return;
		requests.put(imageView, url);
		if (Common.IsStringEmpty(url))
			return;

		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = Common.GetLoadImageFromUrl(url);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						try {
							if (!url.equals(requests.get(imageView)))
								return;
							requests.remove(imageView);
							if (bitmap != null)
								imageView.setImageBitmap(bitmap);
						} catch (Exception e) {
							if (AppConfig.Debuage)
								Log.e("RIVS", "ImageDownloader download() ex:" + e.getMessage());
						}
					}
				});
			}
		});
	}
}
