package app.ui.draw;

import game.GameCanvas;
import harness.Phone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: starts the game as the README's start command does (the MIDlet game.GameApp in
 * MicroEmulator, headless), stops its loop thread, then runs it one frame at a time. A frame is
 * the canvas's own paint, which updates the state and draws it.
 */
public final class GameDriver {

	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

	public static GameCanvas canvas;
	public static Image screen;
	private static Graphics g;

	public static GameCanvas start() throws InterruptedException {
		Phone.boot("game.GameApp");
		while (GameCanvas.getInstance() == null)
			Thread.sleep(10);
		canvas = GameCanvas.getInstance();
		screen = Image.createImage(240, 320);
		g = screen.getGraphics();
		canvas.loopThread = null;
		Thread.sleep(200);
		return canvas;
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++)
			canvas.paint(g);
	}

	/** Runs frames until the state is reached, at most limit frames; true if it was. */
	public static boolean runUntil(int state, int limit) {
		for (int i = 0; i < limit && canvas.getState() != state; i++)
			frames(1);
		return canvas.getState() == state;
	}

	/** Presses and releases a key (a key code, or a game action through the canvas). */
	public static void press(int keyCode) {
		canvas.keyPressed(keyCode);
		frames(1);
		canvas.keyReleased(keyCode);
		frames(1);
	}

	public static void pressAction(int gameAction) {
		press(canvas.getKeyCode(gameAction));
	}

	public static void fire() {
		pressAction(Canvas.FIRE);
	}

	public static void touch(int x, int y) {
		canvas.pointerPressed(x, y);
		frames(1);
		canvas.pointerReleased(x, y);
		frames(1);
	}

	/** Reads a private field of a screen, for what no public member shows. */
	public static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	public static int pixel(int x, int y) {
		int[] argb = new int[1];
		screen.getRGB(argb, 0, 1, x, y, 1, 1);
		return argb[0] & 0xffffff;
	}
}
