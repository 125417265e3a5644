/*
 * Loads world 1's level 2 once for the whole class through a static flag, so each test continues
 * from whatever screen the previous one left. restart backs out of a finished level with the left
 * soft key twice and returns the reloaded level. The tests set a run's score and target directly,
 * call finishLevel, and read SaveManager's cell (1, 2) and the result screen's fields.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.scene.BaseScreen;
import app.scene.SaveData;
import app.scene.SceneManager;
import app.tiles.LevelMenuScreen;
import app.ui.draw.GameDriver;
import app.ui.util.Geometry;

import org.junit.Before;
import org.junit.Test;

/** How finishLevel grades a run and what the result screen and the save keep of it. */
public class GradingTest {

	private static boolean started;

	@Before
	public void inLevelTwo() throws Exception {
		if (!started) {
			started = true;
			EnterLevelTest.toWorldPicker();
			LevelWonTest.playLevel(2);
		}
	}

	private static BaseScreen restart() {
		GameDriver.frames(60);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(5);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(5);
		return LevelWonTest.loaded(2);
	}

	@Test
	public void starsFollowTheScoresShareOfTheTarget() {
		BaseScreen level = SceneManager.getInstance().current;
		level.target = 200;
		// Each pair is a percentage of the 200 target and the stars it should earn, with the score
		// set to twice the percentage. For example, 59 gives 118 and 0 stars while 60 gives 120
		// and 1 star, so the steps fall at 60, 80 and 100 percent, and 180 still earns only 3.
		int[][] percentStars = {{0, 0}, {59, 0}, {60, 1}, {79, 1}, {80, 2}, {99, 2}, {100, 3}, {180, 3}};
		for (int i = 0; i < percentStars.length; i++) {
			level.score = percentStars[i][0] * 2;
			level.finishLevel(true);
			assertEquals(percentStars[i][0] + "%", percentStars[i][1], SaveManager.getCell(1, 2).stars);
		}
		level.finishLevel(false);
		assertEquals("a loss earns none", 0, SaveManager.getCell(1, 2).stars);
	}

	@Test
	public void aLaterLowerRunKeepsTheBestScoreWithoutTheBadgeAndALossKeepsItSaved() throws Exception {
		BaseScreen level = SceneManager.getInstance().current;
		// An earlier test may already have ended this level, so it is reloaded before a score is
		// set.
		if (level.ended)
			level = restart();
		level.score = level.target;
		int best = level.score;
		LevelMenuScreen result = LevelWonTest.finish(level, true);
		assertEquals(Boolean.TRUE, GameDriver.field(result, "newRecord"));

		level = restart();
		level.score = best / 2;
		LevelWonTest.finish(level, true);
		assertEquals("no new record", Boolean.FALSE, GameDriver.field(result, "newRecord"));
		assertArrayEquals("the best", Geometry.toDigits(best), (int[]) GameDriver.field(result, "bestScoreDigits"));
		assertArrayEquals("this run", Geometry.toDigits(best / 2), (int[]) GameDriver.field(result, "runScoreDigits"));

		level = restart();
		LevelWonTest.finish(level, false);
		SaveData cell = SaveManager.getCell(1, 2);
		assertEquals("saved by the result screen", best, cell.score);
		assertEquals(Boolean.FALSE, GameDriver.field(result, "hasScore"));
		assertTrue(SaveManager.getCell(1, 3).active);
	}
}
