package game.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;

import app.ui.geom.Rect;
import engine.core.map.Viewport;
import engine.kit.map.ScreenShake;
import game.CellGrid;
import game.MapCamera;

public class Sprite2TileTest {
	/** An 8 x 8 box standing on its anchor, moved by the game's own gravity step. */
	static class Body extends Sprite2 {
		Body(int x, int y) {
			mover.setBounds(new Rect(-4, -8, 8, 8));
			setPosition(x, y);
			setFall(8, 8);
		}

		protected void applyState(byte state, byte direction) {
		}

		public void update() {
		}

		int drop(int steps) {
			for (int i = 0; i < steps; i++) {
				setSpeedY(0);
				stepMotion();
			}
			return getY();
		}

		int rise(int dy) {
			moveVertical(-dy, 1);
			return getY();
		}
	}

	private Viewport view = new Viewport(0, 0, 32, 32);

	/** 4 x 6 cells of 16 px of air; row 3 holds a one-way tile in column 0, a solid one in column 2. */
	@Before
	public void level() {
		short[][] cells = new short[4][6];
		for (int c = 0; c < 4; c++) {
			for (int r = 0; r < 6; r++) {
				cells[c][r] = 1 << 8;
			}
		}
		cells[0][3] = 32 << 8;
		cells[2][3] = 4 << 8;
		Sprite2.level = new CellGrid(16, 16);
		Sprite2.level.setViewport(view);
		Sprite2.level.setTiles(null, cells);
	}

	@Test
	public void stopsOnASolidTileAndFallsThroughAir() {
		assertEquals(48, new Body(40, 40).drop(3));
		assertEquals(64, new Body(24, 40).drop(3));
	}

	@Test
	public void oneWayTileHoldsOnlyFromAbove() {
		assertEquals(48, new Body(8, 40).drop(3));
		Body below = new Body(8, 72);
		assertEquals(32, below.rise(40));
		assertEquals(48, below.drop(4));
		// Only its top line holds: a box that rose part way in drops back through it.
		Body part = new Body(8, 72);
		assertEquals(60, part.rise(12));
		assertEquals(68, part.drop(1));
	}

	@Test
	public void cameraFollowingASpriteStaysInsideTheMap() {
		Body body = new Body(60, 90);
		MapCamera camera = new MapCamera(view, Sprite2.level, new ScreenShake());
		camera.focusOn(body, true);
		camera.update();
		assertTrue(view.getX() >= 0 && view.getX() <= 64 - 32);
		assertTrue(view.getY() >= 0 && view.getY() <= 96 - 32);
		body.setPosition(-20, -20);
		camera.update();
		assertEquals("0,0", view.getX() + "," + view.getY());
	}

	@Test
	public void immediateFocusPutsTheSpriteAtTheStagesDistanceFromTheViewsLeft() throws Exception {
		// a stage whose followed sprite stands 8 px from the view's left and bottom edges
		MapCamera.loadOffsets(new DataInputStream(new ByteArrayInputStream(new byte[] {0, 8, 0, 8, 0, 0})));
		MapCamera camera = new MapCamera(view, Sprite2.level, new ScreenShake());
		camera.focusOn(new Body(30, 90), true);
		assertEquals(30 - 8, view.getX());
	}
}
