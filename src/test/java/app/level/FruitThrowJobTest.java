package app.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.scene.BaseScreen;
import app.scene.SceneManager;
import app.tiles.GuideScreen;
import app.ui.draw.BaseCanvas;
import app.ui.draw.GameDriver;
import game.GameCanvas;
import game.GameMain;
import game.SaveManager;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * World 3, level 2, from the start command: the title, the world and level select, loading, then
 * three rounds of setting the counter to cols x rows and steering the fruit into the board.
 */
public class FruitThrowJobTest {

	static GameCanvas canvas;

	static GameStage engine() throws Exception {
		return (GameStage) GameDriver.field(SceneManager.getInstance().current, "engine");
	}

	static int phase(GameStage e) throws Exception {
		return ((Byte) GameDriver.field(e, "phase")).intValue();
	}

	/** Holds (true) or lets go of the fire key, the steer key. */
	static void fire(boolean down) throws Exception {
		Method m = BaseCanvas.class.getDeclaredMethod(down ? "keyPressed" : "keyReleased", int.class);
		m.setAccessible(true);
		m.invoke(canvas, canvas.getKeyCode(Canvas.FIRE));
	}

	/** Sets the counter with the arrows while its time bar runs, as a player does. */
	static void setCounter(GameStage e, int want) throws Exception {
		for (int i = 0; i < 200 && e.panel.phase != 1; i++)
			GameDriver.frames(1);
		while (e.panel.value != want) {
			int d = want - e.panel.value;
			GameDriver.pressAction(d >= 10 ? Canvas.UP : d <= -10 ? Canvas.DOWN : d > 0 ? Canvas.RIGHT : Canvas.LEFT);
		}
	}

	/** Waits for the launch, holds the steer key until the fruit is up at y, then waits for the landing. */
	static void steer(GameStage e, int y) throws Exception {
		for (int i = 0; i < 200 && phase(e) != 1; i++)
			GameDriver.frames(1);
		fire(true);
		GameDriver.frames(3);
		Player head = e.shooter.head;
		assertEquals("the fruit is drawn", 0xD8C030, GameDriver.pixel(head.getScreenX(), head.getScreenY()));
		while (e.shooter.head.getY() > y)
			GameDriver.frames(1);
		fire(false);
		for (int i = 0; i < 200 && phase(e) == 1; i++)
			GameDriver.frames(1);
	}

	/**
	 * From the title: Start, the world select's third page, then the level on the cursor's
	 * (level - 1)th step right; a level 1 first plays the world's intro. Returns once the game
	 * loop runs (GameMain state 2).
	 */
	static void openLevel(int level) throws Exception {
		GameDriver.fire();
		GameDriver.frames(10);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(30);
		GameDriver.pressAction(Canvas.RIGHT);
		GameDriver.frames(20);
		GameDriver.pressAction(Canvas.RIGHT);
		GameDriver.frames(20);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(30);
		assertEquals(1, GuideScreen.getInstance().state);
		for (int i = 1; i < level; i++)
			GameDriver.pressAction(Canvas.RIGHT);
		GameDriver.frames(5);
		GameDriver.press(GameDriver.SOFT_LEFT);
		// the left soft key moves the intro and the loaded level's "any key" on
		for (int i = 0; i < 100 && GameMain.getInstance().getState() != 2; i++) {
			GameDriver.press(GameDriver.SOFT_LEFT);
			GameDriver.frames(8);
		}
		assertEquals(3, SceneManager.getInstance().sceneType);
		assertEquals(level, SceneManager.getInstance().sceneArg);
	}

	@Test
	public void levelTwoIsWonByThrowingTheRightCountIntoTheBoardEachRound() throws Exception {
		canvas = GameDriver.start();
		GameDriver.runUntil(5, 200);
		GameDriver.frames(10);
		// a save that has finished world 2 (a new one opens world 1 level 1 only) and level 1
		SaveManager.unlockCell(3, 1);
		SaveManager.unlockCell(3, 2);
		openLevel(2);

		GameStage e = engine();
		BaseScreen screen = SceneManager.getInstance().current;
		assertEquals("500 + a third of the two coins' 150", 600, screen.target);
		assertEquals(3, GameStage.lives);
		int[][] rounds = {{3, 4}, {2, 6}, {4, 4}};
		for (int r = 0; r < 3; r++) {
			assertEquals(rounds[r][0], e.levelData.roundColumns[r]);
			assertEquals(rounds[r][1], e.levelData.roundRows[r]);
			setCounter(e, rounds[r][0] * rounds[r][1]);
			int score = GameStage.score;
			steer(e, 130);
			assertEquals(2, phase(e));
			assertTrue(GameStage.score >= score + 200);
			for (int i = 0; i < 200 && phase(e) == 2 && !e.finished; i++)
				GameDriver.frames(1);
		}
		assertTrue(e.finished);
		assertTrue(e.won);
		assertEquals(3, GameStage.lives);
		GameDriver.frames(2);
		assertTrue(screen.ended);
		assertEquals(GameStage.score, SaveManager.getCell(3, 2).runScore);
		assertTrue("the next level opens", SaveManager.getCell(3, 3).active);
		assertFalse(SaveManager.getCell(3, 4).active);
	}
}
