/*
 * Binds PurchaseHistory.PaymentItems rows to the history list. Each new row is inflated from one
 * layout, and its child views are cached in a ViewWrapper stored as the view's tag, so reused
 * views skip the lookups. A bound row shows the title, pay date, amount with a dollar sign and the
 * start-to-end usage range. Its extend button logs the click and opens the Premium screen. recycle
 * releases the views held in mRecycleSet.
 */
package com.norvilor.gaws.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norvilor.gaws.Premium;
import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.utils.AsyncImage;
import com.norvilor.gaws.utils.ImageDownloader;
import com.norvilor.gaws.utils.RecycleUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PurchaseHistoryAdapter extends ArrayAdapter<PurchaseHistory.PaymentItems> {

	// #region 선언부

	private int mGalleryItemBackground;

	private AsyncImage asyncImageLoader;
	/**
	 * Holds the row currently being bound; it is reassigned on every getView call, so it is valid
	 * only within a single call.
	 */
	private ViewWrapper viewHolder;

	/**
	 * Used to inflate rows and start activities; the extend button casts it to Activity, so the
	 * adapter needs an Activity context.
	 */
	private Context context;

	private ImageDownloader mImgDownloader;
	public Set<View> mRecycleSet = new HashSet<View>();
	private static int viewCount = 0;

	// #endregion

	// #region 선언부

	class ViewWrapper {
		TextView txtPayDay;
		TextView txtPruduct;
		TextView txtPayMoney;
		TextView txtUseDayStart;
		TextView txtUseDayEnd;
		Button btnExtend;
	}

	// #endregion

	public PurchaseHistoryAdapter(Context c) {
		super(c, R.layout.setting_purchasehistorycanvas);
		context = c;

		asyncImageLoader = new AsyncImage();

		// Reads the first HelloGallery attribute as a resource id, with 0 as the default, then
		// recycles the TypedArray after use.
		TypedArray typedArray = context.obtainStyledAttributes(R.styleable.HelloGallery);
		mGalleryItemBackground = typedArray.getResourceId(0, 0);
		typedArray.recycle();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// #region 화면 처리부분

		View view = convertView;
		try {

			// A null convertView means there is no row to reuse; otherwise its tag already holds
			// the matching ViewWrapper.
			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				view = inflater.inflate(R.layout.setting_purchasehistorycanvas, null);
				viewHolder = new ViewWrapper();

				viewHolder.txtPayDay = (TextView) view.findViewById(R.id.txtPayDay);
				viewHolder.txtPruduct = (TextView) view.findViewById(R.id.txtPruduct);
				viewHolder.txtPayMoney = (TextView) view.findViewById(R.id.txtPayMoney);
				viewHolder.txtUseDayStart = (TextView) view.findViewById(R.id.txtUseDayStart);
				viewHolder.txtUseDayEnd = (TextView) view.findViewById(R.id.txtUseDayEnd);
				viewHolder.btnExtend = (Button) view.findViewById(R.id.btnExtend);

				view.setTag(viewHolder);

			} else {
				viewHolder = (ViewWrapper) view.getTag();
			}

			PurchaseHistory.PaymentItems oItem = getItem(position);
			if (oItem != null) {

				try {

					viewHolder.txtPruduct.setText(oItem.Title);
					// TransNo is kept on the title view as its tag.
					viewHolder.txtPruduct.setTag(oItem.TransNo);
					viewHolder.txtPayDay.setText(oItem.PayDate);
					viewHolder.txtPayMoney.setText("$" + oItem.Amount);
					viewHolder.txtUseDayStart.setText(oItem.StartDate + " ~ ");
					viewHolder.txtUseDayEnd.setText(oItem.EndDate);

					// 이용권 연장 버튼을 클릭하면 유료아이템
					viewHolder.btnExtend.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							new Thread(new Runnable() {
								@Override
								public void run() {
									Common.InsertMemberOperationLog(context, "LSMPLE", "");
								}
							}).start();

							// The transition call needs context to be an Activity, or the cast
							// throws.
							context.startActivity(new Intent(context, Premium.class));
							((Activity) context).overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
						}
					});
				} catch (Exception e) {
					if (AppConfig.Debuage)
						Log.e("RIVS", this.getClass().getName() + " onCreate() : Ex=" + e.getMessage());
				}
			}
			// #endregion

		} catch (Exception e) {}

		return view;
	}

	// #region 커스텀뷰의 참조변수를 recycle한다.

	public void recycle() {
		// Recursively recycles each view in mRecycleSet; PurchaseHistory calls this from
		// onDestroy.
		Iterator<View> iter = mRecycleSet.iterator();
		while (iter.hasNext()) {
			RecycleUtils.recursiveRecycle(iter.next());
		}
	}

	// #endregion
}
