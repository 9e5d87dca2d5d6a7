/*
 * Keeps three road pieces and three stacked bush groups moving ahead of the camera. The base class
 * recycles the road pieces, and scroll then recycles at most one bush group per call, taking them
 * in turn. createBushes must run before reset, because layoutBushes reads the bushes array.
 */
package com.calvera.racing.roadside;

import com.calvera.engine.camera.Camera;
import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.racing.config.GameManager;

public class BushScroller extends ScrollingProp
{
	private ModelSprite bushes[];
	private int bushIndex;

	public BushScroller()
	{
		super(3, GameManager.resources.road3);
		createBushes();
		reset();
	}
	
	private void createBushes()
	{
		// Each entry is a pillar model with two children: a leaf sprite, and a mid sprite that
		// carries its own branch child. Moving the pillar moves all of them.
		bushes = new ModelSprite[3];
		for(int i = 0; i < 3; i++)
		{
			bushes[i] = new ModelSprite(GameManager.resources.pillar);
			ModelSprite leaf = new ModelSprite(GameManager.resources.pillarShadow);
			ModelSprite mid = new ModelSprite(GameManager.resources.light);
			ModelSprite branch = new ModelSprite(GameManager.resources.lightShadow);
			leaf.setAlphaTest(true);
			branch.setAlphaTest(true);
			mid.addChild(branch);
			bushes[i].addChild(leaf);
			bushes[i].addChild(mid);
			root.addChild(bushes[i]);
		}
	}

	@Override
	public void reset()
	{
		super.reset();
		// bush
		bushIndex = 0;
		layoutBushes();
	}

	private void layoutBushes()
	{
		for(int i = 0; i < 3; i++)
			bushes[i].setPosition(0, i * bushes[0].getHeight(), 0);		
	}

	@Override
	public void scroll()
	{
		super.scroll();
		
		// Bushes stop recycling 400 before the cull limit. With a cullLimit of 6000, they recycle
		// only while runCoins is below 5600.
		if(!stopped && GameManager.gameData.runCoins < cullLimit - 400)
		{
			Camera camera = GameManager.scenes.gameScene.gameWorld.scene.getCamera();
			if(bushes[bushIndex].getY() < camera.getPosition().y - 10)
			{
				// (bushIndex + 3 - 1) % 3 is the bush before this one, so bushIndex 0 goes one bush
				// height above bush 2.
				float newY = bushes[((bushIndex + 3) - 1) % 3].getY() + bushes[bushIndex].getHeight();
				bushes[bushIndex].setOffset(-bushes[bushIndex].getWidth() / 2, newY, 0);
				bushIndex = (bushIndex + 1) % 3;
			}
		}
	}
}
