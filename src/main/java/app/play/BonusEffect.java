/*
 * Flies a single frame along a two-leg path with a pause between the legs, then removes itself.
 * setPath sets the points and starts the first leg, so it must be called before update. update
 * steps the MoveTracker, copies its position, and moves to the next phase when a leg finishes or
 * the pause runs out.
 */
package app.play;

import game.actor.Sprite2;

import app.ui.sprite.MenuCell;

import javax.microedition.lcdui.Graphics;

public class BonusEffect extends Sprite2{
	private int frameId;
	private int duration;
	private short startX;
	private short startY;
	private short midX;
	private short midY;
	private short endX;
	private short endY;
	private MoveTracker tracker;
	private byte phase;
	private int timer;
	// 81: move to the midpoint, 1: wait, 82: move on to the end point
	public void setState(byte state) {
		switch (state) {
	        	case 1:
	        		// The pause lasts duration updates before the second leg starts.
	        		timer = duration;
	        		break;
	        	case 81:
	        		tracker.start(startX, startY, midX, midY);
	        		break;
	        	case 82:
	        		tracker.start(midX, midY, endX, endY);
	        		break;
		}
		phase = state;
	}

	@Override
	protected void applyState(byte state, byte direction) {
		
	}
	
	public BonusEffect(MenuCell drawable, int frameId, int duration) {
		this.drawable = drawable;
		this.frameId = frameId;
		this.duration = duration;
		tracker = new MoveTracker();
		// Every leg uses the tracker speed set here.
		tracker.setSpeed(3, 0);
	}
	
	public void setPath(int fromX, int fromY, int toX, int toY) {
		startX = (short) fromX;
		startY = (short) fromY;
		endX = (short) toX;
		endY = (short) toY;
		midX = (short) ((fromX + toX) / 2);
		// The midpoint sits half the art's height below the straight line: from (0,0) to (100,40)
		// with a height of 20 it lands at (50,30).
		midY = (short) ((fromY + toY) / 2 + drawable.getSize().height / 2);
		setState((byte) 81);
	}
	
	public void update() {
		// The tracker steps and its position is read before any phase change, so a newly started
		// leg is drawn from the next tick.
		boolean finished = tracker.step();
		setPosition(tracker.getCurX(), tracker.getCurY());
		switch (phase) {
        	case 1:
        		timer--;
	        	if (timer <= 0) {
	        		setState((byte) 82);
	        	}
	        	break;
        	case 81:
        		if (finished) {
        			setState((byte) 1);
        		}
        		break;
        	case 82:
        		if (finished) {
        			// The effect ends only after the second leg finishes.
        			setRemoved(true);
        		}
        		break;
		}
	}
	
	public void paint(Graphics g) {
		drawable.draw(g, frameId, 0, getX(), getY());
	}
	
}
