/*
 * Goes from a new save to the world picker and unlocks the cell after world 1's level 1. It then
 * moves the cursor right, confirms, and checks that state 1 holds scene argument 2 within ten
 * frames.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.scene.SceneManager;
import app.ui.draw.GameDriver;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A level past 1, once unlocked, goes straight to its loading screen. */
public class EnterUnlockedLevelTest {

	@Test
	public void levelTwoOnceUnlockedLoadsAtOnce() throws Exception {
		GameCanvas canvas = EnterLevelTest.toWorldPicker();
		SaveManager.unlockNextCell(1, 1);
		EnterLevelTest.openWorldOne();
		GameDriver.pressAction(Canvas.RIGHT);
		GameDriver.frames(5);
		GameDriver.fire();
		assertTrue(GameDriver.runUntil(8, 10));
		assertEquals(1, GameMain.getInstance().getState());
		assertEquals(2, SceneManager.getInstance().sceneArg);
	}
}
