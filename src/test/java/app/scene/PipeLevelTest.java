/*
 * Drives world 1's pipe puzzle through the running game, one frame at a time. load opens a level
 * as the level select does and waits for play to begin, then reads the private board. solve
 * searches tile rotations for a path from the start to a bulb's column, and leadFlowTo replays
 * that answer as cursor moves and turning keys before climbing to the valve row. fire and runFlow
 * pick a code slot and let the flow play out. The tests check winning, losing, tile turning, gate
 * rewards, and the flow rules on small boards built from level bytes.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.ui.draw.GameDriver;
import game.GameMain;
import game.SaveManager;
import game.menu2.MenuScreen;
import puzzle.Board;
import puzzle.Bulb;
import puzzle.Gate;
import puzzle.Tile;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** World 1, the pipe puzzle: levels load from the level select's call and play by the keys. */
public class PipeLevelTest {

	/**
	 * Shared by the helpers; each load replaces both with the newly opened level.
	 */
	private static LevelScreen screen;
	private static Board board;

	@BeforeClass
	public static void startGame() throws Exception {
		GameDriver.start();
		assertTrue(GameDriver.runUntil(5, 300));
	}

	/** Loads a level as the level select does, waits for its loading and "ready" overlay. */
	private static void load(int level) throws Exception {
		// Scene type 1 with the level number, the call the level select makes for world 1.
		SceneManager.getInstance().changeScene(1, level);
		GameDriver.frames(25);
		GameDriver.fire();
		screen = (LevelScreen) SceneManager.getInstance().current;
		// The level clock only starts to fall once the ready overlay is gone, so a value below its
		// total means play has begun; at most 200 frames are waited.
		for (int i = 0; i < 200 && screen.timer.getValue() == screen.timer.getTotal(); i++)
			GameDriver.frames(1);
		assertEquals(2, GameMain.getInstance().getState());
		board = (Board) GameDriver.field(screen, "board");
	}

	private static int intField(String name) throws Exception {
		return ((Integer) GameDriver.field(screen, name)).intValue();
	}

	/** Turns tiles to lead the flow from the start out of the bottom at column goal, or false. */
	private static boolean solve(int r, int c, byte in, int goal, Vector turns, boolean[][] used) {
		// Leaving past the last row is the only way out that can succeed, and only at the bulb's
		// column.
		if (r == board.rows)
			return c == goal;
		// Leaving by the top or a side, or entering a cell already on this path, ends the branch;
		// the used marks stop the search from looping.
		if (r < 0 || c < 0 || c >= board.cols || used[r][c])
			return false;
		Tile t = board.cells[r][c];
		byte rot = t.rotation;
		// A locked tile is tried only at its present rotation; a turnable one at all four, k
		// counting quarter turns from where it stands.
		for (int k = 0; k < (t.turnable ? 4 : 1); k++) {
			t.setRotation((byte) ((rot + k) % 4));
			if (t.hasDirection(in)) {
				// Sides are 0 up, 1 right, 2 down, 3 left, so out picks the neighbour below,
				// above, right or left, and that neighbour is entered from the opposite side.
				byte out = t.nextDirection(in);
				used[r][c] = true;
				// Each entry is {row, column, quarter turns}, which leadFlowTo later sends as that
				// many FIRE presses on the tile.
				turns.addElement(new int[] { r, c, k });
				int nr = r + (out == 2 ? 1 : out == 0 ? -1 : 0), nc = c + (out == 1 ? 1 : out == 3 ? -1 : 0);
				if (solve(nr, nc, Tile.opposite(out), goal, turns, used)) {
					// The rotation is put back on success as well, so the board is unchanged and
					// only the recorded turns carry the answer.
					t.setRotation(rot);
					return true;
				}
				// Backtracking: this rotation led nowhere, so its entry and mark are undone before
				// the next rotation is tried.
				turns.removeElementAt(turns.size() - 1);
				used[r][c] = false;
			}
		}
		t.setRotation(rot);
		return false;
	}

