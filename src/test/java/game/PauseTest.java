package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ui.draw.GameDriver;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Hiding the canvas (another screen takes the display, as a call does) pauses the game. */
public class PauseTest {

	private static boolean suspended() throws Exception {
		return ((Boolean) GameDriver.field(GameDriver.canvas, "suspended")).booleanValue();
	}

	@Test
	public void hidingShowsThePauseScreenUntilTheResumeKey() throws Exception {
		GameCanvas canvas = GameDriver.start();
		GameDriver.runUntil(5, 200);
		GameDriver.frames(10);
		Display display = Display.getDisplay(GameApp.getInstance());
		display.setCurrent(new Form("call"));
		Thread.sleep(300);
		display.setCurrent(canvas);
		Thread.sleep(300);
		assertTrue(suspended());

		// the title does not move while paused; the right soft key resumes
		Object menu = GameDriver.field(canvas, "worldMenu");
		Object entry = GameDriver.field(menu, "selector");
		GameDriver.pressAction(Canvas.DOWN);
		assertEquals(0, ((game.menu2.WindowCursor) entry).getIndex());
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.frames(10);
		assertFalse(suspended());
		assertEquals(5, canvas.getState());
	}
}
