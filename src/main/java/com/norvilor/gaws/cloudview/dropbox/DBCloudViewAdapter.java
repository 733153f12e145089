package com.norvilor.gaws.cloudview.dropbox;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.cloudview.lazylist.ImageLoader;
import com.norvilor.gaws.utils.RecycleUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

// Gallery adapter of the Dropbox recording images
public class DBCloudViewAdapter extends ArrayAdapter<String>
{
	/**
	 * Thumbnails of one recording's images for the gallery. Each item is a Dropbox file path; its
	 * ivScreen carries the path as its tag (the name ends in _yyyyMMddHHmmssSSS.ext, which the
	 * screen shows as the time) and loads its thumbnail through the screen's ImageLoader.
	 */
	private static final int THUMBNAIL_SIZE = 96;

	private DBCloudView activity;
	private ImageLoader imageLoader;
	/**
	 * Every item view returned by getView, so recycle() can release them.
	 */
	public Set<View> mRecycleSet = new HashSet<View>();

	public DBCloudViewAdapter(Context c, ArrayList<String> paths, DBCloudView act)
	{
		// A copy, so clear() leaves the caller's list as it is
		super(c, R.layout.cloudview_dropbox_dbcloudview_canvas, paths == null ? new ArrayList<String>() : new ArrayList<String>(paths));
		activity = act;

		// One loader with the screen, so thumbnails and full images queue on one worker
		if (activity.imageLoader == null)
			activity.imageLoader = new ImageLoader(c);
		imageLoader = activity.imageLoader;
	}

	public void recycle()
	{
		for (View view : mRecycleSet) {
			RecycleUtils.recursiveRecycle(view);
		}
		mRecycleSet.clear();
	}

	public void SetCachClear()
	{
		imageLoader.ClearCache();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		try
		{
			if (view == null)
				view = activity.getLayoutInflater().inflate(R.layout.cloudview_dropbox_dbcloudview_canvas, parent, false);

			String strPath = getItem(position);
			ImageView ivScreen = (ImageView) view.findViewById(R.id.ivScreen);
			ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb);

			ivScreen.setTag(strPath);
			if (DBCloudView.arrImageScreen != null && position < DBCloudView.arrImageScreen.length)
				DBCloudView.arrImageScreen[position] = ivScreen;

			imageLoader.DisplayImage(strPath, ivScreen, pb, THUMBNAIL_SIZE);

			mRecycleSet.add(view);
		} catch (Exception e)
		{
			if (AppConfig.Debuage)
				Log.e("MA", getClass().getName() + "getView " + "ex:" + e.getMessage());
		}
		return view;
	}
}
