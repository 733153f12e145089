/*
 * Binds a list of ReviewItemClass items to rows. Each row's title comes from its item, and the row
 * root's tag carries the item's URL for any code that reads the tag later. The language code is
 * read once, in the constructor.
 */
package com.norvilor.gaws.besttip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.model.ReviewItemClass;

import java.util.ArrayList;

public class ReviewListAdapter extends ArrayAdapter<ReviewItemClass> {
	private int mResource;
	private Context mContext;
	private ArrayList<ReviewItemClass> mList;
	private LayoutInflater mInflater;
	private String lancode;

	public ReviewListAdapter(Context context, int layoutResource,
			ArrayList<ReviewItemClass> objects) {
		super(context, layoutResource, objects);
		this.mContext = context;
		this.mResource = layoutResource;
		this.mList = objects;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lancode = Common.GetLanCode(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View cv = convertView;
		// 取得該位置上的項目
		ReviewItemClass oItem = mList.get(position);
		// A recycled convertView is reused as it is, and a new row is inflated only when it is
		// null, with no parent passed.
		if (cv == null) {
			cv = mInflater.inflate(mResource, null);
		}
		// When the item is null the view is returned unchanged, so a recycled row keeps the
		// previous item's title and tag.
		if (oItem != null) {
			TextView cTitle = (TextView) cv.findViewById(R.id.txtBoardTitle);
			LinearLayout llyRoot = (LinearLayout) cv
					.findViewById(R.id.llyRoot);

			cTitle.setText(oItem.GetReviewTitle());
			llyRoot.setTag(oItem.GetReviewUrl());
		}
		return cv;
	} // end getView
}
