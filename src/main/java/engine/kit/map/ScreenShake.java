package engine.kit.map;

import engine.core.map.Viewport;

/**
 * Shakes a Viewport for duration() frames, strength pixels at first and dying down. MapCamera
 * calls update once a frame while hasPending is true; the last update puts the view back.
 */
public class ScreenShake {
	private static final int DURATION = 10;
	private Viewport view;
	private int strength;
	private int frame = DURATION + 1;

	public static int duration() {
		return DURATION;
	}

	/** The offset of a shake at a frame: the sign alternates, the size falls to 0 at DURATION. */
	public static int offset(int strength, int frame) {
		int size = strength * Math.max(0, DURATION - frame) / DURATION;
		return (frame & 1) == 0 ? size : -size;
	}

	public void attach(Viewport view) {
		this.view = view;
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}

	public void start() {
		frame = 0;
	}

	public void stop() {
		frame = DURATION + 1;
		if (view != null) {
			view.setShake(0, 0);
		}
	}

	public boolean hasPending() {
		return frame <= DURATION && view != null;
	}

	public void update() {
		// x and y move out of step, so the view jolts diagonally.
		view.setShake(offset(strength, frame), offset(strength, frame + 1));
		frame++;
	}
}
