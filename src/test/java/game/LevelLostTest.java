/*
 * Loses world 1's level 2 through LevelWonTest's helpers and checks the result screen: the outro's
 * lose frame, only two buttons, level 3 still locked, no new record and no stars. It then drives
 * Restart's confirm with soft keys. The right soft key cancels it and leaves GameMain on the
 * result, state 3, while confirming reloads level 2 as a new BaseScreen that has not ended and has
 * a positive target.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import app.scene.BaseScreen;
import app.tiles.LevelMenuScreen;
import app.ui.draw.GameDriver;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A lost level: the result screen without Next; Restart, after its confirm, replays the level. */
public class LevelLostTest {

	@Test
	public void aLostLevelOffersNoNextAndRestartAfterItsConfirmReplaysIt() throws Exception {
		EnterLevelTest.toWorldPicker();
		BaseScreen level = LevelWonTest.playLevel(2);
		LevelMenuScreen result = LevelWonTest.finish(level, false);
		assertEquals("the outro's lose animation", 1, level.outro.getFrame());
		assertEquals("Restart and Quit only", 2, LevelWonTest.buttons());
		assertFalse(SaveManager.getCell(1, 3).active);
		assertEquals(Boolean.FALSE, GameDriver.field(result, "newRecord"));
		assertEquals(0, GameDriver.field(result, "starCount"));
		// With only two buttons, two right presses leave selected at 1, so the cursor stops at the
		// last button instead of wrapping.
		GameDriver.pressAction(Canvas.RIGHT);
		GameDriver.pressAction(Canvas.RIGHT);
		assertEquals("the cursor stops at Quit", 1, GameDriver.field(result, "selected"));

		// Restart asks first; the right soft key answers no and the result stays
		GameDriver.pressAction(Canvas.LEFT);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(5);
		assertEquals(Boolean.TRUE, GameDriver.field(result, "confirmRestart"));
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.frames(5);
		assertEquals(Boolean.FALSE, GameDriver.field(result, "confirmRestart"));
		assertEquals(3, GameMain.getInstance().getState());

		// yes: the same level loads and plays afresh
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(5);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(5);
		assertEquals(1, GameMain.getInstance().getState());
		BaseScreen again = LevelWonTest.loaded(2);
		assertNotSame(level, again);
		assertFalse(again.ended);
		assertTrue(again.target > 0);
	}
}
