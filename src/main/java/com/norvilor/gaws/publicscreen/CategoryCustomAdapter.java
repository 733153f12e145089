/*
 * Binds each category item in a list to a newly inflated row showing its title, its screen count
 * and an icon. The icon is looked up by name among the app's drawables, with a fixed fallback icon
 * when that lookup throws. getView takes the item at the given position from the list passed to
 * the constructor, calls getResource for the icon and stores the category id as the title view's
 * tag.
 */
package com.norvilor.gaws.publicscreen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.model.CategoryItemClass;

import java.util.ArrayList;

public class CategoryCustomAdapter extends ArrayAdapter<CategoryItemClass>{
	
	private Context mContext_category;
	private int mResource_category;
	private ArrayList<CategoryItemClass> mList;
    private LayoutInflater mInflater_category;
    private String  lancode;
	
	public CategoryCustomAdapter(Context context, int layoutResource, ArrayList<CategoryItemClass>objects) {super(context, layoutResource, objects);
		mContext_category = context;
        mResource_category = layoutResource;
        mList = objects;
        mInflater_category = (LayoutInflater) mContext_category.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lancode = Common.GetLanCode(context);
	
	}

	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

		 if (convertView == null) {
			            
            LayoutInflater vi = (LayoutInflater)mContext_category.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(mResource_category, null);
		 }

        // Each call inflates a new row from the layout resource given to the constructor, so the
        // row returned never comes from convertView.
        View view = mInflater_category.inflate(mResource_category, null);
        
		CategoryItemClass oItem = mList.get(position);
        
		if( oItem != null ){
			
			TextView txtCategoryTitle = (TextView)view.findViewById(R.id.txtCategoryTitle);
			TextView txtScreenCount = (TextView)view.findViewById(R.id.txtScreenCount);
			ImageView ivCategoryIcon = (ImageView)view.findViewById(R.id.ivCategoryIcon);

			try{
				// The off-icon name of the item is resolved here; both catches fall back to the
				// etc category drawable, so an unknown or null name still leaves an icon on the
				// row.
				ivCategoryIcon.setBackgroundDrawable(getResource(oItem.GetCategoryOffIconName()));
			}
			catch (PackageManager.NameNotFoundException e) {
				ivCategoryIcon.setBackgroundResource(R.drawable.category_etc_off_category);
			}
			catch (Exception e) {
				ivCategoryIcon.setBackgroundResource(R.drawable.category_etc_off_category);
			}

			txtCategoryTitle.setText(oItem.GetCategoryName());
			txtScreenCount.setText(oItem.GetHaveScreenCnt());
    		// The category id is kept on the title view so it can be read back from the row's
    		// views without looking up the item again.
    		txtCategoryTitle.setTag(oItem.GetCategoryId());
		}
		
		return view;
	}
	 
	/**
	 * Resolves a drawable by resource name inside the app's own package. For an unknown name
	 * getIdentifier returns 0 and getDrawable(0) throws; the catch then loads the etc drawable
	 * instead, so the declared NameNotFoundException never leaves this method.
	 */
	private Drawable getResource(String resName) throws PackageManager.NameNotFoundException {

		Resources res = null;
		Drawable drawable;
		
		try{
			/*OFF ICON*/
			
			Context resContext = mContext_category.createPackageContext( mContext_category.getPackageName(), 0);
			res = resContext.getResources();
			int id = res.getIdentifier(resName, "drawable", mContext_category.getPackageName());
			drawable = res.getDrawable(id);
		}
		catch (Exception e) {
			drawable = res.getDrawable(R.drawable.category_etc_off_category);
		}
		return drawable;
		
	}
}
