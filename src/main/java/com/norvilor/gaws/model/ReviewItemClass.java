/*
 * Pairs a review title with its URL as two Strings, stored and returned unchanged, both null until
 * set.
 */
package com.norvilor.gaws.model;

public class ReviewItemClass {

	private String ReviewTitle;
	private String ReviewUrl;

	
	public void SetReviewTitle(String ReviewTitle)		{this.ReviewTitle = ReviewTitle; }
	public String GetReviewTitle()		 {return ReviewTitle; }
	
	public void SetReviewUrl(String ReviewUrl)		{this.ReviewUrl = ReviewUrl; }
	public String GetReviewUrl()		 {return ReviewUrl; }

	
}
