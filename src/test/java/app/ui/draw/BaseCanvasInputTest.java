/*
 * Checks that key and pointer events only reach the shared per-frame state when the canvas paints:
 * the soft-right key and a touch at (30, 300) show as pressed after one paint, then as released
 * and no longer held after the next.
 */
package app.ui.draw;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ui.geom.Rect;
import app.ui.input.DisplayParams;
import harness.Phone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BaseCanvasInputTest {

	/** Keys and touches reach the frame's state through the canvas's own events and paint. */
	@Test
	public void eventsReachTheKeyAndTouchStateAtTheNextFrame() {
		Phone.boot();
		BaseCanvas canvas = new BaseCanvas() {
			public void onAppPause() {
			}

			public void onAppDestroy() {
			}

			protected void onRender(Graphics g) {
			}
		};
		Graphics g = Image.createImage(240, 320).getGraphics();
		// -7 is the soft right key, the same code GameDriver names SOFT_RIGHT.
		canvas.keyPressed(-7);
		canvas.pointerPressed(30, 300);
		// Events are recorded when they arrive and applied to screens and scene at this paint.
		canvas.paint(g);
		assertTrue(BaseCanvas.screens.isKeyPressed(DisplayParams.KEY_SOFT_RIGHT));
		assertTrue(BaseCanvas.scene.isPressed(DisplayParams.KEY_ANY));
		// GameCanvas's left corner touch area
		assertTrue(BaseCanvas.scene.isInside(new Rect(0, 270, 50, 50)));
		canvas.keyReleased(-7);
		canvas.pointerReleased(30, 300);
		canvas.paint(g);
		assertFalse(BaseCanvas.screens.isKeyDown(DisplayParams.KEY_SOFT_RIGHT));
		// Released holds for the frame of the release, while held is already false.
		assertTrue(BaseCanvas.scene.isReleased(DisplayParams.KEY_ANY));
		assertFalse(BaseCanvas.scene.isHeld(DisplayParams.KEY_ANY));
	}
}
