package engine.core.common.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedPointTest {

	/** Navigator turns dy/dx into degrees for its 16 arrow frames of 22.5 degrees. */
	private static int degrees(int dy, int dx) {
		return (int) FixedPoint.fromFixed(FixedPoint.atan(FixedPoint.divide(FixedPoint.toFixed(dy), FixedPoint.toFixed(dx))));
	}

	@Test
	public void atanGivesDegrees() {
		assertEquals(45, degrees(50, 50));
		assertEquals(-45, degrees(-50, 50)); // Navigator wraps it to 315
		assertEquals(0, degrees(0, 80));
		assertEquals(84, degrees(100, 10));
	}
}
