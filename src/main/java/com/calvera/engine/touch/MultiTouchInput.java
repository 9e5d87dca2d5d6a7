/*
 * Tracks up to MAX_POINTERS pointers per event, converting each into design coordinates with y
 * flipped so it grows upward. update fills parallel id, x and y arrays and still sets the
 * inherited touch fields from the pointer that caused the action. applyTransform maps both through
 * the view's rotation, scale and pan. getX and getY return the first tracked pointer, not the
 * acting one.
 */
package com.calvera.engine.touch;

import android.util.FloatMath;
import android.view.MotionEvent;

import com.calvera.engine.camera.ViewTransform;
import com.calvera.engine.display.ScreenConfig;

public class MultiTouchInput extends SingleTouchInput{
	/**
	 * Not final; the arrays are sized from it in the constructor, so a change only affects
	 * instances made afterwards.
	 */
	protected static int MAX_POINTERS = 2;
	
	private int[] pointerIds;
	private float[] pointerXs;
	private float[] pointerYs;
	
	public MultiTouchInput(){
		pointerIds = new int[MAX_POINTERS];
		pointerXs = new float[MAX_POINTERS];
		pointerYs = new float[MAX_POINTERS];
	}
	
	@Override
	public void update(MotionEvent event) {
		// Masking drops the pointer index bits, so a second finger going down reads as
		// ACTION_POINTER_DOWN for any index.
		action = event.getAction() & MotionEvent.ACTION_MASK;
		
		//It only uses the first MAX_POINTERS pointers that are available.
		pointerCount = Math.min(MAX_POINTERS, event.getPointerCount());
		for(int i = 0; i < pointerCount; i++){
			pointerIds[i] = event.getPointerId(i);
			pointerXs[i] = event.getX(i)/ScreenConfig.scaleX;
			// With designHeight 480 and scaleY 2, a raw y of 100 becomes 480 - 50 = 430.
			pointerYs[i] = ScreenConfig.designHeight - event.getY(i)/ScreenConfig.scaleY;
		}
		
		// The action index selects the pointer that went down, moved or lifted, which may differ
		// from pointer 0.
		touchX = event.getX(event.getActionIndex())/ScreenConfig.scaleX;
		touchY = ScreenConfig.designHeight - event.getY(event.getActionIndex())/ScreenConfig.scaleY;
		
		pointerId = event.getPointerId(event.getActionIndex());
	}

	@Override
	public void applyTransform(ViewTransform transform) {
		super.applyTransform(transform);
		
		// Iterates over every array slot, not only the first pointerCount.
		for(int i = 0; i < pointerIds.length; i++) {
			float dx = pointerXs[i] - ScreenConfig.designWidth/2.0f,
				  dy = pointerYs[i] - ScreenConfig.designHeight/2.0f;
			float dis = (float) Math.hypot(dx, dy);
			float angle = (float) ((float) Math.atan2(dy, dx) - transform.getRotation() * Math.PI / 180);
			
			float rotatePosX = FloatMath.cos(angle)*dis;
			float rotatePosY = FloatMath.sin(angle)*dis;
			
			float disX = rotatePosX - dx + (dis / transform.getScale() - dis) * FloatMath.cos(angle);
			float disY = rotatePosY - dy + (dis / transform.getScale() - dis) * FloatMath.sin(angle);
			
			pointerXs[i] += disX + transform.getPanX();
			pointerYs[i] += disY + transform.getPanY();
		}
	}
	
	@Override
	public int getPointerCount() {
		return pointerCount;
	}

	@Override
	public int getAction() {
		return action;
	}

	@Override
	public float getX() {
		return pointerXs[0];
	}

	@Override
	public float getY() {
		return pointerYs[0];
	}

	@Override
	public float getXAt(int pos) {
		// pos must be below MAX_POINTERS or the array access throws.
		return pointerXs[pos];
	}

	@Override
	public float getYAt(int pos) {
		return pointerYs[pos];
	}
}
