/*
 * Binds the folder list built by DBScreenNameFolders to rows. Each row shows the folder's last
 * path segment and tags its row and checkbox with the full path. Tapping a row opens DBFolderList
 * with FolderPath and Title extras, so for "/a/b" the next screen gets "/a/b" and "b". Every row
 * view handed out is kept in mRecycleSet for recycle().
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

// 드랍박스 블랙박스 녹화/모션감지 녹화 리스트 어댑터
public class DBScreenNameFoldersAdapter extends ArrayAdapter<DBScreenNameFolders.ForderItems>
{
	private Context context;
	/**
	 * Because getView inflates a fresh view on every call, this set gains one entry per call
	 * rather than one per row.
	 */
	public Set<View> mRecycleSet = new HashSet<View>();
	
	private String folderPath = null;	// 현재 위치된 폴더 명
	private String strTitle = null;

	public DBScreenNameFoldersAdapter(Context c,String path,String title)
	{
		super(c, R.layout.cloudview_local_folderlist_canvas);
		context = c;
		folderPath = path;
		strTitle = title;
		
	}
	public void recycle() 
    {
        for (View view : mRecycleSet) {
            RecycleUtils.recursiveRecycle(view);
        }
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		try
		{
			// convertView is ignored and a new row is inflated each time, so nothing from an
			// earlier item carries over.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.cloudview_local_folderlist_canvas,
					null);

			final DBScreenNameFolders.ForderItems oItem = getItem(position);

			LinearLayout llyItems = (LinearLayout) view.findViewById(R.id.llyItems);

			TextView txtFolderStartName = (TextView) view
					.findViewById(R.id.txtFolderStartName);
			
			RelativeLayout rlySelect = (RelativeLayout) view.findViewById(R.id.rlySelect);
			CheckBox chkSelect = (CheckBox) view.findViewById(R.id.chkSelect);
			
			chkSelect.setTag(oItem.fullPath);
			llyItems.setTag(oItem.fullPath);
			
	
			if (oItem != null)
			{
				txtFolderStartName.setText(oItem.fileName); // 파일 명
				
				llyItems.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							context.startActivity(new Intent(context, DBFolderList.class)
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
			// Errors are logged only when AppConfig.Debuage is set, and the view is still
			// returned.
			if (AppConfig.Debuage)
				Log.e("MA",
						getClass().getName() + "getView " + "ex:" + e.getMessage());
		}
		return view;
	}
}
