package com.calvera.engine.list;

import java.util.ArrayList;

public class RecyclingList<T>
{
	private ArrayList<T> available = new ArrayList<T>();
	private ArrayList<T> inUse = new ArrayList<T>();
	
	public void add(T o)
	{
		available.add(o);
    }

    public boolean isEmpty()
    {
        if (available.size() == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    // Moves the first available item to the in-use list and returns it.
    public T acquire()
    {
    	if (available.size() == 0)
    	{
    		return null;
    	}
    	else
    	{
    		T item = available.remove(0);
    		inUse.add(item);
    		
    		return item;
    	}
	}
	
	/**
	 * Only items currently in use move back; anything else is ignored and gives
	 * false.
	 */
	public boolean release(T o)
	{
		if (inUse.remove(o))
		{
			available.add(o);
			
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public ArrayList<T> getInUse()
	{
		return inUse;
	}
	
	public void reset()
	{
		// Moves every item in use to the end of the available list, in the order they were taken.
		while (inUse.size() != 0)
		{
			available.add(inUse.remove(0));
		}
	}
}
