/*
 * Builds four road segments plus two bars on each side of every segment, all in one group, then
 * stacks the segments through RoadsideBase.layout. createSegments must run before createBars,
 * because the bar heights use the height of segments[0].
 */
package com.calvera.racing.roadside;

import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.racing.config.GameManager;

public class GuardrailRow extends RoadsideBase
{

	private ModelSprite[][] leftBars, rightBars;
	public GuardrailRow()
	{
		createSegments();
		createBars();
		
		super.layout();
	}
	
	public void createSegments()
	{
		for (int i = 0; i < segmentCount; i++)
		{
			segments[i] = new ModelSprite(GameManager.resources.connectionRoad1s[i]);
			group.addChild(segments[i]);
		}		
	}

	
	public void createBars()
	{
		leftBars = new ModelSprite[4][2];
		rightBars = new ModelSprite[4][2];
		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 2; j++)
			{
				// connectionTrees needs at least 4 entries. Both sides of segment i share model
				// i.
				leftBars[i][j] = new ModelSprite(GameManager.resources.connectionTrees[i]);
				rightBars[i][j] = new ModelSprite(GameManager.resources.connectionTrees[i]);
				
				group.addChild(leftBars[i][j]);
				group.addChild(rightBars[i][j]);

				leftBars[i][j].setAlphaTest(true);
				rightBars[i][j].setAlphaTest(true);
				
				// The bars share one 0.7 scale and alpha testing.
				leftBars[i][j].setScale(0.7f);
				rightBars[i][j].setScale(0.7f);
				
				// Bars sit 40 above each segment's start and 60 apart. With a segment height of
				// 100, bar i=1, j=1 is at y 100 + 60 + 40 = 200.
				leftBars[i][j].setPosition(-25, i * segments[0].getHeight() + j * 60 + 40, 0);
				rightBars[i][j].setPosition(25, i * segments[0].getHeight() + j * 60 + 40, 0);
			}
		}
	}
}
