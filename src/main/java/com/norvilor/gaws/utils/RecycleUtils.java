package com.norvilor.gaws.utils;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.norvilor.gaws.app.AppConfig;

/**
 * Frees views, drawables and bitmaps when a screen or list row goes away. Best effort: each
 * helper logs and goes on.
 * A drawable taken from resources shares its bitmap with the resource cache, so views only let go
 * of their drawables here; only a bitmap handed in itself is recycled.
 */
public class RecycleUtils {

	/** Recycles the bitmap unless it is null or already recycled. */
	public static void ImageRecycle(Bitmap bitmap) {
		try {
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", "RecycleUtils ImageRecycle() ex:" + e.getMessage());
		}
	}

	/** Takes the image and the background off the view. */
	public static void ImageRecycle(ImageView iv) {
		try {
			if (iv == null)
				return;
			Drawable d = iv.getDrawable();
			if (d != null)
				d.setCallback(null);
			iv.setImageDrawable(null);
			iv.setBackgroundDrawable(null);
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", "RecycleUtils ImageRecycle() ex:" + e.getMessage());
		}
	}

	/**
	 * Walks the tree: every view drops its background, image views their image, and view groups
	 * (other than adapter views, which own their rows) their children.
	 */
	public static void recursiveRecycle(View root) {
		if (root == null)
			return;
		try {
			Drawable bg = root.getBackground();
			if (bg != null)
				bg.setCallback(null);
			root.setBackgroundDrawable(null);

			if (root instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) root;
				for (int i = 0; i < group.getChildCount(); i++)
					recursiveRecycle(group.getChildAt(i));
				if (!(root instanceof AdapterView))
					group.removeAllViews();
			}

			if (root instanceof ImageView)
				ImageRecycle((ImageView) root);
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", "RecycleUtils recursiveRecycle() ex:" + e.getMessage());
		}
	}

	/**
	 * Clears the listeners of every view under the group, and the adapters of adapter views, so
	 * the closed screen is no longer reachable from them.
	 */
	public static void unbindViewGroupReferences(ViewGroup viewGroup) {
		if (viewGroup == null)
			return;
		try {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View view = viewGroup.getChildAt(i);
				unbindViewReferences(view);
				if (view instanceof ViewGroup)
					unbindViewGroupReferences((ViewGroup) view);
			}
			unbindViewReferences(viewGroup);
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", "RecycleUtils unbindViewGroupReferences() ex:" + e.getMessage());
		}
	}

	private static void unbindViewReferences(View view) {
		try {
			view.setOnTouchListener(null);
			view.setOnLongClickListener(null);
			view.setOnFocusChangeListener(null);
			if (view instanceof AdapterView) {
				AdapterView<?> av = (AdapterView<?>) view;
				av.setOnItemSelectedListener(null);
				av.setOnItemLongClickListener(null);
				try {
					av.setOnItemClickListener(null);
				} catch (RuntimeException e) {
					// a Spinner refuses an item-click listener
				}
				av.setAdapter(null);
			} else {
				view.setOnClickListener(null);
			}
		} catch (Exception e) {
			// a Spinner refuses an item-click listener, and some adapter views a null adapter
		}
	}

	/** Drops the drawables of the view and everything under it. */
	public static void unbindDrawables(View view) {
		recursiveRecycle(view);
	}

	/**
	 * Deletes what lies in dir, or in the app's cache directory when dir is null. The directory
	 * itself stays.
	 */
	public static void clearApplicationCache(Context context, File dir) {
		try {
			if (dir == null)
				dir = context.getCacheDir();
			if (dir == null || !dir.isDirectory())
				return;
			File[] children = dir.listFiles();
			if (children == null)
				return;
			for (File child : children) {
				if (child.isDirectory())
					clearApplicationCache(context, child);
				child.delete();
			}
		} catch (Exception e) {
			if (AppConfig.Debuage)
				Log.e("RIVS", "RecycleUtils clearApplicationCache() ex:" + e.getMessage());
		}
	}
}
