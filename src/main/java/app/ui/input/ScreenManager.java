package app.ui.input;

import javax.microedition.lcdui.Canvas;

/**
 * Key state of the canvas. keyPressed and keyReleased come from the canvas's events at any time;
 * onPaint, once a frame, takes them into the state that the frame's update reads until the next
 * frame. clearKeys (and consume for some keys) drops the state, so a key still held counts again
 * only once it is pressed anew.
 */
public class ScreenManager {

	/** Digits 0-9 as the game actions that phones usually give 2, 4, 5, 6 and 8. */
	private static final long[] DIGIT_ACTIONS = {0, 0, DisplayParams.KEY_UP, 0, DisplayParams.KEY_LEFT,
			DisplayParams.KEY_FIRE, DisplayParams.KEY_RIGHT, 0, DisplayParams.KEY_DOWN, 0};

	/** The game actions of KEY_UP, KEY_DOWN, KEY_LEFT, KEY_RIGHT, KEY_FIRE, KEY_GAME_A: bits 0-5. */
	private static final int[] GAME_ACTIONS = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE,
			Canvas.GAME_A};

	private final Canvas canvas;
	private final DisplayParams params;

	// from the events: keys down now, and pressed or released since the last frame
	private long down;
	private long newPressed;
	private long newReleased;
	// the frame's state
	private long held;
	private long previous;
	private long pressed;
	long released;
	private long tapped;

	ScreenManager(Canvas canvas, DisplayParams params) {
		this.canvas = canvas;
		this.params = params;
	}

	public static ScreenManager create(Canvas canvas, DisplayParams params) {
		return new ScreenManager(canvas, params);
	}

	public static SceneHandler createSceneHandler(Canvas canvas, DisplayParams params) {
		return new SceneHandler(canvas, params);
	}

	public void keyPressed(int keyCode) {
		press(maskOf(keyCode));
	}

	public void keyReleased(int keyCode) {
		release(maskOf(keyCode));
	}

	synchronized void press(long mask) {
		down |= mask;
		newPressed |= mask;
	}

	synchronized void release(long mask) {
		down &= ~mask;
		newReleased |= mask;
	}

	/**
	 * Starts a frame. A key that went down since the last frame counts as held in this frame even
	 * if it is already up again, so that a press shorter than a frame is not lost.
	 */
	public synchronized void onPaint() {
		previous = held;
		held = down | newPressed;
		tapped = newPressed & newReleased & ~down;
		pressed = newPressed;
		released = newReleased;
		newPressed = 0;
		newReleased = 0;
	}

	/** Drops all key state. */
	public synchronized void clearKeys() {
		consume(DisplayParams.KEY_ANY);
	}

	/** Drops the state of the keys in mask. */
	public synchronized void consume(long mask) {
		down &= ~mask;
		newPressed &= ~mask;
		newReleased &= ~mask;
		held &= ~mask;
		previous &= ~mask;
		pressed &= ~mask;
		released &= ~mask;
		tapped &= ~mask;
	}

	/** A key of mask is held down in this frame. */
	public boolean isKeyDown(long mask) {
		return (held & mask) != 0;
	}

	/** A key of mask went down since the last frame, even if it is up again. */
	public boolean isKeyPressed(long mask) {
		return (pressed & mask) != 0;
	}

	/** A key of mask was held down in the last frame. */
	public boolean wasKeyDown(long mask) {
		return (previous & mask) != 0;
	}

	/** A key of mask went down and up again since the last frame. */
	public boolean isTapped(long mask) {
		return (tapped & mask) != 0;
	}

	public boolean anyPressed() {
		return pressed != 0;
	}

	private long maskOf(int keyCode) {
		if (keyCode == params.leftSoftKey) {
			return DisplayParams.KEY_SOFT_LEFT;
		}
		if (keyCode == params.rightSoftKey) {
			return DisplayParams.KEY_SOFT_RIGHT;
		}
		if (keyCode == params.selectKey) {
			return DisplayParams.KEY_SELECT;
		}
		long mask = 0;
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			int digit = keyCode - Canvas.KEY_NUM0;
			mask = (DisplayParams.key0 << digit) | DIGIT_ACTIONS[digit];
		} else if (keyCode == Canvas.KEY_STAR) {
			mask = DisplayParams.KEY_STAR;
		} else if (keyCode == Canvas.KEY_POUND) {
			mask = DisplayParams.KEY_POUND;
		}
		int action = canvas.getGameAction(keyCode);
		for (int i = 0; i < GAME_ACTIONS.length; i++) {
			if (action == GAME_ACTIONS[i]) {
				mask |= 1L << i;
			}
		}
		return mask;
	}
}
