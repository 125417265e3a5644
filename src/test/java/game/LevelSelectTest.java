/*
 * Tests the world picker and a world's level select through GameDriver input. The canvas field is
 * static, so the @Before method reaches the picker from a cold start only once. In later tests it
 * fires Start again when the previous test left the title, state 5, showing. In every case it
 * waits for canvas state 41 and picker state 0. openWorld pages the picker to a world and enters
 * its level select, checking picker state 1 and the zero-based worldIndex.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.tiles.GuideScreen;
import app.tiles.LevelSelect;
import app.ui.draw.GameDriver;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** From Start: the world picker and a world's level select. */
public class LevelSelectTest {

	private static GameCanvas canvas;

	@Before
	public void toWorldPicker() throws Exception {
		// Only the first test run in this class starts the program; the others reuse the running
		// canvas.
		if (canvas == null) {
			canvas = GameDriver.start();
			GameDriver.runUntil(5, 200);
			GameDriver.frames(10);
			GameDriver.fire();
			GameDriver.frames(5);
			// The first Start shows a screen of its own, and the left soft key passes it on to the
			// world picker.
			GameDriver.press(GameDriver.SOFT_LEFT);
		} else if (canvas.getState() == 5) {
			// a later Start goes straight to the world picker
			GameDriver.fire();
		}
		assertTrue(GameDriver.runUntil(41, 100));
		GameDriver.frames(20);
		assertEquals(0, picker().state);
	}

	private static GuideScreen picker() {
		return GuideScreen.getInstance();
	}

	private static Object field(String name) throws Exception {
		return GameDriver.field(LevelSelect.getInstance(), name);
	}

	private static void openWorld(int world) {
		// Pages are zero-based, so world n is page n - 1. Each right press gets 20 frames to
		// finish turning the card.
		while (picker().currentPage < world - 1) {
			GameDriver.pressAction(Canvas.RIGHT);
			GameDriver.frames(20);
		}
		GameDriver.fire();
		GameDriver.frames(20);
		assertEquals(1, picker().state);
		assertEquals(world - 1, LevelSelect.getInstance().worldIndex);
	}

	@Test
	public void theThreeWorldCardsTurnByKeysAndTouchThenBackToTheTitle() throws Exception {
		GameDriver.pressAction(Canvas.RIGHT);
		GameDriver.frames(20);
		GameDriver.pressAction(Canvas.RIGHT);
		GameDriver.frames(20);
		GameDriver.pressAction(Canvas.RIGHT);
		GameDriver.frames(20);
		// Three right presses from page 0 end on page 2, so the third press is ignored at the last
		// card.
		assertEquals("stops at the third world", 2, picker().currentPage);
		// the previous-card arrow is touched at its place left of the card
		GameDriver.touch(120 - 65, 160 + 50 - 60);
		GameDriver.frames(20);
		assertEquals(1, picker().currentPage);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		assertTrue("back returns to the title", GameDriver.runUntil(5, 100));
	}

	@Test
	public void aTouchedTileIsEnteredEvenAfterTheKeysMovedTheCursorOff() throws Exception {
		openWorld(1);
		app.tiles.ItemSprite two = ((app.tiles.ItemSprite[]) field("levelNodes"))[1];
		// the first touch selects the tile; the keys move back to level 1; the next touch enters 2
		GameDriver.touch(two.getX(), two.getY() - 29);
		GameDriver.pressAction(Canvas.LEFT);
		GameDriver.touch(two.getX(), two.getY() - 29);
		GameDriver.frames(5);
		// The hint only appears for a locked tile, so it proves that level 2, the touched tile,
		// was entered and not level 1 under the cursor.
		assertTrue("locked level 2, not level 1, is entered", (Boolean) field("lockedHintShown"));
		assertEquals(41, canvas.getState());
		// The first right soft key closes the hint and the second goes back to the picker, which
		// leaves the next test's @Before on state 41.
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.frames(3);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.frames(5);
	}

	@Test
	public void eighteenTilesOnTwoPagesALockedOneHintsAndBackReturnsToThePicker() throws Exception {
		openWorld(2);
		// World 2's eighteen tiles fill two pages.
		assertEquals(2, field("pageCount"));
		for (int i = 0; i < 9; i++) {
			GameDriver.pressAction(Canvas.RIGHT);
			GameDriver.frames(15);
		}
		assertEquals("moving past tile 9 turns the page", 1, field("pageIndex"));
		// level 10 is locked on a new save: its hint stays until a soft key
		GameDriver.fire();
		GameDriver.frames(5);
		assertTrue((Boolean) field("lockedHintShown"));
		assertEquals(41, canvas.getState());
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.frames(3);
		assertFalse((Boolean) field("lockedHintShown"));
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.frames(5);
		assertEquals("back returns to the world picker", 0, picker().state);
	}
}
