package app.tiles;

/**
 * A cursor over a grid of ids (grid[row][column]). Moves stop at the edges; getPrevious is the
 * id before the last move or select.
 */
public class GridCursor {

	private final int[][] grid;
	private int row;
	private int column;
	private int previous;

	public GridCursor(int[][] grid) {
		this.grid = grid;
		reset();
	}

	public void reset() {
		moveTo(0, 0);
	}

	public void moveUp() {
		moveTo(Math.max(row - 1, 0), column);
	}

	public void moveDown() {
		moveTo(Math.min(row + 1, grid.length - 1), column);
	}

	public void moveLeft() {
		moveTo(row, Math.max(column - 1, 0));
	}

	public void moveRight() {
		moveTo(row, Math.min(column + 1, grid[row].length - 1));
	}

	/** Moves to the cell that holds id; an id not in the grid leaves the cursor where it is. */
	public void select(int id) {
		for (int r = 0; r < grid.length; r++) {
			for (int c = 0; c < grid[r].length; c++) {
				if (grid[r][c] == id) {
					moveTo(r, c);
					return;
				}
			}
		}
	}

	public int getCurrent() {
		return grid[row][column];
	}

	public int getPrevious() {
		return previous;
	}

	private void moveTo(int r, int c) {
		previous = getCurrent();
		row = r;
		column = c;
	}
}
