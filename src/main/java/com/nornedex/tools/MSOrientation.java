/*
 * Holds a context, a listener for landscape requests and three tilt ranges, and defines a sensor
 * listener. That listener switches on the sensor type but takes no action in any case and ignores
 * accuracy changes.
 */
package com.nornedex.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class MSOrientation
{

	private Context mContext;
	private MSOrientationListener mListener;
	private final int stateLandscape = 0;
	private final int stateReverseLandscape = 1;
	/**
	 * Three contiguous [low, high] float intervals that cover -90 to 90, split at -15 and 15.
	 */
	private final float[][] range = {{-90,-15},{-15,15},{15,90}};

	private SensorEventListener mSensorEventListener = new SensorEventListener() {
		
		/**
		 * 
		 * @param event 传感器事件信息
		 */
		@Override
		public void onSensorChanged(SensorEvent event) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ORIENTATION:
				
				break;

			default:
				break;
			}			
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
	};
	
	


}
