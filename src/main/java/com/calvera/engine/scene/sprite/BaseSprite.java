/*
 * Sprite base that turns off automatic drawing and sets draw type one, so subclasses draw by
 * queueing a texture frame together with the shared params on the batch manager's singleton. Each
 * of the four region setters writes its floats into params.uv through setBounds.
 */
package com.calvera.engine.scene.sprite;

import com.calvera.engine.render.batch.BatchManager;
import com.calvera.engine.texture.TextureRegion;
import com.calvera.engine.node.Sprite;

/**
 * Base for sprites that queue their own draw calls; every instance starts with draw type
 * one.
 */
public class BaseSprite extends Sprite {
	protected BaseSprite()
	{
		autoDraw = false;
		params.drawType = 1;
	}
	
	public void setBounds(float left, float top, float right, float bottom)
	{
		params.uv.set(left, top, right, bottom);
	}

	public void setCropRegion(float left, float top, float right, float bottom)
	{
		setBounds(left, top, right, bottom);
	}

	public void setRegion(float left, float top, float right, float bottom)
	{
		setBounds(left, top, right, bottom);
	}

	public void setTint(float left, float top, float right, float bottom)
	{
		setBounds(left, top, right, bottom);
	}

	protected void drawFrame(TextureRegion frame)
	{
		BatchManager.getInstance().addDrawElement(frame, params);
	}

}
