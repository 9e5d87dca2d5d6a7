/*
 * Range helpers over one shared Random.
 */
package com.calvera.engine.util;

import java.util.Random;

public class RandomUtil {

	private static final Random random = new Random();

	/**
	 * A whole number from min up to but not including max.
	 */
	public static int randomInt(int min, int max) {
		// max must be greater than min, or nextInt throws IllegalArgumentException; the bounds 0
		// and 2 give 0 or 1.
		return min + random.nextInt(max - min);
	}

	/**
	 * A number from min up to but not including max.
	 */
	public static float randomFloat(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}
}
