/*
 * Renders each screen entry as a list row showing its title, an ON/OFF status, a mobile or PC icon
 * and an optional public label, and makes the row open a management screen. getView reads the
 * entry at the row's position from the list given to the constructor, which is also the
 * ArrayAdapter's backing list, so entries added through add() show up here. Clicking a row starts
 * MobileAgentManage for type "M" or PCAgentManage for any other type, passing the entry's ids as
 * extras, and then finishes the hosting activity. recycle walks the views held in mRecycleSet
 * through RecycleUtils.
 */
package com.norvilor.gaws.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.model.ManageScreenItemClass;
import com.norvilor.gaws.utils.ImageDownloader;
import com.norvilor.gaws.utils.RecycleUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ManageScreenCustomAdapter extends ArrayAdapter<ManageScreenItemClass> {
	
	private ImageDownloader mImgDownloader; 
	 
	/**
	 * Views that recycle() passes to RecycleUtils.recursiveRecycle.
	 */
	public Set<View>       mRecycleSet  = new HashSet<View>();
	private LayoutInflater mInflater;
	private Context        mContext;
	private ArrayList<ManageScreenItemClass> mList;
	private int            mResource;
	
	/**
	 * 현재 array의 width
	 */
	private int            curWidth = 0;
	/**
	 * The context must be an Activity, because the row click casts it to Activity to set the
	 * transition and finish it; objects is kept as mList and also handed to ArrayAdapter, so rows
	 * read from the same list that add() fills.
	 */
	public ManageScreenCustomAdapter(Context context, int resource,
			ArrayList<ManageScreenItemClass> objects) {
		super(context, resource, objects);
		mContext  = context;
		mResource = resource;
		mList     = objects;
		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImgDownloader = new ImageDownloader();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// assign the view we are converting to a local variable
		View v = convertView;
		
		// first check to see if the view is null. if so, we have to inflate it.
		// to inflate it basically means to render, or show, the view.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(mResource, null); 
		}
		v = mInflater.inflate(mResource, null);
		// The position indexes mList directly; a null entry leaves the row inflated but with none
		// of its views filled or clickable.
		final ManageScreenItemClass oItem = mList.get(position);
		 
		if(oItem != null) {  
			TextView txtScreenTitle = (TextView) v.findViewById(R.id.txtScreenTitle);
			txtScreenTitle.setText(oItem.GetTitle());
			//현재 상태 구하는 명령어에서 대기중이면 상태:ON, 원격 ON/OFF(온, 오프그림)
			if(oItem.GetStatusCmd().equals("R")){
				TextView txtstatus =  (TextView) v.findViewById(R.id.txtStatus);
				txtstatus.setText("ON");
				// Type "M" picks the mobile icons and any other type the PC icons, matching the
				// rule the click handler uses to choose the target screen.
				if(oItem.GetScreenType().equals("M")){
					((ImageView) v.findViewById(R.id.ivScreenType)).setBackgroundResource(R.drawable.android_agent_setting_mobile_on);
				}else{
					((ImageView) v.findViewById(R.id.ivScreenType)).setBackgroundResource(R.drawable.android_agent_setting_pc_on);
				}
			}
			//현재 상태 구하는 명령어에서 대기중이 아닌 경우에 
			else{
				TextView txtstatus =  (TextView) v.findViewById(R.id.txtStatus);
				txtstatus.setText("OFF");
				if(oItem.GetScreenType().equals("M")){
					((ImageView) v.findViewById(R.id.ivScreenType)).setBackgroundResource(R.drawable.android_agent_setting_mobile_off);
				}else{
					((ImageView) v.findViewById(R.id.ivScreenType)).setBackgroundResource(R.drawable.android_agent_setting_pc_off);
				}
			}
			//공개 모드가 자동인 경우 대문자 A 하나만 들어옴
			if(oItem.GetPublicFlag().equals("A")){
				TextView txtPublic = (TextView) v.findViewById(R.id.txtPublic);
				txtPublic.setText(mContext.getString(R.string.Public)); 
			}
			
			// The whole row frame takes the click, and the listener captures the final oItem, so
			// each row opens its own entry.
			LinearLayout ll = (LinearLayout)v.findViewById(R.id.llyFrame);			
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(oItem.GetScreenType().equals("M")){
						// Mobile screens also pass AgentPlatform; PC screens send only id, key and
						// title.
						Intent intent = new Intent(mContext, MobileAgentManage.class).
								putExtra("AgentScreenId", oItem.GetAgentScreenId()).
								putExtra("AgentKey", oItem.GetAgentKey()).putExtra("title", oItem.GetTitle()).
								putExtra("AgentPlatform", oItem.GetPlatform());
						
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
						((Activity)mContext).finish();
					}else{
						Intent intent = new Intent(mContext, PCAgentManage.class).
								putExtra("AgentScreenId", oItem.GetAgentScreenId()).
								putExtra("AgentKey", oItem.GetAgentKey())
								.putExtra("title", oItem.GetTitle());
						
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
						((Activity)mContext).finish();
					}
				}
			});	
		} 
				return v;
	}
	
	/**
	 * Recycles each collected view recursively; the set is not cleared, so a second call processes
	 * the same views again.
	 */
	public void recycle() {
		for(View view: mRecycleSet) {
			RecycleUtils.recursiveRecycle(view);
		}
	}
	 
}
