/*
 * Drives the accelerometer through Host.tilt and checks three things on the running game. Tilt
 * turns the ship and only later thrusts it. A reading that jumps from the one before by more than
 * SHAKE_THRESHOLD reaches shakeEvent with its strength. Readings are lost while the activity is
 * paused and arrive again after resume.
 */
package star.dust.stardustdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// J3 and the sensor part of J9: the device's tilt steers the ship through AccelerometerManager.
@RunWith(RobolectricTestRunner.class)
public class AccelerometerManagerTest {
	/**
	 * Keeps the last strength that shakeEvent got and still hands it on to the game, so the test
	 * can read it. Host.start builds this subclass as the activity.
	 */
	public static class ShakeRecorder extends StarDustDefense {
		float shaken;

		@Override
		public void shakeEvent(float strength) {
			shaken = strength;
			super.shakeEvent(strength);
		}
	}

	@Test
	public void theShipTurnsTowardTheTiltAndThrustsOnlyWithin45DegreesOfItsNose() {
		StarDustDefense game = Host.play();
		float y = game.starship.pos.y;

		Host.tilt(9, 0, 3); // toward +y on the landscape screen, 90° off the nose
		Host.run(100);
		// After 100 ms the ship has turned less than 45 degrees toward the tilt, and y is
		// unchanged, so there is no thrust while the target is still more than 45 degrees off the
		// nose.
		assertTrue(game.starship.orientation > 0.2f && game.starship.orientation < Math.PI / 4);
		assertEquals(y, game.starship.pos.y, 0.001f);

		Host.run(1000);
		assertEquals(Math.PI / 2, game.starship.orientation, Math.PI / 15);
		assertTrue(game.starship.pos.y > y + 1);
		assertTrue(game.starship.ps.getSize() > 0);

		Host.touch(game, MotionEvent.ACTION_DOWN, 5, 5);
		Host.touch(game, MotionEvent.ACTION_UP, 5, 5);
		assertEquals(0, game.ax + game.ay, 0);
	}

	@Test
	public void aShakeIsReportedWithItsStrengthAndAGentleChangeIsNot() {
		ShakeRecorder game = Host.start(ShakeRecorder.class).get();
		Host.tilt(0, 0, 9.8f);
		// The first reading has nothing before it to compare with. This one differs by (1, 1, 0),
		// a change of about 1.41, below the threshold of 10, so shaken stays 0.
		Host.tilt(1, 1, 9.8f);
		assertEquals(0, game.shaken, 0);

		Host.tilt(1, 13, 14.8f);
		// From (1, 1, 9.8) to (1, 13, 14.8) the change is (0, 12, 5), and √(144 + 25) = 13, which
		// is above 10.
		assertEquals(13, game.shaken, 0.001f);
	}

	@Test
	public void noReadingReachesThePausedGameAndResumingListensAgain() {
		ActivityController<StarDustDefense> controller = Host.start();
		StarDustDefense game = controller.get();
		controller.pause();
		// The pause goes through the activity's onPause, and this reading reaches no listener, so
		// ax keeps its starting 0.
		Host.tilt(3, 4, 5);
		assertEquals(0, game.ax, 0);

		controller.resume();
		Host.tilt(3, 4, 5);
		assertEquals(3, game.ax, 0);
		assertEquals(4, game.ay, 0);
	}
}
