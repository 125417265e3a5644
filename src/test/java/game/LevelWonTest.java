package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.scene.BaseScreen;
import app.scene.SceneManager;
import app.tiles.LevelMenuScreen;
import app.ui.draw.GameDriver;
import app.ui.sprite.MenuCell;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A won level: its outro, the result screen, and Next. */
public class LevelWonTest {

	/**
	 * From the world picker: world 1's level n (unlocked, as winning level n-1 does), through its
	 * loading screen into play, past the ready overlay.
	 */
	static BaseScreen playLevel(int n) {
		SaveManager.unlockCell(1, n);
		EnterLevelTest.openWorldOne();
		// the cursor walks the rows of three across both pages: 1 2 3 | 10 11 12
		int page = (n - 1) / 9, tile = (n - 1) % 9;
		for (int i = 0; i < page * 3 + tile % 3; i++) {
			GameDriver.pressAction(Canvas.RIGHT);
			GameDriver.frames(15);
		}
		for (int i = 0; i < tile / 3; i++)
			GameDriver.pressAction(Canvas.DOWN);
		GameDriver.fire();
		assertTrue(GameDriver.runUntil(8, 10));
		return loaded(n);
	}

	/** Runs a level's loading screen, its key to go on and the ready overlay. */
	static BaseScreen loaded(int n) {
		for (int i = 0; i < 100 && GameMain.getInstance().getState() != 2; i++) {
			GameDriver.frames(1);
			if (GameMain.getInstance().getState() == 1 && i % 25 == 24)
				GameDriver.fire();
		}
		assertEquals("in play", 2, GameMain.getInstance().getState());
		assertEquals(n, SceneManager.getInstance().sceneArg);
		GameDriver.frames(40);
		return SceneManager.getInstance().current;
	}

	/** The level's rules end it as LevelScreen does; the outro plays, then the result screen. */
	static LevelMenuScreen finish(BaseScreen level, boolean won) {
		level.finishLevel(won);
		return result();
	}

	static LevelMenuScreen result() {
		for (int i = 0; i < 60 && GameMain.getInstance().getState() != 3; i++)
			GameDriver.frames(1);
		assertEquals("the result screen", 3, GameMain.getInstance().getState());
		return LevelMenuScreen.getInstance();
	}

	static int buttons() throws Exception {
		return ((Object[]) GameDriver.field(LevelMenuScreen.getInstance(), "buttons")).length;
	}

	@Test
	public void winPlaysTheOutroThenTheResultFillsItsStarsThenNextOpensTheNextLevel() throws Exception {
		EnterLevelTest.toWorldPicker();
		BaseScreen level = playLevel(2);
		level.score = level.target * 85 / 100;
		java.lang.reflect.Field elapsed = BaseScreen.class.getDeclaredField("elapsed");
		elapsed.setAccessible(true);
		elapsed.setInt(level, 125 * app.ui.draw.BaseCanvas.ticksPerSecond);
		level.finishLevel(true);
		GameDriver.frames(5);
		assertTrue("the outro plays", level.ended);
		assertEquals("its win animation", 0, level.outro.getFrame());
		assertEquals(2, GameMain.getInstance().getState());
		LevelMenuScreen result = result();

		// "1-2"; this run's score is the best yet (the new-record badge); 02:05; two stars
		int score = level.score;
		assertArrayEquals(new int[]{1, 20, 0}, (int[]) GameDriver.field(result, "titleFrames"));
		assertArrayEquals(app.ui.util.Geometry.toDigits(score), (int[]) GameDriver.field(result, "bestScoreDigits"));
		assertArrayEquals(app.ui.util.Geometry.toDigits(score), (int[]) GameDriver.field(result, "runScoreDigits"));
		assertArrayEquals(new int[]{5, 0, 10, 2, 0}, (int[]) GameDriver.field(result, "timeDigits"));
		assertEquals(Boolean.TRUE, GameDriver.field(result, "newRecord"));
		assertEquals(2, GameDriver.field(result, "starCount"));
		MenuCell[] stars = (MenuCell[]) GameDriver.field(result, "stars");
		assertEquals("star 1 fills first", 1, stars[0].getFrame());
		assertEquals(0, stars[1].getFrame());
		for (int i = 0; i < 40 && stars[1].getFrame() == 0; i++)
			GameDriver.frames(1);
		assertEquals("star 1 is earned", 2, stars[0].getFrame());
		assertEquals("then star 2 fills", 1, stars[1].getFrame());
		GameDriver.frames(20);
		assertEquals(2, stars[1].getFrame());
		assertEquals("the third stays empty", 0, stars[2].getFrame());

		// level 3 is unlocked, so the result offers Next: it loads level 3
		assertEquals(3, buttons());
		assertTrue(SaveManager.getCell(1, 3).active);
		GameDriver.pressAction(Canvas.RIGHT);
		GameDriver.pressAction(Canvas.RIGHT);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(5);
		assertEquals(1, GameMain.getInstance().getState());
		loaded(3);
	}
}
