/*
 * Holds a grid of hose tiles loaded from a stream, plus a list of bulb pieces that sit under
 * columns of the bottom row. read must run before build, which places tiles from the loaded arrays
 * in row-major order and then resets and positions every piece; controller must be set first.
 * computePaths walks a forward path from the top row at startColumn and a reverse trace up from
 * each unsolved piece, highlighting both. startPath then animates flow along the forward path, one
 * tile per fill, from update, and reports pickups and the end of the flow to controller.
 */
package puzzle;

import app.scene.LevelScreen;

import game.actor.Sprite2;
import game.data.DataLoader;
import game.data.HoseData;

import app.ui.geom.Point;
import lib.core.util.grid.Layout;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Board {
	public Vector pieces;

	public byte startColumn;

	/**
	 * Pixel offset added to layout coordinates for every tile centre and piece position.
	 */
	public int offsetX;
	public int offsetY;

	public Tile[][] cells;

	public Layout layout;

	public int rows;
	public int cols;

	/**
	 * tileIds, rotations and turnable are parallel arrays that build reads in row-major order
	 * (index r*cols+c). With 2 rows and 3 columns, cell (1,2) uses index 5, so the stream's tile
	 * count must be at least rows*cols.
	 */
	private int[] tileIds;
	private byte[] rotations;
	private boolean[] turnable;
    /**
     * Receives bonus, checkPickup and onHit calls, so it must be set before build or startPath
     * run.
     */
    public LevelScreen controller;

	public Board(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		cells = new Tile[rows][cols];

		layout = new Layout(rows, cols);
		pieces = new Vector();
	}

	public void build() {
		int index = 0;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				setCell(r, c, DataLoader.getHose(tileIds[index]));
				cells[r][c].setRotation(rotations[index]);
				cells[r][c].setTurnable(turnable[index]);
				cells[r][c].row = (short) r;
				cells[r][c].column = (short) c;

				++index;
			}
		}

		// controller must be set before build(). Each piece still unsolved after reset adds 500 to
		// the bonus.
		updatePieces();
	}

	/**
	 * Index in pieces of an unsolved piece whose reverse trace starts on the tile where the
	 * forward path ends; -1 when none. When several match, the last one checked wins.
	 */
	public int breakIndex;

	private void updatePieces() {
		for (int i = 0; i < pieces.size(); i++) {
			Bulb piece = (Bulb) pieces.elementAt(i);
			piece.onReset();

			positionPiece(piece);

			if (piece.unsolved)
				controller.bonus += 500;

		}
	}

	/**
	 * Centres the piece horizontally in its bottom-row cell and sets y a full cell height below
	 * the cellAt point. With cellAt (40,200), width 20, height 24 and offsets (5,10), the piece
	 * goes to (55,234).
	 */
	public void positionPiece(Bulb piece) {
		int halfCellWidth = layout.cellWidth() / 2;
		int cellHeight = layout.cellHeight();

		Point pos = layout.cellAt(rows - 1, piece.column);
		piece.setPosition(pos.x + halfCellWidth + offsetX, pos.y + cellHeight
				+ offsetY);
	}

	/**
	 * setCell and positionPiece read the layout when placing, so sizes set after build leave
	 * existing tiles and pieces where they were.
	 */
	public void setCellSize(int cellWidth, int cellHeight) {
		layout.setCellSize(cellWidth, cellHeight);
	}

	/**
	 * Stream order is a start byte, a short tile count, then per tile a short id, a rotation byte
	 * and a turnable flag, then a short piece count and the pieces. Pieces are appended, so a second
	 * read adds to the existing list.
	 */
	public void read(DataInputStream in) throws Exception {
		startColumn = in.readByte();

		// A negative count read here makes the array allocations throw NegativeArraySizeException.
		short tileCount = in.readShort();
		tileIds = new int[tileCount];
		rotations = new byte[tileCount];
		turnable = new boolean[tileCount];

		for (int i = 0; i < tileCount; i++) {

			tileIds[i] = in.readShort();
			rotations[i] = in.readByte();
			turnable[i] = in.readBoolean();
		}
		short pieceCount = in.readShort();

		for (int i = 0; i < pieceCount; i++) {
			Bulb piece = new Bulb();
			piece.readPiece(in);

			pieces.addElement(piece);
		}
	}

	/**
	 * Ticks every tile, then the pieces, then makes one flow check per frame.
	 */
	public void update() {
		int row = 0;
		while (row < rows) {
			int col = 0;
			while (col < cols) {
				Tile tile = cells[row][col];
				if (tile != null)
					tile.update();

				++col;
			}

			++row;
		}

		Sprite2.updateAllAndRemove(pieces);
		advancePath();
	}

	/**
	 * Tiles are painted before pieces, so pieces draw on top of the grid.
	 */
	public void paint(Graphics g) {
		int row = 0;
		while (row < rows) {
			int col = 0;
			while (col < cols) {

				Tile tile = cells[row][col];
				if (tile != null) {
					tile.paint(g);
				}

				++col;
			}

			++row;
		}

		Sprite2.paintAll(g, pieces);
	}

	/**
	 * The new tile starts at rotation 0 and turnable; build applies the loaded rotation and flag
	 * afterwards.
	 */
	public void setCell(int row, int col, HoseData hoseData) {
		cells[row][col] = new Tile(hoseData);

		Point cellPos = cellCenter(row, col);
		cells[row][col].setPosition(cellPos.x, cellPos.y);

		cells[row][col].row = (short) row;
		cells[row][col].column = (short) col;
	}

	/**
	 * With cellAt (40,200), width 20, height 24 and offsets (5,10), the centre is (55,222).
	 */
	public Point cellCenter(int row, int col) {
		Point pos = layout.cellAt(row, col);
		int cellX = pos.x + offsetX + layout.cellWidth() / 2;
		int cellY = pos.y + offsetY + layout.cellHeight() / 2;
		return new Point(cellX, cellY);
	}

	/**
	 * Paths are not recomputed here, so powerPath and the highlights stay as last computed until
	 * computePaths runs.
	 */
	public void updateCell(int row, int col) {
		if (cells[row][col] != null){
			cells[row][col].rotate();
		}
		
	}

	/**
	 * Tiles of the forward trace. It is null until computePaths first runs, so startPath does
	 * nothing before then.
	 */
	private Vector powerPath;
	private boolean animating;
	private int pathStep; 
	/**
	 * Side the current tile is entered from, in the same 0–3 code tracePath uses.
	 */
	private byte pathDir;

	/**
	 * An empty path reports onHit(null) at once. Otherwise the first tile is entered from side 0,
	 * as in the forward trace.
	 */
	public void startPath() {
		if (powerPath == null)
			return;

		if (powerPath.size() <= 0) {
			controller.onHit(null);
			return;
		}

		animating = true;
		pathStep = 0;
		Tile startCell = (Tile) powerPath.elementAt(pathStep);
		pathDir = 0;
		startCell.selectPath(pathDir);
	}

	/**
	 * Waits until the current tile is powered, that is, its fill state has finished. It then gets
	 * the next tile's entry side as the opposite of this tile's exit. A tile entered from 0 with
	 * openings {0,1} exits at 1, so the next tile is entered from 3.
	 */
	private void advancePath() {
		if (animating) {
			Tile cell = (Tile) powerPath.elementAt(pathStep);
			if (cell.isPowered()) {
				controller.checkPickup(cell.row, cell.column);
				pathDir = Tile.opposite(cell.nextDirection(pathDir));
				++pathStep;

				if (pathStep >= powerPath.size()) {
					// When the flow ends on the tile an unsolved piece's reverse trace began at,
					// the flow reaches that piece and the paths are rebuilt.
					if (breakIndex >= 0) {
						Bulb piece = (Bulb) pieces.elementAt(breakIndex);
						piece.unsolved = false;
						controller.onHit(piece);
						// The piece is now solved, so the rebuild skips its reverse trace.
						computePaths();
					} else {
						controller.onHit(null);
					}

					animating = false;
				} else {
					cell = (Tile) powerPath.elementAt(pathStep);
					cell.selectPath(pathDir);
				}
			}
		}
	}

	/**
	 * Returns true when there are no pieces.
	 */
	public boolean isComplete() {
		for (int i = 0; i < pieces.size(); i++)
			if (((Bulb) pieces.elementAt(i)).unsolved)
				return false;

		return true;
	}

	/**
	 * breakIndex is set when the last tile of the forward path is the same object as the first
	 * tile of a piece's reverse trace, which is the bottom-row tile in that piece's column.
	 */
	public void computePaths() {
		breakIndex = -1;

		powerPath = tracePath(0, startColumn, true);
		for (int rr = 0; rr < rows; rr++)
			for (int cc = 0; cc < cols; cc++)
				if (cells[rr][cc] != null)
					cells[rr][cc].setHighlight(false);

		highlightPath(powerPath);
		for (int i = 0; i < pieces.size(); i++) {
			Bulb piece = (Bulb) pieces.elementAt(i);
			if (piece.unsolved) {
				Vector badPath = tracePath(rows - 1, piece.column, false);
				highlightPath(badPath);
				if (powerPath.size() > 0 && badPath.size() > 0
						&& powerPath.lastElement() == badPath.firstElement()) {
					breakIndex = i;
				}
			}
		}
	}

	private void highlightPath(Vector path) {
		for (int i = 0; i < path.size(); ++i)
			((Tile) path.elementAt(i)).setHighlight(true);
	}

	/**
	 * dir is the side the walk enters the current cell from: 0 for a forward trace, 2 for a
	 * reverse one. The walk stops at an empty cell, at a tile with no opening on the entry side,
	 * or on leaving the grid. A straight tile at rotation 0 entered from 0 exits at 2, so r grows
	 * by one and the next entry is 0.
	 */
	private Vector tracePath(int row, int col, boolean traceForward) {
		Vector path = new Vector();

		byte dir;
		if (traceForward)
			dir = 0;
		else
			dir = 2;

		if (cells[row][col] == null)
			return path;
		if (!cells[row][col].hasDirection(dir))
			return path;

		int r = row;
		int c = col;

		while (true) {
			Tile cell = cells[r][c];
			if (cell == null || !cell.hasDirection(dir))
				return path;
			path.addElement(cell);
			byte nextDir = cell.nextDirection(dir);
			// directions: 0 up, 1 right, 2 down, 3 left
			switch (nextDir) {
			case 0:
				--r;
				break;
			case 1:
				++c;
				break;
			case 2:
				++r;
				break;
			case 3:
				--c;
			}
			dir = Tile.opposite(nextDir);
			if (r < 0 || r > rows - 1)
				return path;
			if (c < 0 || c > cols - 1) {
				return path;
			}
		}
	}
}
