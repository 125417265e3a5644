/*
 * Flies one shot across the level under gravity and steering, picks up the items it touches, and
 * ends on a hazard or when isMoving reports true. configure and placeAt prepare it for launch, and
 * update steps the motion and item collection each tick. State 1 plays out the end animation, then
 * spawns an effect and passes focus on with Navigator.focusNext. value carries the picked count
 * that Board.checkHits compares with the cell count.
 */
package app.level;

import app.ui.draw.BaseCanvas;

import game.FrameLoader;
import game.GameMain;
import game.actor.Enemy;
import game.actor.Sprite2;

import app.ui.input.DisplayParams;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Player extends Sprite2 {
	public int value;
	/**
	 * Limit on steer in both directions, also passed to setFall in configure.
	 */
	public int maxSteer;
	private int steer;
	public boolean splitPending;
	public boolean shielded;

	public Player() {
		drawable = FrameLoader.loadCell(2100009);
		setBoxFromFrame(0);
		shielded = false;
	}

	@Override
	protected void applyState(byte state, byte direction) {
		switch (state) {
        	case 0:
        		drawable.setFrame(0);
        		break;
        	case 1:
        		drawable.setFrame(1);
        		break;
        	case 2:
        		drawable.setFrame(2);
        		break;
		}
	}
	
	public void update() {
		// Once setRemoved(true) has been called, the player is no longer updated.
		if (isRemoved()) {
			return;
		}
		switch (getState()) {
        	case 1:
        		if (drawable.isFinished()) {
        			GameMain.gameData.spawn(2100022, 0, (byte) 3, getX(), getY());
        			Navigator.focusNext(this);
        			setRemoved(true);
        		}
        		break;
        	default:
        		stepMotion();
        		collectItems();
        		// Whenever isMoving() reports true, the shield ends and state 1 starts. State 1 waits
        		// for its animation, spawns an effect, then passes focus on.
        		if (isMoving()) {
        			shielded = false;
        			GameMain.vibrate(500);
        			setState((byte) 1);
        		}
        		break;
		}
		drawable.update();
	}

	private void collectItems() {
		Vector items = GameMain.gameData.groups;
		for (int i = 0; i < items.size(); i++) {
			Enemy item = (Enemy) items.elementAt(i);
			if (!overlaps(item)) {
				continue;
			}
			applyItem(item);
		}
	}

	private void applyItem(Enemy item) {
		// Points items add their own value to the shared score.
		if (item.def.category == 104) {
			GameMain.playSfx("eat1.wav", 1);
			GameStage.score += item.def.points;
		} else if (item.def.category == 101 || item.def.category == 102 || item.def.category == 103) {
			// Hazards end the shot unless it is shielded, and return early so the item stays and
			// no effect is spawned.
			if (!shielded) {
				setState((byte) 1);
			}
			return;
		} else if (item.def.category == 105) {
			shielded = true;
		} else if (item.def.category == 106) {
			steer = 0;
			shielded = false;
			splitPending = true;
		} else if (item.def.category == 107) {
			GameStage.lives++;
		}
		// Every item that is not a hazard, including one of an unknown category, is removed and
		// marked with an effect.
		item.setRemoved(true);
		GameMain.gameData.spawnAt(2100002, 0, (byte) 3, this);
	}

	public void steerInput() {
		if (BaseCanvas.screens.isKeyDown(DisplayParams.KEY_FIRE)) {
			// Holding fire steers by 6 a tick and a tap by 3. With no input a negative steer eases
			// back by 6, so -3 becomes 3 and then stays there.
			steer -= 6;
			clampSteer();
		} else if (BaseCanvas.screens.isTapped(DisplayParams.KEY_FIRE)) {
			steer -= 3;
			clampSteer();
		} else if (steer < 0) {
			steer += 6;
			clampSteer();
		}
	}

	private void clampSteer() {
		// For example, with maxSteer at 10 a steer of -12 becomes -10; the result is always sent
		// to setSpeedY.
		if (steer > maxSteer) {
			steer = maxSteer;
		} else if (steer < -maxSteer) {
			steer = -maxSteer;
		}
		setSpeedY(steer);
	}

	public void configure(int gravity, int maxSteer, int speedX, int speedY) {
		this.maxSteer = maxSteer;
		setFall(gravity, maxSteer);
		resetMotion(speedX, speedY);
		setState((byte) 0);
		steer = 0;
		shielded = false;
		setRemoved(false);
	}

	public void placeAt(int x, int y, int value) {
		moveTo(x, y);
		this.value = value;
	}

	public void paint(Graphics g) {
		super.paint(g);
	}
}