	/** A key pressed and let go between two frames, then a moment as a person waits. */
	private static void tap(int keyCode) throws Exception {
		// Unlike GameDriver.press, no frame runs between press and release, so both events reach
		// the same frame.
		for (String name : new String[] { "keyPressed", "keyReleased" }) {
			java.lang.reflect.Method m = app.ui.draw.BaseCanvas.class.getDeclaredMethod(name, int.class);
			m.setAccessible(true);
			m.invoke(GameDriver.canvas, keyCode);
		}
		GameDriver.frames(12);
	}

	private static void key(int action, int times) {
		for (int i = 0; i < times; i++)
			GameDriver.pressAction(action);
	}

	/** As a player: moves the cursor to each tile to turn, turns it, then goes up to the valves. */
	private static void leadFlowTo(Bulb bulb) throws Exception {
		Vector turns = new Vector();
		assertTrue(solve(0, board.startColumn, (byte) 0, bulb.column, turns, new boolean[board.rows][board.cols]));
		for (int i = 0; i < turns.size(); i++) {
			int[] t = (int[]) turns.elementAt(i);
			// Moves are relative to the cursor as the screen reports it, read before each tile, so
			// they stay right however earlier moves left it.
			int dr = t[0] - intField("cursorRow"), dc = t[1] - intField("cursorColumn");
			key(dr > 0 ? Canvas.DOWN : Canvas.UP, Math.abs(dr));
			key(dc > 0 ? Canvas.RIGHT : Canvas.LEFT, Math.abs(dc));
			key(Canvas.FIRE, t[2]);
		}
		for (int i = 0; i < turns.size(); i++) {
			int[] t = (int[]) turns.elementAt(i);
			// A tile state of 2 is the lit look given to tiles on the traced flow.
			assertEquals("the flow is traced and highlighted", 2, board.cells[t[0]][t[1]].getState());
		}
		// breakIndex points at the piece where the flow leaves the board, which must be the bulb
		// aimed at.
		assertEquals(bulb, board.pieces.elementAt(board.breakIndex));
		// One more step up than the cursor row takes it above row 0 into the valve row, screen
		// state 2.
		key(Canvas.UP, intField("cursorRow") + 1);
		assertEquals("the valve row", 2, screen.state);
	}

	/** Picks the valve slot, fires, and runs the flow to its end. */
	private static void fire(int slot) throws Exception {
		// The selection is moved by the difference from the current slot, left or right.
		int d = slot - intField("selected");
		key(d > 0 ? Canvas.RIGHT : Canvas.LEFT, Math.abs(d));
		GameDriver.fire();
		runFlow();
	}

	private static void runFlow() {
		// Stops when play returns to turning pipes (state 1), the level ends, or the wrong-code
		// panel shows, within 600 frames.
		for (int i = 0; i < 600 && screen.state != 1 && !screen.ended && !screen.penaltyShown; i++)
			GameDriver.frames(1);
	}

	private static int slotOf(int code, boolean matching) {
		// With matching true this is the first slot holding the code; with false, the first slot
		// that does not.
		for (int i = 0; i < 3; i++)
			if ((screen.codes[i] == code) == matching)
				return i;
		throw new AssertionError();
	}

	/**
	 * The n-th unsolved bulb from 0 in piece order; n is only counted down on unsolved pieces, and
	 * null means there are fewer.
	 */
	private static Bulb unsolved(int n) {
		for (int i = 0; i < board.pieces.size(); i++)
			if (((Bulb) board.pieces.elementAt(i)).unsolved && n-- == 0)
				return (Bulb) board.pieces.elementAt(i);
		return null;
	}

	@Test
	public void levelTwoIsWonByTurningPipesAndFiringTheMatchingCode() throws Exception {
		load(2);
		assertEquals(3, board.pieces.size());
		Bulb bulb = unsolved(0);
		assertEquals(null, unsolved(1));
		leadFlowTo(bulb);
		// Counted before firing so the gate the flow passes can be seen removed afterwards.
		int gates = ((Vector) GameDriver.field(screen, "items")).size();
		fire(slotOf(bulb.value, true));
		assertTrue(screen.ended);
		assertFalse(bulb.unsolved);
		int time = screen.timer.getValue();
		// The win score is the bulb's 500, plus twice the time left, plus 150 from the score gate
		// the flow crossed.
		assertEquals("500 for the bulb, twice the time left, 150 for the score gate", 500 + 2 * time + 150, screen.score);
		assertEquals(gates - 1, ((Vector) GameDriver.field(screen, "items")).size());
		assertEquals(screen.score, SaveManager.getCell(1, 2).runScore);
		assertTrue("the next level opens", SaveManager.getCell(1, 3).active);
	}

