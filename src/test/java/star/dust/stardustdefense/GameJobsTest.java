/*
 * Plays the game's jobs end to end through the activity that Host starts. The only inputs are
 * taps, held touches, beams added straight into the beam systems, and looper time; the checks
 * cover state, score, sound and the banner layout. loseTheShip is the shared path to the game-over
 * screen. It places an enemy beam on the ship again and again until gamestate leaves InPlay, then
 * lets a second of frames run.
 */
package star.dust.stardustdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import processing.core.PVector;

// J2 and J4 to J9 of JOBS.md, each through the running activity.
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	/** Enemy beams on the ship until it dies, then a second of the game-over screen. */
	static void loseTheShip(StarDustDefense game) {
		// Each pass aims a fresh Beam2 at the ship's current position and then waits 350 ms. That
		// wait is longer than the 300 ms hit cooldown that RulesTest checks, so every pass can
		// cost one hp.
		while (game.gamestate == GameState.InPlay) {
			PVector at = game.starship.pos;
			game.enemybeamsystem.addBeam(at.x, at.y, 20, 0, new PVector(), BeamType.Beam2);
			Host.run(350);
		}
		// A second of frames on the game-over screen, so the callers can check what the death left
		// behind.
		Host.run(1000);
	}

	@Test
	public void aTapOnPlayGetsReadyAndTheNextOneStartsPlayWithoutTheBanner() {
		StarDustDefense game = Host.start().get();
		// A tap at the corner (5, 5) leaves the start screen as it is; only the tap at the centre
		// moves on to GetReady.
		Host.tap(game, 5, 5);
		assertEquals(GameState.StartGame, game.gamestate);

		Host.tap(game, game.width / 2, game.height / 2);
		assertEquals(GameState.GetReady, game.gamestate);
		// In GetReady even a corner tap starts play within 200 ms, and the banner layout is then
		// hidden.
		Host.tap(game, 5, 5);
		Host.run(200);
		assertEquals(GameState.InPlay, game.gamestate);
		assertEquals(View.GONE, Host.ads(game).getVisibility());
	}

	@Test
	public void aTouchInPlayFiresTwoBeamsTowardItWithTheLaserSoundAndAHeldOneRefires() {
		StarDustDefense game = Host.play();
		game.beamsystem.beams.clear();

		Host.touch(game, MotionEvent.ACTION_DOWN, game.width * 3 / 4, game.height / 4);
		assertEquals(2, game.beamsystem.beams.size());
		// The angle is taken from the screen centre, where the test expects the ship, to the
		// touch, which lies w/4 to the right and h/4 up (screen y grows downward). For an 800×480
		// screen that is atan2(-120, 200) ≈ -0.54 rad.
		float toTap = (float) Math.atan2(-game.height / 4, game.width / 4);
		for (StarDustDefense.Beam beam : game.beamsystem.beams) {
			assertEquals(toTap, beam.orientation, 0.001f);
		}
		// Host.laser is the shadow of the last MediaPlayer the game created.
		assertEquals(ShadowMediaPlayer.State.STARTED, Host.laser.getState());

		Host.run(450); // a held touch fires again every 200 ms
		// Two beams fired at the touch, plus two refires at 200 and 400 ms inside the 450 ms, make
		// 6.
		assertEquals(6, game.beamsystem.beams.size());
	}

	@Test
	public void beamsKillInvadersForAPointAndABossJoinsPastThirtyPoints() {
		StarDustDefense game = Host.play();
		StarDustDefense.Vehicle invader = game.enemy.vehicles.get(0);
		// Leaves the chosen invader alone in the list, so the removal and the point checked below
		// can only come from it.
		game.enemy.vehicles.removeIf(v -> v != invader);
		// The invader falls from 2 hp to 1, then to 0. Clearing the beam list means each beam
		// counts once, and the 300 ms wait puts 400 ms between hits, past the cooldown.
		for (int hp = 1; hp >= 0; hp--) {
			game.beamsystem.addBeam(invader.pos.x, invader.pos.y, 20, 0, new PVector(), BeamType.Beam1);
			Host.run(100);
			game.beamsystem.beams.clear();
			assertEquals(hp, invader.hp);
			Host.run(300);
		}
		assertFalse(game.enemy.vehicles.contains(invader));
		assertEquals(1, game.generalUI.score);

		game.generalUI.scores(30);
		// A second of frames after the score call gives the game time to add the boss.
		Host.run(1000);
		assertTrue(game.enemy.vehicles.stream().anyMatch(v -> v.vehicletype == VehicleType.boss));
	}

	@Test
	public void enemyBeamsTakeTheShipsHpAndItsDeathShowsTheAdsOnce() {
		StarDustDefense game = Host.play();
		PVector at = game.starship.pos;
		game.enemybeamsystem.addBeam(at.x, at.y, 20, 0, new PVector(), BeamType.Beam2);
		Host.run(100);
		// One beam on the ship costs exactly one hp.
		assertEquals(game.starship.maxhp - 1, game.starship.hp);

		loseTheShip(game);
		assertEquals(GameState.GameOver, game.gamestate);
		assertEquals(View.VISIBLE, Host.ads(game).getVisibility());
		// Counts every "Show Ad" line under the game's log tag over the whole run, so a second
		// showing during the game-over second would make this 2.
		long shown = ShadowLog.getLogsForTag("StarDustDefense").stream().filter(l -> l.msg.equals("Show Ad")).count();
		assertEquals(1, shown);
	}

	@Test
	public void theHighScoreIsSavedAtDeathAndShownAtTheNextStart() throws Exception {
		StarDustDefense game = Host.play();
		game.generalUI.scores(7);
		loseTheShip(game);

		// sketchPath is the app's files directory in the PApplet stub. The file holds the header
		// line Best and then the score.
		List<String> lines = Files.readAllLines(new File(game.sketchPath, "data/data.csv").toPath());
		assertEquals(Arrays.asList("Best", "7"), lines);
		// A fresh activity reads the saved file back at setup.
		assertEquals(7, Host.start().get().generalUI.getHiscore());
	}

	@Test
	public void restartAfterGameOverResetsTheRound() {
		StarDustDefense game = Host.play();
		game.generalUI.scores(40);
		Host.run(1000);
		assertTrue(game.enemy.boss1_added);
		loseTheShip(game);
		// A corner tap on the game-over screen does nothing; only the centre tap restarts.
		Host.tap(game, 5, 5);
		assertEquals(GameState.GameOver, game.gamestate);

		Host.tap(game, game.width / 2, game.height / 2);
		assertEquals(GameState.GetReady, game.gamestate);
		assertEquals(0, game.generalUI.score);
		assertEquals(game.starship.maxhp, game.starship.hp);
		assertEquals(game.Stage_Width / 2, game.starship.pos.x, 0);
		assertEquals(game.Stage_Height / 2, game.starship.pos.y, 0);
		// 25 is the invader count that StartTest finds after the first setup, so the restart
		// rebuilds the same field.
		assertEquals(25, game.enemy.vehicles.size());
		assertFalse(game.enemy.boss1_added);
		assertTrue(game.beamsystem.beams.isEmpty() && game.enemybeamsystem.beams.isEmpty());
	}

	@Test
	public void destroyingTheActivityReleasesTheLaserSound() {
		ActivityController<StarDustDefense> controller = Host.start();
		controller.pause().stop().destroy();
		// ShadowMediaPlayer reports END once release() has been called on the player.
		assertEquals(ShadowMediaPlayer.State.END, Host.laser.getState());
	}
}
