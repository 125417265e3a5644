/*
 * Wins world 1's level 2 with the score set to its target, then moves one button right to Quit and
 * presses the left soft key twice. The first press sets confirmQuit and the second accepts it. The
 * canvas then returns to state 41 with the picker in its level-select state 1 for world index 0,
 * where level 2's tile holds three stars and level 3's tile is unlocked.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.tiles.GuideScreen;
import app.tiles.LevelMenuScreen;
import app.tiles.LevelSelect;
import app.ui.draw.GameDriver;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Quit on the result screen, after its confirm, returns to that world's level select. */
public class LevelQuitTest {

	@Test
	public void quitAfterItsConfirmReturnsToTheWorldsLevelSelectShowingTheWin() throws Exception {
		EnterLevelTest.toWorldPicker();
		app.scene.BaseScreen level = LevelWonTest.playLevel(2);
		level.score = level.target;
		LevelMenuScreen result = LevelWonTest.finish(level, true);
		GameDriver.frames(60);
		GameDriver.pressAction(Canvas.RIGHT);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(5);
		assertEquals(Boolean.TRUE, GameDriver.field(result, "confirmQuit"));
		GameDriver.press(GameDriver.SOFT_LEFT);
		assertTrue(GameDriver.runUntil(41, 100));
		GameDriver.frames(20);
		assertEquals("world 1's level select", 1, GuideScreen.getInstance().state);
		assertEquals(0, LevelSelect.getInstance().worldIndex);
		// level 2's tile shows its stars, and level 3's is open
		Object[] tiles = (Object[]) GameDriver.field(LevelSelect.getInstance(), "levelNodes");
		assertEquals(3, GameDriver.field(tiles[1], "stars"));
		assertEquals(Boolean.TRUE, ((app.tiles.ItemSprite) tiles[2]).unlocked);
	}
}
