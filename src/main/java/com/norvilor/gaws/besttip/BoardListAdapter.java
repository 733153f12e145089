/*
 * Adapts BoardList.BoardListItems into rows of the besttip_boardlist_canvas layout, setting the
 * title and loading a thumbnail from the item's file path. Every thumbnail ImageView it binds is
 * collected in mRecycleSet, and recycle() walks that set to release them when the owning activity
 * is destroyed. Items are added through the inherited add method because the constructor supplies
 * no backing list.
 */
package com.norvilor.gaws.besttip;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.utils.AsyncImage;
import com.norvilor.gaws.utils.ImageDownloader;
import com.norvilor.gaws.utils.RecycleUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BoardListAdapter extends ArrayAdapter<BoardList.BoardListItems>
{
    private Context context;
    private static int viewCount = 0;
    private int mGalleryItemBackground;
    /**
     * A single holder field is reused: each getView call points it at the current row's holder
     * before using it.
     */
    private ViewWrapper viewHolder;
    private AsyncImage asyncImageLoader;
    private ImageDownloader mImgDownloader;
    /**
     * Being a set, it holds each reused row's ImageView once, even though getView visits the same
     * view many times.
     */
    public Set<View> mRecycleSet = new HashSet<View>();

    public BoardListAdapter(Context c)
    {
        super(c, R.layout.besttip_boardlist_canvas);
        context = c;

        asyncImageLoader = new AsyncImage();
        mImgDownloader = new ImageDownloader();
        arrImage = new ArrayList<ImageItem>();
    }
    private ArrayList<ImageItem> arrImage;

    class ImageItem
    {
        String strUrl;
        ImageView imgScreen;
    }

    // 레이아웃을 담을 클래스 객체
    class ViewWrapper
    {
        TextView txtBoardTitle;
        TextView txtDate;            // 작성시간
        TextView txtHitcount;       // 조회수
        TextView txtCommentCount;// 댓글
        TextView txtLikeCount;// 따봉카운트
        ImageView ivScreen;
        ImageView ivLikeLabel;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        try
        {
            if (convertView == null)
            {
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.besttip_boardlist_canvas, null);

                viewHolder = new ViewWrapper();
                // Only the title view is looked up, so the holder's other fields stay null.
                viewHolder.txtBoardTitle = (TextView)view.findViewById(R.id.txtBoardTitle);

                view.setTag(viewHolder);

            }
            else
            {
                viewHolder = (ViewWrapper)view.getTag();
            }

            // The thumbnail view is looked up on every call instead of being cached in the holder.
            ImageView ivScreen = (ImageView)view.findViewById(R.id.ivScreen);
            // 메모리 정리 code
            mRecycleSet.add(ivScreen);

            final BoardList.BoardListItems oItem = getItem(position);

            if (oItem != null)
            {
                try
                {
                    // The board id is stored under a second tag key, which leaves the holder tag
                    // from setTag(viewHolder) intact.
                    view.setTag(R.id.txtBoardTitle, oItem.BoardId);

                    viewHolder.txtBoardTitle.setText(oItem.BoardTitle);
                    // The row layout has no date and count views, so the holder leaves them null.
                    if (viewHolder.txtDate != null)
                    {
                        viewHolder.txtDate.setText(Common.DateConverter(context, oItem.CreateDate));
                        viewHolder.txtHitcount.setText(oItem.BoardCount);
                        viewHolder.txtCommentCount.setText(oItem.CommentCount);
                        viewHolder.txtLikeCount.setText(oItem.Ido);
                    }


                    String strUrl = oItem.FilePath;
                    if(!Common.IsStringEmpty(strUrl))
                    {
                        if(!strUrl.contains("http://") && !strUrl.contains("https://"))
                        {
                            strUrl = "http://"+ strUrl;
                        }

                        if(strUrl.equals("http://"))
                        {
                            //빈이미지
                        }
                    }

                    mImgDownloader.download(strUrl, ivScreen);
                    Common.AnimationAlpha(ivScreen, 700);
                }catch(Exception e){Log.e("RIVS", "e="+e.getMessage());}

            }

        }catch (Exception e)
        {
        }

        return view;
    }

    /**
     * 메모리 정리용
     */
    public void recycle()
    {
        // Releases every image view collected so far; the set itself is not cleared.
        for (View v : mRecycleSet)
        {
            RecycleUtils.recursiveRecycle(v);
        }
    }
}
