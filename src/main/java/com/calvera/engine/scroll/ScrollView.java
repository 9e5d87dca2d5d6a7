/*
 * A touch filter turns a drag that starts inside the view into scrollBy steps on every child and
 * keeps a running average of those steps in scrollOffset. onUpdate then spends that speed one unit
 * per update and clamps the content to the view's edges, which come from the first and last
 * child's bounds. enabled gates only the filter, and scrollBy also hides each child whose position
 * leaves the design screen.
 */
package com.calvera.engine.scroll;

import android.view.MotionEvent;

import com.calvera.engine.input.gesture.TouchFilter;
import com.calvera.engine.display.ScreenConfig;
import com.calvera.engine.node.Sprite;
import com.calvera.engine.touch.PointerInput;

/**
 * Scrolls its children along one axis by moving them, and keeps scrolling after release. The first
 * child must be the top or left end and the last the bottom or right end.
 */
public class ScrollView extends Sprite {
	/**
	 * Read by the filter on every event; while false the filter claims nothing, but inertia that
	 * is already running still goes on in onUpdate.
	 */
	public boolean enabled = true;
	private boolean vertical = true;
	
	private float scrollOffset;			//滚动偏移量
	/**
	 * Set when a drag is released and cleared in onUpdate once the speed reaches 0 or an edge is
	 * clamped.
	 */
	private boolean inertiaActive = false;

	public void addContent(Sprite child) {
		super.addChild(child);
	}

	public ScrollView() {
		setTouchFilter(new TouchFilter() {
			private float lastPos;
			private boolean pressed;
			private float startPos;
			
			// Returns true for every event of a gesture whose press landed inside the view, and
			// false for presses outside it.
			@Override
			public boolean accept(PointerInput input) {
				boolean result = false;
				if(enabled){
					float x = input.getX(), y = input.getY();
					switch(input.getAction()){
					case MotionEvent.ACTION_DOWN:
						if(vertical){
							lastPos = y;
							// A drag starts only when the press lies strictly inside the view. The
							// filter then claims every later event of that gesture.
							if(x > getMinX() && x < getMaxX() && y > getMinY() && y < getMaxY()){
								pressed = true;
								
								// A new press zeroes the speed, so any running inertia ends on the
								// next update, when onUpdate sees 0.
								scrollOffset = 0;
								startPos = input.getTouchY();
							}else{
								pressed = false;
							}
						}else{
							lastPos = x;
							if(x > getMinX() && x < getMaxX() && y > getMinY() && y < getMaxY()){
								pressed = true;
								
								scrollOffset = 0;
								startPos = input.getTouchX();
							}else{
								pressed = false;
							}
						}
						
						break;
					case MotionEvent.ACTION_MOVE:
						if(pressed){
							if(vertical){
								// A running average: the new step and the previous value are
								// halved and summed, so previous 10 and step 6 give 8. It becomes
								// the release speed.
								scrollOffset = (scrollOffset + (y - lastPos)) / 2;
								
								scrollBy(0, y - lastPos);
								// once the drag is far enough, the children stop treating it as a tap
								if(Math.abs(y - startPos) > 5){
									for(int i = 0; i < children.size(); i++){
										children.get(i).cancelTouch(input);
									}
								}
							}else{
								scrollOffset = (scrollOffset + (x - lastPos)) / 2;
								
								scrollBy(x - lastPos, 0);
								if(Math.abs(x - startPos) > 5){
									for(int i = 0; i < children.size(); i++){
										children.get(i).cancelTouch(input);
									}
								}
							}
						}
						
						break;
					case MotionEvent.ACTION_UP:
						if(pressed){
							if(vertical){
								scrollBy(0, scrollOffset);
							}else{
								scrollBy(scrollOffset, 0);
							}
							
							inertiaActive = true;
						}
						
						break;
					}
					
					// Updating after every event makes each move measure only its own step.
					lastPos = vertical ? y : x;
					
					result = pressed;
				}
				
				return result;
			}
			
		});
	}

	/**
	 * Moves every child by the same amount, then sets each child's visibility from its position
	 * alone, not its extent: a child whose x or y is at or past 0 or the design width or height is
	 * hidden, even if part of it is on screen.
	 */
	public void scrollBy(float dx, float dy) {
		for(int i = 0; i < children.size(); i++){
			Sprite child = children.get(i);
			child.translate(dx, dy);

			float cy = children.get(i).getY(); 
			float cx = children.get(i).getX();
			
			// only children inside the screen stay visible
			if(cy > 0 && cy < ScreenConfig.designHeight && cx > 0 && cx < ScreenConfig.designWidth){
				child.setVisible(true);
			}else{
				child.setVisible(false);
			}
		}
	}

	/**
	 * With no children, the view's own position stands in for the content edges.
	 */
	public float getLeft() {
		return children.size() == 0 ? getX() : children.get(0).getMinX();
	}

	public float getRight() {
		return children.size() == 0 ? getX() : children.get(children.size() - 1).getMaxX();
	}

	public float getTop() {
		// Top is the first child's max y and bottom is the last child's min y, so the content runs
		// from high y at the first child down to low y at the last.
		return children.size() == 0 ? getY() : children.get(0).getMaxY();
	}

	public float getBottom() {
		return children.size() == 0 ? getY() : children.get(children.size() - 1).getMinY();
	}
	
	public void setScrollEnabled(boolean enabled){
		this.enabled = enabled;
	}

	public void setVertical(boolean vertical){
		this.vertical = vertical;
	}

	@Override
	protected void onUpdate(){
		super.onUpdate();
		
		//滚动翻译
		if(inertiaActive){
			if(vertical){
				// Speed moves one unit per update toward 0. From 3.5 it scrolls 2.5, 1.5, 0.5 and
				// then stops.
				if(scrollOffset>0){
					scrollOffset=scrollOffset-1<0?0:scrollOffset-1;
				} else if(scrollOffset<0) {
					scrollOffset=scrollOffset+1>0?0:scrollOffset+1;
				}
				scrollBy(0,scrollOffset);

				//下拉到头
				if(getBottom()>getMinY() || getTop()-getBottom()<getHeight()){
					scrollBy(0, getMinY()-getBottom());
					inertiaActive=false;
				} else if(getTop()< getMaxY()) {//上拉到头
					scrollBy(0, getMaxY()-getTop());
					inertiaActive=false;
				}

				if(scrollOffset==0){
					inertiaActive=false;
				}
			}else{
				if(scrollOffset>0){
					scrollOffset=scrollOffset-1<0?0:scrollOffset-1;
				} else if(scrollOffset<0) {
					scrollOffset=scrollOffset+1>0?0:scrollOffset+1;
				}
				scrollBy(scrollOffset,0);

				//右拉到头
				if(getLeft()>getMinX() || getRight()-getLeft()<getWidth()){
					scrollBy(getMinX()-getLeft(),0);
					inertiaActive=false;
				} else if(getRight()< getMaxX()) {//左拉到头
					scrollBy(getMaxX()-getRight(),0);
					inertiaActive=false;
				}

				if(scrollOffset==0){
					inertiaActive=false;
				}
			}
		}
	}
}
