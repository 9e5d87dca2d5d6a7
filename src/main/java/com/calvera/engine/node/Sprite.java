/*
 * Builds the 2D tree. Each sprite stores a position, rotation and scale relative to its parent,
 * and frameOf composes them from the root down into a world frame whenever a world value is read
 * or a frame is drawn. update runs the updatable and the effects, writes the world frame and
 * colour into params for onDraw, then recurses into the children. Touches run as press, move and
 * release: take finds one sprite for the gesture, and the later calls reach every visible, enabled
 * sprite. cancelTouch, dispatch and handleBack walk the same tree for scrolls, touch filters and
 * Back.
 */
package com.calvera.engine.node;

import com.calvera.engine.effects.EffectGroup;
import com.calvera.engine.effects.PoolItem;
import com.calvera.engine.geometry.GeometryUtils;
import com.calvera.engine.input.Updatable;
import com.calvera.engine.input.gesture.Condition;
import com.calvera.engine.input.gesture.MoveListener;
import com.calvera.engine.input.gesture.PointerListener;
import com.calvera.engine.input.gesture.ReleaseListener;
import com.calvera.engine.input.gesture.TouchFilter;
import com.calvera.engine.list.CachedList;
import com.calvera.engine.touch.PointerInput;
import com.calvera.engine.transform.SpriteParams;

import java.util.ArrayList;

/**
 * Node of the 2D scene, in design units with y up. A sprite's position is its centre, relative to
 * its parent's position; a child that was never placed sits on its parent's pivot instead. The
 * position getters answer in world coordinates. Children are updated and drawn in the order they
 * were added, so a later child lies on top and gets touches first.
 */
public class Sprite {

	protected CachedList<Sprite> children = new CachedList<Sprite>();

	/** World transform and colour, refreshed on each update before onDraw queues the quads. */
	protected SpriteParams params = new SpriteParams();

	protected boolean autoDraw = true;

	private Sprite parent;

	private float x, y, rotation, scale = 1;
	private float pivotX, pivotY;
	/**
	 * False until setPosition runs, directly or through setCenter, moveBy and their aliases; while
	 * it is false, frameOf puts the sprite on its parent's pivot.
	 */
	private boolean placed;
	private float width, height;
	private float red = 1, green = 1, blue = 1, alpha = 1;

	private boolean visible = true;
	private boolean touchEnabled = true;
	private boolean modal;

	/** A press landed here and waits for its release; cancelled drops the tap of that press. */
	private boolean pressed, cancelled;

	private PointerListener pointerListener;
	private MoveListener moveListener;
	private ReleaseListener releaseListener;
	private TouchFilter touchFilter;
	private Condition condition;

	private Updatable updatable;
	private EffectGroup effectGroup;
	private PoolItem effectCallback;

	/** World x, y, rotation and scale of this sprite's frame, then two scratch values. */
	private final float[] frame = new float[6];

	// ----------------------------------------------------------------------- tree

	public void attachChild(Sprite child) {
		// A sprite has one parent, so a sprite added again moves on top.
		child.removeFromParent();
		child.parent = this;
		children.add(child);
	}

	public void addChild(Sprite child) {
		attachChild(child);
	}

	public Sprite getChild(int index) {
		return children.get(index);
	}

	public int getChildCount() {
		return children.size();
	}

	public Sprite getParent() {
		return parent;
	}

	public void removeFromParent() {
		if (parent != null) {
			parent.children.remove(this);
			parent = null;
		}
	}

	public void removeSelf() {
		removeFromParent();
	}

	public void remove() {
		removeFromParent();
	}

	public void detachSelf() {
		removeFromParent();
	}

	// ----------------------------------------------------------------------- transform

