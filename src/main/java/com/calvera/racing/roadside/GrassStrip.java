package com.calvera.racing.roadside;

import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.racing.config.Assets;

public class GrassStrip extends RoadsideBase
{
	public GrassStrip()
	{
		createSegments();
		
		super.layout();
	}
	
	public void createSegments()
	{
		for (int i = 0; i < segmentCount; i++)
		{
			// All segments share one model, unlike the other strips.
			segments[i] = new ModelSprite(Assets.baseModel);
			group.addChild(segments[i]);
		}
	}
}
