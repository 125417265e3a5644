/*
 * Runs the number picker the player sets before each shot, as a phase machine driven by update.
 * restartBar enters phase 5, which waits for the intro animation and then opens phase 1. In phase
 * 1 the arrow keys change value between 0 and 99 while barRemaining counts down from timeLimit.
 * When the bar empties, phases 2 to 4 play the arrow and panel animations, raise done for the
 * owner to poll, and settle back in phase 0. reset must run first to place the panel and record
 * originX and originY.
 */
package app.level;

import app.ui.draw.Painter;
import app.ui.draw.ScreenConfig;

import game.FrameLoader;
import game.GameCanvas;
import game.actor.Sprite2;

import app.ui.geom.Point;
import app.ui.geom.Rect;
import app.ui.sprite.MenuCell;

import javax.microedition.lcdui.Graphics;

public class CounterPanel extends Sprite2 {
	private MenuCell arrowSprite;
	private MenuCell flashSprite;
	private MenuCell digitSprite;
	private MenuCell barSprite;
	private final int valueX = ScreenConfig.halfWidth;
	private final int valueY = GameCanvas.offsetY;
	/**
	 * Offsets of the tens and ones digits from valueX and valueY, used only when painting phase 1.
	 */
	private final int[] tensOffset = new int[] {-9, 61};
	private final int[] onesOffset = new int[] {35, 61};
	private final int[] arrowOffset = new int[] {-27, -60};
	private final int barX = GameCanvas.offsetX + 20;
	private final int barY = GameCanvas.gameBottom - 49;
	private Rect barRect;
	/**
	 * Written only by setState, so the chosen frames and the stored phase stay in step.
	 */
	public byte phase;
	/**
	 * Guards phase 4 so that done is raised only once before the panel animation ends.
	 */
	private boolean finishing;
	public int value = 1;
	public int originX;
	public int originY;
	public boolean done;
	public int timeLimit;
	public int barRemaining;

	public CounterPanel() {
		drawable = FrameLoader.loadCell(2100008);
		arrowSprite = FrameLoader.loadCell(2100010);
		flashSprite = FrameLoader.loadCell(2100011);
		digitSprite = FrameLoader.loadCell(2100015);
		barSprite = FrameLoader.loadCell(2100013);
		barSprite.setPosition(barX, barY);
		barRect = barSprite.getRect(0, 0);
	}

	@Override
	protected void applyState(byte state, byte direction) {
		
	}
	
	public void reset(int x, int y) {
		setPosition(x, y);
		// Point 0 of frame 9 is the launch origin later passed to the shooter.
		Point p = drawable.getPoint(9, 0);
		originX = p.x;
		originY = p.y;
		setState((byte) 0);
	}

	@Override
	public void setState(byte state) {
		// Each case picks the frames for the phase being entered; phase 2 changes only the arrow.
		switch (state) {
	        	case 0:
	        		drawable.setFrame(4);
	        		arrowSprite.setFrame(2);
	        		break;
	        	case 1:
	        		drawable.setFrame(1);
	        		arrowSprite.setFrame(0);
	        		flashSprite.setFrame(0);
	        		break;
	        	case 2:
	        		arrowSprite.setFrame(1);
	        		break;
	        	case 3:
	        		drawable.setFrame(2);
	        		arrowSprite.setFrame(2);
	        		break;
	        	case 4:
	        		drawable.setFrame(3);
	        		arrowSprite.setFrame(2);
	        		break;
	        	case 5:
	        		drawable.setFrame(0);
	        		arrowSprite.setFrame(2);
	        		break;
		}
		phase = state;
	}

	public void update() {
		switch (phase) {
	     	case 1:
	     		// One tick of the timer per update, so a timeLimit of 120 keeps the picker open
	     		// for 120 updates.
	     		barRemaining--;
	     		if (barRemaining <= 0) {
	     			barRemaining = 0;
	     			setState((byte) 2);
	     		}
	     		// Input is still read on the tick the bar empties, so a last key press still
	     		// counts.
	     		readInput();
	     		if (flashSprite.isFinished()) {
	     			flashSprite.setFrame(1);
	     		}
	     		break;
	     	case 2:
	     		if (arrowSprite.isFinished()) {
	     			// Phase 3 lasts five updates, and phase 4 then holds done back for two more.
	     			barRemaining = 5;
	     			setState((byte) 3);
	     		}
	     		break;
	     	case 3:
	     		barRemaining--;
	     		if (barRemaining <= 0) {
	     			barRemaining = 2;
	     			setState((byte) 4);
	     		}
	     		break;
	     	case 4:
	     		barRemaining--;
	     		if (!finishing && barRemaining <= 0) {
	     			finishing = true;
	     			done = true;
	     		}
	     		// Leaving phase 4 waits for the panel animation, which may end before or after
	     		// done is raised.
	     		if (drawable.isFinished()) {
	     			finishing = false;
	     			setState((byte) 0);
	     		}
	     		break;
	     	case 5:
	     		if (drawable.isFinished()) {
	     			setState((byte) 1);
	     		}
	     		break;
		}
		drawable.update();
		arrowSprite.update();
		flashSprite.update();
	}

	private void readInput() {
		if (GameCanvas.isLeftPressed()) {
			adjustValue(-1);
		} else if (GameCanvas.isRightPressed()) {
			adjustValue(1);
		} else if (GameCanvas.isUpPressed()) {
			adjustValue(10);
		} else if (GameCanvas.isDownPressed()) {
			adjustValue(-10);
		}
	}

	public void adjustValue(int amount) {
		// A step that would leave the range 0 to 99 is dropped whole rather than clamped, so 95
		// plus 10 stays 95.
		if (value + amount < 0 || value + amount > 99) {
			return;
		}
		value += amount;
	}

	public void paint(Graphics g) {
		switch (phase) {
	     	case 1: {
	     		
	     		flashSprite.paintAt(g, valueX, valueY);
	     		// value / 10 and value % 10 split the number into two frames, so 47 draws frames 4
	     		// and 7.
	     		digitSprite.draw(g, value / 10, 0, valueX + tensOffset[0], valueY + tensOffset[1]);
	     		digitSprite.draw(g, value % 10, 0, valueX + onesOffset[0], valueY + onesOffset[1]);
	     		barSprite.draw(g, 0, 0, barX, barY);
	     		// clip the filled bar to the remaining time
	     		Painter.pushClip(g);
	     		// The filled part shrinks from the top as time runs out. For example, 30 remaining
	     		// of 120 on a 60-pixel bar leaves 15 pixels. timeLimit must not be zero.
	     		int fillHeight = barRemaining * barRect.height / timeLimit;
	     		Painter.setClip(g, barRect.x, barRect.y + barRect.height - fillHeight, barRect.width, fillHeight);
	     		barSprite.draw(g, 2, 0, barX, barY);
	     		Painter.popClip(g);
	     	}
		}
		// The panel and its arrow are drawn in every phase; the digits and the bar are drawn only
		// in phase 1.
		super.paint(g);
		int x = getScreenX();
		int y = getScreenY();
		arrowSprite.paintAt(g, x + arrowOffset[0], y + arrowOffset[1]);
	}

	/**
	 * Refills the bar and clears done before the intro replays, so the owner's poll of done waits
	 * for a fresh countdown.
	 */
	public void restartBar() {
		barRemaining = timeLimit;
		done = false;
		setState((byte) 5);
	}
}
