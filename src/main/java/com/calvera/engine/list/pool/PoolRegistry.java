/*
 * Keeps one static map from class to pool, which init creates only when absent and dispose clears
 * and then drops.
 */
package com.calvera.engine.list.pool;

import com.calvera.engine.utils.pool.Pool;

import java.util.HashMap;

public class PoolRegistry
{
    private static HashMap<Class<?>, Pool<?>> pools;

    public static void init()
    {
        if (pools == null)
        {
            pools = new HashMap<Class<?>, Pool<?>>();
        }
    }
    
    public static void dispose()
    {
    	pools.clear();
        pools = null;
    }
}
