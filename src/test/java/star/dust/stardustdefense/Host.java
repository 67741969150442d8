package star.dust.stardustdefense;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

// The host's part of a run under Robolectric: a device with an accelerometer, media that the
// player can play, touches on the screen and the frames' time.
final class Host {
	static Sensor accelerometer;
	static ShadowMediaPlayer laser; // the last player that the game created


	static ActivityController<StarDustDefense> start() {
		return start(StarDustDefense.class);
	}

	static <T extends StarDustDefense> ActivityController<T> start(Class<T> game) {
		// Every data source reads as a 250 ms clip that prepares without delay, so the laser sound
		// can be set up and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> laser = shadow);
		// Added before the activity is built, since AccelerometerManager looks up the default
		// accelerometer when setup() creates it.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors().addSensor(accelerometer);
		ActivityController<T> controller = Robolectric.buildActivity(game).setup();
		// setup() runs in the first frame, not in onCreate, so frames must run before the game
		// exists.
		run(100);
		return controller;
	}

	/** A started game past the start screen's two taps: in play. */
	static StarDustDefense play() {
		StarDustDefense game = start().get();
		tap(game, game.width / 2, game.height / 2);
		tap(game, game.width / 2, game.height / 2);
		run(200);
		return game;
	}

	/** The layout that the game adds over its view to hold the banner. */
	static ViewGroup ads(StarDustDefense game) {
		ViewGroup content = game.findViewById(android.R.id.content);
		// This relies on the banner's layout being the last child added to the content view.
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	static ShadowSensorManager sensors() {
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	/** Lets the frames and the messages of the given stretch of time run. */
	static void run(long millis) {
		// idleFor moves the paused looper's clock, so SystemClock and millis() advance with it and
		// the frames due in that time run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void tilt(float x, float y, float z) {
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { x, y, z })
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	static void touch(StarDustDefense game, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	static void tap(StarDustDefense game, float x, float y) {
		touch(game, MotionEvent.ACTION_DOWN, x, y);
		touch(game, MotionEvent.ACTION_UP, x, y);
		// Gives a frame the chance to act on the tap.
		run(20);
	}
}
