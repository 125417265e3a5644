package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.playtime.PlayTimeRulesTest;
import app.playtime.PlayTimer;
import app.scene.LevelScreen;
import app.scene.SceneManager;
import app.ui.draw.GameDriver;

import org.junit.Test;

/**
 * The play-time limit in a level: "pe" holds 130 minutes played today, past the day's 120 and its
 * three extensions (4, 3 and 2 minutes), so four reminders come in a row; after the fourth, the
 * title.
 */
public class PlayTimeTest {

	/** From a new save's Start into world 1's level 1 (its tutorial seen), until it plays. */
	static GameCanvas play() throws Exception {
		GameCanvas canvas = EnterLevelTest.toWorldPicker();
		SaveManager.setFlag(1); // the level 1 tutorial seen
		EnterLevelTest.openWorldOne();
		GameDriver.fire();
		for (int i = 0; i < 600 && GameMain.getInstance().getState() != 1; i++)
			GameDriver.frames(1); // the world's intro
		GameDriver.frames(40);
		GameDriver.fire();
		for (int i = 0; i < 100 && !canvas.isRunning(); i++)
			GameDriver.frames(1);
		assertTrue(canvas.isRunning());
		return canvas;
	}

	@Test
	public void fourRemindersThenTheTitle() throws Exception {
		GameDriver.start();
		// before boot loading reads it
		PlayTimeRulesTest.writePe(new int[] {PlayTimeRulesTest.date(0)}, new long[] {130});
		GameCanvas canvas = play();
		PlayTimer timer = canvas.playTimer;
		int levelTime = ((LevelScreen) SceneManager.getInstance().current).timer.getValue();
		int[] hints = {10, 6, 3, 0};
		GameDriver.frames(1);
		for (int tick = 1; tick <= 4; tick++) {
			assertEquals(tick, timer.getReminderCount());
			assertEquals(hints[tick - 1], ((Integer) GameDriver.field(canvas, "hintCount")).intValue());
			// the 176x114 box over the level, which waits under it
			GameDriver.frames(5);
			assertEquals(16711147, GameDriver.pixel(120, 150));
			assertEquals(levelTime, ((LevelScreen) SceneManager.getInstance().current).timer.getValue());
			GameDriver.press(GameDriver.SOFT_LEFT);
		}
		assertEquals("back through boot loading", 4, canvas.getState());
		assertTrue(GameDriver.runUntil(5, 200));
	}
}
