/*
 * Keeps six tree-model sprites in two columns beside the road, at x -25 and x 25, with y values of
 * 0, 50 and 100. Each scroll call checks every sprite and moves any that fell more than 10 below
 * the camera up by 150. This runs only while the prop is not stopped and runCoins is below
 * cullLimit - 500.
 */
package com.calvera.racing.roadside;

import com.calvera.engine.camera.Camera;
import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.racing.config.GameManager;

public class FenceScroller extends ScrollingProp
{
	private ModelSprite[] fences;

	public FenceScroller()
	{
		super(3, GameManager.resources.road1);
		fences = new ModelSprite[6];
		for(int i = 0; i < 6; i++)
		{
			fences[i] = new ModelSprite(GameManager.resources.tree);
			fences[i].setAlphaTest(true);
			root.addChild(fences[i]);
			// Each sprite is scaled to 0.7 of its model size.
			fences[i].setScale(0.7f);
			fences[i].setVisible(true);
		}
		reset();
	}

	@Override
	public void reset()
	{
		super.reset();
		layoutFences();
	}

	protected void layoutFences()
	{
		fences[0].setPosition(-25, 0, 0);
		fences[1].setPosition(-25, 50, 0);
		fences[2].setPosition(-25, 100, 0);
		fences[3].setPosition(25, 0, 0);
		fences[4].setPosition(25, 50, 0);
		fences[5].setPosition(25, 100, 0);
	}

	@Override
	public void scroll()
	{
		super.scroll();
		float newY;
		if(!stopped)
		{
			Camera camera = GameManager.scenes.gameScene.gameWorld.scene.getCamera();
			if(GameManager.gameData.runCoins < cullLimit - 500)
			{
				for(int i = 0; i < 6; i++)
				{
					if(fences[i].getTopY() < camera.getPosition().y - 10)
					{
						// Each column spans 150, so a sprite at top y 10 goes to 160. Several
						// sprites can move in one call.
						newY = fences[i].getTopY() + 150;
						fences[i].setPosition(fences[i].getX(), newY, 0);
					}
				}
			}
		}
	}
}
