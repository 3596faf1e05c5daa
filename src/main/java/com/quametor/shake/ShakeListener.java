package com.quametor.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows the accelerometer and tells its listener when the phone is shaken. At rest, or tilted, the
 * phone feels only the earth's gravity; a reading of more than twice that counts as a shake.
 */
public class ShakeListener implements SensorEventListener {
	public interface OnShakeListener {
		public void onShake();
	}

	/** The pull, in m/s², beyond which a reading is taken for a shake. */
	static final float SHAKE_PULL = 2 * SensorManager.GRAVITY_EARTH;

	SensorManager mSensorManager;
	OnShakeListener mListener;

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		if (mListener != null && x * x + y * y + z * z > SHAKE_PULL * SHAKE_PULL) {
			mListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
