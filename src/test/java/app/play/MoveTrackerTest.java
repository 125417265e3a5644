/*
 * Checks MoveTracker stepping: the set speed moves along the longer axis, the other axis follows
 * in proportion, acceleration adds per step, and arrival lands exactly on the target.
 */
package app.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoveTrackerTest {
	@Test
	public void speedAlongTheLongerAxisTheOtherInStepThenSnapsToTheEnd() {
		MoveTracker t = new MoveTracker();
		t.setSpeed(4, 0);
		t.start(0, 0, 10, -5);
		assertFalse(t.step());
		// x moves 4 of its 10, so y moves 4/10 of -5, which is -2.
		assertEquals("4,-2", t.getCurX() + "," + t.getCurY());
		assertFalse(t.step());
		// A third step of 4 would reach x 12, past 10, so it snaps to the end and reports arrival.
		assertTrue(t.step());
		assertEquals("10,-5", t.getCurX() + "," + t.getCurY());
	}

	@Test
	public void accelerationAddsToTheSpeedEachStepAndEveryStartBeginsAtTheSetSpeed() {
		MoveTracker t = new MoveTracker();
		t.setSpeed(1, 2);
		t.start(0, 0, 0, 20);
		t.step();
		t.step();
		// Speed 1 then 1+2=3, so y is 1+3=4; the restart below drops back to speed 1.
		assertEquals(4, t.getCurY());
		t.start(0, 0, 0, -20);
		t.step();
		assertEquals(-1, t.getCurY());
	}
}
