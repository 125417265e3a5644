package lib.core.util.grid;

import app.ui.geom.Point;

/** A grid of rows x cols equal cells, with cell (0, 0) at the origin. */
public class Layout {

	private final int rows;
	private final int cols;
	private int cellWidth;
	private int cellHeight;

	public Layout(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
	}

	public void setCellSize(int cellWidth, int cellHeight) {
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
	}

	public int cellWidth() {
		return cellWidth;
	}

	public int cellHeight() {
		return cellHeight;
	}

	public int width() {
		return cols * cellWidth;
	}

	/** The top-left corner of the cell, relative to the origin. */
	public Point cellAt(int row, int col) {
		return new Point(col * cellWidth, row * cellHeight);
	}
}