	@Test
	public void levelOnesTutorialSolvesOneBulbThePlayerTheOtherAndEveryLevelLoads() throws Exception {
		load(1);
		Bulb first = unsolved(0), second = unsolved(1);
		// the first play's tutorial talks (left soft key) and prompts the keys that solve the first:
		// 6 right, 5 turn that tile, 2 up to the valves, 6 the middle valve, 5 fire
		java.lang.reflect.Field prompt = MenuScreen.class.getDeclaredField("active");
		prompt.setAccessible(true);
		int[] keys = { Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM5, Canvas.KEY_NUM2, Canvas.KEY_NUM6, Canvas.KEY_NUM5 };
		for (int k = 0; k < keys.length; k++) {
			for (int i = 0; i < 50 && !prompt.getBoolean(null); i++)
				tap(GameDriver.SOFT_LEFT);
			tap(keys[k]);
		}
		// Further soft-left taps finish the talk until GameMain reaches phase 1 and the flow can
		// run.
		for (int i = 0; i < 50 && GameMain.getInstance().getPhase() != 1; i++)
			tap(GameDriver.SOFT_LEFT);
		runFlow();
		assertFalse(first.unsolved);
		assertFalse(screen.ended);
		// With a second bulb still unsolved, the level goes on and the cursor returns to the
		// tiles.
		assertEquals("back to turning pipes", 1, screen.state);
		leadFlowTo(second);
		fire(slotOf(second.value, true));
		assertTrue(screen.ended);
		assertTrue(SaveManager.getCell(1, 1).runScore > 1000);

		for (int level = 3; level <= 18; level++) {
			load(level);
			assertEquals(3, board.pieces.size());
			assertNotNull(unsolved(0));
			Vector turns = new Vector();
			for (int i = 0; unsolved(i) != null; i++)
				assertTrue("level " + level + " is solvable", solve(0, board.startColumn, (byte) 0, unsolved(i).column, turns, new boolean[board.rows][board.cols]));
		}
	}

	@Test
	public void aWrongCodeShowsTheEquationThenLoses() throws Exception {
		load(3);
		Bulb bulb = unsolved(0);
		leadFlowTo(bulb);
		fire(slotOf(bulb.value, false));
		assertTrue("the equation panel counts down", screen.penaltyShown);
		// Bulb state 25 is the look shown while the equation panel counts down; 41 frames later it
		// has closed.
		assertEquals(25, bulb.getState());
		GameDriver.frames(41);
		assertFalse(screen.penaltyShown);
		assertTrue(screen.ended);
		assertEquals(0, SaveManager.getCell(1, 3).runScore);
	}

	@Test
	public void aFlowEndingNowhereOrTimeRunningOutLoses() throws Exception {
		load(4);
		// One step up from row 0 reaches the valve row at once, leaving the scrambled tiles as
		// loaded.
		key(Canvas.UP, 1);
		fire(0);
		assertTrue("the scrambled board leads nowhere", screen.ended);
		assertTrue(unsolved(0).unsolved);

		load(4);
		// The timer is left at 2: one frame leaves 1 and play goes on, the next reaches 0 and the
		// level is lost.
		screen.timer.decrease(screen.timer.getValue() - 2);
		GameDriver.frames(1);
		assertFalse(screen.ended);
		GameDriver.frames(1);
		assertTrue(screen.ended);
		assertEquals(0, SaveManager.getCell(1, 4).runScore);
	}

