/*
 * Drives one level load end to end through GameDriver. From the title, canvas state 5,
 * SceneManager.changeScene(3, 2) puts the canvas in state 8 and GameMain in its loading state 1
 * with a tip sprite already set. One frame later loadStep reads 5, and after the load GameMain
 * stays in state 1 until a touch. The touch moves it to the fade state 13, after which it reaches
 * play, state 2, at phase 1.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.scene.SceneManager;
import app.ui.draw.GameDriver;

import org.junit.Test;

/** A level loads as the level select starts it: progress and a tip, a key, the fade, the game loop. */
public class LevelLoadingTest {

	@Test
	public void aLevelLoadsWaitsForAKeyFadesInAndRuns() throws Exception {
		GameCanvas canvas = GameDriver.start();
		assertTrue(GameDriver.runUntil(5, 300));
		SceneManager.getInstance().changeScene(3, 2);
		assertEquals(8, canvas.getState());
		GameMain game = GameMain.getInstance();
		assertEquals(1, game.getState());
		assertNotNull("a tip of the level's kind", GameDriver.field(game, "sprite"));
		GameDriver.frames(1);
		assertEquals("one step a frame", 5, ((Byte) GameDriver.field(game, "loadStep")).intValue());
		GameDriver.frames(40);
		assertTrue("the stage and its map loaded", game.hasMap && game.mapFileName != null);
		assertEquals("loaded, it waits for a key", 1, game.getState());
		GameDriver.touch(120, 160);
		assertEquals("the block transition fades the level in", 13, game.getState());
		assertTrue(GameDriver.runUntil(8, 1));
		// The fade gets at most 40 frames, so a stalled fade fails the assert below instead of
		// hanging the test.
		for (int i = 0; i < 40 && game.getState() != 2; i++)
			GameDriver.frames(1);
		assertEquals(2, game.getState());
		assertEquals(1, game.getPhase());
	}
}
