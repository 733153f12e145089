/*
 * Binds a list of reply items to row views. A non-null item shows its member id, creation date and
 * contents. When the item names a target member, that id is drawn in blue ahead of the contents,
 * and the id text is removed from the contents. The row at the last position hides its divider
 * layout. recycle() walks the views held in mRecycleSet and passes each one to RecycleUtils.
 */
package com.norvilor.gaws.screen;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.model.ScreenReplyItemClass;
import com.norvilor.gaws.utils.ImageDownloader;
import com.norvilor.gaws.utils.RecycleUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ScreenReplyAdapter extends ArrayAdapter<ScreenReplyItemClass> {
	
	
	ScreenReplyItemClass oSelItem;
	private Context mContext;
	private int mResource;
	private LayoutInflater mInflater;
	private ArrayList<ScreenReplyItemClass> mList;
	private ImageDownloader mImgDownloader;
	
    /**
     * Holds the views that recycle() hands to RecycleUtils.recursiveRecycle.
     */
    public Set<View> mRecycleSet = new HashSet<View>();
    
	public ScreenReplyAdapter(Context context, int resource,
			ArrayList<ScreenReplyItemClass> objects) {
	    super(context, resource, objects);

	    mContext = context;
	    mResource = resource;
	    mList = objects;
	    mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	    
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;		
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(mResource, null);
		}

    	// Every call inflates a new row from mResource with no parent, so no state from an earlier
    	// row carries over.
    	view = mInflater.inflate(mResource, null);
 
		final ScreenReplyItemClass oItem = mList.get(position);
		
		// Only the final position hides llyRowLine; e.g. with 5 items, position 4 gives 4 + 1 ==
		// 5, so the separator disappears under the last reply only.
		if (position + 1 == mList.size()) {
			LinearLayout llRowline = (LinearLayout) view.findViewById(R.id.llyRowLine);
			llRowline.setVisibility(View.GONE);
		}

		if (oItem != null) {
			((TextView)view.findViewById(R.id.txtCreator)).setText(oItem.GetMemberId());
			((TextView)view.findViewById(R.id.txtCreateDate)).setText(oItem.GetCreateDate());			
			((TextView)view.findViewById(R.id.txtReply)).setText(oItem.GetContents());

			// The target id is HTML-encoded and wrapped in a blue font tag, and every occurrence
			// of it is removed from the contents before they are encoded. For example, target
			// "abc" and contents "abc thanks" show a blue "abc" followed by " thanks". Encoding
			// both parts keeps markup characters in user text from being read as tags by
			// Html.fromHtml.
			if (!Common.IsStringEmpty(oItem.GetTargetMemberId())) {
				String htmlSrc = "<font color='#157efb'>" + TextUtils.htmlEncode(oItem.GetTargetMemberId()) + "</font>" + TextUtils.htmlEncode(oItem.GetContents().replace(oItem.GetTargetMemberId(), ""));
				((TextView)view.findViewById(R.id.txtReply)).setText(Html.fromHtml(htmlSrc));
			} else {
				((TextView)view.findViewById(R.id.txtReply)).setText(oItem.GetContents());
			}
		}
		
        return view;
	}
	
    /**
     * Visits each view in mRecycleSet; the set is not cleared, so a later call visits the same
     * views again.
     */
    public void recycle(){
        for (View v:mRecycleSet) {
        	RecycleUtils.recursiveRecycle(v);
        }
    }
}
