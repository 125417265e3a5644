package app.ui.math;

public class MathUtil {

	public static int abs(int v) {
		return v < 0 ? -v : v;
	}

	/**
	 * A speed from the scripts or the level data as a step per tick. The data are authored in
	 * pixels per tick for the 240x320 screen the canvas fixes, so the step is the value itself,
	 * sign included.
	 */
	public static int scale(int speed) {
		return speed;
	}
}
