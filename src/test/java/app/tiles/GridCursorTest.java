package app.tiles;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GridCursorTest {

	/** LevelSelect turns a page when a move crosses from id 3 to 10; the edges hold the cursor. */
	@Test
	public void movesStopAtTheEdgesAndRememberTheIdBefore() {
		GridCursor cursor = new GridCursor(new int[][] {{1, 2, 3, 10}, {4, 5, 6, 13}});
		cursor.moveLeft();
		cursor.moveUp();
		assertEquals(1, cursor.getCurrent());
		cursor.select(3);
		cursor.moveRight();
		assertEquals(3, cursor.getPrevious());
		assertEquals(10, cursor.getCurrent());
		cursor.moveRight();
		assertEquals(10, cursor.getPrevious());
		assertEquals(10, cursor.getCurrent());
		cursor.moveDown();
		cursor.moveDown();
		assertEquals(13, cursor.getCurrent());
	}
}
