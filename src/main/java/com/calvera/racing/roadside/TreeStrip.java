/*
 * Builds four segments, each from its own connectionRoad3s model, and adds them to the group.
 * RoadsideBase.layout then stacks them; it needs every segment filled first.
 */
package com.calvera.racing.roadside;

import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.racing.config.GameManager;

public class TreeStrip extends RoadsideBase
{
	public TreeStrip()
	{
		createSegments();
		
		super.layout();
	}

	public void createSegments()
	{
		for (int i = 0; i < segmentCount; i++)
		{
			// resources.connectionRoad3s needs at least segmentCount entries, one per segment.
			segments[i] = new ModelSprite(GameManager.resources.connectionRoad3s[i]);
			group.addChild(segments[i]);
		}
	}	
}
