package com.calvera.engine.timing;

public class FrameClock {
	private static long currentTime;
	
	public static long getCurrentTime(){
		return currentTime;
	}

	/**
	 * The stored time is read as milliseconds: 2500 gives 2.5.
	 */
	public static float getCurrentSeconds(){
		return currentTime / 1000f;
	}
	
	public static void setCurrentTime(long time){
		currentTime = time;
	}
}
