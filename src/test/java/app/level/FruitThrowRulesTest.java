/*
 * Checks the fruit-throw rules by driving the game through GameDriver after one boot. Each test
 * first calls level(), which resets GameMain, reopens scene 3 with argument 2 and waits until the
 * counter takes input, then stores the new stage in e. Tests read the stage's public fields
 * directly and its private ones through GameDriver.field. The tests share the static game state,
 * so each one starts from its own reload and does not depend on another test's leftovers.
 */
package app.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.scene.SceneManager;
import app.ui.draw.GameDriver;
import game.GameMain;
import game.actor.Enemy;
import game.actor.Sprite2;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The fruit-throw rules, on world 3 level 2 (rounds 3x4, 2x6, 4x4; 3 lives; board at x 312). */
public class FruitThrowRulesTest {

	/**
	 * Replaced by every level() call; read only after one.
	 */
	static GameStage e;

	@BeforeClass
	public static void boot() throws Exception {
		// FruitThrowJobTest's engine and fire helpers read this shared canvas.
		FruitThrowJobTest.canvas = GameDriver.start();
		GameDriver.runUntil(5, 200);
		GameDriver.frames(10);
	}

	/** Loads the level afresh, as the pause menu's restart does, and waits for its counter. */
	static void level() throws Exception {
		GameMain.getInstance().reset();
		SceneManager.getInstance().changeScene(3, 2);
		// Capped at 60 presses, so a level that never reaches state 2 fails the later asserts
		// instead of hanging the run.
		for (int i = 0; i < 60 && GameMain.getInstance().getState() != 2; i++)
			GameDriver.press(GameDriver.SOFT_LEFT);
		e = FruitThrowJobTest.engine();
		// Until the panel is in phase 1, the arrows do not change the counter.
		for (int i = 0; i < 200 && e.panel.phase != 1; i++)
			GameDriver.frames(1);
	}

	@Test
	public void theArrowsStepTheCounterByOneAndTenWithinZeroTo99() throws Exception {
		level();
		// Each pair is a key and the expected value, starting from 1: RIGHT 2, UP 12, DOWN 2, LEFT
		// 1, LEFT 0, then LEFT and DOWN at 0 leave it there, and UP gives 10.
		int[][] steps = {{Canvas.RIGHT, 2}, {Canvas.UP, 12}, {Canvas.DOWN, 2}, {Canvas.LEFT, 1}, {Canvas.LEFT, 0},
				{Canvas.LEFT, 0}, {Canvas.DOWN, 0}, {Canvas.UP, 10}};
		for (int i = 0; i < steps.length; i++) {
			GameDriver.pressAction(steps[i][0]);
			assertEquals("step " + i, steps[i][1], e.panel.value);
		}
		e.panel.value = 95;
		// 95 + 10 = 105 is past 99, so the value stays 95.
		GameDriver.pressAction(Canvas.UP);
		assertEquals("a step past 99 is ignored, not clamped", 95, e.panel.value);
		for (int i = 0; i < 5; i++)
			GameDriver.pressAction(Canvas.RIGHT);
		// Four RIGHT steps reach 99; the fifth would give 100 and is ignored.
		assertEquals(99, e.panel.value);
	}

	@Test
	public void theArrowPointsAtTheBoardAlsoFromItsRight() throws Exception {
		level();
		Navigator n = e.shooter;
		// head offset from the target, frame of 22.5 degrees clockwise from the right
		int[][] cases = {{-100, 0, 0}, {100, 0, 8}, {100, -100, 6}, {100, 100, 10}};
		for (int i = 0; i < cases.length; i++) {
			n.setup(n.target[0] + cases[i][0], n.target[1] + cases[i][1], 12, 0, 8, 0, 0);
			n.paint(GameDriver.screen.getGraphics());
			assertEquals("case " + i, cases[i][2], ((app.ui.sprite.MenuCell) GameDriver.field(n, "arrow")).getFrame());
		}
	}

	static Player fruit(int x, int y, int value) {
		Player p = new Player();
		p.placeAt(x, y, value);
		p.configure(0, 8, 0, 0);
		return p;
	}

