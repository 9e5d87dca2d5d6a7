/*
 * Hands out ids by pre-incrementing a static counter, so after setSeed(5) the next id is 6.
 */
package com.fenvifen.util;

public class IDGenerator {

    private static int _seed = 1;

    public static void setSeed(int seed) {
        _seed = seed;
    }

    public static int next() {
        return ++_seed;
    }
}
