package com.calvera.racing.roadside;

import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.racing.config.GameManager;

public class SignStrip extends RoadsideBase
{
	public SignStrip()
	{
		super();
		createSegments();
		
		super.layout();
	}
	
	public void createSegments()
	{
		// Segment 0 is made outside the loop. Together they fill indices 0 to segmentCount-1 from
		// connectionRoad2s.
		segments[0] = new ModelSprite(GameManager.resources.connectionRoad2s[0]);
		group.addChild(segments[0]);
		for (int i = 1; i < segmentCount; i++)
		{
			segments[i] = new ModelSprite(GameManager.resources.connectionRoad2s[i]);
			group.addChild(segments[i]);
		}
	}
}
