/*
 * Moves an integer point along an engine Mover: setSpeed then start set up a run, each step
 * advances it and reports arrival, and jumpTo places it instantly. Values are converted to and
 * from fixed point at every call.
 */
package app.play;

public class MoveTracker {
	
	private engine.core.motion.Mover mover;
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	private int curX;
	private int curY;
	private boolean finished;
	private byte direction;
	
	public MoveTracker()
	{
		mover = new engine.core.motion.Mover();
	}
	
	public void setSpeed(int speed,int accel)
	{
		mover.setAcceleration(engine.core.common.math.FixedPoint.toFixed(accel));
		mover.setSpeed(engine.core.common.math.FixedPoint.toFixed(speed));
	}

	/**
	 * When start equals end the run finishes at once without touching the mover, so curX and curY
	 * keep their earlier values.
	 */
	public void start(int startX,int startY, int endX,int endY)
	{
		if (startX == endX && startY == endY)
		{
			finished = true;
			return;
		}
		
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		
		jumpTo(startX, startY);
		mover.setTarget(engine.core.common.math.FixedPoint.toFixed(endX), engine.core.common.math.FixedPoint.toFixed(endY));
		mover.prepare();
		updateCurrent();
		
		finished = false;
		
		// the dominant axis decides which coordinate signals arrival
		if (app.ui.math.MathUtil.abs(this.endY - this.startY) > app.ui.math.MathUtil.abs(this.endX - this.startX))
		{
			// Example: from 0,0 to 10,50 the Y span is larger, so direction is 1. Arrival comes
			// when curY reaches 50, and X then snaps to 10.
			direction = this.startY > this.endY ? (byte)2:(byte)1;
		}
		else
		{  
			direction = this.startX > this.endX ? (byte)4:(byte)3;
		}
	}

	public void jumpTo(int x,int y)
	{
		mover.setPosition(engine.core.common.math.FixedPoint.toFixed(x), engine.core.common.math.FixedPoint.toFixed(y));
		updateCurrent();
	}
	
	public boolean isFinished()
	{
		return finished;
	}
	
	/**
	 * Only the dominant axis is tested. On arrival both coordinates snap to the end point.
	 */
	public boolean step()
	{
		if (finished)
		{
			return finished;
		}
		
		mover.step();
		updateCurrent();
		
		switch (direction)
		{
		case 1:
			finished = curY >= endY;
			break;
		case 2:
			finished = curY <= endY;
			break;
		case 3:
			finished = curX >= endX;
			break;
		case 4:
			finished = curX <= endX;
			break;
		}
		
		if (finished)
		{
			curX = endX;
			curY = endY;
		}
		return finished;
	}
	
	/**
	 * The fromFixed results are cast to int, dropping any fraction.
	 */
	private void updateCurrent()
	{
		curX = (int)engine.core.common.math.FixedPoint.fromFixed(mover.getX());
		curY = (int)engine.core.common.math.FixedPoint.fromFixed(mover.getY());
	}
	
	public int getCurX()
	{
		return curX;
	}
	
	public int getCurY()
	{
		return curY;
	}
}
