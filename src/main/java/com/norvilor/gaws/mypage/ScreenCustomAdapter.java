/*
 * Array adapter that shows each ScreenItemClass title in the txtScreenTitle view of the given row
 * layout, reusing a row view when the list supplies one.
 */
package com.norvilor.gaws.mypage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.model.ScreenItemClass;
import com.norvilor.gaws.utils.ImageDownloader;
import com.norvilor.gaws.utils.RecycleUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ScreenCustomAdapter extends ArrayAdapter<ScreenItemClass> {
	public Set<View> mRecycleSet = new HashSet<View>();
	private ArrayList<ScreenItemClass> mList;
	private Context mContext;
	private int mResource;
	private LayoutInflater mInflater;
	private ImageDownloader mImgDownloader;

	private boolean flag = false;

	public ScreenCustomAdapter(Context context, int resourceID, ArrayList<ScreenItemClass> list, boolean gridSelected) {
		super(context, resourceID, list);
		mContext = context;
		mResource = resourceID;
		mList = list;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImgDownloader = new ImageDownloader();

		flag = gridSelected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing convertView is inflated; a reused row just has its title overwritten.
		if (convertView == null) convertView = mInflater.inflate(mResource, null);
		((TextView) convertView.findViewById(R.id.txtScreenTitle)).setText(mList.get(position).GetTitle());
		return convertView;
	}

	/**
	 * Runs RecycleUtils.recursiveRecycle on each view in mRecycleSet; getView adds nothing to this
	 * public set, so only views placed there from outside are recycled.
	 */
	public void recycle() {
		for (View v : mRecycleSet) {
			RecycleUtils.recursiveRecycle(v);
		}
	}
}
