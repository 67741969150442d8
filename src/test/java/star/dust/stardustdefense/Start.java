package star.dust.stardustdefense;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// The start (see README): runs StarDustDefense under Robolectric, its Android host here, with the
// game's log on the console: the start screen, PLAY, a round of tilting and firing, then the end
// of the activity.
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Runs this class through JUnit, so the Robolectric runner supplies the Android host.
	 */
	public static void main(String[] args) {
		JUnitCore.main(Start.class.getName());
	}

	@Test
	public void play() {
		// Sends the game's Android log to the console.
		ShadowLog.stream = System.out;
		ActivityController<StarDustDefense> controller = Host.start();
		StarDustDefense game = controller.get();
		Host.tap(game, game.width / 2, game.height / 2);
		Host.tap(game, game.width / 2, game.height / 2);
		// Stops after 20 seconds, or earlier once the game leaves InPlay.
		for (int second = 1; second <= 20 && game.gamestate == GameState.InPlay; second++) {
			Host.tilt((float) Math.sin(second), (float) Math.cos(second), 9.8f);
			for (int shot = 0; shot < 5; shot++) {
				Host.tap(game, game.random(game.width), game.random(game.height));
				// Each tap's 20 ms plus 180 ms makes 200 ms, so five shots take about one second.
				Host.run(180);
			}
			System.out.println("second " + second + ": " + game.gamestate + ", score " + game.generalUI.score
					+ ", hp " + game.starship.hp + ", invaders " + game.enemy.vehicles.size());
		}
		// Lets the frames after the last second run before the activity ends.
		Host.run(1000);
		controller.pause().stop().destroy();
	}
}
