/*
 * Handles a single pointer: update scales the raw event position into design coordinates with y
 * flipped, and applyTransform moves that point into view space by undoing the view's rotation and
 * zoom around the design centre and then adding its pan. Indexed getters ignore the index and the
 * pointer count is always 1.
 */
package com.calvera.engine.touch;

import android.util.FloatMath;
import android.view.MotionEvent;

import com.calvera.engine.camera.ViewTransform;
import com.calvera.engine.display.ScreenConfig;

public class SingleTouchInput extends PointerInput{
	protected float touchX;
	protected float touchY;	
	protected int pointerCount;
	protected int action;
	protected int pointerId;
	
	@Override
	public void update(MotionEvent event) {
		// Stored unmasked, unlike MultiTouchInput, so pointer index bits remain in the value.
		action = event.getAction();
		
		touchX = event.getX()/ScreenConfig.scaleX;
		touchY = ScreenConfig.designHeight - event.getY()/ScreenConfig.scaleY;
		
		pointerId = 0;
	}
	
	@Override
	public void applyTransform(ViewTransform transform) {
		// The net result is centre + (dis / scale) in the direction rotated by minus the rotation,
		// plus pan; for example with rotation 0, scale 2 and dx 100, dy 0, disX is (50 - 100) =
		// -50, so the point ends 50 right of centre plus panX.
		float dx = touchX - ScreenConfig.designWidth/2.0f, dy = touchY - ScreenConfig.designHeight/2.0f;
		float dis = (float) Math.hypot(dx, dy);
		float angle = (float) ((float) Math.atan2(dy, dx) - transform.getRotation() * Math.PI / 180);
		
		float rotatePosX = FloatMath.cos(angle)*dis;
		float rotatePosY = FloatMath.sin(angle)*dis;
		
		float disX = rotatePosX - dx + (dis / transform.getScale() - dis) * FloatMath.cos(angle);
		float disY = rotatePosY - dy + (dis / transform.getScale() - dis) * FloatMath.sin(angle);
		
		touchX += disX + transform.getPanX();
		touchY += disY + transform.getPanY();
	}
	
	@Override
	public float getX() {
		return touchX;
	}

	@Override
	public float getY() {
		return touchY;
	}

	@Override
	public float getTouchX() {
		return touchX;
	}

	@Override
	public float getTouchY() {
		return touchY;
	}

	@Override
	public int getAction() {
		return action;
	}
	
	@Override
	public float getXAt(int pos) {
		// pos is ignored; every index returns the single touch point.
		return getTouchX();
	}

	@Override
	public float getYAt(int pos) {
		return getTouchY();
	}

	@Override
	public int getPointerCount() {
		return 1;
	}
}