	/**
	 * Fills out with the world frame of s (identity for none): a point p of it lies at
	 * (out[0], out[1]) + rotate(out[2], out[3] * p).
	 */
	private static void frameOf(Sprite s, float[] out) {
		if (s == null) {
			out[0] = 0;
			out[1] = 0;
			out[2] = 0;
			out[3] = 1;
			return;
		}
		frameOf(s.parent, out);
		// A root has no pivot to sit on, so it always uses its own x and y.
		float x = s.placed || s.parent == null ? s.x : s.parent.pivotX;
		float y = s.placed || s.parent == null ? s.y : s.parent.pivotY;
		// turning and scaling about the pivot moves the origin
		GeometryUtils.transform2D(out, 4, -s.pivotX, -s.pivotY, s.rotation, s.scale, s.scale,
				x + s.pivotX, y + s.pivotY);
		// Uses the parent's rotation and scale, still held in out[2] and out[3], so those are
		// updated only after it. Example: rotation 0, scale 2, pivot (10, 0) and x 0 put the
		// origin at -10 in the parent's frame.
		GeometryUtils.transform2D(out, 0, out[4], out[5], out[2], out[3], out[3], out[0], out[1]);
		out[2] += s.rotation;
		out[3] *= s.scale;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		placed = true;
	}

	/**
	 * Places the sprite's centre at a world point.
	 */
	public void setCenter(float worldX, float worldY) {
		float[] f = frame;
		frameOf(parent, f);
		// Inverts the parent frame: subtract its origin, divide by its scale and turn back by its
		// rotation, which leaves the target in the parent's frame in f[4] and f[5].
		GeometryUtils.rotate2D(f, 4, -f[2], (worldX - f[0]) / f[3], (worldY - f[1]) / f[3]);
		// Solves for the position whose pivot-turned origin hits that point: x = target - pivot +
		// turned pivot. Example: rotation 0, scale 2, pivot (10, 0) and target 0 give x 10, whose
		// origin is -20 + 10 + 10 = 0.
		GeometryUtils.transform2D(f, 0, pivotX, pivotY, rotation, scale, scale, f[4] - pivotX,
				f[5] - pivotY);
		setPosition(f[0], f[1]);
	}

	public void setLeftBottom(float left, float bottom) {
		// Widths come from world bounds, so they include every scale up the chain. Example: width
		// 100 at world scale 1 and left 10 put the centre at 60.
		setCenter(left + (getMaxX() - getMinX()) / 2, bottom + (getMaxY() - getMinY()) / 2);
	}

	public void setLeftTop(float left, float top) {
		setCenter(left + (getMaxX() - getMinX()) / 2, top - (getMaxY() - getMinY()) / 2);
	}

	public void moveBy(float dx, float dy) {
		// Works in the parent's frame on the stored x and y; an unplaced sprite starts from these,
		// not from the pivot it sat on.
		setPosition(x + dx, y + dy);
	}

	public float getX() {
		// getX and getY answer in world units, while setPosition takes parent units.
		frameOf(this, frame);
		return frame[0];
	}

	public float getY() {
		frameOf(this, frame);
		return frame[1];
	}

