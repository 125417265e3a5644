package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.field.BattleScene;
import app.ui.draw.GameDriver;
import game.GameCanvas;
import game.GameMain;
import game.SaveManager;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** World 2, level 1, as a new player meets it from the start: the runner runs, is hurt, dies and loses. */
public class RunnerJobTest {

	@Test
	public void levelOneFromTheStartRunsHurtsRespawnsAndTheThirdLifeLost() throws Exception {
		GameCanvas canvas = GameDriver.start();
		assertTrue(GameDriver.runUntil(5, 200));
		// world 2 opens when world 1's last level is won; the first-play tutorial of its level 1
		// (flag 2) is skipped here
		SaveManager.unlockNextCell(1, 18);
		SaveManager.setFlag(2);
		GameDriver.fire();
		GameDriver.frames(5);
		GameDriver.press(GameDriver.SOFT_LEFT);
		assertTrue("the world picker", GameDriver.runUntil(41, 100));
		GameDriver.frames(10);
		GameDriver.pressAction(Canvas.RIGHT);
		GameDriver.frames(10);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(10);
		GameDriver.press(GameDriver.SOFT_LEFT);
		// world 2's intro hands on to its level 1: GameMain loads it, then waits for a key
		assertTrue(GameDriver.runUntil(8, 200));
		for (int i = 0; i < 300 && GameMain.getInstance().getState() != 1; i++)
			GameDriver.frames(1);
		assertEquals("the level loads", 1, GameMain.getInstance().getState());
		for (int i = 0; i < 100 && GameMain.getInstance().getState() == 1; i++)
			GameDriver.fire();
		assertEquals(2, SceneManager.getInstance().sceneType);
		assertEquals(1, SceneManager.getInstance().sceneArg);
		PlayScreen screen = (PlayScreen) GameDriver.field(SceneManager.getInstance(), "current");
		BattleScene player = (BattleScene) GameDriver.field(screen, "player");
		int x = player.getX();
		GameDriver.frames(60);
		assertTrue("the player runs right by itself", player.getX() > x + 50);

		// with no key pressed, the thorns cost two hits and the rock the last: the first life is lost
		int lives = 3;
		for (int i = 0; i < 2000 && !screen.ended; i++) {
			GameDriver.frames(1);
			int now = ((Integer) GameDriver.field(screen, "lifeCount")).intValue();
			if (now < lives) {
				lives = now;
				assertEquals("respawned with full hits", 3, player.hits.getValue());
				assertTrue("back at the start", player.getX() < 100);
			}
		}
		assertTrue(screen.ended);
		assertEquals("the third life lost loses", 1, lives);
		assertEquals(0, SaveManager.getCell(2, 1).runScore);
		assertFalse(SaveManager.getCell(2, 2).active);
	}
}
