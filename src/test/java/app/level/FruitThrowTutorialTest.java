package app.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ui.draw.GameDriver;
import app.ui.draw.data.IntObjectMap;
import game.GameMain;
import game.SaveManager;
import game.menu2.MenuScreen;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * World 3 level 1, first play, from the level select: the tutorial sets the counter (+10, -1) and
 * lifts the fruit in flight, which lands in the board.
 */
public class FruitThrowTutorialTest {

	@Test
	public void theTutorialSetsTenAndLiftsTheFruitIntoTheBoard() throws Exception {
		FruitThrowJobTest.canvas = GameDriver.start();
		GameDriver.runUntil(5, 200);
		GameDriver.frames(10);
		// no tutorial seen yet (the emulator keeps the save between runs), world 3 open
		java.lang.reflect.Field flags = SaveManager.class.getDeclaredField("flags");
		flags.setAccessible(true);
		((IntObjectMap) flags.get(null)).clear();
		SaveManager.unlockCell(3, 1);
		FruitThrowJobTest.openLevel(1);

		GameStage e = FruitThrowJobTest.engine();
		Object active = new MenuScreen();
		int[] keys = {Canvas.KEY_NUM2, Canvas.KEY_NUM4, Canvas.KEY_NUM5};
		int page = 0;
		for (int i = 0; i < 1500 && FruitThrowJobTest.phase(e) != 2; i++) {
			GameDriver.frames(1);
			if (i % 10 == 0 && GameMain.getInstance().dialogBox.isRunning())
				GameDriver.press(GameDriver.SOFT_LEFT);
			if (((Boolean) GameDriver.field(active, "active")).booleanValue())
				GameDriver.press(keys[page++]);
		}
		assertEquals("the three pages were shown", 3, page);
		assertEquals(10, e.panel.value);
		assertEquals(10, e.pieceBoard.cellCount);
		assertEquals("landed in the board", 2, FruitThrowJobTest.phase(e));
		assertTrue(GameStage.score >= 150 + 200);
		assertEquals(3, GameStage.lives);
	}
}
