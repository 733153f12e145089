package com.norvilor.gaws.cloudview.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.cloudview.dropbox.DBCloudView;
import com.norvilor.gaws.cloudview.dropbox.DropboxUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads Dropbox images into ImageViews off the UI thread: the file is downloaded through
 * DropboxUtil, decoded, kept in a memory cache and set on the UI thread. One worker thread, so
 * downloads into the cache folder never overlap.
 */
public class ImageLoader {

	private Context mContext;
	private Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	// The last request of each view, so an older answer never replaces a newer one
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		mContext = context;
	}

	/**
	 * Shows the image at the Dropbox path in imageView, with pb visible while it loads.
	 * nRequiredSize is the smallest side wanted in pixels (the image is scaled down by powers of 2
	 * towards it); 0 loads the full image, which also becomes the gallery's big image
	 * (DBCloudView.isBaseImage) while the view shows the selected item (the gallery makes
	 * new views of it when it measures, so the item is told by the view's path tag) and its selection
	 * has settled (DBCloudView.isDownload).
	 */
	public void DisplayImage(final String path, final ImageView imageView, final ProgressBar pb, final int nRequiredSize) {
		try {
			final String strKey = path + "#" + nRequiredSize;
			imageViews.put(imageView, strKey);

			Bitmap bitmap = memoryCache.get(strKey);
			if (bitmap != null && !bitmap.isRecycled()) {
				SetImage(imageView, pb, bitmap, nRequiredSize);
				return;
			}

			if (pb != null) pb.setVisibility(View.VISIBLE);

			executorService.submit(new Runnable() {
				public void run() {
					Bitmap bmp = null;
					try {
						String strFileName = path.substring(path.lastIndexOf("/") + 1);
						File file = new DropboxUtil(mContext).GetFileDownload(path, strFileName);
						bmp = DecodeFile(file, nRequiredSize);
						if (bmp != null) memoryCache.put(strKey, bmp);
					} catch (Throwable e) {
						if (AppConfig.Debuage) Log.e("RIVS", "ImageLoader DisplayImage() : Ex=" + e.getMessage());
					}

					final Bitmap result = bmp;
					handler.post(new Runnable() {
						public void run() {
							// A newer request for this view is on its way
							if (!strKey.equals(imageViews.get(imageView))) return;

							if (result != null) {
								SetImage(imageView, pb, result, nRequiredSize);
							} else if (pb != null) {
								pb.setVisibility(View.GONE);
							}
						}
					});
				}
			});
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e("RIVS", "ImageLoader DisplayImage() : Ex=" + e.getMessage());
		}
	}

	private void SetImage(ImageView imageView, ProgressBar pb, Bitmap bitmap, int nRequiredSize) {
		imageView.setImageBitmap(bitmap);
		if (pb != null) pb.setVisibility(View.GONE);

		if (nRequiredSize == 0 && DBCloudView.isDownload && DBCloudView.isBaseImage != null
				&& DBCloudView.arrImageScreen != null && DBCloudView.nCurrentPosition < DBCloudView.arrImageScreen.length
				&& DBCloudView.arrImageScreen[DBCloudView.nCurrentPosition] != null
				&& String.valueOf(imageView.getTag()).equals(DBCloudView.arrImageScreen[DBCloudView.nCurrentPosition].getTag())) {
			DBCloudView.isBaseImage.setImageBitmap(bitmap);
		}
	}

	private Bitmap DecodeFile(File file, int nRequiredSize) {
		if (file == null || !file.exists()) return null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		if (nRequiredSize > 0) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), bounds);

			int nScale = 1;
			while (bounds.outWidth / (nScale * 2) >= nRequiredSize && bounds.outHeight / (nScale * 2) >= nRequiredSize) {
				nScale *= 2;
			}
			options.inSampleSize = nScale;
		}
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	public void ClearCache() {
		memoryCache.clear();
	}
}
