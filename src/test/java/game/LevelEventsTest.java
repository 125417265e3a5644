package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.level.Navigator;
import app.scene.SceneManager;
import app.ui.draw.GameDriver;
import game.actor.Enemy;
import game.actor.Sprite2;

import java.util.Vector;

import org.junit.Test;

/**
 * World 3, levels 7-12 (/r3 fruitev): the start's trigger starts a spawner's wave of coins and
 * locks the view with a sign board; the wave's last coin frees it and runs a talk (/r29 72.sse);
 * a door and a platform stand where placed.
 */
public class LevelEventsTest {

	@Test
	public void theStartsTriggerRunsAWaveWhoseEndFreesTheViewAndTalks() throws Exception {
		GameDriver.start();
		assertTrue(GameDriver.runUntil(5, 300));
		GameMain main = GameMain.getInstance();
		SceneManager.getInstance().changeScene(3, 7);
		GameDriver.frames(25);
		GameDriver.fire();
		for (int i = 0; i < 100 && main.getState() != 2; i++)
			GameDriver.frames(1);
		GameDriver.frames(30);
		// the door on the ground at column 15 (view at x 192), the platform fixed at (8, 104)
		assertEquals(0x965A28, GameDriver.pixel(60, 270));
		assertEquals(0x5AA0C8, GameDriver.pixel(30, 110));
		CellGrid grid = main.mapView;
		assertEquals(720, grid.getRightBound());
		LevelLoader level = GameMain.gameData;
		Object spawner = ((Vector) GameDriver.field(level, "triggers")).elementAt(0);
		// the first coin, taken by two fruit at once (after a split), counts once: the next appears
		assertEquals(1, ((Integer) GameDriver.field(spawner, "spawnCount")).intValue());
		for (int k = 0; k < level.groups.size(); k++) {
			Enemy coin = (Enemy) level.groups.elementAt(k);
			if (GameDriver.field(coin, "owner") != null) {
				coin.setRemoved(true);
				coin.setRemoved(true);
				break;
			}
		}
		assertEquals(2, ((Integer) GameDriver.field(spawner, "spawnCount")).intValue());
		// each coin of the wave is hit by the flying fruit (moved onto it), and the next appears
		for (int i = 0; i < 3000 && !main.dialogBox.isRunning(); i++) {
			Vector fruit = Navigator.sprites;
			for (int k = 0; k < level.groups.size() && fruit.size() > 0; k++) {
				Enemy coin = (Enemy) level.groups.elementAt(k);
				Sprite2 f = (Sprite2) fruit.elementAt(0);
				if (GameDriver.field(coin, "owner") != null)
					coin.setPosition(f.getX(), f.getY());
			}
			GameDriver.frames(1);
		}
		assertEquals(3, ((Integer) GameDriver.field(spawner, "spawnCount")).intValue());
		assertEquals(736, grid.getRightBound());
		Object bank = main.dialogBox.getTextBank();
		assertTrue(GameDriver.field(bank, "current") == main.dialogBox.getTextBank().getLines(20));
		while (main.dialogBox.isRunning())
			GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.frames(5);
		assertEquals(2, main.getState());
		assertFalse(SceneManager.getInstance().current.ended);
	}
}
