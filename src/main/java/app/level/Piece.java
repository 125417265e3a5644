/*
 * Animates one piece on the board and reports back to its owning Board when it finishes moving.
 * Board.moveAll calls onStep, which starts a random wait and picks state 1 when the answer was
 * right or state 3 when it was wrong. After the wait in state 1, a right answer sends the piece
 * sliding right until isInside turns false, and it then calls countArrival. Otherwise the piece
 * returns to state 0 and calls countMove.
 */
package app.level;

import game.FrameLoader;
import game.actor.Sprite2;

import app.ui.util.Geometry;
import app.ui.sprite.MenuCell;

import javax.microedition.lcdui.Graphics;

public class Piece extends Sprite2 {
	private int number;
	private MenuCell bodySprite;
	private MenuCell glowSprite;
	private Board owner;
	private int waitTimer;
	/**
	 * Extra wait ticks picked at random in onStep, so the pieces do not all move together.
	 */
	private int[] delays = new int[] {0, 3, 6, 9, 12, 15};
	private final int[] bodyOffset = new int[] {0, -25};
	private final int[] glowOffset = new int[] {0, -33};
	private boolean glowing;

	public Piece(int number) {
		super();
		this.number = number;
		drawable = FrameLoader.loadCell(2100001);
		bodySprite = FrameLoader.loadCell(2100019);
		glowSprite = FrameLoader.loadCell(2100020);
		setRemoved(false);
	}

	@Override
	protected void applyState(byte state, byte direction) {
		switch (state) {
        	case 0:
	    		if (Geometry.randomInt(2) == 0) {
	    			drawable.setFrame(1);
	    		} else {
	    			drawable.setFrame(2);
	    		}
	    		bodySprite.setFrame(0);
	    		break;
        	case 1:
        		drawable.setFrame(0);
        		bodySprite.setFrame(2);
	    		break;
        	case 2:
        		drawable.setFrame(3);
        		break;
        	case 3:
        		drawable.setFrame(4);
        		bodySprite.setFrame(2);
	    		break;
		}
		// Every state change also sets the animation to the given direction and turns the glow off
		// again.
		setAnimFrameA(direction);
		glowing = false;
	}

	public void update() {
		switch (getState()) {
        	case 1:
        		waitTimer--;
        		if (waitTimer <= 0 && owner != null) {
        			if (owner.answerRight) {
        				setStateAndDirection((byte) 2, (byte) 4);
        			} else {
        				setState((byte) 0);
        				owner.countMove();
        			}
        		}
	    		break;
        	case 2:
        		// Slides eight pixels to the right per update.
        		setX(getX() + 8);
        		if (!isInside()) {
        			setRemoved(true);
        			if (owner != null) {
        				owner.countArrival();
        			}
        		}
        		break;
        	case 3:
        		// The wrong-answer wait drains by two per tick, so it lasts half as long as the
        		// right-answer wait.
        		waitTimer -= 2;
        		if (waitTimer <= 0) {
        			setState((byte) 0);
        			owner.countMove();
        		}
	    		break;
		}
	}

	public void attach(Board owner) {
		this.owner = owner;
	}

	public void onStep(int x, int y) {
		// For example, index 2 gives a wait of 26 ticks.
		waitTimer = 20 + delays[Geometry.randomInt(6)];
		if (owner.answerRight) {
			// Faces direction 3 when the piece is right of the shot's x, otherwise direction 4.
			setStateAndDirection((byte) 1, getX() > x ? (byte) 3 : (byte) 4);
		} else {
			setState((byte) 3);
		}
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		drawable.update();
		byte state = getState();
		int x = getScreenX();
		int y = getScreenY();
		switch (state) {
        	case 0:
        		bodySprite.update();
        		bodySprite.paintAt(g, x + bodyOffset[0], y + bodyOffset[1]);
        		// Once the body animation ends it switches to frame 1, and the number glow is
        		// drawn from then on.
        		if (!glowing && bodySprite.isFinished()) {
        			glowing = true;
        			bodySprite.setFrame(1);
        		}
        		if (glowing) {
            		// The glow frame is the number, which populate sets to the row count.
            		glowSprite.draw(g, number, 0, x + glowOffset[0], y + glowOffset[1]);
        		}
        		break;
        	case 1:
        	case 3:
        		if (bodySprite.isFinished()) {
        			bodySprite.setFrame(3);
        		}
        		bodySprite.paintAt(g, x + bodyOffset[0], y + bodyOffset[1]);
        		bodySprite.update();
			break;
		}
	}
}
