/*
 * Builds four road1 segments in the group, then stacks them with RoadsideBase.layout. The segments
 * must exist first, because layout reads them.
 */
package com.calvera.racing.roadside;

import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.racing.config.GameManager;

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
			segments[i] = new ModelSprite(GameManager.resources.road1);
			group.addChild(segments[i]);
		}
	}
}
