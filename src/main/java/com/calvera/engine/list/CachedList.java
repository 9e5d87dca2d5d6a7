/*
 * Wraps an ArrayList whose add and remove methods set a dirty flag, and getSnapshot copies the
 * items into one reused list only while that flag is set, so callers get the same list object each
 * time.
 */
package com.calvera.engine.list;

import java.util.ArrayList;

public class CachedList<T>
{
	private ArrayList<T> items = new ArrayList<T>();
	private ArrayList<T> snapshot = new ArrayList<T>();
	/**
	 * Starts true so the first getSnapshot call copies the items even if the list never changed.
	 */
	private boolean dirty = true;

	public void add(T o)
	{
		items.add(o);
		dirty = true;
	}

	public void remove(T o)
	{
		items.remove(o);
		dirty = true;
	}

	public T removeAt(int index)
	{
		dirty = true;
		return items.remove(index);
	}

	public int indexOf(T o)
	{
		return items.indexOf(o);
	}

	public T get(int i)
	{
		return items.get(i);
	}

	public int size()
	{
		return items.size();
	}

	// Returns a copy of the items, rebuilt only after the list has changed.
	public ArrayList<T> getSnapshot()
	{
		if (dirty)
		{
			snapshot.clear();

			for (int i = 0; i < items.size(); i++)
			{
				snapshot.add(items.get(i));
			}

			dirty = false;
		}

		return snapshot;
	}
}
