package com.quametor.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Watches the accelerometer and tells its listener when the phone is shaken: when the
 * acceleration changes fast enough between two readings at least 70 ms apart.
 */
public class ShakeListener implements SensorEventListener {
	public interface OnShakeListener {
		public void onShake();
	}

	static final int SPEED_SHRESHOLD = 3000;
	static final int UPTATE_INTERVAL_TIME = 70;

	SensorManager sensorManager;
	OnShakeListener onShakeListener;
	float lastX, lastY, lastZ;
	long lastUpdateTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = SystemClock.uptimeMillis();
		long interval = now - lastUpdateTime;
		if (interval < UPTATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = now;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
