package engine.core.common.math;

/** Fixed-point numbers in a long with 16 fraction bits. */
public class FixedPoint {

	private static final int SHIFT = 16;
	private static final long ONE = 1L << SHIFT;

	public static long toFixed(int v) {
		return (long) v << SHIFT;
	}

	/** The integer part, rounded towards minus infinity. */
	public static long fromFixed(long f) {
		return f >> SHIFT;
	}

	public static long divide(long a, long b) {
		return (a << SHIFT) / b;
	}

	/**
	 * The arc tangent of t in degrees (-90..90), as a fixed-point number. CLDC has no Math.atan,
	 * so it uses atan(t) ~ 45t - t(t-1)(14.02 + 3.79t) degrees for 0 <= t <= 1 (within 0.1
	 * degree) and atan(t) = 90 - atan(1/t) above 1.
	 */
	public static long atan(long t) {
		if (t < 0) {
			return -atan(-t);
		}
		if (t > ONE) {
			return 90 * ONE - atan(divide(ONE, t));
		}
		long poly = 918815 + 248381 * t / ONE; // 14.02 + 3.79t, in 16-bit fractions
		return 45 * t - t * (t - ONE) / ONE * poly / ONE;
	}
}
