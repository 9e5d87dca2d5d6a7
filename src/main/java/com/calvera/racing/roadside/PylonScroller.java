package com.calvera.racing.roadside;

import com.calvera.engine.camera.Camera;
import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.racing.config.GameManager;

public class PylonScroller extends ScrollingProp
{
	// -----------------
	// pylons
	private static int pylonCount = 5;
	private ModelSprite[] pylons;
	private int pylonIndex;
	// -----------------
	// side pieces
	private static int sideCount = 3;
	private ModelSprite fillers[];
	private int sideIndex;

	public PylonScroller()
	{
		// The three base pieces are recycled by the base class. Pylons and fillers recycle
		// separately below.
		super(3, GameManager.resources.road4);
		pylons = new ModelSprite[pylonCount];
		fillers = new ModelSprite[sideCount];
		for(int i = 0; i < pylonCount; i++)
		{
			// houseVariants and houseVariantShadows need pylonCount entries each. Each side piece is a
			// child of its pylon and moves with it.
			pylons[i] = new ModelSprite(GameManager.resources.houseVariants[i]);
			ModelSprite pylonSide = new ModelSprite(GameManager.resources.houseVariantShadows[i]);
			pylonSide.setAlphaTest(true);
			pylons[i].addChild(pylonSide);
			root.addChild(pylons[i]);
		}
		for(int i = 0; i < sideCount; i++)
		{
			fillers[i] = new ModelSprite(GameManager.resources.light4);
			root.addChild(fillers[i]);
		}
		reset();
	}

	@Override
	public void reset()
	{
		super.reset();
		// pylons
		pylonIndex = 0;
		// side pieces
		sideIndex = 0;
		for(int i = 0; i < sideCount; i++)
			fillers[i].setPosition(0, i * fillers[0].getHeight(), 0);
		// Start heights are staggered, but recycling still goes in index order 0 to 4.
		pylons[0].setPosition(0, 120, 0);
		pylons[1].setPosition(0, 40, 0);
		pylons[2].setPosition(0, 90, 0);
		pylons[3].setPosition(0, 160, 0);
		pylons[4].setPosition(0, 65, 0);
	}

	@Override
	public void scroll()
	{
		super.scroll();
		// Pylons and fillers stop recycling 500 before the cull limit. The base pieces keep
		// recycling until stop.
		if(!stopped && GameManager.gameData.runCoins < cullLimit - 500)
		{
			Camera camera = GameManager.scenes.gameScene.gameWorld.scene.getCamera();
			// move pieces left behind the camera to the front
			if(pylons[pylonIndex].getY() < camera.getPosition().y)
			{
				// A pylon behind the camera jumps 320 above its own top, so a top of 150 becomes
				// 470.
				float newY = pylons[pylonIndex].getTopY() + 320;
				pylons[pylonIndex].setPosition(0, newY, 0);
				pylonIndex = (pylonIndex + 1) % pylonCount;
			}
			if(fillers[sideIndex].getY() < camera.getPosition().y)
			{
				// With three fillers, (sideIndex + 2) % 3 is the front filler, and the recycled
				// one goes one filler height above it.
				float newY = fillers[(sideIndex + 2) % sideCount].getY() + fillers[sideIndex].getHeight();
				fillers[sideIndex].setOffset(-fillers[sideIndex].getWidth() / 2, newY, 0);
				sideIndex = (sideIndex + 1) % sideCount;
			}
		}
	}
}
