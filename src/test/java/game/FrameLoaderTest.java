/*
 * Exercises FrameLoader's static cache of MenuCell data, keyed by numeric ids: load fills it from
 * a resource path, get returns the cached cell, loadCell hands out a cell of its own, and
 * releaseAll keeps an entry loaded with the final flag true while dropping one loaded with false.
 * Phone.boot runs once for the class, and all the tests use the same static cache.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.ui.core.io.DataBlock;
import app.ui.core.io.ResourceFile;
import app.ui.core.sprite.SpriteData;
import app.ui.sprite.MenuCell;
import harness.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

public class FrameLoaderTest {

	@BeforeClass
	public static void boot() {
		Phone.boot();
	}

	/** GameCanvas's constructor (its game buttons) and its title menu (initWorldMenu). */
	@Test
	public void loadsAFrameIdAndAnEntryAsTheCanvasDoes() {
		ResourceFile.setCache(true);
		FrameLoader.load("/r1", 5003001, null, (byte) 1, true);
		FrameLoader.load("/r1", 5003001, null, (byte) 2, true);
		MenuCell buttons = FrameLoader.get(5003001);
		// ButtonPanel.initButtons: six buttons of two animations each, touch bounds from rect 0.
		buttons.setFrame(11);
		assertNotNull(buttons.getRect(0));

		DataBlock[] blocks = new ResourceFile("/r1").loadBlocks(new String[] {"mainMenu.png", "mainMenu.sprite"});
		MenuCell menu = new MenuCell(blocks[0].toSpriteImage(), new SpriteData(blocks[1]));
		// WorldMenu: five animations for each entry id 1-7.
		menu.setFrame(34);
		assertEquals(34, menu.getFrame());
	}

	@Test
	public void keptEntriesSurviveReleaseAll() {
		FrameLoader.load("/r1", new int[] {5010013}, null, true);
		FrameLoader.load("/r22", new int[] {220202}, null, false);
		FrameLoader.releaseAll();
		assertNotNull(FrameLoader.get(5010013));
		assertNull(FrameLoader.loadImage(220202));
		assertNull(FrameLoader.loadCell(220202));
	}

	@Test
	public void loadCellGivesACellOfItsOwnAndGetTheSharedOne() {
		FrameLoader.load("/r12", new int[] {120203}, null, false);
		MenuCell first = FrameLoader.loadCell(120203);
		MenuCell second = FrameLoader.loadCell(120203);
		assertNotSame(first, second);
		// The second cell stays on frame 0, so cells from loadCell keep no shared animation state.
		first.setFrame(2);
		assertEquals(0, second.getFrame());
		assertSame(FrameLoader.get(120203), FrameLoader.get(120203));
	}
}
