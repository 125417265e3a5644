package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.play.CutscenePlayer;
import app.scene.SceneManager;
import app.tiles.LevelMenuScreen;
import app.ui.draw.GameDriver;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Won, the last level (3-18) offers Next: the ending (/r29 4.sse), the credits, then the title. */
public class EndingTest {

	/** Plays the loaded level to the end, won or lost; the number of result-screen buttons. */
	private static int result(GameMain main, boolean won) throws Exception {
		GameDriver.frames(25);
		GameDriver.fire();
		for (int i = 0; i < 100 && main.getState() != 2; i++)
			GameDriver.frames(1);
		SceneManager.getInstance().current.finishLevel(won);
		for (int i = 0; i < 200 && main.getState() != 3; i++)
			GameDriver.frames(1);
		assertEquals(3, main.getState());
		return ((Object[]) GameDriver.field(LevelMenuScreen.getInstance(), "buttons")).length;
	}

	@Test
	public void nextAfterTheWonLastLevelPlaysTheEndingThenTheCreditsThenTheTitle() throws Exception {
		// from the world picker, as the level select enters an unlocked level past 1
		GameCanvas canvas = EnterLevelTest.toWorldPicker();
		SaveManager.setFlag(301);
		SaveManager.unlockCell(3, 18);
		GameMain main = GameMain.getInstance();
		SceneManager.getInstance().changeScene(3, 18);
		// lost, the last level's result screen has no Next; restarted and won (as a script's
		// setGameState 5 ends a level), it has
		assertEquals(2, result(main, false));
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(5);
		GameDriver.press(GameDriver.SOFT_LEFT);
		assertEquals(3, result(main, true));
		GameDriver.pressAction(Canvas.RIGHT);
		GameDriver.pressAction(Canvas.RIGHT);
		GameDriver.press(GameDriver.SOFT_LEFT);
		for (int i = 0; i < 30 && main.getState() != 17; i++)
			GameDriver.frames(1);
		assertEquals("the ending", 17, main.getState());
		boolean typed = false;
		for (int i = 0; i < 600 && canvas.getState() != 20; i++) {
			GameDriver.frames(1);
			typed |= GameDriver.field(CutscenePlayer.getInstance(), "lineLayouts") != null;
		}
		assertTrue(typed);
		assertEquals("the credits", 20, canvas.getState());
		GameDriver.frames(300);
		GameDriver.fire();
		assertTrue("then the title", GameDriver.runUntil(5, 300));
		// the credits start the game over: a new save, with no first-play flags
		assertEquals(false, SaveManager.getCell(3, 18).active);
		assertEquals(0, SaveManager.isFlagSet(301));
	}
}
