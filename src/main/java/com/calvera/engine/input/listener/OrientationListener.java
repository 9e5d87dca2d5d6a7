/*
 * Empty SensorListener subtype; implementers only provide onSensorEvent.
 */
package com.calvera.engine.input.listener;

import com.calvera.engine.input.SensorListener;

public interface OrientationListener extends SensorListener
{

}
