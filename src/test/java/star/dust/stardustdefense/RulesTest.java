/*
 * Checks the game's single rules by calling its methods directly on a started activity instead of
 * playing through taps. Covered are the collision helpers at their exact edges, the round stage
 * border, the 300 ms hit cooldown for the ship and for an invader, the conditions for invader
 * fire, the pace of respawns, the boss's delayed score and recovery from a damaged score file.
 * Host.run moves the looper clock forward, and that is how cooldowns and timers are crossed.
 */
package star.dust.stardustdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import processing.core.PVector;

// The rules that the jobs rest on: collisions, the stage's rim, hit cooldowns, invader fire,
// respawns, the boss's death and a damaged score file.
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void collisionsCountTouchingEdgesButNotTheExactRange() {
		StarDustDefense game = Host.start().get();
		assertTrue(game.intersectCR(0, 0, 5, 14, 0, 20, 4)); // circle reaches the side
		assertFalse(game.intersectCR(0, 0, 5, 16, 0, 20, 4));
		assertTrue(game.intersectCR(0, 0, 5, 13, 5, 20, 4)); // corner within the radius
		assertFalse(game.intersectCR(0, 0, 5, 14, 6, 20, 4));
		assertTrue(game.intersectRR(0, 0, 10, 10, 10, 0, 10, 10));
		assertFalse(game.intersectRR(0, 0, 10, 10, 10.1f, 0, 10, 10));
		// (0, 0) to (3, 4) is exactly 5 apart: a range of 5.01 holds it and a range of 5 does not,
		// so the distance must be strictly below the range.
		assertTrue(game.withinDist(new PVector(0, 0), new PVector(3, 4), 5.01f));
		assertFalse(game.withinDist(new PVector(0, 0), new PVector(3, 4), 5));
	}

	@Test
	public void aPointBeyondTheRoundStageIsPutBackOnItsRimInTheSameDirection() {
		StarDustDefense game = Host.start().get();
		float half = game.Stage_Width / 2;
		// The centre is (half, half) and the offset is (3, 4)·half, of length 5·half. Scaled down
		// to the radius half, the offset becomes (0.6, 0.8)·half, which keeps its direction.
		PVector outside = new PVector(half + 3 * half, half + 4 * half);
		game.stayinBorder(outside);
		assertEquals(half + 0.6f * half, outside.x, 0.01f);
		assertEquals(half + 0.8f * half, outside.y, 0.01f);

		PVector inside = new PVector(half / 2, half);
		// A point already inside the stage is left where it is.
		game.stayinBorder(inside);
		assertEquals(half / 2, inside.x, 0);
	}

	@Test
	public void overlappingBeamsCostOneHpPer300Milliseconds() {
		StarDustDefense game = Host.start().get();
		// 300 ms pass before the first hit, the same span the test's name gives for the cooldown.
		Host.run(300);
		PVector at = game.starship.pos;
		game.enemybeamsystem.addBeam(at.x, at.y, 20, 0, new PVector(), BeamType.Beam2);
		game.enemybeamsystem.addBeam(at.x, at.y, 20, 1, new PVector(), BeamType.Beam2);
		assertTrue(game.starship.Hit(game.enemybeamsystem.beams));
		// Two beams overlap the ship, yet a second Hit straight after the first is refused, and hp
		// drops by one only.
		assertFalse(game.starship.Hit(game.enemybeamsystem.beams));
		StarDustDefense.Vehicle invader = game.enemy.vehicles.get(0);
		StarDustDefense.Beam beam = game.enemybeamsystem.beams.get(0);
		// A copy of the invader's position, so moving the beam later cannot move the invader.
		beam.pos = invader.pos.get();
		assertTrue(invader.Hit(beam));
		assertFalse(invader.Hit(beam));
		assertEquals(game.starship.maxhp - 1, game.starship.hp);
		assertEquals(1, invader.hp);

		// Once 300 ms have passed, both the ship and the invader can be hit again.
		Host.run(300);
		assertTrue(game.starship.Hit(game.enemybeamsystem.beams));
		assertTrue(invader.Hit(beam));
	}

	@Test
	public void invadersFireOnlyAtAShipInRangeAndInFront() {
		StarDustDefense game = Host.start().get();
		Host.run(5000);
		StarDustDefense.Vehicle invader = game.enemy.vehicles.get(0);
		invader.orientation = (float) Math.PI;
		// The invader stands height + 1 to the right of the ship and faces it (angle π), but it is
		// out of range.
		invader.pos = PVector.add(game.starship.pos, new PVector(game.height + 1, 0));
		assertFalse(invader.fire());
		invader.pos = PVector.add(game.starship.pos, new PVector(game.height - 1, 0));
		// Now it is in range at height - 1, but facing π/2 it is 90° off the ship, and it does not
		// fire.
		invader.orientation = (float) Math.PI / 2;
		assertFalse(invader.fire());
		// At 0.95π it is 9° off the ship: it fires a Beam2, and a second call straight after is
		// refused.
		invader.orientation = (float) Math.PI * 0.95f;
		assertTrue(invader.fire());
		assertEquals(BeamType.Beam2, game.enemybeamsystem.beams.get(0).beamtype);
		assertFalse(invader.fire());
	}

	@Test
	public void invadersRespawnOneASecondUpToThirty() {
		StarDustDefense game = Host.play();
		// Extra hp so the ship survives the invaders' fire during the long waits.
		game.starship.hp = 1000;
		Host.run(2500);
		// From the 25 invaders at the start, about one a second is added: after 2.5 s there are 27
		// ± 1, and after 10.5 s in all the count holds at 30.
		assertEquals(27, game.enemy.vehicles.size(), 1);
		Host.run(8000);
		assertEquals(30, game.enemy.vehicles.size());
	}

	@Test
	public void aDeadBossStaysFiveSecondsThenScoresFifty() {
		StarDustDefense game = Host.play();
		game.starship.hp = 1000;
		game.enemy.vehicles.clear();
		game.enemy.addBoss();
		StarDustDefense.Vehicle boss = game.enemy.vehicles.get(0);
		assertEquals(40, boss.hp);
		// The hp is set to 0 directly, so the 5 s delay counts from here. The boss is still listed
		// at 4.5 s, gone by 5.5 s, and has then given 50 from a score of 0.
		boss.hp = 0;
		Host.run(4500);
		assertTrue(game.enemy.vehicles.contains(boss));
		Host.run(1000);
		assertFalse(game.enemy.vehicles.contains(boss));
		assertEquals(50, game.generalUI.score);
	}

	@Test
	public void aDamagedScoreFileStartsAtZeroAndIsMendedByTheNextSave() throws Exception {
		File file = new File(Host.start().get().sketchPath, "data/data.csv");
		// A score that is not a number: the next start's high score falls back to 0.
		Files.write(file.toPath(), Arrays.asList("Best", "lost"));
		StarDustDefense game = Host.start().get();
		assertEquals(0, game.generalUI.getHiscore());

		game.generalUI.scores(3);
		game.StorageSave();
		// The save rewrites the whole file, with header and all, over the damaged one.
		assertEquals(Arrays.asList("Best", "3"), Files.readAllLines(file.toPath()));

		Files.write(file.toPath(), new byte[0]); // an empty file, which loadTable cannot read
		game = Host.start().get();
		game.generalUI.scores(4);
		game.StorageSave();
		assertEquals(Arrays.asList("Best", "4"), Files.readAllLines(file.toPath()));
	}
}
