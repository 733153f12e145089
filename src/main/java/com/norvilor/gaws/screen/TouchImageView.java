package com.norvilor.gaws.screen;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.norvilor.gaws.app.AppConfig;

/**
 * The live image of the viewer (layout id mainImage). The picture is fitted into the view after
 * turning it by SetDegree (0, 90, 180 or 270); two fingers zoom it (1x to 4x) and one finger drags
 * a zoomed picture. A touch that neither drags nor zooms stays a click, which the viewer uses to
 * toggle full screen. Zoom and position are kept when a new frame is set.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private Matrix matrix = new Matrix();
	private int degree = 0;
	private float scale = 1f;				// zoom on top of the fitted size
	private float transX = 0f, transY = 0f;	// drag offset from the centre, in view pixels
	private float lastX, lastY;
	private boolean moved = false;
	private int touchSlop;
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				float f = newScale / scale;
				// Keep the point between the fingers where it is.
				transX = (detector.getFocusX() - getWidth() / 2f) * (1 - f) + transX * f;
				transY = (detector.getFocusY() - getHeight() / 2f) * (1 - f) + transY * f;
				scale = newScale;
				UpdateMatrix();
				return true;
			}
		});
	}

	/**
	 * Turns the picture clockwise by deg degrees (0, 90, 180, 270) and fits it again.
	 */
	public void SetDegree(int deg) {
		degree = deg;
		UpdateMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		UpdateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		UpdateMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			scaleDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				moved = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				moved = true;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger that stays goes on dragging from where it is.
				int keep = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(keep);
				lastY = event.getY(keep);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					float dx = event.getX() - lastX;
					float dy = event.getY() - lastY;
					if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
						moved = true;
						transX += dx;
						transY += dy;
						lastX = event.getX();
						lastY = event.getY();
						UpdateMatrix();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!moved) {
					performClick();
				}
				break;
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e("RIVS", "TouchImageView.onTouchEvent() : Ex=" + e.getMessage());
		}
		return true;
	}

	/**
	 * Picture centre on the view centre, turned by degree, scaled to fit times the zoom, then moved
	 * by the drag offset, which is limited so a zoomed picture still covers the view.
	 */
	private void UpdateMatrix() {
		try {
			Drawable d = getDrawable();
			// Also reached from the ImageView constructor, before the fields are set.
			if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0) {
				return;
			}
			int dw = d.getIntrinsicWidth();
			int dh = d.getIntrinsicHeight();
			if (dw <= 0 || dh <= 0) {
				return;
			}
			float vw = getWidth();
			float vh = getHeight();
			boolean sideways = (degree / 90) % 2 != 0;
			float rw = sideways ? dh : dw;
			float rh = sideways ? dw : dh;
			float fit = Math.min(vw / rw, vh / rh);

			float maxX = Math.max(0f, (rw * fit * scale - vw) / 2f);
			float maxY = Math.max(0f, (rh * fit * scale - vh) / 2f);
			transX = Math.max(-maxX, Math.min(maxX, transX));
			transY = Math.max(-maxY, Math.min(maxY, transY));

			matrix.reset();
			matrix.postTranslate(-dw / 2f, -dh / 2f);
			matrix.postRotate(degree);
			matrix.postScale(fit * scale, fit * scale);
			matrix.postTranslate(vw / 2f + transX, vh / 2f + transY);
			setImageMatrix(matrix);
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e("RIVS", "TouchImageView.UpdateMatrix() : Ex=" + e.getMessage());
		}
	}
}
