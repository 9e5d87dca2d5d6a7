package com.calvera.engine.list;

import java.util.ArrayList;

public class RecyclingList<T>
{
	private ArrayList<T> active = new ArrayList<T>();
	private ArrayList<T> recycled = new ArrayList<T>();
	
	public void add(T o)
	{
		active.add(o);
    }

    public boolean isEmpty()
    {
        if (active.size() == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    // Moves the first active item to the recycled list and returns it.
    public T acquire()
    {
    	if (active.size() == 0)
    	{
    		return null;
    	}
    	else
    	{
    		T item = active.remove(0);
    		recycled.add(item);
    		
    		return item;
    	}
	}
	
	/**
	 * Only items currently in the recycled list move back; anything else is ignored and gives
	 * false.
	 */
	public boolean release(T o)
	{
		if (recycled.remove(o))
		{
			active.add(o);
			
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public ArrayList<T> getRecycled()
	{
		return recycled;
	}
	
	public void reset()
	{
		// Moves every recycled item to the end of the active list, in recycled order.
		while (recycled.size() != 0)
		{
			active.add(recycled.remove(0));
		}
	}
}
