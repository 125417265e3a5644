package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.ui.draw.GameDriver;
import app.ui.util.Geometry;
import game.menu2.WindowCursor;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The debug menu: # in a level, rows set by their right column, back returns to play. */
public class DebugMenuTest {

	private static boolean flag(String name) throws Exception {
		return ((Boolean) GameDriver.field(OptionMenu.getInstance(), name)).booleanValue();
	}

	/** True if a pixel of the top-left corner is the overlays' yellow. */
	private static boolean yellowTopLeft() {
		for (int x = 5; x < 60; x++)
			for (int y = 20; y < 55; y++)
				if (GameDriver.pixel(x, y) == 16776960)
					return true;
		return false;
	}

	@Test
	public void poundOpensItsRowsSetTheOverlaysAndBackReturnsToPlay() throws Exception {
		GameCanvas canvas = PlayTimeTest.play();
		GameDriver.frames(2);
		assertTrue(!yellowTopLeft());
		assertNull(Geometry.loadRecord("playerData"));
		GameDriver.press(Canvas.KEY_POUND);
		assertEquals(12, GameMain.getInstance().getState());
		WindowCursor rows = (WindowCursor) GameDriver.field(OptionMenu.getInstance(), "leftCursor");
		GameDriver.pressAction(Canvas.DOWN);
		assertEquals("down goes to the row below", 1, rows.getIndex());
		GameDriver.pressAction(Canvas.UP);
		assertEquals(0, rows.getIndex());

		// rows 0 show grid, 7 show coordinates, 8 save player data: left opens the right
		// column, whose first entry (on) left applies
		int[] chosen = {0, 7, 8};
		for (int i = 0; i < chosen.length; i++) {
			while (rows.getIndex() < chosen[i])
				GameDriver.pressAction(Canvas.DOWN);
			GameDriver.pressAction(Canvas.LEFT);
			GameDriver.pressAction(Canvas.LEFT);
		}
		assertTrue(flag("showMapInfo"));
		assertTrue(flag("showBounds"));
		assertNotNull(Geometry.loadRecord("playerData"));

		GameDriver.press(GameDriver.SOFT_RIGHT);
		assertEquals(2, GameMain.getInstance().getState());
		assertEquals(8, canvas.getState());
		assertTrue(canvas.isRunning());
		GameDriver.frames(2);
		assertTrue("the coordinates and the level, top left", yellowTopLeft());
	}
}
