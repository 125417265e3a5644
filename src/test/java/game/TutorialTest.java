package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.scene.SceneManager;
import app.ui.draw.GameDriver;
import game.menu2.CommandData;
import game.menu2.ItemSequence;
import script.PacketQueue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The first play of each kind of level runs its tutorial, talks and pages of the level's /r13
 * file, to its end and flags it; the next play of that level runs none.
 */
public class TutorialTest {

	private static GameMain main;

	@BeforeClass
	public static void toTitle() throws Exception {
		GameDriver.start();
		assertTrue(GameDriver.runUntil(5, 300));
		main = GameMain.getInstance();
	}

	/** Loads a level as the level select does and waits until it plays (GameMain state 2). */
	private static void load(int world, int level) {
		SceneManager.getInstance().changeScene(world, level);
		GameDriver.frames(25);
		GameDriver.fire();
		for (int i = 0; i < 100 && main.getState() != 2; i++)
			GameDriver.frames(1);
		assertEquals(2, main.getState());
	}

	private static boolean pageShown() throws Exception {
		return ((Boolean) GameDriver.field(new game.menu2.MenuScreen(), "active")).booleanValue();
	}

	/**
	 * Plays the tutorial as a person does: the left soft key through each talk, the asked digit key
	 * on each page. Returns {talks, pages} seen.
	 */
	private static int[] playTutorial() throws Exception {
		int talks = 0, pages = 0;
		for (int i = 0; i < 200 && main.getPhase() != 2 && !main.dialogBox.isRunning(); i++)
			GameDriver.frames(1);
		for (int i = 0; i < 3000 && (main.getPhase() == 2 || main.dialogBox.isRunning()); i++) {
			if (main.dialogBox.isRunning()) {
				talks++;
				while (main.dialogBox.isRunning())
					GameDriver.press(GameDriver.SOFT_LEFT);
			} else if (pageShown()) {
				pages++;
				Vector pending = (Vector) GameDriver.field(PacketQueue.getInstance(), "pending");
				CommandData page = ((ItemSequence) pending.elementAt(0)).getCurrentItem();
				assertEquals(81, page.type);
				GameDriver.press(Canvas.KEY_NUM0 + page.values[0]);
			} else
				GameDriver.frames(1);
		}
		return new int[] { talks, pages };
	}

	/** The level plays on with no tutorial for a while. */
	private static void noTutorial() throws Exception {
		for (int i = 0; i < 120; i++) {
			GameDriver.frames(1);
			assertFalse(main.dialogBox.isRunning() || pageShown());
		}
	}

	@Test
	public void pipePuzzle() throws Exception {
		load(1, 1);
		int[] seen = playTutorial();
		assertEquals(5, seen[0]);
		assertEquals(6, seen[1]);
		assertEquals(1, SaveManager.isFlagSet(1));
		assertEquals(1, main.getPhase());
		main.reset();
		load(1, 1);
		noTutorial();
	}

	@Test
	public void runner() throws Exception {
		load(2, 1);
		int[] seen = playTutorial();
		assertEquals(3, seen[0]);
		assertEquals(5, seen[1]);
		assertEquals(1, SaveManager.isFlagSet(2));
		main.reset();
		load(2, 1);
		noTutorial();
	}

	@Test
	public void fruitThrow() throws Exception {
		load(3, 1);
		// the scene's talk, lesson 1 of dlg3_1: it slides in, then types its first line under the
		// teacher's portrait on the left
		SceneController box = main.dialogBox;
		assertTrue(box.isRunning());
		for (int i = 0; i < 30 && ((Byte) GameDriver.field(box, "phase")).byteValue() != 2; i++)
			GameDriver.frames(1);
		app.ui.draw.text.TextLayout2 text = game.menu.TextPanel.getInstance().layout;
		assertFalse(text.isDone());
		assertEquals(0, box.getTextBank().currentIndex());
		assertTrue(GameDriver.field(box, "spriteView") != null);
		assertEquals(50, ((Integer) GameDriver.field(box, "anchorY")).intValue());
		// the left soft key shows the whole line, the next press the pupil's line on the right
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(5);
		assertTrue(text.isDone());
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(5);
		assertEquals(1, box.getTextBank().currentIndex());
		assertEquals(GameCanvas.gameWidth - 50, ((Integer) GameDriver.field(box, "anchorY")).intValue());
		playTutorial();
		assertFalse(box.isRunning());
		// then the stage's tutorial
		int[] seen = playTutorial();
		assertEquals(3, seen[0]);
		assertEquals(3, seen[1]);
		assertEquals(1, SaveManager.isFlagSet(301));
		assertEquals(1, SaveManager.isFlagSet(302));
		main.reset();
		load(3, 1);
		noTutorial();
	}

	/** A page's title box updated before its text is set stands still. */
	@Test
	public void titleBoxWithNoTextYet() {
		new game.menu2.ScrollingText(200, 60).update();
	}
}
