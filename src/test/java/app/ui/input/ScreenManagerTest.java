package app.ui.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

public class ScreenManagerTest {

	private Canvas canvas;
	private ScreenManager screens;

	/** The key state as BaseCanvas.createScreens makes it: soft keys -6 and -7. */
	@Before
	public void setUp() {
		Phone.boot();
		canvas = new Canvas() {
			protected void paint(Graphics g) {
			}
		};
		screens = ScreenManager.create(canvas, DisplayParams.of(-6, -7, 0));
	}

	/** BaseCanvas.paint starts each frame with onPaint. */
	private void frame() {
		screens.onPaint();
	}

	@Test
	public void aHeldKeyIsPressedInItsFirstFrameOnly() {
		screens.keyPressed(-6);
		assertFalse("not before the frame starts", screens.isKeyDown(DisplayParams.KEY_SOFT_LEFT));
		frame();
		assertTrue(screens.isKeyPressed(DisplayParams.KEY_SOFT_LEFT));
		assertTrue(screens.isKeyDown(DisplayParams.KEY_SOFT_LEFT));
		assertFalse(screens.isKeyDown(DisplayParams.KEY_SOFT_RIGHT));
		frame();
		assertFalse("pressed once", screens.isKeyPressed(DisplayParams.KEY_SOFT_LEFT));
		assertTrue("still held", screens.isKeyDown(DisplayParams.KEY_SOFT_LEFT));
		assertTrue(screens.wasKeyDown(DisplayParams.KEY_SOFT_LEFT));
		screens.keyReleased(-6);
		frame();
		assertFalse(screens.isKeyDown(DisplayParams.KEY_SOFT_LEFT));
	}

	/** A press shorter than a frame still reaches the soft-key checks, which ask for held keys. */
	@Test
	public void aPressAndReleaseWithinOneFrameIsHeldForThatFrame() {
		screens.keyPressed(-7);
		screens.keyReleased(-7);
		frame();
		assertTrue(screens.isKeyPressed(DisplayParams.KEY_SOFT_RIGHT));
		assertTrue(screens.isKeyDown(DisplayParams.KEY_SOFT_RIGHT));
		assertTrue(screens.isTapped(DisplayParams.KEY_SOFT_RIGHT));
		frame();
		assertFalse(screens.isKeyDown(DisplayParams.KEY_SOFT_RIGHT));
	}

	/** OptionMenu moves once a press: clearKeys drops a key that is still held. */
	@Test
	public void clearKeysDropsAHeldKeyUntilItIsPressedAgain() {
		screens.keyPressed(canvas.getKeyCode(Canvas.UP));
		frame();
		screens.clearKeys();
		assertFalse(screens.isKeyDown(DisplayParams.KEY_UP));
		frame();
		assertFalse(screens.isKeyDown(DisplayParams.KEY_UP));
	}

	/** The help texts: 2/8/4/6 move, 5 confirms, as the arrows and the centre key do. */
	@Test
	public void digitsAndSymbolsMapToTheirMasks() {
		screens.keyPressed(Canvas.KEY_NUM2);
		screens.keyPressed(Canvas.KEY_NUM5);
		screens.keyPressed(Canvas.KEY_POUND);
		frame();
		assertTrue(screens.isKeyDown(DisplayParams.KEY_UP));
		assertTrue(screens.isKeyDown(DisplayParams.key2));
		assertTrue(screens.isKeyDown(DisplayParams.KEY_FIRE));
		assertTrue(screens.isKeyDown(DisplayParams.KEY_START));
		assertTrue(screens.isKeyDown(DisplayParams.KEY_MENU));
		assertFalse(screens.isKeyDown(DisplayParams.KEY_DOWN | DisplayParams.KEY_SOFT_LEFT));
	}
}
