/*
 * Draws one alert icon centred in the view as a square whose half-width is zoomController pixels,
 * starting at 20. D-pad up grows it by 10 and D-pad down shrinks it by 10, never below 10, and
 * each change redraws the view.
 */
package com.norvilor.gaws.screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.norvilor.gaws.R;

public class Zoom extends View {
	private Drawable image; 
	private int zoomController=20;
	
	ImageButton img; 
    ImageButton img1;

	public Zoom(Context context) {
		super(context);
		image=context.getResources().getDrawable(R.drawable.alert_icon); 
		// Focus lets the view receive the D-pad key events.
		setFocusable(true);
	}
 
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		image.setBounds(getWidth() / 2 - zoomController, getHeight() / 2 - zoomController, getWidth() / 2 + zoomController, getHeight() / 2 + zoomController); 
		image.draw(canvas); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_DPAD_UP) zoomController+=10; 
		else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN) zoomController-=10; 
		else return super.onKeyDown(keyCode, event);
		if(zoomController<10) zoomController=10;
		invalidate(); 
		return true; 
	} 
}
