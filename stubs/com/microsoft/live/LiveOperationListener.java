// Stands in for the Microsoft Live SDK's com.microsoft.live.LiveOperationListener.
package com.microsoft.live;

public interface LiveOperationListener {
	void onComplete(LiveOperation operation);

	void onError(LiveOperationException exception, LiveOperation operation);
}
