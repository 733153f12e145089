// Stands in for the Microsoft Live SDK's com.microsoft.live.LiveDownloadOperationListener.
package com.microsoft.live;

public interface LiveDownloadOperationListener {
	void onDownloadProgress(int totalBytes, int bytesRemaining, LiveDownloadOperation operation);

	void onDownloadFailed(LiveOperationException exception, LiveDownloadOperation operation);

	void onDownloadCompleted(LiveDownloadOperation operation);
}
