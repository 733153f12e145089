package com.norvilor.gaws.anim;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Closes the slide menu that ExpandAnimation opened: the masking panel goes at once, the main
 * panel slides back by the given translation, and at the end the menu panel is hidden. The
 * animation starts as soon as it is made.
 */
public class CollapseAnimation extends TranslateAnimation implements Animation.AnimationListener {
	private LinearLayout menuPanel;
	private LinearLayout slidingPanel;

	public CollapseAnimation(LinearLayout menuPanel, LinearLayout slidingPanel, LinearLayout maskingPanel, int panelWidth,
			int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType,
			float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		this.menuPanel = menuPanel;
		this.slidingPanel = slidingPanel;

		setDuration(300);
		setAnimationListener(this);

		// The panel goes back to its own place; the translation starts it where it stood.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
		params.leftMargin = 0;
		slidingPanel.setLayoutParams(params);
		maskingPanel.setVisibility(LinearLayout.GONE);
		slidingPanel.startAnimation(this);
	}

	public void onAnimationEnd(Animation animation) {
		// A slide started meanwhile (the menu button tapped again) decides the end state.
		if (slidingPanel.getAnimation() != null && slidingPanel.getAnimation() != this)
			return;
		menuPanel.setVisibility(LinearLayout.GONE);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
