// Stands in for the legacy AdMob SDK's com.google.ads.AdRequest: a request that goes nowhere.
package com.google.ads;

public class AdRequest {
	/** Why no ad came. The stand-in only ever answers NO_FILL. */
	public enum ErrorCode {
		NO_FILL
	}

	public AdRequest() {
	}
}
