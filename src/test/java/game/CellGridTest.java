package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.ui.geom.Rect;
import engine.core.map.Viewport;
import game.menu2.FocusNavigator;

public class CellGridTest {
	// Flag bytes of a cell (flags << 8 | image): 1 air, 4 solid, 32 one-way.
	private static final short AIR = 1 << 8, SOLID = 4 << 8, ONE_WAY = 32 << 8;

	/** 4 x 4 cells of 16 px: a solid wall in column 0, then row 2 holds one-way, air, solid. */
	private static CellGrid grid(Viewport view) {
		short[][] cells = new short[4][4];
		for (int c = 0; c < 4; c++) {
			for (int r = 0; r < 4; r++) {
				cells[c][r] = c == 0 ? SOLID : AIR;
			}
		}
		cells[1][2] = ONE_WAY;
		cells[3][2] = SOLID | 7;
		CellGrid grid = new CellGrid(16, 16);
		grid.setViewport(view);
		grid.setTiles(null, cells);
		return grid;
	}

	@Test
	public void flagsUnderTheMasksSprite2Uses() {
		CellGrid g = grid(new Viewport(0, 0, 32, 32));
		// 70 (2|4|64) stops walls, falls and rises; 70|32 also stops a move down on a one-way tile.
		assertEquals(4, g.getTileFlags(3, 2, 70));
		assertEquals(0, g.getTileFlags(2, 2, 70 | 32));
		assertEquals(0, g.getTileFlags(1, 2, 70));
		assertEquals(32, g.getTileFlags(1, 2, 70 | 32));
		// Left of the map is column -1, not the wall in column 0; below the map nothing holds.
		assertEquals(-1, g.columnAt(-1));
		assertEquals(0, g.getTileFlags(g.columnAt(-1), 1, 70));
		assertEquals(0, g.getTileFlags(2, g.rowAt(64), 70 | 32));
	}

	@Test
	public void oneWayTileBlocksOnlyAtItsTopLine() {
		CellGrid g = grid(new Viewport(0, 0, 32, 32));
		Rect r = new Rect();
		g.cellColRectEdgeInto(1, 2, r);
		assertEquals("16,32,16,1", r.x + "," + r.y + "," + r.width + "," + r.height);
		g.cellColRectInto(1, 2, r);
		assertEquals(16, r.height);
		g.cellColRectEdgeInto(3, 2, r);
		assertEquals(16, r.height);
	}

	@Test
	public void viewStaysInsideTheMapAndTheMessageBox() {
		Viewport view = new Viewport(0, 0, 32, 32);
		CellGrid g = grid(view);
		view.setPosition(50, -10);
		g.refresh();
		assertEquals("32,0", view.getX() + "," + view.getY());
		g.limitView(16, 16, 56, 64);
		view.setPosition(0, 40);
		g.refresh();
		assertEquals("16,32", view.getX() + "," + view.getY());
		g.clearViewLimit();
		view.setPosition(-5, 5);
		g.refresh();
		assertEquals("0,5", view.getX() + "," + view.getY());
		// A view wider than the map keeps to its left edge.
		Viewport wide = new Viewport(0, 0, 100, 32);
		CellGrid small = grid(wide);
		wide.setPosition(10, 0);
		small.refresh();
		assertEquals(0, wide.getX());
	}

	@Test
	public void aRiseFromTheFloorStopsUnderTheCeiling() {
		short[][] cells = new short[3][4];
		for (int c = 0; c < 3; c++) {
			cells[c][3] = SOLID;
		}
		cells[1][0] = SOLID;
		CellGrid g = new CellGrid(16, 16);
		g.setTiles(null, cells);
		FocusNavigator box = new FocusNavigator();
		// 16 x 24, standing on the floor of row 3, 8 below the ceiling cell at column 1, row 0
		box.setBounds(16, 24, 16, 24);
		assertEquals(-8, box.clipUp(-12, g, 70));
	}

	@Test
	public void fallAndRiseOnCellsTallerThanWide() {
		short[][] cells = new short[5][4];
		cells[3][0] = SOLID;
		cells[3][3] = SOLID;
		CellGrid g = new CellGrid(8, 16);
		g.setTiles(null, cells);
		FocusNavigator box = new FocusNavigator();
		// one cell in column 3: from row 1 it lands on row 3, from row 2 it rises to row 0's bottom
		box.setBounds(24, 16, 8, 16);
		assertEquals(16, box.clipDown(24, g, 70));
		box.setBounds(24, 32, 8, 16);
		assertEquals(-16, box.clipUp(-24, g, 70));
	}
}
