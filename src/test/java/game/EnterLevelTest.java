package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.scene.SceneManager;
import app.ui.draw.GameDriver;

import org.junit.Test;

/** Level 1 of a world on a new save: the world's intro, then the level's loading screen. */
public class EnterLevelTest {

	/** From a new save's first Start to the world picker. */
	static GameCanvas toWorldPicker() throws Exception {
		GameCanvas canvas = GameDriver.start();
		GameDriver.runUntil(5, 200);
		GameDriver.frames(10);
		GameDriver.fire();
		GameDriver.frames(5);
		GameDriver.press(GameDriver.SOFT_LEFT);
		assertTrue(GameDriver.runUntil(41, 100));
		GameDriver.frames(20);
		return canvas;
	}

	/** Opens world 1's level select, the cursor on level 1. */
	static void openWorldOne() {
		GameDriver.fire();
		GameDriver.frames(20);
	}

	@Test
	public void levelOnePlaysItsWorldIntroThenLoads() throws Exception {
		GameCanvas canvas = toWorldPicker();
		openWorldOne();
		GameDriver.fire();
		assertTrue(GameDriver.runUntil(8, 10));
		assertEquals("the world's intro", 17, GameMain.getInstance().getState());
		for (int i = 0; i < 600 && GameMain.getInstance().getState() == 17; i++)
			GameDriver.frames(1);
		assertEquals(1, GameMain.getInstance().getState());
		assertEquals(1, SceneManager.getInstance().sceneType);
		assertEquals(1, SceneManager.getInstance().sceneArg);
	}
}
