package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.play.CutscenePlayer;
import app.scene.SceneManager;
import app.ui.draw.GameDriver;
import game.actor.Sprite2;

import java.util.Vector;

import org.junit.Test;

/** A world's intro cutscene (/r29 <world>.sse, entry 5) plays, then leads into the world's level 1. */
public class IntroTest {

	@Test
	public void eachWorldsIntroRaisesItsCaptionTypesItsStoryThenLoadsLevelOne() throws Exception {
		GameCanvas canvas = EnterLevelTest.toWorldPicker();
		EnterLevelTest.openWorldOne();
		GameDriver.fire();
		GameMain main = GameMain.getInstance();
		for (int i = 0; i < 30 && main.getState() != 17; i++)
			GameDriver.frames(1);
		CutscenePlayer movie = CutscenePlayer.getInstance();
		for (int world = 1; world <= 3; world++) {
			// worlds 2 and 3 start as the result screen's Next after a world's last level does
			if (world > 1)
				main.restartWithLevel(world);
			assertEquals(17, main.getState());
			int lowest = 999, frames = 0;
			boolean typed = false;
			for (; frames < 600 && main.getState() == 17; frames++) {
				GameDriver.frames(1);
				Vector effects = (Vector) GameDriver.field(movie, "activeSprites");
				if (effects.size() > 0)
					lowest = Math.min(lowest, ((Sprite2) effects.elementAt(0)).getY());
				typed |= GameDriver.field(movie, "lineLayouts") != null;
			}
			// the caption rose from below the screen into the bottom strip and out, and was removed
			assertTrue(lowest < 320);
			assertEquals(0, ((Vector) GameDriver.field(movie, "activeSprites")).size());
			assertTrue("the story text of /r13 movie.std typed out", typed);
			assertEquals(1, main.getState());
			assertEquals(world, SceneManager.getInstance().sceneType);
			assertEquals(1, SceneManager.getInstance().sceneArg);
			assertEquals(8, canvas.getState());
		}
	}
}
