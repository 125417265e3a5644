package engine.core.motion;

/**
 * Steps a fixed-point position toward a target. Each step moves the axis with the longer way by
 * the speed and the other axis in proportion, then adds the acceleration to the speed. The
 * target does not stop it: the caller tests arrival.
 */
public class Mover {
	private long speed;
	private long accel;
	private long current;
	private long x;
	private long y;
	private long tx;
	private long ty;
	private long dx;
	private long dy;
	private long longest;

	/** The speed per step, fixed point. */
	public void setSpeed(long speed) {
		this.speed = speed;
	}

	/** The speed added after each step, fixed point. */
	public void setAcceleration(long accel) {
		this.accel = accel;
	}

	public void setPosition(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public void setTarget(long tx, long ty) {
		this.tx = tx;
		this.ty = ty;
	}

	/** Starts a move from the position toward the target at the set speed. */
	public void prepare() {
		dx = tx - x;
		dy = ty - y;
		longest = Math.max(Math.abs(dx), Math.abs(dy));
		current = speed;
	}

	public void step() {
		if (longest != 0) {
			x += current * dx / longest;
			y += current * dy / longest;
		}
		current += accel;
	}

	public long getX() {
		return x;
	}

	public long getY() {
		return y;
	}
}
