package app.ui.input;

import javax.microedition.lcdui.Canvas;

import app.ui.geom.Rect;

/**
 * Touch state of the canvas: the pointer is one key, which every mask (KEY_ANY) asks for, and it
 * keeps the point last touched. Frames work as in ScreenManager.
 */
public class SceneHandler extends ScreenManager {

	private int touchX;
	private int touchY;

	SceneHandler(Canvas canvas, DisplayParams params) {
		super(canvas, params);
	}

	public void pointerPressed(int x, int y) {
		pointerDragged(x, y);
		press(DisplayParams.KEY_ANY);
	}

	public void pointerReleased(int x, int y) {
		pointerDragged(x, y);
		release(DisplayParams.KEY_ANY);
	}

	public void pointerDragged(int x, int y) {
		touchX = x;
		touchY = y;
	}

	public boolean isHeld(long mask) {
		return isKeyDown(mask);
	}

	public boolean isPressed(long mask) {
		return isKeyPressed(mask);
	}

	public boolean isReleased(long mask) {
		return (released & mask) != 0;
	}

	/** The last touched point lies in area. */
	public boolean isInside(Rect area) {
		return touchX >= area.x && touchX < area.x + area.width && touchY >= area.y && touchY < area.y + area.height;
	}
}
