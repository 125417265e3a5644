/*
 * Tests world 2's runner rules by reopening a level before each case, placing the runner on a
 * column's ground, and running frames until it passes an x or the level ends. restartAt resets
 * GameMain first whenever a level was already loaded, fires until play starts, and reads the
 * screen and runner through private fields. The cases cover platforms, sliding, hurt and kill
 * tiles, food and items, the goal, and a patrol that goes nowhere.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.field.BattleScene;
import app.ui.draw.GameDriver;
import game.GameMain;
import game.SaveManager;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The runner's rules on world 2's level 1 (the stage w2a), restarted for each case as the pause menu does. */
public class RunnerRulesTest {

	/**
	 * False only before the first restart, when there is no level for GameMain to reset.
	 */
	private static boolean loaded;
	private static PlayScreen screen;
	private static BattleScene player;

	@BeforeClass
	public static void start() throws Exception {
		GameDriver.start();
		assertTrue(GameDriver.runUntil(5, 200));
		SaveManager.setFlag(2);
	}

	private static void restartAt(int column) throws Exception {
		restartAt(1, column);
	}

	/** Restarts a level and puts the runner on the ground of a column, once the ready overlay is over. */
	private static void restartAt(int level, int column) throws Exception {
		if (loaded)
			GameMain.getInstance().reset();
		loaded = true;
		SceneManager.getInstance().changeScene(2, level);
		// Fire is pressed until GameMain reaches state 2, within 100 presses.
		for (int i = 0; i < 100 && GameMain.getInstance().getState() != 2; i++)
			GameDriver.fire();
		screen = (PlayScreen) GameDriver.field(SceneManager.getInstance(), "current");
		player = (BattleScene) GameDriver.field(screen, "player");
		// 45 frames let the ready overlay pass before the runner is moved, so placement is not
		// undone by the start.
		GameDriver.frames(45);
		player.setTile(column, 16);
	}

	private static void runTo(int x) {
		// Bounded at 300 frames and stops at the level's end, so a runner that is stopped or dies
		// cannot hang the test.
		for (int i = 0; i < 300 && player.getX() < x && !screen.ended; i++)
			GameDriver.frames(1);
	}

	private static int field(String name) throws Exception {
		return ((Integer) GameDriver.field(screen, name)).intValue();
	}

	@Test
	public void runsUnderAOneWayPlatformJumpsUpThroughItLandsOnItAndDropsBackToTheGround() throws Exception {
		restartAt(62);
		runTo(1040);
		// 273 is the runner's y on the ground; 225 below is the platform's top.
		assertEquals("the one-way platform above does not stop the run", 273, player.getY());
		GameDriver.pressAction(Canvas.UP);
		runTo(1090);
		assertEquals("landed on the platform's top", 225, player.getY());
		runTo(1200);
		GameDriver.frames(15);
		assertEquals("back on the ground after its end", 273, player.getY());
		assertEquals(2, player.getState());
	}

	@Test
	public void aSlideWhileDownIsHeldPassesUnderAHangingRock() throws Exception {
		restartAt(2, 56);
		runTo(940);
		java.lang.reflect.Method key = app.ui.draw.BaseCanvas.class.getDeclaredMethod("keyPressed", int.class);
		key.setAccessible(true);
		int down = GameDriver.canvas.getKeyCode(Canvas.DOWN);
		// Only the press is sent and no release, so DOWN stays held through the run until the
		// release below.
		key.invoke(GameDriver.canvas, down);
		runTo(1020);
		assertEquals("sliding", 86, player.getState());
		assertEquals("the slide box is half high", 19, player.getBox().height);
		key = app.ui.draw.BaseCanvas.class.getDeclaredMethod("keyReleased", int.class);
		key.setAccessible(true);
		key.invoke(GameDriver.canvas, down);
		runTo(1080);
		assertEquals("the rock hanging at head height missed", 3, player.hits.getValue());
	}

	@Test
	public void aHurtTileCostsAHitAndAKillTileALife() throws Exception {
		restartAt(33);
		for (int i = 0; i < 100 && player.hits.getValue() == 3; i++)
			GameDriver.frames(1);
		assertTrue("on the thorns", player.getX() > 560 && player.getX() < 610);
		assertEquals(2, player.hits.getValue());
		assertEquals("hurt", 24, player.getState());
		assertEquals(3, field("lifeCount"));

		// The 20 frames let the hurt state pass before the runner is moved over the pit.
		GameDriver.frames(20);
		player.setTile(105, 12);
		int y = 0;
		for (int i = 0; i < 60 && field("lifeCount") == 3; i++) {
			// y is taken before each frame, so it holds the last position before the life was
			// lost.
			y = player.getY();
			GameDriver.frames(1);
		}
		assertEquals("the lava at the pit's bottom kills", 2, field("lifeCount"));
		assertTrue("before falling out of the map", y < 320);
		assertEquals(3, player.hits.getValue());
		assertTrue("respawned at the start", player.getX() < 100);
	}

	@Test
	public void theTargetFoodScoresAndCountsAWrongOneCostsFiftyButNotBelowZeroItemsAddScoreAndTime() throws Exception {
		restartAt(3);
		assertEquals("the target: 100 and 100 for each of the four foods 12", 500, screen.target);
		// The budget ends at 60 after a clock adds 50, so 10 is left after this decrease.
		player.timeStopBudget.decrease(90);
		runTo(200);
		assertEquals("the food of the answer 12: +100", 100, screen.score);
		assertEquals(1, field("eatCount"));
		runTo(300);
		assertEquals("a letter: +20", 120, screen.score);
		// Set to 10 so that the wrong food's -50 would go below zero and is held at 0.
		screen.score = 10;
		runTo(400);
		assertEquals("the food 15: -50, kept at 0", 0, screen.score);
		assertEquals(1, field("eatCount"));
		runTo(500);
		assertEquals("a clock adds 50 to the freeze budget", 60, player.timeStopBudget.getValue());
	}

	@Test
	public void theGoalWinsOnlyWithEnoughFoodEatenLessOneHundredALostLife() throws Exception {
		restartAt(124);
		runTo(2100);
		assertTrue(screen.ended);
		assertEquals("too little food: lost", 0, SaveManager.getCell(2, 1).runScore);
		assertFalse(SaveManager.getCell(2, 2).active);

		restartAt(124);
		java.lang.reflect.Field eat = PlayScreen.class.getDeclaredField("eatCount");
		eat.setAccessible(true);
		// With two foods eaten and one life lost, 300 less 100 gives the saved score of 200.
		eat.setInt(screen, 2);
		java.lang.reflect.Field lives = PlayScreen.class.getDeclaredField("lifeCount");
		lives.setAccessible(true);
		lives.setInt(screen, 2);
		screen.score = 300;
		runTo(2100);
		assertTrue(screen.ended);
		assertEquals("won", 200, SaveManager.getCell(2, 1).runScore);
		assertTrue("level 2 unlocked", SaveManager.getCell(2, 2).active);
	}

	@Test
	public void aPatrolWhoseEndIsItsStartStaysThere() throws Exception {
		restartAt(3);
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		for (int v : new int[] { 0, 30, 16, 30, 16, 0, 12 })
			out.writeShort(v);
		app.field.MovingSprite rock = new app.field.MovingSprite();
		rock.load(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
		rock.onReset();
		for (int i = 0; i < 100; i++)
			rock.update();
		// After 100 updates the rock is still at the x of tile column 30.
		assertEquals(game.actor.Sprite2.tileToX(30), rock.getX());
	}
}
