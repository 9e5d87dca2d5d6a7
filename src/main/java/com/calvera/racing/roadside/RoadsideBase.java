/*
 * Holds a group of four road segments that subclasses fill. layout calls start and then stacks the
 * segments. attachTo adds the group to a parent and clears started; start clears the group and
 * sets started. getTailY gives the y of the last segment.
 */
package com.calvera.racing.roadside;

import com.calvera.engine.node.NodeGroup;
import com.calvera.engine.scene.sprite.ModelSprite;

public abstract class RoadsideBase
{
	protected NodeGroup group;
	
	protected final int segmentCount = 4;
	protected boolean started;
	
	protected ModelSprite[] segments;

	protected RoadsideBase()
	{
		started = false;
		
		group = new NodeGroup();		
		
		segments = new ModelSprite[segmentCount];
	}
	
	public void layout()
	{
		start();
		for (int i = 0; i < segmentCount; i++)
		{
			// Each segment is centred on x and spaced by segment 0's height, so a height of 100
			// gives y values 0, 100, 200 and 300.
			segments[i].setOffset(-segments[0].getWidth() / 2, i * segments[0].getHeight(), 0);
		}		
	}
	
	public void start()
	{
		group.clear();
		started = true;
	}
	
	public void advance(final float deltaDistance)
	{
		group.setOffset(0, deltaDistance, 0);
	}
	
	public void shiftDepth(final float deltaDepth)
	{
		group.translate(0, 0, deltaDepth);
	}
	
	public void attachTo(final NodeGroup parent)
	{
		parent.addChild(group);
		started = false;
	}
	
	public float getTailY()
	{
		return segments[segmentCount - 1].getY();
	}
	
	public boolean isStarted()
	{
		return started;
	}
}
