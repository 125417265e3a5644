/*
 * Drives the title carousel in mode 2 through GameDriver. @BeforeClass starts the program once and
 * waits for the title, canvas state 5. Each test opens an entry through open, checks the screen it
 * reaches, and leaves through back, which asserts state 5 so the next test begins on the title
 * again. entry reads the carousel cursor's index by reflection. textTop reads the y of a text
 * panel's viewport, so scrolling shows up as a change in that number.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.tiles.PagedListScreen;
import app.tiles.RecordScreen;
import app.ui.draw.GameDriver;
import app.ui.text.TextLayout;
import game.menu.TextPanel;
import game.menu2.WindowCursor;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The title carousel and the screens it opens; each test starts and ends on the title. */
public class TitleMenuTest {

	/** The entries in mode 2: Start, (hidden notice), Course info, Help, About, Exit. */
	private static final int COURSE_INFO = 2, HELP = 3, ABOUT = 4;

	private static GameCanvas canvas;

	@BeforeClass
	public static void toTitle() throws Exception {
		canvas = GameDriver.start();
		GameDriver.runUntil(5, 200);
		GameDriver.frames(10);
	}

	private static int entry() throws Exception {
		Object menu = GameDriver.field(canvas, "worldMenu");
		return ((WindowCursor) GameDriver.field(menu, "selector")).getIndex();
	}

	/** Moves the carousel to the entry and confirms it with the fire key. */
	private static void open(int index) throws Exception {
		// The loop stops after 8 presses; if the entry is never reached, the assert below fails
		// before fire can open the wrong screen.
		for (int i = 0; i < 8 && entry() != index; i++)
			GameDriver.pressAction(Canvas.DOWN);
		assertEquals(index, entry());
		GameDriver.frames(10);
		GameDriver.fire();
		GameDriver.frames(5);
	}

	/**
	 * Back is the right soft key; after 10 frames the canvas must be on the title again.
	 */
	private static void back() {
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.frames(10);
		assertEquals(5, canvas.getState());
	}

	private static int textTop(Object screen, String field) throws Exception {
		return TextPanel.getRender((TextLayout) GameDriver.field(screen, field)).getViewport().y;
	}

	@Test
	public void upAndDownTurnTheCarousel() throws Exception {
		int first = entry();
		GameDriver.pressAction(Canvas.DOWN);
		assertEquals(first + 1, entry());
		GameDriver.pressAction(Canvas.UP);
		assertEquals(first, entry());
	}

	@Test
	public void helpTurnsItsEightPagesAndScrollsALongOne() throws Exception {
		open(HELP);
		assertEquals(10, canvas.getState());
		PagedListScreen help = PagedListScreen.getInstance();
		assertEquals(8, GameInfo.helpTexts.length);
		// the first page is longer than its box: the down key scrolls it
		int top = textTop(help, "pageBox");
		GameDriver.pressAction(Canvas.DOWN);
		GameDriver.frames(5);
		assertTrue(textTop(help, "pageBox") < top);
		// Nine right presses against eight pages, indices 0 to 7, end on 7, so presses past the
		// last page are ignored; one left press then gives 6.
		for (int i = 0; i < 9; i++) {
			GameDriver.pressAction(Canvas.RIGHT);
			GameDriver.frames(3);
		}
		assertEquals("stops at the last page", 7, ((Byte) GameDriver.field(help, "pageIndex")).intValue());
		GameDriver.pressAction(Canvas.LEFT);
		GameDriver.frames(3);
		assertEquals(6, ((Byte) GameDriver.field(help, "pageIndex")).intValue());
		back();
	}

	@Test
	public void courseInfoShowsItsPage() throws Exception {
		open(COURSE_INFO);
		assertEquals(10, canvas.getState());
		// The course info screen reuses the paged list screen, filled with GameInfo.courseInfo.
		assertEquals(GameInfo.courseInfo, GameDriver.field(PagedListScreen.getInstance(), "entries"));
		back();
	}

	@Test
	public void aboutScrollsItsLinesUp() throws Exception {
		open(ABOUT);
		assertEquals(11, canvas.getState());
		int top = textTop(RecordScreen.getInstance(), "textBox");
		GameDriver.frames(20);
		// The about text rises 40 px over 20 frames, an average of 2 px a frame.
		assertEquals(top - 40, textTop(RecordScreen.getInstance(), "textBox"));
		back();
	}
}