	/**
	 * Point, relative to the sprite's position, about which its own rotation and scale turn and
	 * scale it and its children, and on which its children sit until they are placed: a stage's
	 * origin is the screen's left-bottom corner, so PauseMenu's setPivot(240, 427) centres its
	 * background and resume button.
	 */
	public void setPivot(float x, float y) {
		pivotX = x;
		pivotY = y;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/** World bounds of the sprite's size, ignoring rotation. */
	public float getMinX() {
		frameOf(this, frame);
		// Each bound walks the parent chain again, and contains does this four times.
		return frame[0] - width * frame[3] / 2;
	}

	public float getMaxX() {
		frameOf(this, frame);
		return frame[0] + width * frame[3] / 2;
	}

	public float getMinY() {
		frameOf(this, frame);
		return frame[1] - height * frame[3] / 2;
	}

	public float getMaxY() {
		frameOf(this, frame);
		return frame[1] + height * frame[3] / 2;
	}

	public boolean contains(float x, float y) {
		// Strict comparisons, so a point on an edge counts as outside.
		return x > getMinX() && x < getMaxX() && y > getMinY() && y < getMaxY();
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getScale() {
		// This is the sprite's own scale, not the world scale that frameOf builds.
		return scale;
	}

	public void setRotation(float degrees) {
		rotation = degrees;
	}

	public float getRotation() {
		return rotation;
	}

	public void rotateBy(float degrees) {
		rotation += degrees;
	}

	/**
	 * Turns the sprite by degrees and carries its centre round the world point (px, py).
	 */
	public void rotateAround(float degrees, float px, float py) {
		frameOf(this, frame);
		// Turns the world centre about (px, py) into frame[4] and frame[5]; setCenter's arguments
		// are read before setCenter overwrites frame.
		GeometryUtils.rotate2D(frame, 4, degrees, frame[0] - px, frame[1] - py);
		// Rotation changes before setCenter, which needs the new angle to place the centre
		// exactly.
		rotation += degrees;
		setCenter(frame[4] + px, frame[5] + py);
	}

	/** Multiplies the alpha; ValueEffect undoes each step with the reciprocal. */
	public void applyFactor(float factor) {
		alpha *= factor;
	}

	/** Multiplies the scale; ValueEffect undoes each step with the reciprocal. */
	public void applyFactorRelative(float factor) {
		scale *= factor;
	}

	// ----------------------------------------------------------------------- look

	public void setColor(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void hide() {
		setVisible(false);
	}

	// ----------------------------------------------------------------------- touch

	public void setPointerListener(PointerListener listener) {
		pointerListener = listener;
	}

	public void addMoveListener(MoveListener listener) {
		moveListener = listener;
	}

	public void addReleaseListener(ReleaseListener listener) {
		releaseListener = listener;
	}

	public void setTouchFilter(TouchFilter filter) {
		touchFilter = filter;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	/** A visible modal sprite keeps every press on it from the sprites below. */
	public void setModal(boolean modal) {
		this.modal = modal;
	}

	/** The check runs when Back reaches this sprite; true consumes the key. */
	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * Starts a gesture. The press goes to the topmost visible, touchable sprite under it that
	 * listens; it waits for the release. Returns true only when a modal sprite took the press, so
	 * nothing below it sees the gesture.
	 */
	public boolean press(PointerInput touch) {
		return take(touch) == 2;
	}

	/** 0: not taken, 1: taken by a listening sprite, 2: taken by a modal one. */
	private int take(PointerInput touch) {
		if (!visible || !touchEnabled) {
			// A hidden or disabled sprite hides its whole subtree from the press.
			return 0;
		}
		ArrayList<Sprite> list = children.getSnapshot();
		// Children are tried before this sprite's own bounds, so a child lying outside them can
		// still take the press.
		for (int i = list.size() - 1; i >= 0; i--) {
			int taken = list.get(i).take(touch);
			if (taken != 0) {
				return taken;
			}
		}
		if (!contains(touch.getX(), touch.getY())) {
			return 0;
		}
		// A sprite under the press with no listener and no modal flag returns 0, which lets the
		// press reach the sprites below.
		pressed = pointerListener != null || moveListener != null || releaseListener != null;
		cancelled = false;
		// Modal wins even without listeners; in that case nothing here reacts, but the press
		// stops.
		return modal ? 2 : pressed ? 1 : 0;
	}

	public void move(PointerInput touch) {
		if (!visible || !touchEnabled) {
			return;
		}
		ArrayList<Sprite> list = children.getSnapshot();
		for (int i = list.size() - 1; i >= 0; i--) {
			// Every visible, enabled sprite is visited, and only one flagged by the press reacts.
			list.get(i).move(touch);
		}
		if (pressed && moveListener != null) {
			moveListener.dispatch(touch);
		}
	}

	/**
	 * Ends a gesture: the pressed sprite gets its release, and its tap when the release is still
	 * on it and no drag cancelled it.
	 */
	public void release(PointerInput touch) {
		if (!visible || !touchEnabled) {
			return;
		}
		ArrayList<Sprite> list = children.getSnapshot();
		for (int i = list.size() - 1; i >= 0; i--) {
			list.get(i).release(touch);
		}
		if (pressed) {
			// Cleared first, so each press gives one release and at most one tap.
			pressed = false;
			if (releaseListener != null) {
				releaseListener.dispatch(touch);
			}
			// The release position is checked again, so sliding off the sprite before lifting
			// gives the release but no tap.
			if (!cancelled && pointerListener != null && contains(touch.getX(), touch.getY())) {
				pointerListener.dispatch(touch);
			}
		}
	}

	/** Drops the pending tap of this sprite and its children, as a scroll does. */
	public void cancelTouch(PointerInput touch) {
		// Set on every sprite in the subtree, pressed or not, and cleared only when a later press
		// lands on that sprite.
		cancelled = true;
		ArrayList<Sprite> list = children.getSnapshot();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).cancelTouch(touch);
		}
	}

	/**
	 * Offers the event to the touch filters, topmost first; a filter that returns true consumes
	 * it.
	 */
	public boolean dispatch(PointerInput touch) {
		if (!visible || !touchEnabled) {
			return false;
		}
		ArrayList<Sprite> list = children.getSnapshot();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).dispatch(touch)) {
				return true;
			}
		}
		// This sprite's own filter runs only when no child consumed the event.
		return touchFilter != null && touchFilter.accept(touch);
	}

	/** Offers Back to the visible sprites, topmost first. */
	public boolean handleBack() {
		// Back ignores touchEnabled and checks only visibility.
		if (!visible) {
			return false;
		}
		ArrayList<Sprite> list = children.getSnapshot();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).handleBack()) {
				return true;
			}
		}
		return condition != null && condition.check();
	}

	// ----------------------------------------------------------------------- update

	/** Runs every update before the effects; null clears it. */
	public void addUpdatable(Updatable updatable) {
		// Holds one updatable, and each call replaces the last.
		this.updatable = updatable;
	}

	public EffectGroup getEffectGroup() {
		return effectGroup;
	}

	public void setEffectGroup(EffectGroup group) {
		effectGroup = group;
	}

	public void cancelEffects() {
		if (effectGroup != null) {
			effectGroup.deactivate();
			// effectCallback is left set, so it runs when a later group finishes.
			effectGroup = null;
		}
	}

	/** Called once when the running effects end; set it after starting them. */
	public void setEffectCallback(PoolItem callback) {
		effectCallback = callback;
	}

	/**
	 * Runs the updatable and the effects, queues the sprite's quads with its world transform and
	 * then updates the children, which therefore draw on top. A hidden sprite and its children
	 * stand still and draw nothing.
	 */
	public void update() {
		if (!visible) {
			return;
		}
		if (updatable != null) {
			updatable.update();
		}
		// A finished group is already back in the pool, so it is dropped before the callback,
		// which may start the next effect.
		if (effectGroup != null && effectGroup.update(this)) {
			effectGroup = null;
			PoolItem callback = effectCallback;
			effectCallback = null;
			if (callback != null) {
				callback.recycle();
			}
		}
		onUpdate();

		// Computed after the updatable, the effects and onUpdate, so the quads show this update's
		// changes.
		frameOf(this, frame);
		params.x = frame[0];
		params.y = frame[1];
		params.rotation = frame[2];
		params.scaleX = frame[3];
		// Scale is uniform, so both axes take the single world scale.
		params.scaleY = frame[3];
		params.red = red;
		params.green = green;
		params.blue = blue;
		// a sprite fades with its parent
		params.alpha = parent == null ? alpha : alpha * parent.params.alpha;
		onDraw();

		ArrayList<Sprite> list = children.getSnapshot();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).update();
		}
	}

	protected void onUpdate() {
	}

	/** Queues the sprite's quads into the BatchManager; a plain sprite draws nothing. */
	protected void onDraw() {
	}

	// ----------------------------------------------------------------------- other names

	public void setLocalPosition(float x, float y) {
		setPosition(x, y);
	}

	public void setOffset(float x, float y) {
		setPosition(x, y);
	}

	/** Places the left-top corner, as GameHud's life bar at the screen's top left. */
	public void setLocation(float x, float y) {
		setLeftTop(x, y);
	}

	public void setWorldPosition(float x, float y) {
		setCenter(x, y);
	}

	public void moveTo(float x, float y) {
		setCenter(x, y);
	}

	public void translate(float dx, float dy) {
		moveBy(dx, dy);
	}

	public float getWorldX() {
		return getX();
	}

	public float getWorldY() {
		return getY();
	}

	public float getCenterX() {
		return getX();
	}

	public float getCenterY() {
		return getY();
	}

	public float getLeft() {
		return getMinX();
	}

	public float getRight() {
		return getMaxX();
	}

	public float getBottom() {
		return getMinY();
	}

	public float getTop() {
		return getMaxY();
	}

	public void setAngle(float degrees) {
		setRotation(degrees);
	}

	public void transformAt(float degrees, float px, float py) {
		// transformAt and transformAtRelative both turn relative to the current rotation.
		rotateAround(degrees, px, py);
	}

	public void transformAtRelative(float degrees, float px, float py) {
		rotateAround(degrees, px, py);
	}

	public void setVector4(float red, float green, float blue, float alpha) {
		setColor(red, green, blue, alpha);
	}

	public void returnToPool() {
		// Only unlinks the sprite from its parent; its other fields stay as they are.
		removeFromParent();
	}

	public void setOnClickListener(PointerListener listener) {
		setPointerListener(listener);
	}

	public void addTouchListener(PointerListener listener) {
		setPointerListener(listener);
	}

	public void addTouchListener(MoveListener listener) {
		addMoveListener(listener);
	}

	public void addTouchListener(ReleaseListener listener) {
		addReleaseListener(listener);
	}

	public void addTouchFilter(TouchFilter filter) {
		setTouchFilter(filter);
	}

	public void setTouchable(boolean enabled) {
		setTouchEnabled(enabled);
	}

	public void setActive(boolean enabled) {
		setTouchEnabled(enabled);
	}

	public void addCondition(Condition condition) {
		setCondition(condition);
	}

	public void setBackCondition(Condition condition) {
		setCondition(condition);
	}

	public void setTouchCondition(Condition condition) {
		setCondition(condition);
	}

	public void setUpdatable(Updatable updatable) {
		addUpdatable(updatable);
	}

	public void setUpdater(Updatable updatable) {
		addUpdatable(updatable);
	}

	public EffectGroup getEffect() {
		return getEffectGroup();
	}

	public EffectGroup getActiveEffect() {
		return getEffectGroup();
	}

	public EffectGroup getRunningEffect() {
		return getEffectGroup();
	}

	public EffectGroup getAnimation() {
		return getEffectGroup();
	}

	public void setOnEnd(PoolItem callback) {
		setEffectCallback(callback);
	}

	public void setOnFinished(PoolItem callback) {
		setEffectCallback(callback);
	}

	public void setOnComplete(PoolItem callback) {
		setEffectCallback(callback);
	}

	public void setEffectListener(PoolItem callback) {
		setEffectCallback(callback);
	}

	public void setOnHidden(PoolItem callback) {
		setEffectCallback(callback);
	}

	/** Hook for sprites that can go back to their first state. */
	public void reset() {
	}

	/**
	 * The calls below change nothing: every sprite updates each frame and its world values are
	 * worked out when read.
	 */
	public void refresh() {
	}

	public void setUpdateEnabled(boolean enabled) {
	}

	public void setFixed(boolean fixed) {
	}
}
