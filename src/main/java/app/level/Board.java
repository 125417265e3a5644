/*
 * Holds a row of pieces for one round and decides the outcome when shots land on it. buildGrid
 * reads the hit rectangle and up to nine tile positions from the board art, then populate fills
 * those tiles with one Piece per column, so buildGrid must run first. checkHits finds the
 * overlapping shots, sets answerRight, awards the score and calls moveAll to set every piece
 * moving. The pieces then report back through countArrival or countMove until allArrived is set.
 */
package app.level;

import java.util.Vector;

import game.FrameLoader;
import game.actor.Sprite;
import game.actor.Sprite2;

import app.ui.geom.Point;
import app.ui.geom.Rect;
import app.ui.math.MathUtil;

import javax.microedition.lcdui.Graphics;

public class Board extends Sprite2 {
	/**
	 * Pieces for the current round, handed to the shared update and paint helpers.
	 */
	private Vector pieces;
	private Rect gridRect;
	private int[] tileX;
	private int[] tileY;
	public int columns;
	public int cellCount;
	public int rows;
	private int arrivedCount;
	private int movedCount;
	public boolean allArrived;
	public boolean answerRight;
	/**
	 * Upper distance bounds for the 500 and 300 point awards in awardScore.
	 */
	private int[] scoreThresholds = new int[] {22, 51, 100};

	public Board() {
		drawable = FrameLoader.loadCell(2100006);
		pieces = new Vector();
	}

	public void buildGrid(int x, int y) {
		setPosition(x, y);
		gridRect = drawable.getRect(0, 0);
		tileX = new int[9];
		tileY = new int[9];
		for (int i = 0; i < 9; i++) {
			Point p = drawable.getPoint(0, i);
			tileX[i] = p.x;
			tileY[i] = p.y;
		}
	}

	public void populate(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
		cellCount = columns * rows;
		pieces.removeAllElements();
		// One piece per column, each given the row count; more than nine columns would run past
		// tileX.
		for (int i = 0; i < columns; i++) {
			Piece piece = new Piece(rows);
			piece.setState((byte) 0);
			piece.attach(this);
			piece.setPosition(tileX[i], tileY[i]);
			pieces.addElement(piece);
		}
		answerRight = false;
		allArrived = false;
		arrivedCount = 0;
		movedCount = 0;
	}

	public void update() {
		updateAllAndRemove(pieces);
	}

	@Override
	protected void applyState(byte state, byte direction) {
		
	}
	
	public void countArrival() {
		// Both counters compare against columns, the number of pieces that populate created.
		if (++arrivedCount >= columns) {
			allArrived = true;
		}
	}

	public void countMove() {
		if (++movedCount >= columns) {
			allArrived = true;
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
		drawable.update();
		Sprite2.paintAll(g, pieces);
	}

	public void moveAll(int x, int y) {
		int count = pieces.size();
		for (int i = 0; i < count; i++) {
			((Piece) pieces.elementAt(i)).onStep(x, y);
		}
	}

	// finds the overlapping player nearest to the board horizontally
	public boolean checkHits(Vector sprites) {
		Sprite nearestSprite = null;
		int count = sprites.size();
		boolean hit = false;
		int nearest = Integer.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			Player player = (Player) sprites.elementAt(i);
			if (!player.containsBox(gridRect)) {
				continue;
			}
			// answerRight is overwritten by every overlapping player, so the last one in the
			// vector decides it.
			answerRight = player.value == cellCount;
			hit = true;
			int distance = MathUtil.abs(getX() - player.getX());
			if (distance < nearest) {
				nearest = distance;
				nearestSprite = player;
			}
		}
		if (hit) {
			if (answerRight) {
				// The score uses the nearest overlapping player's distance, even when a different
				// player set answerRight.
				awardScore(nearest);
			}
			if (nearestSprite != null) {
				moveAll(nearestSprite.getX(), nearestSprite.getY());
			}
		}
		return hit;
	}

	/**
	 * A smaller distance earns more: 15 gives 500, 40 gives 300 and 60 gives 200.
	 */
	public void awardScore(int distance) {
		int points;
		if (distance <= scoreThresholds[0]) {
			points = 500;
		} else if (distance <= scoreThresholds[1]) {
			points = 300;
		} else {
			points = 200;
		}
		GameStage.score += points;
	}

	/**
	 * Clears the round flags and counters but keeps the current pieces, so a round can be retried
	 * after a miss.
	 */
	public void resetCounters() {
		answerRight = false;
		allArrived = false;
		arrivedCount = 0;
		movedCount = 0;
	}
}
