package app.ui.util;

/** A counter held between 0 and its total, such as a time or a charge budget. */
public class Meter {

	private int total;
	private int value;

	public void setMax(int total) {
		this.total = total;
	}

	/** Sets the value to the total. */
	public void fill() {
		value = total;
	}

	public int getValue() {
		return value;
	}

	public int getTotal() {
		return total;
	}

	public boolean hasCharge() {
		return value > 0;
	}

	/** Takes n off, stopping at 0. */
	public void decrease(int n) {
		value = Math.max(value - n, 0);
	}

	/** Adds n, stopping at the total. */
	public void addTime(int n) {
		value = Math.min(value + n, total);
	}
}
