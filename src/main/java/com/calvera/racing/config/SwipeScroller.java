/*
 * Scrolls its children together along one axis, vertical by default, in response to drags that
 * start inside its own bounds, then lets them coast and snap back. The touch filter records where
 * a press starts and moves all children by each drag delta through scrollBy. It also keeps a
 * smoothed delta in scrollOffset and sets isInertiaActive on release. onUpdate then uses up
 * scrollOffset one unit per frame, and when the content passes an edge it moves the content so the
 * edge lines up with this stage's bounds. Edges are read from the first and last child, so
 * children are expected in scroll order.
 */
package com.calvera.racing.config;

import android.view.MotionEvent;

import com.calvera.engine.node.Sprite;
import com.calvera.engine.node.Stage;
import com.calvera.engine.input.gesture.TouchFilter;
import com.calvera.engine.touch.PointerInput;

public class SwipeScroller extends Stage {

    /**
     * Chooses which coordinate the filter and onUpdate use. lastPos and downPos hold only one
     * axis, so switch with setVertical between gestures rather than during one.
     */
    private boolean isVertical = true;
    /**
     * Smoothed per-event drag delta, written by the touch filter and decayed by onUpdate.
     */
    private float scrollOffset;
    private boolean isInertiaActive = false;


    public SwipeScroller() {
        addTouchFilter(new TouchFilter() {
            // lastPos is the previous event's coordinate on the active axis; downPos is the press
            // position taken from getTouchY or getTouchX.
            private float lastPos;
            private float downPos;
            private boolean pressed;

            @Override
            public boolean accept(PointerInput touch) {
                final float tx = touch.getX();
                final float ty = touch.getY();
                switch (touch.getAction()) {
                    // The hit test requires getTop to be greater than getBottom, so y grows upward
                    // here. A press outside the bounds leaves pressed false, and the rest of that
                    // gesture is ignored.
                    case MotionEvent.ACTION_DOWN:
                        if (isVertical) {
                            lastPos = ty;
                            if (tx > getLeft() && tx < getRight() && ty > getBottom() && ty < getTop()) {
                                pressed = true;
                                // A new press zeroes the fling speed, so any inertia still running
                                // stops on the next update.
                                scrollOffset = 0.0f;
                                downPos = touch.getTouchY();
                            } else {
                                pressed = false;
                            }
                        } else {
                            lastPos = tx;
                            if (tx > getLeft() && tx < getRight() && ty > getBottom() && ty < getTop()) {
                                pressed = true;
                                scrollOffset = 0.0f;
                                downPos = touch.getTouchX();
                            } else {
                                pressed = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (pressed) {
                            if (isVertical) {
                                // Averages the old offset with the new delta. For example,
                                // starting from 0, two moves of 10 give 5 and then 7.5, so a
                                // single jerky event does not set the fling speed alone.
                                scrollOffset = (scrollOffset + (ty - lastPos)) / 2.0F;
                                scrollBy(0, ty - lastPos);
                                // 拖动超过 5 个单位后，把事件交给子节点取消其按下状态
                                if (Math.abs(ty - downPos) > 5) {
                                    for (int i = 0; i < children.size(); i++) {
                                        Sprite p = children.get(i);
                                        p.cancelTouch(touch);
                                    }
                                }
                            } else {
                                scrollOffset = (scrollOffset + (tx - lastPos)) / 2.0F;
                                scrollBy(tx - lastPos, 0);
                                if (Math.abs(tx - downPos) > 5) {
                                    for (int i = 0; i < children.size(); i++) {
                                        Sprite p = children.get(i);
                                        p.cancelTouch(touch);
                                    }
                                }
                            }
                        }
                        break;
                    // On release the last smoothed delta is applied once more and inertia starts.
                    // pressed stays true until the next ACTION_DOWN.
                    case MotionEvent.ACTION_UP:
                        if (pressed) {
                            if (isVertical) {
                                scrollBy(0, scrollOffset);
                            } else {
                                scrollBy(scrollOffset, 0);
                            }
                            isInertiaActive = true;
                        }
                        break;
                }
                // Updated after every action so that the next ACTION_MOVE measures its delta from
                // this event.
                if (isVertical) {
                    lastPos = ty;
                } else {
                    lastPos = tx;
                }
                // Returns whether the current gesture started inside the bounds.
                return pressed;
            }
        });
    }


    public void addChild(Sprite child) {
        super.attachChild(child);
    }

    /**
     * Moves every child by the same offset, so their spacing never changes; each child's
     * visibility is set after its move.
     */
    public void scrollBy(float offX, float offY) {

        for (int i = 0; i < children.size(); i++) {
            Sprite p = children.get(i);

            p.moveBy(offX, offY);
            final float y = children.get(i).getY();
            final float x = children.get(i).getX();

            if (isVertical) {
                if (y > 0 && y < 854 && x > 0 && x < 480) {
                    p.setVisible(true);
                } else {
                    p.setVisible(true);
                }
            } else {
                if (x > 0 && x < 854 && y > 0 && y < 480) {
                    p.setVisible(true);
                } else {
                    p.setVisible(true);
                }
            }
        }
    }

    /**
     * Horizontal edges are the first child's left and the last child's right, falling back to this
     * stage's X when there are no children. The vertical pair below uses top and bottom with Y the
     * same way.
     */
    public float getStartBound() {
      return children.size() == 0 ? getX()  :  children.get(0).getLeft();
    }

    public float getEndBound() {
        return children.size() == 0 ? getX()  :  children.get(children.size() - 1).getRight();
    }

    protected float getCurrentStart() {
        return children.size() == 0 ? getY()  :  children.get(0).getTop();
    }

    protected float getCurrentEnd() {
        return children.size() == 0 ? getY()  :  children.get(children.size() - 1).getBottom();
    }


    public void setVertical(boolean isVertical) {
        this.isVertical = isVertical;
    }

	// 松手后的惯性滚动：速度逐帧衰减，内容越界时回弹到边界
	@Override
	protected void onUpdate() {
		// Speed steps toward zero by 1 per frame and is clamped there. For example, 3.5 becomes
		// 2.5, 1.5, 0.5 and then 0, moving the content 4.5 units over four frames.
		super.onUpdate();
		if (isInertiaActive) {
            if (isVertical) {
                if (scrollOffset > 0.0f) {
                    scrollOffset -= 1.0f;
                    if (scrollOffset < 0.0f) {
                        scrollOffset = 0.0f;
                    }
                } else if (scrollOffset < 0.0f) {
                    scrollOffset += 1.0f;
                    if (scrollOffset > 0.0f) {
                        scrollOffset = 0.0f;
                    }
                }
                scrollBy(0, scrollOffset);
                // Checked after the move. If the last child's bottom lies above this stage's
                // bottom, or the second test holds, the content is shifted so its end meets
                // getBottom. Otherwise a start below getTop is shifted up to getTop. Either snap
                // ends inertia.
                if (getCurrentEnd() > getBottom() || (getCurrentStart() - getCurrentEnd() < getHeight())) {
                    scrollBy(0, getBottom() - getCurrentEnd());
                    isInertiaActive = false;

                } else if (getCurrentStart() < getTop()) {
                    scrollBy(0, getTop() - getCurrentStart());
                    isInertiaActive = false;
                }
                // Inertia also ends once the speed has decayed to 0, even when no edge was
                // reached.
                if(scrollOffset == 0){
                    isInertiaActive = false;
                }
            } else {
                if (scrollOffset > 0.0f) {
                    scrollOffset -= 1.0f;
                    if (scrollOffset < 0.0f) {
                        scrollOffset = 0.0f;
                    }
                } else if (scrollOffset < 0.0f) {
                    scrollOffset += 1.0f;
                    if (scrollOffset > 0.0f) {
                        scrollOffset = 0.0f;
                    }
                }
                scrollBy(scrollOffset, 0);
                // Content that starts right of getLeft, or is narrower than this stage, is pinned
                // to the left edge. Otherwise content whose end sits left of getRight is pinned to
                // the right edge.
                if (getStartBound() > getLeft() || getEndBound() - getStartBound() < getWidth()) {
                    scrollBy(getLeft()  - getStartBound(), 0);
                    isInertiaActive = false;

                } else if (getEndBound() < getRight()) {
                    scrollBy(getRight() - getEndBound(), 0);
                    isInertiaActive = false;
                }
                if(scrollOffset == 0){
                    isInertiaActive = false;
                }
            }
        }
	}
}
