/*
 * Renders each FAQ entry as a collapsible row: the title is plain text, the contents are HTML, and
 * tapping the row frame toggles the answer and restyles the icon, arrow and title colour. getView
 * reads items from the same list the adapter was built with.
 */
package com.norvilor.gaws.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilor.gaws.R;

import java.util.ArrayList;

public class FaqAdapter extends ArrayAdapter<Faq.FaqItemClass> {
	private LayoutInflater mInflater;
	private Context mContext;
	private int mResource;
	private ArrayList<Faq.FaqItemClass> mList;
	private ProgressDialog pd;

	public FaqAdapter(Context context, int resource, ArrayList<Faq.FaqItemClass> objects) {
		super(context, resource, objects);
		mContext = context;
		mResource = resource;
		mList = objects;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Faq.FaqItemClass oItem = mList.get(position);
		// A new row is inflated on every call, so the open/closed state lives only in the row
		// view's tag and starts from whatever tag the layout gives llyFrame.
		convertView = mInflater.inflate(mResource, null);

		final LinearLayout llyContent = (LinearLayout) convertView.findViewById(R.id.llyContent);
		final ImageView ivHeadIcon = (ImageView) convertView.findViewById(R.id.ivHeadIcon);
		final ImageView ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
		final TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);

		// A null item yields a row with no text and no click handler.
		if (oItem != null) {
			((TextView) convertView.findViewById(R.id.txtTitle)).setText(oItem.GetTitle());
			((TextView) convertView.findViewById(R.id.txtContent)).setText(Html.fromHtml(oItem.GetContents()));
			LinearLayout llyFrame = (LinearLayout) convertView.findViewById(R.id.llyFrame);
			llyFrame.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The frame's tag must be set, since toString is called on it. "off" opens the
					// row, with the content visible and the title #00aeef; any other value closes
					// it and sets the tag back to "off".
					if (v.getTag().toString().equals("off")) {
						v.setTag("on");
						llyContent.setVisibility(View.VISIBLE);

						ivHeadIcon.setBackgroundResource(R.drawable.menu_faq_icon_01on);
						ivArrow.setBackgroundResource(R.drawable.menu_icon_blit_02);
						txtTitle.setTextColor(Color.parseColor("#00aeef"));
					} else {
						v.setTag("off");
						llyContent.setVisibility(View.GONE);

						ivHeadIcon.setBackgroundResource(R.drawable.menu_faq_icon_01off);
						ivArrow.setBackgroundResource(R.drawable.menu_icon_blit_01);
						txtTitle.setTextColor(Color.parseColor("#575757"));
					}
				}
			});

		}
		return convertView;
	}
}