	@Test
	public void aFruitInTheBoardWithTheProductScoresByItsDistanceFromTheBoard() throws Exception {
		level();
		Board b = e.pieceBoard;
		assertEquals(12, b.cellCount);
		// cellCount 12 is round one's 3 x 4; the value 13 is not that product, so it scores 0 and
		// answerRight is false.
		int[][] cases = {{312 + 10, 12, 500}, {312 + 40, 12, 300}, {312 + 100, 12, 200}, {312 + 10, 13, 0}};
		for (int i = 0; i < cases.length; i++) {
			Vector v = new Vector();
			v.addElement(fruit(cases[i][0], 270, cases[i][1]));
			int score = GameStage.score;
			assertTrue(b.checkHits(v));
			assertEquals(cases[i][2] > 0, b.answerRight);
			assertEquals(cases[i][2], GameStage.score - score);
		}
		Vector v = new Vector();
		v.addElement(fruit(200, 270, 12));
		// x 200 lies left of the board at 312.
		assertFalse("short of the board", b.checkHits(v));
	}

	/** An item of the type on tile (col, 8) and a fruit on it; returns the fruit after one update. */
	static Player hit(int type, int col, Player p) {
		Enemy item = GameMain.gameData.createGroup(type, col, 8);
		// The fruit is put 8 pixels into the item's corner so that a single update meets it.
		if (p == null)
			p = fruit(item.getX() + 8, item.getY() + 8, 12);
		else
			p.placeAt(item.getX() + 8, item.getY() + 8, 12);
		p.update();
		return p;
	}

	@Test
	public void eachItemDoesItsOwnThing() throws Exception {
		level();
		int score = GameStage.score, lives = GameStage.lives;
		Vector items = GameMain.gameData.groups;
		// p is reused for the next hits so that its life and state carry over; a fresh fruit is
		// taken for the shield case.
		Player p = hit(104, 30, null);
		assertEquals("a coin adds its weight", score + 150, GameStage.score);
		assertTrue("and is used up", ((Sprite2) items.lastElement()).isRemoved());
		hit(107, 33, p);
		assertEquals("one more life", lives + 1, GameStage.lives);
		assertEquals(0, p.getState());
		hit(101, 36, p);
		assertEquals("a thorn stops the fruit", 1, p.getState());
		assertFalse("and stays", ((Sprite2) items.lastElement()).isRemoved());
		p = hit(105, 39, null);
		assertTrue(p.shielded);
		hit(102, 42, p);
		assertEquals("the shield holds off a bee", 0, p.getState());
		// 106 splits the steered fruit into three
		Enemy split = GameMain.gameData.createGroup(106, 27, 8);
		e.shooter.setup(split.getX() + 8, split.getY() + 8, 12, 0, 8, 0, 0);
		e.shooter.update();
		e.shooter.update();
		assertEquals(3, Navigator.sprites.size());
	}

	@Test
	public void aMissCostsALifeAndAWrongCountShowsTheSumFirstUntilNoLivesAreLeft() throws Exception {
		level();
		// 12 is 3 x 4, the right count for round one.
		e.panel.value = 12;
		// unsteered, the fruit fall short of the board: the right count costs a life at once
		for (int i = 0; i < 200 && GameStage.lives == 3; i++)
			GameDriver.frames(1);
		assertEquals(2, GameStage.lives);
		assertEquals(-100, GameStage.score);
		assertFalse(((Boolean) GameDriver.field(e, "paused")).booleanValue());
		// a wrong count shows "3 x 4 = 12" in 40 frames (the first drawn with the miss), then costs the life
		e.panel.value = 11;
		for (int i = 0; i < 200 && !((Boolean) GameDriver.field(e, "paused")).booleanValue(); i++)
			GameDriver.frames(1);
		// Together with the frame below, 40 frames: the life goes only at the last one.
		GameDriver.frames(39);
		assertEquals(2, GameStage.lives);
		GameDriver.frames(1);
		assertEquals(1, GameStage.lives);
		assertEquals(-200, GameStage.score);
		assertEquals("the round is played again", 1, ((Integer) GameDriver.field(e, "roundIndex")).intValue());
		for (int i = 0; i < 300 && !e.finished; i++)
			GameDriver.frames(1);
		assertEquals(0, GameStage.lives);
		assertFalse(e.won);
		GameDriver.frames(2);
		assertTrue(SceneManager.getInstance().current.ended);
	}

	@Test
	public void theLastRoundWins() throws Exception {
		level();
		// After two rounds the third is 4 x 4, so 16 cells; a third call ends the level with
		// roundIndex 3.
		e.nextRound();
		e.nextRound();
		assertFalse(e.finished);
		assertEquals(16, e.pieceBoard.cellCount);
		e.nextRound();
		assertTrue(e.finished);
		assertTrue(e.won);
		assertEquals(3, ((Integer) GameDriver.field(e, "roundIndex")).intValue());
	}
}
