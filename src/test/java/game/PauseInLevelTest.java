/*
 * Enters a level through PlayTimeTest.play, then hides the canvas for 300 ms behind a Form. While
 * hidden, the play timer's elapsedMillis must be positive and equal to today's entry in the "pe"
 * store. After the canvas returns, neither the hidden span nor the pause screen adds to the timer.
 * The right soft key clears suspended, restarts the loop, and lets the count grow again.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.playtime.PlayTimeRulesTest;
import app.ui.draw.GameDriver;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Hiding a level pauses it: its play time stops and is stored, and counts again on resume. */
public class PauseInLevelTest {

	private static long played() throws Exception {
		return ((Long) GameDriver.field(GameDriver.canvas.playTimer, "elapsedMillis")).longValue();
	}

	@Test
	public void hiddenTimeDoesNotCountAndTheRightSoftKeyResumes() throws Exception {
		GameCanvas canvas = PlayTimeTest.play();
		GameDriver.frames(10);
		Display display = Display.getDisplay(GameApp.getInstance());
		display.setCurrent(new Form("call"));
		// Real time passes while the Form is shown, so an unchanged count later proves the hidden
		// span was not counted.
		Thread.sleep(300);
		long played = played();
		assertTrue(played > 0);
		Hashtable stored = PlayTimeRulesTest.readPe();
		assertEquals("today's time is stored", new Long(played),
				stored.get(new Integer(PlayTimeRulesTest.date(0))));
		display.setCurrent(canvas);
		Thread.sleep(300);

		GameDriver.frames(5);
		// Black at (120, 60) shows the pause screen is drawn.
		assertEquals("暂停 on black", 0, GameDriver.pixel(120, 60));
		assertEquals("nor the hidden span nor the pause counts", played, played());
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.frames(5);
		assertFalse(((Boolean) GameDriver.field(canvas, "suspended")).booleanValue());
		assertTrue(canvas.isRunning());
		assertTrue(played() > played);
	}
}
