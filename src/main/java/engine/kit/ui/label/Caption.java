package engine.kit.ui.label;

/** A caption shown for a number of updates. */
public class Caption {

	private int ticks;

	public Caption(int ticks) {
		this.ticks = ticks;
	}

	public void update() {
		if (ticks > 0) {
			ticks--;
		}
	}

	/** Dismisses the caption at once. */
	public void dismiss() {
		ticks = 0;
	}

	public boolean isVisible() {
		return ticks > 0;
	}
}
