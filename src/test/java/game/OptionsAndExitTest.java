package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.ui.draw.GameDriver;
import app.ui.draw.ScreenConfig;
import app.ui.util.Geometry;
import game.menu2.WindowCursor;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Options, which this build hides (keepAspect and hasSound are false; the test sets keepAspect
 * before the title is built), then Exit: the notice of mode 2, and the program ends with its
 * options saved.
 */
public class OptionsAndExitTest {

	private static void open(GameCanvas canvas, int index) throws Exception {
		Object menu = GameDriver.field(canvas, "worldMenu");
		WindowCursor entry = (WindowCursor) GameDriver.field(menu, "selector");
		for (int i = 0; i < 8 && entry.getIndex() != index; i++)
			GameDriver.pressAction(Canvas.DOWN);
		GameDriver.frames(10);
		GameDriver.fire();
		GameDriver.frames(5);
	}

	@Test
	public void optionsToggleVibrationThenExitSavesAndEnds() throws Exception {
		GameCanvas canvas = GameDriver.start();
		ScreenConfig.keepAspect = true;
		GameDriver.runUntil(5, 200);
		GameDriver.frames(10);
		assertNull("nothing saved yet", Geometry.loadRecord("option"));

		// entries: Start, (hidden notice), Options, Course info, Help, About, Exit
		open(canvas, 2);
		assertEquals(9, canvas.getState());
		assertTrue(SaveManager.vibrationOn);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(5);
		assertFalse("the vibration option is off", SaveManager.vibrationOn);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.frames(10);
		assertEquals(5, canvas.getState());

		// reopened with the option off, its shown toggle is touched: once to select it, once to turn
		// it on
		open(canvas, 2);
		game.menu.Button shown = ((game.menu.Button[]) GameDriver.field(app.tiles.OptionScreen.getInstance(), "toggleButtons"))[2];
		GameDriver.touch(shown.getX(), shown.getY());
		GameDriver.touch(shown.getX(), shown.getY());
		GameDriver.frames(5);
		assertTrue("the touched toggle turns the option on", SaveManager.vibrationOn);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(5);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.frames(10);

		open(canvas, 6);
		assertEquals(33, canvas.getState());
		GameDriver.press(GameDriver.SOFT_LEFT);
		byte[] saved = Geometry.loadRecord("option");
		// the volume 60 went through the options' 0-5 scale and back: 5 * 60 / 80 * 80 / 5 = 48
		assertEquals(48, saved[0]);
		assertEquals(0, saved[1]);
		assertFalse("the MIDlet has ended", org.microemu.MIDletBridge.getCurrentMIDlet() instanceof GameApp);
	}
}
