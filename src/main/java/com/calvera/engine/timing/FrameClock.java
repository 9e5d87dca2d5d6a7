/*
 * Holds one static frame time shared by all callers; getFrameSeconds divides it by 1000.
 */
package com.calvera.engine.timing;

public class FrameClock {
	private static long frameTime;
	
	public static long getFrameTime(){
		return frameTime;
	}

	public static float getFrameSeconds(){
		// For example, 16 gives 0.016.
		return frameTime / 1000f;
	}
	
	public static void setFrameTime(long time){
		frameTime = time;
	}
}
