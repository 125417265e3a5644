package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ui.draw.GameDriver;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The start: logo, boot loading, the title menu and its Start entry, as a new player meets them. */
public class StartTest {

	@Test
	public void logoThenBootLoadingThenTitleThenCourseIntroOnceThenWorldPicker() throws Exception {
		GameCanvas canvas = GameDriver.start();
		assertEquals(32, canvas.getState());
		assertTrue("the logo hands on to boot loading", GameDriver.runUntil(4, 100));
		// the progress bar (120 px at y 268) fills from the left while the boot steps load
		GameDriver.frames(8);
		assertEquals(14996656, GameDriver.pixel(60, 268));
		assertEquals(11305563, GameDriver.pixel(179, 268));
		assertTrue("boot loading reaches the title", GameDriver.runUntil(5, 100));
		assertEquals(0, SaveManager.isFlagSet(99));

		// Start is the centre entry: the first time it shows the course intro and sets flag 99
		GameDriver.fire();
		GameDriver.frames(5);
		assertEquals(7, canvas.getState());
		assertEquals(1, SaveManager.isFlagSet(99));
		GameDriver.press(GameDriver.SOFT_LEFT);
		assertTrue("the world picker loads", GameDriver.runUntil(41, 100));

		// later starts go straight to the world picker; here by touching the centre entry
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.frames(5);
		assertTrue("back reloads the title", GameDriver.runUntil(5, 100));
		GameDriver.frames(10);
		GameDriver.touch(120, GameCanvas.gameBottom - 40);
		GameDriver.frames(5);
		assertTrue(canvas.getState() == 40 || canvas.getState() == 41);
	}
}
