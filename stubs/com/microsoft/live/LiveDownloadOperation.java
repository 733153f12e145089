// Stands in for the Microsoft Live SDK's com.microsoft.live.LiveDownloadOperation: one download.
package com.microsoft.live;

public class LiveDownloadOperation {
	LiveDownloadOperation() {
	}
}
