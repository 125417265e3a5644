package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import app.scene.BaseScreen;
import app.scene.SceneManager;
import app.tiles.GuideScreen;
import app.tiles.LevelSelect;
import app.tiles.PagedListScreen;
import app.tiles.PauseMenu;
import app.ui.draw.GameDriver;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** In play the left soft key opens the pause menu: resume, restart, the two text pages, quit. */
public class PauseMenuTest {

	private static void choose(int moves, int dir) {
		for (int i = 0; i < moves; i++)
			GameDriver.pressAction(dir);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(5);
	}

	@Test
	public void resumeRestartPagesAndQuitEachComeBackWhereTheCodeSays() throws Exception {
		EnterLevelTest.toWorldPicker();
		BaseScreen level = LevelWonTest.playLevel(2);
		PauseMenu menu = PauseMenu.getInstance();
		int playing = GameDriver.pixel(10, 200);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(5);
		assertEquals("paused", 21, GameMain.getInstance().getState());
		assertEquals(22, menu.state);
		// the paused game shows behind the menu under a 60% black fill
		assertEquals((playing >> 16) * 2 / 5, GameDriver.pixel(10, 200) >> 16, 1);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.frames(2);
		assertEquals("resumed", 2, GameMain.getInstance().getState());

		// the course info page (one page), then the about pages, each back to the menu
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(5);
		choose(1, Canvas.DOWN);
		assertEquals(21, menu.state);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.frames(2);
		assertEquals(22, menu.state);
		choose(1, Canvas.DOWN);
		assertEquals(21, menu.state);
		GameDriver.pressAction(Canvas.RIGHT);
		GameDriver.frames(5);
		assertEquals("the next about page", (byte) 1, GameDriver.field(PagedListScreen.getInstance(), "pageIndex"));
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.frames(2);
		assertEquals(22, menu.state);
		assertEquals(21, GameMain.getInstance().getState());

		// reopened, the menu's cursor is on its first item, but touching the about item the keys
		// left focused opens that item
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(5);
		game.menu.Button about = ((game.menu.Button[]) GameDriver.field(menu, "menuItems"))[PauseMenu.itemOrder[2]];
		GameDriver.touch(about.getX(), about.getY());
		GameDriver.frames(5);
		assertEquals(21, menu.state);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.frames(2);

		// restart, after its confirm, loads the level afresh
		choose(2, Canvas.UP);
		assertEquals(Boolean.TRUE, GameDriver.field(menu, "restartPending"));
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(5);
		assertEquals(1, GameMain.getInstance().getState());
		assertNotSame(level, LevelWonTest.loaded(2));

		// quit, after its confirm, goes to the world's level select
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(5);
		choose(3, Canvas.DOWN);
		assertEquals(Boolean.TRUE, GameDriver.field(menu, "quitPending"));
		GameDriver.press(GameDriver.SOFT_LEFT);
		assertTrue(GameDriver.runUntil(41, 100));
		GameDriver.frames(20);
		assertEquals(1, GuideScreen.getInstance().state);
		assertEquals(0, LevelSelect.getInstance().worldIndex);
		assertFalse(SceneManager.getInstance().current != null);
	}
}
