/*
 * Wins world 1's level 18, which unlocks world 2's level 1 and leaves three result buttons, then
 * presses Next with two right moves and the left soft key. GameMain passes through state 17, world
 * 2's intro, and ends in loading state 1 for scene type 2 with argument 1.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.scene.SceneManager;
import app.ui.draw.GameDriver;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Next on a world's last level opens the next world's intro, which leads into its level 1. */
public class NextWorldTest {

	@Test
	public void nextAfterLevel18OpensTheNextWorldsIntro() throws Exception {
		EnterLevelTest.toWorldPicker();
		LevelWonTest.finish(LevelWonTest.playLevel(18), true);
		assertTrue("the win unlocks world 2's level 1", SaveManager.getCell(2, 1).active);
		assertEquals(3, LevelWonTest.buttons());
		GameDriver.frames(60);
		GameDriver.pressAction(Canvas.RIGHT);
		GameDriver.pressAction(Canvas.RIGHT);
		GameDriver.press(GameDriver.SOFT_LEFT);
		// State 17 must appear within 5 frames of the press.
		for (int i = 0; i < 5 && GameMain.getInstance().getState() != 17; i++)
			GameDriver.frames(1);
		assertEquals("world 2's intro", 17, GameMain.getInstance().getState());
		// The intro gets up to 600 frames to finish before the assert below checks the loading
		// state.
		for (int i = 0; i < 600 && GameMain.getInstance().getState() == 17; i++)
			GameDriver.frames(1);
		assertEquals(1, GameMain.getInstance().getState());
		assertEquals(2, SceneManager.getInstance().sceneType);
		assertEquals(1, SceneManager.getInstance().sceneArg);
	}
}
