package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.scene.BaseScreen;
import app.scene.SaveData;
import app.ui.draw.GameDriver;
import app.ui.draw.data.IntObjectMap;

import org.junit.Test;

/** The result screen saves "playerData"; a new start of the program reads the progress back. */
public class SavedProgressTest {

	/** What a new start of the program has: no cells or flags until boot loading reads the store. */
	private static void restartProgram() throws Exception {
		for (String name : new String[]{"cells", "flags"}) {
			java.lang.reflect.Field f = SaveManager.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, new IntObjectMap());
		}
		SaveManager.loadPlayerData();
	}

	@Test
	public void aWonLevelKeepsItsStarsAndScoreAndTheNextStaysOpenAfterARestart() throws Exception {
		EnterLevelTest.toWorldPicker();
		BaseScreen level = LevelWonTest.playLevel(2);
		level.score = level.target;
		LevelWonTest.finish(level, true);
		restartProgram();
		SaveData cell = SaveManager.getCell(1, 2);
		assertEquals(3, cell.stars);
		assertEquals(level.score, cell.score);
		assertEquals(3, cell.grade);
		assertTrue(cell.active);
		assertTrue(SaveManager.getCell(1, 3).active);
		assertEquals("the course intro stays seen", 1, SaveManager.isFlagSet(99));
		// world 1's card: three levels open, its total score, its stars
		assertArrayEquals(new int[]{3, level.score, 3}, SaveManager.getCellStats(1));
	}
}
