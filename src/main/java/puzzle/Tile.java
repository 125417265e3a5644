/*
 * A rotatable hose tile. Its shape gives two openings, and rotation (0–3 quarter turns) shifts
 * them and sets the matching sprite transform. Board walks paths with hasDirection and
 * nextDirection, marks them with setHighlight, and drives the flow with selectPath and isPowered.
 * State 1 is plain and 2 is highlighted; 3 and 5 are filling and become 4 and 6. The frame is
 * state minus one, plus six for tiles that cannot be turned.
 */
package puzzle;

import game.FrameLoader;
import game.actor.Sprite2;
import game.data.HoseData;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class Tile extends Sprite2 {
	
	private static final int STATE_FILLING = 3;
	private static final int STATE_FILLED = 4;
	private static final int STATE_FILLING_REVERSED = 5;
	private static final int STATE_FILLED_REVERSED = 6;
	 
	public byte rotation;
	public HoseData model;
	/**
	 * Openings at rotation 0; dirs holds the rotated copy rebuilt by computeDirs.
	 */
	private byte[] baseDirs;
	private byte[] dirs;
	public short row;
	public short column;
	public boolean turnable = true;
	
	public Tile(HoseData model) {
		this.model = model;
		this.drawable = FrameLoader.loadCell(model.spriteId);
		// Shape 1 is straight up/down and 2 is an elbow up/right. Any other value leaves
		// baseDirs null, and setRotation then throws.
		switch (model.shape) {
		case 1:
			baseDirs = new byte[2];
			baseDirs[0] = 0;
			baseDirs[1] = 2;
			break;
		case 2:
			baseDirs = new byte[2];
			baseDirs[0] = 0;
			baseDirs[1] = 1;
			break;
		}
		setRotation((byte) 0);
		setState((byte) 1);
	}
	
	/**
	 * Returns -1 for values outside 0–3.
	 */
	public static final byte opposite(byte d) {
		switch (d) {
		case 0: return 2;
		case 1: return 3;
		case 2: return 0;
		case 3: return 1;
		}
		return -1;
	}
	
	public boolean hasDirection(byte d) {
		for (int i = 0; i < this.dirs.length; ++i)
			if (this.dirs[i] == d)
				return true;
		return false;
	}
	
	/**
	 * Returns the first opening that is not the entry, which for a two-opening tile is the other
	 * end. An elbow at rotation 1 has openings {1,2}, so entering from 1 gives 2.
	 */
	public byte nextDirection(byte from) {
		for (int i = 0; i < this.dirs.length; ++i)
			if (this.dirs[i] != from)
				return this.dirs[i];
		return -1;
	}
	
	public void setHighlight(boolean on) {
		if (on) {
			setState((byte) 2);
		}else{
			setState((byte) 1);
		}
	}
	
	public void rotate() {
		// Tiles not turnable ignore taps; rotation wraps from 3 to 0.
		if (this.turnable) {
			this.rotation += 1;
			if (this.rotation > 3) {
				this.rotation = 0;
			}
			
			setRotation(this.rotation);
		}	
	}

	/**
	 * Values outside 0–3 keep the current transform but still feed computeDirs, where the modulo
	 * wraps them.
	 */
	public void setRotation(byte rotation) {
		this.rotation = rotation;
		switch (this.rotation) {
		case 0:
			this.drawable.setTransform(Sprite.TRANS_NONE);
			break;
		case 1:
			this.drawable.setTransform(Sprite.TRANS_ROT90);
			break;
		case 2:
			this.drawable.setTransform(Sprite.TRANS_ROT180);
			break;
		case 3:
			this.drawable.setTransform(Sprite.TRANS_ROT270);
			break;
		}
		
		computeDirs();
	}

	private void computeDirs() {
		// An elbow {0,1} at rotation 3 gives {3,0}, that is up and left.
		this.dirs = new byte[this.baseDirs.length];
		for (int i = 0; i < this.baseDirs.length; ++i) {
			this.dirs[i] = (byte) ((this.baseDirs[i] + this.rotation) % 4);
		}
	}

	/**
	 * A filling state moves on to its filled state through setStateWhenFinished, and isPowered
	 * becomes true only after that switch.
	 */
	public void update() {
		setDirty(false);
		
		switch (getState()) {
		case STATE_FILLING_REVERSED:
			setStateWhenFinished((byte) STATE_FILLED_REVERSED);
			break;
		case STATE_FILLING:
			setStateWhenFinished((byte) STATE_FILLED);
			break;
		default:
			break;
		}
		if (!isDirty()) {
			drawable.update();
		}
	}

	public void paint(Graphics g) {
		this.drawable.setPosition(positionX, positionY);
		this.drawable.paint(g);
	}

	/**
	 * Reapplies the current state only when the flag changes, so the frame moves between the two
	 * frame sets.
	 */
	public void setTurnable(boolean turnable) {
		if (this.turnable != turnable) {
			this.turnable = turnable;
			applyStateChange(getState(), getDirection());
		}
	}
	
	/**
	 * State 4 on a tile that cannot be turned gives frame 3+6=9. setRotation is called again to
	 * reapply the transform and rebuild dirs.
	 */
	protected void applyState(byte state, byte direction) {
		int frame = state - 1;
		if (this.turnable == false) {
			frame += 6;
		}
		this.drawable.setFrame(frame);
		setRotation(rotation);
	}
			
	/**
	 * Entering at dirs[0] plays the normal fill; any other side plays the reversed one.
	 */
	public void selectPath(byte dir) {
		if (this.dirs[0] == dir)
			setState((byte) STATE_FILLING);
		else
			setState((byte) STATE_FILLING_REVERSED);
	}

	public boolean isPowered() {
		byte state = getState();
		return state == STATE_FILLED || state == STATE_FILLED_REVERSED;
	}
}
