/*
 * Callback contract that receives Android sensor events, one per call.
 */
package com.calvera.engine.input;

import android.hardware.SensorEvent;

public interface SensorListener {

	void onSensorEvent(SensorEvent event);
}
