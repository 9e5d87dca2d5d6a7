package com.calvera.engine.utils.pool;

/**
 * A pool of reusable objects of one class, as kept by PoolRegistry.
 */
public class Pool<T> {
}
