package com.calvera.racing.roadside;

import com.calvera.engine.camera.Camera;
import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.racing.config.GameManager;

public class HedgeScroller extends ScrollingProp
{
	// -----------------
	// hedge
	private static int hedgeCount = 5;
	private ModelSprite[] hedges;
	private int hedgeIndex;
	// -----------------
	// side pieces
	private static int hedgeSideCount = 3;
	private ModelSprite hedgeSides[];
	private int sideIndex;

	public HedgeScroller()
	{
		// The three base pieces are recycled by the base class. Hedges and side pieces recycle
		// separately below.
		super(3, GameManager.resources.road2);
		createHedges();
		reset();
	}
	
	private void createHedges()
	{
		hedges = new ModelSprite[hedgeCount];
		hedgeSides = new ModelSprite[hedgeSideCount];
		for(int i = 0; i < hedgeCount; i++)
		{
			// houses and houseShadows need hedgeCount entries each. Each side piece is a
			// child of its hedge and moves with it.
			hedges[i] = new ModelSprite(GameManager.resources.houses[i]);
			ModelSprite hedgeSide = new ModelSprite(GameManager.resources.houseShadows[i]);
			hedgeSide.setAlphaTest(true);
			hedges[i].addChild(hedgeSide);
			root.addChild(hedges[i]);
		}
		for(int i = 0; i < hedgeSideCount; i++)
		{
			hedgeSides[i] = new ModelSprite(GameManager.resources.light3);
			root.addChild(hedgeSides[i]);
		}
	}

	@Override
	public void reset()
	{
		super.reset();
		layoutHedges();
	}
	
	private void layoutHedges()
	{
		// hedges
		hedgeIndex = 0;
		// side pieces
		sideIndex = 0;
		for(int i = 0; i < hedgeSideCount; i++)
			hedgeSides[i].setPosition(0, i * hedgeSides[0].getHeight(), 0);
		// Hedges 3 and 4 both start at 85. Recycling still goes in index order 0 to 4.
		hedges[0].setPosition(0, 0, 0);
		hedges[1].setPosition(0, 50, 0);
		hedges[2].setPosition(0, 120, 0);
		hedges[3].setPosition(0, 85, 0);
		hedges[4].setPosition(0, 85, 0);		
	}

	@Override
	public void scroll()
	{
		super.scroll();
		if(stopped)
			return;
		// hedges are recycled only until
		// 500 before the cull limit
		if(GameManager.gameData.runCoins >= cullLimit - 500)
			return;
		Camera camera = GameManager.scenes.gameScene.gameWorld.scene.getCamera();
		// when the hedge is out of screen
		// bring it back to the front of pieces.
		if(hedges[hedgeIndex].getY() < camera.getPosition().y)
		{
			// A hedge behind the camera jumps 265 above its own top, so a top of 100 becomes 365.
			float newY = hedges[hedgeIndex].getTopY() + 265;
			hedges[hedgeIndex].setPosition(0, newY, 0);
			hedgeIndex = (hedgeIndex + 1) % hedgeCount;
		}
		// Unlike the base pieces, this check has no 10 margin below the camera.
		if(hedgeSides[sideIndex].getY() < camera.getPosition().y)
		{
			float newY;
			// With three side pieces, (sideIndex + 2) % 3 is the front one, and the recycled piece
			// goes one piece height above it.
			newY = hedgeSides[(sideIndex + 2) % hedgeSideCount].getY() + hedgeSides[sideIndex].getHeight();
			hedgeSides[sideIndex].setOffset(-hedgeSides[sideIndex].getWidth() / 2, newY, 0);
			sideIndex = (sideIndex + 1) % hedgeSideCount;
		}
	}
}
