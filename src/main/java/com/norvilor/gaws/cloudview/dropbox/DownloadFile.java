/*
 * Prepares a local cache file for a Dropbox path on a background thread. doInBackground opens and
 * closes a file in the app's cache directory, named after the path's last segment. onPostExecute
 * then runs on the UI thread and shows a long toast with mErrorMsg when the result is false.
 */
package com.norvilor.gaws.cloudview.dropbox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadFile extends AsyncTask<Void, Long, Boolean> {
    private DropboxAPI<?> mApi;
    private Context mContext;
    private Drawable mDrawable;
    private ImageView mView;
    private String mPath;
    private String strFileName;
    private FileOutputStream mFos;

    private boolean mCanceled;
    private Long mFileLen;
    private String mErrorMsg;
    
    private static final String IMAGE_FILE_NAME = "dbroulette.png";

	private DBCloudViewAdapter oAdapter;

    public DownloadFile(Context context, String dropboxPath, DBCloudViewAdapter adapter) 
    {

        // We set the context this way so we don't accidentally leak activities
        mContext = context.getApplicationContext();
        mPath = dropboxPath;        
        // For "/Photos/a.png" this gives "a.png"; a path with no slash gives -1 + 1 = 0 and keeps
        // the whole string.
        strFileName = dropboxPath.substring(mPath.lastIndexOf("/") + 1);
        oAdapter = adapter;
    }

	@Override
    protected Boolean doInBackground(Void... params) 
	{
		try
		{
	        if (mCanceled) 
	        {
	            return false;
	        }
	
	        // Create the local file in the cache directory
	        String cachePath = mContext.getCacheDir().getAbsolutePath() + "/" + strFileName;
	        
	        try {
	            // Creates or truncates the file; if it cannot be opened, the message set here is
	            // what onPostExecute shows.
	            mFos = new FileOutputStream(cachePath);
	        } catch (FileNotFoundException e) {
	            mErrorMsg = "Couldn't create a local file to store the image";
	            return false;
	        }
	
	        if (mCanceled) 
	        {
	            return false;
	        }
	        
	        return true;
		}catch(Exception e)
		{
			return false;
		}
		finally
		{
			// Runs on every return path; mFos is non-null only once the open has succeeded, and a
			// failed close does not change the result.
			if (mFos != null)
			{
				try
				{
					mFos.close();
				} catch (IOException e)
				{
				}
			}
		}
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!result) {
            // Show an error
            showToast(mErrorMsg);
        }
    }        

    private void showToast(String msg) {
        Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        error.show();
    }
}
