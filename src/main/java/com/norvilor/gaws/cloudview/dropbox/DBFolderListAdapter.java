/*
 * Binds Dropbox folder entries to list rows. Each row shows the entry's fileName and carries its
 * fullPath as a tag on both the row and its checkbox. Tapping a row opens DBCloudView with that
 * path and name. A shared flag, set through CheckViewHide, decides on every bind whether the
 * selection area is shown. Each row view handed out is kept in mRecycleSet, so recycle() can later
 * pass them all to RecycleUtils.
 */
package com.norvilor.gaws.cloudview.dropbox;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.utils.RecycleUtils;

import java.util.HashSet;
import java.util.Set;

// 드랍박스의 폴더리스트 어댑터
public class DBFolderListAdapter extends ArrayAdapter<DBFolderList.ForderItems>
{
	private Context context;
	/**
	 * Because this is a set, a convertView that is bound again for another position is held only
	 * once.
	 */
	public Set<View> mRecycleSet = new HashSet<View>();
	
	private String folderPath = null;	// 현재 위치된 폴더 명
	private Boolean isCheckboxShow = false;
	
	public DBFolderListAdapter(Context c,String path,String conType) 
	{
		super(c, R.layout.cloudview_local_folderlist_canvas);
		context = c;
		folderPath = path;
	}
	/**
	 * Walks every view collected by getView, and leaves the set itself unchanged.
	 */
	public void recycle() 
    {
        for (View view : mRecycleSet) {
            RecycleUtils.recursiveRecycle(view);
        }
    }
	
	// 체크 박스 보이기/가리기
	public void CheckViewHide(Boolean isShow)
	{
		try
		{
			isCheckboxShow = isShow;
			// Makes the ListView rebind its visible rows, so getView applies the new flag to rows
			// already on screen.
			this.notifyDataSetChanged();
		} catch (Exception e)
		{
			if (AppConfig.Debuage)
				Common.SetErrorLog(getClass().getName(), "CheckViewHide", e.getMessage());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		try
		{
			// Reuses the recycled row when one is given, so every field below is set again on each
			// bind.
			if (view == null)
			{
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.cloudview_local_folderlist_canvas,
						null);
			}
			final DBFolderList.ForderItems oItem = getItem(position);

			LinearLayout llyItems = (LinearLayout) view.findViewById(R.id.llyItems);

			TextView txtFolderStartName = (TextView) view
					.findViewById(R.id.txtFolderStartName);
			
			RelativeLayout rlySelect = (RelativeLayout) view.findViewById(R.id.rlySelect);
			CheckBox chkSelect = (CheckBox) view.findViewById(R.id.chkSelect);
			// Both branches are needed because a reused row may still carry the other visibility.
			if(isCheckboxShow)
			{
				rlySelect.setVisibility(View.VISIBLE);
			}
			else
			{
				rlySelect.setVisibility(View.GONE);
			}
			chkSelect.setTag(oItem.fullPath);
			
			llyItems.setTag(oItem.fullPath);
			
	
			if (oItem != null)
			{
				txtFolderStartName.setText(oItem.fileName);
				llyItems.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						try
						{
							// FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the adapter
							// was built with a non-Activity Context.
							context.startActivity(new Intent(context, DBCloudView.class)
											.putExtra("FolderPath", oItem.fullPath)
											.putExtra("Title", oItem.fileName)
											.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						}catch(Exception e)
						{
							if (AppConfig.Debuage)
								Common.SetErrorLog(getClass().getName(),
										"llyItems.setOnClickListener()"
												+ e.getStackTrace()[0].getMethodName(),
										e.getMessage());
						}

					}
				});
			}
			mRecycleSet.add(view);
		} catch (Exception e)
		{
			if (AppConfig.Debuage)
				Log.e("MA",
						getClass().getName() + "getView " + "ex:" + e.getMessage());
		}
		return view;
	}

}
