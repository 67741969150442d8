package star.dust.stardustdefense;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

// Reports the device's accelerometer to the sketch: every reading to accelerationEvent, and a
// reading that departs from the one before by more than SHAKE_THRESHOLD to shakeEvent too.
class AccelerometerManager implements SensorEventListener {
	static final float SHAKE_THRESHOLD = 10f; // m/s², about one g

	private final StarDustDefense sketch;
	private final SensorManager sensorManager;
	private final Sensor accelerometer;
	private float[] last;

	AccelerometerManager(StarDustDefense sketch) {
		this.sketch = sketch;
		sensorManager = (SensorManager) sketch.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// setup() runs after the activity's first resume, so listening starts here.
		resume();
	}

	public void resume() {
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void pause() {
		// Drops this listener from every sensor, so no reading arrives until resume() registers it
		// again.
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The first reading has nothing to compare with, so it never counts as a shake.
		if (last != null) {
			float strength = (float) Math.sqrt((x - last[0]) * (x - last[0])
					+ (y - last[1]) * (y - last[1]) + (z - last[2]) * (z - last[2]));
			// Strictly greater: a change of exactly SHAKE_THRESHOLD is not a shake.
			if (strength > SHAKE_THRESHOLD) {
				sketch.shakeEvent(strength);
			}
		}
		// A fresh array is stored because Android may reuse the event and its values array for
		// later readings.
		last = new float[] { x, y, z };
		sketch.accelerationEvent(x, y, z);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