	@Test
	public void tilesTurnUnlessLockedAndGatesReward() throws Exception {
		load(5);
		Tile locked = null, free = null;
		// Each loop keeps the last turnable and the last locked tile found; the level is taken to
		// have both.
		for (int r = 0; r < board.rows; r++)
			for (int c = 0; c < board.cols; c++)
				if (board.cells[r][c].turnable)
					free = board.cells[r][c];
				else
					locked = board.cells[r][c];
		byte rot = locked.rotation;
		board.updateCell(locked.row, locked.column);
		assertEquals(rot, locked.rotation);
		free.setRotation((byte) 3);
		board.updateCell(free.row, free.column);
		// A turn adds a quarter clockwise and wraps, so 3 becomes 0.
		assertEquals(0, free.rotation);

		// kind 1 adds 100 time (not past the total), 2 adds 150 score, 3 lights every tile
		Vector items = (Vector) GameDriver.field(screen, "items");
		items.removeAllElements();
		for (int kind = 1; kind <= 3; kind++) {
			Gate g = new Gate();
			g.row = 1;
			g.column = (short) kind;
			g.reward = (byte) kind;
			items.addElement(g);
		}
		// 150 is taken off first so the +100 from the time gate stays under the total and is not
		// cut back.
		screen.timer.decrease(150);
		int time = screen.timer.getValue(), score = screen.score;
		screen.checkPickup(1, 1);
		assertEquals(time + 100, screen.timer.getValue());
		screen.checkPickup(1, 2);
		assertEquals(score + 150, screen.score);
		screen.checkPickup(1, 3);
		for (int r = 0; r < board.rows; r++)
			for (int c = 0; c < board.cols; c++)
				assertEquals(2, board.cells[r][c].getState());
	}

	/** A board from level bytes: tiles are {hose id (1 straight, 2 elbow), rotation}. */
	private static Board boardOf(int rows, int cols, int start, int[][] tiles, int bulbColumn) throws Exception {
		// Layout: start column byte, short tile count, then per tile a short id, a rotation byte
		// and a true flag; then a short piece count of 1 and the bulb's four bytes, its column
		// first.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(start);
		out.writeShort(tiles.length);
		for (int i = 0; i < tiles.length; i++) {
			out.writeShort(tiles[i][0]);
			out.writeByte(tiles[i][1]);
			out.writeBoolean(true);
		}
		out.writeShort(1);
		out.write(new byte[] { (byte) bulbColumn, 1, 5, 0 });
		Board b = new Board(rows, cols);
		// The board is given a screen as controller before reading, as the level code calls back
		// into it.
		b.controller = new LevelScreen();
		b.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		b.build();
		return b;
	}

	@Test
	public void theFlowFollowsStraightAndElbowTilesAtEachRotation() throws Exception {
		// open sides (0 up, 1 right, 2 down, 3 left): a straight turns from up/down, an elbow from
		// up/right, a quarter clockwise per rotation
		Board b = boardOf(1, 2, 0, new int[][] { { 1, 0 }, { 2, 0 } }, 0);
		for (byte r = 0; r < 4; r++) {
			b.cells[0][0].setRotation(r);
			b.cells[0][1].setRotation(r);
			for (byte side = 0; side < 4; side++) {
				assertEquals(side == r || side == (r + 2) % 4, b.cells[0][0].hasDirection(side));
				assertEquals(side == r || side == (r + 1) % 4, b.cells[0][1].hasDirection(side));
			}
		}
		// from the top of (0,0): elbow 0 right, straight 1 across, elbow 2 down, straight 0 down,
		// elbow 3 left, elbow 1 down and out of the bottom at column 1, where the bulb is
		b = boardOf(3, 3, 0, new int[][] { { 2, 0 }, { 1, 1 }, { 2, 2 }, { 1, 2 }, { 1, 0 }, { 1, 0 }, { 1, 0 }, { 2, 1 }, { 2, 3 } }, 1);
		b.computePaths();
		assertEquals(0, b.breakIndex);
		int[] lit = { 1, 1, 1, 0, 0, 1, 0, 1, 1 };
		for (int i = 0; i < 9; i++)
			assertEquals("cell " + i, lit[i] == 1 ? 2 : 1, b.cells[i / 3][i % 3].getState());
		// Turning the straight at (1,2) from upright to across makes it block the flow coming down
		// from (0,2).
		b.updateCell(1, 2);
		b.computePaths();
		assertEquals("the flow now ends inside the board", -1, b.breakIndex);
	}
}
