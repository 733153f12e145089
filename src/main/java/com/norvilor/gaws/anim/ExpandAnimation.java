package com.norvilor.gaws.anim;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Opens the slide menu: the menu panel (right-aligned, panelWidth wide) is shown and the main
 * panel slides left by the given translation; at the end the main panel stays there and the
 * masking panel covers what is left of it (a tap on it closes the menu). The animation starts as
 * soon as it is made.
 */
public class ExpandAnimation extends TranslateAnimation implements Animation.AnimationListener {
	private LinearLayout slidingPanel;
	private LinearLayout maskingPanel;
	private int panelWidth;

	public ExpandAnimation(LinearLayout menuPanel, LinearLayout slidingPanel, LinearLayout maskingPanel, int panelWidth,
			int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType,
			float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		this.slidingPanel = slidingPanel;
		this.maskingPanel = maskingPanel;
		this.panelWidth = panelWidth;

		setDuration(300);
		setAnimationListener(this);

		// The slide starts from the panel's own place.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
		params.leftMargin = 0;
		slidingPanel.setLayoutParams(params);
		menuPanel.setVisibility(LinearLayout.VISIBLE);
		slidingPanel.startAnimation(this);
	}

	public void onAnimationEnd(Animation animation) {
		// A slide started meanwhile (the menu button tapped again) decides the end state.
		if (slidingPanel.getAnimation() != null && slidingPanel.getAnimation() != this)
			return;
		// Moves the panel for real, so the menu beside it takes the touches.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
		params.leftMargin = -panelWidth;
		slidingPanel.setLayoutParams(params);
		maskingPanel.setVisibility(LinearLayout.VISIBLE);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
