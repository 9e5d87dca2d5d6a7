package com.calvera.racing.roadside;

import com.solbelor.glengine3d.opengl.model.Model;
import com.calvera.engine.camera.Camera;
import com.calvera.engine.node.NodeGroup;
import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.racing.config.GameManager;

/**
 * Base for a recycled prop. Pieces are stacked along y, and the lowest one moves to the front once
 * it falls behind the camera.
 */
public abstract class ScrollingProp
{
	protected static int instanceCount = 0;
	protected NodeGroup root;

	protected ModelSprite[] pieces;
	/**
	 * nextIndex is the lowest piece, the next to recycle. The piece just before it in the ring is
	 * the head.
	 */
	protected int nextIndex;

	protected float anchorX;
	protected float cullLimit;

	protected boolean stopped;

	protected ScrollingProp(final int _count, final Model model)
	{
		root = new NodeGroup();
		pieces = new ModelSprite[_count];
		for(int i = 0; i < _count; i++)
		{
			pieces[i] = new ModelSprite(model);
			root.addChild(pieces[i]);
		}
		nextIndex = 0;
	}

	public void reset()
	{
		resetTransform();
		nextIndex = 0;
		for(int i = 0; i < pieces.length; i++)
			pieces[i].setPosition(0, i * pieces[0].getHeight(), 0);

		// scrolling started
		stopped = false;
	}

	public void resetTransform()
	{
		root.clear();
	}

	// use this function to move the prop
	// so that its bottom lines up with
	// the given y.
	public void moveTo(final float targetY)
	{
		// where the object ends
		float originY = getBottomY();
		// If the bottom is at 30 and the target is 500, root moves up by 470.
		root.translate(0, targetY - originY, 0);
	}

	public void shiftDepth(final float deltaDepth)
	{
		root.translate(0, 0, deltaDepth);
	}

	public void setAnchor(final float x, final float cull)
	{
		anchorX = x;
		cullLimit = cull;
	}

	public void attachTo(final NodeGroup parent)
	{
		parent.addChild(root);
	}

	public float getHeadY()
	{
		// Adding pieces.length before subtracting keeps the index from going negative. With 3
		// pieces, nextIndex 0 gives head 2.
		int headIndex = (nextIndex + pieces.length - 1) % pieces.length;
		return pieces[headIndex].getY();
	}

	public float getBottomY()
	{
		// the next moving piece is the piece at the bottom
		return pieces[nextIndex].getBottomY();
	}

	public void stop()
	{
		stopped = true;
	}

	public float getCullLimit()
	{
		return cullLimit;
	}

	public void scroll()
	{
		// Once stopped, no piece is recycled again until reset.
		if(!stopped)
		{
			Camera camera = GameManager.scenes.gameScene.gameWorld.scene.getCamera();
			// move the piece left behind the camera to the front
			if(pieces[nextIndex].getY() < camera.getPosition().y - 10)
			{
				int prevIndex = (nextIndex + pieces.length - 1) % pieces.length;
				// The recycled piece goes one piece height above the head, less 0.01. nextIndex then
				// moves on, so this piece becomes the new head. At most one piece moves per call.
				float newY = pieces[prevIndex].getY() + pieces[nextIndex].getHeight() - 0.01f;
				pieces[nextIndex].setOffset(-pieces[nextIndex].getWidth() / 2, newY, 0);
				nextIndex = (nextIndex + 1) % pieces.length;
			}
		}
	}
}
