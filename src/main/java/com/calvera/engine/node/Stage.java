/*
 * A container sprite whose helpers attach each new child to itself and hand it back for setup:
 * plain sprites, nested empty layers and texture sprites. Touch for the stage is paused and
 * resumed through setTouchEnabled, and snapshot returns the live stage, not a copy.
 */
package com.calvera.engine.node;

import com.calvera.engine.scene.sprite.SingleTextureSprite;
import com.calvera.engine.texture.TextureRegion;

/**
 * A sprite used as a container: the root of a GameScene, the camera node and popups.
 */
public class Stage extends Sprite {

	public void add(Sprite child) {
		addChild(child);
	}

	/**
	 * The stage itself; callers add to what they get.
	 */
	public Stage snapshot() {
		return this;
	}

	/**
	 * Adds an empty stage on top and returns it.
	 */
	public Stage addLayer() {
		Stage layer = new Stage();
		addChild(layer);
		return layer;
	}

	public SingleTextureSprite addSprite(TextureRegion region) {
		SingleTextureSprite sprite = new SingleTextureSprite(region);
		addChild(sprite);
		return sprite;
	}

	/**
	 * Same as addSprite: the new sprite is attached to the stage, not just created.
	 */
	public SingleTextureSprite createSprite(TextureRegion region) {
		return addSprite(region);
	}

	public void pauseTouch() {
		setTouchEnabled(false);
	}

	public void resumeTouch() {
		setTouchEnabled(true);
	}

	/** Changes nothing: effects run on FrameClock time. */
	public void setAnimSpeed(float speed) {
	}
}
