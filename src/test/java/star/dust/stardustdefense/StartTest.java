/*
 * Starts the activity through Host.start and checks what setup() left before any tap. The stage is
 * six screen heights wide, with the ship at its horizontal middle. There are 25 invaders and the
 * UI parts, a visible banner layout holding an AdView, and the start screen state.
 */
package star.dust.stardustdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J1: the launcher activity starts and the engine's setup() builds the game.
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startBuildsTheGameAndWaitsOnTheStartScreen() {
		StarDustDefense game = Host.start().get();

		assertEquals(game.height * 6, game.Stage_Width, 0);
		assertEquals(game.Stage_Width / 2, game.starship.pos.x, 0);
		assertEquals(25, game.enemy.vehicles.size());
		assertTrue(game.generalUI != null && game.minimap != null && game.field != null);
		// Host.ads takes the last child of the content view, so this also checks that the banner
		// layout was added after the game's own view.
		assertTrue(Host.ads(game).getChildAt(0) instanceof AdView);
		assertEquals(View.VISIBLE, Host.ads(game).getVisibility());
		assertEquals(GameState.StartGame, game.gamestate);
	}
}
